/*
 * Looks up the keyguard system service by a name built with decode, finds a method declared
 * directly on that manager's runtime class, and invokes it with no arguments, returning the result
 * as a String. Any failure along the way gives null instead of an exception.
 */
package com.netease.htprotect.deviceid;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;

public final class KeyguardReflect {
    public static String readKeyguardString(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(decode(new char[]{}, ""));
            if (km == null) {
                return null;
            }
            Class<?> clazz = km.getClass();
            // getDeclaredMethod only sees methods declared on this exact runtime class, not
            // inherited ones, so a method defined on a superclass raises NoSuchMethodException
            // here.
            Method method = clazz.getDeclaredMethod(decode(new char[]{}, ""));
            method.setAccessible(true);
            return (String) method.invoke(km);
        } catch (Exception ignored) {
            // Catches a missing service name match, NoSuchMethodException, access errors and a
            // ClassCastException from a non-String return alike.
            return null;
        }
    }

    // Decodes an obfuscated string in place using the given key.
    private static String decode(char[] chars,String key) {
        int keyLen = key.length();
        for(int i=0; i<chars.length; i++){
            if(chars[i] > 0xFF){
                chars[i] = (char) ((chars[i] ^ (0xFF & key.charAt(i % keyLen))) & 0xFFFF);
            } else {
                // Rotates the low byte right by one bit, e.g. 0x03 becomes (0x180 | 0x01) & 0xFF =
                // 0x81.
                int temp = (chars[i]<<7 | chars[i]>>1)&0xFF;
                temp = ((temp + i)&0xFF ^ i) & 0xFF;
                temp = (temp + 252)&0xFF;
                temp = ((temp<<7 & 0xFF) ^ (temp>>1 & 0xFF))&0xFF;
                temp = (temp-4)&0xFF;
                temp = ((temp<<5) & 0xFF | (temp>>3)&0xFF)&0xFF;
                chars[i] = (char) ((temp ^ (0xFF & key.charAt(i % keyLen)))&0xFF&0xFF);
            }
        }
        return new String(chars);
    }
}
