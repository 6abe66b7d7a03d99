// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of one push message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data != null ? data : new HashMap<>();
    }

    public Map<String, String> getData() {
        return mData;
    }
}
