/*
 * Shows the activity_maj layout and nothing more; it reads no extras from the intent that a
 * notification tap starts it with.
 */
package esp32.carsadventures.fr;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen opened by a push notification.
 */
public class Miseajour extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maj);
    }
}
