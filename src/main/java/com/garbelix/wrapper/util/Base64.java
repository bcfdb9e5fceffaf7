package com.garbelix.wrapper.util;

/**
 * Decodes nothing: the only caller, UtilTool.getConcealWord(), hides one of the code's own strings,
 * and that string stays hidden, so getConcealWord() returns its empty string.
 */
public class Base64 {
    public static byte[] decode(String source) throws Base64DecoderException {
        // Always throws, whatever the source, so callers must handle Base64DecoderException.
        throw new Base64DecoderException("decoding is not available");
    }
}
