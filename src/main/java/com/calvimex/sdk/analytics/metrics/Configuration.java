/*
 * Holds one snapshot of transport and quality-of-service settings as a metric named "config", for
 * Gson to turn into or build from JSON through the @SerializedName keys. Callers set values one by
 * one through the setters. Three on/off options take a boolean but keep the Integer from
 * Convert.toInt. The remaining Integer fields stay null until a setter or deserialization fills
 * them. equals and hashCode use the same 32 tuning fields plus the Metric state, and leave the six
 * session and connection fields out, so two snapshots that differ only in session identity are
 * treated as equal.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Subclass of Metric whose name is fixed at construction. Almost every field is an Integer rather
 * than an int, so null can mean "not reported"; Gson leaves null fields out when it serializes
 * with its default settings.
 */
public class Configuration extends Metric {

    /**
     * Fixed id for Java serialization. Changing it makes streams written with the old value fail
     * to deserialize into this class.
     */
    private static final long serialVersionUID = -5062023177586605811L;
    /**
     * Passed to the Metric constructor as this metric's name; every instance built through the
     * no-arg constructor carries it.
     */
    private static final String METRIC_NAME = "config";

    // General Configuration Parameters
    @SerializedName("window_size")
    private Integer windowSize;
    private Integer redundancy;
    @SerializedName("log_level")
    private Integer logLevel;
    @SerializedName("keep_alive_interval")
    private Integer keepAliveInterval;
    @SerializedName("high_watermark_factor")
    private Integer highWatermarkFactor;
    @SerializedName("packet_ack_delay_factor")
    private Integer packetAckDelayFactor;
    /**
     * rttMeasurementsEnabled, autoHighLowWatermarks and zorcEnabled are flags stored as Integer.
     * Their setters take a boolean and store Convert.toInt of it, so the JSON value is a number
     * and the getters return Integer; before any set they return null.
     */
    @SerializedName("rtt_measurements_enabled")
    private Integer rttMeasurementsEnabled;
    @SerializedName("rtt_n_coefficient")
    private Integer rttNCoefficient;
    @SerializedName("rtt_m_coefficient")
    private Integer rttMCoefficient;
    @SerializedName("auto_high_low_watermarks")
    private Integer autoHighLowWatermarks;

    // ZORC related parameters
    @SerializedName("zorc_enabled")
    private Integer zorcEnabled;
    /**
     * Ordinary Integer setting, unlike zorcEnabled above it, which is written through a boolean
     * setter.
     */
    @SerializedName("zorc_minimum_ipg")
    private Integer zorcMinimumIpg;

    // Client QoS parameters
    @SerializedName("client_padding")
    private Integer clientPadding;
    /**
     * The client and server groups are parallel: each client field has a server field of the same
     * kind. Both groups take part in equals and hashCode, so a change in either side's value makes
     * two snapshots unequal.
     */
    @SerializedName("client_capping")
    private Integer clientCapping;
    @SerializedName("client_measurement_unit")
    private Integer clientMeasurementUnit;
    @SerializedName("client_shaper_ipg")
    private Integer clientShaperIpg;
    @SerializedName("client_rtt_factor")
    private Integer clientRttFactor;
    @SerializedName("client_p_coefficient")
    private Integer clientPCoefficient;
    @SerializedName("client_n_coefficient")
    private Integer clientNCoefficient;
    @SerializedName("client_w_coefficient")
    private Integer clientWCoefficient;
    @SerializedName("client_ipg_up_gravity")
    private Integer clientIpgUpGravity;
    @SerializedName("client_ipg_down_gravity")
    private Integer clientIpgDownGravity;

