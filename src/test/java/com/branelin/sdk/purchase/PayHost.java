/*
 * Gives the payment tests a host that acts like a freshly started game process and like Android
 * launching activities. newProcess resets SdkHost with the given config, swaps in a new
 * BranelinSDKPaymentManager through its private holder field, clears the logged-in account and
 * marks every billing SDK class unpaid. loggedIn then starts the game and runs init, login and the
 * catalog fetch in that order, waiting for each reply. await and run call step again and again;
 * step advances the main looper and starts, or delivers to, the activities the SDK asked for. The
 * launched list keeps these activities in launch order across calls until the next newProcess.
 */
package com.branelin.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.android.vending.billing.InAppBillingService;
import com.branelin.BranelinUnityPlugin;
import com.branelin.core.SdkHost;
import com.branelin.sdk.login.CommonLoginManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the payment tests: a new process (fresh payment manager, billing stand-ins
 * unpaid), the game's activity, init and login. Android starts the activities the SDK asks for; here
 * the host launches them while it waits.
 */
class PayHost {

    static void newProcess(String... config) throws Exception {
        SdkHost.reset(config);
        launched.clear();
        // The old manager is destroyed before it is replaced, so it does not keep working beside
        // the new one.
        BranelinSDKPaymentManager.getInstance().destroy();
        Constructor<BranelinSDKPaymentManager> c = BranelinSDKPaymentManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = Class.forName(BranelinSDKPaymentManager.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        f.setAccessible(true);
        // Writing the holder's static field makes getInstance return this new object.
        f.set(null, c.newInstance());
        Field account = CommonLoginManager.class.getDeclaredField("account");
        account.setAccessible(true);
        // Without this, the login manager would still hold the previous test's account.
        account.set(CommonLoginManager.getInstance(), null);
        InAppBillingService.setPaid(false);
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
        VivoUnionSDK.setPaid(false);
        GameCenterSDK.setPaid(false);
    }

    /** A new process (the stand-in server already started): init, login, the catalog loaded. */
    static void loggedIn(String... config) throws Exception {
        newProcess(config);
        SdkHost.start();
        BranelinUnityPlugin.init("1");
        assertEquals("sdkInitSuccess success", await("sdkInit"));
        BranelinUnityPlugin.login();
        await("sdkLoginSuccess");
        BranelinUnityPlugin.fetchPaymentItemDetails();
        await("fetchPaymentItemDetailsSuccess");
    }

    /** Runs the main looper (its clock advancing) and launches started activities until the game gets prefix. */
    static String await(String prefix) throws Exception {
        // Thirty seconds of real time, not of the looper's clock.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            step();
            for (String m : UnityPlayer.messages) {
                if (m.startsWith(BranelinUnityPlugin.UNITY_CLASS + " " + prefix)) {
                    // Returning right after the removal means the loop never continues over the
                    // changed list, and a later await cannot match the same message again.
                    UnityPlayer.messages.remove(m);
                    // Drops the class name and the space: UNITY_CLASS + " sdkInitSuccess success"
                    // yields "sdkInitSuccess success".
                    return m.substring(BranelinUnityPlugin.UNITY_CLASS.length() + 1);
                }
            }
        }
        throw new AssertionError("no " + prefix + " message; got " + UnityPlayer.messages);
    }

    /** Keeps the host running for a while (real ms), e.g. to see that no message comes. */
    static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    static boolean received(String prefix) {
        // Unlike await, this leaves the message in place.
        return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(BranelinUnityPlugin.UNITY_CLASS + " " + prefix));
    }

    /** The activities launched, in order. */
    static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /** As Android does: a singleTop activity already on top gets the intent through onNewIntent. */
    @SuppressWarnings("unchecked")
    private static void step() throws Exception {
        // Advances the looper clock by 200 ms each step, so delayed tasks and timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Robolectric hands back the latest start first; Android starts them in the order asked
        List<Intent> started = new ArrayList<>();
        Intent latest;
        while ((latest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Inserting at the front reverses the order: if A then B were started, B is popped
            // first, and the list ends as [A, B].
            started.add(0, latest);
        }
        for (Intent next : started) {
            ActivityController<? extends Activity> top = launched.isEmpty() ? null : launched.get(launched.size() - 1);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0);
            // The top activity is reused only if it is still running, is the same class, and the
            // manifest declares it singleTop; otherwise a new instance is built.
            if (top != null && !top.get().isFinishing() && top.get().getClass().getName().equals(next.getComponent().getClassName())
                    && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                // Robolectric's recreate() would rebuild from the first intent, Android's from the new one
                Field intent = ComponentController.class.getDeclaredField("intent");
                intent.setAccessible(true);
                intent.set(top, next);
                top.newIntent(next);
            } else {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // setup() runs the new activity to resumed, and it becomes the new top.
                launched.add(Robolectric.buildActivity(cls, next).setup());
            }
        }
        // The short real sleep gives other threads time to progress between steps.
        Thread.sleep(20);
    }
}
