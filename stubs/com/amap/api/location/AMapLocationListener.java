// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK, which no
// registry serves: receives each location fix or failure.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
