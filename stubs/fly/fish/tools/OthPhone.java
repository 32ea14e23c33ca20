// Stand-in for the channel SDK's carrier phone-number lookup, a service that is not rebuilt here:
// there is no carrier, so no number is found.
package fly.fish.tools;

import android.content.Context;
import android.util.Log;

public class OthPhone {
    public static void Initgetnum(Context context) {
        Log.d("OthPhone", "Initgetnum");
    }

    /** The numbers found, as JSON: none here. */
    public static String ForAsdkGetnum() {
        return "{}";
    }
}
