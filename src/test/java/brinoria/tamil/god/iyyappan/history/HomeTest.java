/*
 * Robolectric tests that drive the home screen and the screens it opens the way a user would:
 * tapping tiles, picking drawer items, pressing back and answering dialogs. They check the outcome
 * through started-activity intents, the latest dialog and toast, preferences read through
 * TestSupport.PREFS, and the notification table in myDB. home() supplies a controller for the home
 * screen. Each test relies on Robolectric giving it fresh preferences, databases and network
 * state.
 */
package brinoria.tamil.god.iyyappan.history;

import static brinoria.tamil.god.iyyappan.history.TestSupport.PREFS;
import static brinoria.tamil.god.iyyappan.history.TestSupport.app;
import static brinoria.tamil.god.iyyappan.history.TestSupport.dialogWith;
import static brinoria.tamil.god.iyyappan.history.TestSupport.home;
import static brinoria.tamil.god.iyyappan.history.TestSupport.startedClass;
import static brinoria.tamil.god.iyyappan.history.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import brinoria.tamil.god.iyyappan.history.Activity.ActivityRoot;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_History;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_ManthiramList;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_Videos;
import brinoria.tamil.god.iyyappan.history.Activity.ClosingSplashScreen;
import brinoria.tamil.god.iyyappan.history.Activity.MainActivity;
import brinoria.tamil.god.iyyappan.history.Activity.Main_Policy;
import brinoria.tamil.god.iyyappan.history.Push_notification.Noti_Fragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Inserts count unread rows, titled t0, t1 and so on with messages m0, m1 and so on, each with
     * isclose 0.
     */
    private static void addNotifications(int count) {
        SQLiteDatabase db = app().openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        for (int i = 0; i < count; i++) {
            db.execSQL("insert into noti_cal (title, message, isclose) values (?, ?, 0)", new Object[] {"t" + i, "m" + i});
        }
        db.close();
    }

    /**
     * Runs a drawer item's action the way a tap would, through the menu, without opening the
     * drawer.
     */
    private static void pick(MainActivity home, int menuId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(menuId, 0);
    }

    @Test
    public void homeShowsVersionAndBadgeCountsUnreadNotifications() throws Exception {
        ActivityController<MainActivity> controller = home();
        MainActivity home = controller.get();
        TextView badge = home.findViewById(R.id.notification_count);
        // With no unread notifications the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer header shows the version name and code in these fixed formats.
        assertEquals("V_Name : 1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.version_name)).getText().toString());
        assertEquals("V_Code : 1", ((TextView) nav.getHeaderView(0).findViewById(R.id.version_code)).getText().toString());

        addNotifications(9);
        // Pausing and resuming makes the home screen recount unread notifications; up to 9 the
        // badge shows the exact count.
        controller.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("9", badge.getText().toString());
        addNotifications(1);
        controller.pause().resume();
        // With ten unread the badge text caps at 9+.
        assertEquals("9+", badge.getText().toString());

        // The notifications screen lists them and marks them read, so the badge clears on return.
        badge.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Noti_Fragment.class.getName(), opened.getComponent().getClassName());
        // Builds the list screen from the intent the badge sent; its adapter holds all ten stored
        // rows.
        Noti_Fragment list = Robolectric.buildActivity(Noti_Fragment.class, opened).setup().get();
        assertEquals(10, ((android.widget.ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void firstLaunchAsksForPrivacyAgreementAndMovesTheDatabase() throws Exception {
        MainActivity home = home().get();
        // The first start copies the bundled database into the app's database path and stores a
        // review time.
        assertTrue(new File(home.getDatabasePath("iyyappan.db").getPath()).length() > 0);
        assertTrue(PREFS.getString(app(), "review_time").length() > 0);

        // dialogWith finds the shown dialog that holds the agree button. Its policy button opens
        // the policy screen.
        Dialog privacy = dialogWith(R.id.agree_btn);
        privacy.findViewById(R.id.privacy_btn).performClick();
        assertEquals(Main_Policy.class.getName(), startedClass(home));
        // Agreeing dismisses the dialog, records the agreement as 1, and then asks for the
        // notification permission.
        privacy.findViewById(R.id.agree_btn).performClick();
        assertFalse(privacy.isShowing());
        assertEquals(1, PREFS.getInt(app(), "privacy_dailogue_dismiss"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tilesOpenTheirCategories() throws Exception {
        MainActivity home = home().get();
        // Each pair holds a tile and the part_id its screen must receive. The first three tiles
        // all open Activity_History and differ only in part_id.
        int[][] tiles = {{R.id.layout1, 1}, {R.id.layout2, 2}, {R.id.layout3, 3}, {R.id.layout6, 4}, {R.id.layout7, 5}, {R.id.layout8, 6}};
        Class<?>[] screens = {Activity_History.class, Activity_History.class, Activity_History.class,
            Activity_ManthiramList.class, Activity_Videos.class, ActivityRoot.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i][0]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(tiles[i][1], opened.getIntExtra("part_id", 0));
        }
    }

    @Test
    public void drawerMenuOpensEachItem() throws Exception {
        MainActivity home = home().get();
        pick(home, R.id.disclaimer);
        // Each drawer pick that opens a dialog is then fetched as the latest dialog.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        disclaimer.findViewById(R.id.close).performClick();
        assertFalse(disclaimer.isShowing());

        pick(home, R.id.settings);
        Dialog settings = ShadowDialog.getLatestDialog();
        SeekBar seekBar = settings.findViewById(R.id.seekbar);
        assertEquals(6, seekBar.getProgress());
        // Moving the bar from its starting 6 to 16 stores a web text size of 30 and shows that
        // number.
        seekBar.setProgress(16);
        assertEquals(30, PREFS.getInt(app(), "textsizewebview"));
        assertEquals("30", ((TextView) settings.findViewById(R.id.count)).getText().toString());
        // Tapping the mode row turns night mode on, stores it as 1, and checks the switch.
        settings.findViewById(R.id.modes).performClick();
        assertEquals(1, PREFS.getInt(app(), "night_mode"));
        assertTrue(((Switch) settings.findViewById(R.id.check)).isChecked());

        pick(home, R.id.privacy);
        assertEquals(Main_Policy.class.getName(), startedClass(home));
        // Rate us opens this package's store page. Share opens a chooser whose inner intent
        // carries text containing the app link.
        pick(home, R.id.rate_us);
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        pick(home, R.id.share_app);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("https://link.example/app"));
        pick(home, R.id.notification);
        Intent notifications = shadowOf(home).getNextStartedActivity();
        assertEquals(Noti_Fragment.class.getName(), notifications.getComponent().getClassName());
        // The notifications screen gets its toolbar title through the toolname extra.
        assertEquals("அறிவிப்புகள்", notifications.getStringExtra("toolname"));
    }

    @Test
    public void privacyPolicyLoadsBehindAProgressDialogAndNeedsAConnection() throws Exception {
        Main_Policy policy = Robolectric.buildActivity(Main_Policy.class).setup().get();
        WebView web = policy.findViewById(R.id.web);
        // The policy page starts loading as soon as the screen is set up.
        assertEquals("https://developer.example/privacy.php", shadowOf(web).getLastLoadedUrl());
        // The page callbacks are called by hand: the start shows a progress dialog once the main
        // looper runs, and the finish hides it.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://developer.example/privacy.php", null);
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://developer.example/privacy.php");
        assertFalse(progress.isShowing());

        MainActivity home = home().get();
        // Offline, picking the privacy item shows the connection toast and starts nothing.
        TestSupport.goOffline();
        pick(home, R.id.privacy);
        assertEquals("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.", toastText());
        assertEquals(null, startedClass(home));
    }

    @Test
    public void feedbackNeedsTextAndAConnection() throws Exception {
        MainActivity home = home().get();
        pick(home, R.id.feedback);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Empty feedback shows the ask-for-text toast. Text sent offline shows the connection
        // toast, and the dialog stays open.
        feedback.findViewById(R.id.send).performClick();
        assertEquals("கருத்துக்களை பதிவிடவும்", toastText());
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("nice");
        TestSupport.goOffline();
        feedback.findViewById(R.id.send).performClick();
        assertEquals("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.", toastText());
        assertTrue(feedback.isShowing());
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenRunsTheLikeAndRateFlow() throws Exception {
        MainActivity home = home().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation. After back, the loop idles the looper and calls
        // computeScroll repeatedly so the closing animation can finish.
        drawer.openDrawer(GravityCompat.START, false);
        home.getOnBackPressedDispatcher().onBackPressed();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, the first back only warns by toast and the second opens the like
        // dialog.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("செயலியை விட்டு வெளியேற மீண்டும் ஒரு முறை அழுத்தவும்...", toastText());
        home.getOnBackPressedDispatcher().onBackPressed();
        Dialog like = ShadowDialog.getLatestDialog();
        // Liking stores 1, which later exits read to skip this prompt, and then the rate dialog
        // appears. Rating opens the store through the market scheme and dismisses the dialog.
        like.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(1, PREFS.getInt(app(), "exit_like_dailogue_disable"));
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
    }

    @Test
    public void dislikingLeadsThroughFeedbackToTheAdAndTheClosingScreen() throws Exception {
        MainActivity home = home().get();
        home.getOnBackPressedDispatcher().onBackPressed();
        home.getOnBackPressedDispatcher().onBackPressed();
        // Answering no opens the feedback dialog. Dismissing it and running the looper leads to
        // the closing screen and finishes the home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonNO).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotNull(feedback.findViewById(R.id.et_feedback));
        feedback.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(ClosingSplashScreen.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void onceLikedTheExitAsksToConfirmAndShowsTheAd() throws Exception {
        // With the like prompt already answered, the second back asks for confirmation instead.
        PREFS.putInt(app(), "exit_like_dailogue_disable", 1);
        MainActivity home = home().get();
        home.findViewById(R.id.layout4).performClick();
        home.getOnBackPressedDispatcher().onBackPressed();
        home.getOnBackPressedDispatcher().onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("இந்த பகுதியிலிருந்து வெளியேற வேண்டுமா?", ((TextView) confirm.findViewById(R.id.txt)).getText().toString());
        confirm.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(ClosingSplashScreen.class.getName(), startedClass(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineExitSkipsTheAd() throws Exception {
        PREFS.putInt(app(), "exit_like_dailogue_disable", 1);
        // Offline, the second back leads straight to the closing screen.
        TestSupport.goOffline();
        MainActivity home = home().get();
        home.getOnBackPressedDispatcher().onBackPressed();
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(ClosingSplashScreen.class.getName(), startedClass(home));
    }

    @Test
    public void registrationBroadcastSubscribesToTheGlobalTopic() throws Exception {
        home();
        // The local broadcast named registrationComplete makes the home screen subscribe to the
        // global messaging topic; the looper must run before the receiver gets it.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("registrationComplete"));
        ShadowLooper.idleMainLooper();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
    }
}
