/*
 * Starts the app as the launcher would and checks the splash flow. The opening splash waits two
 * seconds of looper time, stores today's date under "indroScreen" and starts MainActivity.
 * MainActivity is then measured, laid out, scanned for visible text and drawn to a PNG. The other
 * tests cover the same-day skip, a pause that cancels the pending start, and the closing splash
 * finishing itself.
 */
package brinoria.tamil.god.iyyappan.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.util.PrefsHelper;
import brinoria.tamil.god.iyyappan.history.Activity.ClosingSplashScreen;
import brinoria.tamil.god.iyyappan.history.Activity.MainActivity;
import brinoria.tamil.god.iyyappan.history.Activity.OpeningSplashScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import store.SettingsStore;

/**
 * The README's start command: the launcher activity runs as a user would open it, its 2 s pass,
 * MainActivity opens, and what the home screen shows is printed and drawn to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        // A real device always has an Android id; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Before the delay has run, nothing has been started, yet the splash flag is already set.
        OpeningSplashScreen splash = Robolectric.buildActivity(OpeningSplashScreen.class).setup().get();
        assertTrue(SettingsStore.getInstance().getSplashShown());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored date uses the dd-MMM-yyyy pattern in the default locale, so the expected
        // value formats today the same way.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()),
                new PrefsHelper().get(splash, "indroScreen"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xhdpi, which is two pixels per dp, so 720 by 1280
        // pixels is the full screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder shown = new StringBuilder();
        collectTexts(home.findViewById(R.id.home_relative), shown);
        System.out.println("HOME SCREEN:" + shown);
        assertTrue(shown.toString().contains(home.getString(R.string.app_name)));

        // Native graphics mode makes the draw produce real pixels; the folders under
        // target/screenshots are created before the file is written.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    @Test
    public void aSecondLaunchTheSameDayGoesStraightHome() {
        // With today's date already stored, the splash starts MainActivity at once, finishes, and
        // leaves its flag unset.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        new PrefsHelper().put(RuntimeEnvironment.getApplication(), "indroScreen", today);
        OpeningSplashScreen splash = Robolectric.buildActivity(OpeningSplashScreen.class).setup().get();
        assertFalse(SettingsStore.getInstance().getSplashShown());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyShowsItAgainOnReturn() {
        ActivityController<OpeningSplashScreen> splash = Robolectric.buildActivity(OpeningSplashScreen.class).setup();
        // Pausing before the two seconds run out stops the pending start and stores no date;
        // resuming begins a new wait that then opens MainActivity.
        splash.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals("", new PrefsHelper().get(RuntimeEnvironment.getApplication(), "indroScreen"));
        splash.resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingScreenFinishesAfterTwoSeconds() {
        ClosingSplashScreen closing = Robolectric.buildActivity(ClosingSplashScreen.class).setup().get();
        // The closing screen finishes only after two seconds of looper time have passed.
        assertFalse(closing.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(closing.isFinishing());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE along with all its
     * children; each non-empty TextView text goes on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
