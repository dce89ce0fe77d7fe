/*
 * Read-only view of an outgoing request. The URI feeds sampling and the span url, and the name can
 * feed the span name.
 */
package jallalor.trace.request;

import java.net.URI;

public interface RequestInfo {

    URI getUri();

    String getName();
}
