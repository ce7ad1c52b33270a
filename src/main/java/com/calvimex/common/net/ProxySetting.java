package com.calvimex.common.net;

import com.calvimex.common.logging.Log;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ProxySetting {
	private static final String TAG = ProxySetting.class.getSimpleName();
	
	/**
	 * Has a null address, so toString writes no host or port for it.
	 */
	public static final ProxySetting NO_PROXY = new ProxySetting(null);
	
	public final InetSocketAddress address;
	public final String exclusionList;
	
	private static final String HOST_FIELD = "host";
	private static final String PORT_FIELD = "port";
	private static final String EXCLUDE_LIST_FIELD = "exclusionList";
	
	public ProxySetting(InetSocketAddress address, String exclusionList) {
		this.address = address;
		this.exclusionList = exclusionList;
	}
	
	public ProxySetting(InetSocketAddress address) {
		this(address, null);
	}	
	
	public ProxySetting(String host, int port, String exclusionList) {
		// createUnresolved does not perform a DNS lookup when the setting is constructed.
		this(InetSocketAddress.createUnresolved(host, port), exclusionList);
	}
	
	public ProxySetting(String host, int port) {
		this(host, port, null);
	}
	
	public ProxySetting(int port, String exclusionList) {
		this("127.0.0.1", port, exclusionList);
	}
	
	public ProxySetting(int port) {
		this("127.0.0.1", port);
	}
	
	@Override
	public String toString() {
		String result;
		try {
			JSONObject state = new JSONObject();
			if (address != null) {
				state.put(HOST_FIELD, address.getHostName());
				state.put(PORT_FIELD, address.getPort());
			}
			
			state.put(EXCLUDE_LIST_FIELD, exclusionList);
			result = state.toString();
		} catch (JSONException e) {
			// Falls back to Object's default string if the JSON cannot be built.
			result = super.toString();
			Log.error(TAG, "Failed to format data as JSON[%s]", e, result);
		}
		return result;
	}
}
