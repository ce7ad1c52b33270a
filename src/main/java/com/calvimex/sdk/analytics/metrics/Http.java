/*
 * Record of one HTTP exchange, stored as a metric whose identity is an Integer, holding request,
 * response, content-header, timing and socket figures. Callers fill it through setters and read it
 * through getters, and apart from equals and hashCode it contains no logic. Gson SerializedName
 * annotations choose the JSON keys; for example, hostHeader is written as "host" and responseMime
 * as "response.mime". equals and hashCode build on the id comparison in IdentifiableMetric and add
 * the same fields, in the same order, in both methods.
 */
package com.calvimex.sdk.analytics.metrics;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Date;

/**
 * The Integer type argument is the id type; with id 42, getMetricKey returns "http." joined with
 * Convert.toString(42).
 */
public class Http extends IdentifiableMetric<Integer> {
    /**
     * Fixed version for Java serialization; changing it makes streams written with the old value
     * unreadable as Http.
     */
    private static final long serialVersionUID = -6119553595258769597L;

    /**
     * Passed to the superclass constructor and used as the "http" prefix of the metric key.
     */
    private static final String METRIC_NAME = "http";

    /**
     * Has no SerializedName, so it is serialized under the field name "connection".
     */
    private String connection;

    /**
     * Written to JSON as "dpr"; read through isDprMode, which returns a nullable Boolean.
     */
    @SerializedName("dpr")
    private Boolean dprMode;

    @SerializedName("host")
    private String hostHeader;

    /**
     * Reached through two accessor pairs, getRequest_uri/setRequest_uri and
     * getRequestUri/setRequestUri, which read and write this same field.
     */
    @SerializedName("uri")
    private String requestUri;

    /**
     * Written as "content_ip"; getContentIp and setContentIp are its only accessors.
     */
    @SerializedName("content_ip")
    private String contentIp;

    /**
     * Like requestUri, this field is reached both through getRequest_port/setRequest_port and
     * through getRequestPort/setRequestPort.
     */
    @SerializedName("port")
    private Integer requestPort;

    @SerializedName("request_protocol")
    private String requestProtocol;

    @SerializedName("method")
    private String requestMethod;

    /**
     * Written as "tcp_conn_id"; its accessors are named getTcpConnectionId and setTcpConnectionId.
     */
    @SerializedName("tcp_conn_id")
    private Integer tcpConnectionID;

    /**
     * Written as "request_keepalive"; kept separate from responseKeepAlive, which is written as
     * "keepalive".
     */
    @SerializedName("request_keepalive")
    private Boolean requestKeepAlive;

    @SerializedName("request_header_bytes")
    private Integer requestHeaderBytes;

    @SerializedName("request_body_bytes")
    private Integer requestBodyBytes;

    @SerializedName("keepalive")
    private Boolean responseKeepAlive;

    /**
     * Has no SerializedName, so it appears under the key "start"; it is set through setStart.
     */
    private Date start;

    @SerializedName("status")
    private Integer status;

    /**
     * Written as "header_bytes"; the request-side counterpart is requestHeaderBytes under
     * "request_header_bytes".
     */
    @SerializedName("header_bytes")
    private Integer responseHearderBytes;

    @SerializedName("body_bytes")
    private Integer responseBodyBytes;

    @SerializedName("content_length")
    private Integer contentLength;

    @SerializedName("content_type")
    private String contentType;

    @SerializedName("content_encoding")
    private String contentEncodingHeader;

    @SerializedName("transfer_encoding")
    private String transferEncodingHeader;

    /**
     * Gson writes "response.mime" as a single key that contains a dot, not as a nested "response"
     * object.
     */
    @SerializedName("response.mime")
    private String responseMime;

    /**
     * The dns_, request_ and response_ Date fields hold one start and one completion point for
     * each phase of the exchange.
     */
    @SerializedName ("dns_start")
    private Date dnsStart;

    @SerializedName ("dns_complete")
    private Date dnsComplete;

