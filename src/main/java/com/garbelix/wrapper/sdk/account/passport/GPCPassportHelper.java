/*
 * Launches the passport sign-in flow in one of two ways: a view intent on a custom-scheme URI for
 * an external app, or the SDK's own web view activity, which gets a parameters proxy. Both are
 * started from Unity's current activity with the caller's request code, so the outcome arrives in
 * that activity's onActivityResult.
 */
package com.garbelix.wrapper.sdk.account.passport;

import android.content.Intent;
import android.net.Uri;

import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportParamsDefaultProxy;
import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.UtilTool;
import com.unity3d.player.UnityPlayer;

public class GPCPassportHelper {

    private static final String TAG = "GPCPassportHelper";

    public static void enterNativeApp(int requestCode, int scenario, String gameId, String secretKey, boolean isForAudting, String apiVersion, String family) {
        // Both the scheme and the host prefix come from UtilTool.getConcealWord(). Values are
        // concatenated without URL encoding, and isForAudting is sent as 1 or 0.
        Uri uri = Uri.parse(UtilTool.getConcealWord() + "://" + UtilTool.getConcealWord() + "gameassistant/auth?scenario=" + scenario + "&gameid=" + gameId + "&secrekey=" + secretKey + "&for_audting=" + (isForAudting ? 1 : 0) + "&version=" + apiVersion + "&family=" + family);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
    }

    public static void enterWeb(int requestCode, int scenario, String gameId, String secretKey, boolean isForAudting, String apiVersion, String udid, String uiid, String userAgent, int mainColor, String family, String familyAlias, String i18n) {
        LogUtils.i(TAG, "enterWeb family:" + family);
        LogUtils.i(TAG, "enterWeb userAgent:" + userAgent);
        // OR-ing with 0xFF000000 forces a fully opaque alpha, so 0x3366CC becomes 0xFF3366CC.
        GPCPassportParamsDefaultProxy passportParamsDefaultProxy = new GPCPassportParamsDefaultProxy(scenario, gameId, secretKey, isForAudting, apiVersion, udid, uiid, userAgent, mainColor|0xFF000000, family, familyAlias);
        GPCPassportWebViewActivity.startActivityForResult(UnityPlayer.currentActivity, requestCode, passportParamsDefaultProxy, i18n);
    }

}
