// Stand-in for the AMap location SDK (com.amap.api:location), a device service that cannot run
// here. It reports the location set in the setting (system property) "quick.location", written as
// "province,city,district,adCode"; with no setting it reports error 12 (no location permission).
// Like the SDK, it calls the listener on the main thread after startLocation().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private final Runnable report = new Runnable() {
        @Override public void run() {
            if (listener != null) listener.onLocationChanged(current());
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void startLocation() { handler.post(report); }

    public void stopLocation() { handler.removeCallbacks(report); }

    private static AMapLocation current() {
        String setting = System.getProperty("quick.location");
        String[] p = setting == null ? new String[0] : setting.split(",", -1);
        if (p.length < 4) return new AMapLocation(12, "缺少定位权限", null, null, null, null);
        return new AMapLocation(0, "success", p[0], p[1], p[2], p[3]);
    }
}
