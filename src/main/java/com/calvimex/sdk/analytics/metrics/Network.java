/*
 * Record of one network connection's properties: link type and mode, Wi-Fi and carrier details,
 * hardware addresses, MTU, signal, traffic counters and link settings. Every property is a plain
 * field with a getter and setter; the SerializedName annotations set the snake_case keys Gson
 * uses, while unannotated fields keep their Java names. equals and hashCode cover exactly the same
 * fields plus the superclass's, so equal instances hash alike. Metric.compare reads these private
 * fields by reflection, so any field added here joins delta computation unless it is final, static
 * or transient.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Network extends IdentifiableMetric<String>
{
    private static final long serialVersionUID = 4465482596411993960L;
    private static final String METRIC_NAME = "network";

    /**
     * This public no-argument constructor is what Metric.createMetric calls when it builds a delta
     * for a network entry.
     */
    public Network()
    {
        super(METRIC_NAME);
    }

    /**
     * Gson serializes fields rather than accessors, so unannotated fields such as this appear
     * under their own names in JSON.
     */
    private String type;
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    private String mode;
    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    @SerializedName("wifi_ssid")
    private String wifiSsid;
    public String getWifiSsid()
    {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid)
    {
        this.wifiSsid = wifiSsid;
    }

    @SerializedName("wifi_security")
    private String wifiSecurity;
    public String getWifiSecurity()
    {
        return wifiSecurity;
    }

    public void setWifiSecurity(String wifiSecurity)
    {
        this.wifiSecurity = wifiSecurity;
    }

    private String provider;
    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    private String mac;
    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    @SerializedName("router_mac")
    private String routerMac;
    public String getRouterMac()
    {
        return routerMac;
    }

    public void setRouterMac(String routerMac)
    {
        this.routerMac = routerMac;
    }

    /**
     * Boxed, like the other numeric fields, so null can mean not reported; in a compare delta an
     * unchanged field also stays null, as does one that changed to null.
     */
    @SerializedName("carrier_id")
    private Integer carrierId;
    public Integer getCarrierId()
    {
        return carrierId;
    }

    public void setCarrierId(Integer carrierId)
    {
        this.carrierId = carrierId;
    }

    @SerializedName("carrier_name")
    private String carrierName;
    public String getCarrierName()
    {
        return carrierName;
    }

    public void setCarrierName(String carrierName)
    {
        this.carrierName = carrierName;
    }

    /**
     * A primitive, so it defaults to false and is never null; in a compare delta an unchanged
     * value also reads false.
     */
    @SerializedName("carrier_roam")
    private boolean carrierRoam;
    public boolean isCarrierRoam()
    {
        return carrierRoam;
    }

    public void setCarrierRoam(boolean carrierRoam)
    {
        this.carrierRoam = carrierRoam;
    }

    @SerializedName("country_code")
    private Integer countryCode;
    public Integer getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(Integer countryCode)
    {
        this.countryCode = countryCode;
    }

    private Integer mtu;
    public Integer getMtu()
    {
        return mtu;
    }

    public void setMtu(Integer mtu)
    {
        this.mtu = mtu;
    }

    @SerializedName("signal_strength")
    private Integer signalStrength;
    public Integer getSignalStrength()
    {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    /**
     * As an Integer this counter holds at most 2,147,483,647 bytes; larger totals do not fit the
     * setter's type.
     */
    @SerializedName("bytes_up")
    private Integer bytesUp;
    public Integer getBytesUp()
    {
        return bytesUp;
    }

    public void setBytesUp(Integer bytesUp)
    {
        this.bytesUp = bytesUp;
    }

    @SerializedName("bytes_down")
    private Integer bytesDown;
    public Integer getBytesDown()
    {
        return bytesDown;
    }

    public void setBytesDown(Integer bytesDown)
    {
        this.bytesDown = bytesDown;
    }

    @SerializedName("packets_up")
    private Integer packetsUp;
    public Integer getPacketsUp()
    {
        return packetsUp;
    }

    public void setPacketsUp(Integer packetsUp)
    {
        this.packetsUp = packetsUp;
    }

    @SerializedName("packets_down")
    private Integer packetsDown;
    public Integer getPacketsDown()
    {
        return packetsDown;
    }

    public void setPacketsDown(Integer packetsDown)
    {
        this.packetsDown = packetsDown;
    }

    @SerializedName("n_connections")
    private Integer nConnections;
    public Integer getnConnections()
    {
        return nConnections;
    }

    public void setnConnections(Integer nConnections)
    {
        this.nConnections = nConnections;
    }

    @SerializedName("link_speed")
    private Integer linkSpeed;
    public Integer getLinkSpeed()
    {
        return linkSpeed;
    }

    public void setLinkSpeed(Integer linkSpeed)
    {
        this.linkSpeed = linkSpeed;
    }

    @SerializedName("link_duplex")
    private String linkDuplex;
    public String getLinkDuplex()
    {
        return linkDuplex;
    }

    public void setLinkDuplex(String linkDuplex)
    {
        this.linkDuplex = linkDuplex;
    }

    @Override
    public int hashCode()
    {
        // HashCodeBuilder starts from its default seed and multiplier and mixes values in append
        // order, so reordering these lines changes the hash but not its agreement with equals.
        HashCodeBuilder builder =
        new HashCodeBuilder();
        // Folds in the superclass hash so whatever IdentifiableMetric and Metric hash also counts.
        builder.append(super.hashCode());
        builder.append(carrierRoam);
        builder.append(bytesDown);
        builder.append(bytesUp);
        builder.append(carrierId);
        builder.append(carrierName);
        builder.append(countryCode);
        builder.append(linkDuplex);
        builder.append(linkSpeed);
        builder.append(mac);
        builder.append(mode);
        builder.append(mtu);
        builder.append(nConnections);
        builder.append(packetsDown);
        builder.append(packetsUp);
        builder.append(provider);
        builder.append(routerMac);
        builder.append(signalStrength);
        builder.append(type);
        builder.append(wifiSecurity);
        builder.append(wifiSsid);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        // The type test comes first so super.equals runs only for Network objects.
        boolean result =
        (object instanceof Network) &&
        super.equals(object);
        if (result)
        {
            Network rhs =
            (Network)object;
            // carrierRoam is autoboxed for Compare.isEqual; every field appended in hashCode is
            // checked here, keeping the two methods in step.
            result =
            Compare.isEqual(carrierRoam, rhs.carrierRoam) &&
            Compare.isEqual(bytesDown, rhs.bytesDown) &&
            Compare.isEqual(bytesUp, rhs.bytesUp) &&
            Compare.isEqual(carrierId, rhs.carrierId) &&
            Compare.isEqual(carrierName, rhs.carrierName) &&
            Compare.isEqual(countryCode, rhs.countryCode) &&
            Compare.isEqual(linkDuplex, rhs.linkDuplex) &&
            Compare.isEqual(linkSpeed, rhs.linkSpeed) &&
            Compare.isEqual(mac, rhs.mac) &&
            Compare.isEqual(mode, rhs.mode) &&
            Compare.isEqual(mtu, rhs.mtu) &&
            Compare.isEqual(nConnections, rhs.nConnections) &&
            Compare.isEqual(packetsDown, rhs.packetsDown) &&
            Compare.isEqual(packetsUp, rhs.packetsUp) &&
            Compare.isEqual(provider, rhs.provider) &&
            Compare.isEqual(routerMac, rhs.routerMac) &&
            Compare.isEqual(signalStrength, rhs.signalStrength) &&
            Compare.isEqual(type, rhs.type) &&
            Compare.isEqual(wifiSecurity, rhs.wifiSecurity) &&
            Compare.isEqual(wifiSsid, rhs.wifiSsid);
        }
        return result;
    }
}
