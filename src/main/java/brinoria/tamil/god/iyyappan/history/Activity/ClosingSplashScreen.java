/*
 * Displays the splash layout and then finishes itself two seconds after creation. The delayed
 * close is posted through a Handler on the creating thread's Looper.
 */
package brinoria.tamil.god.iyyappan.history.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import brinoria.tamil.god.iyyappan.history.R;

public final class ClosingSplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_screenbackground);

        Looper looper = Looper.myLooper();
        // requireNonNull throws if the calling thread has no Looper. onCreate runs on the main
        // thread, which has one.
        Objects.requireNonNull(looper);
        Handler handler = new Handler(looper);
        // Close the screen after a short delay
        handler.postDelayed(() -> finishScreen(this), 2000L);
    }

    private static void finishScreen(ClosingSplashScreen closingSplashScreen) {
        closingSplashScreen.finish();
    }
}