    // Server QoS parameters
    @SerializedName("server_padding")
    private Integer serverPadding;
    @SerializedName("server_capping")
    private Integer serverCapping;
    @SerializedName("server_measurement_unit")
    private Integer serverMeasurementUnit;
    @SerializedName("server_shaper_ipg")
    private Integer serverShaperIpg;
    @SerializedName("server_rtt_factor")
    private Integer serverRttFactor;
    @SerializedName("server_p_coefficient")
    private Integer serverPCoefficient;
    @SerializedName("server_n_coefficient")
    private Integer serverNCoefficient;
    @SerializedName("server_w_coefficient")
    private Integer serverWCoefficient;
    @SerializedName("server_ipg_up_gravity")
    private Integer serverIpgUpGravity;
    @SerializedName("server_ipg_down_gravity")
    private Integer serverIpgDownGravity;

    // Session and connection parameters
    @SerializedName("accelerated_port")
    private int acceleratedPort;
    /**
     * This group, together with acceleratedPort just above it, is absent from equals and hashCode.
     * Two snapshots that differ only in session id, process id, ports, server or service name
     * compare equal and hash the same. Add a field here to both methods if identity must depend on
     * it.
     */
    @SerializedName("client_session_id")
    private String clientSessionId;
    @SerializedName("process_id")
    private String processId;
    @SerializedName("remote_port")
    private Integer remotePort;
    private String server;
    @SerializedName("service_name")
    private String serviceName;

    /**
     * Only constructor. The Metric state is set up from METRIC_NAME, and every setting starts as
     * null except acceleratedPort, which starts at 0.
     */
    public Configuration() {
        super(METRIC_NAME);
    }

    /**
     * acceleratedPort is a primitive int, so this returns 0 when nothing was set, and Gson always
     * writes the field, even when the value is 0. A 0 here therefore cannot be told apart from
     * "not reported".
     */
    public int getAcceleratedPort() {
        return this.acceleratedPort;
    }

    public void setAcceleratedPort(final int acceleratedPort) {
        this.acceleratedPort = acceleratedPort;
    }

    public String getClientSessionId() {
        return this.clientSessionId;
    }

    public void setClientSessionId(final String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }

    public String getProcessId() {
        return this.processId;
    }

    public void setProcessId(final String processId) {
        this.processId = processId;
    }

    /**
     * Unlike acceleratedPort, remotePort is an Integer and may be null. Unboxing the result into
     * an int without a check throws NullPointerException for a snapshot that never had a port set.
     */
    public Integer getRemotePort() {
        return this.remotePort;
    }

