// Stand-in for AppsFlyer's analytics SDK (com.appsflyer.AppsFlyerLib), which Maven does not serve:
// prints the uninstall-tracking token it is handed and sends nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        System.out.println("AppsFlyer uninstall token " + token);
    }

}
