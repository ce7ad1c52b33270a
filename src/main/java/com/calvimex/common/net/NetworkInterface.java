/*
 * Reads the attributes of one network interface from its folder under /sys/class/net, one small
 * file per attribute, and turns them into typed values. Each getter reads its file again on every
 * call. When the file is missing, unreadable or not in the expected form, the getter logs the
 * failure at verbose level and returns null, or UNKNOWN for the address type. toJsonObject gathers
 * most getters into one JSON object, and getAllNetworkInterfaces builds one instance per interface
 * folder.
 */
package com.calvimex.common.net;

import com.google.gson.JsonObject;
import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides hardware and operating system information about the network interfaces
 * that are available on the device.
 */
public class NetworkInterface
{
    private static final String TAG = NetworkInterface.class.getSimpleName();
    /**
     * Root of the kernel's per-interface entries; each subfolder is named after one interface, for
     * example wlan0.
     */
    private static final File SYS_CLASS_NET_FOLDER = new File("/sys/class/net/");
    /**
     * The file holds a numeric code that getInterfaceAddressType maps through
     * InterfaceAddressType.
     */
    private static final String INTERFACE_ADDRESS_TYPE = "/addr_assign_type"; // InterfaceAddressType
    private static final String INTERFACE_ADDRESS_LENGTH = "addr_len"; // Bytes
    private static final String INTERFACE_ADDRESS = "address";
    private static final String BROADCAST_ADDRESS = "broadcast";
    private static final String PHYSICAL_LINK_STATE = "carrier"; // 1: true
    private static final String DEVICE_ID = "dev_id";
    private static final String DORMANT_INTERFACE = "dormant";
    private static final String DUPLEX_MODE = "duplex"; // full, half
    private static final String INTERFACE_FLAGS = "flags";
    private static final String INTERFACE_ALIAS_NAME = "ifalias";
    private static final String INTERFACE_INDEX = "ifindex";
    private static final String LINK_MODE = "link_mode";
    private static final String MTU = "mtu"; // Maximum transmission units
    private static final String NETWORK_DEVICE_GROUP = "netdev_group";
    private static final String PHYSICAL_PORT_IDENTIFIER = "phys_port_id";
    private static final String INTERFACE_SPEED = "speed"; // Mb/s
    private static final String TRANSMIT_QUEUE_LENGTH = "tx_queue_len";
    private static final String PROTOCOL_TYPE = "type"; // 1 (ethernet)

    /**
     * The interface's own folder; every attribute file name is resolved against it on each read.
     */
    private final File baseFolder;

    /**
     * Reads the first line of the attribute file and converts it with Convert.toInteger; I/O
     * errors go to the caller, and each getter that uses it catches them.
     */
    private Integer readIntegerValue(String parameter)
            throws FileNotFoundException, IOException
    {
        return Convert.toInteger(IOUtil.readLine(new File(baseFolder, parameter).getPath()));
    }

    private boolean readBooleanValue(String parameter)
            throws FileNotFoundException, IOException
    {
        // Any non-zero value counts as true, so a carrier file holding 1 means the link is up; a
        // null from readIntegerValue throws on unboxing, and the calling getter then returns null.
        return readIntegerValue(parameter) != 0;
    }

    public InterfaceAddressType getInterfaceAddressType()
    {
        // UNKNOWN is also the answer when the read fails, the value is null, or the code matches
        // no InterfaceAddressType, so this getter never returns null.
        InterfaceAddressType addressType = InterfaceAddressType.UNKNOWN;
        try
        {
            Integer code = readIntegerValue(INTERFACE_ADDRESS_TYPE);

            if (code != null)
            {
                addressType = InterfaceAddressType.valueOf(code, InterfaceAddressType.UNKNOWN);
            }
        }
        catch (Exception e)
        {
            // Failures are written at verbose level, so they appear only where a handler accepts
            // VERBOSE for this tag.
            Log.verbose(TAG, "Failed to read network interface address type", e);
        }

        return addressType;
    }

    public Integer getInterfaceAddressLength()
    {
        Integer length = null;
        try
        {
            // Hardware address length in bytes, for example 6 for a standard 48-bit MAC address.
            length = readIntegerValue(INTERFACE_ADDRESS_LENGTH);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface address length", e);
        }

        return length;
    }

    public String getInterfaceAddress()
    {
        String address = null;
        try
        {
            // Returned as read, in the text form the kernel writes, with no parsing.
            address = IOUtil.readLine(new File(baseFolder, INTERFACE_ADDRESS).getPath());
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface address", e);
        }

        return address;
    }

    public String getBroadcastAddress()
    {
        String address = null;
        try
        {
            address = IOUtil.readLine(new File(baseFolder, BROADCAST_ADDRESS).getPath());
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface broadcast address", e);
        }

        return address;
    }

    public Boolean isPhysicalLinkUp()
    {
        Boolean result = null;
        try
        {
            result = readBooleanValue(PHYSICAL_LINK_STATE);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read the physical link state", e);
        }

        return result;
    }

    public Integer getDeviceIdentifier()
    {
        Integer identifier = null;
        try
        {
            // Uses Integer.decode instead of readIntegerValue so that hexadecimal with a 0x prefix
            // is accepted, e.g. "0x10" gives 16; decimal text also works.
            identifier = Integer.decode(IOUtil.readLine(new File(baseFolder, DEVICE_ID).getPath()));
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface address length", e);
        }

        return identifier;
    }

    public Boolean isDormant()
    {
        Boolean result = null;
        try
        {
            result = readBooleanValue(DORMANT_INTERFACE);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to check if interface is dormant", e);
        }

        return result;
    }

