/*
 * Flags a certificate chain whose signatures or validity periods do not check out, walking from
 * the root (last element) down to the leaf (index 0).
 */
package com.netease.htprotect.integrity.detector;

import com.netease.htprotect.integrity.DetectionContext;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

public final class CertChainDetector extends Detector {
    /**
     * The root must be valid now and self-signed. Each lower certificate must be valid now and
     * verify against the key of the one above it. For [leaf, intermediate, root], the root
     * verifies itself, the intermediate verifies with the root key and the leaf with the
     * intermediate key.
     */
    private static boolean verifyChain(List list) {
        try {
            X509Certificate x509Certificate = (X509Certificate) list.get(list.size() - 1);
            x509Certificate.checkValidity();
            x509Certificate.verify(x509Certificate.getPublicKey());
            PublicKey publicKey = x509Certificate.getPublicKey();
            for (int index = list.size() - 2; index >= 0; index--) {
                X509Certificate certificate = (X509Certificate) list.get(index);
                try {
                    certificate.checkValidity();
                    certificate.verify(publicKey);
                    publicKey = certificate.getPublicKey();
                } catch (GeneralSecurityException e) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean detect(DetectionContext detectionContext) throws Exception {
        // Inverted, so true means the chain failed verification.
        return !verifyChain(detectionContext.certChain);
    }
}
