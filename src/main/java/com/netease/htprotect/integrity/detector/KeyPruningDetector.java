/*
 * Opens many signing operations at once on one temporary EC key in the Android keystore, then
 * finishes them all to see which were dropped on the way. It runs only on Android 12 and later. Up
 * to 32 operations start in index order and are signed in the same order, with signed and failed
 * indices recorded, and the failure pattern is judged against an expected capacity of 15 live
 * operations. The key is deleted on every path, and any throwable yields false.
 */
package com.netease.htprotect.integrity.detector;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.netease.htprotect.integrity.DetectionContext;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class KeyPruningDetector extends Detector {
    private static final String KEY_ALIAS = "KeyDetector_LRU";
    /**
     * Both the number of operations started and the count that must all sign for the first
     * detection branch.
     */
    private static final int MIN_UNPRUNED_COUNT = 32;
    /**
     * Expected number of operations the keystore keeps alive; used to work out the cutoff index
     * below.
     */
    private static final int LRU_CAPACITY = 15;
    private static final int SIGNATURE_COUNT = 20;

    /**
     * Pairs an open Signature with its start index, so each result can be recorded by the order it
     * was started.
     */
    private static final class PendingSignature {
        final Signature signature;
        final int index;

        PendingSignature(Signature signature, int index) {
            this.signature = signature;
            this.index = index;
        }
    }

    @Override
    public final boolean detect(DetectionContext detectionContext) throws Exception {
        boolean detected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                // The key under this alias is always deleted in the finally block.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_SIGN).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests("SHA-256").build());
                PrivateKey privateKey = keyPairGenerator.generateKeyPair().getPrivate();
                // Each initSign begins an operation that stays open until sign() is called on it.
                List<PendingSignature> pendingSignatures = new ArrayList<>();
                int createdCount = 0;
                for (int index = 0; index < MIN_UNPRUNED_COUNT; index++) {
                    try {
                        Signature signature = Signature.getInstance("SHA256withECDSA");
                        signature.initSign(privateKey);
                        signature.update(("pruning_test_" + index).getBytes());
                        pendingSignatures.add(new PendingSignature(signature, index));
                        createdCount++;
                    } catch (Exception e) {
                        // Stop at the first operation the keystore refuses to start.
                        break;
                    }
                }
                int failedCount = 0;
                int signedCount = 0;
                List<Integer> failedIndices = new ArrayList<>();
                List<Integer> signedIndices = new ArrayList<>();
                // Operations finish in start order, oldest first.
                Iterator<PendingSignature> it = pendingSignatures.iterator();
                while (it.hasNext()) {
                    PendingSignature next = it.next();
                    try {
                        next.signature.sign();
                        signedCount++;
                        signedIndices.add(next.index);
                    } catch (Exception e) {
                        failedCount++;
                        failedIndices.add(next.index);
                    }
                }
                // True when every failed operation is among the oldest ones, as an LRU eviction would leave it.
                boolean evictedOldestOnly = false;
                if (failedCount > 0 && !failedIndices.isEmpty()) {
                    // Failed indices below this cutoff count as oldest. With 32 created and
                    // failures at 0 to 4, the threshold is 32 - 15 + 5 = 22, all five fall below
                    // it, and the flag becomes true. A lone failure at 25 gives a threshold of 18,
                    // so it breaks out and the flag stays false.
                    int threshold = (createdCount - LRU_CAPACITY) + failedCount;
                    Iterator<Integer> failedIterator = failedIndices.iterator();
                    while (true) {
                        if (failedIterator.hasNext()) {
                            if (failedIterator.next() >= threshold) {
                                break;
                            }
                        } else {
                            evictedOldestOnly = true;
                            break;
                        }
                    }
                }
                // The loop starts up to 32 operations, so this branch fires when all of them sign.
                if (createdCount >= MIN_UNPRUNED_COUNT && signedCount == createdCount) {
                    detected = true;
                } else if (failedCount > 0 && !evictedOldestOnly && createdCount > LRU_CAPACITY && !signedIndices.isEmpty() && !failedIndices.isEmpty() && Collections.min(signedIndices) < Collections.max(failedIndices)) {
                    detected = true;
                }
                return detected;
            } catch (Throwable th) {
                // Any throwable, including key generation failure, is treated as nothing detected.
                return false;
            } finally {
                try {
                    if (keyStore.containsAlias(KEY_ALIAS)) {
                        keyStore.deleteEntry(KEY_ALIAS);
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
