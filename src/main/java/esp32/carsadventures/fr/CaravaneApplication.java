/*
 * Sets up app-wide state once per process: onCreate registers the "default_channel" notification
 * channel, named after the app, for notifications posted under that id.
 * getWorkManagerConfiguration hands WorkManager a default configuration through
 * Configuration.Provider.
 */
package esp32.carsadventures.fr;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Configuration;

/**
 * Creates the notification channel that MyFirebaseMessagingService posts to, and gives
 * WorkManager its configuration.
 */
public class CaravaneApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs on every process start. Creating a channel whose id already exists adds no
        // second channel; it only refreshes the name.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder("default_channel", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(getString(R.string.app_name))
                        .build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