    public Boolean isFullDuplex()
    {
        Boolean result = null;
        try
        {
            // Only "full", in any letter case, gives true; "half", any other text or a null line
            // gives false, and only a thrown exception leaves null.
            result = "full".equalsIgnoreCase(IOUtil.readLine(new File(baseFolder, DUPLEX_MODE).getPath()));
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to check if interface is fully duplex", e);
        }

        return result;
    }

    public Integer getFlags()
    {
        Integer flags = null;
        try
        {
            // Decoded the same way as the device identifier, e.g. "0x1003" becomes 4099.
            flags = Integer.decode(IOUtil.readLine(new File(baseFolder, INTERFACE_FLAGS).getPath()));
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface flags", e);
        }

        return flags;
    }

    public String getAliasName()
    {
        String alias = null;
        try
        {
            alias = IOUtil.readLine(new File(baseFolder, INTERFACE_ALIAS_NAME).getPath());
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface alias name", e);
        }

        return alias;
    }

    public Integer getIndex()
    {
        Integer index = null;
        try
        {
            index = readIntegerValue(INTERFACE_INDEX);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface index", e);
        }

        return index;
    }

    public Boolean isDormantLinkMode()
    {
        // A null from readIntegerValue throws when compared with 1, and the catch leaves the
        // result null.
        Boolean result = null;
        try
        {
            // link_mode is numeric: 1 is dormant, 0 the default
            result = 1 == readIntegerValue(LINK_MODE);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to check interface link mode", e);
        }

        return result;
    }

    public Integer getMtu()
    {
        Integer mtu = null;
        try
        {
            mtu = readIntegerValue(MTU);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface MTU", e);
        }

        return mtu;
    }

    public Integer getDeviceGroup()
    {
        Integer group = null;
        try
        {
            group = readIntegerValue(NETWORK_DEVICE_GROUP);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface network device group", e);
        }

        return group;
    }

    public String getPhysicalPortIdentifier()
    {
        String id = null;
        try
        {
            id = IOUtil.readLine(new File(baseFolder, PHYSICAL_PORT_IDENTIFIER).getPath());
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface physical port identifier", e);
        }

        return id;
    }

    public Integer getSpeed()
    {
        Integer speed = null;
        try
        {
            speed = readIntegerValue(INTERFACE_SPEED);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface speed", e);
        }

        return speed;
    }

    public Integer getTransmitQueueLength()
    {
        Integer length = null;
        try
        {
            length = readIntegerValue(TRANSMIT_QUEUE_LENGTH);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface transmit queue length", e);
        }

        return length;
    }

    public Integer getProtocolType()
    {
        Integer type = null;
        try
        {
            type = readIntegerValue(PROTOCOL_TYPE);
        }
        catch (Exception e)
        {
            Log.verbose(TAG, "Failed to read network interface protocol type", e);
        }

        return type;
    }


    /**
     * Rejects anything that is not an existing directory with IllegalArgumentException, so an
     * instance always starts from a real interface folder.
     */
    private NetworkInterface(File sysClassNetFolder)
    {
        if (!sysClassNetFolder.isDirectory())
        {
            throw new IllegalArgumentException("Invalid network interface: " + sysClassNetFolder);
        }

        baseFolder = sysClassNetFolder;
    }

    public NetworkInterface(String name)
    {
        // Builds the path under /sys/class/net, e.g. "eth0" gives /sys/class/net/eth0; an unknown
        // name makes the constructor throw.
        this(new File(SYS_CLASS_NET_FOLDER.getAbsolutePath() + File.separator + name));
    }

    public String getName()
    {
        // The folder's last path element, which is the interface name.
        return baseFolder.getName();
    }

    public boolean isFound()
    {
        // Checked at call time, so it becomes false if the folder disappears after construction.
        return baseFolder.exists();
    }

    public JsonObject toJsonObject()
    {
        JsonObject nicJson = new JsonObject();

        nicJson.addProperty("name", getName());

        boolean found = isFound();
        nicJson.addProperty("found", found);

        // Attribute properties appear only for a folder that exists; Gson stores a null getter
        // result as a JSON null.
        if (found)
        {
            nicJson.addProperty("addressType", getInterfaceAddressType().toString());
            nicJson.addProperty("interfaceAddress", getInterfaceAddress());
            nicJson.addProperty("broadcasAddress", getBroadcastAddress());
            nicJson.addProperty("alias", getAliasName());
            nicJson.addProperty("physicalPortId", getPhysicalPortIdentifier());
            nicJson.addProperty("deviceGroup", getDeviceGroup());
            nicJson.addProperty("deviceId", getDeviceIdentifier());
            nicJson.addProperty("flags", getFlags());
            nicJson.addProperty("index", getIndex());
            nicJson.addProperty("mtu", getMtu());
            nicJson.addProperty("protocolType", getProtocolType());
            nicJson.addProperty("speed", getSpeed());
            nicJson.addProperty("txQueueLength", getTransmitQueueLength());
            nicJson.addProperty("addressLength", getInterfaceAddressLength());
        }

        return nicJson;
    }

    public String toString()
    {
        // Rereads every attribute file on each call.
        return toJsonObject().toString();
    }

    /**
     * One entry per interface folder in sysfs; other items are skipped, and if listing fails the
     * list is empty.
     */
    public static List<NetworkInterface> getAllNetworkInterfaces()
    {
        // Instances are built from the listed folders directly, without going through the
        // name-based constructor.
        ArrayList<NetworkInterface> nicList = new ArrayList<NetworkInterface>();

        File[] paths = SYS_CLASS_NET_FOLDER.listFiles();

        if (paths != null)
        {
            for (File file: paths)
            {
                // Plain files in the folder are skipped, so only directories reach the
                // constructor's directory check.
                if (file.isDirectory())
                {
                    nicList.add(new NetworkInterface(file));
                }
            }
        }

        return nicList;
    }
}