    @SerializedName ("request_start")
    private Date requestStart;

    @SerializedName ("request_complete")
    private Date requestComplete;

    @SerializedName ("response_start")
    private Date responseStart;

    @SerializedName ("response_complete")
    private Date responseComplete;

    /**
     * The key is the camelCase field name itself, unlike the snake_case keys used above.
     */
    @SerializedName ("localSocketIOTimeUsec")
    private Long localSocketIOTimeUsec;

    /**
     * The JSON key "timeToFirstBackpressUsec" differs from the Java field name, so search both
     * names when tracing this value.
     */
    @SerializedName ("timeToFirstBackpressUsec")
    private Long timeBeforeBackpressUsec;

    /**
     * Likewise, this field is serialized as "bytesBeforeFirstBackpress".
     */
    @SerializedName ("bytesBeforeFirstBackpress")
    private Long bytesBeforeBackpress;

    /**
     * Stored as a Date under the key "abort", like the phase markers above.
     */
    @SerializedName ("abort")
    private Date abort;

    /**
     * Only fixes the metric name; the Integer id stays null until setId is called.
     */
    public Http(){
        super(METRIC_NAME);
    }

    public String getConnection(){
        return connection;
    }

    public void setConnection (String newConn){
        connection = newConn;
    }

    /**
     * Returns the same field as getRequestUri.
     */
    public String getRequest_uri(){
        return requestUri;
    }

    public void setRequest_uri(String newReqUri){
        requestUri = newReqUri;
    }

    /**
     * Returns the same field as getRequestPort.
     */
    public Integer getRequest_port(){
        return requestPort;
    }

    public void setRequest_port(Integer reqPort){
        requestPort = reqPort;
    }

    public String getRequestMethod(){
        return requestMethod;
    }

    public void setRequestMethod(String newReqMeth){
        requestMethod = newReqMeth;
    }

    public Integer getTcpConnectionId(){
        return tcpConnectionID;
    }

    public void setTcpConnectionId(Integer tcpConnId){
        tcpConnectionID = tcpConnId;
    }

    public void setRequestKeepAlive(Boolean reqKeepAlive){
        requestKeepAlive = reqKeepAlive;
    }

    public Integer getRequestBodyBytes(){
        return requestBodyBytes;
    }

    public void setRequestBodyBytes(Integer reqBodyBytes){
        requestBodyBytes = reqBodyBytes;
    }

    /**
     * Returns the boxed value, so it is null if the value was never set; unboxing that result into
     * a boolean throws NullPointerException.
     */
    public Boolean isResponseKeepAlive(){
        return responseKeepAlive;
    }

    /**
     * Writes the response-side flag (the "keepalive" key), not requestKeepAlive.
     */
    public void setResponsKeepAlive(Boolean respKeepAlive){

        responseKeepAlive = respKeepAlive;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date object also change this
     * metric and its hashCode.
     */
    public void setStart(Date eventTime) {
        start = eventTime;
    }

    /**
     * Nullable like isResponseKeepAlive; null means the mode was never recorded.
     */
    public Boolean isDprMode() {
        return dprMode;
    }

    public void setDprMode(Boolean isDprMode) {
        dprMode = isDprMode;
    }

    public String getHostHeader() {
        return hostHeader;
    }

    public void setHostHeader(String host) {
        hostHeader = host;
    }

    public String getContentIp() {
        return contentIp;
    }

    public void setContentIp(String eventContentIP) {
        contentIp = eventContentIP;
    }

    /**
     * Returns the same field as getRequest_uri.
     */
    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String eventRequestURI) {
        requestUri = eventRequestURI;
    }

    public Integer getRequestPort() {
        return requestPort;
    }

    /**
     * Overwrites the value that setRequest_port writes, and the reverse.
     */
    public void setRequestPort(Integer eventRequestPort) {
        requestPort = eventRequestPort;
    }

    public Integer getRequestHeaderBytes() {
        return requestHeaderBytes;
    }

