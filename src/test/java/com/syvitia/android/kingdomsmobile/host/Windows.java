package com.syvitia.android.kingdomsmobile.host;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What the user sees: the top dialog's views, found by type or by id name. The host and the tests
 * that look at screens share it.
 */
public final class Windows {
    private Windows() {
    }

    /** The decor view of the last shown dialog that still shows, or null when none does. */
    public static View topDialog() {
        // Walk from the newest dialog back, because an entry in this list may no longer be
        // showing; the check skips those.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The n-th view (from 0) in the tree whose id has that name, or null. */
    public static View byIdName(View v, String name, int n) {
        return byIdName(v, name, new int[]{n});
    }

    /**
     * The skip count sits in a one-element array so that every branch of the walk decrements the
     * same counter. For example, n = 1 returns the second match in pre-order across the whole
     * tree.
     */
    private static View byIdName(View v, String name, int[] skip) {
        // The count drops only on a name match, because of the &&. With n = 0, the first match
        // returns.
        if (name.equals(idName(v)) && skip[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byIdName(((ViewGroup) v).getChildAt(i), name, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The entry name of the view's id, or null when it has none. */
    public static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
