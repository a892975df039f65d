/*
 * Headless platform Fragment that performs runtime permission requests for an activity.
 * requestPermission wraps the work in a Runnable, which runs at once if the fragment is attached
 * and is otherwise queued and run in onAttach. The Runnable checks each permission and calls
 * onGranted directly when none is missing. Otherwise it records the full array and its callback,
 * keyed by the joined names, before asking the system only for the missing ones.
 * onRequestPermissionsResult then collects the refused names and routes them to that callback.
 */
package com.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.base.permission.inteface.PermissionCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionDelegateFragment extends Fragment {

    /**
     * Set in onAttach and never cleared, so requests made after a detach still run immediately.
     */
    private boolean hasAttached;
    private ArrayList<Runnable> mRunnables;

    private final static int PERMISSION_REQUEST_CODE = 10001;

    private String[] requestPerm;
    private HashMap<String,PermissionCallBack> callBacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hasAttached = true;
        try {
            // Runs requests queued before attachment, in order; an exception stops the remaining
            // ones and is only printed.
            if (mRunnables != null && !mRunnables.isEmpty()) {
                for (int i = 0; i < mRunnables.size(); i++) {
                    mRunnables.get(i).run();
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
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Activity activity = getActivity();

        PermissionCallBack callBack;

        // Results with another request code, or with empty arrays such as after an interrupted
        // request, are ignored, and no callback fires.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults != null
                && grantResults.length > 0) {
            ArrayList<String> refusePms = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { //不等于0，即为拒绝
                    refusePms.add(permissions[i]);
                }
            }
            // The callback is looked up using the last array sent to the system, so when requests
            // overlap, a result can reach the callback of the newer request.
            callBack = callBacks.get(PermissionHelper.array2String(requestPerm));

            // Any single refusal counts as denial: e.g. three requested and one refused gives
            // onDenied with that one name, and the refused flag is stored.
            if(refusePms.size() > 0){
                // 记录用户拒绝过
                PermissionHelper.setHasRefused(activity);
                callBack.onDenied(refusePms);
            }else{
                callBack.onGranted();
            }

        }
    }

    @TargetApi(23)
    public void requestPermission(Context context, PermissionCallBack callBack, String[] perms) {


        if (mRunnables == null) {
            mRunnables = new ArrayList<>();
        }

        if (callBacks == null) {
            callBacks = new HashMap<>();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<String> requestPms = new ArrayList<>();

                for (String perm : perms) {
                    int checkPermResult = ContextCompat.checkSelfPermission(context, perm);
                    if (checkPermResult != PackageManager.PERMISSION_GRANTED) { //不等于0，即为拒绝
                        requestPms.add(perm);
                    }
                }

                if (requestPms.size() > 0) {
                    // The whole array, not just the missing names, forms the key, which matches
                    // what onRequestPermissionsResult rebuilds from requestPerm.
                    requestPerm = perms;
                    callBacks.put(PermissionHelper.array2String(perms),callBack);
                    requestPermissions(requestPms.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                }else{
                    callBack.onGranted();
                }

            }

        };

        if (hasAttached) {
            runnable.run();
        } else {
            mRunnables.add(runnable);
        }
    }
}
