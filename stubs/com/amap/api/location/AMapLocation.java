// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK, which no registry
// serves: a location fix with its address parts, or a failure with a nonzero error code. The
// stand-in client only ever reports failures, which carry no address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Location failed: no fix could be obtained from the location service. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0 for a fix; otherwise the fix failed and the address parts are empty. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
