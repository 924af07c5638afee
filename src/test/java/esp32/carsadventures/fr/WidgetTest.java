/*
 * Robolectric tests of the full widget and its WidgetWorker. Each test creates a widget through
 * the shadow AppWidgetManager, which calls WidgetFullProvider. It then checks the scheduled work,
 * the end state of a worker run, or the views the run set. The server serves STATUS for KCO
 * "VAN42", and a fresh WorkManager per test keeps one test's work from running in another. The
 * last test calls the Utils GET helpers directly.
 */
package esp32.carsadventures.fr;

import static esp32.carsadventures.fr.TelemetryServerProcess.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest {
    private static final String STATUS = "{\"niv-gazole\":3,\"niv-gaz\":40,\"st-temperature\":65,\"voltage\":12.5,"
            + "\"st-ch-gazole\":1,\"st-ch-gaz\":0,\"st-flamme\":1}";
    /**
     * Ends in "?" so that "KCO=VAN42" can be appended, as the first helper call does.
     */
    private static final String STATUS_URL = "https://van-telemetry.example/wp-json/api/v1/status-live/?";
    private static TelemetryServerProcess server;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private WorkManager workManager;

    /** Robolectric's system service leaves out updateAppWidget(ComponentName, RemoteViews). */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider's ids and updates each one, so an update addressed by
            // ComponentName reaches the widget a test created.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TelemetryServerProcess();
        // Written once for the whole class: KCO "VAN42" gets STATUS with 200, while a KCO without
        // a file such as "INCONNU" gets an error.
        Files.writeString(server.dir.resolve("VAN42.json"), STATUS);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void freshWorkManager() throws Exception {
        // Each test has its own Application: WorkManager starts again from it, as at a process start.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With both the cached instance and the delegate cleared, the next getInstance builds a
        // WorkManager bound to this test's Application.
        WorkManagerImpl.setDelegate(null);
        workManager = WorkManager.getInstance(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Waits until a run of WidgetWorker ends in that state; ENQUEUED means a retry. */
    private void awaitRun(WorkInfo.State state) throws Exception {
        // Fresh work is already ENQUEUED, so ENQUEUED only counts once an attempt has run, which
        // marks a retry.
        idleUntil(() -> workManager.getWorkInfosByTag(WidgetWorker.class.getName()).get().stream().anyMatch(info ->
                info.getState() == state && (state != WorkInfo.State.ENQUEUED || info.getRunAttemptCount() > 0)));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // Compares the resource id the drawable came from, such as R.drawable.led_on, rather than
        // pixels.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onUpdateShowsConnexionAndSchedulesSync() throws Exception {
        int id = widgets.createWidget(WidgetFullProvider.class, R.layout.layout_widget_full);
        assertEquals("Connexion...", text(widgets.getViewFor(id), R.id.txt_last_sync));
        assertEquals(1, workManager.getWorkInfosForUniqueWork("CaravaneSyncTask").get().size());
        // The first widget gets onEnabled then onUpdate: each enqueues one immediate run, and
        // the periodic work is kept.
        assertEquals(3, workManager.getWorkInfosByTag(WidgetWorker.class.getName()).get().size());
    }

    @Test
    public void workerShowsTheVansStatusOnTheWidget() throws Exception {
        new SessionManager(app).saveKCO("VAN42");
        int id = widgets.createWidget(WidgetFullProvider.class, R.layout.layout_widget_full);
        awaitRun(WorkInfo.State.SUCCEEDED);
        View widget = widgets.getViewFor(id);
        assertEquals("75%", text(widget, R.id.val_gazole));
        assertEquals("40%", text(widget, R.id.val_gaz));
        assertEquals("12,5V", text(widget, R.id.val_tension));
        assertEquals("65°C", text(widget, R.id.val_temperature));
        // The expected angles fit 1.8 × value − 90 (75 → 45, 40 → −18, 65 → 27), and 12.5 V sits
        // at the centre, 0°.
        assertEquals(45f, widget.findViewById(R.id.needle_gazole).getRotation(), 0.01f);
        assertEquals(-18f, widget.findViewById(R.id.needle_gaz).getRotation(), 0.01f);
        assertEquals(0f, widget.findViewById(R.id.needle_tension).getRotation(), 0.01f);
        assertEquals(27f, widget.findViewById(R.id.needle_temperature).getRotation(), 0.01f);
        // The LEDs follow STATUS's flags: st-ch-gazole 1 and st-flamme 1 are on, st-ch-gaz 0 is
        // off, and led_ch_elec, which has no flag, is off.
        assertEquals(R.drawable.led_on, image(widget, R.id.led_ch_gazole));
        assertEquals(R.drawable.led_off, image(widget, R.id.led_ch_gaz));
        assertEquals(R.drawable.led_off, image(widget, R.id.led_ch_elec));
        assertEquals(R.drawable.led_on, image(widget, R.id.led_flamme));
        // Only the HH:mm shape is checked, because the time depends on the clock.
        assertTrue(text(widget, R.id.txt_last_sync).matches("MàJ: \\d\\d:\\d\\d"));
    }

    @Test
    public void workerFailsWithoutKco() throws Exception {
        widgets.createWidget(WidgetFullProvider.class, R.layout.layout_widget_full);
        // With no KCO saved, the run must fail outright rather than retry.
        awaitRun(WorkInfo.State.FAILED);
    }

    @Test
    public void workerRetriesOnUnknownKco() throws Exception {
        new SessionManager(app).saveKCO("INCONNU");
        widgets.createWidget(WidgetFullProvider.class, R.layout.layout_widget_full);
        // "INCONNU" has no status file, so the error reply must lead to a retry.
        awaitRun(WorkInfo.State.ENQUEUED);
    }

    @Test
    public void getHelpersReturnTheStatusBody() throws Exception {
        assertEquals(STATUS, Utils.sendHttpGETRequest(STATUS_URL + "KCO=VAN42"));
        assertEquals(STATUS, Utils.sendHttpGETRequest(STATUS_URL, "VAN42"));
        // Plain http must yield "" rather than throw, since the server listens only over HTTPS.
        assertEquals("", Utils.sendHttpGETRequest("http://van-telemetry.example/wp-json/api/v1/status-live/?KCO=VAN42"));
        AtomicReference<String> body = new AtomicReference<>();
        Utils.sendHttpGETRequestAsync(STATUS_URL, "VAN42", body::set);
        idleUntil(() -> body.get() != null);
        assertEquals(STATUS, body.get());
    }
}
