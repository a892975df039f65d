/*
 * Headless fragment that issues runtime permission requests for its activity and routes the
 * system's answer back to the matching callback. request() wraps the work in a Runnable that runs
 * at once when the fragment is attached, or is queued until onAttach. The Runnable asks only for
 * permissions not yet held and stores the callback in a map keyed by their joined names.
 * onRequestPermissionsResult rebuilds the same key from the returned names to find that callback.
 * It records a refusal in preferences when anything is denied, then calls onDenied or onGranted.
 */
package com.branelin.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.branelin.sdk.permission.inteface.PermissionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionDelegateFragment extends Fragment {
    /**
     * Every request uses this one code; callbacks are told apart by the joined-permission key, not
     * by the code.
     */
    private static final int REQUEST_CODE = 10001;
    private boolean attached;
    /**
     * Holds requests made before onAttach; request() fills it, and onAttach runs the actions in
     * list order.
     */
    private ArrayList<Runnable> pendingActions;
    private HashMap<String, PermissionCallBack> callbacks;

    public PermissionDelegateFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attached = true;

        try {
            if (this.pendingActions != null && !this.pendingActions.isEmpty()) {
                for (int i = 0; i < this.pendingActions.size(); ++i) {
                    this.pendingActions.get(i).run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Activity activity = this.getActivity();
        if (requestCode == REQUEST_CODE && grantResults != null && grantResults.length > 0) {
            ArrayList<String> deniedList = new ArrayList<>();

            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }

            // The key is the concatenated names of the permissions sent to the system (those not
            // yet held), the same joinStrings form used when the callback was stored.
            String key = PermissionHelper.joinStrings(permissions);
            // Example: asking for CAMERA and RECORD_AUDIO while CAMERA is already held stores and
            // looks up the key "android.permission.RECORD_AUDIO".
            PermissionCallBack callback = this.callbacks.get(key);
            if (deniedList.size() > 0) {
                PermissionHelper.setRefused(activity);
                callback.onDenied(deniedList);
            } else {
                callback.onGranted();
            }
        }

    }

    @TargetApi(23)
    public void request(final Context context, final PermissionCallBack callback, final String[] permissions) {
        if (this.pendingActions == null) {
            this.pendingActions = new ArrayList<>();
        }

        if (this.callbacks == null) {
            this.callbacks = new HashMap<>();
        }

        Runnable action = new Runnable() {
            public void run() {
                List<String> pendingPermissions = new ArrayList<>();

                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(permission);
                    }
                }

                // When every permission is already held, the system is not asked and onGranted
                // runs straight away. A repeat request for the same missing set replaces the
                // earlier callback under that key.
                if (pendingPermissions.size() > 0) {
                    String key = PermissionHelper.joinStrings(pendingPermissions.toArray(new String[0]));
                    PermissionDelegateFragment.this.callbacks.put(key, callback);
                    PermissionDelegateFragment.this.requestPermissions(pendingPermissions.toArray(new String[0]), REQUEST_CODE);
                } else {
                    callback.onGranted();
                }

            }
        };
        if (this.attached) {
            action.run();
        } else {
            this.pendingActions.add(action);
        }

    }
}
