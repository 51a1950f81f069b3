/*
 * Robolectric tests of the booking page screen, run against a local HTTP server that holds two
 * exercise sets. Each test opens the activity for an exercise set id and checks the web view's
 * loaded URL, its loading indicator, the confirm-before-close dialogs, and what the done action
 * sends to the server, stores in preferences and shows on failure. startApi clears
 * TherapyManager's cache so every test fetches the sets from its own server, and stopApi frees the
 * port for the next test.
 */
package com.talsadex.patient.UI.Activities;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import com.talsadex.patient.Manager.TherapyManager;
import com.talsadex.patient.R;
import java.net.URI;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;
import therapyapi.TherapyApiStub;

@RunWith(RobolectricTestRunner.class)
public class ScheduleWebViewActivityTest {
    /**
     * Common.getCogsWorthURl with set1's feedbackData, clinic-7, yields exactly this URL.
     */
    private static final String PAGE = "https://cogsworth.com/book/clinic-7";
    private final Context app = RuntimeEnvironment.getApplication();
    private TherapyApiStub api;
    private ScheduleWebViewActivity activity;
    private WebView web;

    @Before
    public void startApi() throws Exception {
        // Listens on the port named in the app's therapy API URL resource.
        api = new TherapyApiStub(URI.create(app.getString(R.string.therapy_api_url)).getPort());
        // org.json accepts these unquoted names and values.
        api.exerciseSets.put("set1", new JSONObject("{objectId: set1, exercises: [{feedbackData: clinic-7}]}"));
        api.exerciseSets.put("empty", new JSONObject("{objectId: empty, exercises: [{feedbackData: ''}]}"));
        // The cache lives in a singleton, so without clearing it a test would reuse sets fetched
        // from an earlier, stopped server.
        TherapyManager.INSTANCE.expireTherapyData();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Runs the activity through create, start and resume for the given set id and returns the URL
     * its web view last loaded, or null if it loaded none.
     */
    private String open(String exerciseSetId) {
        Intent intent = new Intent(app, ScheduleWebViewActivity.class).putExtra("exercise_set_id", exerciseSetId);
        activity = Robolectric.buildActivity(ScheduleWebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.cogsworth_webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    private boolean indicatorRuns() {
        View indicator = activity.findViewById(R.id.cogsworth_webview_loading_indicator);
        // Fails the test whenever the indicator's visibility and its animation's running state
        // disagree.
        assertEquals(indicator.getVisibility() == View.VISIBLE, ((AnimationDrawable) indicator.getBackground()).isRunning());
        return indicator.getVisibility() == View.VISIBLE;
    }

    private void select(int menuItem) {
        // Calls onMenuItemSelected directly with a fake item, as a tap on that options item would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(menuItem));
    }

    private void answer(int button) {
        // Runs pending main-looper tasks after the click so the button listener's effects take
        // place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheSetsBookingPage() {
        assertEquals(PAGE, open("set1"));
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertTrue(indicatorRuns());
        // Finishing the page load must stop and hide the indicator.
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertFalse(indicatorRuns());
        // Neither a set with empty feedbackData nor an id the server lacks loads any page.
        assertNull(open("empty"));
        assertNull(open("unknown"));
    }

    @Test
    public void aFailedPageIsReplacedByABlankOne() {
        open("set1");
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", PAGE);
        assertFalse(indicatorRuns());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backAndUpAskBeforeClosing() {
        open("set1");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // While the page is open, only the done item shows, not edit.
        assertFalse(menu.findItem(R.id.menu_alerts_edit).isVisible());
        assertTrue(menu.findItem(R.id.menu_alerts_done).isVisible());
        activity.onBackPressed();
        // Declining keeps the activity open; confirming through the Up button then finishes it.
        answer(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        select(android.R.id.home);
        answer(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void confirmDone() throws InterruptedException {
        select(R.id.menu_alerts_done);
        answer(BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Alternates real sleeps, letting the worker thread's request finish, with advancing the
        // main looper so posted callbacks run; 250 rounds of 20 ms cap the real wait at about five
        // seconds.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void doneRecordsTheWorkoutAndCloses() throws Exception {
        open("set1");
        confirmDone();
        // finished holds epoch milliseconds, so any recorded time is above zero.
        assertTrue(api.exerciseSets.get("set1").getJSONObject("currentWorkout").getLong("finished") > 0);
        assertTrue(app.getSharedPreferences("user_app_settings", 0).getStringSet("completed_exercise_sets", null).contains("set1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneFailuresKeepTheScreen() throws Exception {
        open("set1");
        // With its sets removed, the server answers the workout post with a nonzero error code,
        // which leads to a toast.
        api.exerciseSets.clear();
        confirmDone();
        assertEquals(app.getString(R.string.finish_workout_failure_msg), ShadowToast.getTextOfLatestToast());
        // With the server stopped the request fails, the listener gets -1, and an error alert
        // appears instead.
        api.stop();
        confirmDone();
        assertEquals(app.getString(R.string.error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.isFinishing());
        // Neither failure recorded the set as completed.
        assertNull(app.getSharedPreferences("user_app_settings", 0).getStringSet("completed_exercise_sets", null));
        select(R.id.menu_alerts_done);
        answer(BUTTON_POSITIVE);
        // Recreates the activity right after confirming done; once the failed request's callback
        // runs, no progress dialog may remain showing.
        activity.recreate();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
