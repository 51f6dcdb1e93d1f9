/*
 * Drives the reading screens end to end under Robolectric: the history list and its paged reader,
 * the mantra list and mantra page, the video list, and the transport page. Each test opens a
 * screen through an intent that carries "part_id". It then clicks the screen's real views and
 * checks the results through the clipboard, started intents, loaded HTML, WebView settings and the
 * preferences read through PREFS. The set-up method has to run first, so that the database exists
 * and exactly one share target is installed. Ad and exit behaviour is checked through the
 * "noti_ads_shown" and "exit_add" counters, which stay in preferences across openings within one
 * test.
 */
package brinoria.tamil.god.iyyappan.history;

import static brinoria.tamil.god.iyyappan.history.TestSupport.PREFS;
import static brinoria.tamil.god.iyyappan.history.TestSupport.app;
import static brinoria.tamil.god.iyyappan.history.TestSupport.dialogWith;
import static brinoria.tamil.god.iyyappan.history.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;
import brinoria.tamil.god.iyyappan.history.Activity.ActivityRoot;
import brinoria.tamil.god.iyyappan.history.Activity.ActivityViewPager;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_History;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_ManthiramContent;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_ManthiramList;
import brinoria.tamil.god.iyyappan.history.Activity.Activity_Videos;
import database.DatabaseHelper;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * The only activity registered to receive plain-text ACTION_SEND, so every share list in these
     * tests holds exactly this one target and any share lands here.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Share");

    @Before
    public void moveDatabaseAndInstallASharingApp() throws Exception {
        // Creates the app database before any screen opens; the row counts and texts asserted
        // below come from its contents.
        new DatabaseHelper(app()).createDataBase();
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(NOTES);
        // The filter needs the DEFAULT category and the text/plain type to match an implicit
        // plain-text send; without them the package manager would not offer this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(NOTES, filter);
    }

    /**
     * Opens a screen as its list parent would, with the part number in "part_id" and a "toolname"
     * extra present.
     */
    private static <T extends Activity> T open(Class<T> screen, int partId) {
        return open(new Intent(app(), screen).putExtra("part_id", partId).putExtra("toolname", "tool"), screen);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs whatever those steps posted, so the returned screen has finished
        // loading.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id,
        // which is what an item-click listener receives for that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String clipboardText() {
        // Throws a NullPointerException when nothing has been copied yet, because the primary clip
        // is then null.
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Shares through the sharing app and gives the text that reaches it. */
    private static String shareThroughNotes(Activity screen) {
        // The share button is expected to open a dialog that lists apps; picking its single row
        // must start an intent aimed at NOTES, and that intent's text extra is returned for the
        // caller to check.
        screen.findViewById(R.id.share).performClick();
        Dialog dialog = dialogWith(R.id.share_list);
        ListView apps = dialog.findViewById(R.id.share_list);
        assertEquals(1, apps.getAdapter().getCount());
        tapRow(apps, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(NOTES, sent.getComponent());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void scroll(NestedScrollView view, int newY, int oldY) throws Exception {
        // onScrollChanged is protected, so it is reached by reflection; calling it directly hands
        // the move to the view's scroll-change listener without any real layout or fling. The x
        // positions stay 0.
        Method onScrollChanged = NestedScrollView.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        onScrollChanged.setAccessible(true);
        onScrollChanged.invoke(view, 0, newY, 0, oldY);
    }

    @Test
    public void historyListOpensPagesWithNavigationCopyShareAndSettings() throws Exception {
        // Part 1 has four history rows; tapping row 1 must start the reader with part 1 and
        // position 1.
        Activity_History list = open(Activity_History.class, 1);
        ListView rows = list.findViewById(R.id.list);
        assertEquals(4, rows.getAdapter().getCount());
        tapRow(rows, 1);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(1, page.getIntExtra("part_id", 0));
        assertEquals(1, page.getIntExtra("position", -1));

        ActivityViewPager pager = open(page, ActivityViewPager.class);
        // A second open reader of another part leaves this one's pages as they were.
        Robolectric.buildActivity(ActivityViewPager.class, new Intent(app(), ActivityViewPager.class).putExtra("part_id", 2)).setup().destroy();
        TextView counter = pager.findViewById(R.id.count);
        // The counter shows the position plus one over the page count, so position 1 of 4 reads
        // "2/4".
        assertEquals("2/4", counter.getText().toString());
        pager.findViewById(R.id.next).performClick();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        // Twenty rounds of 50 ms looper time (one second in all), each followed by computeScroll,
        // let the ViewPager's smooth scroll reach the next page; its page-change handling then
        // updates the counter to "3/4".
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            viewPager.computeScroll();
        }
        assertEquals("3/4", counter.getText().toString());

        pager.findViewById(R.id.copy).performClick();
        assertTrue(clipboardText().contains("app1 \n\nமகிஷி வதம்\n\nமகிஷி வதம்\n\nதேவர்களையும்"));
        // Copy and share are expected to carry the same page text.
        assertTrue(shareThroughNotes(pager).contains("மகிஷி வதம்\n\nமகிஷி வதம்"));

        WebView shownPage = pager.findViewById(R.id.wv);
        // Before any settings change, the page zoom is 100.
        assertEquals(100, shownPage.getSettings().getTextZoom());
        assertTrue(shadowOf(shownPage).getLastLoadDataWithBaseURL().data.contains("baamini.ttf"));
        pager.findViewById(R.id.settings).performClick();
        // The asserted numbers fit a text size of progress plus 14 and a zoom of five times that
        // size: progress 16 gives size 30 and zoom 150. Later, progress 0 gives 14, and progress
        // 10 gives 24 and zoom 120.
        Dialog settings = dialogWith(R.id.seekbar);
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(16);
        // One press of the modes button turns night mode on, so "night_mode" holds 1 and the page
        // background is black.
        settings.findViewById(R.id.modes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30, PREFS.getInt(app(), "textsizewebview"));
        assertEquals(1, PREFS.getInt(app(), "night_mode"));
        // Looked up again instead of reusing the earlier reference, so the checks read the view
        // the layout holds after the settings change.
        shownPage = pager.findViewById(R.id.wv);
        assertEquals(150, shownPage.getSettings().getTextZoom());
        assertEquals(Color.BLACK, shadowOf(shownPage).getBackgroundColor());
    }

    @Test
    public void everyThirdOnlineVisitLoadsAnAdThatBackOffersBeforeLeaving() {
        Intent page = new Intent(app(), ActivityViewPager.class).putExtra("part_id", 2);
        ActivityViewPager first = open(page, ActivityViewPager.class);
        open(page, ActivityViewPager.class);
        // Two online visits raise the counter to 2, and the first screen's back press still leaves
        // at once with no exit dialog.
        assertEquals(2, PREFS.getInt(app(), "noti_ads_shown"));
        first.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(first.isFinishing());

        // The third visit resets the counter to 0. From then on, back first asks in a dialog: NO
        // keeps the screen open and OK finishes it.
        ActivityViewPager third = open(page, ActivityViewPager.class);
        assertEquals(0, PREFS.getInt(app(), "noti_ads_shown"));
        third.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = dialogWith(R.id.dialogButtonOK);
        exit.findViewById(R.id.dialogButtonNO).performClick();
        assertFalse(third.isFinishing());
        third.getOnBackPressedDispatcher().onBackPressed();
        dialogWith(R.id.dialogButtonOK).findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void offlineVisitsDoNotCountTowardsAds() {
        // With no network, opening the reader leaves the counter at 0, and back leaves without the
        // exit dialog.
        TestSupport.goOffline();
        ActivityViewPager pager = open(new Intent(app(), ActivityViewPager.class).putExtra("part_id", 3), ActivityViewPager.class);
        assertEquals(0, PREFS.getInt(app(), "noti_ads_shown"));
        pager.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void mantraListOpensTheMantraWithCopyShareSettingsAndAd() throws Exception {
        Activity_ManthiramList list = open(Activity_ManthiramList.class, 4);
        ListView rows = list.findViewById(R.id.list);
        // Part 4 has three mantra rows; two intents are captured, row 1 to show and row 0 to open
        // and destroy over it.
        assertEquals(3, rows.getAdapter().getCount());
        tapRow(rows, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        tapRow(rows, 0);
        Intent other = shadowOf(list).getNextStartedActivity();

        // Presetting the counter to 2 makes this opening the third online visit, so back later
        // shows the exit dialog.
        PREFS.putInt(app(), "noti_ads_shown", 2);
        Activity_ManthiramContent mantra = open(opened, Activity_ManthiramContent.class);
        // Another mantra opened over this one and closed again takes nothing of this one with it.
        Robolectric.buildActivity(Activity_ManthiramContent.class, other).setup().destroy();
        TextView title = mantra.findViewById(R.id.text1);
        TextView text = mantra.findViewById(R.id.text2);
        // A text size of 20 is asserted before the settings dialog changes it.
        assertEquals(20f, text.getTextSize(), 0f);
        assertEquals("ஐயப்ப காயத்ரி மந்திரம்", title.getText().toString());
        assertTrue(text.getText().toString().startsWith("ஓம் பூதநாதாய வித்மஹே"));

        mantra.findViewById(R.id.copy).performClick();
        assertTrue(clipboardText().contains("ஐயப்ப காயத்ரி மந்திரம்\n\nஓம் பூதநாதாய"));
        assertTrue(shareThroughNotes(mantra).contains("ஓம் பூதநாதாய"));

        mantra.findViewById(R.id.settings).performClick();
        Dialog settings = dialogWith(R.id.seekbar);
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(0);
        // Moving the seek bar alone writes the preference, with the dialog still open.
        assertEquals(14, PREFS.getInt(app(), "textsizewebview"));
        settings.findViewById(R.id.modes).performClick();
        assertEquals(1, PREFS.getInt(app(), "night_mode"));
        // Night mode gives white text; a second press of the modes button brings back the red used
        // otherwise.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        settings.findViewById(R.id.modes).performClick();
        assertEquals(Color.RED, text.getCurrentTextColor());

        mantra.getOnBackPressedDispatcher().onBackPressed();
        dialogWith(R.id.dialogButtonOK).findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(mantra.isFinishing());
    }

    @Test
    public void videosLeaveOutTheExcludedIdsAndOpenTheRest() {
        // Part 5 lists two videos once the excluded ids are left out; tapping row 1 starts a
        // vnd.youtube URI carrying that video's id.
        Activity_Videos videos = open(Activity_Videos.class, 5);
        ListView rows = videos.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        tapRow(rows, 1);
        assertEquals("vnd.youtube:sampleVid02", shadowOf(videos).getNextStartedActivity().getDataString());
        // Without a "part_id" extra the list is empty.
        ListView none = open(new Intent(app(), Activity_Videos.class), Activity_Videos.class).findViewById(R.id.list);
        assertEquals(0, none.getAdapter().getCount());

        // Once offline, tapping a video shows the connection toast instead of starting anything.
        TestSupport.goOffline();
        tapRow(rows, 0);
        assertEquals("தங்களின் இணைய இணைப்பை சரி பார்க்கவும்.. நன்றி.", toastText());
    }

    @Test
    public void leavingVideosCyclesTheExitCounter() {
        // Each back press that leaves raises "exit_add" by one, and after 3 the counter wraps to
        // 1, so four visits read 1, 2, 3, 1.
        int[] expected = {1, 2, 3, 1};
        for (int value : expected) {
            Activity_Videos videos = open(Activity_Videos.class, 5);
            videos.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(videos.isFinishing());
            assertEquals(value, PREFS.getInt(app(), "exit_add"));
        }
    }

    @Test
    public void transportPageLoadsAfterTwoSecondsAndHidesTheBarWhenScrollingDown() throws Exception {
        // With the counter preset to 2, back on this page asks before leaving.
        PREFS.putInt(app(), "noti_ads_shown", 2);
        ActivityRoot root = open(ActivityRoot.class, 6);
        WebView web = root.findViewById(R.id.wv);
        // A loading dialog covers the page until two seconds of looper time have passed; only
        // after that is the HTML loaded into the WebView.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("banna.ttf"));
        assertTrue(html.contains("விமான"));
        assertEquals(100, web.getSettings().getTextZoom());

        View bar = root.findViewById(R.id.relative2);
        // Scrolling down from 0 to 40 hides the bar; scrolling back up from 40 to 10 shows it
        // again.
        scroll(root.findViewById(R.id.nestedscroll), 40, 0);
        assertEquals(View.GONE, bar.getVisibility());
        scroll(root.findViewById(R.id.nestedscroll), 10, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());

        root.findViewById(R.id.copy).performClick();
        assertTrue(clipboardText().contains("சாலை வழி"));
        assertTrue(shareThroughNotes(root).contains("சாலை வழி"));
        root.findViewById(R.id.settings).performClick();
        Dialog settings = dialogWith(R.id.seekbar);
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(10);
        // Progress 10 gives size 24, hence zoom 120.
        assertEquals(120, web.getSettings().getTextZoom());
        settings.findViewById(R.id.modes).performClick();
        assertEquals(Color.BLACK, shadowOf(web).getBackgroundColor());

        root.getOnBackPressedDispatcher().onBackPressed();
        dialogWith(R.id.dialogButtonOK).findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(root.isFinishing());
    }
}
