package com.garbelix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's SDK settings: its family (which domains its servers live under), its game id and the
 * key that signs its requests. The application's meta-data GPC_FAMILY, GPC_GAME_ID and
 * GPC_SECRET_KEY give them.
 */
public class GPCConfiguration {
    private final GPCSDKConstant.GPCFamily family;
    private final String gameId;
    private final String secretKey;

    public GPCConfiguration(GPCSDKConstant.GPCFamily family, String gameId, String secretKey) {
        this.family = family;
        this.gameId = gameId;
        this.secretKey = secretKey;
    }

    public static GPCConfiguration fromManifest(Context context) {
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults below
        }
        // Missing meta-data becomes an empty bundle, so the defaults apply: family GLOBAL and an
        // empty key.
        if (meta == null) {
            meta = new Bundle();
        }
        // valueOf throws for a family other than GLOBAL or SKY_UNION. A numeric game id becomes
        // its digits, and a missing one becomes the text "null".
        return new GPCConfiguration(GPCSDKConstant.GPCFamily.valueOf(meta.getString("GPC_FAMILY", "GLOBAL")),
                String.valueOf(meta.get("GPC_GAME_ID")), meta.getString("GPC_SECRET_KEY", ""));
    }

    public GPCSDKConstant.GPCFamily getFamily() {
        return family;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
