/*
 * Stores a single login key (the KCO) in private SharedPreferences. saveKCO writes it
 * asynchronously through apply, getKCO returns null until one is saved, and logout clears every
 * key in this preference file.
 */
package esp32.carsadventures.fr;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;

    private static final String PREF_NAME = "CarsAdventuresPrefs";
    private static final String KEY_KCO = "kco_key";

    public SessionManager(Context context) {
        this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.editor = pref.edit();
    }

    public void saveKCO(String kco) {
        editor.putString(KEY_KCO, kco);
        editor.apply(); // Enregistre sur disque
    }

    public String getKCO() {
        return pref.getString(KEY_KCO, null);
    }

    public void logout() {
        editor.clear();
        editor.apply();
    }
}
