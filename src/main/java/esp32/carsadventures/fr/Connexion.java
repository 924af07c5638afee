/*
 * Implements a login screen that stores a KCO and registers the device for push messages. onCreate
 * first asks for the notification permission where Android 13+ requires it. It then wires btnLogin
 * to check both fields, save the KCO through SessionManager, pass the id and app name to
 * Utils.RecNotif, and close the screen.
 */
package esp32.carsadventures.fr;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

/**
 * Launcher screen: saves the user's KCO and registers the device for push messages.
 */
public class Connexion extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connexion);

        // Android 13+ : MyFirebaseMessagingService n'affiche rien sans cette permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so the form below is set up at once whatever the user
            // answers, and login works either way.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        EditText editUsername = findViewById(R.id.editUsername);
        EditText editPassword = findViewById(R.id.editPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            String iduser = editUsername.getText().toString();
            String kco = editPassword.getText().toString();
            // An empty field stops the click with an inline error and leaves the saved KCO and the
            // open screen unchanged. The id is checked first, so with both fields empty only the
            // id is flagged.
            if (iduser.isEmpty()) {
                editUsername.setError("Identifiant obligatoire");
                return;
            }
            if (kco.isEmpty()) {
                editPassword.setError("KCO obligatoire");
                return;
            }
            new SessionManager(this).saveKCO(kco);
            Utils.RecNotif(getString(R.string.app_name), iduser);
            finish();
        });
    }
}
