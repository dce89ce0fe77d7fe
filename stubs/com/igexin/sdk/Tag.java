// Stand-in for com.igexin.sdk.Tag of the Getui push SDK, which no registry serves: one tag the
// device is subscribed under.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
