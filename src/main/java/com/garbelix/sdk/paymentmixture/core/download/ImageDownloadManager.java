/*
 * Merges image downloads so that all requests for one URL share a single ImageDownloadHelper
 * download. pendingRequests maps each URL to the requests waiting on it. The first caller inserts
 * the list and starts the download, and later callers append to it. On completion the entry is
 * removed, and every waiting request gets the same path or error. For example, three requests for
 * one URL that arrive while it downloads cause one transfer and three onSuccess calls.
 */
package com.garbelix.sdk.paymentmixture.core.download;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloadManager {

    private static final String TAG = "ImageDownloadManager";

    /**
     * An entry exists only while a download for that URL is running; each list is guarded by
     * synchronizing on the list itself.
     */
    private static final ConcurrentHashMap<String, List<ImageDownloadRequest>> pendingRequests
            = new ConcurrentHashMap<>();

    /**
     * Asynchronously download a single image, sharing an in-progress download of the same URL.
     *
     * @param request Download request containing URL and callback
     */
    public static void downloadImageAsync(final ImageDownloadRequest request) {
        final String url = request.getImageUrl();
        // A null URL fails at once with IllegalArgumentException and is never queued.
        if (url == null) {
            request.getCallback().onFailure(request, new IllegalArgumentException("no image url"));
            return;
        }

        List<ImageDownloadRequest> callbackList = new ArrayList<>();
        callbackList.add(request);
        // putIfAbsent lets exactly one caller insert a new list; a null result means this request
        // owns the download.
        List<ImageDownloadRequest> existing = pendingRequests.putIfAbsent(url, callbackList);

        if (existing != null) {
            boolean stale;
            synchronized (existing) {
                // A finished download removes its entry before copying the list, so a list no
                // longer in the map has already been dispatched. A request added to it would never
                // be answered, so the request starts over and either joins a newer download or
                // starts one.
                stale = pendingRequests.get(url) != existing;
                if (!stale) {
                    existing.add(request);
                }
            }
            if (stale) {
                downloadImageAsync(request);
                return;
            }
            PLogUtils.d(TAG, "Download already in progress, queued callback. url=" + url
                    + " pendingCount=" + existing.size());
            return;
        }

        PLogUtils.d(TAG, "Start downloading image. url=" + url);
        ImageDownloadHelper.downloadImage(PaymentMixture.getContext(), url,
                new ImageDownloadHelper.OnDownloadListener() {
                    @Override
                    public void onComplete(String path) {
                        // The entry is removed first, and the list is then copied under its lock.
                        // Any request added before the copy is therefore answered, and any later
                        // one sees its list as stale and retries. Callbacks run outside the lock,
                        // and requests with no callback are skipped.
                        List<ImageDownloadRequest> waitingList = pendingRequests.remove(url);
                        if (waitingList == null) {
                            PLogUtils.w(TAG, "onComplete: waitingList already removed, url=" + url);
                            return;
                        }
                        List<ImageDownloadRequest> snapshot;
                        synchronized (waitingList) {
                            snapshot = new ArrayList<>(waitingList);
                        }
                        PLogUtils.d(TAG, "Download success, dispatching to " + snapshot.size()
                                + " callback(s). url=" + url + " path=" + path);
                        for (ImageDownloadRequest pending : snapshot) {
                            if (pending.getCallback() != null) {
                                pending.getCallback().onSuccess(pending, path);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        List<ImageDownloadRequest> waitingList = pendingRequests.remove(url);
                        if (waitingList == null) {
                            PLogUtils.w(TAG, "onError: waitingList already removed, url=" + url);
                            return;
                        }
                        List<ImageDownloadRequest> snapshot;
                        synchronized (waitingList) {
                            snapshot = new ArrayList<>(waitingList);
                        }
                        PLogUtils.e(TAG, "Download failed, dispatching error to " + snapshot.size()
                                + " callback(s). url=" + url + " error=" + msg);
                        // One exception built from the message is shared by all waiting requests.
                        Exception e = new Exception(msg);
                        for (ImageDownloadRequest pending : snapshot) {
                            if (pending.getCallback() != null) {
                                pending.getCallback().onFailure(pending, e);
                            }
                        }
                    }
                });
    }

    /**
     * Asynchronously download multiple images.
     *
     * @param requests List of download requests
     */
    public static void downloadImagesAsync(final List<ImageDownloadRequest> requests) {
        PLogUtils.d(TAG, "downloadImagesAsync: count=" + requests.size());
        // Each request goes through downloadImageAsync, so duplicate URLs in the list share one
        // download.
        for (ImageDownloadRequest request : requests) {
            downloadImageAsync(request);
        }
    }
}
