/*
 * Snapshot of one device's hardware, OS, power, network, screen and location readings, stored as a
 * metric whose identity is a String device ID. The static factory getDeviceMetrics does the
 * collecting. It creates a Device and sets its id from UniqueDevIDFactory. It then reads values
 * through AndroidUtil, PowerState, NetworkUtil and LocationMonitor, turning readings that look
 * unavailable into nulls, and ends by passing the last known location to setLocation. Gson
 * SerializedName annotations give the JSON keys, and equals and hashCode add the device fields on
 * top of the id comparison in IdentifiableMetric.
 */
package com.calvimex.sdk.analytics.metrics;

import android.content.Context;
import android.location.Location;

import com.calvimex.common.geo.LocationMonitor;
import com.google.gson.annotations.SerializedName;
import com.calvimex.common.net.NetworkType;
import com.calvimex.common.system.PowerState;
import com.calvimex.common.util.AndroidUtil;
import com.calvimex.common.util.Compare;
import com.calvimex.common.util.Convert;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import com.calvimex.common.util.NetworkUtil;
import com.calvimex.common.util.UniqueDevIDFactory;

import java.util.TimeZone;

/**
 * The String type argument is the id type; getDeviceMetrics sets it to the UniqueDevIDFactory
 * device ID, so getMetricKey yields "device." followed by that ID.
 */
public class Device extends IdentifiableMetric<String> {

    /**
     * Fixed version for Java serialization; changing it makes streams written with the old value
     * unreadable as Device.
     */
    private static final long serialVersionUID = -535049473431682211L;

    /**
     * Passed to the superclass constructor and used as the key prefix in getMetricKey, giving keys
     * of the form "device.<id>".
     */
    private static final String METRIC_NAME = "device";

    /**
     * Written to JSON as "serial_number"; getDeviceMetrics fills it from
     * AndroidUtil.getSerialNumber.
     */
    @SerializedName("serial_number")
    private String serialNumer;
    private String model;
    @SerializedName("os")
    private String osName;
    @SerializedName("os_version")
    private String osVersion;
    private String cpu;
    private Integer cores;
    private Double speed;
    private String radio;
    /**
     * Total memory divided by AndroidUtil.BYTES_IN_KILO_BYTES; getDeviceMetrics sets it to null
     * when that quotient is below 1.
     */
    private Long memory;
    private String method;
    @SerializedName("tz")
    private String timezone;
    /**
     * getDeviceMetrics sets it to one of "ac", "usb" or "battery".
     */
    private String power;
    private Integer battery;
    @SerializedName("radio_power")
    private Integer radioPower;
    @SerializedName("cpu_utilization")
    private Integer cpuUtilization;
    @SerializedName("screen_brightness")
    private Float screenBrightness;
    @SerializedName("radio_utilization")
    private Integer radioUtilization;
    private Double latitude;
    private Double longitude;
    private Double elevation;
    @SerializedName("elevation_accuracy")
    private Integer elevationAccuracy;
    @SerializedName("horizontal_accuracy")
    private Float horizontalAccuracy;
    /**
     * Set from the Location fix time in setLocation, or directly through setTimeStamp.
     */
    protected Long timeStamp;

    /**
     * Only fixes the metric name; the id stays null until setId is called.
     */
    public Device() {
        super(METRIC_NAME);
    }

    public String getSerialNumer() {
        return serialNumer;
    }

