/*
 * Drives the runtime permission flow of PermissionFactory and PermissionManager on a Robolectric
 * activity. A request goes through a headless fragment tagged delegateFragment. answer plays the
 * system's reply into that fragment's onRequestPermissionsResult, and click presses a button on
 * the newest AlertDialog; both idle the main looper afterwards so posted steps run. Each flow
 * reports its end by incrementing finished, which setUp zeroes, so the assertions count completed
 * flows.
 */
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

import com.base.permission.inteface.PermissionCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** The runtime permission request the customer-service page makes before its file chooser. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * Every request asks for these two permissions, and answer grants or refuses both together.
     */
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
        // A refusal with a rationale to show leaves the flow waiting on the explanation dialog.
        assertEquals(0, finished);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, finished);

        // refused, then granted in the settings before "allow" is pressed on the dialog
        PermissionFactory.create(activity, 8, PERMS).askPermission(activity, () -> finished++);
        answer(DENIED);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        // Pressing allow after the permissions were already granted ends the flow, so finished
        // goes from 1 to 2.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, finished);
    }

    @Test
    public void heldPermissionAskedWhileARequestWaits() {
        PermissionFactory.create(activity, 32, PERMS).askPermission(activity, () -> finished++);
        // Idling runs the first request's posted work, so that request is pending when the second
        // one arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // a second request, for a permission already held, is answered at once
        String[] held = {Manifest.permission.RECORD_AUDIO};
        shadowOf(activity.getApplication()).grantPermissions(held);
        PermissionManager.requestPermission(activity, new PermissionCallBack() {
            public void onGranted() {
                finished++;
            }

            public void onDenied(List<String> list) {
            }
        }, held);
        // One finish came at once from onGranted, and answering the first request brings the count
        // to 2.
        answer(GRANTED);
        assertEquals(2, finished);
    }

    @Test
    public void settingsOpenedTwiceThenGranted() {
        // refused before and no rationale to show: an image request goes to the settings dialog
        PermissionHelper.setHasRefused(activity);
        // An earlier refusal is recorded just above, and this test sets no rationale.
        PermissionFactory.create(activity, 4, PERMS).askPermission(activity, () -> finished++);
        // to the settings, back without granting, to the settings again and granted there
        click(DialogInterface.BUTTON_POSITIVE);
        // Two presses of the positive button go to the settings screen twice, as the comment above
        // describes.
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        // Setting up another activity gives the resume that follows a return from the settings
        // screen. A second of looper time then lets the flow's posted checks run.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished);
        // a later settings dialog does not wake the finished one
        PermissionManager.goToSetting(activity, PermissionFactory.create(activity, 4, PERMS), () -> { });
        // goToSetting was given a new type-4 request and a no-op finish. This further resume must
        // leave the count at 1.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, finished);
    }

    /** The system's answer to the pending request of the headless fragment. */
    private void answer(int result) {
        // Idling first lets the request add its fragment, which is then looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("delegateFragment");
        if (result == GRANTED) {
            // Granting in the shadow application as well keeps later permission checks in line
            // with the GRANTED result.
            shadowOf(activity.getApplication()).grantPermissions(PERMS);
        }
        // 10001 is passed as the request code, with one result for each entry of PERMS.
        fragment.onRequestPermissionsResult(10001, PERMS, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails early if no dialog is showing, rather than at the click.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
