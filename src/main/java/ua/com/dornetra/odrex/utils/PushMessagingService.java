package ua.com.dornetra.odrex.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns a push about a patient added to or removed from the account into the PUSH_EVENT broadcast
 * that MainActivity listens to.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent("PUSH_EVENT");
        intent.putExtra("PUSH_EXTRA", true);
        intent.putExtra("IS_ADDED", Boolean.parseBoolean(message.getData().get("IS_ADDED")));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
