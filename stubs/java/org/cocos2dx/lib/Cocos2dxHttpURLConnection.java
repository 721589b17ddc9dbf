// Stand-in for the Cocos2d-x HTTP helper: HttpDns set-up does nothing.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHttpURLConnection {
    public static void initHttpDns(Activity activity, String accountId) {
    }
}
