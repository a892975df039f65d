/*
 * Tests ApkUpdateManager.checkUpdate with online-params JSON built by data. The check runs on its
 * own thread, as during init, and then the main looper is idled so work posted to it runs. The
 * callback leaves "passed" or "blocked" in result. The update notice is found among the views the
 * window manager holds, and its buttons are found by their text. Downloads go through the shadow
 * DownloadManager: the test sets status and sizes, sends the content change or completion
 * broadcast the code listens for, and checks the installer intent it starts.
 */
package com.branelin.sdk.apkupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.base.util.io.PreferencesUtil;
import com.branelin.sdk.apkupdate.download.DownLoadWorker;
import com.branelin.sdk.apkupdate.download.DownloadInfo;
import com.branelin.sdk.apkupdate.download.DownloadManagerPro;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateCheckTest {
    /**
     * Written by the callback and read after the join and idle. null means no callback ran in that
     * time.
     */
    private String result;

    /** As CmdSdkinit calls it: with the online params data, on the network thread. */
    private String check(final Context context, final String data) throws Exception {
        // Cleared so a result from the previous check cannot be mistaken for this one.
        result = null;
        Thread network = new Thread(() -> ApkUpdateManager.newInstance().checkUpdate(context, data, new ApkUpdateManager.CheckCallback() {
            public void onCheckBlocked() { result = "blocked"; }
            public void onCheckPassed() { result = "passed"; }
        }));
        network.start();
        // Waits at most 5 s; a thread still running then leaves result as it is.
        network.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Gives {"open_params":{}, "apk_update":{version_code, force, notice_url, apk_url}} as a
     * string.
     */
    private static String data(int versionCode, boolean force) throws Exception {
        return new JSONObject().put("open_params", new JSONObject()).put("apk_update", new JSONObject()
                .put("version_code", versionCode).put("force", force)
                .put("notice_url", "https://update.example/notice.html")
                .put("apk_url", "https://update.example/game-2.apk")).toString();
    }

    @Test
    public void updateNoneOfferedForced() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // as on a device, the public folders (Download) are inside the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // This is the installed test package's versionCode, so current + 1 makes the offered build
        // newer.
        int current = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        // Counts views already attached, so a new notice will be the one at index before.
        int before = windows(game).size();
        // none: no newer version, no update information, or unreadable data
        assertEquals("passed", check(game, data(current, true)));
        assertEquals("passed", check(game, "{}"));
        assertEquals("passed", check(game, "not json"));
        // None of the three passing cases added a window.
        assertEquals(before, windows(game).size());
        // offered: init goes on; the notice has cancel, which closes it
        assertEquals("passed", check(game, data(current + 1, false)));
        assertEquals(before + 1, windows(game).size());
        View notice = windows(game).get(before);
        button(notice, "Later").performClick();
        // Pressing Later removed the notice again.
        assertEquals(before, windows(game).size());
        // forced: blocked; no cancel; confirm downloads with progress shown, then opens the installer
        assertEquals("blocked", check(game, data(current + 1, true)));
        notice = windows(game).get(before);
        // A forced update offers no Later button.
        assertNull(button(notice, "Later"));
        button(notice, "Update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download is named <package>-<version>.apk, so with 1 installed and 2 offered it is
        // "<package>-2.apk". Its download id is stored in preferences under that name.
        String apk = game.getPackageName() + "-" + (current + 1) + ".apk";
        long id = PreferencesUtil.getLong(game, apk);
        ShadowDownloadManager downloads = Shadow.extract(game.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("https://update.example/game-2.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(400);
        // The change notification on DownloadManagerPro.CONTENT_URI makes the code read the
        // download again, and 400 of 1000 bytes shows as 40.
        game.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, find(notice, ProgressBar.class, null).getProgress());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion is signalled by a broadcast carrying the same download id.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the downloaded file, named as computed above.
        assertTrue(install.getData().toString().endsWith("/" + apk));
        // still blocked: the notice stays
        assertTrue(windows(game).contains(notice));
    }

    @Test
    public void laterVersionUnderTheSameUrlIsDownloadedAgain() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        int current = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        ShadowDownloadManager downloads = Shadow.extract(game.getSystemService(Context.DOWNLOAD_SERVICE));
        // the earlier version is downloaded to its end and offered to the installer
        check(game, data(current + 1, true));
        List<View> shown = windows(game);
        button(shown.get(shown.size() - 1), "Update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager.Request earlier = downloads.getRequest(downloads.getRequestCount() - 1);
        // Creates the file at the download's destination so the finished download really exists on
        // disk.
        assertTrue(new File(shadowOf(earlier).getDestination().getPath()).createNewFile());
        shadowOf(earlier).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(earlier).getId()));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also consumes the intent, so the null check further down sees
        // only new starts.
        assertNotNull(shadowOf(game).getNextStartedActivity());
        // a later version at the same URL is fetched, not the earlier file installed
        check(game, data(current + 2, true));
        shown = windows(game);
        button(shown.get(shown.size() - 1), "Update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second request was made because the file name carries the version, and nothing was
        // sent to the installer.
        assertEquals(2, downloads.getRequestCount());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void updateNoticeFromAppContextTakesTouches() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int current = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        assertEquals("passed", check(game.getApplicationContext(), data(current + 1, false)));
        List<View> shown = windows(game);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown.get(shown.size() - 1).getLayoutParams();
        // Shown from the application context, with no activity window to attach to, the notice is
        // added as an application overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
    }

    @Test
    public void updateFromAppContextShowsProgress() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        int current = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
        assertEquals("blocked", check(game.getApplicationContext(), data(current + 1, true)));
        List<View> shown = windows(game);
        View notice = shown.get(shown.size() - 1);
        button(notice, "Update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Update, the progress bar is present under the notice, as it is with an activity
        // context.
        assertNotNull(find(notice, ProgressBar.class, null));
    }

    @Test
    public void downloadWithoutSaveDirGoesToDownloads() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // No save directory is given. The request's destination is checked against the public
        // Downloads folder, with the name game-2.apk taken from the URL's last segment.
        new DownLoadWorker(new DownloadInfo("https://update.example/game-2.apk", null, null, null), game).start();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = Shadow.extract(game.getSystemService(Context.DOWNLOAD_SERVICE));
        File saved = new File(shadowOf(downloads.getRequest(0)).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game-2.apk"), saved);
    }

    /**
     * Returns the views currently added through the game's window manager, read from its shadow.
     */
    private static List<View> windows(Activity game) {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    private static Button button(View root, String text) {
        return find(root, Button.class, text);
    }

    /**
     * Depth-first search that returns the first view of the given type, also matching its text
     * when text is given, or null if none matches. The text check casts to Button, so text is only
     * passed when looking for buttons.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
