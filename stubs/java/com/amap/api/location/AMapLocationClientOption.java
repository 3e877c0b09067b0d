// Stand-in for AMapLocationClientOption of the AMap location SDK (com.amap.api:location, a device service
// that cannot run here): the request options the app sets; AMapLocationClient keeps them and needs none.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    private boolean once, onceLatest, needAddress = true;
    private long httpTimeOut = 30000L;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { this.mode = mode; return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { this.once = once; return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { this.onceLatest = latest; if (latest) once = true; return this; }
    public AMapLocationClientOption setNeedAddress(boolean needAddress) { this.needAddress = needAddress; return this; }
    public AMapLocationClientOption setHttpTimeOut(long millis) { this.httpTimeOut = millis; return this; }
}
