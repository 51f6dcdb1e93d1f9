/*
 * Robolectric tests that call the app's helpers directly: notifications and the intents they open,
 * text and time helpers, device and connection checks, colour palettes, permission contracts, map
 * and array conversion, context keys and the two list adapters. Each test builds its inputs, calls
 * the helper, and reads the outcome back through Robolectric shadows of the notification manager,
 * toasts, dialogs and started activities. Robolectric resets that shadow state for each test.
 * Counts such as the six posted notifications therefore refer only to the current test.
 */
package brinoria.tamil.god.iyyappan.history;

import static brinoria.tamil.god.iyyappan.history.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import adapter.ListViewAdapter;
import adapter.ManthiramListAdapter;
import app.collections.MapsKt;
import app.contract.PassThroughContract;
import app.contract.RequestMultiplePermissions;
import app.coroutines.ContinuationInterceptor;
import app.coroutines.CoroutineContext;
import app.coroutines.ElementKey;
import app.intrinsics.CollectionToArray;
import app.notification.ColorPalette;
import app.notification.NotificationHelper;
import app.notification.NotificationStyles;
import app.util.AppUtils;
import app.util.ListItem;
import brinoria.tamil.god.iyyappan.history.Activity.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The public helpers, called as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The shadow keeps every intent the PendingIntent was made from. The last one is the intent
     * that starts when the notification is tapped, which is why it is taken.
     */
    private static Intent contentIntentOf(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Finds the notification posted under id by checking each posted one for identity with the
     * manager's entry for that id; an id that was never posted fails the test.
     */
    private static Notification posted(int id) {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (shadowOf(manager).getNotification(id) == n) {
                return n;
            }
        }
        throw new AssertionError("not posted: " + id);
    }

    /**
     * Checks the intent a tap starts: MainActivity with the message, the title, the id under idd,
     * and Noti_add set to 1. A missing int extra reads 0, so an expected id of 0 would pass even
     * without an idd extra.
     */
    private static void assertOpensScreen(Notification notification, String message, String title, int id) {
        Intent intent = contentIntentOf(notification);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(message, intent.getStringExtra("message"));
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(id, intent.getIntExtra("idd", 0));
        assertEquals(1, intent.getIntExtra("Noti_add", 0));
    }

    @Test
    public void notificationsOpenTheGivenScreenOrTheUrl() throws Exception {
        NotificationHelper helper = new NotificationHelper(app());
        // With type bt the tap opens the given screen, and the sixth argument, not the title,
        // travels as the title extra.
        helper.showNotification(1, "Title", "Message", "", "bt", "Heading", MainActivity.class);
        assertOpensScreen(posted(1), "Message", "Heading", 1);
        assertEquals("Title", posted(1).extras.getString(Notification.EXTRA_TITLE));

        // With type bp the sixth argument is a web address that the tap opens with ACTION_VIEW.
        // The notification carries a picture even though the image address is empty.
        helper.showNotification(2, "Title", "Message", "", "bp", "https://site.example/news", MainActivity.class);
        Intent url = contentIntentOf(posted(2));
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://site.example/news", url.getDataString());
        assertTrue(posted(2).extras.containsKey(Notification.EXTRA_PICTURE));

        // The alternate style shows the sixth argument as expanded big text; for bp it still opens
        // MainActivity rather than an address.
        helper.showAlternateNotification(3, "Title", "Message", "", "bt", "Heading", MainActivity.class);
        assertOpensScreen(posted(3), "Message", "Heading", 3);
        assertEquals("Heading", posted(3).extras.getString(Notification.EXTRA_BIG_TEXT));
        helper.showAlternateNotification(4, "Title", "Message", "", "bp", "Heading", MainActivity.class);
        assertOpensScreen(posted(4), "Message", "Heading", 4);

        // The custom style uses one layout as the content view for bt and another as the expanded
        // view for bp, and sets the notification to cancel itself when tapped.
        helper.showCustomNotification(5, "Title", "Message", "", "bt", "Heading", MainActivity.class);
        assertOpensScreen(posted(5), "Message", "Heading", 5);
        assertEquals(R.layout.notification_shown_st, posted(5).contentView.getLayoutId());
        helper.showCustomNotification(6, "Title", "Message", "", "bp", "Heading", MainActivity.class);
        assertEquals(R.layout.notification_shown_bi, posted(6).bigContentView.getLayoutId());
        assertTrue((posted(6).flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Without a class to open nothing is posted.
        helper.showNotification(7, "Title", "Message", "", "bt", "Heading", null);
        // Ids 1 to 6 are the only ones posted so far, so a count of six shows that id 7 added
        // nothing.
        assertEquals(6, shadowOf(app().getSystemService(NotificationManager.class)).size());
        // A picture address that answers with something other than an image still posts.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File errorPage = File.createTempFile("error", ".html");
        Files.write(errorPage.toPath(), "<html>Not found</html>".getBytes());
        // A file URI serves the page, so the fetch needs no network.
        helper.showNotification(8, "Title", "Message", errorPage.toURI().toString(), "bp", "https://site.example/news", MainActivity.class);
        assertTrue(posted(8).extras.containsKey(Notification.EXTRA_PICTURE));
        // Each call builds a new style object, so notifications never share one.
        assertNotSame(NotificationStyles.newDecoratedCustomViewStyle(), NotificationStyles.newDecoratedCustomViewStyle());
    }

    @Test
    public void extractBetweenFindsEachEnclosedPart() {
        assertEquals(Arrays.asList("x", "y"), AppUtils.extractBetween("a[x]b[y]", "[", "]"));
        // An opening marker that appears again before the closer is kept as text: "[a[b]" yields
        // "a[b".
        assertEquals(Collections.singletonList("a[b"), AppUtils.extractBetween("[a[b]", "[", "]"));
        // Empty text yields an empty list. An unclosed part, null text or an empty opening marker
        // yields null instead.
        assertEquals(Collections.emptyList(), AppUtils.extractBetween("", "[", "]"));
        assertNull(AppUtils.extractBetween("a[x", "[", "]"));
        assertNull(AppUtils.extractBetween(null, "[", "]"));
        assertNull(AppUtils.extractBetween("a[x]", "", "]"));
    }

    @Test
    public void formatTimeUsesTwelveHourClock() {
        // Hour 0 shows as 12 AM, hour 12 as 12 PM and hour 13 as 01 PM. Hours and minutes are
        // padded to two digits and joined by " : ".
        assertEquals("12 : 05 AM", AppUtils.formatTime(0, 5));
        assertEquals("12 : 30 PM", AppUtils.formatTime(12, 30));
        assertEquals("01 : 07 PM", AppUtils.formatTime(13, 7));
        assertEquals("11 : 59 PM", AppUtils.formatTime(23, 59));
        assertEquals("05", AppUtils.INSTANCE.padZero("5"));
    }

    @Test
    public void appUtilsReportTheDeviceAndTheConnection() {
        // The id asserted next comes from this setup.
        TestSupport.giveDeviceAnId();
        assertEquals("0123456789abcdef", AppUtils.getAndroidId(app()));
        assertEquals(1, AppUtils.getVersionCode(app()));
        assertEquals("1.0", AppUtils.getVersionName(app()));
        // The device string splits into exactly four hyphen-separated parts; only the count is
        // checked, not the parts.
        assertTrue(AppUtils.INSTANCE.getDeviceInfo().split("-").length == 4);
        // Robolectric starts with a connected network, so both checks pass until goOffline runs.
        assertTrue(AppUtils.isOnline(app()));
        assertTrue(AppUtils.INSTANCE.isNetworkConnected(app()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getNextStartedActivity reads back the intent openUrl started without running it; its
        // data is the address.
        AppUtils.openUrl(activity, "https://site.example/page");
        assertEquals("https://site.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        AppUtils.INSTANCE.showToast(app(), "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The dialog comes back unshown, and with false passed it can't be cancelled.
        Dialog progress = AppUtils.INSTANCE.createProgressDialog(activity, "wait", false);
        assertFalse(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());

        TestSupport.goOffline();
        assertFalse(AppUtils.isOnline(app()));
        assertFalse(AppUtils.INSTANCE.isNetworkConnected(app()));
    }

    @Test
    public void palettesGiveTheirOwnColours() {
        // A palette made from one colour returns that colour every time: 7 in, 7 out.
        assertEquals(7, ColorPalette.factory.create(Collections.singletonList(7)).nextColor());
        // The values secondaryPalette may return. Each of twenty draws must be one of them,
        // whatever order or repeats the palette uses.
        List<Integer> secondary = Arrays.asList(-1739917, -1023342, -4560696, -6982195, -8812853, -10177034, -11549705,
                -11677471, -11684180, -8271996, -5319295, -30107, -2825897, -10929, -18611, -6190977, -7297874);
        for (int i = 0; i < 20; i++) {
            assertTrue(secondary.contains(ColorPalette.secondaryPalette.nextColor()));
        }
        // An empty palette fails with IllegalArgumentException, no later than the first nextColor.
        assertThrows(IllegalArgumentException.class, () -> ColorPalette.factory.create(new ArrayList<>()).nextColor());
    }

    @Test
    public void requestMultiplePermissionsAnswersWithoutLaunchingOnlyWhenAllAreGranted() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // Robolectric starts with both permissions not granted, which the checks below rely on.
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS};
        // The request intent uses the AndroidX permission-request action and carries the wanted
        // names in the order given.
        Intent request = contract.createIntent(app(), wanted);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(wanted, request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));

        // Asking for no permissions returns an empty result at once, with no request launched.
        assertEquals(Collections.emptyMap(), contract.getSynchronousResult(app(), new String[0]).getValue());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // With only one of the two granted there is no synchronous result, so a caller must launch
        // the request.
        assertNull(contract.getSynchronousResult(app(), wanted));
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With all granted, the result maps each name to true and keeps the request order.
        Map<?, ?> granted = (Map<?, ?>) contract.getSynchronousResult(app(), wanted).getValue();
        assertEquals(Arrays.asList(wanted), new ArrayList<>(granted.keySet()));
        assertEquals(Arrays.asList(true, true), new ArrayList<>(granted.values()));
    }

    @Test
    public void requestMultiplePermissionsParsesTheGrantResults() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // Builds a result the way the system returns one: names in one extra and grant codes in
        // another, where 0 means granted and -1 denied.
        Intent result = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", new String[] {"a", "b"})
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        Map<?, ?> parsed = contract.parseResult(Activity.RESULT_OK, result);
        assertEquals(true, parsed.get("a"));
        assertEquals(false, parsed.get("b"));
        // A cancelled result, a null intent or an intent without the two extras all give an empty
        // map rather than an error.
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_CANCELED, result));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, null));
        assertEquals(Collections.emptyMap(), contract.parseResult(Activity.RESULT_OK, new Intent()));

        // The pass-through contract hands the intent on unchanged, never answers synchronously,
        // and wraps the returned intent as the result's data.
        PassThroughContract passThrough = new PassThroughContract();
        assertSame(result, passThrough.createIntent(app(), result));
        assertNull(passThrough.getSynchronousResult(app(), result));
        assertSame(result, passThrough.parseResult(Activity.RESULT_OK, result).getData());
    }

    @Test
    public void toMapKeepsOrderAndShrinksSmallMaps() {
        // An empty list of pairs gives an empty map, and emptyMap prints as {}.
        assertEquals(Collections.emptyMap(), MapsKt.toMap(Collections.<Pair<String, Integer>>emptyList()));
        assertEquals("{}", MapsKt.emptyMap().toString());
        assertEquals(Collections.singletonMap("a", 1), MapsKt.toMap(Collections.singletonList(new Pair<>("a", 1))));
        // Key b appears twice. Its first position is kept and its last value wins, so the keys run
        // b then a and b maps to 3.
        List<Pair<String, Integer>> pairs = Arrays.asList(new Pair<>("b", 2), new Pair<>("a", 1), new Pair<>("b", 3));
        Map<String, Integer> map = MapsKt.toMap(pairs);
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(3, (int) map.get("b"));
        // A plain Iterable has no size, so its map is built first and then shrunk.
        Iterable<Pair<String, Integer>> one = () -> Collections.singletonList(new Pair<>("c", 3)).iterator();
        assertEquals(Collections.singletonMap("c", 3), MapsKt.toMap(one));
        // 5 matches 3 / 0.75 + 1, which leaves room for three entries under HashMap's default 0.75
        // load factor.
        assertEquals(5, MapsKt.mapCapacity(3));
    }

    /** A collection whose size says one thing while its iterator yields another. */
    private static Collection<Object> claiming(int size, Object... elements) {
        // Only iterator and size are overridden, so a conversion sees the declared size and the
        // real elements disagree.
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void collectionToArrayFollowsTheIteratorNotTheSize() {
        // A declared size of 5 with two elements gives just 1 and 2 with no null padding. A
        // declared size of 1 with three elements grows the array to hold all three.
        assertArrayEquals(new Object[] {1, 2}, CollectionToArray.toArray(claiming(5, 1, 2)));
        assertArrayEquals(new Object[] {1, 2, 3}, CollectionToArray.toArray(claiming(1, 1, 2, 3)));
        // A declared size of 0 still gives an empty array, although the iterator holds one
        // element.
        assertArrayEquals(new Object[0], CollectionToArray.toArray(claiming(0, 1)));

        // When the given array has room, it is filled and returned itself. The slot after the last
        // element is set to null, and slots beyond that keep their old values.
        String[] roomy = {"x", "x", "x"};
        assertSame(roomy, CollectionToArray.toArray(Arrays.asList("a"), roomy));
        assertArrayEquals(new String[] {"a", null, "x"}, roomy);
        // When the given array is too small, a new array of the same component type, here
        // String[], is made at the needed length.
        Object[] grown = CollectionToArray.toArray(Arrays.asList("a", "b"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b"}, grown);
    }

    /**
     * A minimal interceptor whose only key is the interceptor key, so lookups under that key find
     * it.
     */
    private static class Dispatcher implements ContinuationInterceptor {
        @Override
        public CoroutineContext.Key getKey() {
            return ContinuationInterceptor.Key;
        }
    }

    /**
     * A subclass that the narrower key below accepts and a plain Dispatcher doesn't match.
     */
    private static final class MainDispatcher extends Dispatcher {
    }

    @Test
    public void interceptorsAreFoundByTheirKeyAndBySubKeys() {
        Dispatcher dispatcher = new MainDispatcher();
        assertSame(dispatcher, dispatcher.get(ContinuationInterceptor.Key));
        // mainKey is a sub-key of the interceptor key, and its cast accepts only MainDispatcher.
        ElementKey mainKey = new ElementKey(ContinuationInterceptor.Key, e -> e instanceof MainDispatcher ? e : null);
        // Built on mainKey, subOfSub still has the interceptor key as its topmost key, so lookups
        // through it reach the same element.
        ElementKey subOfSub = new ElementKey(mainKey, e -> e);
        assertSame(dispatcher, dispatcher.get(mainKey));
        assertSame(dispatcher, dispatcher.get(subOfSub));
        // A plain Dispatcher sits under the same topmost key, but mainKey's cast rejects it, so
        // the lookup gives null.
        assertNull(new Dispatcher().get(mainKey));
        // A fresh key unrelated to the interceptor finds nothing. So does an ElementKey built on
        // such a key, even though its cast accepts everything.
        assertNull(dispatcher.get(new CoroutineContext.Key() { }));
        assertNull(dispatcher.get(new ElementKey(new CoroutineContext.Key() { }, e -> e)));
    }

    @Test
    public void listRowsShowTitleAndCategoryIcon() {
        // Three rows with categories 1, 5 and 4 feed both adapters.
        ArrayList<ListItem> items = new ArrayList<>(Arrays.asList(
                new ListItem(1, "History", "", ""), new ListItem(5, "Song", "id", ""), new ListItem(4, "Mantra", "", "")));
        LinearLayout parent = new LinearLayout(app());
        ListViewAdapter adapter = new ListViewAdapter(app(), items);
        android.view.View row = adapter.getView(0, null, parent);
        assertEquals("History", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A category-1 row gets its own icon resource from ListViewAdapter.
        assertEquals(R.drawable.a, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // Passing the first row back as convertView makes the adapter rebind that recycled row
        // with the second item's title and icon.
        row = adapter.getView(1, row, parent);
        assertEquals("Song", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.a5, shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());

        ManthiramListAdapter mantras = new ManthiramListAdapter(app(), items);
        // ManthiramListAdapter sets its icon on the category-4 row.
        assertEquals(R.drawable.a4, shadowOf(((ImageView) mantras.getView(2, null, parent).findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        // A freshly inflated row of another category doesn't get that icon.
        ImageView notAMantra = mantras.getView(0, null, parent).findViewById(R.id.imgIcon);
        assertNotEquals(R.drawable.a4, shadowOf(notAMantra.getDrawable()).getCreatedFromResId());
    }
}
