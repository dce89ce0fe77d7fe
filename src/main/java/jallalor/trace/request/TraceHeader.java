/*
 * Maps each trace field to its HTTP header name. HttpTraceCarrier writes all except ResultCode on
 * outgoing requests, and HttpResultProvider reads ResultCode from the response.
 */
package jallalor.trace.request;

public enum TraceHeader {
    TraceId("T-trace-id"),
    DeviceId("T-device-id"),
    ParentId("T-parent-id"),
    NextSpanId("T-next-span"),
    Uid("T-uid"),
    ResultCode("T-result-code"),
    ;
    private final String headerName;

    TraceHeader(String headerName) {
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }
}
