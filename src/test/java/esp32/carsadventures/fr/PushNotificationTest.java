/*
 * Robolectric tests of MyFirebaseMessagingService. deliver starts the service with an intent whose
 * string extras form one message, and the shadow NotificationManager then exposes what was posted.
 * The tests check that a title from either the notification part or the data part shows on
 * "default_channel". They also check that a missing or empty title, or a denied permission, shows
 * nothing, and that tapping the notification opens Miseajour.
 */
package esp32.carsadventures.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantNotifications() {
        // Posting needs POST_NOTIFICATIONS on Android 13+, so it is granted before each test;
        // nothingIsShownWithoutThePermission revokes it again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Delivers one message the way FCM does: extras in the stand-in's format. */
    private ShadowNotificationManager deliver(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras come as key, value pairs: deliver("title", "Eau", "body", "x") puts two extras.
        // An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, which turns the
        // intent's extras into a single onMessageReceived call.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static void assertShown(ShadowNotificationManager manager, String title, String text) {
        // Exactly one notification must be posted, so any earlier delivery in the same test must
        // have posted nothing.
        assertEquals(1, manager.size());
        Notification notification = manager.getAllNotifications().get(0);
        assertEquals("default_channel", notification.getChannelId());
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationPayloadIsShownOnTheAppsChannelAndOpensMiseajour() throws Exception {
        ShadowNotificationManager manager = deliver("notification.title", "Gaz", "notification.body", "Niveau bas");
        assertShown(manager, "Gaz", "Niveau bas");
        assertEquals(app.getString(R.string.app_name), app.getSystemService(NotificationManager.class).getNotificationChannel("default_channel").getName());

        // Sending the content intent plays the tap. Robolectric only records the started activity,
        // so the test builds Miseajour by hand from that intent.
        manager.getAllNotifications().get(0).contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Miseajour.class.getName(), started.getComponent().getClassName());
        Miseajour screen = Robolectric.buildActivity(Miseajour.class, started).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void dataPayloadTitleAndBodyAreShown() {
        assertShown(deliver("title", "Eau", "body", "Chauffe-eau allumé"), "Eau", "Chauffe-eau allumé");
    }

    @Test
    public void messageWithoutTitleShowsNothing() {
        // The first delivery has a body but no title; the second has an empty title. Since
        // getAllNotifications covers both, neither may post.
        deliver("body", "Sans titre");
        assertTrue(deliver("notification.title", "", "notification.body", "Titre vide").getAllNotifications().isEmpty());
    }

    @Test
    public void nothingIsShownWithoutThePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(deliver("notification.title", "Gaz", "notification.body", "Niveau bas").getAllNotifications().isEmpty());
    }
}
