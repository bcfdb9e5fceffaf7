package com.garbelix.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server address list from the config, heaviest first; in PICK_OVER mode the prefix picked
 * last (kept in the file, for as long as the config's updated_at stays the same) goes first.
 */
public class ServerListModelLinkImpl implements ServerListModel {
    private final SharedPreferences prefs;
    private List<LinkInfo> sal = new ArrayList<>();
    private SALRuleMode salRuleMode = SALRuleMode.GENERAL;

    public ServerListModelLinkImpl(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void setSal(List<LinkInfo> sal) {
        // Copied first, so the caller's list is never reordered. The sort is stable: A(5), B(10),
        // C(5) becomes B, A, C.
        this.sal = new ArrayList<>(sal);
        Collections.sort(this.sal, (a, b) -> Long.compare(b.getWeight(), a.getWeight()));
    }

    public void setSalRuleMode(SALRuleMode salRuleMode) {
        this.salRuleMode = salRuleMode;
    }

    /** A new config time drops the prefix picked under the old one. */
    public void setUpdatedAt(String updatedAt) {
        // updatedAt must not be null; the same value keeps the stored pick.
        if (!updatedAt.equals(prefs.getString("updated_at", null))) {
            // The old pick is cleared in the same edit, so it is never matched against the new
            // list.
            prefs.edit().putString("updated_at", updatedAt).remove("pick").apply();
        }
    }

    @Override
    public void setPickPrefix(LinkInfo select) {
        // apply writes in the background, but the new value is read back at once by getPickPrefix.
        prefs.edit().putString("pick", select.getUrl()).apply();
    }

    @Override
    public List<LinkInfo> getPickPrefix() {
        // Works on a copy, so the sorted sal keeps its weight order.
        List<LinkInfo> links = new ArrayList<>(sal);
        String pick = prefs.getString("pick", null);
        // A pick that is no longer in the list changes nothing; the order stays by weight.
        if (salRuleMode == SALRuleMode.PICK_OVER && pick != null) {
            for (LinkInfo link : sal) {
                if (link.getUrl().equals(pick)) {
                    // remove matches by url only. With B(10), A(5), C(5) and pick C, the result is
                    // C, B, A.
                    links.remove(link);
                    links.add(0, link);
                    break;
                }
            }
        }
        return links;
    }

    @Override
    public SALRuleMode getSalRuleMode() {
        return salRuleMode;
    }

    @Override
    public String toString() {
        return salRuleMode + " " + sal;
    }
}
