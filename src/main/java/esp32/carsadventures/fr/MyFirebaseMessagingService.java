/*
 * Receives Firebase Cloud Messaging pushes, takes a title and body from either the notification
 * payload or the data map, logs everything received, and posts one system notification that opens
 * the Miseajour screen when tapped. onMessageReceived does the extraction and logging, then calls
 * showNotification only when a title is present.
 */
package esp32.carsadventures.fr;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String msg = "";

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            msg = remoteMessage.getNotification().getBody();
        } else if (remoteMessage.getData().size() > 0) {
            title = remoteMessage.getData().get("title");
            msg = remoteMessage.getData().get("body");
        }

        // --- DEBUG MAXIMUM ---
        Log.d("ESP32_DEBUG", "--- DEBUT NOTIFICATION ---");
        Log.d("ESP32_DEBUG", "Titre: " + title);
        Log.d("ESP32_DEBUG", "Message: " + msg);

        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.d("ESP32_DEBUG", "Contenu DATA :");
            for (String key : data.keySet()) {
                Log.d("ESP32_DEBUG", "   [" + key + "] => " + data.get(key));
            }
        } else {
            Log.d("ESP32_DEBUG", "Contenu DATA : Vide");
        }
        Log.d("ESP32_DEBUG", "--- FIN NOTIFICATION ---");

        // Affichage
        if (title != null && !title.isEmpty()) {
            showNotification(title, msg);
        } else {
            Log.e("ESP32_DEBUG", "Impossible d'afficher la notification : titre vide");
        }
    }

    private void showNotification(String title, String msg) {
        Log.d("Wifiblog Notification", "Mobile detecte");
        // Vérif permission Android 13+
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the notification permission the message is dropped after this log line;
            // nothing is kept to show later.
            Log.e("FirebaseMsg", "Permission notifications non accordée");
            return;
        }

        // Flags standards pour Android 12+
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent intent = new Intent(this, Miseajour.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses the same
        // PendingIntent, so a tap always opens Miseajour with no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel")
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new push replace the previous notification instead of stacking
        // beside it.
        manager.notify(0, builder.build());
    }
}
