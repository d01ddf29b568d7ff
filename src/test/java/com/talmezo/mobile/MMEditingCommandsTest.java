/*
 * Drives the spoken editing commands through the MMEditingCommandsDelegate interface on two
 * adapters: one over an Android EditText, alone or inside a ScrollView, and one over a WebView
 * whose page is simulated by PageWebView. HostUndo records the text and selection at each
 * outermost undo group, so tests can undo a command and check that every group was closed. Each
 * test starts after MMMobile is initialized, with a new MMTextInputHelper put into the shared
 * field by reflection, before the activity is built. The simulated page runs each script on its
 * own thread, answers through the registered "mmMobileSDK" interface and records any script it
 * cannot interpret.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The spoken editing commands, called on the adapters through MMEditingCommandsDelegate as
 * MMInteractive calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MMEditingCommandsTest {
    /**
     * Built fresh in setUp; it hosts the views under test and supplies the clipboard service.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        MMMobile.initialize(RuntimeEnvironment.getApplication());
        // a helper as at the start of the app: the shared one keeps the last command between tests
        Field shared = MMTextInputHelper.class.getDeclaredField("ourInstance");
        shared.setAccessible(true);
        // The target is null because the field is static.
        shared.set(null, new MMTextInputHelper());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---- EditText

    @Test
    public void editTextSelectsWordsAndSentencesChangesCaseDeletesAndUndoes() {
        EditText edit = editText("Give two tabs p.o. daily. Rest well p.r.n.", null);
        MMEditTextAdapter adapter = new MMEditTextAdapter(edit);
        HostUndo undo = new HostUndo(edit);
        adapter.undoDelegate = undo;
        MMEditingCommandsDelegate commands = adapter;

        // "select next" as the first command has nothing to repeat, and leaves its undo group closed
        commands.selectNext();
        assertSelection(edit, 0, 0);
        // A depth of 0 means no undo group was left open.
        assertEquals(0, undo.depth);

        // From the caret at 0, one word forward selects "Give " with its trailing space, 0 to 5.
        commands.selectNextWords(1);
        assertSelection(edit, 0, 5);
        // selectNext repeats the last command, so the next word "two " is selected, 5 to 9.
        commands.selectNext();
        assertSelection(edit, 5, 9);
        assertEquals("two ", selected(edit));

        commands.toggleCase();
        assertEquals("Give TWO tabs p.o. daily. Rest well p.r.n.", edit.getText().toString());
        assertSelection(edit, 5, 9);

        commands.deleteSelection();
        assertEquals("Give tabs p.o. daily. Rest well p.r.n.", edit.getText().toString());
        assertSelection(edit, 5, 5);

        // HostUndo pops its latest snapshot, the state just before deleteSelection: the upper-case
        // text with 5 to 9 selected.
        commands.undoLastAction();
        assertEquals("Give TWO tabs p.o. daily. Rest well p.r.n.", edit.getText().toString());
        assertSelection(edit, 5, 9);

        // "p.o." does not end the sentence
        edit.setSelection(21);
        // Index 21 falls inside "daily", so the current sentence runs from 0 to the period after
        // it.
        commands.selectCurrentSentence();
        assertEquals("Give TWO tabs p.o. daily.", selected(edit));
        commands.selectNextSentence();
        // The next sentence starts after the separating space and does not include it.
        assertEquals("Rest well p.r.n.", selected(edit));
        assertEquals(0, undo.depth);
    }

    @Test
    public void editTextCopiesPastesMovesBetweenFieldsAndScrolls() {
        StringBuilder lines = new StringBuilder("Name: [name] Age: [age]");
        // Two hundred extra lines make the text long enough for the scroll view to have room to
        // move.
        for (int i = 0; i < 200; i++)
            lines.append("\nline ").append(i);
        ScrollView scroll = new ScrollView(activity);
        EditText edit = editText(lines.toString(), scroll);
        MMEditingCommandsDelegate commands = new MMEditTextAdapter(edit, scroll);

        // Fields are bracketed placeholders, and nextField and previousField select one including
        // its brackets.
        commands.nextField();
        assertEquals("[name]", selected(edit));
        commands.nextField();
        assertEquals("[age]", selected(edit));
        commands.previousField();
        assertEquals("[name]", selected(edit));

        commands.copySelection();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[name]", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Ada"));
        // Pasting "Ada" over "[name]" leaves the caret after it: "Name: " is 6 characters, plus 3,
        // giving 9.
        commands.pasteSelection();
        assertTrue(edit.getText().toString().startsWith("Name: Ada Age: [age]\n"));
        assertSelection(edit, 9, 9);

        shadowOf(Looper.getMainLooper()).idle(); // the posted scrolls to the caret, at the top
        assertEquals(0, scroll.getScrollY());
        commands.scrollDown();
        shadowOf(Looper.getMainLooper()).idle();
        int down = scroll.getScrollY();
        assertTrue("scrolled down to " + down, down > 0);
        commands.scrollUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scroll.getScrollY() < down);
    }

    /** Commands at the text's edges, on a selection made backwards and with an empty clipboard. */
    @Test
    public void editTextCommandsAtTheEdgesOnABackwardSelectionAndWithAnEmptyClipboard() {
        EditText edit = editText("[a] b", null);
        MMEditTextAdapter adapter = new MMEditTextAdapter(edit);
        HostUndo undo = new HostUndo(edit);
        adapter.undoDelegate = undo;
        MMEditingCommandsDelegate commands = adapter;

        // a field whose bracket is the text's first character
        edit.setSelection(4);
        // From the caret at 4, on "b", previousField still finds the field that starts at index 0.
        commands.previousField();
        assertEquals("[a]", selected(edit));

        // a first word of one letter is not taken along
        edit.setText("I saw it");
        edit.setSelection(8);
        // From the caret at 8, two words back removes " saw it", seven characters including the
        // space before "saw".
        commands.deletePreviousWords(2);
        assertEquals("I", edit.getText().toString());

        edit.setText("one two");
        // Start 7 and end 4 make a backward selection over "two", and replacing it must work the
        // same as for a forward selection.
        edit.setSelection(7, 4);
        adapter.replaceSelectionWith("six");
        assertEquals("one six", edit.getText().toString());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // With nothing on the clipboard, pasting leaves the text as it was.
        commands.pasteSelection();
        assertEquals("one six", edit.getText().toString());
        assertEquals(0, undo.depth);
    }

    // ---- WebView

    @Test
    public void webViewAppliesCommandsToTheFocusedElementThroughTheScriptInterface() throws Exception {
        PageWebView page = new PageWebView(activity, "he said \"no\" twice");
        activity.setContentView(page);
        page.loadUrl("file:///android_asset/form.html");
        MMEditingCommandsDelegate commands = new MMWebViewAdapter(page);
        // Puts the caret at 3, just before "said".
        page.selStart = page.selEnd = 3;

        // One word forward from 3 takes "said " up to 8; the adapter sends this as a setSelection
        // script, which run applies to selStart and selEnd.
        commands.selectNextWords(1);
        assertEquals(3, page.selStart);
        assertEquals(8, page.selEnd);
        assertTrue(page.scripts.stream().anyMatch(s -> s.contains("setSelection(3,8);")));

        commands.deleteSelection();
        assertEquals("he \"no\" twice", page.value);
        assertEquals(3, page.selStart);
        assertEquals(3, page.selEnd);
        // The new value reaches the page as a JavaScript string literal with its quotes escaped as
        // \".
        assertTrue(page.scripts.stream().anyMatch(s -> s.contains("setText(\"he \\\"no\\\" twice\");")));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("scrollSelectionToVisible();"));
        // An empty list means run recognized every script the adapter sent.
        assertEquals(List.of(), page.unknown);
    }

    // ---- helpers

    EditText editText(String text, ScrollView scroll) {
        // Puts the text into a new EditText, alone or inside the given ScrollView, and makes it
        // the activity's content; the looper is idled before focus and caret are set so pending
        // view work has finished.
        EditText edit = new EditText(activity);
        edit.setText(text);
        if (scroll == null) {
            activity.setContentView(edit);
        } else {
            scroll.addView(edit);
            activity.setContentView(scroll);
        }
        shadowOf(Looper.getMainLooper()).idle();
        edit.requestFocus();
        edit.setSelection(0);
        return edit;
    }

    static String selected(EditText edit) {
        // Expects the selection start to be no greater than its end, as String.substring does.
        return edit.getText().toString().substring(edit.getSelectionStart(), edit.getSelectionEnd());
    }

    static void assertSelection(EditText edit, int start, int end) {
        // Comparing "start-end" strings reports both ends in a single failure message.
        assertEquals("selection", start + "-" + end, edit.getSelectionStart() + "-" + edit.getSelectionEnd());
    }

    /** The host's undo: each outermost group is one step back to the text and selection before it. */
    static class HostUndo implements MMEditUndo {
        final EditText edit;
        /**
         * Each step holds the text, selection start and selection end from just before an
         * outermost group.
         */
        final Deque<Object[]> steps = new ArrayDeque<>();
        /**
         * The number of groups currently open; the tests check that it is back to 0.
         */
        int depth;

        HostUndo(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void commandBeginUndoGrouping() {
            // Only the outermost begin takes a snapshot, so nested groups become one undo step.
            if (depth++ == 0)
                steps.push(new Object[] {edit.getText().toString(), edit.getSelectionStart(), edit.getSelectionEnd()});
        }

        @Override
        public void commandEndUndoGrouping() {
            depth--;
        }

        @Override
        public void commandUndo() {
            // ArrayDeque.pop throws NoSuchElementException when no step is recorded.
            Object[] step = steps.pop();
            edit.setText((String) step[0]);
            edit.setSelection((Integer) step[1], (Integer) step[2]);
        }
    }

    /**
     * A page whose focused element holds value: it runs the adapter's scripts on it and answers
     * through the "mmMobileSDK" object from its own thread, as a page's JavaScript does.
     */
    static class PageWebView extends WebView {
        /**
         * Captures the two integer arguments of a setSelection call.
         */
        static final Pattern SET_SELECTION = Pattern.compile("setSelection\\((\\d+),(\\d+)\\);");
        /**
         * Captures the body of a double-quoted string argument, where a backslash escapes the next
         * character.
         */
        static final Pattern SET_TEXT = Pattern.compile("setText\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\);");
        /**
         * A single daemon thread answers every script, off the main thread and without keeping the
         * JVM alive at exit.
         */
        final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "page");
            t.setDaemon(true);
            return t;
        });
        final List<String> scripts = new ArrayList<>();
        final List<String> unknown = new ArrayList<>();
        /**
         * Volatile because the page thread writes these fields and the test thread reads them.
         */
        volatile String value;
        volatile int selStart, selEnd;

        PageWebView(Context context, String value) {
            super(context);
            this.value = value;
        }

        @Override
        public void evaluateJavascript(final String script, ValueCallback<String> resultCallback) {
            // The super call lets Robolectric's shadow record the script, which the test reads
            // back with getLastEvaluatedJavascript.
            super.evaluateJavascript(script, resultCallback);
            scripts.add(script);
            // The adapter registered this interface under "mmMobileSDK"; it receives whatever run
            // returns.
            final MMSynchronousJavascriptInterface page = (MMSynchronousJavascriptInterface) shadowOf(this).getJavascriptInterface("mmMobileSDK");
            thread.execute(() -> page.setValue(run(script)));
        }

        /**
         * Queries are recognized by the exact ending of the script, including the two spaces in
         * the selectionEnd query; commands change the page's state and answer "NO RETURN VALUE".
         */
        String run(String script) {
            if (script.endsWith("mmMobileSDK.setValue(getText());"))
                return value;
            if (script.endsWith("mmMobileSDK.setValue(selectionStart());"))
                return String.valueOf(selStart);
            if (script.endsWith("mmMobileSDK.setValue(selectionEnd()  );"))
                return String.valueOf(selEnd);
            if (script.endsWith("mmMobileSDK.setValue(leftContext());"))
                return value.substring(0, selStart);
            if (script.endsWith("mmMobileSDK.setValue(rightContext());"))
                return value.substring(selEnd);
            Matcher m;
            if ((m = SET_SELECTION.matcher(script)).find()) {
                selStart = Integer.parseInt(m.group(1));
                selEnd = Integer.parseInt(m.group(2));
            } else if ((m = SET_TEXT.matcher(script)).find()) {
                value = unescape(m.group(1));
            } else if (!script.contains("scrollSelectionToVisible();")) {
                // Only scripts that are not a query, a selection, a text change or a scroll
                // request get here.
                unknown.add(script);
            }
            return "NO RETURN VALUE";
        }

        static String unescape(String literal) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < literal.length(); i++) {
                char c = literal.charAt(i);
                if (c == '\\') {
                    // The backslash is dropped and the next character kept: n and r become newline
                    // and carriage return, and others such as a quote stay as they are, so \"no\"
                    // becomes "no".
                    c = literal.charAt(++i);
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                b.append(c);
            }
            return b.toString();
        }
    }
}
