/*
 * Checks login and account storage through the Unity plugin against a BackendServer started before
 * each test and stopped after it. login() sends a login, waits for the game's sdkLogin message and
 * returns the JSON after "sdkLoginSuccess ". logins() counts recorded "/sdk/login " requests that
 * carry a given method, and server.requests also shows which other calls were made. account()
 * builds account JSON as a login reply holds it, and answerSignIn() plays the Google sign-in page
 * so link and login flows can finish. SdkHost.reset with key/value pairs picks the distributor and
 * its settings for the next start.
 */
package com.branelin.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.base.network.HeaderManager;
import com.base.util.Base64;
import com.base.util.encrypt.AESencryptUtil;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.example.UnityHostExample.GameActivity;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.stub.BackendServer;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.startAll();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static JSONObject login() throws Exception {
        BranelinUnityPlugin.login();
        String m = SdkHost.await("sdkLogin");
        // Any other sdkLogin message fails here, with the message as the assertion text.
        assertTrue(m, m.startsWith("sdkLoginSuccess "));
        return new JSONObject(m.substring("sdkLoginSuccess ".length()));
    }

    long logins(String method) {
        // The space after "/sdk/login" keeps other paths that begin the same way out of the count.
        return server.requests.stream().filter(r -> r.startsWith("/sdk/login ") && r.contains(method)).count();
    }

    @Test
    public void loginThroughUnityPlugin() throws Exception {
        SdkHost.reset();
        SdkHost.start();
        // No token exists before the first login in a freshly reset host.
        assertNull(BranelinUnityPlugin.currentAccessToken());
        JSONObject token = login();
        assertEquals("[1]", token.getJSONArray("BranelinSdkLinkedAccount").toString());
        assertTrue(token.getLong("lastLoginTimestamp") > 0);
        // The token the plugin reports afterwards names the same account the login reply did.
        assertEquals(token.getString("accountID"), new JSONObject(BranelinUnityPlugin.currentAccessToken()).getString("accountID"));
    }

    @Test
    public void reloginAndAccountFile() throws Exception {
        SdkHost.reset();
        GameActivity activity = SdkHost.start();
        JSONObject first = login();
        // the device proof fails for a known account: the server asks for a relogin, which the stored token passes
        String deviceId = HeaderManager.getInstance().getHeadersMap().get("device-id");
        HeaderManager.getInstance().putHeader("device-id", "another-device");
        JSONObject again = login();
        // Restored at once, so later requests carry the real device id again.
        HeaderManager.getInstance().putHeader("device-id", deviceId);
        assertEquals(first.getString("accountID"), again.getString("accountID"));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("RELOGIN_AUTH")));
        // the AES file .a.pt reads back as the same account, links and login time included
        SdkHost.reset();
        CommonAccount stored = CommonAccountManager.getInstance(activity).getFirstAccount();
        assertEquals(first.getString("accountID"), stored.getGameAccountId());
        assertEquals("DEVICE", stored.getLinkAccounts().get(0).getAccountType().getValue());
        assertTrue(stored.getLastLoginTime() > 0);
    }

    /** A login reply's account as parseJson reads it, with the given link_accounts member ("" for none). */
    static String account(String id, String links) {
        // The links argument is pasted in before the closing brace, so it must start with a comma;
        // account("7", "") yields an object with no link_accounts member. session_token, the
        // relogin account_id and the relogin token are "s", "d" and "t" followed by the id.
        return "{\"game_account_id\":\"" + id + "\",\"session_token\":\"s" + id + "\",\"relogin\":{\"account_type\":\"DEVICE\","
                + "\"account_id\":\"d" + id + "\",\"token\":\"t" + id + "\",\"expire_at\":1}" + links + "}";
    }

    @Test
    public void accountWithoutLinksKeptAcrossRestart() throws Exception {
        SdkHost.reset();
        Context context = RuntimeEnvironment.getApplication();
        // An empty link_accounts array, unlike a missing one, is accepted, and the account
        // survives the reset below.
        CommonAccountManager.getInstance(context).setCurrentAccount(CommonAccount.fromJsonAtNow(account("7", ",\"link_accounts\":[]")));
        SdkHost.reset();
        assertEquals("7", CommonAccountManager.getInstance(context).getFirstAccount().getGameAccountId());
    }

    @Test
    public void storedEntryThatFailsToParseIsSkipped() throws Exception {
        // the file holds a current account and one without link_accounts, which parseJson refuses
        SdkHost.reset();
        Context context = RuntimeEnvironment.getApplication();
        String good = CommonAccount.fromJsonAtNow(account("8", ",\"link_accounts\":[{\"type\":\"DEVICE\",\"id\":\"d8\"}]")).toJsonString();
        // The file's JSON maps each game account id to its stored entry string.
        String content = new JSONObject().put("8", good).put("7", account("7", "")).toString();
        Method key = CommonAccountManager.class.getDeclaredMethod("getAesKey", Context.class);
        key.setAccessible(true);
        // getAesKey is private, so it is reached by reflection; the content is Base64-encoded
        // first and then encrypted, which a load must undo in the opposite order.
        content = new AESencryptUtil((String) key.invoke(CommonAccountManager.getInstance(null), context)).encrypt(Base64.encode(content, "UTF-8"));
        Files.write(new File(context.getFilesDir(), ".a.pt").toPath(), content.getBytes("UTF-8"));
        // The unparsable entry for 7 is dropped and 8 is still loaded, instead of the whole file
        // failing.
        assertEquals("8", CommonAccountManager.getInstance(context).getFirstAccount().getGameAccountId());
    }

    @Test
    public void channelAccountFollowsDistributor() throws Exception {
        // OPPO: the channel account is unknown at first, so the device account logs in and the Oppo account is linked
        SdkHost.reset("distributor", "OPPO", "oppo_app_secret", "secret");
        SdkHost.start();
        String accountId = login().getString("accountID");
        // The link request is sent on its own after login, so the test waits until the server has
        // recorded it.
        SdkHost.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/sdk/link ")));
        // The second login reports two linked accounts, the Oppo one having been added.
        assertEquals("[1,0]", login().getJSONArray("BranelinSdkLinkedAccount").toString());
        // Both the first and the second login sent the Oppo auth.
        assertEquals(2, logins("OPPO_NET_AUTH"));
        // VIVO: the Vivo account logs in itself once linked; any other distributor: the device account
        SdkHost.reset("distributor", "VIVO", "vivo_appid", "vivo1");
        SdkHost.start();
        login();
        SdkHost.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/sdk/link ") && r.contains("VIVO_NET")));
        login();
        assertEquals(2, logins("VIVO_NET_AUTH"));
        SdkHost.reset("distributor", "STEAM");
        SdkHost.start();
        // STEAM logs in with the device account, which returns the accountID from the first Oppo
        // login.
        assertEquals(accountId, login().getString("accountID"));
    }

    /** Answers the Google sign-in page the SDK opened, as Android returns its result to the game's activity. */
    static void answerSignIn(GameActivity activity) throws Exception {
        // The sign-in page is started for a result in the background, so the host idles until
        // Robolectric has recorded the start.
        SdkHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only created, since that is where the page settles its result; its result code and
        // intent are then delivered to the game's activity as Android would deliver them.
        SignInHubActivity page = Robolectric.buildActivity(SignInHubActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void googlePlayGamesWhenPlayServicesPresent() throws Exception {
        SdkHost.reset("google_play_games_client_id", "client-1");
        GameActivity activity = SdkHost.start();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing the Play services package is what makes the SDK see them as present.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        // the Google account is new: the device account logs in and the Google account is linked to it
        BranelinUnityPlugin.linkGoogle();
        answerSignIn(activity);
        assertTrue(SdkHost.await("sdkLinkGameCenter").startsWith("sdkLinkGameCenterSuccess "));
        // A second sign-in page follows the reported link, so it is answered too before the link
        // request shows up.
        answerSignIn(activity);
        SdkHost.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/sdk/link ")));
        BranelinUnityPlugin.login();
        answerSignIn(activity);
        String m = SdkHost.await("sdkLogin");
        // The text after the first space is the login JSON, whatever the message name; the Google
        // account is the second linked entry.
        assertEquals("[1,3]", new JSONObject(m.substring(m.indexOf(' ') + 1)).getJSONArray("BranelinSdkLinkedAccount").toString());
        // Two login requests carried the Google Play Games auth.
        assertEquals(2, logins("GOOGLE_PLAY_GAMES_AUTH"));
    }
}
