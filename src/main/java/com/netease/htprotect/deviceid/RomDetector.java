/*
 * Resolves one device identifier string per process and caches it, choosing a single reader from a
 * long chain of vendor-specific sources. The choice is made by comparing built-in strings against
 * Build.MANUFACTURER and Build.BRAND, by checking the text returned from
 * PackageUtils.callStaticString, by checking whether a file exists, and by checking the SDK level.
 * The cache uses two volatile fields in a double-checked lock on the PackageUtils class object,
 * and the first full resolution must run off the main thread. The private predicates at the end
 * bundle the same brand and property checks that resolveRom spells out inline.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

/**
 * ROM厂商检测
 */
public final class RomDetector {
    /**
     * Build values are read once when the class is initialised, so every later check compares
     * against these fixed snapshots.
     */
    private static final boolean isApi29 = (Build.VERSION.SDK_INT >= 29);
    private static final boolean isApi28 = (Build.VERSION.SDK_INT >= 28);
    private static final boolean isApi26 = (Build.VERSION.SDK_INT >= 26);
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private static final String manufacturer = Build.MANUFACTURER;
    private static final String brand = Build.BRAND;
    private static final String product = Build.PRODUCT;

    /**
     * cachedRom is written before resolved is set, so a thread that sees resolved as true through
     * the volatile read also sees the finished value.
     */
    private static volatile String cachedRom = null;
    private static volatile boolean resolved = false;

