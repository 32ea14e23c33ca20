// Stand-in for the channel SDK's event reports, a service that is not rebuilt here: it logs what would be sent.
package fly.fish.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ASDKReport {
    private static final ASDKReport instance = new ASDKReport();

    public static ASDKReport getInstance() {
        return instance;
    }

    public void startReportCustom(Context context, int event, Map<String, Object> params, Map<String, Object> type) {
        Log.d("ASDKReport", "startReportCustom " + event + " params=" + params + " type=" + type);
    }
}
