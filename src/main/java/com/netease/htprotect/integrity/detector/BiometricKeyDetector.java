/*
 * Reports a problem when the device says strong biometrics are usable but the Android keystore
 * cannot produce a readable AES key bound to user authentication. It returns false (nothing
 * detected) below Android 6.0, without a fingerprint, face or iris feature, or when biometrics
 * cannot authenticate. Otherwise it generates, reads back and deletes a temporary key under a
 * fixed alias.
 */
package com.netease.htprotect.integrity.detector;

import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.netease.htprotect.integrity.DetectionContext;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;

public final class BiometricKeyDetector extends Detector {
    /**
     * A fixed alias lets any leftover key be removed both before generation and after the check.
     */
    private static final String KEY_ALIAS = "Detector_Biometric";

    /**
     * Swallows keystore errors so that cleanup never replaces the detection result with an
     * exception.
     */
    private static void deleteKey(KeyStore keyStore) {
        try {
            if (keyStore.containsAlias(KEY_ALIAS)) {
                keyStore.deleteEntry(KEY_ALIAS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean detect(DetectionContext detectionContext) throws Exception {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            return false;
        }
        PackageManager packageManager = detectionContext.context.getPackageManager();
        // Any one of the three features is enough to go on.
        boolean hasBiometricHardware = packageManager.hasSystemFeature("android.hardware.fingerprint")
                || packageManager.hasSystemFeature("android.hardware.biometrics.face")
                || packageManager.hasSystemFeature("android.hardware.biometrics.iris");
        if (!hasBiometricHardware) {
            return false;
        }
        boolean canAuthenticate;
        try {
            // API 30 and later ask for BIOMETRIC_STRONG, and API 29 uses the no-argument
            // canAuthenticate. API 23 to 28 count as unable because BiometricManager only exists
            // from API 29.
            if (sdkInt >= Build.VERSION_CODES.R) {
                BiometricManager biometricManager = detectionContext.context.getSystemService(BiometricManager.class);
                canAuthenticate = biometricManager != null
                        && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                canAuthenticate = false;
            } else {
                BiometricManager biometricManager = detectionContext.context.getSystemService(BiometricManager.class);
                canAuthenticate = biometricManager != null && biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
            }
        } catch (Exception e) {
            // An exception while asking counts as unable, so the method returns false.
            canAuthenticate = false;
        }
        if (!canAuthenticate) {
            return false;
        }
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Deleting first keeps a stale key under the same alias from deciding the result.
            deleteKey(keyStore);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The key requires user authentication that stays valid for 30 seconds.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setUserAuthenticationRequired(true).setUserAuthenticationValidityDurationSeconds(30).build());
            keyGenerator.generateKey();
            // True when the key was generated without error but cannot be read back.
            boolean keyMissing = keyStore.getKey(KEY_ALIAS, null) == null;
            deleteKey(keyStore);
            return keyMissing;
        } catch (Exception e) {
            if (keyStore != null) {
                deleteKey(keyStore);
            }
            return true;
        } catch (Throwable th) {
            if (keyStore != null) {
                deleteKey(keyStore);
            }
            throw th;
        }
    }
}
