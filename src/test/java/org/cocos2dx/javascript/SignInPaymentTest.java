/*
 * Checks sign-in, sign-out and payment as the game drives them through AgameSdkMgr and as the
 * channel SDK answers through the manager's callback. Some tests call the manager and then idle()
 * so the answers OutFace posts can arrive. Others call callback's methods directly to feed answers
 * OutFace never posts, such as a refused sign-in, a failed init, a sign-out or a paid order.
 * Results are read from report and OutFace log lines, the JS calls, the latest toast and the
 * latest dialog.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInPaymentTest extends SdkTestBase {
    /**
     * Matches the answer to a successful sign-in: its first two arguments are 36-character strings
     * of hex digits and dashes, in UUID form, and the last three are fixed.
     */
    private static final String SIGNED_IN =
            "ThirdMgr\\.onLoginGameBack\\(\"[0-9a-f-]{36}\",\"[0-9a-f-]{36}\",\"\",\"dhxj\",\"YOUR_GAME_ID\"\\)";

    /**
     * Expects a dialog while waiting. After the answers arrive, it expects report 1006000, a login
     * with the game key, the answer to the script, a success toast and the dialog closed.
     */
    @Test
    public void signInAfterLaunch() {
        launch();
        AgameSdkMgr.inst.onLoginGame(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        idle();
        assertTrue(logs("ASDKReport").contains("startReportCustom 1006000 params={} type={}"));
        assertTrue(logs("OutFace").contains("login myself YOUR_GAME_KEY"));
        assertTrue(last(evals()).matches(SIGNED_IN));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /**
     * Before the launch answer, onLoginGame shows no dialog and starts no init. Once the answer
     * arrives, init and sign-in run on their own, so the request is kept rather than lost.
     */
    @Test
    public void signInBeforeLaunchAnswerIsDeferred() {
        Robolectric.buildActivity(AppActivity.class).create();
        AgameSdkMgr.inst.onLoginGame(1);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(anyStartsWith(logs("OutFace"), "init "));

        idle();
        assertTrue(anyStartsWith(logs("OutFace"), "init "));
        assertTrue(last(evals()).matches(SIGNED_IN));
    }

    @Test
    public void refusedSignInAndFailedInit() {
        launch();
        // Status "1" is a refusal: the answer carries the ssoid "u1" and "-1" as its first two
        // arguments, and a failure toast is shown.
        AgameSdkMgr.inst.callback.loginback("t", "u1", "1", "");
        idle();
        assertEquals("ThirdMgr.onLoginGameBack(\"u1\",\"-1\",\"\",\"dhxj\",\"YOUR_GAME_ID\")", last(evals()));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        AgameSdkMgr.inst.onLoginGame(1);
        // Init status "1" is a failure: it reports 1007000 and closes the dialog that onLoginGame
        // opened.
        AgameSdkMgr.inst.callback.initback("1");
        assertTrue(logs("ASDKReport").contains("startReportCustom 1007000 params={} type={}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signOutFromSdk() throws Exception {
        launch();
        AgameSdkMgr.inst.onLoginGame(1);
        idle();
        // Status "2" signs the account out: the script gets onLogOut and a sign-out toast is
        // shown.
        AgameSdkMgr.inst.callback.loginback("", "", "2", "");
        idle();
        assertEquals("ThirdMgr.onLogOut()", last(evals()));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

        // After sign-out, accountid is dropped from custom reports rather than replaced, so params
        // is empty.
        AgameSdkMgr.inst.onStartReportCustom(1002000, "{\"accountid\":\"a\"}", "{}");
        assertTrue(logs("ASDKReport").contains("startReportCustom 1002000 params={} type={}"));
    }

    @Test
    public void paymentAfterSignIn() throws Exception {
        launch();
        AgameSdkMgr.inst.onLoginGame(1);
        idle();
        int toasts = ShadowToast.shownToastCount();
        // Expects report 1017000 to carry the price, the product id as payingnode and the order
        // id. The order is then expected to reach OutFace with the name, price, extras and game
        // key.
        AgameSdkMgr.inst.onPayGame("order-1", "pid-1", "6", "t", "m", "60 gems");
        String report = last(logs("ASDKReport"));
        assertTrue(report.startsWith("startReportCustom 1017000 params={} type={"));
        assertTrue(report.contains("money=6") && report.contains("payingnode=pid-1")
                && report.contains("orderid=order-1"));
        assertTrue(logs("OutFace").contains("pay order-1 60 gems 6 t m YOUR_GAME_KEY"));
        // OutFace answers every payment with paystate "1", and that answer is expected to show no
        // toast.
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Paystate "0" marks a paid order and shows the success toast.
        AgameSdkMgr.inst.callback.payback("order-1", "0", "p", "6", "t", "dhxj");
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A payment before init is expected to start init only, with no pay call and no 1017000
     * report.
     */
    @Test
    public void paymentBeforeInitOnlyStartsInit() throws Exception {
        launch();
        AgameSdkMgr.inst.onPayGame("order-1", "pid-1", "6", "t", "m", "60 gems");
        assertTrue(anyStartsWith(logs("OutFace"), "init "));
        assertFalse(anyStartsWith(logs("OutFace"), "pay "));
        assertFalse(anyStartsWith(logs("ASDKReport"), "startReportCustom 1017000"));
    }
}
