// Stand-in for AMapLocationListener of the AMap location SDK (com.amap.api:location, a device service that
// cannot run here): the callback AMapLocationClient hands each fix to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
