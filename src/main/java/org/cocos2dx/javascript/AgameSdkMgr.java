/*
 * Connects a Cocos2d-x JavaScript game to the OutFace login and payment SDK, an ASDKAdManager
 * video ad manager and ASDKReport custom event reporting, and sends results back to script through
 * the JavaScript bridge. initSDK has to run first: it creates the OutFace instance, registers the
 * callback, and starts the launch step. The launch callback marks launch as done and creates the
 * ad manager. Login and pay requests call init until initback reports success, and initback then
 * starts login. Static flags and the shared inst link these asynchronous steps, and log lines
 * collect in a buffer until writeLogToScript sends them to script.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;
import fly.fish.open.ad.ADVideoListener;
import fly.fish.open.ad.ASDKAdManager;
import fly.fish.report.ASDKReport;
import fly.fish.tools.FilesTool;
import fly.fish.tools.OthPhone;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AgameSdkMgr {
    public static String TAG = "AGameSdk";

    public static boolean isSandBox = false;

    /**
     * Buffer that both Log and evalStr append to, with a newline before each entry; only
     * writeLogToScript empties it, so it keeps growing until that method is called.
     */
    private static String logInfoStr = "";

    /**
     * Shared instance that the launch and ad callbacks use to reach evalStr, initAd, loadAd and
     * accountId.
     */
    public static AgameSdkMgr inst = new AgameSdkMgr();

    /**
     * Assigned only in initSDK, so every method that uses it needs initSDK to have run first.
     */
    public OutFace out;

    /**
     * Set to true only by initback with status "0"; login and pay read it to choose between
     * calling the SDK and calling init again.
     */
    public static boolean sdkInitSuccess = false;
    /**
     * Set before each out.login call and cleared at the start of loginback, so only one login
     * request is outstanding at a time.
     */
    public static boolean isInLogin = false;
    public static boolean isOutInitLaunch = false;
    /**
     * Records a login request that arrived before the launch callback ran; the launch callback
     * then calls out.init and clears this flag.
     */
    public static boolean isLaunchToInitSdk = false;

    //Ad相关
    private static int loadAdCount = 0;
    public static String TopOnAppID = "YOUR_TOPON_APP_ID";//填入自己的topon appId
    public static String TopOnAppKey = "YOUR_TOPON_APP_KEY";//填入自己的topon appKey
    public static String TopOnPlacementId = "YOUR_TOPON_PLACEMENT_ID";//填入自己topon广告位id
    public static String TopOnSceneid = "YOUR_TOPON_SCENE_ID";//填入自己的topon场景id
    /**
     * Set only by loads after the first one and cleared by onReadyAd or onErrorAd; while it is
     * set, playAdMob starts no new load.
     */
    private static boolean isInLoadingAd = false;

    //和sdk相关
    private String cpid = "YOUR_CP_ID";
    private String gameid = "YOUR_GAME_ID";
    private String gamekey = "YOUR_GAME_KEY";
    private String gamename = "dhxj";
    /**
     * Copied from the launch callback's hasExit argument.
     */
    public boolean hasExit = false;
    private String lastPayMoney = "";
    private String lastPayOder = "";
    private String lastPayProductId="";
    /**
     * Holds the ssoid of the last successful login and is reset to empty on logout;
     * onStartReportCustom adds it to every report as "accountid" when it is not empty.
     */
    private String accountId = "";
    /**
     * Created on the UI thread by onLoginGame the first time it is needed; set back to null
     * whenever it is dismissed, so the next login request builds a new one.
     */
    private ProgressDialog dialog = null;

    public void initSDK(Activity context){
        Log("start init sdk ----> ");
        // Uses the Map overload, so event 1005000 is reported with empty params and an empty type
        // map.
        onStartReportCustom(1005000, new HashMap<String, Object>());
        //setDebug(false)关闭日志输出，
        // 建议上线关闭日志，setDebug(true)即可输出日志
        out = OutFace.getInstance(context);
        out.setDebug(true);
        out.outInitLaunch(context, true, new CallBackListener() {
            @Override
            public void callback(int state, boolean hasExit) {
                isOutInitLaunch = true;
                AgameSdkMgr.this.hasExit = hasExit;
                // A login that arrived before launch finished only set isLaunchToInitSdk, so init
                // starts here, and its initback success then starts the login.
                if(isLaunchToInitSdk){
                    out.init(cpid, gameid, gamekey, gamename);
                    isLaunchToInitSdk = false;
                }

                Log("getCheckState" + out.getCheckState());

                // 初始化获取手机号
                OthPhone.Initgetnum(context);

                // This is the only place initAd is called, so playAdMob answers -1 until the
                // launch callback has run.
                inst.initAd();

            }
        });
        //注册回调
        out.callBack(callback, gamekey);
        out.outOnCreate(context);

        // The file content is only printed together with the check state; nothing else reads it.
        String address = FilesTool.getPublisherStringContent("address.txt");
        System.out.println("channel---"+address+out.getCheckState());
    }

    ASDKAdManager asdkAdManager=null;
        /**
         * Creates the ad manager but does not load an ad. When an ad completes, the listener
         * notifies script with no argument and then loads the next ad. Ready and error events
         * clear the loading flag so that playAdMob can react again.
         */
        public void initAd(){
        asdkAdManager = new ASDKAdManager(AppActivity.Inst, new ADVideoListener() {

            @Override
            public void onCompletedAd() {
                // Script can tell a finished ad, which is called with no argument, from a refusal,
                // which playAdMob sends as -1.
                inst.evalStr("ThirdMgr.onAdMobResult()");
                inst.loadAd();
            }

            @Override
            public void onClickAd() {

            }

            @Override
            public void onCloseAd() {

            }

            @Override
            public void onErrorAd(int code, String s) {
                isInLoadingAd = false;
            }

            @Override
            public void onReadyAd() {
                isInLoadingAd = false;
            }

            @Override
            public void onShowedAd() {

            }
        });
    }

    public void playAdMob() {
        // If no ad is ready, the script gets -1 at once; a new load starts only when none is
        // already in progress. Before the launch callback has run initAd there is no ad manager,
        // so no ad is ready and no load can start.
        if (asdkAdManager == null) {
            inst.evalStr("ThirdMgr.onAdMobResult(-1)");
        } else if (asdkAdManager.isReady()) {
            showAd();
        }else if(isInLoadingAd){
            inst.evalStr("ThirdMgr.onAdMobResult(-1)");
            inst.Log("Ad==========is in load ad");
        } else if (!asdkAdManager.isReady()) {
            inst.Log("Ad==========start load ad");
            inst.evalStr("ThirdMgr.onAdMobResult(-1)");
            loadAd();
        }

    }
    /**
     * Picks the placement by rotating through the call count. Call 1 gives count 1 and "1000" and
     * leaves the flag unchanged, call 2 gives "1001", call 3 gives "1002", call 4 gives "1003",
     * and call 5 gives "1000" again. Calls after the first mark a load as in progress.
     */
    public void loadAd() {
        // The pre-increment happens even when the test fails, so the first call moves the count to
        // 1 without setting isInLoadingAd.
        if (++loadAdCount !=1){
            isInLoadingAd =true;
        }
        //加载广告
        String placementid="1000";
        if (loadAdCount%4==0){
            placementid="1003";
        }else  if (loadAdCount%4==1){
            placementid="1000";
        }else if (loadAdCount%4==2){
            placementid="1001";
        }else if (loadAdCount%4==3){
            placementid="1002";
        }
        // Needs asdkAdManager to be non-null; both callers reach this line only after initAd has
        // run.
        asdkAdManager.loadAD(placementid);
    }

    private void showAd() {
        asdkAdManager.show();
    }

    /**
     * The type argument is not read. Before launch finishes, the request is only recorded. After
     * that, the UI thread shows a modal spinner and then either logs in, if init has succeeded, or
     * calls init, whose success in initback starts the login.
     */
    public void onLoginGame(final int type) {
        if (!isOutInitLaunch) {
            isLaunchToInitSdk = true;
            return;
        }
        AppActivity.Inst.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new ProgressDialog(AppActivity.Inst);
                    dialog.setMessage("请求中...");
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                }
                dialog.show();

                // The phone-number JSON is only written to the log here.
                String json = OthPhone.ForAsdkGetnum();
                inst.Log("json :" + json);
                // If a login is already running, the method returns with the spinner showing, and
                // loginback dismisses it later.
                if (isInLogin) return;
                if(sdkInitSuccess){
                    isInLogin = true;
                    out.login(AppActivity.Inst, "myself", gamekey);
                }else{
                    out.init(cpid, gameid, gamekey, gamename);
                }

            }
        });
    }

    /*绑定账号*/
    public void onBindAccount(int type) {

    }

    /*注销登录*/
    public void onLogOut() {

    }

    /**
     * The type argument is not read, and nothing is sent if server_id is missing. Any other
     * missing key makes getString throw JSONException. server_id is sent as both the server name
     * and the server id, with sceneValue 2.
     */
    public void onReportGame(String type, String jsonString) throws JSONException {

        JSONObject json = new JSONObject(jsonString);

        if (!json.has("server_id"))
            return;

        JSONObject jo = new JSONObject();
        jo.put("playerId", json.getString("role_id"));
        jo.put("playerName", json.getString("role_name"));

        jo.put("factionName", json.getString("last_guild_name"));
        jo.put("playerLevel", json.getString("char_level"));
        jo.put("serverName", json.getString("server_id"));
        jo.put("serverId", json.getString("server_id"));


        jo.put("coin", json.getString("money_stone"));

        jo.put("sceneValue", 2);
        out.outInGame(jo.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", gameid);
        params.put("accountid", json.getString("role_id"));
        params.put("roleid", json.getString("role_id"));
        params.put("rolename", json.getString("role_name"));
        params.put("serverid", json.getString("server_id"));
        params.put("servername", json.getString("server_id"));
        params.put("rolelevel", json.getString("char_level"));
        params.put("viplevel", "1");

    }

    /**
     * Copies every key of jsonString as a string except "accountid", which is replaced by the
     * logged-in accountId. For example, with accountId "abc", {"roleid":"7","accountid":"x"}
     * becomes {roleid:"7", accountid:"abc"}; with accountId empty it becomes {roleid:"7"}. Every
     * key of typeString is copied as well. Events 1014000 and 1015000 also send an in-game payload
     * with sceneValue 1 or 0, level 1, and empty strings for missing keys.
     */
    public void onStartReportCustom(final int event, final String jsonString, final String typeString) throws JSONException {
        JSONObject obj = new JSONObject(jsonString);
        JSONObject typeObj = new JSONObject(typeString);

        Map<String, Object> paramsObj = new HashMap<>();
        Map<String, Object> typeObjMap = new HashMap<>();

        Iterator<String> paramKeys = obj.keys();

        while (paramKeys.hasNext()) {
            String s = paramKeys.next();
            String value = obj.getString(s);
            //去除之前的accountid加入
            if (s.equals("accountid"))continue;
            paramsObj.put(s, value);
        }
        if (!inst.accountId.equals("")){
            paramsObj.put("accountid", inst.accountId);
        }
        Iterator<String> typeKeys = typeObj.keys();
        while (typeKeys.hasNext()) {
            String s = typeKeys.next();
            String value = typeObj.getString(s);
            typeObjMap.put(s, value);
        }

        ASDKReport.getInstance().startReportCustom(AppActivity.Inst, event, paramsObj
                , typeObjMap);
        //特殊上报
        if (1014000 == event) {
            JSONObject jo = new JSONObject();
            jo.put("playerId", obj.has("roleid") ? obj.getString("roleid") : "");
            jo.put("playerName", obj.has("rolename") ? obj.getString("rolename") : "");

            jo.put("factionName", "");
            jo.put("playerLevel", 1);
            jo.put("serverName", obj.has("serverid") ? obj.getString("serverid") : "");
            jo.put("serverId", obj.has("serverid") ? obj.getString("serverid") : "");

            jo.put("sceneValue", 1);
            out.outInGame(jo.toString());
        }
        else if (1015000 == event) {
            JSONObject jo = new JSONObject();
            jo.put("playerId", obj.has("roleid") ? obj.getString("roleid") : "");
            jo.put("playerName", obj.has("rolename") ? obj.getString("rolename") : "");

            jo.put("factionName", "");
            jo.put("playerLevel", 1);
            jo.put("serverName", obj.has("serverid") ? obj.getString("serverid") : "");
            jo.put("serverId", obj.has("serverid") ? obj.getString("serverid") : "");


            jo.put("sceneValue", 0);
            out.outInGame(jo.toString());
        }
    }

    /**
     * Reports with empty params and passes arg as the type map.
     */
    public void onStartReportCustom(int event, Map<String, Object> arg) {
        Map<String, Object> params = new HashMap<>();
        ASDKReport.getInstance().startReportCustom(AppActivity.Inst, event, params
                , arg);
    }


    /**
     * When init has not yet succeeded, only init is called and the payment is not kept. initback
     * success then starts a login, not this payment, so the game has to call again.
     */
    public void onPayGame(String orderid, String productid, String money, String extra_t,
                          String extra_m, String name) throws JSONException {
        if(sdkInitSuccess){
            lastPayMoney = money;
            lastPayOder = orderid;
            lastPayProductId = productid;
            payEvent();
            out.pay(AppActivity.Inst, orderid, name, money, extra_t, extra_m, gamekey);
        }else{
            out.init(cpid, gameid, gamekey, gamename);
        }

    }
    /**
     * Reads the last pay fields, so onPayGame has to set them first, as it does just before
     * calling this.
     */
    public void payEvent(){
        Map<String,Object> map = new HashMap<>();
        map.put("money",lastPayMoney);
        map.put("payingnode",lastPayProductId);
        map.put("orderid",lastPayOder);
        inst.onStartReportCustom(1017000,map);
    }

    /**
     * Adds the call to the log buffer at once on the calling thread and runs the script on the GL
     * thread, where the Cocos2d-x bridge evaluates it.
     */
    public void evalStr(final String call) {
        logInfoStr += "\n" + call;
        AppActivity.Inst.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "evalStr =>" + call);
                Cocos2dxJavascriptJavaBridge.evalString(call);
            }
        });
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes and newlines are not
     * doubled; for example, a\b"c becomes a\\b\"c. The buffer is emptied before the post, so
     * entries logged after this call go into the next flush.
     */
    public void writeLogToScript() {
        // 转义为JS字符串字面量
        String escaped = logInfoStr;
        escaped = escaped.replace("\\", "\\\\");
        escaped = escaped.replace("\"", "\\\"");
        escaped = escaped.replace("\n", "\\n");
        final String escapedLog = escaped;
        logInfoStr = "";
        AppActivity.Inst.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String call = "ThirdMgr.writeLog(\"" + escapedLog + "\")";
                Log.d(TAG, "evalStr =>" + call);
                Cocos2dxJavascriptJavaBridge.evalString(call);
            }
        });

    }


    /**
     * Writes to logcat under TAG and also keeps the line for writeLogToScript.
     */
    public void Log(String log) {
        logInfoStr += "\n" + log;
        Log.d(TAG, log);


    }


