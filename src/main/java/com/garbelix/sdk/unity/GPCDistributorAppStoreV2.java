/*
 * Sends the player to rate the app. If the store app whose package is bundleId is installed, it
 * opens a market details link for this app's own package, aimed at that store app; otherwise, or
 * when that launch throws, it opens webURL in a browser. The in-app review path counts its uses in
 * a local cache file and, once the stored count reaches three, opens the store instead. The
 * confirmation path shows a dialog first and opens the store only on the positive button. Every
 * path, including field setup at construction, uses UnityPlayer.currentActivity.
 */
package com.garbelix.sdk.unity;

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

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.utils.common.GPCLocalizationHelper;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GPCDistributorAppStoreV2 {

    private static final String TAG = "GPCDistributorAppStoreV2";

    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    private static final String RATE_TIME_PRE_YEAR_KEY = "rate_time_pre_year";
    private static final int RATE_MAX_TIME_PRE_YEAR_KEY = 3;

    private String name;
    private String gameID;
    private String bundleId;
    private String webURL;

    /**
     * Built when the object is constructed, so UnityPlayer.currentActivity must already be set by
     * then.
     */
    private LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);

    public GPCDistributorAppStoreV2(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    /**
     * 进入渠道商商店, 进行评分等操作
     */
    public void openStore() {
        LogUtils.i(TAG, "openStore v2");
        String chartBundleId = bundleId;
        if (isMarketInstall(chartBundleId))
            openStore(getAppPackageName(), chartBundleId);
        else
            openBrowser();
    }

    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog v2");
        // True only when the store app is installed and the device runs API 21 (Lollipop) or
        // later.
        return isMarketInstall(bundleId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void openInAppRattingDailog() {
        LogUtils.i(TAG, "openInAppRattingDailog v2");
        // Holds how many in-app review requests have been made. For example, once three calls have
        // each stored an increment, the value read is 3, so the fourth call goes to openStore().
        int pre_year_time = localStorage.readInt(RATE_TIME_PRE_YEAR_KEY);
        if (pre_year_time >= RATE_MAX_TIME_PRE_YEAR_KEY) {
            this.openStore();
            return;
        }
        // The count is written before the review is requested, so a request that later fails still
        // uses one of the three allowed attempts.
        localStorage.writeInt(RATE_TIME_PRE_YEAR_KEY, ++pre_year_time);
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // When requestReviewFlow fails, nothing else happens: there is no store or browser
            // fallback here.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {

                });
            }
        });
    }

    /**
     * 弹窗提示去应用商店为应用评分
     *
     * @param confirmationListener
     */
    public void openStoreWithConfirmation(DistributorAppStore.GPCAppRatingConfirmationListener confirmationListener) {
        LogUtils.i(TAG, "openStoreWithConfirmation v2");
        // String.format puts name into the localized "goto_market_tip" template looked up for
        // gameID, and the button labels are looked up for the same gameID.
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmationListener.onCancel();
                    }
                }).setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener hears of the confirmation before the store is opened.
                        confirmationListener.onOK();
                        openStore();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
        // The message view is looked up after show(), because the dialog builds its views only
        // when it is shown.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
            // default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtils.i(TAG, "openStoreWithConfirmation —— set center");
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } else
            LogUtils.i(TAG, "openStoreWithConfirmation —— messageText is null");
    }

    private void openStore(String packageName, String chartPackageName) {
        try {
            // An empty package name returns silently, without falling back to the browser.
            if (TextUtils.isEmpty(packageName)) return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Setting the package sends the intent only to the chosen store app, not to any other
            // app that handles market links.
            if (!TextUtils.isEmpty(chartPackageName))
                intent.setPackage(chartPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser();
        }
    }

    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    private boolean isMarketInstall(String bundleId) {
        // Gathers the names of every installed package; a null list leaves the list empty, so the
        // result is false.
        List<PackageInfo> pkgList = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(0);
        // 保存所有应用包名
        List<String> packages = new ArrayList<String>();
        if (pkgList != null)
            for (PackageInfo pinfo : pkgList) {
                packages.add(pinfo.packageName);
            }
        // Needs an exact match of the full package name.
        return packages.contains(bundleId);
    }

    private void openBrowser() {
        Intent gotoStore = new Intent();
        gotoStore.setAction(Intent.ACTION_VIEW);
        gotoStore.setData(Uri.parse(webURL));
        UnityPlayer.currentActivity.startActivity(gotoStore);
    }

}
