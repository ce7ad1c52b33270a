package com.calvimex.common.net;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.AndroidUtil;
import com.calvimex.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton class for applying a local proxy override to the current Wi-Fi network's configuration.
 * <p />
 * This class listens for connectivity changes and re-applies or restores the Wi-Fi network's {@link ProxySetting}.
 */
public class ProxyConfigurator implements IConnectivityObserver {
	
	private static final String TAG = ProxyConfigurator.class.getSimpleName();
	private static ProxyConfigurator INSTANCE = null;
	
	/**
	 * A weak reference keeps the singleton from holding the context alive; getContext throws
	 * IllegalStateException once it is gone.
	 */
	private final WeakReference<Context> contextReference;
	private ConnectivityMonitor connectivityMonitor;

	/**
	 * Returns the proxy setting applied in the Wi-Fi network prior to applying the proxy override.
	 * <p />
	 * This value is {@code null} if no Wi-Fi network is in use or an override has not been applied. 
	 */
	private static ProxySetting originalProxy;
	
	/**
	 * Id of the Wi-Fi network for which the proxy setting was last retrieved. 
	 */
	private static Integer currentNetworkId;

	/**
	 * Local proxy override to apply to the Wi-Fi network, or {@code null} if none is set.
	 */
	private static ProxySetting localProxy;
	
	
	/**
	 * Obtain singleton instance for configuring the connection to use a local proxy.
	 * 
	 * @param context
	 * @return {@link ProxyConfigurator} instance
	 */
	public static ProxyConfigurator getInstance(Context context) 
	{
		
		synchronized(ProxyConfigurator.class){
			Context appContext = context.getApplicationContext();
			/**
			 * re-instantiates the locally cached context in ProxyConfigurator 
			 * if context has changed since we last fetched a ProxyConfigurator instance.
			 */
			if((INSTANCE == null) || (INSTANCE.contextReference.get() != appContext)) {
				INSTANCE = new ProxyConfigurator(appContext);
			}
		}
	   
	    return INSTANCE;
	}
	
	/**
	 * Test if setting a proxy configuration is supported
	 * 
	 * @return {@link boolean} True if setting proxy configuration is supported
	 */
	public static boolean isProxyChangeSupported(){
		// Requires the device check to be true and the OS check to be false.
		return AndroidUtil.isKindleFire() && !AndroidUtil.isRunningOS8_4();
	}
	
	
    /**
     * Constructor
     * <p />
     * Construction is not allowed. Use {@link #getInstance(Context)} instead
     */
    private ProxyConfigurator(Context context) {
    	this.contextReference = new WeakReference<Context>(context);
    	connectivityMonitor = new ConnectivityMonitor(this);
    }
    
	private Context getContext() {
		Context context = contextReference.get();
		if (context == null) {
			throw new IllegalStateException("No context");
		}
		return context;
	}
	
	/**
	 * Guards originalProxy, currentNetworkId and localProxy, which are static and so survive
	 * getInstance replacing the instance.
	 */
	private static ReadWriteLock LOCK = new ReentrantReadWriteLock();
	
	private static boolean isNewNetwork(int networkId) {
		LOCK.readLock().lock();
		try {
			// With no saved id, every network counts as new.
			return (currentNetworkId == null) || (networkId != currentNetworkId);
		} finally {
			LOCK.readLock().unlock();
		}
	}
	
	private static boolean isLocalProxySet() {
		LOCK.readLock().lock();
		try {
			return localProxy != null;
		} finally {
			LOCK.readLock().unlock();
		}
	}
	
	private static boolean mustApplyProxy() {
		LOCK.readLock().lock();
		try {
			// A network id is only saved after a Wi-Fi configuration was found.
			return currentNetworkId != null;
		} finally {
			LOCK.readLock().unlock();
		}
	}
	
	/**
	 * Reads the configuration without the lock, then publishes id and proxy together under the
	 * write lock, so readers never see the id of one network with the proxy of another.
	 */
	private class ReadProxyConfiguration implements Callable<Void> {
		@Override
		public Void call() throws Exception {
			WifiConfiguration config = NetworkUtil.getWifiConfiguration(getContext());
			
			ProxySetting proxySetting;
			Integer networkId;
			
			if (config == null) {
				networkId = null;
				proxySetting = null;
			} else {
				proxySetting = NetworkUtil.getWiFiProxy(getContext(), config);
				networkId = config.networkId;
			}
			
			LOCK.writeLock().lock();
			try {
				originalProxy = proxySetting;
				currentNetworkId = networkId;
				
				if (proxySetting == null) {
					Log.verbose(TAG, "Not using Wi-Fi network");
				} else {
					Log.verbose(TAG, "Current proxy settings for Wi-Fi network {id:'%s', SSID:'%s'} is %s", currentNetworkId, config.SSID, originalProxy);
				}
			} finally {
				LOCK.writeLock().unlock();
			}
			
			return null;
		}
	}

