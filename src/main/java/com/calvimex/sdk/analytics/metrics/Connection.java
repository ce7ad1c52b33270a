package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One connection's network details and traffic counters, reported as the "connection" metric.
 * Every field is a boxed type, a String or an array, so each one stays null until its setter is
 * called.
 */
public class Connection extends IdentifiableMetric<Integer> {
	/**
	 * Changing this value stops Connection objects serialized with the old value from being
	 * deserialized.
	 */
	private static final long serialVersionUID = 1432668294663959483L;
	private static final String METRIC_NAME = "connection";
	
	private String network;
	/**
	 * Each annotation string is the serialized key exactly as written. It need not match the field
	 * or accessor name, and only the string decides what appears in the output.
	 */
	@SerializedName("server.hostname") private String serverHostname;
	@SerializedName("server.ip") private Long serverIpAddress;
	@SerializedName("server.ipv6") private Long serverIpAddressV6;
	@SerializedName("server.port") private Integer serverPort;
	@SerializedName("client.ip") private Long clientIpAddress;
	@SerializedName("client.ipv6") private Long clientIpAddressV6;
	@SerializedName("client.public.ip") private Long clientPublicIpAddress;
	@SerializedName("server.hostmain") private Long serverHostMain;
	@SerializedName("proxy.ipv6") private Long proxyIpV6;
	@SerializedName("dpr.server_ip") private Long dprServerIpAddress;
	@SerializedName("dpr.serverIpAddressV6") private Long dprServerIpAddressV6;
	@SerializedName("dpr.server_id") private Long dprServerId;
	@SerializedName("dpr.serverPort") private Integer dprServerPort;
	@SerializedName("dpr.server_version") private String dprServerVersion;
	@SerializedName("dpr.proxy") private String dprProxy;
	@SerializedName("dpr.protocol_version") private String dprProtocolVersion;
	private String mode;
	/**
	 * Traffic counters are Integer, so each value is limited to Integer range and may be null when
	 * it is not set.
	 */
	@SerializedName("bytes_up") private Integer bytesUp;
	@SerializedName("packets_up") private Integer packetsUp;
	@SerializedName("bytes_down") private Integer bytesDown;
	@SerializedName("packets_down") private Integer packetsDown;
	/**
	 * Accessors for these four fields use a Gp prefix, the fields use a goodput prefix, and the
	 * keys use gp_. Serialization reads the fields, so the accessor names do not affect the
	 * output.
	 */
	@SerializedName("gp_bytes_up") private Integer goodputBytesUp;
	@SerializedName("gp_packets_up") private Integer goodputPacketsUp;
	@SerializedName("gp_bytes_down") private Integer goodputBytesDown;
	@SerializedName("gp_packets_down") private Integer goodputPacketsDown;
	@SerializedName("recovered_packets_up") private Integer recoveredPacketsUp;
	@SerializedName("recovered_bytes_up") private Integer recoveredBytesUp;
	@SerializedName("recovered_packets_down") private Integer recoveredPacketsDown;
	@SerializedName("recovered_bytes_down") private Integer recoveredBytesDown;
	@SerializedName("lost_packets_up") private Integer lostPacketsUp;
	@SerializedName("lost_packets_down") private Integer lostPacketsDown;
	@SerializedName("retransmit_packets_up") private Integer retransmitPacketsUp;
	@SerializedName("retransmit_bytes_up") private Integer retransmitBytesUp;
	@SerializedName("retransmit_packets_down") private Integer retransmitPacketsDown;
	@SerializedName("retransmit_bytes_down") private Integer retransmitBytesDown;
	/**
	 * Unlike the other fields, this holds several values, and the accessors pass the array
	 * reference through unchanged.
	 */
	private Integer[] latency;
	@SerializedName("latency_method") private String latencyMethod;
	private Integer bandwidth;
	@SerializedName("goodput_detail") private String goodputDetail;
	@SerializedName("buffer_bloat") private Integer bufferBloat;
	private Integer ipg;
	
	
	/**
	 * Tags every instance with the metric name "connection" through the base class.
	 */
	public Connection() {
		super(METRIC_NAME);
	}
	/**
	 * @return the network
	 */
	public String getNetwork() {
		return network;
	}
	/**
	 * @param network the network to set
	 */
	public void setNetwork(String network) {
		this.network = network;
	}
	/**
	 * @return the serverHostname
	 */
	public String getServerHostname() {
		return serverHostname;
	}
	/**
	 * @param serverHostname the serverHostname to set
	 */
	public void setServerHostname(String serverHostname) {
		this.serverHostname = serverHostname;
	}
	/**
	 * @return the serverIpAddress
	 */
	public Long getServerIpAddress() {
		return serverIpAddress;
	}
	/**
	 * @param serverIpAddress the serverIpAddress to set
	 */
	public void setServerIpAddress(Long serverIpAddress) {
		this.serverIpAddress = serverIpAddress;
	}
	/**
	 * @return the serverIpAddressV6
	 */
	public Long getServerIpAddressV6() {
		return serverIpAddressV6;
	}
	/**
	 * @param serverIpAddressV6 the serverIpAddressV6 to set
	 */
	public void setServerIpAddressV6(Long serverIpAddressV6) {
		this.serverIpAddressV6 = serverIpAddressV6;
	}
	/**
	 * @return the serverPort
	 */
	public Integer getServerPort() {
		return serverPort;
	}
	/**
	 * @param serverPort the serverPort to set
	 */
	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}
	/**
	 * @return the clientIpAddress
	 */
	public Long getClientIpAddress() {
		return clientIpAddress;
	}
	/**
	 * @param clientIpAddress the clientIpAddress to set
	 */
	public void setClientIpAddress(Long clientIpAddress) {
		this.clientIpAddress = clientIpAddress;
	}
	/**
	 * @return the clientIpAddressV6
	 */
	public Long getClientIpAddressV6() {
		return clientIpAddressV6;
	}
	/**
	 * @param clientIpAddressV6 the clientIpAddressV6 to set
	 */
	public void setClientIpAddressV6(Long clientIpAddressV6) {
		this.clientIpAddressV6 = clientIpAddressV6;
	}
	/**
	 * @return the clientPublicIpAddress
	 */
	public Long getClientPublicIpAddress() {
		return clientPublicIpAddress;
	}
	/**
	 * @param clientPublicIpAddress the clientPublicIpAddress to set
	 */
	public void setClientPublicIpAddress(Long clientPublicIpAddress) {
		this.clientPublicIpAddress = clientPublicIpAddress;
	}
	/**
	 * @return the serverHostMain
	 */
	public Long getServerHostMain() {
		return serverHostMain;
	}
	/**
	 * @param serverHostMain the serverHostMain to set
	 */
	public void setServerHostMain(Long serverHostMain) {
		this.serverHostMain = serverHostMain;
	}
	/**
	 * @return the proxyIpV6
	 */
	public Long getProxyIpV6() {
		return proxyIpV6;
	}
	/**
	 * @param proxyIpV6 the proxyIpV6 to set
	 */
	public void setProxyIpV6(Long proxyIpV6) {
		this.proxyIpV6 = proxyIpV6;
	}
	/**
	 * @return the dprServerIpAddress
	 */
	public Long getDprServerIpAddress() {
		return dprServerIpAddress;
	}
	/**
	 * @param dprServerIpAddress the dprServerIpAddress to set
	 */
	public void setDprServerIpAddress(Long dprServerIpAddress) {
		this.dprServerIpAddress = dprServerIpAddress;
	}
	/**
	 * @return the dprServerIpAddressV6
	 */
	public Long getDprServerIpAddressV6() {
		return dprServerIpAddressV6;
	}
	/**
	 * @param dprServerIpAddressV6 the dprServerIpAddressV6 to set
	 */
	public void setDprServerIpAddressV6(Long dprServerIpAddressV6) {
		this.dprServerIpAddressV6 = dprServerIpAddressV6;
	}
	/**
	 * @return the dprServerId
	 */
	public Long getDprServerId() {
		return dprServerId;
	}
	/**
	 * @param dprServerId the dprServerId to set
	 */
	public void setDprServerId(Long dprServerId) {
		this.dprServerId = dprServerId;
	}
	/**
	 * @return the dprServerPort
	 */
	public Integer getDprServerPort() {
		return dprServerPort;
	}
	/**
	 * @param dprServerPort the dprServerPort to set
	 */
	public void setDprServerPort(Integer dprServerPort) {
		this.dprServerPort = dprServerPort;
	}
	/**
	 * @return the dprServerVersion
	 */
	public String getDprServerVersion() {
		return dprServerVersion;
	}
	/**
	 * @param dprServerVersion the dprServerVersion to set
	 */
	public void setDprServerVersion(String dprServerVersion) {
		this.dprServerVersion = dprServerVersion;
	}
	/**
	 * @return the dprProxy
	 */
	public String getDprProxy() {
		return dprProxy;
	}
	/**
	 * @param dprProxy the dprProxy to set
	 */
	public void setDprProxy(String dprProxy) {
		this.dprProxy = dprProxy;
	}
	/**
	 * @return the dprProtocolVersion
	 */
	public String getDprProtocolVersion() {
		return dprProtocolVersion;
	}
	/**
	 * @param dprProtocolVersion the dprProtocolVersion to set
	 */
	public void setDprProtocolVersion(String dprProtocolVersion) {
		this.dprProtocolVersion = dprProtocolVersion;
	}
	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	/**
	 * @return the bytesUp
	 */
	public Integer getBytesUp() {
		return bytesUp;
	}
	/**
	 * @param bytesUp the bytesUp to set
	 */
	public void setBytesUp(Integer bytesUp) {
		this.bytesUp = bytesUp;
	}
	/**
	 * @return the packetsUp
	 */
	public Integer getPacketsUp() {
		return packetsUp;
	}
	/**
	 * @param packetsUp the packetsUp to set
	 */
	public void setPacketsUp(Integer packetsUp) {
		this.packetsUp = packetsUp;
	}
	/**
	 * @return the bytesDown
	 */
	public Integer getBytesDown() {
		return bytesDown;
	}
	/**
	 * @param bytesDown the bytesDown to set
	 */
	public void setBytesDown(Integer bytesDown) {
		this.bytesDown = bytesDown;
	}
	/**
	 * @return the packetsDown
	 */
	public Integer getPacketsDown() {
		return packetsDown;
	}
	/**
	 * @param packetsDown the packetsDown to set
	 */
	public void setPacketsDown(Integer packetsDown) {
		this.packetsDown = packetsDown;
	}
	/**
	 * @return the goodputBytesUp
	 */
	public Integer getGpBytesUp() {
		return goodputBytesUp;
	}
	/**
	 * @param goodputBytesUp the goodputBytesUp to set
	 */
	public void setGpBytesUp(Integer goodputBytesUp) {
		this.goodputBytesUp = goodputBytesUp;
	}
	/**
	 * @return the goodputPacketsUp
	 */
	public Integer getGpPacketsUp() {
		return goodputPacketsUp;
	}
	/**
	 * @param goodputPacketsUp the goodputPacketsUp to set
	 */
	public void setGpPacketsUp(Integer goodputPacketsUp) {
		this.goodputPacketsUp = goodputPacketsUp;
	}
	/**
	 * @return the goodputBytesDown
	 */
	public Integer getGpBytesDown() {
		return goodputBytesDown;
	}
	/**
	 * @param goodputBytesDown the goodputBytesDown to set
	 */
	public void setGpBytesDown(Integer goodputBytesDown) {
		this.goodputBytesDown = goodputBytesDown;
	}
	/**
	 * @return the goodputPacketsDown
	 */
	public Integer getGpPacketsDown() {
		return goodputPacketsDown;
	}
	/**
	 * @param goodputPacketsDown the goodputPacketsDown to set
	 */
	public void setGpPacketsDown(Integer goodputPacketsDown) {
		this.goodputPacketsDown = goodputPacketsDown;
	}
	/**
	 * @return the recoveredPacketsUp
	 */
	public Integer getRecoveredPacketsUp() {
		return recoveredPacketsUp;
	}
	/**
	 * @param recoveredPacketsUp the recoveredPacketsUp to set
	 */
	public void setRecoveredPacketsUp(Integer recoveredPacketsUp) {
		this.recoveredPacketsUp = recoveredPacketsUp;
	}
	/**
	 * @return the recoveredBytesUp
	 */
	public Integer getRecoveredBytesUp() {
		return recoveredBytesUp;
	}
	/**
	 * @param recoveredBytesUp the recoveredBytesUp to set
	 */
	public void setRecoveredBytesUp(Integer recoveredBytesUp) {
		this.recoveredBytesUp = recoveredBytesUp;
	}
	/**
	 * @return the recoveredPacketsDown
	 */
	public Integer getRecoveredPacketsDown() {
		return recoveredPacketsDown;
	}
	/**
	 * @param recoveredPacketsDown the recoveredPacketsDown to set
	 */
	public void setRecoveredPacketsDown(Integer recoveredPacketsDown) {
		this.recoveredPacketsDown = recoveredPacketsDown;
	}
	/**
	 * @return the recoveredBytesDown
	 */
	public Integer getRecoveredBytesDown() {
		return recoveredBytesDown;
	}
	/**
	 * @param recoveredBytesDown the recoveredBytesDown to set
	 */
	public void setRecoveredBytesDown(Integer recoveredBytesDown) {
		this.recoveredBytesDown = recoveredBytesDown;
	}
	/**
	 * @return the lostPacketsUp
	 */
	public Integer getLostPacketsUp() {
		return lostPacketsUp;
	}
	/**
	 * @param lostPacketsUp the lostPacketsUp to set
	 */
	public void setLostPacketsUp(Integer lostPacketsUp) {
		this.lostPacketsUp = lostPacketsUp;
	}
	/**
	 * @return the lostPacketsDown
	 */
	public Integer getLostPacketsDown() {
		return lostPacketsDown;
	}
	/**
	 * @param lostPacketsDown the lostPacketsDown to set
	 */
	public void setLostPacketsDown(Integer lostPacketsDown) {
		this.lostPacketsDown = lostPacketsDown;
	}
	/**
	 * @return the retransmitPacketsUp
	 */
	public Integer getRetransmitPacketsUp() {
		return retransmitPacketsUp;
	}
	/**
	 * @param retransmitPacketsUp the retransmitPacketsUp to set
	 */
	public void setRetransmitPacketsUp(Integer retransmitPacketsUp) {
		this.retransmitPacketsUp = retransmitPacketsUp;
	}
	/**
	 * @return the retransmitBytesUp
	 */
	public Integer getRetransmitBytesUp() {
		return retransmitBytesUp;
	}
	/**
	 * @param retransmitBytesUp the retransmitBytesUp to set
	 */
	public void setRetransmitBytesUp(Integer retransmitBytesUp) {
		this.retransmitBytesUp = retransmitBytesUp;
	}
	/**
	 * @return the retransmitPacketsDown
	 */
	public Integer getRetransmitPacketsDown() {
		return retransmitPacketsDown;
	}
	/**
	 * @param retransmitPacketsDown the retransmitPacketsDown to set
	 */
	public void setRetransmitPacketsDown(Integer retransmitPacketsDown) {
		this.retransmitPacketsDown = retransmitPacketsDown;
	}
	/**
	 * @return the retransmitBytesDown
	 */
	public Integer getRetransmitBytesDown() {
		return retransmitBytesDown;
	}
	/**
	 * @param retransmitBytesDown the retransmitBytesDown to set
	 */
	public void setRetransmitBytesDown(Integer retransmitBytesDown) {
		this.retransmitBytesDown = retransmitBytesDown;
	}
	/**
	 * @return the latency
	 */
	public Integer[] getLatency() {
		// Returns the stored array itself, not a copy. Writing into it changes this metric's
		// latency values.
		return latency;
	}
	/**
	 * @param latency the latency to set
	 */
	public void setLatency(Integer[] latency) {
		// Keeps the caller's array rather than a copy, so later changes the caller makes to it
		// show up here.
		this.latency = latency;
	}
	/**
	 * @return the latencyMethod
	 */
	public String getLatencyMethod() {
		return latencyMethod;
	}
	/**
	 * @param latencyMethod the latencyMethod to set
	 */
	public void setLatencyMethod(String latencyMethod) {
		this.latencyMethod = latencyMethod;
	}
	/**
	 * @return the bandwidth
	 */
	public Integer getBandwidth() {
		return bandwidth;
	}
	/**
	 * @param bandwidth the bandwidth to set
	 */
	public void setBandwidth(Integer bandwidth) {
		this.bandwidth = bandwidth;
	}
	/**
	 * @return the goodputDetail
	 */
	public String getGoodputDetail() {
		return goodputDetail;
	}
	/**
	 * @param goodputDetail the goodputDetail to set
	 */
	public void setGoodputDetail(String goodputDetail) {
		this.goodputDetail = goodputDetail;
	}
	/**
	 * @return the bufferBloat
	 */
	public Integer getbufferBloat() {
		return bufferBloat;
	}
	/**
	 * @param bufferBloat the bufferBloat to set
	 */
	public void setbufferBloat(Integer bufferBloat) {
		this.bufferBloat = bufferBloat;
	}
	/**
	 * @return the ipg
	 */
	public Integer getIpg() {
		return ipg;
	}
	/**
	 * @param ipg the ipg to set
	 */
	public void setIpg(Integer ipg) {
		this.ipg = ipg;
	}
	
	/**
	 * Hashes the base-class state plus the same 42 fields that equals compares, in the same
	 * alphabetical order. Keep the two lists in step: a field hashed here but left out of equals
	 * lets equal objects hash differently.
	 */
	@Override
	public int hashCode() {
		// Every setter can change the result, so a Connection must not be modified while it is a
		// key in a hash-based collection.
		HashCodeBuilder builder = new HashCodeBuilder();
		// Starting from super.hashCode() keeps the base metric's state in the hash, matching the
		// super.equals call in equals.
		builder.append(super.hashCode());
		builder.append(bandwidth);
		builder.append(bufferBloat);
		builder.append(bytesDown);
		builder.append(bytesUp);
		builder.append(clientIpAddress);
		builder.append(clientIpAddressV6);
		builder.append(clientPublicIpAddress);
		builder.append(dprProtocolVersion);
		builder.append(dprProxy);
		builder.append(dprServerId);
		builder.append(dprServerIpAddress);
		builder.append(dprServerIpAddressV6);
		builder.append(dprServerPort);
		builder.append(dprServerVersion);
		builder.append(goodputBytesDown);
		builder.append(goodputBytesUp);
		builder.append(goodputDetail);
		builder.append(goodputPacketsDown);
		builder.append(goodputPacketsUp);
		builder.append(ipg);
		// latency is an array. HashCodeBuilder here and Compare.isEqual in equals must treat
		// arrays the same way for equals and hashCode to agree.
		builder.append(latency);
		builder.append(latencyMethod);
		builder.append(lostPacketsDown);
		builder.append(lostPacketsUp);
		builder.append(mode);
		builder.append(network);
		builder.append(packetsDown);
		builder.append(packetsUp);
		builder.append(proxyIpV6);
		builder.append(recoveredBytesDown);
		builder.append(recoveredBytesUp);
		builder.append(recoveredPacketsDown);
		builder.append(recoveredPacketsUp);
		builder.append(retransmitBytesDown);
		builder.append(retransmitBytesUp);
		builder.append(retransmitPacketsDown);
		builder.append(retransmitPacketsUp);
		builder.append(serverHostMain);
		builder.append(serverHostname);
		builder.append(serverIpAddress);
		builder.append(serverIpAddressV6);
		builder.append(serverPort);
		return builder.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		// instanceof is false for null and for other metric types, so those return false before
		// super.equals runs. It also guards the cast below.
		boolean result = object instanceof Connection && super.equals(object);
			
		if (result) {
			Connection rhs = (Connection) object;
			
			// && stops at the first differing field, so later fields are compared only while all
			// earlier ones match.
			result = Compare.isEqual(bandwidth, rhs.bandwidth) 
				&& Compare.isEqual(bufferBloat, rhs.bufferBloat)
				&& Compare.isEqual(bytesDown, rhs.bytesDown) 
				&& Compare.isEqual(bytesUp, rhs.bytesUp)
				&& Compare.isEqual(clientIpAddress, rhs.clientIpAddress) 
				&& Compare.isEqual(clientIpAddressV6, rhs.clientIpAddressV6)
				&& Compare.isEqual(clientPublicIpAddress, rhs.clientPublicIpAddress) 
				&& Compare.isEqual(dprProtocolVersion, rhs.dprProtocolVersion)
				&& Compare.isEqual(dprProxy, rhs.dprProxy) 
				&& Compare.isEqual(dprServerId, rhs.dprServerId)
				&& Compare.isEqual(dprServerIpAddress, rhs.dprServerIpAddress) 
				&& Compare.isEqual(dprServerIpAddressV6, rhs.dprServerIpAddressV6)
				&& Compare.isEqual(dprServerPort, rhs.dprServerPort) 
				&& Compare.isEqual(dprServerVersion, rhs.dprServerVersion)
				&& Compare.isEqual(goodputBytesDown, rhs.goodputBytesDown) 
				&& Compare.isEqual(goodputBytesUp, rhs.goodputBytesUp)
				&& Compare.isEqual(goodputDetail, rhs.goodputDetail) 
				&& Compare.isEqual(goodputPacketsDown, rhs.goodputPacketsDown)
				&& Compare.isEqual(goodputPacketsUp, rhs.goodputPacketsUp) 
				&& Compare.isEqual(ipg, rhs.ipg)
				&& Compare.isEqual(latency, rhs.latency) 
				&& Compare.isEqual(latencyMethod, rhs.latencyMethod)
				&& Compare.isEqual(lostPacketsDown, rhs.lostPacketsDown) 
				&& Compare.isEqual(lostPacketsUp, rhs.lostPacketsUp)
				&& Compare.isEqual(mode, rhs.mode) 
				&& Compare.isEqual(network, rhs.network)
				&& Compare.isEqual(packetsDown, rhs.packetsDown) 
				&& Compare.isEqual(packetsUp, rhs.packetsUp)
				&& Compare.isEqual(proxyIpV6, rhs.proxyIpV6) 
				&& Compare.isEqual(recoveredBytesDown, rhs.recoveredBytesDown)
				&& Compare.isEqual(recoveredBytesUp, rhs.recoveredBytesUp) 
				&& Compare.isEqual(recoveredPacketsDown, rhs.recoveredPacketsDown)
				&& Compare.isEqual(recoveredPacketsUp, rhs.recoveredPacketsUp) 
				&& Compare.isEqual(retransmitBytesDown, rhs.retransmitBytesDown)
				&& Compare.isEqual(retransmitBytesUp, rhs.retransmitBytesUp) 
				&& Compare.isEqual(retransmitPacketsDown, rhs.retransmitPacketsDown)
				&& Compare.isEqual(retransmitPacketsUp, rhs.retransmitPacketsUp) 
				&& Compare.isEqual(serverHostMain, rhs.serverHostMain)
				&& Compare.isEqual(serverHostname, rhs.serverHostname) 
				&& Compare.isEqual(serverIpAddress, rhs.serverIpAddress)
				&& Compare.isEqual(serverIpAddressV6, rhs.serverIpAddressV6)
				&& Compare.isEqual(serverPort, rhs.serverPort);
		}
			
		return result;
	}
}
