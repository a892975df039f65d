package com.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The runtime permission request the customer-service page makes before its file chooser. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Activity activity;
    private int finished;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        finished = 0;
    }

    @Test
    public void grantedRequestFinishes() {
        // ask types differ per request: the same type asked again within a second is ignored
        PermissionFactory.create(activity, 0, PERMS).askPermission(activity, () -> finished++);
        answer(GRANTED);
        assertEquals(1, finished);
    }

    @Test
    public void refusedRequestFinishesAfterTheDialog() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        // refused, then the explanation dialog is refused as well
        PermissionFactory.create(activity, 1, PERMS).askPermission(activity, () -> finished++);
        answer(DENIED);
        assertEquals(0, finished);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, finished);

        // refused, then granted in the settings before "allow" is pressed on the dialog
        PermissionFactory.create(activity, 8, PERMS).askPermission(activity, () -> finished++);
        answer(DENIED);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, finished);
    }

    /** The system's answer to the pending request of the headless fragment. */
    private void answer(int result) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("delegateFragment");
        if (result == GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(PERMS);
        }
        fragment.onRequestPermissionsResult(10001, PERMS, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
