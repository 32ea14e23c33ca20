// Stand-in for the Cocos2d-x JS bridge: there is no script engine here, so the JS it is given is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String js) {
        Log.d("Cocos2dxJsBridge", js);
    }
}
