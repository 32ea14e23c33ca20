/*
 * Checks what launch() leaves behind: Inst set to the launched activity, report 1005000, the
 * callback registered with the game key, the launch flag set and one phone lookup started. It also
 * checks that playAdMob right after launch answers -1.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void launchInitialisesSdkAndAnswersLaunch() {
        AppActivity activity = launch();
        assertSame(activity, AppActivity.Inst);
        assertTrue(logs("ASDKReport").contains("startReportCustom 1005000 params={} type={}"));
        assertTrue(logs("OutFace").contains("callBack YOUR_GAME_KEY"));
        assertTrue(AgameSdkMgr.isOutInitLaunch);
        assertEquals(1, logs("OthPhone").size());

        AgameSdkMgr.inst.playAdMob();
        assertEquals("ThirdMgr.onAdMobResult(-1)", evals().get(0));
    }
}
