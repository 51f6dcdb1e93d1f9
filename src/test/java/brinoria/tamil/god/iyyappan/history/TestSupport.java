/*
 * Helpers shared by the Robolectric tests: one PrefsHelper, device set-up (an Android id, going
 * offline), waiting on the main looper for work finished on other threads, and finding the newest
 * dialog, toast text or started activity. home() combines these: it sets the id, builds
 * MainActivity and waits until "DB_MOVE1" reads 1.
 */
package brinoria.tamil.god.iyyappan.history;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;
import app.util.PrefsHelper;
import brinoria.tamil.god.iyyappan.history.Activity.MainActivity;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device set-up and look-ups shared by the tests. */
final class TestSupport {

    static final PrefsHelper PREFS = new PrefsHelper();

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A real device always has an Android id; Robolectric's has none until one is set. */
    static void giveDeviceAnId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * Clears both the network capabilities and the older active network info, so checks made
     * through either API find no connection.
     */
    static void goOffline() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of an idle followed by a 10 ms sleep, so the wait ends near ten
        // seconds with a failure.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** MainActivity as the splash opens it, once its database move has finished. */
    static ActivityController<MainActivity> home() throws InterruptedException {
        giveDeviceAnId();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only once "DB_MOVE1" reads 1, so callers get the activity after its database
        // move has finished.
        idleUntil(() -> PREFS.getInt(app(), "DB_MOVE1") == 1);
        return home;
    }

    /** The latest shown dialog that holds a view with this id. */
    static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards, so when several dialogs hold the same id, the
        // latest one shown is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with that view");
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects a toast whose own view holds a TextView with id text.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    static String startedClass(android.app.Activity activity) {
        // Consumes the next started intent and returns null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
