/*
 * Uses the request's own name as the span name, unchanged.
 */
package jallalor.trace.request;

public class DefaultSpanNameResolver implements SpanNameResolver {

    @Override
    public String resolve(RequestInfo request) {
        return request.getName();
    }
}
