/*
 * Turns each character from U+E001 to U+E067 in an Editable into an image span, using the drawable
 * resource named after that character's code point, and caches the drawables it finds. process
 * finds matches with a regex and passes each one to replaceWithEmojiDrawable, which gets a cached
 * or newly loaded drawable from getEmojiDrawable. logStringAsHex is a separate console helper.
 */
package com.torlerel.nativeeditbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiProcessor {
    // emoji正则表达式（私有区 U+E001 - U+E067）
    private static final String EMOJI_REGEX = "[\\uE001-\\uE067]";

    private final Context context;
    /**
     * The key is the emoji character itself. Because sizeOf is not overridden, the capacity of 100
     * counts entries, so at most 100 drawables are kept.
     */
    private final LruCache<String, Drawable> emojiCache;

    public EmojiProcessor(Context context) {
        this.context = context;
        this.emojiCache = new LruCache<>(100); // 缓存100个emoji
    }

    /**
     * 处理整个Editable中的emoji
     */
    public void process(Editable editable) {
        // 使用Matcher精确匹配
        Pattern pattern = Pattern.compile(EMOJI_REGEX, Pattern.UNICODE_CASE);
        // The Matcher reads the Editable directly. Adding spans changes no characters, so match
        // positions stay valid throughout the loop.
        Matcher matcher = pattern.matcher(editable);

        while (matcher.find()) {
            matcher.group();

            // 对找到的片段单独处理
            replaceWithEmojiDrawable(editable, matcher.start(), matcher.end());
        }
    }

    /**
     * 检测字符串中的字符细节
     */
    public static void logStringAsHex(String str) {
        if (str == null) {
            System.out.println("输入字符串为null");
            return;
        }

        System.out.println("原始字符串: " + str);
        System.out.println("UTF-16编码分析:");

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            System.out.printf("字符[%d]: %c -> 码点: U+%04X%n", i, c, (int) c);

            // 检查是否是代理对
            if (Character.isHighSurrogate(c) && i + 1 < str.length()) {
                char nextChar = str.charAt(i + 1);
                if (Character.isLowSurrogate(nextChar)) {
                    int fullCodePoint = Character.toCodePoint(c, nextChar);
                    System.out.printf("  (代理对组合: U+%06X)%n", fullCodePoint);
                    i++; // 跳过下一个字符
                }
            }
        }
    }

    /**
     * 替换找到的emoji为图片
     */
    private void replaceWithEmojiDrawable(Editable editable, int start, int end) {
        // 提取找到的emoji字符串
        String foundEmoji = editable.subSequence(start, end).toString();

        Drawable drawable = getEmojiDrawable(foundEmoji);
        if (drawable != null) {
            double ratio = 0.3;
            // Scales the drawable to 30% of its intrinsic size, with the cast truncating: a 100x80
            // drawable becomes 30x24.
            int width = (int) (drawable.getIntrinsicWidth() * ratio);
            int height = (int) (drawable.getIntrinsicHeight() * ratio);
            drawable.setBounds(0, 0, width, height);

            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // EXCLUSIVE_EXCLUSIVE keeps text typed next to the emoji outside the span.
            editable.setSpan(imageSpan, start, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 获取emoji图片
     */
    private Drawable getEmojiDrawable(String emojiChar) {
        // 先从缓存获取
        Drawable cached = emojiCache.get(emojiChar);
        if (cached != null) {
            return cached;
        }

        String packageName = context.getPackageName();
        // 获取码点并格式化
        int codePoint = emojiChar.codePointAt(0);
        // For example, U+E00A gives emoji_E00A, which is lowercased to emoji_e00a to match the
        // drawable name.
        String resourceName = "emoji_"+String.format("%04X", codePoint);
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(
                resourceName.toLowerCase(),
                "drawable",
                packageName
        );

        // getIdentifier returns 0 when no such drawable exists. Nothing is cached in that case,
        // and the null result leaves the character as plain text.
        if (resourceId != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            emojiCache.put(emojiChar, drawable);
            return drawable;
        }
        return null;
    }
}
