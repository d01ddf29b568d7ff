/*
 * Adapts a script-driven text editor running in a WebView to the app's editor, text-input and
 * scroll interfaces by turning each command into JavaScript. Every call puts the teedit.js asset,
 * reread on each use, in front of a statement on the editor object named at construction. Calls
 * that need a result wrap their final expression in mmMobileSDK.setValue, and
 * stringByEvaluatingJavaScript takes the value from the registered bridge object. Word, sentence,
 * paragraph and case commands point the shared MMTextInputHelper singleton at this adapter, call
 * it, then scroll the caret into view and repaint. Page scrolling and focus reporting use the
 * optional ScrollView.
 */
package com.talmezo.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Implements all three interfaces itself, which lets the ScrollView constructor make it its own
 * scroll delegate.
 */
public class MMTEEditAdapter implements com.talmezo.mobile.MMEditorAccess, com.talmezo.mobile.MMTextInput, com.talmezo.mobile.MMEditScroll
{
    WebView mWebView; // Need to keep reference for evaluateJavascript
    /**
     * Optional container. It stays null with the WebView-only constructor, so page scrolling does
     * nothing and hasFocus returns false.
     */
    ScrollView mScrollView;
    /**
     * Bridge object exposed to page scripts as mmMobileSDK. Every stringByEvaluatingJavaScript
     * call reads its reply back through it.
     */
    MMSynchronousJavascriptInterface mJsInterface;
    /**
     * Script expression for the editor object, pasted verbatim into every generated call. For
     * example, "ed" yields "ed.GetTerBuffer()". It is not escaped, so it must already be valid
     * script.
     */
    private String teEditor;
    static int counter = 1;

    // WebView

    public MMEditScroll scrollDelegate;
    /**
     * When non-null, pasteSelection opens and closes an undo group around its edits. No other
     * method here uses it.
     */
    public com.talmezo.mobile.MMEditUndo undoDelegate;

    /**
     * Holds the last watcher passed to addTextChangeListener.
     */
    TextWatcher mWatcher;

    public MMTEEditAdapter(WebView webView, String editorId) throws com.talmezo.mobile.MMException {
        // Rejects API levels below 19 (KITKAT) with MMException before touching the WebView.
        // WebView.evaluateJavascript, named in the bridge notes below, first exists at that level.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            throw new com.talmezo.mobile.MMException("MMWebViewAdapter is only supported in API-19 or later");

        mWebView = webView;

        // With scripts disabled, none of the generated calls could run, including the setValue
        // callback that carries results back.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface = new MMSynchronousJavascriptInterface();
        // This name must match the one written by wrapForJsInterface. Otherwise no wrapped call
        // can hand its value to the bridge.
        mWebView.addJavascriptInterface(mJsInterface, "mmMobileSDK");

        teEditor = editorId;
    }

    // ScrollView
    public MMTEEditAdapter(WebView webView, ScrollView scrollView, String editorId) throws com.talmezo.mobile.MMException {
        // Same bridge setup as the WebView-only constructor, plus the ScrollView used for page
        // scrolling and focus. No API-level check is made on this path.
        mWebView = webView;
        mScrollView = scrollView;
        // The adapter serves its own scroll commands, so the scroll delegate points back at it.
        scrollDelegate = this;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface = new MMSynchronousJavascriptInterface();
        mWebView.addJavascriptInterface(mJsInterface, "mmMobileSDK");

        teEditor = editorId;
    }

    /**
     * Reads the teedit.js asset line by line as UTF-8 and adds a newline after each line, so
     * statements and line comments stay apart. It runs on every script call; nothing is cached. It
     * needs MMMobile.context to be set. On any failure the error is logged and whatever was read
     * so far is returned, possibly an empty string. Callers then still send their own statement,
     * just without the helper functions.
     */
    private static final String getJavaScriptMethods() {
        StringBuilder button = new StringBuilder();
        String line;

        try {
            InputStream inputStream = com.talmezo.mobile.MMMobile.context.getAssets().open("teedit.js");
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            while ((line = rd.readLine()) != null) {
                button.append(line);
                button.append("\n");
            }
            rd.close();
        } catch (Exception e) {
            com.talmezo.mobile.MMMobile.logMessage(e.toString());
        }
        return button.toString();
    }

