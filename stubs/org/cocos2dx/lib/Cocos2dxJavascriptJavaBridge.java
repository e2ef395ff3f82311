// Stand-in for the Cocos2d-x JavaScript bridge: there is no JavaScript engine behind it, so the
// script it is given is logged, where runs and tests read the answer to the game.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
