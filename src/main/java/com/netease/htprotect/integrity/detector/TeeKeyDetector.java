/*
 * Checks that a new 256-bit AES-GCM key made in the Android keystore reports being inside secure
 * hardware and can encrypt and decrypt a sample, returning true when this check fails. If the key
 * cannot be created at all the result is false. A missing key, a key outside secure hardware or a
 * failed round trip gives true. The finally block removes the temporary key whenever a keystore
 * was obtained.
 */
package com.netease.htprotect.integrity.detector;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.netease.htprotect.integrity.DetectionContext;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;

public final class TeeKeyDetector extends Detector {
    /**
     * A fixed alias lets a leftover key be deleted before generation and in the finally block.
     */
    private static final String KEY_ALIAS = "Detector_Tee_Aes";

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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        KeyStore keyStore = null;
        try {
            SecretKey secretKey;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Removes any key left from an earlier run before generating a new one.
                deleteKey(keyStore);
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setUserAuthenticationRequired(false).setRandomizedEncryptionRequired(true).setKeySize(256).build());
                keyGenerator.generateKey();
                secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            } catch (Exception e) {
                // Failing to set up the key gives false (nothing detected), unlike the failures
                // after this point, which give true.
                return false;
            }
            if (secretKey == null) {
                return true;
            }
            boolean insideSecureHardware;
            try {
                // KeyInfo is obtained through a SecretKeyFactory for the key's algorithm, and any
                // exception here counts as detected.
                insideSecureHardware = ((KeyInfo) SecretKeyFactory.getInstance(secretKey.getAlgorithm(), "AndroidKeyStore").getKeySpec(secretKey, KeyInfo.class)).isInsideSecureHardware();
            } catch (Exception e) {
                return true;
            }
            if (!insideSecureHardware) {
                return true;
            }
            boolean roundTripMatches;
            try {
                // Encrypt and decrypt a sample to check that the key actually works.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                byte[] bytes = "TEE_test_data".getBytes();
                // Because randomized encryption is required, the provider picks the IV, which is
                // read back afterward.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] encrypted = cipher.doFinal(bytes);
                byte[] iv = cipher.getIV();
                // 128 is the GCM tag length in bits, and it must match the length used when
                // encrypting.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                byte[] decrypted = cipher.doFinal(encrypted);
                roundTripMatches = Arrays.equals(bytes, decrypted);
            } catch (Exception e) {
                return true;
            }
            // Inverted, so a mismatched round trip means detected.
            return !roundTripMatches;
        } finally {
            if (keyStore != null) {
                deleteKey(keyStore);
            }
        }
    }
}
