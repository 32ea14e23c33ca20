/*
 * Checks the SDK manager's role reports, custom event reports, rewarded-ad flow and script log
 * forwarding by reading what the channel classes and the JS bridge write to the Android log. Most
 * tests call launch() so the launch answer has already arrived. One test builds the activity with
 * create() alone so it can act before that answer. idle() lets answers posted to the main thread
 * run. Role data reaches the SDK through outInGame, and rolesSent() reads it back as JSON.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportAdLogTest extends SdkTestBase {
    /**
     * A complete role as the game sends it; server_id appears once but is expected in both
     * serverName and serverId.
     */
    private static final String ROLE = "{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"last_guild_name\":\"g\","
            + "\"char_level\":\"7\",\"server_id\":\"s1\",\"money_stone\":\"50\"}";

    /**
     * Returns the bodies of outInGame calls, oldest first; substring(10) skips the 10 characters
     * of "outInGame " (nine letters and a space) so the rest parses as JSON.
     */
    private static List<JSONObject> rolesSent() throws JSONException {
        List<JSONObject> sent = new ArrayList<>();
        for (String line : logs("OutFace")) {
            if (line.startsWith("outInGame ")) sent.add(new JSONObject(line.substring(10)));
        }
        return sent;
    }

    /**
     * Expects each role key to be renamed to the SDK's key, with money_stone becoming coin, and
     * the "levelup" event to set sceneValue 2.
     */
    @Test
    public void roleReport() throws Exception {
        launch();
        AgameSdkMgr.inst.onReportGame("levelup", ROLE);
        JSONObject role = rolesSent().get(0);
        assertEquals("r1", role.getString("playerId"));
        assertEquals("Ann", role.getString("playerName"));
        assertEquals("g", role.getString("factionName"));
        assertEquals("7", role.getString("playerLevel"));
        assertEquals("s1", role.getString("serverName"));
        assertEquals("s1", role.getString("serverId"));
        assertEquals("50", role.getString("coin"));
        assertEquals(2, role.getInt("sceneValue"));
    }

    /**
     * A role without server_id is expected to be dropped quietly. A role missing another key, here
     * role_name, must let getString's JSONException out of onReportGame. Neither call sends
     * anything.
     */
    @Test
    public void roleReportWithoutServerIdOrWithAMissingKeySendsNothing() throws Exception {
        launch();
        AgameSdkMgr.inst.onReportGame("levelup", "{\"role_id\":\"r1\"}");
        try {
            AgameSdkMgr.inst.onReportGame("levelup", ROLE.replace("role_name", "name"));
            fail();
        } catch (JSONException expected) {
        }
        assertTrue(rolesSent().isEmpty());
    }

    /**
     * Expects the accountid the game passes to be replaced by the signed-in account's ssoid, the
     * other params to be kept, and the event to go out as a custom report rather than as role
     * info.
     */
    @Test
    public void customReportCarriesSignedInAccount() throws Exception {
        launch();
        AgameSdkMgr.inst.onLoginGame(1);
        idle();
        // The ssoid is the first quoted argument of the sign-in answer: splitting
        // ThirdMgr.onLoginGameBack("x",...) on quotes puts "x" at index 1.
        String ssoid = last(evals()).split("\"")[1];
        AgameSdkMgr.inst.onStartReportCustom(1002000, "{\"accountid\":\"a\",\"k\":\"v\"}", "{\"t\":\"1\"}");
        String report = last(logs("ASDKReport"));
        assertTrue(report.startsWith("startReportCustom 1002000 params={"));
        // The order in which params are printed depends on the map the manager builds, so each
        // entry is checked with contains rather than matching one whole string.
        assertTrue(report.contains("k=v") && report.contains("accountid=" + ssoid) && report.endsWith(" type={t=1}"));
        assertTrue(rolesSent().isEmpty());
    }

    /**
     * Events 1014000 and 1015000 are expected to send role info with sceneValue 1 and 0. Keys the
     * game leaves out become empty strings, and playerLevel falls back to the number 1.
     */
    @Test
    public void enterAndLeaveEventsSendRoleInfo() throws Exception {
        launch();
        AgameSdkMgr.inst.onStartReportCustom(1014000, "{\"roleid\":\"r1\",\"serverid\":\"s1\"}", "{}");
        AgameSdkMgr.inst.onStartReportCustom(1015000, "{}", "{}");
        List<JSONObject> sent = rolesSent();
        // Android's JSONObject keeps insertion order, so this whole-string check also pins the
        // order in which the manager puts the keys.
        assertEquals("{\"playerId\":\"r1\",\"playerName\":\"\",\"factionName\":\"\",\"playerLevel\":1,"
                + "\"serverName\":\"s1\",\"serverId\":\"s1\",\"sceneValue\":1}", sent.get(0).toString());
        assertEquals("", sent.get(1).getString("playerId"));
        assertEquals(0, sent.get(1).getInt("sceneValue"));
    }

    /**
     * With no ad ready, playAdMob answers -1 and starts loading placement 1000. Once that load's
     * ready answer arrives, playAdMob shows the ad, answers with an empty result and loads the
     * next placement, 1001.
     */
    @Test
    public void rewardedVideo() {
        launch();
        AgameSdkMgr.inst.playAdMob();
        assertEquals("ThirdMgr.onAdMobResult(-1)", evals().get(0));
        assertEquals(Arrays.asList("loadAD 1000"), logs("ASDKAdManager"));
        idle();
        AgameSdkMgr.inst.playAdMob();
        idle();
        assertEquals("ThirdMgr.onAdMobResult()", evals().get(1));
        assertEquals(Arrays.asList("loadAD 1000", "show", "loadAD 1001"), logs("ASDKAdManager"));
    }

    /**
     * Before the launch answer, playAdMob still answers -1 but starts no load; the first load, of
     * 1000, comes only from the call made after idle().
     */
    @Test
    public void adRequestedBeforeLaunchAnswerGetsMinusOne() {
        Robolectric.buildActivity(AppActivity.class).create();
        AgameSdkMgr.inst.playAdMob();
        assertEquals(Arrays.asList("ThirdMgr.onAdMobResult(-1)"), evals());
        idle();
        AgameSdkMgr.inst.playAdMob();
        assertEquals(Arrays.asList("loadAD 1000"), logs("ASDKAdManager"));
    }

    /**
     * Placements cycle through four ids, so the fifth load goes back to 1000.
     */
    @Test
    public void adPlacementsRotateAndALoadUnderWayIsNotRepeated() {
        launch();
        for (int i = 0; i < 5; i++) {
            AgameSdkMgr.inst.loadAd();
            idle();
        }
        assertEquals(Arrays.asList("loadAD 1000", "loadAD 1001", "loadAD 1002", "loadAD 1003", "loadAD 1000"),
                logs("ASDKAdManager"));
        AgameSdkMgr.inst.playAdMob();
        // Running one task lets the show finish and start loading 1001 without running that load's
        // ready answer. The next playAdMob therefore finds nothing ready and a load under way, so
        // it answers -1 and logs nothing. That leaves five loads, one show and one reload: 7
        // entries.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad completes; the next load is under way
        AgameSdkMgr.inst.playAdMob();
        assertEquals("ThirdMgr.onAdMobResult(-1)", last(evals()));
        assertEquals(7, logs("ASDKAdManager").size());
    }

    @Test
    public void logToScriptIsEscapedAndSentOnce() {
        launch();
        // Each entry is expected to be preceded by a \n escape, with quotes and backslashes
        // escaped for a JS string, so a "b" c:\d arrives as a \"b\" c:\\d.
        AgameSdkMgr.inst.Log("a \"b\" c:\\d");
        AgameSdkMgr.inst.Log("line 2");
        AgameSdkMgr.inst.writeLogToScript();
        assertTrue(evals().get(0).endsWith("\\na \\\"b\\\" c:\\\\d\\nline 2\")"));
        // writeLogToScript empties the buffer it sends, so this second call sends an empty string.
        AgameSdkMgr.inst.writeLogToScript();
        assertEquals("ThirdMgr.writeLog(\"\")", evals().get(1));
    }
}
