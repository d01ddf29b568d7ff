/*
 * Connects the focused editable element of a WebView page to the editing, text-input and scrolling
 * interfaces by running JavaScript in the page. Results come back through a bridge object
 * registered as mmMobileSDK: scripts built with wrapForJsInterface pass their value to it, and
 * stringByEvaluatingJavaScript reads that value as a string. Simple edits are sent as scripts
 * directly, using execCommand, Selection.modify or the helper functions in javaScriptMethods,
 * which read and write the active element's value and selection. Word, sentence, paragraph and
 * case commands go to the MMTextInputHelper singleton after its textInput is pointed at this
 * adapter, and most commands then scroll the selection into view. An optional ScrollView,
 * TextWatcher and undo delegate are used around these steps when present.
 */
package com.talmezo.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.ScrollView;

public class MMWebViewAdapter implements MMEditorAccess, MMTextInput, MMEditScroll {
    static int counter = 1;
   /**
    * The page every script runs in; the element being edited is whatever element is active in it.
    */
   WebView mWebView;
   /**
    * Set only by the two-argument constructor; when null, page scrolling does nothing and hasFocus
    * reports false.
    */
   ScrollView mScrollView;
   /**
    * At most one listener, replaced by each addTextChangeListener call, and told of changes after
    * replaceSelectionWith and setEditorText.
    */
   TextWatcher mWatcher;
   /**
    * Registered as mmMobileSDK; stringByEvaluatingJavaScriptNoEditTest reads each script's result
    * through its getJSValue.
    */
   MMSynchronousJavascriptInterface mJsInterface;

   /**
    * When set, pasteSelection and deleteSelection wrap their edits in begin and end undo grouping
    * calls; when null, no grouping is requested.
    */
   public MMEditUndo undoDelegate;
   /**
    * The two-argument constructor sets this to the adapter itself; the one-argument constructor
    * leaves it null.
    */
   public MMEditScroll scrollDelegate;
   /**
    * JavaScript helpers prepended to every script that calls them, so the functions are defined
    * within the same evaluation. Each acts on document.activeElement and returns '' or does
    * nothing when there is none. leftContext gives the value before selectionStart and
    * rightContext the value after selectionEnd: for "hello world" with selection 6 to 11, left is
    * "hello " and right is "". For a TEXTAREA, scrollSelectionToVisible takes the row as
    * selectionStart divided by cols, rounded down, so 85 with 40 columns gives (85 - 5) / 40 = 2,
    * and sets scrollTop to two line heights.
    */
   private static final String javaScriptMethods = "function getEditElement() {                                                                \n" +
           "   return document.activeElement;                                                          \n" +
           "}                                                                                          \n" +
           "\n" +
           "function canEditText() {                                                                   \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       return 'YES';                                                                       \n" +
           "   }                                                                                       \n" +
           "   return 'NO';                                                                            \n" +
           "}                                                                                          \n" +
           "\n" +
           "function getText() {                                                                       \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       return editElement.value;                                                           \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}                                                                                          \n" +
           "\n" +
           "function setText(text) {                                                                   \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       editElement.value = text;                                                           \n" +
           "   }                                                                                       \n" +
           "}                                                                                          \n" +
           "\n" +
           "function leftContext() {                                                                   \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       var start = editElement.selectionStart;                                             \n" +
           "       var text = getText();                                                               \n" +
           "       var left = text.substring(0,start);                                                 \n" +
           "       return left;                                                                        \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}\n" +
           "\n" +
           "function rightContext() {                                                                  \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       var end = editElement.selectionEnd;                                                 \n" +
           "       var text = getText();                                                               \n" +
           "       var right = text.substring(end,text.length);                                        \n" +
           "       return right;                                                                       \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}\n" +
           "function selectionStart() {                                                                \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       return editElement.selectionStart;                                                  \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}\n" +
           "function selectionEnd() {                                                                  \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       return editElement.selectionEnd;                                                    \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}\n" +
           "function setSelection(start,end) {                                                         \n" +
           "   var editElement = getEditElement();                                                     \n" +
           "   if (editElement) {                                                                      \n" +
           "       editElement.selectionStart = start;                                                 \n" +
           "       editElement.selectionEnd   = end;                                                   \n" +
           "   }                                                                                       \n" +
           "   return '';                                                                              \n" +
           "}\n" +
           "function scrollSelectionToVisible() {                                                      \n" +
           "   var elem = getEditElement();                                                            \n" +
           "   if (elem) {                                                                             \n" +
           "       elem.scrollIntoViewIfNeeded();                                                      \n" +
           "       if(elem.nodeName == 'TEXTAREA') {                                                   \n" +
           "           var selectionStart = elem.selectionStart;                                       \n" +
           "           var selectionEnd = elem.selectionEnd;                                           \n" +
           "           var charsPerRow = elem.cols;                                                    \n" +
           "           var selectionRow = (selectionStart - (selectionStart % charsPerRow)) / charsPerRow;\n" +
           "           var lineHeight = elem.clientHeight / elem.rows;                                 \n" +
           "           elem.scrollTop = lineHeight * selectionRow;                                     \n" +
           "       }                                                                                   \n" +
           "   }                                                                                       \n" +
           "}\n";

