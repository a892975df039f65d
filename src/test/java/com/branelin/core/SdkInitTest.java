/*
 * Tests SDK init through BranelinUnityPlugin.init against the local backend, which records each
 * request as "path body". The success test checks the body of /sdk/get, a field set after init,
 * the log uploads, and that a second init reuses the first. The failure test reads clientCode from
 * sdkInitFailed messages in three cases: a config without game_id, a game the server refuses, and
 * no server at all.
 */
package com.branelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.BranelinUnityPlugin;
import com.branelin.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initThroughUnityPluginAppliesOnlineParams() throws Exception {
        SdkHost.reset();
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            BranelinUnityPlugin.init("3");
            assertEquals("sdkInitSuccess success", SdkHost.await("sdkInit"));
            // Takes the first recorded /sdk/get request; get() fails if init never sent one.
            String get = server.requests.stream().filter(r -> r.startsWith("/sdk/get ")).findFirst().get();
            JSONObject body = new JSONObject(get.substring("/sdk/get ".length()));
            // The version passed to init, "3", is sent as package_info.game_version.
            assertEquals("3", body.getJSONObject("package_info").getString("game_version"));
            assertEquals("https://chat.example/join/demo_game", BranelinSDKCore.addChatGroupUrl);
            // the launch and init events reach the log server
            SdkHost.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/log/log ") && r.contains("BranelinSdkInitSucceed")));
            // logged at process start and activity resume, before init gave the log settings
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/log/log ") && r.contains("game_launch_client")));
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/log/log ") && r.contains("game_start")));
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/log/log ") && r.contains("BranelinSdkInitSucceed")));
            // done once: a second init answers at once
            BranelinUnityPlugin.init("3");
            assertEquals("sdkInitSuccess success", SdkHost.await("sdkInit"));
            // There is still only one /sdk/get request after the second init.
            assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/sdk/get ")).count());
        } finally {
            server.stop();
        }
    }

    @Test
    public void initFailures() throws Exception {
        // config without game_id
        SdkHost.reset("game_id", "");
        BackendServer server = BackendServer.startAll();
        try {
            SdkHost.start();
            BranelinUnityPlugin.init("1");
            assertEquals(10022, clientCode(SdkHost.await("sdkInitFailed")));
            // the server refuses a game it does not know
            SdkHost.reset("game_id", "other_game");
            // Reset and start run again while the same server keeps running; only game_id changes.
            SdkHost.start();
            BranelinUnityPlugin.init("1");
            JSONObject error = new JSONObject(SdkHost.await("sdkInitFailed").substring("sdkInitFailed ".length()));
            assertEquals(10014, error.getInt("clientCode"));
            assertTrue(error.getString("domainMessage").contains("unknown game"));
        } finally {
            server.stop();
        }
        // the server unreachable: 10012 after the retries
        SdkHost.reset();
        SdkHost.start();
        BranelinUnityPlugin.init("1");
        // await allows 30 s of real time for the retries to give up.
        assertEquals(10012, clientCode(SdkHost.await("sdkInitFailed")));
    }

    static int clientCode(String message) throws Exception {
        // Parses the JSON after the first space, so "sdkInitFailed {..."clientCode":10022}" gives
        // 10022.
        return new JSONObject(message.substring(message.indexOf(' ') + 1)).getInt("clientCode");
    }
}
