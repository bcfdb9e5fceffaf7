/*
 * Sends the player to a store page or web page to rate the app, or asks for an in-app review. A
 * market app counts as present when a package named bundleId is installed. In that case openStore
 * builds a market details URI for this app and limits it to that package. An absent market app or
 * any launch failure falls back to webURL in a browser. The in-app review path keeps a counter in
 * local storage and switches to the store once the counter reaches its limit, while the
 * confirmation path opens the store only from the positive button.
 */
package com.garbelix.wrapper.sdk.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class DistributorAppStore {
    private static final String TAG = "DistributorAppStore";

    private String name;
    private String gameID;
    private String bundleId;
    private String webURL;

    /**
     * Built when an instance is created, so UnityPlayer.currentActivity must already be non-null
     * at construction. Reading the constant declared below is legal because it is a compile-time
     * constant.
     */
    private LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);

    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    private static final String RATE_TIME_PRE_YEAR_KEY = "rate_time_pre_year";
    /**
     * Once the stored counter reaches this value, openInAppRattingDailog opens the store instead
     * of requesting a review.
     */
    private static final int RATE_MAX_TIME_PRE_YEAR_KEY = 3;

    /**
     * onOK runs just before the store opens from the positive button and onCancel from the
     * negative one; cancelling the dialog with back calls neither.
     */
    public interface GPCAppRatingConfirmationListener {
        void onOK();

        void onCancel();
    }

    public DistributorAppStore(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    public void openStore() {
        LogUtils.i(TAG, "openStore start");
        if (isMarketInstall(bundleId)) {
            openStore(getAppPackageName(), bundleId);
        } else {
            openBrowser();
        }
    }

    /**
     * Does not look at the review counter, so it can return true even when openInAppRattingDailog
     * would go to the store.
     */
    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog");
        return isMarketInstall(bundleId) && Build.VERSION.SDK_INT >= 21;
    }

    public void openInAppRattingDailog() {
        LogUtils.i(TAG, "openInAppRattingDailog");

        // With a stored count of 2, the count is below 3, so 3 is written and a review is
        // requested; the next call reads 3 and opens the store.
        int time = localStorage.readInt(RATE_TIME_PRE_YEAR_KEY);
        if (time >= RATE_MAX_TIME_PRE_YEAR_KEY) {
            openStore();
            return;
        } else {
            // The counter is raised before the request, so a request that later fails still uses
            // up one attempt.
            localStorage.writeInt(RATE_TIME_PRE_YEAR_KEY, time + 1);
        }
        final ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // A failed request ends here and opens neither the store nor the browser.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // The activity is read again when the request finishes, so the flow launches
                    // on whatever activity is current then.
                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Nothing to do once the review flow has finished.
                        }
                    });
                }
            }
        });
    }


    /**
     * The listener is called without a null check, so it must be non-null before either button can
     * be pressed.
     */
    public void openStoreWithConfirmation(GPCAppRatingConfirmationListener listener) {
        LogUtils.i(TAG, "openStoreWithConfirmation");
        final GPCAppRatingConfirmationListener finalListener = listener;
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalListener.onCancel();
                            }
                        })
                .setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalListener.onOK();
                                openStore();
                            }
                        })
                .create();
        dialog.setCancelable(true);
        dialog.show();

        // The message view is looked up only after show(), because the dialog does not build its
        // views until then.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            // setTextAlignment exists only from API 17, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= 17) {

                LogUtils.i(TAG, "openStoreWithConfirmation —— set center");
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

        } else {
            LogUtils.i(TAG, "openStoreWithConfirmation —— messageText is null");
        }
    }

    /**
     * With an empty app package nothing is launched and the browser is not used. With an empty
     * market package, any app that handles the URI may open it.
     */
    private void openStore(String appPackageName, String marketPackageName) {
        LogUtils.i(TAG, "openStore");
        try {
            if (TextUtils.isEmpty(appPackageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackageName)) {
                intent.setPackage(marketPackageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception anfe) {
            anfe.printStackTrace();
            openBrowser();
        }
    }

    private String getAppPackageName() {
        String appPackageName = UnityPlayer.currentActivity.getPackageName(); // getPackageName() from Context or Activity object
        return appPackageName;
    }

    /**
     * Collects every installed package name and checks whether the given one is among them; a null
     * list yields false.
     */
    private boolean isMarketInstall(String marketPackageName) {
        List<PackageInfo> packageInfoList = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(0);
        List<String> installList = new ArrayList<>();
        if (packageInfoList != null) {
            for (PackageInfo pi : packageInfoList) {
                installList.add(pi.packageName);
            }
        }
        return installList.contains(marketPackageName);
    }

    /**
     * Starts the implicit view action on webURL from the current activity, with no catch around
     * the launch.
     */
    private void openBrowser() { // 使用浏览器打开指定评价网址
        LogUtils.i(TAG, "openBrowser");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(webURL);
        intent.setData(content_url);
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
