// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, not served here): a service, so
// starting a chat only records (logs) the session it would open.
package com.m7.imkfsdk;

import android.app.Activity;
import android.util.Log;

public class KfStartHelper {
    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens an online chat for the user with this access id (here: logs it). */
    public void initSdkChat(String accessId, String userName, String userId) {
        Log.i("KfStartHelper", "chat " + accessId + " " + userName + " " + userId + " from " + activity.getLocalClassName());
    }
}
