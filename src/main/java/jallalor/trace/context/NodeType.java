/*
 * Lists the kinds of node a span can come from. getValue gives the lowercase text stored as the
 * span's node type.
 */
package jallalor.trace.context;

public enum NodeType {
    AppClient("client"),
    Nginx("nginx"),
    WebApp("webapp");
    private final String value;

    NodeType(String nodeType) {
        this.value = nodeType;
    }

    public String getValue() {
        return value;
    }

}
