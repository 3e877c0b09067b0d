// Stand-in for SoulPermission (com.qw:soulpermission, not served here): checks the permissions, asks
// the system for the missing ones from the activity on top, and reports all granted or the refused.
package com.qw.soul.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoulPermission {
    private static final SoulPermission instance = new SoulPermission();
    private int requests;

    public static SoulPermission getInstance() {
        return instance;
    }

    public void checkAndRequestPermissions(Permissions permissions, CheckRequestPermissionsListener listener) {
        // Only a ComponentActivity can ask here, since the request is registered on its activity
        // result registry; the SoulPermission library asks from any Activity through a fragment it
        // attaches.
        ComponentActivity activity = (ComponentActivity) getTopActivity();
        String[] names = permissions.getPermissionsString();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) missing.add(name);
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(all(names));
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> l = activity.getActivityResultRegistry().register("soul_permission_" + (requests++),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    List<Permission> refused = new ArrayList<>();
                    for (Map.Entry<String, Boolean> e : result.entrySet()) {
                        if (!e.getValue()) refused.add(new Permission(e.getKey(), PackageManager.PERMISSION_DENIED));
                    }
                    if (refused.isEmpty()) listener.onAllPermissionOk(all(names));
                    else listener.onPermissionDenied(refused.toArray(new Permission[0]));
                });
        launcher[0] = l;
        l.launch(missing.toArray(new String[0]));
    }

    private static Permission[] all(String[] names) {
        Permission[] granted = new Permission[names.length];
        for (int i = 0; i < names.length; i++) granted[i] = new Permission(names[i], PackageManager.PERMISSION_GRANTED);
        return granted;
    }

    /** The resumed activity of this process, read from ActivityThread. */
    public Activity getTopActivity() {
        // The resumed activity is found by reading ActivityThread's private activity records,
        // where the library keeps its own list of activities from lifecycle callbacks.
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field field = threadClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("no activity on top", e);
        }
        throw new IllegalStateException("no activity on top");
    }
}