    /**
     * Requires API level 19 or later and throws MMException before touching the view otherwise.
     * JavaScript is enabled and the bridge registered as mmMobileSDK; each call built by
     * wrapForJsInterface depends on that name, so without it no result could come back. No
     * ScrollView is attached, so page scrolling does nothing here.
     */
    public MMWebViewAdapter(WebView v) throws MMException {
        if ( Build.VERSION.SDK_INT < 19 ) {
            throw new MMException("MMWebViewAdapter is only supported in API-19 or later");
        }
        mWebView = v;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface = new MMSynchronousJavascriptInterface();
        mWebView.addJavascriptInterface(mJsInterface, "mmMobileSDK");

    }

    /**
     * Same JavaScript setup as the other constructor, with a ScrollView added for page scrolling
     * and focus checks and scrollDelegate pointed at this adapter.
     */
    public MMWebViewAdapter(WebView v, ScrollView s) throws MMException {
        mWebView = v;
        mScrollView = s;
        scrollDelegate = this;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsInterface = new MMSynchronousJavascriptInterface();
        mWebView.addJavascriptInterface(mJsInterface, "mmMobileSDK");
    }

    /**
     * Scrolls within the page by script, not the ScrollView.
     */
    @Override
    synchronized public void commandScrollSelectionToVisible() {
        scrollSelectionToVisible();
    }

