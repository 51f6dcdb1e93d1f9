/*
 * Checks the app's posts by running WebServiceStub for each test and reading back what it
 * received. The posts covered are feedback sent from the drawer, feedback sent from the exit flow,
 * and the install referrer. Each test reaches MainActivity through home() and triggers one post.
 * onlyPost then waits on the main looper until the server holds a post, requires exactly one at
 * the expected path, and returns its body as JSON.
 */
package brinoria.tamil.god.iyyappan.history;

import static brinoria.tamil.god.iyyappan.history.TestSupport.PREFS;
import static brinoria.tamil.god.iyyappan.history.TestSupport.app;
import static brinoria.tamil.god.iyyappan.history.TestSupport.dialogWith;
import static brinoria.tamil.god.iyyappan.history.TestSupport.home;
import static brinoria.tamil.god.iyyappan.history.TestSupport.idleUntil;
import static brinoria.tamil.god.iyyappan.history.TestSupport.startedClass;
import static brinoria.tamil.god.iyyappan.history.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;
import app.util.AppUtils;
import brinoria.tamil.god.iyyappan.history.Activity.ClosingSplashScreen;
import brinoria.tamil.god.iyyappan.history.Activity.MainActivity;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.navigation.NavigationView;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.WebServiceStub;

/** Posts from the app reach the web-service stand-in at the app's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * A new server for each test, started before and stopped after it, so posts from one test
     * never reach another.
     */
    private WebServiceStub server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JSONObject onlyPost(String path) throws Exception {
        // The post arrives from another thread, so the main looper is idled until the server has
        // received something.
        idleUntil(() -> !server.getPosts().isEmpty());
        List<WebServiceStub.Post> posts = server.getPosts();
        assertEquals(1, posts.size());
        assertEquals(path, posts.get(0).path());
        return new JSONObject(posts.get(0).body());
    }

    private static void send(Dialog feedback, String text, String email) {
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText(text);
        ((TextView) feedback.findViewById(R.id.et_email)).setText(email);
        feedback.findViewById(R.id.send).performClick();
    }

    @Test
    public void feedbackFromTheDrawerIsPosted() throws Exception {
        MainActivity home = home().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.feedback, 0);
        Dialog feedback = dialogWith(R.id.et_feedback);
        // The text is expected trimmed with its inner space sent as a plus, so " nice app "
        // becomes "nice+app"; the dialog closes and a thank-you toast shows.
        send(feedback, " nice app ", "reader@example.com");
        assertEquals("தங்களின் கருத்துக்கள் ஏற்கப்பட்டது... நன்றி.", toastText());
        assertFalse(feedback.isShowing());

        JSONObject post = onlyPost(WebServiceStub.FEEDBACK_PATH);
        assertEquals("Iyyappan History", post.getString("type"));
        assertEquals("nice+app", post.getString("feedback"));
        assertEquals("reader@example.com", post.getString("email"));
        // The version code and the device info string are sent along with the text.
        assertEquals("1", post.getString("vcode"));
        assertEquals(AppUtils.INSTANCE.getDeviceInfo(), post.getString("model"));
    }

    @Test
    public void feedbackFromTheExitFlowIsPostedAndTheAppCloses() throws Exception {
        MainActivity home = home().get();
        // After two back presses a dialog with a NO button is shown; NO opens the feedback dialog,
        // and sending it, even with an empty email, makes one post and starts ClosingSplashScreen.
        home.getOnBackPressedDispatcher().onBackPressed();
        home.getOnBackPressedDispatcher().onBackPressed();
        dialogWith(R.id.dialogButtonNO).findViewById(R.id.dialogButtonNO).performClick();
        send(dialogWith(R.id.et_feedback), "more songs", "");
        assertEquals("more+songs", onlyPost(WebServiceStub.FEEDBACK_PATH).getString("feedback"));
        assertEquals(ClosingSplashScreen.class.getName(), startedClass(home));
    }

    /** Answers as the Play Store does once it holds a referrer for this install. */
    private static final class PlayStoreReferrer extends InstallReferrerClient {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void startConnection(InstallReferrerStateListener listener) {
            listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        }

        @Override
        public void endConnection() {
        }

        @Override
        public ReferrerDetails getInstallReferrer() {
            Bundle bundle = new Bundle();
            bundle.putString("install_referrer", "utm_source=google&utm_medium=cpc&utm_campaign=mandala&utm_term=x");
            return new ReferrerDetails(bundle);
        }
    }

    @Test
    public void installReferrerIsSplitAndPostedOnce() throws Exception {
        MainActivity home = home().get();
        // The field is replaced through reflection so the activity reads this referrer; the
        // activity itself is then passed as the connection listener.
        Field client = MainActivity.class.getDeclaredField("installReferrerClient");
        client.setAccessible(true);
        PlayStoreReferrer playStore = new PlayStoreReferrer();
        client.set(home, playStore);
        playStore.startConnection(home);

        JSONObject post = onlyPost(WebServiceStub.REFERRER_PATH);
        // The referrer is split into its parameters: source goes to "ref", medium to "mm" and
        // campaign to "cn". The "email" field carries the Android id set by home(), and
        // "referrerCheck" ends at 1.
        assertEquals("google", post.getString("ref"));
        assertEquals("cpc", post.getString("mm"));
        assertEquals("mandala", post.getString("cn"));
        assertEquals("0123456789abcdef", post.getString("email"));
        assertEquals(1, PREFS.getInt(app(), "referrerCheck"));
    }
}
