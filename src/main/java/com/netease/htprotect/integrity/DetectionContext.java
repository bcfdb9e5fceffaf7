/*
 * Bundles what the detectors read (app context, keystore, certificate chain and payload) and
 * classifies the chain once, at construction. The classification matches the encoded public key of
 * the last certificate against known keys held in PublicKeyHashes.
 */
package com.netease.htprotect.integrity;

import android.content.Context;
import android.util.Base64;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * All fields are public and mutable, and detectors read certChain and context straight from them.
 */
public final class DetectionContext {
    public List certChain;
    public Context context;
    public int chainType;
    public KeyStore keyStore;
    public byte[] payload;

    /**
     * The list must be non-empty, and its last element is treated as the root. Elements must be
     * X509Certificate, or the cast below throws ClassCastException.
     */
    public DetectionContext(Context context, KeyStore keyStore, List list, byte[] payload) {
        if (list.isEmpty()) {
            throw new IllegalArgumentException("CertChain is null or empty");
        }
        this.context = context;
        this.keyStore = keyStore;
        this.certChain = list;
        // The chain type is chosen by the public key of the last (root) certificate; 0 means unknown.
        int type = 0;
        int baseType = 1;
        X509Certificate rootCertificate = (X509Certificate) list.get(list.size() - 1);
        if (rootCertificate != null) {
            byte[] encoded = rootCertificate.getPublicKey().getEncoded();
            // The checks run in a fixed order and stop at the first match. Each one compares the
            // encoded key bytes exactly, except the last, which looks up a Base64 string in a set.
            // For example, a key equal to TYPE1_ALT_ROOT_KEY gives type 1.
            if (Arrays.equals(encoded, PublicKeyHashes.TYPE2_ROOT_KEY)) {
                type = 2;
            } else if (Arrays.equals(encoded, PublicKeyHashes.TYPE1_ROOT_KEY) || Arrays.equals(encoded, PublicKeyHashes.TYPE1_ALT_ROOT_KEY)) {
                type = baseType;
            } else if (Arrays.equals(encoded, PublicKeyHashes.TYPE3_ROOT_KEY)) {
                type = 3;
            } else if (Arrays.equals(encoded, PublicKeyHashes.TYPE5_ROOT_KEY)) {
                type = 5;
            } else {
                // Flag 2 is Base64.NO_WRAP, so the string has no line breaks and can match
                // single-line set entries; a key found in none of the lookups leaves type at 0.
                String encodedKey = Base64.encodeToString(encoded, 2);
                if (PublicKeyHashes.TYPE4_ROOT_KEYS.contains(encodedKey)) {
                    type = 4;
                }
            }
        }
        this.chainType = type;
        this.payload = payload;
    }
}
