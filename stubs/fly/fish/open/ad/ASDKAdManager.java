// Stand-in for the channel SDK's rewarded video ads, a service that is not rebuilt here: a load readies
// an ad and a show plays it through, each answering on the main thread after the call returns.
package fly.fish.open.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ASDKAdManager {
    private static final String TAG = "ASDKAdManager";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ADVideoListener listener;
    private boolean ready;

    public ASDKAdManager(Activity activity, ADVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAD(String placementId) {
        Log.d(TAG, "loadAD " + placementId);
        main.post(() -> {
            ready = true;
            listener.onReadyAd();
        });
    }

    public void show() {
        Log.d(TAG, "show");
        ready = false;
        main.post(() -> {
            listener.onShowedAd();
            listener.onCompletedAd();
            listener.onCloseAd();
        });
    }
}
