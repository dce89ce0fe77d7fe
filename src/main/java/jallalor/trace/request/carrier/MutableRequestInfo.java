/*
 * A request view that can also set headers, which HttpTraceCarrier uses to attach trace headers.
 */
package jallalor.trace.request.carrier;

import jallalor.trace.request.RequestInfo;

public interface MutableRequestInfo extends RequestInfo {
    void setHeader(String name, String value);
}
