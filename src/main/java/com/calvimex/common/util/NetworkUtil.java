package com.calvimex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.calvimex.common.logging.Log;
import com.calvimex.common.net.NetworkInterface;
import com.calvimex.common.net.NetworkType;
import com.calvimex.common.net.ProxySetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Utility for working with a network.
 */
public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();
	private NetworkUtil() {
	}

	/**
	 * Whether current active network is valid.
	 */
	public static boolean isConnected(Context ctx) {
		ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService(
			Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network. Unlike getNetworkType, a network that is
		// only connecting does not count here.
		NetworkInfo currentNetwork = connMan.getActiveNetworkInfo();
		//if we have one connection currently connected, then end this.
		boolean isConnected = (currentNetwork != null) && currentNetwork.isConnected();
		//When the active network is cellular but not connected, a connected Wi-Fi network also counts.
		if (isConnected == false && currentNetwork != null &&
			currentNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Consulted only when the active network is cellular and not connected. An active
			// Wi-Fi or other medium that is not connected gives false.
			NetworkInfo wifi = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				isConnected = true;
			}
		}
		return isConnected;
	}

	/**
	 * Get the medium type of current active network or {@code NONE}.
	 * <p>
	 * The result is the medium the active network runs on, such as Ethernet, WiFi, Cell, etc.
	 * Types that are not recognized also yield {@code NONE}.
	 *
	 * @param ctx the application context
	 * @return the current active network as a {@link NetworkType} value
	 */
	public static NetworkType getNetworkType(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkType netType = NetworkType.NONE;
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// Connecting counts as active here, so this may report CELL or WIFI while isConnected
		// still returns false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.verbose(TAG, "Active network type is [%s]", netInfo.getTypeName());
			int type = netInfo.getType();
			// Any type not listed below leaves NONE, so callers cannot tell an unlisted medium
			// from no network at all.
			switch (type) {
				case ConnectivityManager.TYPE_MOBILE:
					netType = NetworkType.CELL;
					break;
				case ConnectivityManager.TYPE_WIFI:
					netType = NetworkType.WIFI;
					break;
				case ConnectivityManager.TYPE_WIMAX:
					netType = NetworkType.WIMAX;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					netType = NetworkType.ETHERNET;
					break;
				case ConnectivityManager.TYPE_BLUETOOTH:
					netType = NetworkType.BLUETOOTH;
					break;
			}
		} else {
			Log.verbose(TAG, "There is no active network");
		}
		return netType;
	}

	/**
	 * Get the network technology of current active network or {@code NONE}.
	 * <p>
	 * If the active network is a radio network, the technology is resolved from the telephony
	 * service (for example {@code LTE}, {@code GPRS} etc.). Otherwise the result is the same as
	 * {@link #getNetworkType(Context)}.
	 *
	 * @param ctx the application context
	 * @return the current active network technology as a {@link NetworkType} enum value
	 */
	public static NetworkType getNetworkTechnology(Context ctx) {
		// 1. Resolve the current network type
		NetworkType netType = getNetworkType(ctx);
		// 2. If it is a radio type then the true network technology is in the telephony
		if (netType.isRadioNetwork()) {
			// The medium is replaced by the telephony value. A telephony code that valueOf cannot
			// map gives UNKNOWN rather than the medium type.
			netType = getRadioType(ctx);
		}
		Log.verbose(TAG, "Network technology is " + netType);
		return netType;
	}

	/**
	 * Gets the radio type reported by the telephony service.
	 * <p>
	 * Only meaningful when the active network runs on the {@code Cell} medium.
	 *
	 * @param ctx the application context
	 * @return the radio type or {@code UNKNOWN} if it cannot be mapped
	 */
	public static NetworkType getRadioType(Context ctx) {
		TelephonyManager teleMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Telephony reports this whichever network is active, so it only describes the data path
		// when the active medium is Cell.
		int radioType = teleMan.getNetworkType();
		return NetworkType.valueOf(radioType, NetworkType.UNKNOWN);
	}

	/**
	 * Get the human-readable name of current active network.
	 * <p>
	 * The human-readable name could be:
	 * <ul>
	 * <li>SSID for Wifi</li>
	 * <li>Network operator name for the others</li>
	 * </ul>
	 *
	 * @param ctx the application context
	 * @return the name of current active network or {@code null} if there is no active network
	 */
	public static String getNetworkName(Context ctx) {
		String netName = null;
		NetworkType netType = getNetworkType(ctx);
		if (netType == NetworkType.WIFI) {
			// The SSID is taken from the saved configuration. If no saved entry matches the
			// current network id, the name stays null even on Wi-Fi.
			WifiConfiguration wc = getWifiConfiguration(ctx);
			if (wc != null) {
				netName = wc.SSID;
			}
		} else if (netType == NetworkType.NONE) {
			// no active network
		} else {
			TelephonyManager teleMan = (TelephonyManager) ctx.getSystemService(
				Context.TELEPHONY_SERVICE);
			// Every other medium, including Ethernet and Bluetooth, reports the cellular operator
			// name.
			netName = teleMan.getNetworkOperatorName();
		}
		return netName;
	}

	/**
	 * Whether the current active network is roamed state.
	 */
	public static boolean isRoaming(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		return netInfo != null && netInfo.isRoaming();
	}

	/**
	 * Whether the current active network is a wifi network.
	 */
	public static boolean isWifiNetwork(Context ctx) {
		return getNetworkType(ctx) == NetworkType.WIFI;
	}

	/**
	 * Return the configuration of underlying active Wi-Fi network or {@code null} if there is
	 * no active Wi-Fi network.
	 */
	public static WifiConfiguration getWifiConfiguration(Context ctx) {
		WifiConfiguration result = null;
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled the result is null and saved networks are not queried.
		if (wifiMan.isWifiEnabled()) {
			WifiInfo info = wifiMan.getConnectionInfo();
			if (info != null) {
				int id = info.getNetworkId();
				List<WifiConfiguration> list = wifiMan.getConfiguredNetworks();
				for (WifiConfiguration wc : list) {
					// The connection's network id is matched against the saved configurations, and
					// the first match wins.
					if (wc.networkId == id) {
						result = wc;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve the configuration of the Wi-Fi network with the provided
	 * {@code ssid}. The {@code ssid} can be an arbitrary one.
	 *
	 * @param ctx an Android context
	 * @param ssid the SSID of an arbitrary Wi-Fi network
	 * @return Wi-Fi configuration or {@code null} if the network does not have a configuration
	 * @throws IllegalArgumentException if {@code ssid} is invalid
	 */
	public static WifiConfiguration getWifiConfiguration(Context ctx, String ssid) {
		// Null and empty names are rejected before the Wi-Fi state is checked, so this throws even
		// when Wi-Fi is off.
		if (ssid == null || ssid.length() == 0) {
			throw new IllegalArgumentException("Invalid SSID: " + ssid);
		}
		WifiConfiguration result = null;
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wifiMan.isWifiEnabled()) {
			List<WifiConfiguration> list = wifiMan.getConfiguredNetworks();
			for (WifiConfiguration wc : list) {
				// This is an exact comparison with the stored SSID, so the caller must pass the
				// same form, including any quotes.
				if (ssid.equals(wc.SSID)) {
					result = wc;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve the configuration of the Wi-Fi network with the provided
	 * {@code networkId}. The {@code networkId} can be an arbitrary one.
	 *
	 * @param ctx an Android context
	 * @param networkId the internal {@code networkId} of an arbitrary Wi-Fi network
	 * @return Wi-Fi configuration or {@code null} if no Wi-Fi network known by the system has this
	 * {@code networkId}
	 */
	public static WifiConfiguration getWifiConfiguration(Context ctx, int networkId) {
		WifiConfiguration result = null;
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Returns null when Wi-Fi is disabled, even if a configuration with this id is saved.
		if (wifiMan.isWifiEnabled()) {
			List<WifiConfiguration> list = wifiMan.getConfiguredNetworks();
			for (WifiConfiguration wc : list) {
				if (wc.networkId == networkId) {
					result = wc;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Update the configuration of a Wi-Fi network.
	 * <p>
	 * The caller is responsible for making sure the provided {@code config} refers to a Wi-Fi network
	 * with the need update.
	 * <p>
	 * Internally, the method first attempts to use the private {@code save} method of
	 * {@link WifiManager}. If it is not available or fails, the standard API is used:
	 * the Wi-Fi is disconnected, the network is updated and then reconnected.
	 *
	 * @param ctx an Android context
	 * @param config the updated configuration of the Wi-Fi network
	 * @return {@code true} if the configuration was saved and {@code false} otherwise
	 */
	public static boolean updateWifiConfiguration(Context ctx,
		WifiConfiguration config, boolean attempt) {
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		//try the private method
		boolean updated = false;
		try {
			// findMethod returns the first public method named save, and that order is
			// unspecified. Only its one- and two-parameter forms are invoked; the second argument
			// is passed as null. Any other arity leaves updated false.
			Method m = ReflectionUtil.findMethod(WifiManager.class, "save");
			if (m != null) {
				Class<?>[] paramTypes = m.getParameterTypes();
				if (paramTypes.length == 2) {
					m.invoke(wifiMan, config, null);
					updated = true;
				} else if (paramTypes.length == 1) {
					m.invoke(wifiMan, config);
					updated = true;
				}
			}
		} catch (Exception ex) {
			// Any lookup or invocation failure is only logged. updated stays false, so the
			// standard path below runs.
			Log.warning(TAG, "Failed to update Wi-Fi configuration using private API", ex);
		}
		if (updated == false) {
			Log.debug(TAG, "Falling back to use the standard API");
			// The network is dropped before updateNetwork, and reconnect runs whether or not the
			// update succeeded, so a failed update does not leave Wi-Fi disconnected.
			wifiMan.disconnect();
			int networkId = wifiMan.updateNetwork(config);
			// updateNetwork signals failure with -1. It is logged here and returned to the caller.
			if (networkId == -1) {
				Log.warning(TAG, "Failed to update Wi-Fi configuration using standard API");
			} else {
				updated = true;
			}
			wifiMan.reconnect();
		}
		return updated;
	}

	private static Method getSocketAddressMethod;
	private static Method getExclusionListMethod;
	private static Method getHttpProxyMethod;
	private static Method setHttpProxyMethod;
	private static Constructor<?> proxyPropertiesCtor;

	static {
		//android.net.ProxyProperties class cannot be accessed via normal reference code because
		//it is not a visible SDK API.
		//Use reflection instead for dynamically linking to ProxyProperties.
		//Important: the graceful failure is essential.
		try {
			// Fields are assigned in order, so a failure part way leaves the earlier ones set. The
			// can* checks test exactly the members each operation needs, so reading may work while
			// changing does not.
			Class<?> propCls = Class.forName("android.net.ProxyProperties");
			getSocketAddressMethod = propCls.getDeclaredMethod("getSocketAddress");
			getSocketAddressMethod.setAccessible(true);
			getExclusionListMethod = propCls.getDeclaredMethod("getExclusionList");
			getExclusionListMethod.setAccessible(true);
			Class<?> linkPropCls = Class.forName("android.net.LinkProperties");
			getHttpProxyMethod = linkPropCls.getDeclaredMethod("getHttpProxy");
			getHttpProxyMethod.setAccessible(true);
			setHttpProxyMethod = linkPropCls.getDeclaredMethod("setHttpProxy", propCls);
			setHttpProxyMethod.setAccessible(true);
			// Looked up last, so if this fails canChangeWifiProxy is false even though
			// setHttpProxyMethod is already set.
			proxyPropertiesCtor = propCls.getConstructor(String.class, int.class, String.class);
		} catch (Exception ex) {
			// MUST NOT throw an exception as that will render this utility unusable
			Log.warning(TAG,
				"Host does not support reading/changing Wifi proxy properties");
		}
	}

	/**
	 * If the Host implements read of Wi-Fi proxy properties.
	 */
	public static boolean canReadWifiProxy() {
		return getHttpProxyMethod != null && getSocketAddressMethod != null &&
			getExclusionListMethod != null;
	}

	/**
	 * If the Host implements change of Wi-Fi proxy properties.
	 */
	public static boolean canChangeWifiProxy() {
		return proxyPropertiesCtor != null && setHttpProxyMethod != null;
	}

	/**
	 * Get proxy setting of current active Wi-Fi configuration.
	 *
	 * @return the current active proxy setting. If there is no active Wi-Fi configuration, returns
	 * {@code null}. If the wifi network does not have custom proxy set, returns
	 * {@link com.calvimex.common.net.ProxySetting#NO_PROXY}. Otherwise returns a
	 * {@link com.calvimex.common.net.ProxySetting } object.
	 */
	public static ProxySetting getWiFiProxy(Context ctx) throws Exception {
		// Returns null when Wi-Fi is off or the active network has no saved configuration. A host
		// without proxy support throws from the overload instead.
		WifiConfiguration conf = getWifiConfiguration(ctx);
		if (conf != null) {
			return getWiFiProxy(ctx, conf);
		}
		Log.warning(TAG, "Could not detect current WiFi proxy: no active WiFi configuration");
		//No active network.
		return null;
	}

	/**
	 * Retrieve the proxy settings applied on a Wi-Fi configuration.
	 * <p>
	 * This method may be called on any Wi-Fi configuration, be it active or not.
	 *
	 * @param ctx an Android Context
	 * @param config a Wi-Fi configuration
	 * @return an Android-agnostic representation of the proxy settings or
	 * {@link com.calvimex.common.net.ProxySetting#NO_PROXY} if the configuration has no proxy settings
	 * @throws Exception if the proxy settings cannot be retrieved
	 */
	public static ProxySetting getWiFiProxy(Context ctx, WifiConfiguration config)
		throws Exception {
		// Checked before any reflection, so an unsupported host gets a clear message rather than a
		// NullPointerException on a cached method.
		if (canReadWifiProxy() == false) {
			throw new Exception("Host does not support reading Wifi proxy properties");
		}
		ProxySetting proxy = ProxySetting.NO_PROXY;
		try {
			// A configuration without linkProperties, or one without an HTTP proxy on it, yields
			// NO_PROXY.
			Object linkProperties = ReflectionUtil.getFieldValue(config, "linkProperties");
			if (linkProperties != null) {
				Object proxyProperties = getHttpProxyMethod.invoke(linkProperties);
				if (proxyProperties != null) {
					proxy = new ProxySetting((InetSocketAddress) getSocketAddressMethod.invoke(proxyProperties),
						(String) getExclusionListMethod.invoke(proxyProperties));
				}
			}
		} catch (Exception ex) {
			// Every reflection failure is wrapped with the SSID, and the cause keeps the original
			// exception.
			throw new Exception("Failed to read proxy settings for WiFi network [" + config.SSID + "]", ex);
		}
		Log.debug(TAG, "Proxy for WiFi network[%s] is %s", config.SSID, proxy);
		return proxy;
	}

	/**
	 * Set the proxy settings for a Wi-Fi configuration.
	 * <p>
	 * The caller is responsible for making sure the provided {@code config} corresponds to a
	 * active Wi-Fi configuration.
	 *
	 * @param ctx an Android Context
	 * @param config an active Wi-Fi configuration
	 * @param proxy the proxy settings to be set for the configuration; {@code null} or
	 * {@link com.calvimex.common.net.ProxySetting#NO_PROXY} clears the proxy
	 * @param attempt passed on to {@link #updateWifiConfiguration(Context, WifiConfiguration, boolean)}
	 * @throws Exception if the proxy settings cannot be set
	 */
	public static void setWiFiProxy(Context ctx, WifiConfiguration config,
		ProxySetting proxy, boolean attempt) throws Exception {
		if (canChangeWifiProxy() == false) {
			throw new Exception("Host does not support changing Wifi proxy properties");
		}
		try {
			Object linkProperties = ReflectionUtil.getFieldValue(config, "linkProperties");
			// When linkProperties is null, nothing is changed or saved and no exception is thrown.
			if (linkProperties != null) {
				//Setup the new proxy
				Object proxyProperties = null;
				// A null proxy, NO_PROXY, or a proxy lacking an address or host name all clear the
				// proxy by passing null. For an address built from an IP, getHostName may do a
				// reverse DNS lookup.
				if (proxy != null && proxy != ProxySetting.NO_PROXY &&
					proxy.address != null && proxy.address.getHostName() != null) {
					proxyProperties = proxyPropertiesCtor.newInstance(proxy.address.getHostName(),
						proxy.address.getPort(), proxy.exclusionList);
				}
				setHttpProxyMethod.invoke(linkProperties, proxyProperties);
				//The proxy settings mode must match: STATIC when a proxy is set, NONE otherwise
				ReflectionUtil.setFieldValueWithEnum(config, "proxySettings",
					(proxyProperties == null) ? "NONE" : "STATIC");
				// Saved only after both the proxy and the mode are set on config, so both go out
				// in one update. A configuration that was not saved is a failure.
				if (updateWifiConfiguration(ctx, config, attempt) == false) {
					throw new Exception("Wi-Fi configuration was not saved");
				}
				Log.debug(TAG, "Changed proxy for WiFi network[%s] to %s", config.SSID, proxy);
			}
		} catch (Exception ex) {
			throw new Exception("Failed to update proxy settings for WiFi network [" + config.SSID + "]", ex);
		}
	}

	/**
	 * Set system proxy property for the Wi-Fi configuration identified by the {@code networkId}.
	 *
	 * @return {@code true} if the op succeeded and {@code false} otherwise
	 */
	public static boolean setWiFiProxy(Context ctx, int networkId, ProxySetting proxy,
		boolean attempt) {
		boolean result = false;
		// Returns false when Wi-Fi is disabled or no saved configuration has this id. Errors are
		// logged instead of thrown.
		WifiConfiguration wc = getWifiConfiguration(ctx, networkId);
		if (wc != null) {
			try {
				setWiFiProxy(ctx, wc, proxy, attempt);
				result = true;
			} catch (Exception ex) {
				Log.error(TAG, "Failed to change proxy settings", ex);
			}
		}
		return result;
	}

	/**
	 * Set system proxy property for the Wi-Fi configuration identified by the {@code ssid}.
	 *
	 * @return {@code true} if the op succeeded and {@code false} otherwise
	 */
	public static boolean setWiFiProxy(Context ctx, String ssid,
		ProxySetting proxy, boolean attempt) {
		boolean result = false;
		// Throws IllegalArgumentException for a null or empty SSID, because this lookup sits
		// outside the try block.
		WifiConfiguration wc = getWifiConfiguration(ctx, ssid);
		if (wc != null) {
			try {
				setWiFiProxy(ctx, wc, proxy, attempt);
				result = true;
			} catch (Exception ex) {
				Log.error(TAG, "Failed to change proxy settings", ex);
			}
		}
		return result;
	}

	/**
	 * These bounds are inclusive as used with Random.nextInt(lower, upper): octets run from 0 to
	 * 255 and ports from 1 to 65535.
	 */
	public static final int IPV4_PART_MIN = 0x00;
	public static final int IPV4_PART_MAX = 0xFF;
	public static final int MIN_PORT_NUMBER = 1;
	public static final int MAX_PORT_NUMBER = 0xFFFF;

	//Lazily initialized holder of the shared generator
	private static class Lazy {
		/**
		 * Created on first use of a pickRandom method. Class initialization makes this happen once
		 * without any locking.
		 */
		public static final Random GENERATOR = new Random();
	}

	public static String pickRandomIpv4Address() {
		return String.format("%d.%d.%d.%d", Lazy.GENERATOR.nextInt(IPV4_PART_MIN, IPV4_PART_MAX),
			Lazy.GENERATOR.nextInt(IPV4_PART_MIN, IPV4_PART_MAX),
			Lazy.GENERATOR.nextInt(IPV4_PART_MIN, IPV4_PART_MAX),
			Lazy.GENERATOR.nextInt(IPV4_PART_MIN, IPV4_PART_MAX));
	}

	/**
	 * Pick a pseudo-random port to bind to.
	 */
	public static int pickRandomPort() {
		// nextInt(1, 65535) is nextInt(65535) + 1, which gives 1 to 65535. Port 0 is never
		// returned, and the port is not checked to be free.
		return Lazy.GENERATOR.nextInt(MIN_PORT_NUMBER, MAX_PORT_NUMBER);
	}

	/**
	 * Returns the network interfaces of the current device.
	 */
	//This a simple wrapper on the method with the same name from NetworkInterface
	public static List<NetworkInterface> getAllNetworkInterfaces() {
		return NetworkInterface.getAllNetworkInterfaces();
	}
}