    public void setRequestHeaderBytes(Integer eventRequestHeaderBytes) {
        requestHeaderBytes = eventRequestHeaderBytes;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer eventStatus) {
        status = eventStatus;
    }

    public Integer getResponseHearderBytes() {
        return responseHearderBytes;
    }

    /**
     * Sets the response header size, which is serialized as "header_bytes".
     */
    public void setResponseHearderBytes(Integer eventResponseHearderBytes) {
        responseHearderBytes = eventResponseHearderBytes;
    }

    public Integer getResponseBodyBytes() {
        return responseBodyBytes;
    }

    public void setResponseBodyBytes(Integer eventResponseBodyBytes) {
        responseBodyBytes = eventResponseBodyBytes;
    }

    public Integer getContentLength() {
        return contentLength;
    }

    public void setContentLength(Integer eventContentLength) {
        contentLength = eventContentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String eventContentType) {
        contentType = eventContentType;
    }

    public String getContentEncodingHeader() {
        return contentEncodingHeader;
    }

    /**
     * Serialized as "content_encoding", next to "transfer_encoding" below.
     */
    public void setContentEncodingHeader(String contentEncodingHeader) {
        this.contentEncodingHeader = contentEncodingHeader;
    }

    public String getTransferEncodingHeader() {
        return transferEncodingHeader;
    }

    public void setTransferEncodingHeader(String transferEncodingHeader) {
        this.transferEncodingHeader = transferEncodingHeader;
    }

    public String getResponseMime() {
        return responseMime;
    }

    public void setResponseMime(String eventResponseMime) {
        responseMime = eventResponseMime;
    }

    public Date getDnsStart() {
        return dnsStart;
    }

    /**
     * The timing setters below store Date references without copying them, just as setStart does.
     */
    public void setDnsStart(Date dnsStart) {
        this.dnsStart = dnsStart;
    }

    public Date getDnsComplete() {
        return dnsComplete;
    }

    public void setDnsComplete(Date dnsComplete) {
        this.dnsComplete = dnsComplete;
    }

    public Date getRequestStart() {
        return requestStart;
    }

    public void setRequestStart(Date requestStart) {
        this.requestStart = requestStart;
    }

    public Date getRequestComplete() {
        return requestComplete;
    }

    public void setRequestComplete(Date requestComplete) {
        this.requestComplete = requestComplete;
    }

    public Date getResponseStart() {
        return responseStart;
    }

    public void setResponseStart(Date responseStart) {
        this.responseStart = responseStart;
    }

    public Date getResponseComplete() {
        return responseComplete;
    }

    public void setResponseComplete(Date responseComplete) {
        this.responseComplete = responseComplete;
    }

    /**
     * Per the Usec suffix, the value is in microseconds; the getter returns null when it was never
     * set.
     */
    public Long getLocalSocketIOTimeUsec() {
        return localSocketIOTimeUsec;
    }

    public Long getTimeBeforeBackpressUsec() {
        return timeBeforeBackpressUsec;
    }

    public Long getBytesBeforeBackpress() {
        return bytesBeforeBackpress;
    }

    public void setLocalSocketIOTimeUsec(Long localSocketIOTimeUsec) {
        this.localSocketIOTimeUsec = localSocketIOTimeUsec;
    }

    /**
     * Writes the field whose JSON key is "timeToFirstBackpressUsec".
     */
    public void setTimeBeforeBackpressUsec(Long timeBeforeBackpressUsec) {
        this.timeBeforeBackpressUsec = timeBeforeBackpressUsec;
    }

    public void setBytesBeforeBackpress(Long bytesBeforeBackpress) {
        this.bytesBeforeBackpress = bytesBeforeBackpress;
    }

    public Date getAbort() {
        return abort;
    }

