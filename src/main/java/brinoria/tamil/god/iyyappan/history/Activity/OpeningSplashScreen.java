/*
 * Decides on each resume whether to show the splash by comparing today's date with the date stored
 * under "indroScreen". If they match, it opens MainActivity at once. Otherwise it saves the date
 * after two seconds and then opens MainActivity. SettingsStore gets true only when the splash is
 * shown.
 */
package brinoria.tamil.god.iyyappan.history.Activity;

import store.SettingsStore;
import app.util.PrefsHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import brinoria.tamil.god.iyyappan.history.R;

public final class OpeningSplashScreen extends Activity {

    private Handler handler;
    private PrefsHelper prefs = new PrefsHelper();

    /**
     * The Handler is bound to the constructing thread's Looper, so the delayed navigation runs on
     * that thread.
     */
    public OpeningSplashScreen() {
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        this.handler = new Handler(looper);
    }

    // Shows the splash once per day; on later launches the same day it goes straight to the main screen
    private void navigateByDate() {
        Date time = Calendar.getInstance().getTime();
        String message = "Current time => " + time;
        System.out.println(message);
        // Only the day is kept, so launches at 09:00 and 21:00 give the same string. The pattern
        // follows the device locale.
        String formatted = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time);
        if (Objects.equals(this.prefs.get(this, "indroScreen"), formatted)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            SettingsStore.getInstance().update(false);
            finish();
            return;
        }
        SettingsStore.getInstance().update(true);
        Objects.requireNonNull(handler);
        // The date is stored only when this callback fires, so leaving within two seconds shows
        // the splash again.
        handler.postDelayed(() -> saveDateAndNavigate(this, formatted), 2000L);
    }

    private static void saveDateAndNavigate(OpeningSplashScreen openingSplashScreen, String date) {
        openingSplashScreen.prefs.put(openingSplashScreen, "indroScreen", date);
        Intent intent = new Intent(openingSplashScreen, MainActivity.class);
        openingSplashScreen.startActivity(intent);
        openingSplashScreen.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_screenbackground);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.handler != null) {
            // Pending navigation is dropped while paused. onResume reruns the check and reposts
            // it.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigateByDate();
    }
}
