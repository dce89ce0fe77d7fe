/*
 * A serializable record of one traced call: the ids that tie it into a trace, who made it, what
 * was called and how it ended. TraceRecorder.startSpan fills the identity, url, name, node type,
 * protocol and request time. markResponseTime and applyResult then fill the response time, HTTP
 * status and result code before the span goes to a SpanSubmitter. Each field except annotations
 * has a plain getter and setter with no checks, and toString lists every field, annotations
 * included.
 */
package jallalor.trace.model;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceSpan implements Serializable {

    // trace id
    private String traceId;
    // 设备Id
    private String deviceId;
    // 节点id
    private String nodeId;
    // 节点类型
    private String nodeType;
    // 调用地址
    private String name;
    // spanId
    private String id;
    // 父spanId
    private String parentId;
    // 请求时间
    private long requestTime = 0;
    // 返回时间
    private long responseTime = 0;
    // 网络请求参数
    private String params;
    // uid
    private String uid;
    // 访问地址
    private String url;
    // 调用协议
    private String protocol;
    // http响应状态
    private int httpStatus = 0;
    // 业务响应预留字段
    private int resultCode = -1;

    // not support now
    private Map<String, String> annotations = new ConcurrentHashMap<>();

    /**
     * Sets every string field to "", so a fresh span has a blank trace id, which
     * TraceRecorder.canStart reads as nothing to submit. The times start at 0, httpStatus at 0 and
     * resultCode at -1.
     */
    public TraceSpan() {
        traceId = "";
        deviceId = "";
        nodeId = "";
        nodeType = "";
        name = "";
        id = "";
        parentId = "";
        params = "";
        uid = "";
        url = "";
        protocol = "";
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Setters store null as given. A null or blank trace id makes canStart return false.
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return this.deviceId;

    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    /**
     * TraceRecorder sets the node id to the device id.
     */
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    /**
     * TraceRecorder stores System.currentTimeMillis here and in the response time, so a request at
     * 1000 and a response at 1250 are 250 ms apart.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getResponseTime() {
        return this.responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        // Holds the request URI string, which is also the sampling key.
        this.url = url;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        // -1 is also what HttpResultProvider gives when the result header is empty.
        this.resultCode = resultCode;
    }


    /**
     * Includes the annotations map, which no setter fills.
     */
    public String toString() {
        return "Span{traceId=\'" + this.traceId + "\', deviceId=\'" + this.deviceId + "\',"
                + " nodeId=\'" + this.nodeId + "\',"
                + " nodeType=\'" + this.nodeType + "\',"
                + " name=\'" + this.name + "\', "
                + "id=\'" + this.id + "\',"
                + " parentId=\'" + this.parentId + "\',"
                + " requestTime=" + this.requestTime + ","
                + " responseTime=" + this.responseTime + ", "
                + "params=\'" + this.params + "\', "
                + "uid=\'" + this.uid + "\', "
                + "url=\'" + this.url + "\',"
                + " protocol=\'" + this.protocol + "\', "
                + "httpStatus=" + this.httpStatus + ", "
                + "resultCode=" + this.resultCode + ","
                + " annotations=" + this.annotations + "}";
    }
}
