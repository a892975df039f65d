/*
 * Calls the native login API, BranelinSDKLoginManager, directly, with one callback that appends
 * every success result or error to a shared list. Each step waits on the list size to know its
 * call finished. The calls run in order: device login without and then with account creation, a
 * Google Play Games link answered through LoginTest.answerSignIn, then a read of the linked
 * accounts. The second test reports a loaded role under the default, Vivo and Oppo distributors
 * and checks the text each channel SDK recorded. It then exits the game under Oppo and under the
 * default distributor.
 */
package com.branelin.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.BranelinUnityPlugin;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.SdkHost;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.example.UnityHostExample.GameActivity;
import com.branelin.stub.BackendServer;
import com.nearme.game.sdk.GameCenterSDK;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.startAll();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void nativeHostLoginApi() throws Exception {
        SdkHost.reset("google_play_games_client_id", "client-1");
        GameActivity activity = SdkHost.start();
        // CopyOnWriteArrayList lets callbacks add results while idleUntil reads the size.
        List<Object> results = new CopyOnWriteArrayList<>();
        BranelinSDKCallback<Object> callback = new BranelinSDKCallback<Object>() {
            public void success(Object result) { results.add(result); }
            public void failure(BranelinSDKError error) { results.add(error); }
        };
        BranelinSDKLoginManager api = BranelinSDKLoginManager.getInstance();
        // no account is created unless asked
        api.loginWithDevice(activity, null, (BranelinSDKCallback) callback);
        SdkHost.idleUntil(() -> results.size() == 1);
        // The failure is checked by its client code alone.
        assertEquals(10014, ((BranelinSDKError) results.get(0)).getClientCode());
        LoginWithDeviceRequest create = new LoginWithDeviceRequest();
        create.setCreateAccount(true);
        api.loginWithDevice(activity, create, (BranelinSDKCallback) callback);
        SdkHost.idleUntil(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof BranelinSDKLoginResult);
        // lastLoginType reflects the device login just made.
        assertEquals(BranelinSDKAccountType.Device, api.lastLoginType(activity));
        api.linkGooglePlayGame(activity, (BranelinSDKCallback) callback);
        LoginTest.answerSignIn(activity);
        SdkHost.idleUntil(() -> results.size() == 3);
        assertTrue(results.get(2) instanceof LinkResult);
        // Read at once with no wait, so the callback is expected to run before this call returns.
        api.fetchCurrentLinkedAccount(activity, (BranelinSDKCallback) callback);
        BranelinSDKLinkedAccount linked = ((FetchLinkedAccountResult) results.get(3)).getLinkedAccount();
        assertTrue(linked.getAccountWithType(BranelinSDKAccountType.Google) != null);
    }

    @Test
    public void roleReportAndExit() throws Exception {
        // not a channel with role reports: the task still ends, so the next report is not queued behind it
        SdkHost.reset();
        GameActivity activity = SdkHost.start();
        // The default distributor has no role report; the Vivo check after it shows that later
        // reports still go through.
        BranelinUnityPlugin.onRoleLoaded("r1", "Hero", "s1", "Server One", "7", "guide", 10, 20);
        SdkHost.reset("distributor", "VIVO", "vivo_appid", "vivo1");
        SdkHost.start();
        BranelinUnityPlugin.onRoleLoaded("r1", "Hero", "s1", "Server One", "7", "guide", 10, 20);
        SdkHost.idleUntil(() -> !VivoUnionSDK.reportedRoles.isEmpty());
        // Vivo records roleLevel before roleName, and the two trailing numbers are not part of its
        // text.
        assertEquals("roleId=r1 roleLevel=7 roleName=Hero realmId=s1 realmName=Server One", VivoUnionSDK.reportedRoles.get(0));
        SdkHost.reset("distributor", "OPPO", "oppo_app_secret", "secret");
        SdkHost.start();
        BranelinUnityPlugin.onRoleLoaded("r1", "Hero", "s1", "Server One", "7", "guide", 10, 20);
        SdkHost.idleUntil(() -> !GameCenterSDK.reportedRoles.isEmpty());
        // Oppo records roleName before roleLevel and adds more after them, hence startsWith.
        assertTrue(GameCenterSDK.reportedRoles.get(0).startsWith("roleId=r1 roleName=Hero roleLevel=7 realmId=s1 realmName=Server One"));
        // exit: the Oppo dialog confirms and the activity finishes; with other distributors it finishes too
        activity = SdkHost.start();
        BranelinUnityPlugin.exitGame();
        GameActivity oppo = activity;
        // Waits by running the host, since the finish may follow a dialog or posted work.
        SdkHost.idleUntil(oppo::isFinishing);
        assertTrue(oppo.isFinishing());
        SdkHost.reset();
        GameActivity other = SdkHost.start();
        BranelinUnityPlugin.exitGame();
        SdkHost.idleUntil(other::isFinishing);
        assertTrue(other.isFinishing());
    }
}