	/**
	 * Saves the proxy settings of the currently connected Wi-Fi network.
	 * 
	 * @throws Exception 
	 */
	public void saveCurrentWifiProxySettings() throws Exception {
		// Runs on a one-thread executor and waits for it; failures reach the caller wrapped in
		// ExecutionException.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		try {
			FutureTask<Void> task = new FutureTask<Void>(new ReadProxyConfiguration());
			executor.execute(task);
			task.get();
		} finally {
			executor.shutdown();
		}
	}
	
	private class WriteProxyConfiguration implements Callable<Void> {
		final Integer networkId;
		final ProxySetting proxySetting;
		
		public WriteProxyConfiguration(Integer networkId, ProxySetting proxySetting) {
			this.networkId = networkId;
			this.proxySetting = proxySetting;
		}
		
		@Override
		public Void call() throws Exception {
			Log.debug(TAG, "Restoring proxy settings for WiFi network {id:'%s'}", currentNetworkId);
			NetworkUtil.setWiFiProxy(getContext(), networkId, proxySetting, false);
			return null;
		}
	}
	
	public void restoreWifiProxySettings() {
		FutureTask<Void> task = null;
		
		LOCK.readLock().lock();
		try {
			if (originalProxy != null) {
				// The id and proxy are captured under the read lock; the write itself runs after
				// the lock is released.
				task = new FutureTask<>(new WriteProxyConfiguration(currentNetworkId, originalProxy));
			}
		} finally {
			LOCK.readLock().unlock();
		}
		
		if (task != null) {
			ExecutorService executor = Executors.newFixedThreadPool(1);
			try {
				executor.execute(task);
				task.get();
			} catch (Exception e) {
				Log.error(TAG, "Failed to restore Wi-Fi configuration", e);
			} finally {
				executor.shutdown();
			}
			
			// Saved state is cleared even when the write failed, so each save is restored at most
			// once.
			LOCK.writeLock().lock();
			try {
				originalProxy = null;
				currentNetworkId = null;
			} finally {
				LOCK.writeLock().unlock();
			}
		}
	}
	
	public void setProxyOverride(InetSocketAddress proxyAddress) {
		setProxyOverride(proxyAddress, null);
	}
	
	public void setProxyOverride(InetSocketAddress proxyAddress, String exclusionList) {
		LOCK.writeLock().lock();
		try {
			InetSocketAddress localProxyAddress = (localProxy == null) ? null : localProxy.address;
			
			// Only the address is compared; a call that changes just the exclusion list with the
			// same address returns here.
			if (localProxyAddress == proxyAddress || (localProxyAddress != null && localProxy.address.equals(proxyAddress))) {
				// Already using the desired setting
				return;
			} else if (proxyAddress == null) {
				localProxy = null;
				ConnectivityMonitorUtil.unregisterReceiver(getContext(), connectivityMonitor); // Dynamically remove broadcast receiver
			} else {
				localProxy = new ProxySetting(proxyAddress, exclusionList);
				ConnectivityMonitorUtil.registerReceiver(getContext(), connectivityMonitor); // Dynamically add broadcast receiver
			}
			
		} finally {
			LOCK.writeLock().unlock();
		}
		
		// Called after the write lock is released: handleChange waits on executor threads that
		// need the write lock, so holding it here would block forever.
		handleChange();
	}
	
	/**
	 * Order matters: restore the previously saved network first, then capture the current
	 * settings, so the saved original is never the override itself.
	 */
	private void handleChange() {
		restoreWifiProxySettings();
		
		if (isLocalProxySet() && NetworkUtil.isWifiNetwork(getContext())) {
			try {
				saveCurrentWifiProxySettings();
				if (mustApplyProxy()) {
					LOCK.readLock().lock();
					try {
						Log.debug(TAG, "Applying local proxy settings for WiFi network {id:'%s'}", currentNetworkId);
						// The read lock keeps the id and override from changing during the write.
						NetworkUtil.setWiFiProxy(getContext(), currentNetworkId, localProxy, true);
					} finally {
						LOCK.readLock().unlock();
					}
				}
			} catch(Exception e) {
				Log.error(TAG, "Failed to configure connection to use proxy[%s]", e, localProxy);
			}
		}
	}
	
	@Override
	public void onConnectivityChanged(Context context, boolean noConnectivity, boolean mobile, boolean wifi) {
		NetworkType networkType = NetworkUtil.getNetworkType(context);
		if (networkType == NetworkType.WIFI) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			
			// Reconnecting to the same network id does nothing.
			if (isNewNetwork(connectionInfo.getNetworkId())) {
				handleChange();
			} 
		} else if (networkType != NetworkType.NONE){
			restoreWifiProxySettings();
		}
	}
}
