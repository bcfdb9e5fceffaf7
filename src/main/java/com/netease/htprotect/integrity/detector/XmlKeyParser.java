/*
 * Builds a KeyStore.PrivateKeyEntry from an XML document and a hex-encoded private key. parse
 * resets the shared parser, certificate list and key, and decodes the hex as a PKCS#8 EC private
 * key. It then looks for the first Key element with algorithm ecdsa and turns each Certificate
 * child with format pem into an X.509 certificate. Parser state lives in the instance between
 * calls, so one parse must finish before the next starts.
 */
package com.netease.htprotect.integrity.detector;

import android.util.Base64;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlKeyParser {
    private PrivateKey privateKey;
    private final XmlPullParser parser = Xml.newPullParser();
    private final List<Certificate> certificates = new ArrayList<>();
    /**
     * CertificateFactory.getInstance can throw CertificateException, which is why the constructor
     * declares it.
     */
    private final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

    public XmlKeyParser() throws CertificateException {
    }

    /**
     * Bad hex throws IllegalArgumentException, which parse does not wrap, so it reaches the caller
     * as is.
     */
    private static PrivateKey parsePrivateKey(String hex) throws GeneralSecurityException {
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(hexToBytes(hex)));
    }

    // Finds the first <Key algorithm="ecdsa"> element and collects its PEM certificates.
    private void parseKeyElement() throws IOException, XmlPullParserException {
        // Only the first matching Key element is read.
        while (this.parser.next() != XmlPullParser.END_DOCUMENT) {
            // Other tags, including Key elements with another algorithm, are skipped.
            if (this.parser.getEventType() == XmlPullParser.START_TAG) {
                String name = this.parser.getName();
                String algorithm = this.parser.getAttributeValue(null, "algorithm");
                if ("Key".equals(name) && "ecdsa".equals(algorithm)) {
                    // nextTag moves to the first child tag and throws if non-whitespace text comes
                    // first.
                    this.parser.nextTag();
                    // Reading stops at the closing Key tag, and a document missing that tag ends in
                    // an exception at its end.
                    while (this.parser.getEventType() != XmlPullParser.END_TAG || !"Key".equals(this.parser.getName())) {
                        if (this.parser.getEventType() == XmlPullParser.START_TAG) {
                            String format = this.parser.getAttributeValue(null, "format");
                            if ("Certificate".equals(this.parser.getName()) && "pem".equals(format)) {
                                // Moves to the text event inside Certificate, whose content is the
                                // PEM body.
                                this.parser.next();
                                addCertificate(this.parser.getText());
                            }
                        }
                        if (this.parser.next() == XmlPullParser.END_DOCUMENT) {
                            throw new XmlPullParserException("Key element not closed");
                        }
                    }
                    // Returns after the first matching Key. If none is found, the outer loop ends
                    // with no certificates and parse then throws.
                    return;
                }
            }
        }
    }

    private void parseCertificates() throws IOException, XmlPullParserException {
        while (this.parser.getEventType() != 3 || !"Key".equals(this.parser.getName())) {
            if (this.parser.getEventType() == 2) {
                String attributeValue = this.parser.getAttributeValue(null, "format");
                if ("Certificate".equals(this.parser.getName()) && "pem".equals(attributeValue)) {
                    this.parser.next();
                    addCertificate(this.parser.getText());
                }
            }
            this.parser.next();
        }
    }

    private static byte[] hexToBytes(String hex) {
        // An odd length cannot form whole bytes.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string length must be even");
        }
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("Invalid hex character in string");
            }
            // For "0aFF", 0 and 10 give 0x0A, then 15 and 15 give 0xFF.
            bytes[i / 2] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Wraps CertificateException so the failure surfaces through parse as an IOException.
     */
    private void addCertificate(String pem) throws IOException {
        try {
            this.certificates.add(this.certificateFactory.generateCertificate(new ByteArrayInputStream(decodePem(pem))));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
    }

    private static byte[] decodePem(String pem) {
        StringBuilder sb = new StringBuilder();
        // Splits on \n only; a trailing \r from \r\n endings is removed by trim.
        for (String line : pem.split(Pattern.quote("\n"))) {
            String trimmed = line.trim();
            // Drops blank lines and lines starting with '-', which removes the BEGIN and END
            // marker lines.
            if (!trimmed.isEmpty() && trimmed.charAt(0) != '-') {
                sb.append(trimmed).append("\n");
            }
        }
        // Base64.DEFAULT accepts the newlines added above.
        return Base64.decode(sb.toString(), Base64.DEFAULT);
    }

    public final KeyStore.PrivateKeyEntry parse(String xml, String privateKeyHex) throws IOException {
        try {
            this.parser.setInput(new StringReader(xml));
            // Clearing here keeps certificates from an earlier call out of this result.
            this.certificates.clear();
            this.privateKey = null;
            this.privateKey = parsePrivateKey(privateKeyHex);
            parseKeyElement();
        } catch (XmlPullParserException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        if (this.privateKey == null || this.certificates.isEmpty()) {
            // Also reached when no matching Key element held any PEM certificate.
            throw new IOException("No key or certificate found");
        }
        // Certificates keep their document order, so the first one found becomes the entry's leaf.
        return new KeyStore.PrivateKeyEntry(this.privateKey, (Certificate[]) this.certificates.toArray(new Certificate[0]));
    }
}
