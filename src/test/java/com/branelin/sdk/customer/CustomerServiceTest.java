/*
 * Drives the customer-service page end to end under Robolectric. launch() starts the game through
 * SdkHost and lets BranelinSDKCustomerManager.launchWeb ask for CSerWebActivity. It then builds
 * that activity from the captured intent and keeps it and its WebView shadow in the page and web
 * fields, so every test that touches them calls launch() first. The page's JavaScript bridge,
 * registered as "customer", is called directly, and its reply is read back as the last evaluated
 * script; the WebChromeClient is driven the same way for geolocation and the file chooser. The
 * last test calls FileManager alone, with a context that has no external cache.
 */
package com.branelin.sdk.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.base.id.Puid;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.sdk.R;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    /**
     * Set by launch(); each test builds a new activity, so nothing carries over between tests.
     */
    private CSerWebActivity page;
    private ShadowWebView web;

    private Activity launch() throws Exception {
        SdkHost.reset();
        Activity game = SdkHost.start();
        BranelinSDKCustomerManager.launchWeb(game);
        // launchWeb only asks Android to start the page; Robolectric records the intent instead of
        // running it, and this pops it so the same intent can build the activity below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CSerWebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the WebView exists and has loaded its first
        // URL before the test looks at it.
        page = Robolectric.buildActivity(CSerWebActivity.class, intent).setup().get();
        web = shadowOf((WebView) page.findViewById(R.id.cus_ser_web_view));
        return game;
    }

    private String askSdkInfo() {
        ((CSerJSToAndroid) web.getJavascriptInterface("customer")).getSDKInfo();
        // Idling the main looper lets any reply posted there run before the last evaluated script
        // is read; without it the script could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        String js = web.getLastEvaluatedJavascript();
        return js;
    }

    @Test
    public void launchWebAnswersSdkInfoAndCloses() throws Exception {
        Activity game = launch();
        assertEquals("https://support-center.example/", web.getLastLoadedUrl());
        String js = askSdkInfo();
        assertTrue(js, js.startsWith("sendSDKInfo(") && js.endsWith(")"));
        // Strips the call wrapper: "sendSDKInfo({...})" becomes "{...}", the JSON the page
        // receives.
        JSONObject info = new JSONObject(js.substring("sendSDKInfo(".length(), js.length() - 1));
        assertEquals("demo_game", info.getString("game_id"));
        assertEquals("GOOGLE_PLAY", info.getString("distributor"));
        assertEquals(Puid.getPuid(game), info.getString("puid"));
        // Compared as a string, and false because launch() never logs in.
        assertEquals("false", info.getString("is_login"));
        assertEquals("en", info.getString("language"));
        page.findViewById(R.id.cus_ser_btn_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void sdkInfoOnlyForTheSameHttpsOrigin() throws Exception {
        launch();
        String[] others = {"https://evil.example/", "http://support-center.example/", "https://support-center.example:8443/"};
        for (String url : others) {
            ((WebView) page.findViewById(R.id.cus_ser_web_view)).loadUrl(url);
            ((CSerJSToAndroid) web.getJavascriptInterface("customer")).getSDKInfo();
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing has been evaluated since launch(), so a null here shows that none of the
            // three pages got an answer: another host, plain http, or the same host on port 8443.
            assertNull(url, web.getLastEvaluatedJavascript());
        }
        ((WebView) page.findViewById(R.id.cus_ser_web_view)).loadUrl("https://Support-Center.example/faq?id=3");
        assertNotNull(askSdkInfo());
    }

    @Test
    public void sdkInfoKeepsTheSessionTokenOutOfTheLog() throws Exception {
        BackendServer server = BackendServer.startAll();
        try {
            launch();
            BranelinUnityPlugin.login();
            SdkHost.await("sdkLoginSuccess");
            String token = CommonAccountManager.getInstance(page).getCurrentAccount().getSessionToken();
            // Cleared after login, so only what getSDKInfo logs is checked below.
            ShadowLog.clear();
            // The reply itself carries the token, so the loop that follows is about the log alone.
            assertTrue(askSdkInfo().contains(token));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains(token));
            }
        } finally {
            // Stops the server even when an assertion fails, so the next test can start its own.
            server.stop();
        }
    }

    @Test
    public void geolocationIsNotGrantedToPages() throws Exception {
        launch();
        // A one-element array because the lambda can only capture an effectively final variable;
        // null means the callback never ran, so the assertion tells a denial apart from no answer.
        final Boolean[] allowed = new Boolean[1];
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void fileChooserOffersCameraThenGallery() throws Exception {
        launch();
        // Granted up front so no permission request comes between the chooser and its dialog.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        WebView webView = page.findViewById(R.id.cus_ser_web_view);
        // camera: the picture goes to a CustomerProvider URI, which the page receives
        assertTrue(web.getWebChromeClient().onShowFileChooser(webView, callback, null));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.branelin.sdk.CustomerProvider", output.getAuthority());
        // The camera returns no data intent; the page still gets the EXTRA_OUTPUT URI chosen
        // before the capture.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, chosen[0][0]);
        // gallery (the permission module ignores a second ask of the same type within a second)
        Thread.sleep(1100);
        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        // Unlike the camera, the gallery result's data URI is handed to the page as it is.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);
    }

    @Test
    public void imageFileInInternalStorageWhenExternalCacheIsMissing() {
        // Storage reports mounted, so only the null external cache directory can send the file
        // elsewhere.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Context noExternalCache = new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        File image = FileManager.createImageFile(noExternalCache);
        // The file lands under the app's internal files directory instead.
        assertTrue(image.getPath(), image.getPath().startsWith(app.getFilesDir().getPath()));
    }
}