    /**
     * Returns the cached identifier after the first successful resolution. Any exception thrown by
     * a chosen reader leaves resolved false, so the next call tries the whole chain again.
     */
    public static String resolveRom(final Context context) {
        // The fast path comes before the main-thread check, so once a value is cached, calls from
        // the main thread return it without throwing.
        if (resolved) return cachedRom;

        // The lock is the PackageUtils class object rather than this class, so any other code that
        // synchronizes on PackageUtils.class waits for this resolution to finish.
        synchronized (PackageUtils.class) {
            // This second check stops a thread that waited for the lock from repeating work
            // another thread has already completed.
            if (resolved) return cachedRom;

            // 不允许在主线程调用
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalArgumentException(decryptString(new char[]{}, ""));
            }

            // This default stays in place whenever the selected branch has no reader for the
            // current conditions.
            String result = decryptString(new char[]{}, "");

            // When the file exists, this branch is final even on SDK levels below 31, where result
            // keeps the default and no later source is tried.
            if (PackageUtils.fileExists(decryptString(new char[]{}, ""))) {
                if (sdkVersion >= 31) {
                    result = PropertyIdReader.readPropertyId(context);
                }
            } else if (!TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""))) {
                result = PackageUtils.callStaticString(decryptString(new char[]{}, ""), "");
            } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                result = OaidConnector.fetchOaid(context);
            } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                    || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), "")))
                    && sdkVersion >= 30 && !hasNonEmptyProperty()) {
                result = DeviceIdHelper.getDeviceId(context);
            } else if (!(matchesBuildBrand(decryptString(new char[]{}, ""))
                    || matchesBuildBrand(decryptString(new char[]{}, "")))
                    && !hasNonEmptyProperty() && TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""))) {
                // 按厂商选择ID来源
                if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))) && isApi29) {
                    result = ServiceIdReader.readServiceId(context);
                } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || Build.DISPLAY.toUpperCase().contains(decryptString(new char[]{}, ""))) && isApi29) {
                    // The id is queried through the shared IdCache singleton using its aaidEntry
                    // field.
                    IdCache idCache = IdCache.getInstance();
                    result = idCache.queryId(context, idCache.aaidEntry);
                } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                    result = ProviderIdReader.readProviderId(context);
                } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || product.toUpperCase().startsWith(decryptString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), "")))
                        && sdkVersion >= 21) {
                    // Within this branch the reader depends on which packages are installed; if
                    // none of the three is present, result keeps the default.
                    if (PackageUtils.hasPackage(context, ServiceIdFetcher.decode(new char[]{}, ""))
                            || PackageUtils.hasPackage(context, ServiceIdFetcher.decode(new char[]{}, ""))) {
                        result = ServiceIdFetcher.getIdFromComponent(context);
                    } else if (PackageUtils.hasPackage(context, ActionIdFetcher.decode(new char[]{}, ""))) {
                        result = ActionIdFetcher.getIdFromAction(context);
                    }
                } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                    result = DeviceIdServiceFetcher.fetchIdFromService(context);
                } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""))) && isApi26) {
                    result = ProviderIdProvider.fetchIdFromProvider(context);
                } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))
                        || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), "")))
                        && sdkVersion >= 23) {
                    result = ReflectIdLookup.getId(context);
                } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                    result = ReflectiveIdReader.readIdReflectively(context);
                } else if (!TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), "")) && isApi29) {
                    result = RemoteIdReader.readRemoteId(context);
                } else if ((matchesBuildBrand(decryptString(new char[]{}, ""))
                        || matchesBuildBrand(decryptString(new char[]{}, ""))) && isApi29) {
                    result = AndroidIdProvider.getAndroidId(context);
                } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                    result = DeviceIdReader.getDeviceId(context);
                } else if (matchesBuildBrand(decryptString(new char[]{}, "")) && isApi29) {
                    result = DeviceIdProvider.getDeviceId(context);
                } else {
                    // The property is read once into value and then checked for emptiness before
                    // the case-insensitive comparison.
                    String value = PackageUtils.callStaticString(decryptString(new char[]{}, ""), "");
                    if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(decryptString(new char[]{}, "")) && isApi29) {
                        result = OaidProvider.getOaid(context);
                    } else if ((!TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""))
                            || matchesBuildBrand(decryptString(new char[]{}, ""))) && sdkVersion >= 32) {
                        result = SecureSettingsReader.readSecureSettingId(context);
                    } else if (PackageUtils.callStaticString(decryptString(new char[]{}, ""), "").contains(decryptString(new char[]{}, ""))
                            && sdkVersion >= 23) {
                        result = BinderIdReader.getId(context);
                    }
                }
            } else {
                result = ServiceIdLookup.getId(context);
            }

            // A null or empty result from any reader is replaced by the fallback string, so
            // callers get the fallback rather than an empty value.
            if (TextUtils.isEmpty(result)) {
                cachedRom = decryptString(new char[]{}, "");
            } else {
                cachedRom = result;
            }
            // resolved is set last, after cachedRom has its final value, which keeps the volatile
            // publication order the fast path relies on.
            resolved = true;
            return cachedRom;
        }
    }

    /**
     * Rewrites the given array in place, one char at a time, and returns a new String built from
     * it; the caller's array is changed as a side effect.
     */
    private static String decryptString(char[] array, String key) {
        int keyLen = key.length();
        for (int i = 0; i < array.length; i++) {
            char ch = array[i];
            // For chars above 0xff, only the low byte is XORed with the key char, so the high byte
            // survives and the result stays above 0xff.
            if (ch > 0xff) {
                ch ^= (key.charAt(i % keyLen) & 0xFF);
                array[i] = (char) (ch & 0xFFFF);
            } else {
                // This line rotates the byte right by one; for example, 0x41 becomes 0xA0.
                int v = (ch << 7 | ch >> 1) & 0xff;
                // Because + binds tighter than & and & binds tighter than ^, this evaluates ((v +
                // i) & 0xff) ^ i, which makes the output depend on the position.
                v = (v + i & 0xff ^ i) & 0xff;
                v = v + 97 & 0xff;
                // The two shifted parts share no bits, so the XOR acts as a second one-bit right
                // rotation.
                v = (v << 7 & 0xff ^ v >> 1 & 0xff) & 0xff;
                v = v - 159 & 0xff;
                // This line rotates the byte left by five bits, which is the same as rotating
                // right by three.
                v = (v << 5 & 0xff | v >> 3 & 0xff) & 0xff;
                // The final XOR with the key char is masked to a byte, so every char in this path
                // ends up in the range 0 to 0xff.
                array[i] = (char) ((v ^ key.charAt(i % keyLen)) & 0xff & 0xff);
            }
        }
        return new String(array);
    }

    private static boolean isTargetBrand() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    /**
     * Returns false for null or empty input; otherwise the match is a case-insensitive equality
     * with either the manufacturer or the brand, not a substring test.
     */
    private static boolean matchesBuildBrand(String str) {
        if (str == null || str.isEmpty()) return false;
        return str.equalsIgnoreCase(manufacturer) || str.equalsIgnoreCase(brand);
    }

    private static boolean isVendorMatch() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    /**
     * Repeats the condition resolveRom uses before querying IdCache, including the upper-cased
     * display substring test.
     */
    private static boolean isVendorOrDisplay() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || Build.DISPLAY.toUpperCase().contains(decryptString(new char[]{}, ""));
    }

    private static boolean isPrimaryVendor() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean isSecondaryVendor() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean isAnyVendorPair() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean isVendorPairOrDisplay() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean hasVendorOrProperty() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean hasSystemProperty() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean hasNonEmptyProperty() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean isAnyOfThreeVendors() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    /**
     * Repeats the condition of the package-based branch, combining brand matches, an upper-cased
     * product prefix and a non-empty property.
     */
    private static boolean isVendorOrProductOrProperty() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || product.toUpperCase().startsWith(decryptString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean isVendorOrPropertySet() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean hasProperty() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean isAnyVendorOrProperty() {
        return matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""))
                || !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    private static boolean isVendorBrandOnly() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean hasPropertyValue() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    /**
     * Calls contains directly on the returned text, with no emptiness check first.
     */
    private static boolean propertyContainsToken() {
        return PackageUtils.callStaticString(decryptString(new char[]{}, ""), "").contains(decryptString(new char[]{}, ""));
    }

    private static boolean hasPropertyOrVendor() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""))
                || matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    private static boolean isBrandAlias() {
        return matchesBuildBrand(decryptString(new char[]{}, ""));
    }

    /**
     * Reads the value once and requires it to be non-empty before the case-insensitive comparison.
     */
    private static boolean propertyEqualsToken() {
        String val = PackageUtils.callStaticString(decryptString(new char[]{}, ""), "");
        return !TextUtils.isEmpty(val) && val.equalsIgnoreCase(decryptString(new char[]{}, ""));
    }

    private static boolean hasPropertyValueAlt() {
        return !TextUtils.isEmpty(PackageUtils.callStaticString(decryptString(new char[]{}, ""), ""));
    }

    /**
     * Despite its name, this returns true only when the named file exists, with no property read
     * and no check of any value.
     */
    private static boolean propertyIsTrue() {
        return PackageUtils.fileExists(decryptString(new char[]{}, ""));
    }
}
