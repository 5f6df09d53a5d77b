// Working replacement for TedPermission's checker, under the shrunk name the app calls. It asks
// Android for each permission's state; it shows no request screen of its own.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final Context context;
    private c listener;
    private String[] permissions = new String[0];

    private d(Context context) {
        this.context = context;
    }

    public static d a(Context context) {
        return new d(context);
    }

    /** Whether every one of the permissions is granted. */
    public static boolean a(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    public d a(c listener) {
        this.listener = listener;
        return this;
    }

    public d a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void b() {
        List<String> denied = denied(context, permissions);
        if (denied.isEmpty()) {
            listener.a();
        } else {
            listener.a(denied);
        }
    }

    private static List<String> denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
