/*
 * Produces an advertising identifier with a limit flag by trying sources in order. On API 24 and
 * above, fetchOaid first reads two Settings.Global values. If both are non-empty, it returns them
 * and queues a ContextRunnable on the shared executor. Otherwise readFromSource uses the content
 * provider only when the metadata version of the package picked by
 * PackageChecker.detectVendorState is at least 30462100 and the provider's app shares this app's
 * signature or is a system app. In every other case it binds that same package's service. Failures
 * are swallowed and turn into null or an IdResult holding defaultValue with the limit flag set.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OaidProvider {

    final static Uri providerUri;
    private final static String settingsIdKey = decode(new char[]{}, "");
    private final static String settingsLimitKey = decode(new char[]{}, "");

    /**
     * Stands in for the id in fallback results, and a provider id equal to it (ignoring case) is
     * treated as limited.
     */
    public final static String defaultValue = decode(new char[]{}, "");

    static {
        // The authority part of this Uri is what isProviderTrusted resolves to find the owning
        // app.
        providerUri = new Uri.Builder()
                .scheme(decode(new char[]{}, ""))
                .authority(decode(new char[]{}, ""))
                .path(decode(new char[]{}, ""))
                .build();
    }

    /**
     * Returns null when every source fails on the service path; the limit flag is dropped at this
     * point.
     */
    public static String getOaid(Context context) {
        IdResult result = fetchOaid(context);
        if (result == null) {
            return null;
        }
        return result.oaid;
    }

    /**
     * Trust requires checkSignatures to report SIGNATURE_MATCH against this app, or FLAG_SYSTEM on
     * the provider's app. A missing authority, unresolved provider, absent ApplicationInfo, empty
     * package name or any exception gives false.
     */
    private static boolean isProviderTrusted(Context context, Uri providerUri) {
        if (context == null || providerUri == null) {
            return false;
        }

        try {
            String authority = providerUri.getAuthority();
            if (authority == null) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            ProviderInfo providerInfo = pm.resolveContentProvider(authority, 0);
            if (providerInfo == null) {
                return false;
            }
            ApplicationInfo providerApp = providerInfo.applicationInfo;
            if (providerApp == null) {
                return false;
            }

            String targetPackage = providerApp.packageName;
            if (TextUtils.isEmpty(targetPackage)) {
                return false;
            }

            return pm.checkSignatures(context.getPackageName(), targetPackage) == PackageManager.SIGNATURE_MATCH
                    || (providerApp.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Reads an integer metadata entry from the package chosen by detectVendorState. Going through
     * toString before parsing accepts both Integer and String values, e.g. "30462100" becomes
     * 30462100. A null context, uninstalled package, absent metadata or key, or an unparsable
     * value all give -1.
     */
    static int getMetaVersion(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    PackageChecker.detectVendorState(context),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object versionObj = ai.metaData.get(decode(new char[]{}, ""));
                if (versionObj != null) {
                    return Integer.parseInt(versionObj.toString());
                }
            }
        } catch (Throwable ignore) {
        }
        return -1;
    }

    private static IdResult fetchOaid(Context context) {
        // Settings.Global reading is attempted only on API 24 (N) and above; older devices go
        // straight to readFromSource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String id = Settings.Global.getString(context.getContentResolver(), settingsIdKey);
                String idLimit = Settings.Global.getString(context.getContentResolver(), settingsLimitKey);

                // Both values must be non-empty. idLimit goes through Boolean.parseBoolean, so
                // anything other than a case-insensitive "true" means not limited.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(idLimit)) {
                    // The task is queued and not awaited. Under DiscardPolicy it is silently
                    // dropped once the pool is saturated.
                    executor.execute(new ContextRunnable(context));
                    return new IdResult(id, Boolean.parseBoolean(idLimit));
                }
            } catch (Throwable ignored) {
            }
        }
        // Reached on older API levels, when either setting is empty, or after an exception.
        return readFromSource(context);
    }

    /**
     * Reads the id from the content provider or, where that is not usable, from the service.
     */
    static IdResult readFromSource(Context context) {
        // The content provider is only used from this metadata version on and when it is trusted.
        boolean useProvider = context != null &&
                OaidProvider.providerUri != null &&
                getMetaVersion(context) >= 30462100 &&
                isProviderTrusted(context, OaidProvider.providerUri);
        if (useProvider) {
            return readFromProvider(context);
        } else {
            return readFromService(context);
        }
    }

    static IdResult readFromProvider(Context context) {
        // Repeats the readFromSource gate, so a direct caller also gets the version and trust
        // checks. If they fail, it returns defaultValue marked as limited.
        boolean useProvider = context != null &&
                OaidProvider.providerUri != null &&
                getMetaVersion(context) >= 30462100 &&
                isProviderTrusted(context, OaidProvider.providerUri);
        if (!useProvider) {
            return new IdResult(defaultValue, true);
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(providerUri, null, null, null, null);
            // An empty or null cursor yields the limited default rather than null.
            if (cursor == null || !cursor.moveToFirst()) {
                return new IdResult(defaultValue, true);
            }

            // Throws IllegalArgumentException when a column is absent; the catch below turns that
            // into the limited default.
            int idIndex = cursor.getColumnIndexOrThrow(decode(new char[]{}, ""));
            int limitIndex = cursor.getColumnIndexOrThrow(decode(new char[]{}, ""));

            String id = cursor.getString(idIndex);
            String limit = cursor.getString(limitIndex);

            // The result is limited if either condition holds. For example, an id matching
            // defaultValue with limit "false" is still marked limited.
            IdResult idResult = new IdResult(id,
                    defaultValue.equalsIgnoreCase(id) || Boolean.parseBoolean(limit));
            return idResult;
        } catch (Throwable t) {
            return new IdResult(defaultValue, true);
        } finally {
            // Runs on every exit, including the early returns where cursor may still be null.
            PackageUtils.closeQuietly(cursor);
        }
    }

    static IdResult readFromService(Context context) {
        try {
            // Throws NameNotFoundException when the chosen package is not installed, ending in
            // null before any bind is attempted.
            context.getPackageManager().getPackageInfo(PackageChecker.detectVendorState(context), PackageManager.GET_META_DATA);

            BinderQueueConnection connection = new BinderQueueConnection();

            Intent intent = new Intent(decode(new char[]{}, ""));
            // Restricting the intent to the chosen package means only that app's service can match
            // the action.
            intent.setPackage(PackageChecker.detectVendorState(context));


            // When binding is refused, it returns null without calling unbindService.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }

            try {
                if (connection.bound) {
                    throw new IllegalStateException();
                }
                connection.bound = true;

                // The binder handed over by the connection is wrapped with Stub.asInterface to
                // make the remote calls below.
                IOpenDeviceIdentifierService service = IOpenDeviceIdentifierService.Stub.asInterface((IBinder) connection.awaitBinder());

                // Two separate remote calls are made; a failure in either, including
                // RemoteException, returns null through the catch.
                IdResult idResult = new IdResult(service.getOaid(), service.isSupported());

                return idResult;
            } catch (Exception ignored) {
                return null;
            } finally {
                try {
                    // Unbinding in finally releases the connection whether the remote calls
                    // succeeded or failed; errors from unbinding are ignored.
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static final class IdResult {

        private final boolean limitEnabled;
        final String oaid;

        public IdResult(String oaid, boolean limitEnabled) {
            this.oaid = oaid;
            this.limitEnabled = limitEnabled;
        }
    }

    static final class PackageChecker {

        /**
         * Returns null for an empty package name, null context, null PackageManager, or any lookup
         * exception such as NameNotFoundException.
         */
        private static PackageInfo getPackageInfoOrNull(Context context, String packageName) {
            if (TextUtils.isEmpty(packageName) || context == null) {
                return null;
            }
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return null;
                }

                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                return info;
            } catch (Exception ignore) {
                return null;
            }
        }

        // Returns the package of the first installed candidate, or a fallback.
        public static String detectVendorState(Context context) {
            final String firstCandidate = decode(new char[]{}, "");
            boolean hasFirst = getPackageInfoOrNull(context, decode(new char[]{}, "")) != null;
            if (hasFirst) {
                return firstCandidate;
            }

            final String secondCandidate = decode(new char[]{}, "");
            boolean hasSecond = getPackageInfoOrNull(context, decode(new char[]{}, "")) != null;
            if (hasSecond) {
                return secondCandidate;
            }

            final String thirdCandidate = decode(new char[]{}, "");
            boolean hasThird = getPackageInfoOrNull(context, decode(new char[]{}, "")) != null;
            if (hasThird) {
                return thirdCandidate;
            }


            final String fallback = decode(new char[]{}, "");
            return fallback;
        }
    }

    /**
     * With zero core threads and a 2048-slot queue, the executor starts a single worker and queues
     * the rest. A second and third thread start only after the queue holds 2048 tasks. Beyond
     * that, new tasks are discarded.
     */
    public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(0,
            3,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(2048),
            new ThreadPoolExecutor.DiscardPolicy());


    // Decodes an obfuscated string in place using the given key.
    public static String decode(char[] chars,String key) {
        int keyLen = key.length();
        for(int i=0; i<chars.length; i++){
            if(chars[i] > 0xFF){
                chars[i] = (char) ((chars[i] ^ (0xFF & key.charAt(i % keyLen))) & 0xFFFF);
            } else {
                int temp = (chars[i]<<7 | chars[i]>>1)&0xFF;
                temp = ((temp + i)&0xFF ^ i) & 0xFF;
                temp = (temp + 41)&0xFF;
                temp = ((temp<<7 & 0xFF) ^ (temp>>1 & 0xFF))&0xFF;
                temp = (temp-215)&0xFF;
                temp = ((temp<<5) & 0xFF | (temp>>3)&0xFF)&0xFF;
                chars[i] = (char) ((temp ^ (0xFF & key.charAt(i % keyLen)))&0xFF&0xFF);
            }
        }
        return new String(chars);
    }

}