    /**
     * Removes the selected block through TerDeleteBlock. No result is wanted, so
     * evaluateJavaScript supplies a placeholder return.
     */
    private void deleteBlock() {
        evaluateJavaScript(getJavaScriptMethods() + "\n\n"
        + teEditor + ".TerDeleteBlock(true);\n");
    }

    /**
     * Returns the whole editor buffer as a string. It returns an empty string when no page is
     * loaded or evaluation fails.
     */
    private String getText() {
        return stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                + wrapForJsInterface(teEditor + ".GetTerBuffer()"));
    }

    /**
     * The text is escaped and put inside a double-quoted script literal. For example, the text say
     * "hi" is sent as the literal "say \"hi\"".
     */
    private void insertText(String txt) {
        evaluateJavaScript(getJavaScriptMethods() + "\n\n"
                + teEditor + ".InsertTerText(\"" + javaScriptSaveString(txt) + "\",true);\n");
    }

    /**
     * leftContext and rightContext are global script functions that take the editor object, not
     * methods on it. The prepended script or the page must define them.
     */
    private String leftContextTE() {
        return stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
        + wrapForJsInterface("leftContext(" + teEditor + ")"));
    }

    private String rightContextTE() {
        return stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                + wrapForJsInterface("rightContext(" + teEditor + ")"));
    }

    /**
     * See teedit.js
     */
    public void forceSelectionRepaint() {
        // The reply is discarded. The wrapped form still routes the call through the bridge path
        // like every other evaluation.
        stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
        + wrapForJsInterface("forceSelectionRepaint(" + teEditor + ")"));
    }

    /* com.talmezo.mobile.MMEditScroll Delegation: */

    public synchronized void commandScrollSelectionToVisible() {
        // The scroll-interface command and the text-input method both end in the same
        // TerEngageCaret(false) call.
        scrollSelectionToVisible();
    }

    public synchronized void commandScrollUp() {
        // pageScroll moves the container by one page. Without a ScrollView the call does nothing.
        if (mScrollView != null)
            mScrollView.pageScroll(View.FOCUS_UP);
    }

    public synchronized void commandScrollDown() {
        if (mScrollView != null)
            mScrollView.pageScroll(View.FOCUS_DOWN);
    }

    public synchronized void adjustCaretLocation() {
    }

    /* com.talmezo.mobile.MMTextInput Delegation: */

    public synchronized boolean canEditText() {
        // Whether text can be edited follows only the WebView's enabled flag; the script editor is
        // not asked.
        return( mWebView.isEnabled() );
    }

    /**
     * Runs as two separate evaluations, delete first and insert second. cutSelection and
     * setEditorText rely on it, passing an empty string and the new document text.
     */
    public synchronized void replaceSelectionWith(String newString) {
        deleteBlock();
        insertText(newString);
    }

    public synchronized void scrollSelectionToVisible() {
        // Asks the editor to bring its caret into view. The selection and editing commands below
        // call this after each change.
        stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                + wrapForJsInterface(teEditor + ".TerEngageCaret(false)"));
    }

    public synchronized void scrollDown() {
        commandScrollDown();
    }

    public synchronized void scrollUp() {
        commandScrollUp();
    }

    // Others

    /**
     * Standard com.talmezo.mobile.MMEditor commands
     */

    public boolean hasFocus() {
        // Focus is reported from the containing ScrollView rather than the WebView, and is false
        // in WebView-only mode.
        if (mScrollView != null)
            return mScrollView.hasFocus();
        else
            return false;
    }

    public void requestFocus() {
        // ScrollView is containing view, make sure input is direct at WebView
        mWebView.requestFocus();
    }

    public synchronized void copySelection() {
        try {
            final String label = "text";
            // The WebView takes focus before the selection is read through the getSelectedText
            // script function.
            mWebView.requestFocus();
            final String selection = stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("getSelectedText(" + teEditor + ")"));
            // "clipboard" is the value of Context.CLIPBOARD_SERVICE. Any failure here, such as a
            // missing context, is logged and the clipboard is left unchanged.
            ClipboardManager clipboard = (ClipboardManager) com.talmezo.mobile.MMMobile.context.getSystemService("clipboard");
            // An empty selection, or an evaluation failure that yields the empty string, still
            // puts an empty plain-text clip on the clipboard.
            ClipData clip = ClipData.newPlainText(label, selection);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void cutSelection() {
        try {
            // Copying comes first so the text is on the clipboard before it is removed.
            // copySelection logs its own failures, so the deletion still proceeds even if copying
            // failed.
            copySelection();
            // Focus is dropped during the edit and restored afterwards, the same sequence
            // pasteSelection follows.
            mWebView.clearFocus();
            replaceSelectionWith("");
            mWebView.requestFocus();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    /**
     * Wraps the paste in one undo group so a single undo reverts it. If the clipboard is empty or
     * holds no text, the exception is logged and the undo group is still closed.
     */
    public synchronized void pasteSelection() {
        if (undoDelegate != null) undoDelegate.commandBeginUndoGrouping();
        try {
            mWebView.requestFocus();
            ClipboardManager clipboard = (ClipboardManager) com.talmezo.mobile.MMMobile.context.getSystemService("clipboard");
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is pasted; any further items are ignored.
            ClipData.Item item = clip.getItemAt(0);
            String pastedText = item.getText().toString();
            mWebView.clearFocus();
            replaceSelectionWith(pastedText);
            // The caret is scrolled into view and repainted before focus returns to the WebView.
            scrollSelectionToVisible();
            forceSelectionRepaint(); // make sure we see results of paste
            mWebView.requestFocus();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        } finally {
            if (undoDelegate != null) undoDelegate.commandEndUndoGrouping();
        }
    }

    public synchronized void deleteSelection() {
        // Removes the block without inserting anything, unlike replaceSelectionWith.
        deleteBlock();
        scrollSelectionToVisible();
        forceSelectionRepaint();
    }

    public synchronized void deselect() {
        // The reply is discarded. deselect is a global script function taking the editor object.
        stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                + wrapForJsInterface("deselect(" + teEditor + ")"));
    }

    public synchronized void moveCaretToBeginOfDocument() {
        try {
            // Evaluation errors are logged inside stringByEvaluatingJavaScript, which then returns
            // the empty string. The scroll and repaint below therefore still run.
            stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("moveCaretToBeginOfDocument(" + teEditor + ")"));
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToEndOfDocument() {
        try {
            stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("moveCaretToEndOfDocument(" + teEditor + ")"));
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectAll() {
        try {
            // Three evaluations run in order: TerEngageCaret(true), selectAll, then
            // TerEngageCaret(true) again. Each one reloads the asset script.
            stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface(teEditor + ".TerEngageCaret(true)"));
            // selectAll returns nothing, so it goes through the placeholder return of
            // evaluateJavaScript.
            evaluateJavaScript(getJavaScriptMethods() + "\n\n"
                    + " selectAll(" + teEditor + ")");
            stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface(teEditor + ".TerEngageCaret(true)"));
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deleteNextWords(int count) {
        try {
            // The helper is a shared singleton. Its textInput must be pointed at this adapter
            // before every call, or it keeps whatever input the last caller set. The same two-step
            // pattern repeats in each helper-based command below.
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deleteNextWords(count);
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deletePreviousWords(int count) {
        try {
            // Selects backwards, then deletes. selectPreviousWords and deleteSelection each scroll
            // and repaint too, so those two steps run three times in this method.
            selectPreviousWords(count);
            deleteSelection();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectNextWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectNextWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectPreviousWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectPreviousWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToBeginOfParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToBeginOfParagraph();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToEndOfParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToEndOfParagraph();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deleteCurrentParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deleteCurrentParagraph();
            // The helper-based delete commands end with deselect. The select and move commands
            // keep the new selection.
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deleteNextParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deleteNextParagraph();
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deletePreviousParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deletePreviousParagraph();
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectCurrentParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectCurrentParagraph();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectNextParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectNextParagraph();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectPreviousParagraph() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectPreviousParagraph();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToBeginOfSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToBeginOfSentence();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToEndOfSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToEndOfSentence();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deleteCurrentSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deleteCurrentSentence();
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deleteNextSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deleteNextSentence();
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void deletePreviousSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().deletePreviousSentence();
            deselect();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectCurrentSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectCurrentSentence();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectNextSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectNextSentence();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectPreviousSentence() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectPreviousSentence();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void undoLastAction() {
    }

    public synchronized void selectNext() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectNext();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void selectPrev() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectPrev();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToBeginOfText(String text) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToBeginOfText(text);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized void moveCaretToEndOfText(String text) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().moveCaretToEndOfText(text);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    /**
     * The commands from here through toggleCase are not synchronized. They do not take the
     * adapter's lock, unlike the commands above them.
     */
    public void selectText(String text) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().selectText(text);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void nextField() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().nextField();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void previousField() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().previousField();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void lowercaseSelection() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().lowercaseSelection();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void lowercaseNextWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().lowercaseNextWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void lowercasePreviousWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().lowercasePreviousWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void uppercaseSelection() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().uppercaseSelection();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void uppercaseNextWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().uppercaseNextWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void uppercasePreviousWords(int count) {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().uppercasePreviousWords(count);
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public void toggleCase() {
        try {
            com.talmezo.mobile.MMTextInputHelper.getInstance().textInput = this;
            com.talmezo.mobile.MMTextInputHelper.getInstance().toggleCase();
            scrollSelectionToVisible();
            forceSelectionRepaint();
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    /* com.talmezo.mobile.MMTextInput extras: */

    public synchronized String getEditorText() {
        // Returns the empty string, never null, when no page is loaded or evaluation fails.
        return getText();
    }

    public synchronized void setEditorText(String string) {
        try {
            // Replaces the whole document by selecting everything and reusing
            // replaceSelectionWith. selectAll logs its own failures, so the replacement runs even
            // if selecting failed.
            selectAll();
            replaceSelectionWith(string);
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized com.talmezo.mobile.MMTextRange getSelectedTextRange() {
        String startStr = "";
        String endStr = "";
        int start = 0;
        int end = 0;
        try {
            // Both ends come back as strings through the bridge and are parsed as decimal
            // integers. Replies "7" and "12" give the range 7..12. An empty or non-numeric reply
            // throws NumberFormatException and yields 0..0.
            startStr = stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("getSelectionStart(" + teEditor + ")"));
            endStr = stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("getSelectionEnd(" + teEditor + ")"));
            start = Integer.parseInt(startStr);
            end = Integer.parseInt(endStr);

            return( new com.talmezo.mobile.MMTextRange(start, end));
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
            return( new com.talmezo.mobile.MMTextRange(0, 0));
        }
    }

    public synchronized void setSelectedTextRange(com.talmezo.mobile.MMTextRange range) {
        try {
            // A null range throws before any script runs, and the error is only logged. The fourth
            // script argument is always false.
            stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("setSelection(" + teEditor + "," + range.start + "," + range.end + ", false)"));
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized int getBeginningOfDocument() {
        // Positions are zero-based, so the document always starts at 0.
        return 0;
    }

    public synchronized int getEndOfDocument() {
        String endStr = "";
        int end = 0;
        try {
            // Any failure, including an empty reply from an unloaded page, reports an end of 0.
            endStr = stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                    + wrapForJsInterface("endPosition(" + teEditor + ")"));
            end = Integer.parseInt(endStr);
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
            return( 0 );
        }
        return( end );
    }

    public synchronized int positionFromPosition(int startPos, int delta) {
        // Each call fetches the document end through a script round trip. With a 10-character
        // document: 3 plus 4 gives 7. 3 plus -5 gives -2, which becomes -1. 8 plus 2 gives 10,
        // which is not below the end, so -1 again. The end position itself is never returned.
        int newPos = startPos + delta;

        if (newPos < 0)
            newPos = -1; /* TODO: how to handle new position below zero? */
        if (newPos >= this.getEndOfDocument())
            newPos = -1; /* TODO: how to handle new position beyond end? */
        return( newPos);
    }

    public synchronized com.talmezo.mobile.MMTextRange textRangeFromPosition(int startPos, int endPos) {
        // No bounds or ordering checks; the pair is wrapped as given.
        return( new com.talmezo.mobile.MMTextRange(startPos, endPos) );
    }

    public synchronized String textInRange(com.talmezo.mobile.MMTextRange range) {
        int start = 0;
        int end = 0;
        String rangeText = "";
        try {

            start = range.start;
            end = range.end;

            // A script call is made only for a non-empty forward range. Equal or reversed ends,
            // such as (5,5) or (6,2), return the empty string with no evaluation.
            if ( (end - start) > 0)
                rangeText = stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                        + wrapForJsInterface("getText(" + teEditor + "," + start + "," + end + ")"));

            return( rangeText );

        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
            return( "" );
        }
    }

    public synchronized void replaceRange(com.talmezo.mobile.MMTextRange range, String newText) {
        int start = 0;
        int end = 0;
        try {
            start = range.start;
            end = range.end;
            // Same guard as textInRange: when start is not below end, nothing is sent and the
            // document is unchanged. newText is escaped before it is placed in quotes.
            if ( (end - start) > 0)
                stringByEvaluatingJavaScript(getJavaScriptMethods() + "\n\n"
                        + wrapForJsInterface("replaceText(" + teEditor + "," + start + "," + end + ",\"" + javaScriptSaveString(newText) + "\")"));
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
    }

    public synchronized String leftContext() {
        return( leftContextTE() );
    }

    public synchronized String rightContext() {
        return( rightContextTE() );
    }

    /**
     * "ed.GetTerBuffer()" becomes "mmMobileSDK.setValue(ed.GetTerBuffer());". The expression's
     * value is thus the last thing handed to the bridge.
     */
    String wrapForJsInterface(String method) {
        return("mmMobileSDK.setValue(" + method + ");");
    }

    public void addTextChangeListener(TextWatcher watcher) {
        // Only one watcher is kept; a second call replaces the first.
        mWatcher = watcher;
    }

// WebViewClient workarounds

// This entire section deals with workarounds necessary for calls to WebView.evaluateJavascript that
// return a value.
//
// Our methods:
//
// The basic algorithm:
//  1. Install a bridge object and method to allow javascript to send values to native code.
//  2. Wrap calls to javascript so that the last action is a return of the results to native code.
//  3. On the calling side (native), block until the Webview returns the result via the bridge function.


    String stringByEvaluatingJavaScript(String js) {

        String value;

        try {
            // Without a loaded URL nothing is evaluated and the empty string is returned.
            if ( (mWebView.getOriginalUrl() == null) || (mWebView.getOriginalUrl().length() == 0) ) {
                com.talmezo.mobile.MMMobile.logMessage("WebView: no page loaded");
                value = "";
            }
            else if (mWebView.getProgress() >= 0) // 100 = loaded, anything less is still loading.
            {
                value = mJsInterface.getJSValue(mWebView, js);
            }
            else {
                com.talmezo.mobile.MMMobile.logMessage("WebView: page not fully loaded - progress is " + mWebView.getProgress());
                value = "";
            }

            // A null reply and any exception both collapse to the empty string. Callers cannot
            // tell a failure from a genuinely empty result.
            if (value == null)
                return("");

            // There seems to be a null byte at the end of many of our results. Strip it.
            if (value.length() > 0 && value.charAt(value.length() - 1) == '\0')
                value = value.substring(0,value.length() - 1);

        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
            return("");
        }

        return( value );
    }

    void evaluateJavaScript(String js)
    {
        // Appends a setValue call with a fixed string, so statements without a result still send a
        // value through the bridge and share one path. For example, "ed.TerDeleteBlock(true);" is
        // followed by "mmMobileSDK.setValue('NO RETURN VALUE');".
        stringByEvaluatingJavaScript(js + "\n" + wrapForJsInterface("'NO RETURN VALUE'"));
    }

    String javaScriptSaveString(String s)
    {
        try {
            // Backslashes are doubled first; doing it after the quote step would double the
            // backslashes added for quotes. The text a"b becomes a\"b, and a backslash before n
            // stays two visible characters, not a newline. Newlines and carriage returns become \n
            // and \r escapes, so the literal stays on one line.
            s = s.replace("\\", "\\\\");
            s = s.replace("\"", "\\\"");
            s = s.replace("'", "\'");
            s = s.replace("\n", "\\n");
            s = s.replace("\r", "\\r");
        } catch (Exception ex) {
            com.talmezo.mobile.MMMobile.logMessage(ex.toString());
        }
        return( s );
    }

}
