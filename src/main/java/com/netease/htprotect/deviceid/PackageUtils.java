/*
 * Package-manager, file and reflection helpers used by the identifier readers, plus hashing of an
 * app's signing certificate. getSignatureHash reads signatures through getSignatures and turns the
 * first one into a lowercase hex digest in digestSignature. The digest algorithm's name is decoded
 * once, when the class loads. Each lookup helper catches its exceptions and answers false, null or
 * a given default instead of throwing.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class PackageUtils {
    /**
     * Decoded during class initialization; digestSignature passes it to MessageDigest.getInstance,
     * so a name the platform does not know makes every hash null.
     */
    private static final String digestAlgorithm = decode(new char[]{}, "");

    /**
     * Swallows any Throwable from close, errors included; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    public static boolean hasPackage(Context c, String packageName) {
        try {
            // getPackageInfo throws for an uninstalled package, which the catch turns into false.
            return c.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean fileExists(String fileName) {
        try {
            File file = new File(fileName);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasProvider(Context c, String provider) {
        try {
            // resolveContentProvider returns null when no provider has that authority.
            return c.getPackageManager().resolveContentProvider(provider, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }


    private static Signature[] getSignatures(Context c, String packageName) {
        try {
            PackageManager pm = c.getPackageManager();
            // GET_SIGNATURES fills packageInfo.signatures; a missing package or any other failure
            // returns null.
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignatureHash(Context c, String packageName) {
        Signature[] sigs = getSignatures(c, packageName);
        // Only the first signature is hashed, so a package with several signers is identified by
        // whichever one the package manager lists first.
        if (sigs != null && sigs.length > 0) {
            return digestSignature(sigs[0]);
        } else {
            return null;
        }
    }

    // reflectively calls a static (String, String) lookup; falls back to the default on failure
    public static String callStaticString(String key, String defaultValue) {
        try {
            // getMethod finds only public (String, String) methods; invoke ignores the cls
            // receiver for a static method. A null result is returned as is, and only exceptions
            // give defaultValue.
            Class<?> cls = Class.forName(decode(new char[]{}, ""));
            Method mtd = cls.getMethod(decode(new char[]{}, ""), String.class,
                    String.class);
            return (String) mtd.invoke(cls, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same scheme as the other decode copies with its own constants, 160 and 96; it mutates the
     * array it is given.
     */
    private static String decode(char[] encodedChars, String key) {
        int keyLength = key.length();
        for (int i = 0; i < encodedChars.length; i++) {
            char ch = encodedChars[i];
            if (ch > 255) {
                encodedChars[i] = (char) ((ch ^ (key.charAt(i % keyLength) & 0x00FF)) & 0xFFFF);
            } else {
                int rotated = ((((ch << 7) | (ch >> 1)) & 0xFF) + i) & 0xFF;
                int mixed = (((rotated ^ i) & 0xFF) + 160) & 0xFF;
                int shuffled = ((((mixed << 7) & 0xFF) ^ ((mixed >> 1) & 0xFF)) - 96) & 0xFF;
                encodedChars[i] = (char) (((((shuffled << 5) & 0xFF) | ((shuffled >> 3) & 0xFF)) ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }
        return new String(encodedChars);
    }

    private static String digestSignature(Signature info) {
        // hex string of the signature digest
        byte[] bytes = info.toByteArray();
        try {
            MessageDigest digester = MessageDigest.getInstance(digestAlgorithm);
            bytes = digester.digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte aByte : bytes) {
                // Adding 0x100 forces three hex digits so substring(1, 3) keeps a leading zero:
                // 0x0A becomes 0x10A, then "10a", then "0a"; byte -1 masks to 255, giving "1ff",
                // then "ff".
                String appendString = Integer.toHexString(0x0100 + (aByte & 0x00FF)).substring(1, 3);
                hex.append(appendString);
            }
            return hex.toString();
        } catch (Exception e) {
        }
        // Reached when the algorithm is unavailable or hashing throws.
        return null;
    }
}
