/*
 * Runs under Robolectric, so Android's log, looper, toasts and dialogs are simulated. The helpers
 * read the messages that the channel classes and the JS bridge log, and idle() lets answers posted
 * to the main looper arrive.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each test starts with AgameSdkMgr's static state as at a fresh start of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * A new inst is made and every flag is cleared, so no sign-in, init or ad state from an
     * earlier test leaks into the next one.
     */
    @Before
    public void freshStart() throws Exception {
        AgameSdkMgr.inst = new AgameSdkMgr();
        AgameSdkMgr.sdkInitSuccess = AgameSdkMgr.isInLogin = false;
        AgameSdkMgr.isOutInitLaunch = AgameSdkMgr.isLaunchToInitSdk = false;
        // These three fields are private, so they are set by name through setStatic; the chained
        // assignments above reach the others directly.
        setStatic("loadAdCount", 0);
        setStatic("isInLoadingAd", false);
        setStatic("logInfoStr", "");
    }

    /** Launches AppActivity as the Android host does; the launch answer has come when this returns. */
    protected static AppActivity launch() {
        return Robolectric.setupActivity(AppActivity.class);
    }

    /**
     * Finds the field declared on AgameSdkMgr itself and sets it with a null target, which works
     * only for static fields. A renamed field makes getDeclaredField throw NoSuchFieldException,
     * which fails every test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = AgameSdkMgr.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the SDK's answers, posted to the main thread, arrive. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the messages logged under tag in the order they were logged, or an empty list if
     * nothing was.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The JS calls that reached the script's engine. */
    protected static List<String> evals() {
        return logs("Cocos2dxJsBridge");
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a test fails here when nothing was
     * logged.
     */
    protected static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    protected static boolean anyStartsWith(List<String> lines, String prefix) {
        for (String line : lines) {
            if (line.startsWith(prefix)) return true;
        }
        return false;
    }
}