/**
 * 登录回调
 * token 标识码
 * ssoid 用户id
 * statuscode  标识码 0表示登录成功，2是注销，其他表示登录失败
 * extra 附加信息
 */
public OutFace.FlyFishSDK callback = new OutFace.FlyFishSDK() {

    // Shows a toast on the UI thread only when paystate is "0"; every other state is only printed,
    // and script is not told about any of them.
    @Override
    public void payback(String cporderid, String paystate, String playerid, String money, String cpprivate, String gamename) {
        //只有paystate=0才是支付成功
        System.out.println("payback ----> " + cporderid + " = " + paystate + " = " + playerid + "=" + money + " = "
                + cpprivate + " = " + gamename);
        if ("0".equals(paystate)) {
            AppActivity.Inst.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 支付成功...
                    Toast.makeText(AppActivity.Inst,"支付成功",Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    // Status "0" reports 1006000, marks init as done, and starts a login unless one is already
    // running. Any other status reports 1007000 and dismisses the spinner so it does not stay on
    // screen after a failed init.
    @Override
    public void initback(String initstatus) {
        System.out.println("initback ----> " + initstatus);
        //初始化结果
        if ("0".equals(initstatus)) {
            inst.onStartReportCustom(1006000,new HashMap<String, Object>());
            sdkInitSuccess = true;
            if(!isInLogin){
                isInLogin = true;
                out.login(AppActivity.Inst, "myself", gamekey);
            }
        } else {
            inst.onStartReportCustom(1007000,new HashMap<String, Object>());
            if(dialog != null&&dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }
            System.out.println("初始化失败");

        }
    }

    // ============================登录回调===========================

    @Override
    public void loginback(String token, String ssoid, String statuscode, String extra) {
        // The spinner is dismissed and isInLogin is cleared for every status code, so any result
        // allows a new login request.
        System.out.println("loginback ----> " + token + " = " + ssoid + " = " + statuscode + " = " + extra);
        if(dialog != null&&dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        isInLogin = false;
        // The ssoid is kept for custom reports and passed to script together with the token, an
        // empty string, gamename and gameid.
        if ("0".equals(statuscode)) {
            inst.accountId = ssoid;
            //0成功
            String call = "ThirdMgr.onLoginGameBack(\"" + ssoid + "\",\"" + token + "\",\""+ "" + "\",\"" +
                    gamename +"\",\""+ gameid +  "\")";
            inst.evalStr(call);
            Toast.makeText(AppActivity.Inst, "登录成功", Toast.LENGTH_SHORT).show();
        } else if ("2".equals(statuscode)) {
            // Logout clears accountId, so later custom reports are sent without "accountid".
            inst.accountId = "";
            //注销
            Toast.makeText(AppActivity.Inst, "注销成功", Toast.LENGTH_SHORT).show();
            String call = "ThirdMgr.onLogOut()";
            inst.evalStr(call);

        } else {
            // Failure uses the same script function as success, with "-1" in the token position.
            String call = "ThirdMgr.onLoginGameBack(\"" + ssoid + "\",\"-1\",\"" +"\",\"" +
                    gamename +"\",\""+ gameid +  "\")";
            inst.evalStr(call);

            Toast.makeText(AppActivity.Inst, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    //查询未付订单
    @Override
    public void queryback(String state, String cporderid, String money, String paystate) {
        // Unpaid order query results are only printed.
        System.out.println("queryback ----> " + state + " = " + cporderid + "=" + money + " = " + paystate);
    }


};


}
