/*
 * Read view of a response, giving its status code and a header lookup, from which
 * HttpResultProvider builds a TraceResult.
 */
package jallalor.trace.request;

public interface ResponseInfo {
    int getStatusCode();

    String getHeader(String resultCode);
}
