/*
 * Stores strings in a private SharedPreferences file, with each value AES-GCM encrypted under one
 * 128-bit key. The constructor loads that key from the same file, or on first use generates and
 * saves it. Each write seals the value with a fresh nonce and stores the nonce and ciphertext
 * together as Base64; reads reverse these steps.
 */
package com.garbelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values are kept AES-GCM encrypted, under a key made once on this
 * device and kept beside them.
 */
public class EncryptionLocalPersistence implements IPersistence {
    /**
     * Callers must not use this name as a key, or writeString would replace the stored key.
     */
    private static final String KEY = "__key";
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public EncryptionLocalPersistence(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        byte[] raw;
        if (stored == null) {
            // 16 random bytes give an AES-128 key.
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            // apply writes to disk asynchronously, but the key is already in memory for this
            // instance.
            prefs.edit().putString(KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).apply();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(raw, "AES");
    }

    @Override
    public void writeString(String key, String value) {
        try {
            // A new 12-byte nonce for each write, since GCM needs a nonce that is never reused
            // under one key.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits, and doFinal appends the tag to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the nonce, then the ciphertext with its tag. For example, a 5-byte
            // UTF-8 value gives 12 + 5 + 16 = 33 bytes before Base64.
            byte[] all = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(sealed, 0, all, iv.length, sealed.length);
            prefs.edit().putString(key, Base64.encodeToString(all, Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // Failures surface as an unchecked exception, and nothing is written.
            throw new IllegalStateException(e);
        }
    }

    /** Null when nothing is kept under the key or it can't be opened. */
    @Override
    public String readString(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce, matching the layout writeString uses.
            cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(128, all, 0, 12));
            // doFinal checks the tag before returning any text.
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void remove(String key) {
        // Deletes the stored entry as it is; no decryption is needed.
        prefs.edit().remove(key).apply();
    }
}
