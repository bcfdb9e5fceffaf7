/*
 * Static helpers that hand URLs, email drafts, images and text to other apps through implicit
 * Intents started on a caller-supplied Context. The URL and email methods catch any exception and
 * log it, so an Intent that no app handles fails quietly; shareImage and share let exceptions
 * reach the caller. getShareTextIntent and getShareTextImageIntent only build chooser Intents,
 * with FLAG_ACTIVITY_NEW_TASK added through getIntent, and leave starting them to the caller.
 */
package com.garbelix.webview.wrapper.sdk.webview.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.garbelix.wrapper.util.LogUtils;

import java.io.File;

public class GPCWebviewHelper {

    private static final String TAG = "GPCWebviewHelper";

    /**
     * Both showURL overloads forward to the matching showURLWithOuterView, and the overload is
     * chosen by the static type of the first argument.
     */
    public static void showURL(Context context, String url) {
        showURLWithOuterView(context, url);
    }

    public static void showURL(Activity activity, String url) {
        showURLWithOuterView(activity, url);
    }

    /**
     * 呼叫外部瀏覽器
     *
     * @param activity activity
     * @param url      url
     */
    public static void showURLWithOuterView(final Activity activity, final String url) {
        try {
            // Uri.parse does no validation; a string that no app can open surfaces as
            // ActivityNotFoundException from startActivity, which the catch logs.
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * 呼叫外部瀏覽器
     *
     * @param context context
     * @param url      url
     */
    public static void showURLWithOuterView(final Context context, final String url) {
        try {
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // No FLAG_ACTIVITY_NEW_TASK is set here, unlike shareImage; Android can reject a start
            // from a non-Activity Context without it, and that exception is caught and logged.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Send Email through a mailto chooser
     *
     * @param context
     * @param title
     * @param email
     * @param content
     */
    public static void sendEmailWithSystem(Context context, String title, String email, String content) {
        try {
            Uri uri = Uri.parse("mailto:" + email);
            // ACTION_SENDTO with a mailto: data Uri limits the chooser to apps that handle mailto
            // links; subject and body are added only when non-empty.
            Intent it = new Intent(Intent.ACTION_SENDTO);
            if (!TextUtils.isEmpty(title)) {
                it.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (!TextUtils.isEmpty(content)) {
                it.putExtra(Intent.EXTRA_TEXT, content);
            }
            it.setData(uri);
            context.startActivity(Intent.createChooser(it, "Send Email"));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public static void sendEmailWithAllApps(Context context, String title, String email, String content) {
        try {
            // ACTION_SEND with MIME type message/rfc822 targets apps that declare that email type,
            // and the recipient goes into EXTRA_EMAIL as a one-element array.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(title)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (!TextUtils.isEmpty(content)) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            }
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // If starting the chooser fails, this falls back to the mailto route, which logs its
            // own failure, so the caller gets no exception from either path.
            sendEmailWithSystem(context, title, email, content);
        }
    }

    public static void shareImage(Context context, String title, String authority, String path) {
        File imageFile = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri =
                    FileProvider.getUriForFile(context, authority, imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, title);
        // NEW_TASK lets the chooser start from a Context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void shareImage(Context context, String title, String path) {
        // For package com.example.app the authority becomes com.example.app.gpc.sdk.share, which
        // must equal the authority a FileProvider is registered under, or getUriForFile throws.
        String authority = context.getPackageName() + ".gpc.sdk.share";
        LogUtils.i(TAG, "shareImage authority : " + authority);
        shareImage(context, title, authority, path);
    }

    public static void share(Context context, String title, String content, String packageName) {

        new Intent();

        // getShareTextIntent already returns a chooser with NEW_TASK set; here it is wrapped again
        // in an untitled chooser before being started.
        Intent chooser = Intent.createChooser(getShareTextIntent(title,content), null);
        context.startActivity(chooser);
    }

    /**
     * get share text intent
     *
     * @param sendTitle
     * @param sendContent
     * @return
     */
    public static Intent getShareTextIntent(final String sendTitle, final String sendContent) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The body is always put, even when null; the title extra is added only when non-empty.
        intent.putExtra(Intent.EXTRA_TEXT, sendContent);
        if (!TextUtils.isEmpty(sendTitle)) {
            intent.putExtra(Intent.EXTRA_TITLE, sendTitle);
        }

        // Returns a chooser with an empty title; passing true makes getIntent add
        // FLAG_ACTIVITY_NEW_TASK.
        return getIntent(Intent.createChooser(intent, ""), true);
    }

    /**
     * get share image intent
     *
     * @param uri
     * @return
     */
    public static Intent getShareImageIntent(final Uri uri) {
        // Delegates with empty text, so the image Intent still carries an empty EXTRA_TEXT.
        return getShareTextImageIntent("", uri);
    }

    /**
     * get share image intent
     *
     * @param sendContent
     * @param uri
     * @return
     */
    public static Intent getShareTextImageIntent(final String sendContent, final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, sendContent);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");

        // Same wrapping as the text variant: an untitled chooser with FLAG_ACTIVITY_NEW_TASK
        // added.
        return getIntent(Intent.createChooser(intent, ""), true);
    }

    /**
     * get intent instance from share intent
     *
     * @param intent
     * @param isActivityContext
     * @return
     */
    private static Intent getIntent(final Intent intent, final boolean isActivityContext) {
        // Adds FLAG_ACTIVITY_NEW_TASK only when the flag is true; addFlags returns the same
        // Intent, so both branches return the instance passed in.
        return isActivityContext ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }

}
