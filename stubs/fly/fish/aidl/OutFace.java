// Stand-in for the channel SDK's entry point. Launch, init, sign-in and payment are services that are
// not rebuilt here: each answers on the main thread after the call returns, as the SDK would, and logs
// what it is given. Sign-in signs in a local account kept on this device; every payment answers unpaid.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class OutFace {
    private static final String TAG = "OutFace";

    public interface FlyFishSDK {
        void payback(String cporderid, String paystate, String playerid, String money, String cpprivate, String gamename);

        void initback(String initstatus);

        void loginback(String token, String ssoid, String statuscode, String extra);

        void queryback(String state, String cporderid, String money, String paystate);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private FlyFishSDK sdk;
    private String gamename = "";
    private String ssoid = "";

    private OutFace(Context context) {
        this.context = context;
    }

    public static OutFace getInstance(Context context) {
        return new OutFace(context.getApplicationContext());
    }

    public void setDebug(boolean debug) {
        Log.d(TAG, "setDebug " + debug);
    }

    public void outInitLaunch(Activity activity, boolean flag, final CallBackListener listener) {
        Log.d(TAG, "outInitLaunch " + flag);
        main.post(() -> listener.callback(0, false));
    }

    /** No channel review runs here. */
    public boolean getCheckState() {
        return false;
    }

    public void callBack(FlyFishSDK sdk, String gamekey) {
        Log.d(TAG, "callBack " + gamekey);
        this.sdk = sdk;
    }

    public void outOnCreate(Activity activity) {
        Log.d(TAG, "outOnCreate");
    }

    public void init(String cpid, String gameid, String gamekey, String gamename) {
        Log.d(TAG, "init " + cpid + " " + gameid + " " + gamekey + " " + gamename);
        this.gamename = gamename;
        main.post(() -> sdk.initback("0"));
    }

    public void login(Activity activity, String type, String gamekey) {
        Log.d(TAG, "login " + type + " " + gamekey);
        SharedPreferences account = context.getSharedPreferences("fly.fish.account", Context.MODE_PRIVATE);
        if (!account.contains("ssoid")) {
            account.edit().putString("ssoid", UUID.randomUUID().toString()).apply();
        }
        ssoid = account.getString("ssoid", "");
        final String token = UUID.randomUUID().toString();
        main.post(() -> sdk.loginback(token, ssoid, "0", ""));
    }

    public void pay(Activity activity, String orderid, String name, String money, String extra_t, String extra_m,
                    String gamekey) {
        Log.d(TAG, "pay " + orderid + " " + name + " " + money + " " + extra_t + " " + extra_m + " " + gamekey);
        main.post(() -> sdk.payback(orderid, "1", ssoid, money, extra_t, gamename));
    }

    public void outInGame(String json) {
        Log.d(TAG, "outInGame " + json);
    }
}