    /**
     * Stores the Date reference without copying, as the other Date setters do.
     */
    public void setAbort(Date abort) {
        this.abort = abort;
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash (which includes the id) with each listed field. The list
        // must match the comparisons in equals so that equal Https hash equally.
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(this.connection);
        builder.append(this.dprMode);
        builder.append(this.hostHeader);
        builder.append(this.requestUri);
        builder.append(this.requestPort);
        builder.append(this.requestMethod);
        builder.append(this.requestKeepAlive);
        builder.append(this.requestHeaderBytes);
        builder.append(this.requestBodyBytes);
        builder.append(this.responseKeepAlive);
        builder.append(this.status);
        builder.append(this.responseHearderBytes);
        builder.append(this.responseBodyBytes);
        builder.append(this.contentLength);
        builder.append(this.contentType);
        builder.append(this.contentEncodingHeader);
        builder.append(this.transferEncodingHeader);
        builder.append(this.dnsStart);
        builder.append(this.dnsComplete);
        builder.append(this.requestStart);
        builder.append(this.requestComplete);
        builder.append(this.responseStart);
        builder.append(this.responseComplete);
        builder.append(this.localSocketIOTimeUsec);
        builder.append(this.timeBeforeBackpressUsec);
        builder.append(this.bytesBeforeBackpress);
        builder.append(this.abort);
        return builder.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test comes first, so super.equals and the cast below only see Http
        // instances.
        Boolean result = object instanceof Http && super.equals(object);
        if (result) {
            Http rhs = (Http) object;
            // Compares field by field in the same order as hashCode, and the && chain stops at the
            // first mismatch.
            result = Compare.isEqual(this.connection, rhs.connection) &&
                     Compare.isEqual(this.dprMode, rhs.dprMode) &&
                     Compare.isEqual(this.hostHeader, rhs.hostHeader) &&
                     Compare.isEqual(this.requestUri, rhs.requestUri) &&
                     Compare.isEqual(this.requestPort, rhs.requestPort) &&
                     Compare.isEqual(this.requestMethod, rhs.requestMethod) &&
                     Compare.isEqual(this.requestKeepAlive, rhs.requestKeepAlive) &&
                     Compare.isEqual(this.requestHeaderBytes, rhs.requestHeaderBytes) &&
                     Compare.isEqual(this.requestBodyBytes, rhs.requestBodyBytes) &&
                     Compare.isEqual(this.responseKeepAlive, rhs.responseKeepAlive) &&
                     Compare.isEqual(this.status, rhs.status) &&
                     Compare.isEqual(this.responseHearderBytes, rhs.responseHearderBytes) &&
                     Compare.isEqual(this.responseBodyBytes, rhs.responseBodyBytes) &&
                     Compare.isEqual(this.contentLength, rhs.contentLength) &&
                     Compare.isEqual(this.contentType, rhs.contentType) &&
                     Compare.isEqual(this.contentEncodingHeader, rhs.contentEncodingHeader) &&
                     Compare.isEqual(this.transferEncodingHeader, rhs.transferEncodingHeader) &&
                     Compare.isEqual(this.dnsStart, rhs.dnsStart) &&
                     Compare.isEqual(this.dnsComplete, rhs.dnsComplete) &&
                     Compare.isEqual(this.requestStart, rhs.requestStart) &&
                     Compare.isEqual(this.requestComplete, rhs.requestComplete) &&
                     Compare.isEqual(this.responseStart, rhs.responseStart) &&
                     Compare.isEqual(this.responseComplete, rhs.responseComplete) &&
                     Compare.isEqual(this.localSocketIOTimeUsec, rhs.localSocketIOTimeUsec) &&
                     Compare.isEqual(this.timeBeforeBackpressUsec, rhs.timeBeforeBackpressUsec) &&
                     Compare.isEqual(this.bytesBeforeBackpress, rhs.bytesBeforeBackpress) &&
                     Compare.isEqual(this.abort, rhs.abort);

        }
        // Auto-unboxed from Boolean to the primitive return type; it cannot be null here because
        // both assignments come from boolean expressions.
        return result;
    }
}
