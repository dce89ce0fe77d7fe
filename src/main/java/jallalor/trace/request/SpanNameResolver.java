package jallalor.trace.request;

// span name resolver
public interface SpanNameResolver {
    String resolve(RequestInfo request);
}
