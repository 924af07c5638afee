/*
 * Networking helpers used across the app: blocking HTTPS GET methods, async wrappers that run them
 * on one shared background thread, a JSON POST helper, and RecNotif, which fetches this device's
 * Firebase messaging token and posts it with an app name and user id to a WordPress endpoint.
 * Every async call is queued on the same single-thread executor, so requests run one at a time in
 * submission order. Their callbacks are invoked on that background thread, not the UI thread.
 */
package esp32.carsadventures.fr;

import android.os.StrictMode;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * One worker thread for the whole process; a slow request delays every later GET and POST
     * queued behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * onResponse receives the body text. onError defaults to printing the stack trace and is only
     * reached from the POST helper, because the GET methods catch their own exceptions.
     */
    public interface ResponseCallback {
        void onResponse(String response);
        default void onError(Exception e) { e.printStackTrace(); }
    }

    public static void sendHttpGETRequestAsync(CharSequence url, String kco, ResponseCallback callback) {
        executor.execute(() -> {
            // Failures arrive here as an empty string rather than through onError.
            String response = sendHttpGETRequest(url, kco);
            callback.onResponse(response);
        });
    }

    public static void sendHttpGETRequestAsync(CharSequence url, ResponseCallback callback) {
        executor.execute(() -> {
            String response = sendHttpGETRequest(url);
            callback.onResponse(response);
        });
    }

    public static String sendHttpGETRequest(CharSequence url, String kco) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuilder resultData = new StringBuilder();
        // Appends a millisecond timestamp after '&' so each URL is unique and not served from a
        // cache. The URL must therefore already carry a query string: "status?id=7" becomes
        // "status?id=7&12345".
        String requestUrl = url + "&" + System.currentTimeMillis();
        System.out.println("sendHttpGETRequest : " + requestUrl);

        try {
            URL myUrl = new URL(requestUrl);
            // The cast requires an https URL; an http one throws ClassCastException, which the
            // generic catch turns into an empty result.
            HttpsURLConnection myConnection = (HttpsURLConnection) myUrl.openConnection();
            if (kco != null && !kco.isEmpty()) {
                // The key is sent as the raw Authorization header value with no scheme prefix; a
                // null or empty key skips the header.
                myConnection.setRequestProperty("Authorization", kco);
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(myConnection.getInputStream()))) {

                String inputData;

                while ((inputData = in.readLine()) != null) {
                    System.out.println("sendHttpGETRequest : " + inputData);
                    // Lines are joined without separators, so a multi-line body comes back as one
                    // line.
                    resultData.append(inputData);
                }
                return resultData.toString();
            }
        } catch (IOException e) {
            System.out.println("ER sendHttpGETRequest : " + e);
        } catch (Exception e) {
            System.out.println("ER sendHttpGETRequest : " + e);
        }

        // Reached after any exception, including non-2xx replies, because getInputStream throws
        // for those. Callers cannot tell a failure from an empty body.
        return "";
    }

    /**
     * Same as the overload above but never sets an Authorization header.
     */
    public static String sendHttpGETRequest(CharSequence url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        StringBuilder resultData = new StringBuilder();
        String requestUrl = url + "&" + System.currentTimeMillis();
        System.out.println("sendHttpGETRequest : " + requestUrl);

        try {
            URL myUrl = new URL(requestUrl);
            HttpsURLConnection myConnection = (HttpsURLConnection) myUrl.openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(myConnection.getInputStream()))) {

                String inputData;

                while ((inputData = in.readLine()) != null) {
                    System.out.println("sendHttpGETRequest : " + inputData);
                    resultData.append(inputData);
                }
                return resultData.toString();
            }
        } catch (IOException e) {
            System.out.println("ER sendHttpGETRequest : " + e);
        } catch (Exception e) {
            System.out.println("ER sendHttpGETRequest : " + e);
        }

        return "";
    }

    // Récupérer le token et l'envoyer au serveur
    public static void RecNotif(String app_name, String iduser) {
        Log.d("FCM_CLIENT", "== DEBUT RecNotif ==");
        Log.d("FCM_CLIENT", "Paramètres reçus -> app_name: " + app_name + ", iduser: " + iduser);

        try {
            // getToken completes asynchronously and all the work below runs in the completion
            // listener. The outer try only catches errors raised while starting the token request.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                Log.d("FCM_CLIENT", "Task de récupération du token terminée...");

                if (task.isSuccessful()) {
                    String token = task.getResult();
                    // Only the first ten characters of the token are logged.
                    Log.d("FCM_CLIENT", "TOKEN récupéré avec succès : " + (token != null ? token.substring(0, 10) + "..." : "NULL"));

                    String url = "https://van-telemetry.example/wp-json/cpm/v1/manage-user";
                    Log.d("FCM_CLIENT", "Cible API : " + url);

                    // Préparation du JSON
                    JSONObject json = new JSONObject();
                    // If a put fails, the partly built JSON is still posted below.
                    try {
                        json.put("app_name", app_name);
                        json.put("iduser", iduser);
                        json.put("token", token);
                        Log.d("FCM_CLIENT", "JSON à envoyer : " + json.toString());
                    } catch (JSONException e) {
                        Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
                    }

                    // Envoi asynchrone
                    sendHttpPostRequestAsync(url, json.toString(), new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("FCM_CLIENT", "REPONSE SERVEUR WP : " + response);
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // Vérifions si le serveur renvoie quelque chose d'explicite
                                if (resObj.has("status") && resObj.getString("status").equals("success")) {
                                    Log.i("FCM_CLIENT", "SUCCESS : Appareil enregistré sur WordPress !");
                                } else {
                                    Log.w("FCM_CLIENT", "WARNING : Le serveur a répondu mais le statut n'est pas 'success'");
                                }
                            } catch (Exception e) {
                                Log.e("FCM_CLIENT", "ERREUR ANALYSE REPONSE : " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("FCM_CLIENT", "ERREUR RESEAU (POST) : " + e.getMessage());
                            e.printStackTrace(); // Pour voir l'erreur exacte dans Logcat
                        }
                    });

                } else {
                    Log.e("FCM_CLIENT", "ERREUR : La récupération du token a échoué", task.getException());
                }
            }).addOnFailureListener(e -> Log.e("FCM_CLIENT", "FAILURE critique lors de l'appel FirebaseMessaging : " + e.getMessage()));
        } catch (Exception e) {
            Log.e("FCM_CLIENT", "CRASH EXCEPTION dans RecNotif : " + e.getMessage());
        }
    }

    public static void sendHttpPostRequestAsync(String urlString, String jsonRequest, ResponseCallback callback) {
        executor.execute(() -> {
            try {
                URL url = new URL(urlString);
                // This uses a plain HttpURLConnection, so both http and https URLs work here,
                // unlike the GET helpers.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Enabling output lets the JSON body below be sent with the request; the body goes
                // out when getOutputStream is written and closed.
                conn.setDoOutput(true);

                // Jeton d'application attendu par le serveur
                conn.setRequestProperty("X-App-Token", "YOUR_APP_TOKEN");

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonRequest.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                final InputStream responseStream;

                // Vérification du succès réseau
                if (responseCode >= 200 && responseCode < 300) {
                    responseStream = conn.getInputStream();
                } else {
                    // Si le serveur (WordPress) plante ou refuse, on lit l'erreur au lieu de buguer
                    responseStream = conn.getErrorStream();
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        // Each line is trimmed and joined with no separator before the single
                        // onResponse call.
                        response.append(responseLine.trim());
                    }
                    callback.onResponse(response.toString());
                }
            } catch (Exception e) {
                // Any failure, from URL parsing to reading the reply, goes to onError on the
                // executor thread.
                callback.onError(e);
            }
        });
    }
}
