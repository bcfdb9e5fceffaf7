package com.garbelix.wrapper.sdk.utils.common;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The wrapper's own texts in the game's language. A game id carries its language code at
 * characters 5-6 (e.g. "01" English, "18" Arabic); the texts are the asset
 * gpc_localization/<code>.json, and English where the language has none.
 */
public class GPCLocalizationHelper {
    private static final String TAG = "GPCLocalizationHelper";
    private static final String ENGLISH = "01";
    private static final String ARABIC = "18";

    private static String sGameId;

    public static void setGameId(String gameId) {
        sGameId = gameId;
    }

    public static boolean isArabic() {
        // Uses the id from setGameId. Before that call the id is null, so this is false.
        return ARABIC.equals(languageCode(sGameId));
    }

    /**
     * The text for the key, or the key itself when no file has it.
     */
    public static String localStringByKey(Context context, String gameId, String key) {
        // Tries the game's language first, then English. A missing file, bad JSON or missing key
        // falls through to the next code, and if neither has the key, the key itself is returned.
        for (String code : new String[]{languageCode(gameId), ENGLISH}) {
            try (InputStream in = context.getAssets().open("gpc_localization/" + code + ".json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, and the > 0 test stops there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject texts = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                if (texts.has(key)) {
                    return texts.getString(key);
                }
            } catch (Exception e) {
                // Failures are only logged at debug level.
                LogUtils.d(TAG, "no " + code + " text for " + key);
            }
        }
        return key;
    }

    private static String languageCode(String gameId) {
        // Only 10- or 11-character ids carry a code. For example, "1234180000" gives "18", while a
        // 5-character id gives English.
        if (TextUtils.isEmpty(gameId) || (gameId.length() != 10 && gameId.length() != 11)) {
            return ENGLISH;
        }
        return gameId.substring(4, 6);
    }
}
