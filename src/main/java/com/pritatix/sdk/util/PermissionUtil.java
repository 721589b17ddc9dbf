/*
 * Asks for a runtime permission chosen by type and calls the grant callback once it is held. The
 * grant and the rationale are parked under the request code until the Activity forwards its
 * permission result to onRequestPermissionsResult, which runs the grant or shows the rationale as
 * a toast. A request that needs no prompt runs the grant at once, synchronously.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions by type: 1 = storage (sharing saves images), 2 = phone state (device ids on
 * login). Both matter only below Android 10; there, and when already held, the grant runs at once.
 */
public class PermissionUtil {
    /**
     * Maps each request code to {grant, rationale}; a second request with the same code before its
     * result replaces the first one's entry.
     */
    private static final Map<Integer, Object[]> sPending = new HashMap<>();

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, String rationale,
                                         PermissionGrant grant, int type) {
        List<String> missing = new ArrayList<>();
        // Runtime prompts exist from API 23, and the upper bound skips API 29 and above, so on
        // those versions the list stays empty and the grant runs at once; a type other than 1 or 2
        // does the same.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            String p = type == 1 ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                    : type == 2 ? Manifest.permission.READ_PHONE_STATE : null;
            if (p != null && activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (grant != null) grant.onPermissionGranted(requestCode);
            return;
        }
        // The entry must be stored before requestPermissions, because the result arrives later
        // through the Activity callback with this same code.
        sPending.put(requestCode, new Object[]{grant, rationale});
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /** Completes the grant asked with this request code, or shows its rationale if refused. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // Removing the entry first means a repeated or unknown result code does nothing.
        Object[] pending = sPending.remove(requestCode);
        if (pending == null) return;
        // A null or empty result array, as when the dialog is dismissed, counts as refused;
        // otherwise every result must be PERMISSION_GRANTED.
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int r : grantResults == null ? new int[0] : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (pending[0] != null) ((PermissionGrant) pending[0]).onPermissionGranted(requestCode);
        } else if (!PreCheck.isAnyBlank((String) pending[1])) {
            Toast.makeText(activity, (String) pending[1], Toast.LENGTH_LONG).show();
        }
    }
}
