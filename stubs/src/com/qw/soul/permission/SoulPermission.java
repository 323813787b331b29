// Stand-in for SoulPermission (com.qw.soul.permission, not served): checks runtime permissions and
// requests the missing ones through the activity that is showing, then reports the outcome.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SoulPermission {

    private static final SoulPermission INSTANCE = new SoulPermission();

    private Application application;
    private WeakReference<Activity> showing = new WeakReference<>(null);
    private int requestCount;

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            showing = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (showing.get() == activity) {
                showing = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private SoulPermission() {
    }

    /**
     * Starts following which activity is showing. InitProvider calls this when the app starts;
     * without it, getInstance() does on first use, and activities shown before then are not known.
     */
    public static synchronized void init(Application app) {
        if (INSTANCE.application == app) {
            return;
        }
        if (INSTANCE.application != null) {
            INSTANCE.application.unregisterActivityLifecycleCallbacks(INSTANCE.tracker);
        }
        INSTANCE.application = app;
        INSTANCE.showing = new WeakReference<>(null);
        app.registerActivityLifecycleCallbacks(INSTANCE.tracker);
    }

    public static SoulPermission getInstance() {
        Application app = currentApplication();
        if (app != null && app != INSTANCE.application) {
            init(app);
        }
        return INSTANCE;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls onAllPermissionOk at once when every permission is held. Otherwise asks for the missing
     * ones through the showing activity and calls back on the main thread when the user answered;
     * with no activity to ask through, the missing ones are reported denied.
     */
    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        if (application == null) {
            throw new IllegalStateException("SoulPermission.init(Application) has not been called");
        }
        final String[] names = permissions.getPermissionsString();
        final List<String> missing = new ArrayList<>();
        for (String name : names) {
            if (ContextCompat.checkSelfPermission(application, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(permissions(names.length));
            return;
        }
        Activity activity = showing.get();
        if (!(activity instanceof ComponentActivity) || activity.isFinishing()) {
            listener.onPermissionDenied(permissions(missing.size()));
            return;
        }
        final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                "soul_permission#" + (requestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher.get().unregister();
                    List<String> refused = new ArrayList<>();
                    for (String name : missing) {
                        if (!Boolean.TRUE.equals(result.get(name))) {
                            refused.add(name);
                        }
                    }
                    if (refused.isEmpty()) {
                        listener.onAllPermissionOk(permissions(names.length));
                    } else {
                        listener.onPermissionDenied(permissions(refused.size()));
                    }
                }));
        launcher.get().launch(missing.toArray(new String[0]));
    }

    /** One Permission per permission of the outcome (the app reads nothing from them). */
    private static Permission[] permissions(int count) {
        Permission[] out = new Permission[count];
        for (int i = 0; i < count; i++) {
            out[i] = new Permission();
        }
        return out;
    }
}
