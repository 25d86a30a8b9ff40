package it.fenronor.lanottedellataranta;

import com.parse.Parse;

import it.fenronor.lanottedellataranta.manager.PreferencesManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric makes a new application for each test in one JVM and takes this class (Test + the
 * manifest's application name) in place of FenronorApplication. Parse keeps its set-up in statics
 * and refuses a second initialize, so it is reset before the app's own onCreate runs; so is the
 * preferences singleton, which would keep the previous test's values.
 */
public class TestFenronorApplication extends FenronorApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"destroy", "disableLocalDatastore"}) {
                Method m = Parse.class.getDeclaredMethod(name);
                m.setAccessible(true);
                m.invoke(null);
            }
            Field prefs = PreferencesManager.class.getDeclaredField("sInstance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
