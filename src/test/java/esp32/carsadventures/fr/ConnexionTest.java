/*
 * Robolectric tests of the login screen and of push registration. One TelemetryServerProcess per
 * class receives the registration POST, and its printed request lines, together with FCM_CLIENT
 * log entries, show whether Utils.RecNotif got through. Tests that wait on network replies use
 * idleUntil to pump the main looper.
 */
package esp32.carsadventures.fr;

import static esp32.carsadventures.fr.TelemetryServerProcess.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {
    private static TelemetryServerProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TelemetryServerProcess();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    private static boolean logged(String start) {
        // Matches by prefix, so a message such as "SUCCESS ..." counts for "SUCCESS".
        return ShadowLog.getLogsForTag("FCM_CLIENT").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    /** Starts the launcher as Android does, types the id and the KCO, and taps btnLogin. */
    private static Connexion login(String iduser, String kco) {
        // setup() drives the activity through onCreate to onResume, so the permission request and
        // the click listener exist before the fields are filled.
        Connexion activity = Robolectric.buildActivity(Connexion.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUsername)).setText(iduser);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(kco);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginSavesTheKcoAndRegistersTheDevice() throws Exception {
        Connexion activity = login("user7", "VAN42");
        assertTrue(activity.isFinishing());
        assertEquals("VAN42", new SessionManager(activity).getKCO());
        // Registration is asynchronous. The test first waits for the client's success log, then
        // for a server line showing a non-empty app_name, iduser "user7" and a non-empty token, in
        // that order, ending in 200.
        idleUntil(() -> logged("SUCCESS"));
        idleUntil(() -> server.lines.stream().anyMatch(line ->
                line.matches(".*\"app_name\":\"[^\"]+\",\"iduser\":\"user7\",\"token\":\"[^\"]+\".* -> 200")));
    }

    @Test
    public void emptyKcoShowsAnErrorAndSavesNothing() {
        Connexion activity = login("user7", "");
        assertNotNull(((EditText) activity.findViewById(R.id.editPassword)).getError());
        assertNull(new SessionManager(activity).getKCO());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedFor() {
        Connexion activity = Robolectric.buildActivity(Connexion.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void serverRefusalOfAnEmptyIdIsLoggedAsWarning() throws Exception {
        // The server answers 400 when iduser is empty; that reply must be logged as WARNING and
        // never as SUCCESS.
        Utils.RecNotif("Caravane", "");
        idleUntil(() -> logged("WARNING"));
        assertFalse(logged("SUCCESS"));
    }

    @Test
    public void logoutClearsTheKco() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveKCO("VAN42");
        session.logout();
        assertNull(session.getKCO());
    }
}
