/*
 * Lists call protocols. getValue gives the text, such as "http", that is stored as the span's
 * protocol.
 */
package jallalor.trace.context;

public enum ProtocolType {
    HTTP("http"),;
    private final String value;

    ProtocolType(String protocolType) {
        this.value = protocolType;
    }

    public String getValue() {
        return value;
    }
}
