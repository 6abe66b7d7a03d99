package ua.com.dornetra.odrex.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ua.com.dornetra.odrex.App;

/**
 * Turns a push about a patient added to or removed from the account into the PUSH_EVENT broadcast
 * that MainActivity listens to. The reload flag and the patient info are kept as well, for a
 * MainActivity that is stopped and so misses the broadcast: it reloads in onRestart.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        boolean isAdded = Boolean.parseBoolean(message.getData().get("IS_ADDED"));
        String info = message.getData().get("PATIENT_INFO");
        App.CLIENT_PREFS.saveIsNeedToReload(true);
        App.CLIENT_PREFS.savePatientInfo(isAdded && info != null ? info : "");
        Intent intent = new Intent("PUSH_EVENT");
        intent.putExtra("PUSH_EXTRA", true);
        intent.putExtra("IS_ADDED", isAdded);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
