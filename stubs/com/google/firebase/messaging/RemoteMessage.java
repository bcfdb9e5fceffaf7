// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging): a data message
// made from a Bundle of strings; "from" names the sender.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // This stub leaves out only "from"; Firebase also drops its own reserved keys.
            if (!key.equals("from")) {
                data.put(key, bundle.getString(key));
            }
        }
        return data;
    }
}
