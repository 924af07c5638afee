/*
 * Drives a home-screen widget that shows telemetry values. onUpdate and onEnabled start an
 * immediate WidgetWorker run plus a 15-minute periodic one, onDisabled cancels the periodic one,
 * and the worker calls updateUI with the fetched status JSON. updateUI turns that JSON into gauge
 * text, needle angles and LED images, then pushes one RemoteViews to every instance of this
 * widget.
 */
package esp32.carsadventures.fr;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WidgetFullProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_full);
            // Placeholder text shown until a worker run calls updateUI.
            views.setTextViewText(R.id.txt_last_sync, "Connexion...");
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        triggerImmediateSync(context);
        schedulePeriodicWork(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        triggerImmediateSync(context);
        schedulePeriodicWork(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The last widget is gone: stops the polling that onEnabled and onUpdate scheduled.
        WorkManager.getInstance(context).cancelUniqueWork("CaravaneSyncTask");
    }

    private void triggerImmediateSync(Context context) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WidgetWorker.class).build();
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    private void schedulePeriodicWork(Context context) {
        PeriodicWorkRequest pwr = new PeriodicWorkRequest.Builder(WidgetWorker.class, 15, TimeUnit.MINUTES).build();
        // KEEP leaves an existing schedule in place, so repeated onUpdate calls do not restart the
        // 15-minute timer. 15 minutes is WorkManager's minimum periodic interval.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("CaravaneSyncTask", ExistingPeriodicWorkPolicy.KEEP, pwr);
    }

    public static void updateUI(Context context, JSONObject status, String timestamp) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget_full);
        try {
            // The raw gazole value is scaled by 25 into a percent, so 3 gives 75%. Gaz is used as
            // a percent as-is, and missing keys read as 0.
            int gazoleLevel = status.optInt("niv-gazole", 0) * 25;
            int gazLevel = status.optInt("niv-gaz", 0);
            int temperature = status.optInt("st-temperature", 0);
            double voltage = status.optDouble("voltage", 0.0);

            views.setTextViewText(R.id.val_gazole, gazoleLevel + "%");
            // Maps 0–100% onto a half circle: 0 gives -90°, 50 gives 0° and 75 gives 45°. These
            // percent needles are not clamped.
            views.setFloat(R.id.needle_gazole, "setRotation", (float) (gazoleLevel * 1.8 - 90.0));

            views.setTextViewText(R.id.val_gaz, gazLevel + "%");
            views.setFloat(R.id.needle_gaz, "setRotation", (float) (gazLevel * 1.8 - 90.0));

            // Locale.FRANCE gives a comma decimal, so 12.46 shows as "12,5V".
            views.setTextViewText(R.id.val_tension, String.format(Locale.FRANCE, "%.1fV", voltage));
            // Maps 10 V to -90° and 15 V to +90° at 36° per volt, so 12.5 V gives 0°. Values
            // outside 10–15 V are clamped to the ends.
            float tRot = (float) ((voltage - 10.0) * 36.0 - 90.0);
            views.setFloat(R.id.needle_tension, "setRotation", Math.max(-90f, Math.min(90f, tRot)));

            views.setTextViewText(R.id.val_temperature, temperature + "°C");
            // Same half-circle as the percent gauges, 0 to 100 °C; clamped to that range.
            float tempRot = (float) (temperature * 1.8 - 90.0);
            views.setFloat(R.id.needle_temperature, "setRotation", Math.max(-90f, Math.min(90f, tempRot)));

            // An LED is on only when its flag is exactly 1; a missing key reads as 0 and shows
            // off.
            views.setImageViewResource(R.id.led_ch_gazole, status.optInt("st-ch-gazole") == 1 ? R.drawable.led_on : R.drawable.led_off);
            views.setImageViewResource(R.id.led_ch_gaz, status.optInt("st-ch-gaz") == 1 ? R.drawable.led_on : R.drawable.led_off);
            views.setImageViewResource(R.id.led_ch_elec, status.optInt("st-ch-elec") == 1 ? R.drawable.led_on : R.drawable.led_off);
            views.setImageViewResource(R.id.led_chauffe_eau, status.optInt("st-chauffe-eau") == 1 ? R.drawable.led_on : R.drawable.led_off);
            views.setImageViewResource(R.id.led_flamme, status.optInt("st-flamme") == 1 ? R.drawable.led_on : R.drawable.led_off);

            views.setTextViewText(R.id.txt_last_sync, "MàJ: " + timestamp);
        } catch (Exception e) {
            Log.e("WIDGET_DEBUG 2", "Erreur UI: " + e.getMessage());
        }
        // Runs even after an exception above, pushing whatever was set so far. The ComponentName
        // updates every instance of this widget at once.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetFullProvider.class), views);
    }
}