    public void setSerialNumer(String serialNumer) {
        this.serialNumer = serialNumer;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String os) {
        this.osName = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public Integer getCores() {
        return cores;
    }

    public void setCores(Integer cores) {
        this.cores = cores;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public Long getMemory() {
        return memory;
    }

    public void setMemory(Long memory) {
        this.memory = memory;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getRadioPower() {
        return radioPower;
    }

    public void setRadioPower(Integer radioPower) {
        this.radioPower = radioPower;
    }

    public Integer getCpuUtilization() {
        return cpuUtilization;
    }

    public void setCpuUtilization(Integer cpuUtilization) {
        this.cpuUtilization = cpuUtilization;
    }

    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(Float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public Integer getRadioUtilization() {
        return radioUtilization;
    }

    public void setRadioUtilization(Integer radioUtilization) {
        this.radioUtilization = radioUtilization;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public Integer getElevationAccuracy() {
        return elevationAccuracy;
    }

    public void setElevationAccuracy(Integer elevationAccuracy) {
        this.elevationAccuracy = elevationAccuracy;
    }

    public Float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(Float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    /**
     * Set Location information and populate location parameters
     */
    public void setLocation(Location location) {
        // A null location changes nothing, so every location field and timeStamp keeps its
        // previous value.
        if(location != null) {
            // Altitude and accuracy are copied only when the fix reports them, so a fix without
            // altitude leaves any earlier elevation in place instead of clearing it.
            if (location.hasAltitude()) {
                this.elevation = location.getAltitude();
            }
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            if(location.hasAccuracy()) {
                this.horizontalAccuracy =location.getAccuracy();
            }
            // Location.getTime is the fix time in milliseconds since the epoch (UTC), not the
            // moment the metrics were gathered.
            timeStamp = location.getTime();
        }
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash (which includes the id) with each device field, in order. Any
        // field added to equals must be appended here too, so that equal Devices hash equally.
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(battery);
        builder.append(cores);
        builder.append(cpu);
        builder.append(cpuUtilization);
        builder.append(elevation);
        builder.append(elevationAccuracy);
        builder.append(horizontalAccuracy);
        builder.append(latitude);
        builder.append(longitude);
        builder.append(memory);
        builder.append(method);
        builder.append(model);
        builder.append(osName);
        builder.append(osVersion);
        builder.append(power);
        builder.append(radio);
        builder.append(radioPower);
        builder.append(radioUtilization);
        builder.append(screenBrightness);
        builder.append(speed);
        builder.append(timezone);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test runs first, so super.equals and the cast below only ever see Device
        // instances.
        boolean result = object instanceof Device && super.equals(object);
        if (result) {
            Device rhs = (Device) object;
            // Each field is compared with Compare.isEqual, and the && chain stops at the first
            // mismatch; this list must stay in step with hashCode.
            result = Compare.isEqual(battery, rhs.battery) &&
                    Compare.isEqual(cores, rhs.cores) &&
                    Compare.isEqual(cpu, rhs.cpu) &&
                    Compare.isEqual(cpuUtilization, rhs.cpuUtilization) &&
                    Compare.isEqual(elevation, rhs.elevation) &&
                    Compare.isEqual(elevationAccuracy, rhs.elevationAccuracy) &&
                    Compare.isEqual(horizontalAccuracy, rhs.horizontalAccuracy) &&
                    Compare.isEqual(latitude, rhs.latitude) &&
                    Compare.isEqual(longitude, rhs.longitude) &&
                    Compare.isEqual(memory, rhs.memory) &&
                    Compare.isEqual(method, rhs.method) &&
                    Compare.isEqual(model, rhs.model) &&
                    Compare.isEqual(osName, rhs.osName) &&
                    Compare.isEqual(osVersion, rhs.osVersion) &&
                    Compare.isEqual(power, rhs.power) &&
                    Compare.isEqual(radio, rhs.radio) &&
                    Compare.isEqual(radioPower, rhs.radioPower) &&
                    Compare.isEqual(radioUtilization, rhs.radioUtilization) &&
                    Compare.isEqual(screenBrightness, rhs.screenBrightness) &&
                    Compare.isEqual(speed, rhs.speed) &&
                    Compare.isEqual(timezone, rhs.timezone);
        }
        return result;
    }

    /**
     * Divisor of 1,000,000 applied to the maximum CPU speed, so a reading of 2,400,000 becomes
     * 2.4.
     */
    private static double KILO_HERTZ_GIGA_HERTZ = (double) 1000 * 1000;

    /**
     * Populate device metrics for this running device
     *
     * @param context to extract information
     */
    public static Device getDeviceMetrics(Context context) {

        // Each call builds a new Device from live readings; nothing is cached between calls.
        Device metrics = new Device();

        // Use Unique Device ID
        UniqueDevIDFactory uuidFactory = new UniqueDevIDFactory( context );
        // The ID set here becomes the id half of the metric key.
        metrics.setId( uuidFactory.getDeviceID() );

        metrics.serialNumer = AndroidUtil.getSerialNumber();
        PowerState powerState = new PowerState(context);
        // The battery fraction is scaled by 100 before rounding through Convert.ceil; for example,
        // 0.87 becomes 87.0 before it is converted to an Integer.
        metrics.battery = Convert.ceil(powerState.batteryPercentage * 100f);
        metrics.cores = AndroidUtil.countCpuCores();
        metrics.cpu = System.getProperty("os.arch");
        // CPU usage is scaled the same way, so a usage of 0.255 becomes 25.5 before Convert.ceil.
        metrics.cpuUtilization = Convert.ceil(AndroidUtil.getCpuUsage()*100f);
        metrics.memory = AndroidUtil.getTotalMemory() / AndroidUtil.BYTES_IN_KILO_BYTES;
        // A quotient below 1 (zero or negative) is treated as no reading and stored as null
        // instead of 0.
        if (metrics.memory < 1) {
            metrics.memory = null;
        }
        metrics.model = AndroidUtil.getDeviceModel();
        metrics.osName = "Android";
        metrics.osVersion = AndroidUtil.getOsVersion();

        // AC is checked before USB, so when both flags are set the result is "ac"; with neither
        // flag set it is "battery".
        if (powerState.isAcPowered) {
            metrics.power = "ac";
        } else if (powerState.isUsbConnected) {
            metrics.power = "usb";
        } else {
            metrics.power = "battery";
        }

        NetworkType radioType = NetworkUtil.getRadioType(context);
        // When there is no radio connection (NONE), radio stays null instead of holding that
        // type's name.
        if (radioType != NetworkType.NONE) {
            metrics.radio = radioType.name;
        }

        //Get the screen brightness
        metrics.screenBrightness = AndroidUtil.getCurrentScreenBrightness(context);
        // A negative brightness is treated as unavailable and cleared to null.
        if(metrics.screenBrightness<0) {
            metrics.screenBrightness = null;
        }

        // For example, a maximum speed of 1,800,000 divided by 1,000,000 gives 1.8.
        metrics.speed = AndroidUtil.getMaximumCpuSpeed() / KILO_HERTZ_GIGA_HERTZ;
        // A zero or negative result means no usable reading, so speed is cleared to null.
        if (metrics.speed <= 0) {
            metrics.speed = null;
        }

        // Stores the zone ID string of the JVM default zone, such as "America/New_York", not an
        // offset.
        metrics.timezone = TimeZone.getDefault().getID();

        // The monitor may have no fix; in that case setLocation receives null and the location
        // fields stay null.
        Location location = LocationMonitor.getInstance(context).getLocation();
        metrics.setLocation(location);

        return metrics;
    }
}
