// Stand-in for the channel SDK's rewarded video listener.
package fly.fish.open.ad;

public interface ADVideoListener {
    void onCompletedAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String msg);

    void onReadyAd();

    void onShowedAd();
}