    public void setRemotePort(final Integer remotePort) {
        this.remotePort = remotePort;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Returns null until setWindowSize or deserialization fills it; the same holds for every
     * Integer getter in this class.
     */
    public Integer getWindowSize() {
        return this.windowSize;
    }

    public void setWindowSize(final Integer windowSize) {
        this.windowSize = windowSize;
    }

    public Integer getRedundancy() {
        return this.redundancy;
    }

    public void setRedundancy(final Integer redundancy) {
        this.redundancy = redundancy;
    }

    public Integer getLogLevel() {
        return this.logLevel;
    }

    public void setLogLevel(final Integer logLevel) {
        this.logLevel = logLevel;
    }

    public Integer getKeepAliveInterval() {
        return this.keepAliveInterval;
    }

    public void setKeepAliveInterval(final Integer keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public Integer getHighWatermarkFactor() {
        return this.highWatermarkFactor;
    }

    public void setHighWatermarkFactor(final Integer highWatermarkFactor) {
        this.highWatermarkFactor = highWatermarkFactor;
    }

    public Integer getPacketAckDelayFactor() {
        return this.packetAckDelayFactor;
    }

    public void setPacketAckDelayFactor(final Integer packetAckDelayFactor) {
        this.packetAckDelayFactor = packetAckDelayFactor;
    }

    /**
     * Returns the stored Integer, not a boolean; callers must compare it with the value
     * Convert.toInt produces and handle null when the flag was never set.
     */
    public Integer getRttMeasurementsEnabled() {
        return this.rttMeasurementsEnabled;
    }

    /**
     * Accepts a primitive boolean, so the flag cannot be set back to null once set; converting
     * here keeps the stored type the same as the other numeric fields.
     */
    public void setRttMeasurementsEnabled(final boolean rttMeasurementsEnabled) {
        this.rttMeasurementsEnabled = Convert.toInt(rttMeasurementsEnabled);
    }

    public Integer getRttNCoefficient() {
        return this.rttNCoefficient;
    }

    public void setRttNCoefficient(final Integer rttNCoefficient) {
        this.rttNCoefficient = rttNCoefficient;
    }

    public Integer getRttMCoefficient() {
        return this.rttMCoefficient;
    }

    public void setRttMCoefficient(final Integer rttMCoefficient) {
        this.rttMCoefficient = rttMCoefficient;
    }

    public Integer getAutoHighLowWatermarks() {
        return this.autoHighLowWatermarks;
    }

    /**
     * Same conversion as setRttMeasurementsEnabled: a boolean in, the Convert.toInt result stored.
     */
    public void setAutoHighLowWatermarks(final boolean autoHighLowWatermarks) {
        this.autoHighLowWatermarks = Convert.toInt(autoHighLowWatermarks);
    }

    public Integer getZorcEnabled() {
        return this.zorcEnabled;
    }

    /**
     * Same boolean-to-Integer conversion as the other two flag setters.
     */
    public void setZorcEnabled(final boolean zorcEnabled) {
        this.zorcEnabled = Convert.toInt(zorcEnabled);
    }

    public Integer getZorcMinimumIpg() {
        return this.zorcMinimumIpg;
    }

    public void setZorcMinimumIpg(final Integer zorcMinimumIpg) {
        this.zorcMinimumIpg = zorcMinimumIpg;
    }

    public Integer getClientPadding() {
        return this.clientPadding;
    }

    public void setClientPadding(final Integer clientPadding) {
        this.clientPadding = clientPadding;
    }

    public Integer getClientCapping() {
        return this.clientCapping;
    }

    public void setClientCapping(final Integer clientCapping) {
        this.clientCapping = clientCapping;
    }

    public Integer getClientMeasurementUnit() {
        return this.clientMeasurementUnit;
    }

    public void setClientMeasurementUnit(final Integer clientMeasurementUnit) {
        this.clientMeasurementUnit = clientMeasurementUnit;
    }

    public Integer getClientShaperIpg() {
        return this.clientShaperIpg;
    }

    public void setClientShaperIpg(final Integer clientShaperIpg) {
        this.clientShaperIpg = clientShaperIpg;
    }

    public Integer getClientRttFactor() {
        return this.clientRttFactor;
    }

    public void setClientRttFactor(final Integer clientRttFactor) {
        this.clientRttFactor = clientRttFactor;
    }

    public Integer getClientPCoefficient() {
        return this.clientPCoefficient;
    }

    public void setClientPCoefficient(final Integer clientPCoefficient) {
        this.clientPCoefficient = clientPCoefficient;
    }

    public Integer getClientNCoefficient() {
        return this.clientNCoefficient;
    }

    public void setClientNCoefficient(final Integer clientNCoefficient) {
        this.clientNCoefficient = clientNCoefficient;
    }

    public Integer getClientWCoefficient() {
        return this.clientWCoefficient;
    }

    public void setClientWCoefficient(final Integer clientWCoefficient) {
        this.clientWCoefficient = clientWCoefficient;
    }

    public Integer getClientIpgUpGravity() {
        return this.clientIpgUpGravity;
    }

    public void setClientIpgUpGravity(final Integer clientIpgUpGravity) {
        this.clientIpgUpGravity = clientIpgUpGravity;
    }

    public Integer getClientIpgDownGravity() {
        return this.clientIpgDownGravity;
    }

    public void setClientIpgDownGravity(final Integer clientIpgDownGravity) {
        this.clientIpgDownGravity = clientIpgDownGravity;
    }

    public Integer getServerPadding() {
        return this.serverPadding;
    }

    public void setServerPadding(final Integer serverPadding) {
        this.serverPadding = serverPadding;
    }

    public Integer getServerCapping() {
        return this.serverCapping;
    }

    public void setServerCapping(final Integer serverCapping) {
        this.serverCapping = serverCapping;
    }

    public Integer getServerMeasurementUnit() {
        return this.serverMeasurementUnit;
    }

    public void setServerMeasurementUnit(final Integer serverMeasurementUnit) {
        this.serverMeasurementUnit = serverMeasurementUnit;
    }

    public Integer getServerShaperIpg() {
        return this.serverShaperIpg;
    }

    public void setServerShaperIpg(final Integer serverShaperIpg) {
        this.serverShaperIpg = serverShaperIpg;
    }

    public Integer getServerRttFactor() {
        return this.serverRttFactor;
    }

    public void setServerRttFactor(final Integer serverRttFactor) {
        this.serverRttFactor = serverRttFactor;
    }

    public Integer getServerPCoefficient() {
        return this.serverPCoefficient;
    }

    public void setServerPCoefficient(final Integer serverPCoefficient) {
        this.serverPCoefficient = serverPCoefficient;
    }

    public Integer getServerNCoefficient() {
        return this.serverNCoefficient;
    }

    public void setServerNCoefficient(final Integer serverNCoefficient) {
        this.serverNCoefficient = serverNCoefficient;
    }

    public Integer getServerWCoefficient() {
        return this.serverWCoefficient;
    }

    public void setServerWCoefficient(final Integer serverWCoefficient) {
        this.serverWCoefficient = serverWCoefficient;
    }

    public Integer getServerIpgUpGravity() {
        return this.serverIpgUpGravity;
    }

    public void setServerIpgUpGravity(final Integer serverIpgUpGravity) {
        this.serverIpgUpGravity = serverIpgUpGravity;
    }

    public Integer getServerIpgDownGravity() {
        return this.serverIpgDownGravity;
    }

    public void setServerIpgDownGravity(final Integer serverIpgDownGravity) {
        this.serverIpgDownGravity = serverIpgDownGravity;
    }

    /**
     * Builds the hash from the Metric hash plus exactly the 32 fields compared in equals. Keeping
     * both field lists identical upholds the equals/hashCode contract. A field added to equals but
     * not here still hashes consistently, but a field added here and not to equals breaks the
     * contract for equal objects.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        // Mixing in the superclass hash keeps the Metric fields that Metric.equals checks in the
        // result, so objects equal under equals also agree on this part.
        builder.append(super.hashCode());

        // Fields are appended in alphabetical order to match the equals chain. Reordering changes
        // the hash values produced but not their correctness; HashCodeBuilder.append accepts null
        // Integer values.
        builder.append(this.autoHighLowWatermarks);
        builder.append(this.clientCapping);
        builder.append(this.clientIpgDownGravity);
        builder.append(this.clientIpgUpGravity);
        builder.append(this.clientMeasurementUnit);
        builder.append(this.clientNCoefficient);
        builder.append(this.clientPadding);
        builder.append(this.clientPCoefficient);
        builder.append(this.clientRttFactor);
        builder.append(this.clientShaperIpg);
        builder.append(this.clientWCoefficient);
        builder.append(this.highWatermarkFactor);
        builder.append(this.keepAliveInterval);
        builder.append(this.logLevel);
        builder.append(this.packetAckDelayFactor);
        builder.append(this.redundancy);
        builder.append(this.rttMCoefficient);
        builder.append(this.rttMeasurementsEnabled);
        builder.append(this.rttNCoefficient);
        builder.append(this.serverCapping);
        builder.append(this.serverIpgDownGravity);
        builder.append(this.serverIpgUpGravity);
        builder.append(this.serverMeasurementUnit);
        builder.append(this.serverNCoefficient);
        builder.append(this.serverPadding);
        builder.append(this.serverPCoefficient);
        builder.append(this.serverRttFactor);
        builder.append(this.serverShaperIpg);
        builder.append(this.serverWCoefficient);
        builder.append(this.windowSize);
        builder.append(this.zorcEnabled);
        builder.append(this.zorcMinimumIpg);

        // HashCodeBuilder.hashCode returns the same value as toHashCode, the accumulated result of
        // every append above.
        return builder.hashCode();
    }

    /**
     * Two configurations are equal when the Metric part is equal and all 32 tuning fields match
     * pairwise. The session and connection fields are ignored, which matches hashCode.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof yields false for null, so equals(null) returns false without reaching
        // super.equals. Both checks must pass before any field is read, because the cast below
        // relies on the instanceof test.
        boolean result = object instanceof Configuration && super.equals(object);

        if (result) {
            Configuration rhs = (Configuration) object;

            // Each pair goes through Compare.isEqual, and the && chain stops at the first
            // mismatch. For example, if only clientCapping differs, the checks after it are never
            // evaluated and the result is false.
            result = Compare.isEqual(this.autoHighLowWatermarks, rhs.autoHighLowWatermarks)
                    && Compare.isEqual(this.clientCapping, rhs.clientCapping)
                    && Compare.isEqual(this.clientIpgDownGravity, rhs.clientIpgDownGravity)
                    && Compare.isEqual(this.clientIpgUpGravity, rhs.clientIpgUpGravity)
                    && Compare.isEqual(this.clientMeasurementUnit, rhs.clientMeasurementUnit)
                    && Compare.isEqual(this.clientNCoefficient, rhs.clientNCoefficient)
                    && Compare.isEqual(this.clientPadding, rhs.clientPadding)
                    && Compare.isEqual(this.clientPCoefficient, rhs.clientPCoefficient)
                    && Compare.isEqual(this.clientRttFactor, rhs.clientRttFactor)
                    && Compare.isEqual(this.clientShaperIpg, rhs.clientShaperIpg)
                    && Compare.isEqual(this.clientWCoefficient, rhs.clientWCoefficient)
                    && Compare.isEqual(this.highWatermarkFactor, rhs.highWatermarkFactor)
                    && Compare.isEqual(this.keepAliveInterval, rhs.keepAliveInterval)
                    && Compare.isEqual(this.logLevel, rhs.logLevel)
                    && Compare.isEqual(this.packetAckDelayFactor, rhs.packetAckDelayFactor)
                    && Compare.isEqual(this.redundancy, rhs.redundancy)
                    && Compare.isEqual(this.rttMCoefficient, rhs.rttMCoefficient)
                    && Compare.isEqual(this.rttMeasurementsEnabled, rhs.rttMeasurementsEnabled)
                    && Compare.isEqual(this.rttNCoefficient, rhs.rttNCoefficient)
                    && Compare.isEqual(this.serverCapping, rhs.serverCapping)
                    && Compare.isEqual(this.serverIpgDownGravity, rhs.serverIpgDownGravity)
                    && Compare.isEqual(this.serverIpgUpGravity, rhs.serverIpgUpGravity)
                    && Compare.isEqual(this.serverMeasurementUnit, rhs.serverMeasurementUnit)
                    && Compare.isEqual(this.serverNCoefficient, rhs.serverNCoefficient)
                    && Compare.isEqual(this.serverPadding, rhs.serverPadding)
                    && Compare.isEqual(this.serverPCoefficient, rhs.serverPCoefficient)
                    && Compare.isEqual(this.serverRttFactor, rhs.serverRttFactor)
                    && Compare.isEqual(this.serverShaperIpg, rhs.serverShaperIpg)
                    && Compare.isEqual(this.serverWCoefficient, rhs.serverWCoefficient)
                    && Compare.isEqual(this.windowSize, rhs.windowSize)
                    && Compare.isEqual(this.zorcEnabled, rhs.zorcEnabled)
                    && Compare.isEqual(this.zorcMinimumIpg, rhs.zorcMinimumIpg);
        }

        // Holds false if the type or Metric check failed, otherwise the outcome of the field
        // chain.
        return result;
    }

}
