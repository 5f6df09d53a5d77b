// Working replacement for TedPermission's listener, under the shrunk name the app calls:
// a() when every permission is granted, a(denied) otherwise.
package com.gun0912.tedpermission;

import java.util.List;

public interface c {
    void a();

    void a(List<String> deniedPermissions);
}