    /**
     * Moves the ScrollView up by one page; without a ScrollView nothing happens.
     */
    @Override
    synchronized public void commandScrollUp() {
        if (mScrollView != null) {
            mScrollView.pageScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Moves the ScrollView down by one page; without a ScrollView nothing happens.
     */
    @Override
    synchronized public void commandScrollDown() {
        if (mScrollView != null) {
            mScrollView.pageScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Answers from the WebView's enabled state alone, without running any script in the page.
     */
    @Override
    synchronized public boolean canEditText() {
        return mWebView.isEnabled();
    }

    /**
     * Focus is judged from the ScrollView, so the answer is false whenever the adapter was built
     * without one.
     */
    @Override
    public boolean hasFocus() {
        if ( mScrollView != null ) {
            return mScrollView.hasFocus();
        }
        return false;
    }

    @Override
    public void requestFocus() {

        mWebView.requestFocus();

    }

    @Override
    synchronized public void adjustCaretLocation() {
    }

    /**
     * Inserts text over the current selection with execCommand insertText, the browser editing
     * command path that undoLastAction also uses. Failures are logged and nothing is rethrown.
     */
    @Override
    synchronized public void replaceSelectionWith(String text) {
        try {
            // The text sits in single quotes, so javaScriptSaveString must escape single quotes as
            // well; otherwise "it's" would end the literal early.
            final String js = "document.execCommand('insertText', false, '" + javaScriptSaveString(text) + "')\n";
            evaluateJavaScript(js);
            if (mWatcher != null) {
                // The watcher gets an empty string and zero positions, so it learns only that
                // something changed, not where.
                mWatcher.onTextChanged("", 0, 0, 0);
            }
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }


    /**
     * The whole helper library is sent along with the call because each evaluation is a separate
     * script.
     */
    @Override
    synchronized public void scrollSelectionToVisible() {
        final String js = javaScriptMethods + "scrollSelectionToVisible();";
        evaluateJavaScript(js);
    }

    /**
     * Same as commandScrollDown, so it has no effect without a ScrollView.
     */
    @Override
    synchronized public void scrollDown() {
        commandScrollDown();
    }

    /**
     * Same as commandScrollUp, so it has no effect without a ScrollView.
     */
    @Override
    synchronized public void scrollUp() {
        commandScrollUp();
    }

    /**
     * Reads the page selection as plain text through the bridge and places it on the system
     * clipboard with the label "text". When no page is loaded the bridge read yields "", so an
     * empty clip is set. Failures are logged only.
     */
    @Override
    synchronized public void copySelection() {
        try {
            mWebView.requestFocus();
            final String js = wrapForJsInterface("window.getSelection().toString()");
            String selValue = stringByEvaluatingJavaScript(js);
            ClipboardManager clipboard = (ClipboardManager) MMMobile.context.getSystemService(MMMobile.context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", selValue);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e ) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Copies first so the text reaches the clipboard before it is removed; the removal inserts an
     * empty string over the selection. Focus is cleared around the insertion and requested again
     * afterwards, the same sequence pasteSelection uses.
     */
    @Override
    synchronized public void cutSelection() {
        try {
            copySelection();

            mWebView.clearFocus();
            replaceSelectionWith("");

            mWebView.requestFocus();

        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Inserts the clipboard's text at the selection and scrolls it into view. When undoDelegate is
     * set the work is one undo group, and the group is ended in the finally block. If the
     * clipboard has no clip, getPrimaryClip returns null and the next line throws; the exception
     * is logged, nothing is inserted, and the group still ends.
     */
    @Override
    synchronized public void pasteSelection() {

        try {
            mWebView.requestFocus();
            // End grouping is in a finally block, so it still runs if an exception is thrown in
            // between.
            if (undoDelegate != null) {
                undoDelegate.commandBeginUndoGrouping();
            }
            ClipboardManager clipboard = (ClipboardManager) MMMobile.context.getSystemService(MMMobile.context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            // Only the first item of the clip is pasted; a clip whose first item has no text fails
            // when toString is called on it, and is logged like any other failure.
            ClipData.Item item = clipData.getItemAt(0);
            String txt = item.getText().toString();
            mWebView.clearFocus();
            replaceSelectionWith(txt);

            scrollSelectionToVisible();
            mWebView.requestFocus();

        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        } finally {
            if (undoDelegate != null) {
                undoDelegate.commandEndUndoGrouping();
            }
        }
    }
    /**
     * Lets the helper delete the selection, inside an undo group when undoDelegate is set, and
     * then scrolls the caret into view.
     */
    @Override
    synchronized public void deleteSelection() {
        try {
            mWebView.requestFocus();
            // The helper is a shared singleton with a public target, so textInput is set to this
            // adapter right before each call; another adapter may have set it since the last one.
            MMTextInputHelper.getInstance().textInput = this;
            if (undoDelegate != null) {
                undoDelegate.commandBeginUndoGrouping();
            }
            MMTextInputHelper.getInstance().deleteSelection();
            if (undoDelegate != null) {
                undoDelegate.commandEndUndoGrouping();
            }
            scrollSelectionToVisible();
        } catch (Exception e ) {
            MMMobile.logMessage(e.toString());

        }
    }

    /**
     * Collapses the selection to its end, leaving the caret after what was selected: with "world"
     * selected in "hello world", the caret ends after the final "d". The helper-based delete
     * commands call this after they finish.
     */
    @Override
    synchronized public void deselect() {
        try {
            final String js = "window.getSelection().collapseToEnd();\n";
            evaluateJavaScript(js);
            scrollSelectionToVisible();
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }

    }

    /**
     * Extends the selection back to the document start and then collapses it to its start, which
     * leaves the caret at the very beginning whatever was selected before.
     */
    @Override
    synchronized public void moveCaretToBeginOfDocument() {

        try {
            final String js =    "window.getSelection().modify('extend', 'backward', 'documentboundary');\n" +
                                 "window.getSelection().collapseToStart()\n";
            evaluateJavaScript(js);
            scrollSelectionToVisible();
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Extends the selection forward to the document end and collapses it to its end, leaving the
     * caret after the last character.
     */
    @Override
    synchronized public void moveCaretToEndOfDocument() {
        try {
            final String js =    "window.getSelection().modify('extend', 'forward' , 'documentboundary');\n" +
                                 "window.getSelection().collapseToEnd();\n";
            evaluateJavaScript(js);
            scrollSelectionToVisible();
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }

    }

    /**
     * Unlike most selection commands here, this one does not scroll afterwards.
     */
    @Override
    synchronized public void selectAll() {

        try {
            // The caret is first moved back to the start and the selection is then extended
            // forward to the end, so it covers the whole document.
            final String js =    "window.getSelection().modify('move', 'backward', 'documentboundary');\n" +
                                 "window.getSelection().modify('extend', 'forward' , 'documentboundary');";


            evaluateJavaScript(js);
        } catch ( Exception e ) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * The helper deletes the words; deselect then collapses any selection left behind to its end
     * and scrolls.
     */
    @Override
    synchronized public void deleteNextWords(int wordCount) {

        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deleteNextWords(wordCount);
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Built from two steps in this class, selecting the previous words and then deleting the
     * selection, so the deletion passes through deleteSelection and its undo grouping.
     */
    @Override
    synchronized public void deletePreviousWords(int wordCount) {
        try {
            selectPreviousWords(wordCount);
            deleteSelection();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * The helper extends the selection over the next words, and the result is scrolled into view.
     */
    @Override
    synchronized public void selectNextWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectNextWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * The helper extends the selection backward over the given number of words, and the result is
     * scrolled into view.
     */
    @Override
    synchronized public void selectPreviousWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectPreviousWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Caret moves by paragraph are computed by the helper; this adapter only supplies the text
     * access and scrolls afterwards.
     */
    @Override
    synchronized public void moveCaretToBeginOfParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToBeginOfParagraph();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void moveCaretToEndOfParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToEndOfParagraph();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * After the helper removes the paragraph, deselect collapses whatever selection remains so the
     * caret sits at its end.
     */
    @Override
    synchronized public void deleteCurrentParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deleteCurrentParagraph();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void deleteNextParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deleteNextParagraph();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void deletePreviousParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput= this;
            MMTextInputHelper.getInstance().deletePreviousParagraph();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * The helper selects the paragraph around the caret, and the selection is then scrolled into
     * view.
     */
    @Override
    synchronized public void selectCurrentParagraph() {
        try{
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectCurrentParagraph();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectNextParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectNextParagraph();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectPreviousParagraph() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectPreviousParagraph();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Sentence caret moves, like paragraph ones, are left to the helper, followed by a scroll.
     */
    @Override
    synchronized public void moveCaretToBeginOfSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToBeginOfSentence();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void moveCaretToEndOfSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToEndOfSentence();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * The helper removes the sentence, and deselect then collapses the remaining selection to its
     * end.
     */
    @Override
    synchronized public void deleteCurrentSentence() {

        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deleteCurrentSentence();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void deleteNextSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deleteNextSentence();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void deletePreviousSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().deletePreviousSentence();
            deselect();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectCurrentSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectCurrentSentence();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectNextSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectNextSentence();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectPreviousSentence() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectPreviousSentence();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Asks the browser to undo its last editing command; undoDelegate is not involved here.
     */
    @Override
    synchronized public void undoLastAction() {
        try {
            final String js = "document.execCommand('undo', false, null);";
            evaluateJavaScript(js);
        } catch (Exception e) {
            MMMobile.logMessage(e.toString());
        }

    }

    /**
     * The helper chooses what the next selection is; this adapter then scrolls to it.
     */
    @Override
    synchronized public void selectNext() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectNext();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void selectPrev() {
        try{
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectPrev();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * existingText is passed to the helper unchanged.
     */
    @Override
    synchronized public void moveCaretToBeginOfText(String existingText){
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToBeginOfText(existingText);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    synchronized public void moveCaretToEndOfText(String existingText){
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().moveCaretToEndOfText(existingText);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Field navigation has no effect for this adapter.
     */
    @Override
    public void nextField() {

    }

    @Override
    public void previousField() {

    }


    /**
     * The helper is given existingText unchanged and selects by it; the result is then scrolled
     * into view.
     */
    @Override
    public void selectText(String existingText){
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().selectText(existingText);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Case changes are made by the helper through this adapter's text access.
     */
    @Override
    public void lowercaseSelection() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().lowercaseSelection();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void lowercaseNextWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().lowercaseNextWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void lowercasePreviousWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().lowercasePreviousWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void uppercaseSelection(){
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().uppercaseSelection();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void uppercaseNextWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().uppercaseNextWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void uppercasePreviousWords(int wordCount) {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().uppercasePreviousWords(wordCount);
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    @Override
    public void toggleCase() {
        try {
            MMTextInputHelper.getInstance().textInput = this;
            MMTextInputHelper.getInstance().toggleCase();
            scrollSelectionToVisible();
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Returns the active element's value, or "" when there is no active element, no page is loaded
     * or the call fails.
     */
    @Override
    synchronized public String getEditorText() {
        try {
            final String js = javaScriptMethods + wrapForJsInterface("getText()");
            return stringByEvaluatingJavaScript(js);
        }  catch ( Exception e) {
            MMMobile.logMessage(e.toString());
            return "";
        }
    }

    /**
     * Replaces the active element's whole value by direct assignment rather than through
     * execCommand, then notifies the watcher with empty arguments. The text sits in double quotes,
     * so escaping double quotes in javaScriptSaveString keeps the literal closed.
     */
    @Override
    synchronized public void setEditorText( String text) {
        try {
            evaluateJavaScript(javaScriptMethods + "setText(\"" + javaScriptSaveString(text) + "\");");

            if (mWatcher != null) {
                mWatcher.onTextChanged("", 0, 0, 0);
            }
        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
        }
    }
    /**
     * Reads the selection start and end from the active element as strings. Empty results, as when
     * there is no active element or no page, become 0; for example "5" and "9" give a range from 5
     * to 9. A result that is not a number makes parseInt throw, and the exception is logged and a
     * 0 to 0 range returned.
     */
    @Override
    synchronized public MMTextRange getSelectedTextRange() {
        try {
            String js = javaScriptMethods + wrapForJsInterface("selectionStart()");
            String retStartValue = stringByEvaluatingJavaScript(js);

            js = javaScriptMethods + wrapForJsInterface("selectionEnd()  ");
            String retEndValue = stringByEvaluatingJavaScript(js);

            // the values are fetched again before parsing
            int startLoc = retStartValue == null || retStartValue.length() == 0 ? 0
                    : Integer.parseInt(stringByEvaluatingJavaScript(javaScriptMethods + wrapForJsInterface("selectionStart()")));
            int endLoc = retEndValue == null || retEndValue.length() == 0 ? 0
                    : Integer.parseInt(stringByEvaluatingJavaScript(javaScriptMethods + wrapForJsInterface("selectionEnd()  ")));

            return new MMTextRange(startLoc,endLoc);
        } catch ( Exception e ) {
            MMMobile.logMessage(e.toString());
            return new MMTextRange(0,0);
        }
    }

    /**
     * The two numbers are written straight into the setSelection call; a null range throws on
     * range.start and is logged.
     */
    @Override
    synchronized public void setSelectedTextRange(MMTextRange  range) {
        try {
            evaluateJavaScript(javaScriptMethods + "setSelection(" + range.start + "," + range.end + ");");
        } catch ( Exception e){
            MMMobile.logMessage(e.toString());
        }
    }

    /**
     * Offsets count characters from 0 in the element's value, so the beginning is always 0.
     */
    @Override
    synchronized public int getBeginningOfDocument() {
        return 0;
    }

    /**
     * The end is the length of the current value; an empty or unavailable value gives 0.
     */
    @Override
    synchronized public int getEndOfDocument() {
        try {
            final String v = getEditorText();
            if (v == null) return 0;
            return v.length();
        } catch ( Exception e ) {
            MMMobile.logMessage(e.toString());
            return 0;
        }
    }

    @Override
    synchronized public int positionFromPosition(int location, int offset) {
        // The whole text is read on each call only to learn its length, which bounds the result.
        final String v = getEditorText();
        final int newLocation = location + offset;
        // The new position must lie within the text, from 0 up to and including its length;
        // otherwise -1 is returned. For example, with text "abc", location 2 and offset 1 gives 3,
        // the end of the text, which is returned.
        if ( newLocation < 0 ) return -1;
        if ( newLocation > v.length() ) return -1;
        return newLocation;
    }
    /**
     * No checks are made; the two positions are wrapped as given.
     */
    @Override
    synchronized public MMTextRange textRangeFromPosition(int from, int to) {
        return new MMTextRange(from,to);
    }

    /**
     * A range whose end is at or before its start gives "" without reading the text. Otherwise the
     * current text is read and cut, so "hello world" with range 6 to 11 gives "world"; positions
     * beyond the text make substring throw, and that exception is not caught here.
     */
    @Override
    synchronized public String textInRange(MMTextRange range) {
        int start = range.start;
        int length = range.end - range.start;
        if (length > 0 ) {
            final String v = getEditorText();
            return v.substring(start,start+length);
        }
        return "";
    }

    /**
     * Rebuilds the whole value as the text before the range, the new text, and the text after it,
     * and writes it with setEditorText. For "hello world", range 0 to 5 and text "howdy", the
     * result is "howdy world". A range whose end is at or before its start changes nothing.
     */
    @Override
    synchronized public void replaceRange(MMTextRange range, String text) {
        int repStart = range.start;
        int repLength = range.end - range.start;
        if ( repLength > 0 ) {
            final String s = getEditorText();
            String part1 = s.substring(0,repStart);
            String part2 = s.substring(repStart + repLength,s.length());
            setEditorText(part1 + text + part2);
        }
    }

    /**
     * Text before the selection start in the active element, or "" when there is none.
     */
    @Override
    synchronized public String leftContext() {
        final String js = javaScriptMethods + wrapForJsInterface("leftContext()");
        return stringByEvaluatingJavaScript(js);
    }

    /**
     * Text after the selection end in the active element, or "" when there is none.
     */
    @Override
    synchronized public String rightContext() {
        final String js = javaScriptMethods + wrapForJsInterface("rightContext()");
        return stringByEvaluatingJavaScript(js);
    }

    // hands the script's result back through the registered Java interface
    String wrapForJsInterface(String js) {
        // For example, "getText()" becomes "mmMobileSDK.setValue(getText());", so the script's
        // last act is to pass its result to the bridge.
        return "mmMobileSDK.setValue(" + js + ");" ;
    }

    /**
     * Only one watcher is kept; a later call replaces the earlier one, and null stops
     * notifications.
     */
    @Override
    public void addTextChangeListener(TextWatcher watcher) {
        mWatcher = watcher;
    }


    /**
     * Passes the script on unchanged; no check is made here that the element can be edited.
     */
    String stringByEvaluatingJavaScript(String text) {
        return stringByEvaluatingJavaScriptNoEditTest(text);
    }

    /**
     * Runs the script only when the WebView reports an original URL and its progress is not
     * negative; otherwise it logs why and returns "". Exceptions are logged and also give "", so
     * callers cannot tell a failure from an empty result.
     */
    String stringByEvaluatingJavaScriptNoEditTest(String text) {
        String retval = "";
        try {
            if (mWebView.getOriginalUrl() == null || mWebView.getOriginalUrl().length() == 0) {
                MMMobile.logMessage("WebView: no page loaded");
            } else if (mWebView.getProgress() < 0) {
                MMMobile.logMessage("WebView: page not fully loaded - progress is " + mWebView.getProgress());
            } else {
               // The bridge is handed the WebView and the full script, and its string is returned
               // as is.
               retval = mJsInterface.getJSValue(mWebView, text);
            }

        } catch ( Exception e) {
            MMMobile.logMessage(e.toString());
            return "";
        }
        return retval;
    }

    /**
     * Appends a setValue call with a fixed string, so the bridge's setValue is still called at the
     * end of scripts that produce no result; the returned string is discarded.
     */
    void evaluateJavaScript(String text) {
        stringByEvaluatingJavaScript(text + wrapForJsInterface("'NO RETURN VALUE'"));
    }

    // escapes text for use inside a quoted JavaScript string literal
    String javaScriptSaveString(String input) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again: a"b becomes a\"b and a\b becomes a\\b. A null input throws.
        return input.replace("\\","\\\\").replace("\"","\\\"").replace("\'","\\'").replace("\n","\\n").replace("\r","\\r");
    }
}
