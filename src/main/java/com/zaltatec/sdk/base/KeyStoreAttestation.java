/*
 * Generates an attested RSA signing key in the Android keystore and uploads its certificate chain,
 * with app and channel identifiers, to uploadsign.php. A preference flag limits this to one
 * successful upload per install. setToken stores a token and calls uploadIfNeeded, which checks
 * the auto-verify setting, privacy consent and the flag before starting a background thread.
 * getCertificateChainString builds the chain text and returns null on old Android versions or on
 * any error. A single instance holds the first context passed in.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zaltatec.sdk.LBSdkHelper;
import com.zaltatec.sdk.config.SdkConfig;
import com.zaltatec.sdk.net.HttpResult;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.util.DebugLog;

import java.net.URLEncoder;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreAttestation {

    private Context context;
    /**
     * Set by setToken; while it is null, string concatenation puts the text "null" into the token
     * parameter.
     */
    private String token;
    private static KeyStoreAttestation instance;

    private KeyStoreAttestation(Context context) {
        this.context = context;
    }

    public static KeyStoreAttestation getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyStoreAttestation.class) {
                if (instance == null) {
                    instance = new KeyStoreAttestation(context);
                }
            }
        }
        return instance;
    }

    /**
     * The prefix plus the current millis, as default-charset bytes, makes each challenge differ;
     * the keystore embeds it in the attestation certificate.
     */
    private byte[] buildAttestationChallenge() {
        byte[] bytes = ("AC_V1_" + System.currentTimeMillis()).getBytes();
        return bytes;
    }

    public String getCertificateChainString() {
        // Below Android 7.0 (API 24) it returns null without touching the keystore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        byte[] attestationChallenge = buildAttestationChallenge();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // Generating under the fixed alias replaces any earlier key with that alias, so each
            // call yields a fresh key and chain.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    "ZM_X_SESSION_KEY", KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setAttestationChallenge(attestationChallenge)
                    .build();
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();

            Certificate[] certificateChain = keyStore.getCertificateChain("ZM_X_SESSION_KEY");
            if (certificateChain == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            // Each certificate's DER bytes become unwrapped URL-safe Base64, quoted and followed
            // by a comma, and the final comma is removed, so two certificates give "A","B". An
            // empty array makes deleteCharAt(-1) throw, and the catch turns that into null.
            for (Certificate certificate : certificateChain) {
                String encodedCert = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE);
                builder.append("\"");
                builder.append(encodedCert);
                builder.append("\",");
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void setToken(String token) {
        this.token = token;
        uploadIfNeeded();
    }

    public void uploadIfNeeded() {
        SdkConfig config = (SdkConfig) LBSdkHelper.getApplication().getModule("GlobalSettings");
        // A missing config counts as enabled; the upload is skipped for the setting only when it
        // is disabled and no token is set.
        boolean enable = config == null || config.isAutoVerifyEnabled();
        if (!enable && TextUtils.isEmpty(token)) {
            DebugLog.d("KeyStoreAttestation", "enable_auto_verify=false");
            return;
        }
        if (!BaseUtil.isPrivacyAccepted(context)) {
            return;
        }
        // This flag becomes true only after a "success" reply and blocks later uploads.
        boolean isUpload = PreferencesHelper.getBoolean(context, "keystore_attestation", "key_upload", false);
        if (isUpload) {
            Log.d("KeyStoreAttestation", "keystore uploaded");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String certificateChainString = getCertificateChainString();
                if (TextUtils.isEmpty(certificateChainString)) {
                    Log.d("KeyStoreAttestation", "keystore generate fail");
                    return;
                }
                Log.d("KeyStoreAttestation", "keystore generate = " + certificateChainString);
                BaseUtil baseUtil = BaseUtil.getInstance(context);
                StringBuilder builder = new StringBuilder(baseUtil.getUrlRoot() + "uploadsign.php");
                builder.append("?chid=" + baseUtil.getMainChannelId());
                try {
                    builder.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
                    builder.append("&pkg=" + context.getPackageName());
                    builder.append("&vercode=" + URLEncoder.encode(String.valueOf(baseUtil.getApkVersionCode(context.getPackageResourcePath())), "UTF-8").replaceAll("\\+", "%20"));
                    builder.append("&sign=" + certificateChainString);
                    // The Android id is added only with consent, which is checked again because
                    // the thread runs later.
                    if (BaseUtil.isPrivacyAccepted(context)) {
                        builder.append("&andid=" + baseUtil.getAndroidId(context));
                    }
                    builder.append("&token=" + token);
                    HttpResult result = NetworkUtil.get(builder.toString(), context);
                    if (result.code == -1) {
                        Log.d("KeyStoreAttestation", "http upload keystore fail");
                    }
                    // Only HTTP 200 with a body of exactly "success" sets the flag; any other
                    // reply leaves it false, so the next call tries again.
                    if (result.code == 200) {
                        if ("success".equals(result.body)) {
                            PreferencesHelper.putBoolean(context, "keystore_attestation", "key_upload", true);
                        }
                        Log.d("KeyStoreAttestation", "http upload keystore success response = " + result.body);
                    }
                } catch (Exception e) {
                    DebugLog.d("KeyStoreAttestation", "uploadKeyStoreInfo e=" + e);
                }
            }
        });
        thread.start();
    }
}
