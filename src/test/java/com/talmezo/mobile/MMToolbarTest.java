/*
 * Robolectric tests of the mobile speech toolbar. Before each test, a connection to the MobileHost
 * rule's loopback server logs in, and the toolbar is inflated into an activity. The MMSpeechEdit
 * instance is set up with an EditText and that connection, connected to the speech server and
 * joined to the toolbar. Tests tap views with synthetic touch events, run the paused main looper
 * with idle(), read started activities from the application shadow and check rows and uploads on
 * the host's server.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;


import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MMToolbarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives the base address used for login and the server whose settings rows and media uploads
     * are checked.
     */
    @Rule
    public MobileHost host = new MobileHost();

    private MMToolbar toolbar;

    /** Logs in as alice at a loopback CDS server, connects and shows the toolbar. */
    @Before
    public void start() throws Exception {
        MMServerConnection conn = new MMServerConnection(host.base(), "alice", "alice-pw", "home-alice");
        MMAuthor author = MMAuthor.getAuthorForFDUser(conn, "alice", "home-alice");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        toolbar = (MMToolbar) LayoutInflater.from(activity).inflate(R.layout.mm_toolbar, null);
        activity.setContentView(toolbar);
        MMSpeechEdit speechEdit = MMSpeechEdit.getInstance();
        speechEdit.configure(new MMEditTextAdapter(new EditText(activity)), conn);
        speechEdit.prepareForAuthor(author, "en_US", MMRecognizerConnectionType.mmRecognizerConnectionRemote);
        speechEdit.connectToSpeechServer();
        speechEdit.connectToolbar(toolbar);
        // Idling after the layout update runs any posted work before a test inspects views.
        toolbar.updateToolbarLayout();
        idle();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted runnables run only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1,1) go through the view's touch handling as a tap
        // would.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void recordButtonBubbleAndMenu() throws Exception {
        MobileHost.speak(tmp.getRoot());
        View record = toolbar.findViewById(R.id.mm_toolbar_record_button);
        tap(record);
        assertTrue(MMInteractive.getInstance().isRecording());
        // the level is that of the last 100 ms: the tone's, then none once its two seconds have passed
        float level = 0;
        // Polls for up to 100 rounds of 10 ms until a nonzero level appears.
        for (int i = 0; i < 100 && level == 0; i++) {
            Thread.sleep(10);
            level = MMInteractive.getInstance().getAudioLevel();
        }
        // Expected level is 8000 / √2 / 32767, about 0.173, with a tolerance of 0.01.
        assertEquals(8000 / Math.sqrt(2) / Short.MAX_VALUE, level, 0.01);
        // 2.2 seconds outlasts the two-second tone plus the 100 ms window, so the level falls to
        // zero.
        Thread.sleep(2200);
        assertEquals(0, MMInteractive.getInstance().getAudioLevel(), 0);
        tap(record);
        assertFalse(MMInteractive.getInstance().isRecording());

        // info in blue, errors in red
        toolbar.executedEditingCommand(MMEditingCommand.mmSelectAll, "selected all");
        idle();
        assertBubble("selected all", R.drawable.ic_mm_toolbar_message_blue_left);
        toolbar.showError("no microphone");
        idle();
        assertBubble("no microphone", R.drawable.ic_mm_toolbar_message_red_left);

        // the menu opens "what can I say", the help pages and the feedback screen
        Intent help = menu(R.id.mm_toolbar_whatcanisay);
        assertEquals(MMHelpActivity.class.getName(), help.getComponent().getClassName());
        // The toolbar's entry asks the help screen to show every mode.
        assertEquals("mm_extra_mode_all", help.getStringExtra("mm_extra_mode"));
        assertEquals(Intent.ACTION_VIEW, menu(R.id.mm_toolbar_help).getAction());
        assertEquals(MMFeedbackActivity.class.getName(), menu(R.id.mm_toolbar_feedback).getComponent().getClassName());
    }

    @Test
    public void whatCanISayListsTheEnabledFieldsCommands() throws Exception {
        MMSpeechEdit speechEdit = MMSpeechEdit.getInstance();
        speechEdit.enableEditingCommands();
        MMHelp vitals = new MMHelp();
        vitals.addEntry(new MMHelpEntry("vitals", "go to the vitals"));
        speechEdit.addGrammarWithName("#JSGF V1.0; grammar vitals; public <vitals> = vitals;", "vitals", vitals);
        // Only the first alternative carries a commandId tag; "// or | cancel" is a JSGF comment,
        // so cancel is no alternative, and the private rule <x> is not public.
        speechEdit.addGrammarWithName("#JSGF V1.0; grammar orders; public <orders> = "
                + "(order | request) labs { this.commandId = 'orderLabs' } | ( stop ordering ) // or | cancel\n; <x> = hidden;", "orders", null);
        speechEdit.addGrammarWithName("#JSGF V1.0; grammar notes; public <notes> = new note;", "notes", null);
        // Disabled after being added, so notes is dropped from both the enabled list and the help
        // page.
        speechEdit.disableField("notes");
        List<String> enabled = Arrays.asList(speechEdit.listAllEnabledFields());
        assertTrue(enabled.contains("vitals") && !enabled.contains("notes"));
        // The intent started by the menu item launches the help activity, as a real tap would.
        MMHelpActivity help = Robolectric.buildActivity(MMHelpActivity.class, menu(R.id.mm_toolbar_whatcanisay)).setup().get();
        // The help text is one TextView inside the ScrollView at the top of the content view.
        ScrollView page = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        List<String> lines = Arrays.asList(((TextView) page.getChildAt(0)).getText().toString().split("\n"));
        assertTrue(lines.contains("what can I say \u2192 MM_TOOLBAR_WHATCANISAY"));
        assertTrue(lines.contains("select all \u2192 selectAll"));
        assertTrue(lines.contains("next field \u2192 nextField"));
        // Built-in editing commands are listed before any app grammar, each as a phrase, an arrow
        // and a command id.
        assertTrue(lines.contains("delete [the] next (word | <n> words) \u2192 deleteNextWords"));
        // the app's own help as it was given, then help from the grammar of a field given none; the disabled field is left out
        assertEquals(Arrays.asList("vitals \u2192 go to the vitals", "(order | request) labs \u2192 orderLabs", "stop ordering \u2192 orders"),
                lines.subList(lines.size() - 3, lines.size()));
    }

    /**
     * Opens the toolbar menu, clicks the item through the popup's listener and returns the
     * activity intent this started.
     */
    private Intent menu(int item) {
        tap(toolbar.findViewById(R.id.mm_toolbar_menu));
        idle();
        // The popup is never drawn in this environment, so the shadow is the way to reach the menu
        // that was just shown.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Each call takes the next started activity off the shadow's queue, so every menu() call
        // sees only its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertBubble(String text, int drawable) {
        View bubble = ((FrameLayout) toolbar.findViewById(R.id.mm_bubble_frame)).getChildAt(0);
        assertEquals(text, ((TextView) bubble.findViewById(R.id.mm_toolbar_message)).getText().toString());
        ImageView bg = (ImageView) bubble.findViewById(R.id.mm_toolbar_message_background);
        // The background is compared by the resource it was created from, blue for info and red
        // for errors.
        assertEquals(drawable, shadowOf(bg.getBackground()).getCreatedFromResId());
    }

    @Test
    public void choosingLeftSavesTheSettingAndMovesTheRecordButton() throws Exception {
        MMSettingsActivity settings = Robolectric.buildActivity(MMSettingsActivity.class).setup().get();
        Spinner side = settings.findViewById(R.id.mm_toolbar_select_right_spinner);
        // Position 1 of the side spinner is the left side.
        side.setSelection(1);
        idle();
        String saved = null;
        // Each row is owner, setting name and value; the value of the last matching row is kept.
        for (String[] r : host.server.rows("settings"))
            if (r[0].equals("author-alice") && r[1].equals("mmMobile.Settings"))
                saved = r[2];
        // The setting is saved as JSON, with the flag false once the left side is chosen.
        assertFalse(new JSONObject(saved).getBoolean("rightSideRecordButton"));
        View frame = toolbar.findViewById(R.id.mm_toolbar_record_frame);
        // The record button's frame is moved to the left edge of the toolbar.
        assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
    }

    @Test
    public void feedbackIsSentWithTheLogsAndCancelCloses() throws Exception {
        ActivityController<MMFeedbackActivity> controller = Robolectric.buildActivity(MMFeedbackActivity.class).setup();
        MMFeedbackActivity feedback = controller.get();
        ((EditText) feedback.findViewById(R.id.feeback_textbox)).setText("the toolbar hides my text");
        feedback.findViewById(R.id.mmfeedback_send_button).performClick();
        // The activity finishes on send, before the upload shows up on the server.
        assertTrue(feedback.isFinishing());
        // Waits for up to 200 rounds of 25 ms, idling each time so posted callbacks can run.
        for (int i = 0; i < 200 && host.server.mediaIds().isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(host.server.mediaIds().get(0).startsWith("mobile-logs/EXT-1001/"));
        String log = new String(Files.readAllBytes(MMMobile.logFile().toPath()), "UTF-8");
        // The local log file records the feedback and its text.
        assertTrue(log.contains("Feedback") && log.contains("the toolbar hides my text"));

        MMFeedbackActivity again = Robolectric.buildActivity(MMFeedbackActivity.class).setup().get();
        // Cancelling also finishes the activity.
        again.findViewById(R.id.mmfeedback_cancel_button).performClick();
        assertTrue(again.isFinishing());
    }
}
