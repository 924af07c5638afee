/*
 * Background job that fetches the live status for the stored KCO key and passes it to
 * WidgetFullProvider.updateUI with the current HH:mm time. doWork blocks on a Volley request
 * through a RequestFuture, which works because WorkManager runs Worker.doWork off the main thread.
 */
package esp32.carsadventures.fr;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WidgetWorker extends Worker {
    public WidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SessionManager session = new SessionManager(getApplicationContext());
        String kco = session.getKCO();

        // With no saved key the run reports failure rather than retry, so nothing is fetched until
        // the next scheduled run.
        if (kco == null || kco.isEmpty()) return Result.failure();

        String url = "https://van-telemetry.example/wp-json/api/v1/status-live/?KCO=" + kco;
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The future serves as both the success and the error listener, so either outcome
        // completes the get below.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                future,
                future
        );

        request.setShouldCache(false); // Désactive le cache Volley
        queue.add(request);

        try {
            // A timeout after 15 seconds, a network error or a bad JSON reply all land in the
            // catch, which asks WorkManager to retry with backoff.
            JSONObject response = future.get(15, TimeUnit.SECONDS);

            String nowTxt = new SimpleDateFormat("HH:mm", Locale.FRANCE).format(new Date());
            WidgetFullProvider.updateUI(getApplicationContext(), response, nowTxt);

            return Result.success();

        } catch (Exception e) {
            Log.e("WIDGET_DEBUG", "Synchro échouée: " + e.toString());
            return Result.retry();
        } finally {
            Log.d("WIDGET_DEBUG", "Synchro terminé");
            // A new queue is created on each run, so it is stopped here on every path.
            queue.stop();
        }
    }
}
