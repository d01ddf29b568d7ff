package com.talmezo.mobile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Adapts one EditText, and optionally the ScrollView around it, to the editor, text-input and
 * scroll interfaces. Edit commands are carried out by the shared MMTextInputHelper after this
 * adapter has been registered as its target.
 */
public class MMEditTextAdapter implements MMEditorAccess, MMTextInput, MMEditScroll {

	EditText mEditText;
	ScrollView mScrollView;
	public MMEditScroll mScrollDelegate;
	public MMEditUndo undoDelegate;

	public MMEditTextAdapter(EditText aEditText) {
		super();
		init(aEditText, null);
	}
	
	public MMEditTextAdapter(EditText aEditText, ScrollView aScrollView) {
		super();
		init(aEditText, aScrollView);
	}

	private void init(final EditText aEditText, ScrollView aScrollView) {
		mScrollView = aScrollView;
		// The scroll delegate defaults to this adapter, so the scroll commands use the
		// MMEditScroll methods below unless a caller assigns another delegate.
		mScrollDelegate = this;
		mEditText = aEditText;
		// Only a gain of focus is reported to MMSpeechEdit. Losing focus is ignored, so the many
		// clearFocus/requestFocus pairs below report once, on the requestFocus.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					MMSpeechEdit.getInstance().editorFocusChanged();
				}
			}
		});
	}

	
	public boolean canEditText() {
		// Null-safe: false when no EditText is attached or it is disabled.
		return (mEditText != null) && (mEditText.isEnabled());
	}
	
	public void replaceSelectionWith(String text) {
		try {
			int selectionStart = mEditText.getSelectionStart();
			int selectionEnd = mEditText.getSelectionEnd();
			Editable text1 = mEditText.getText();
			// With no selection, getSelectionStart/End return -1, and replace throws. The
			// exception is logged and the text is left unchanged.
			text1.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), text);
			// deselect opens and closes its own undo group and scrolls the selection into view. So
			// every replacement through this method ends with the selection collapsed and focus
			// requested.
			deselect();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}
	
	public void adjustCaretLocation() {
	}
	
	public String getEditorText() {
		// Returns "" when no EditText is attached, so callers never receive null.
		if (mEditText == null) return ""; else return mEditText.getText().toString();
	}
	
	public void setEditorText(String text) {
		if (mEditText != null) {
			mEditText.setText(text);
			// Editing commands are refreshed after the whole text is replaced, because their
			// availability may depend on the content.
			MMInteractive.getInstance().updateEditingCommands();
		}
	}

	public MMTextRange getSelectedTextRange() {
		try {
			int start = mEditText.getSelectionStart();
			int end = mEditText.getSelectionEnd();
			return new MMTextRange(start, end);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); return new MMTextRange(0,0); }
	}

	public void setSelectedTextRange(MMTextRange range) {
		try {
			mEditText.setSelection(range.start, range.end);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	public int getBeginningOfDocument() {
		// Offsets are zero-based character indexes into the Editable, so the document always
		// starts at 0.
		return 0;
	}

	public int getEndOfDocument() {
		try {
			return mEditText.getText().length();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); return 0; }
	}

	/**
	 * Only the upper end is clamped. For a 10-character text, from 8 with offset 5 gives 10. From
	 * 2 with offset -5 gives -3, which is returned unchanged.
	 */
	public int positionFromPosition(int from, int offset) {
		int pos = from + offset;
		pos = pos > getEndOfDocument() ? getEndOfDocument() : pos;
		return pos;
	}

	public MMTextRange textRangeFromPosition(int from, int to) {
		// No bounds checking is done here. Ranges are checked only when they are used, for example
		// by textInRange.
		return new MMTextRange(from, to);
	}
	
	public String textInRange(MMTextRange range) {
		try {
			// Requires 0 <= start <= end <= length. Any other range, or a missing EditText, yields
			// "".
			return getEditorText().substring(range.start, range.end);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); return ""; }
	}

	public void replaceRange(MMTextRange range, String text) {
		try {
			Editable text1 = mEditText.getText();
			// replace edits the Editable in place and returns it. setText then assigns that same
			// content back to the field.
			mEditText.setText(text1.replace(range.start, range.end, text));
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	public String leftContext() {
		try {
			int selectionStart = mEditText.getSelectionStart();
			int selectionEnd = mEditText.getSelectionEnd();
			// Left context is everything before the selection start. The selected text itself is
			// in neither context.
			return mEditText.getText().toString().substring(0, selectionStart);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); return ""; }
	}

	public String rightContext() {
		try {
			int selectionStart = mEditText.getSelectionStart();
			int selectionEnd = mEditText.getSelectionEnd();
			String text = mEditText.getText().toString();
			// Right context runs from the selection end to the end of the text. With the caret at
			// the end, this is "".
			return text.substring(selectionEnd, text.length());
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); return ""; }
	}
	
	public void addTextChangeListener(TextWatcher watcher) {
		try {
			mEditText.addTextChangedListener(watcher);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}
	
	
	// methods used by edit commands
	
	/**
	 * Ask the scroll delegate to scroll the current selection into view.
	 */
	public void scrollSelectionToVisible() {
		try {
			// The delegate is read into a local variable once, so the null check and the call use
			// the same reference even if the field is reassigned.
			MMEditScroll scrollDelegate = mScrollDelegate;
			if (scrollDelegate != null) {
				scrollDelegate.commandScrollSelectionToVisible();
			}
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}
	
	/**
	 * Ask the scroll delegate to scroll the document down by one page.
	 */
	public void scrollDown() {
		try {
			MMEditScroll scrollDelegate = mScrollDelegate;
			if (scrollDelegate != null) {
				scrollDelegate.commandScrollDown();
			}
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Ask the scroll delegate to scroll the document up by one page.
	 */
	public void scrollUp() {
		try {
			MMEditScroll scrollDelegate = mScrollDelegate;
			if (scrollDelegate != null) {
				scrollDelegate.commandScrollUp();
			}
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Copy the current selection to the clipboard.
	 */
	public void copySelection() {
		try {
			mEditText.requestFocus();
			// The helper is pointed at this adapter even though copying reads the selection here
			// directly, so later helper calls act on this field.
			MMTextInputHelper.getInstance().textInput = this;
			ClipboardManager clipMan = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", textInRange(getSelectedTextRange()));
			clipMan.setPrimaryClip(clip);
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Copy the designated selection to the pasteboard and delete it from the document.
	 */
	public void cutSelection() {
		try {
			copySelection();
			// Focus is cleared around the replacement and requested again afterwards.
			// replaceSelectionWith itself ends in deselect, which repeats the same clear/request
			// pair.
			mEditText.clearFocus();
			replaceSelectionWith("");
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Replace the active selection in the active editable content area with the text from the pasteboard.
	 */
	public void pasteSelection() {
		try {
			mEditText.requestFocus();
			MMTextInputHelper.getInstance().textInput = this;
			ClipboardManager manager = (ClipboardManager)MMMobile.context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = manager.getPrimaryClip();
			// If the clipboard holds no clip, or its first item has no text, an exception ends the
			// method in the catch. Nothing is pasted, and no undo group is opened.
			ClipData.Item item = clip.getItemAt(0);
			String characters = item.getText().toString();
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			mEditText.clearFocus();
			// The pasted text replaces the selection. With a caret and no selection, start equals
			// end, so the text is simply inserted.
			replaceSelectionWith(characters);
			mEditText.requestFocus();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Delete active selection in the active editable content area.
	 */
	public void deleteSelection() {
		try {
			mEditText.requestFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteSelection();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			// Unlike most commands, deleteSelection keeps focus instead of clearing it, and
			// scrolls after the undo group is closed.
			scrollSelectionToVisible();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Remove active selection.
	 */
	public void deselect() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deselect();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
	 * Move insertion point to the beginning of the document and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToBeginOfDocument() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToBeginOfDocument();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the end of the document and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToEndOfDocument() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToEndOfDocument();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select all available text.
	 */
	public void selectAll() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			// Selection is done directly on the EditText rather than through the helper, and no
			// undo group is opened because the text does not change.
			mEditText.selectAll();
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete forward by whole words. Deletes to the beginning of the nth+1 word following the caret.
	 * @param wordCount the number of words to delete
	 */
	public void deleteNextWords(int wordCount) {
		try {
			// Every command below follows the same order. Clear focus, make this adapter the
			// helper's target, open an undo group, run the helper command, scroll the selection
			// into view, close the group, then restore focus. The helper must be pointed at this
			// adapter before the call, or it would act on whichever input was set last.
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteNextWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete backwards by whole words. Deletes to the end of the preceding nth word preceding the caret.
	 * @param wordCount the number of words to delete
	 */
	public void deletePreviousWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deletePreviousWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select forward by whole words. Selects to the beginning of the nth+1 word following the caret.
	 * @param wordCount the number of words to select
	 */
	public void selectNextWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectNextWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select backward by whole words. Selects to the end of the preceding nth word preceding the caret.
	 * @param wordCount the number of words to select
	 */
	public void selectPreviousWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectPreviousWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the beginning of the current paragraph and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToBeginOfParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToBeginOfParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the end of the current paragraph and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToEndOfParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToEndOfParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete current paragraph at insertion point and scroll editor to keep insertion point in view.
	 */
	public void deleteCurrentParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteCurrentParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete paragraph following current paragraph and scroll editor to keep insertion point in view.
	 */
	public void deleteNextParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteNextParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete paragraph preceding current paragraph and scroll editor to keep insertion point in view.
	 */
	public void deletePreviousParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deletePreviousParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select current paragraph, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectCurrentParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectCurrentParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select paragraph following the current paragraph, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectNextParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectNextParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select paragraph preceding the current paragraph, extending insertion point location until selection begins and scroll editor to keep insertion point in view.
	 */
	public void selectPreviousParagraph() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectPreviousParagraph();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the beginning of the current sentence and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToBeginOfSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToBeginOfSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the end of the current sentence and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToEndOfSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToEndOfSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete current sentence at insertion point and scroll editor to keep insertion point in view.
	 */
	public void deleteCurrentSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteCurrentSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete sentence following current sentence and scroll editor to keep insertion point in view.
	 */
	public void deleteNextSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deleteNextSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Delete sentence preceding current sentence and scroll editor to keep insertion point in view.
	 */
	public void deletePreviousSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().deletePreviousSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select current sentence, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectCurrentSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectCurrentSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select sentence following the current sentence, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectNextSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectNextSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select sentence preceding the current sentence, extending insertion point location until selection begins and scroll editor to keep insertion point in view.
	 */
	public void selectPreviousSentence() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectPreviousSentence();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/** 
	 * Undoes the last action.
	 */
	public void undoLastAction() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			// Same single read of the delegate as in the scroll methods. Undo runs outside any
			// grouping, since it acts on groups already recorded.
			MMEditUndo undoDelegate = this.undoDelegate;
			if (undoDelegate != null) {
				undoDelegate.commandUndo();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select next character, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectNext() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectNext();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select the character preceding the insertion point, extending insertion point location until selection begins and scroll editor to keep insertion point in view.
	 */
	public void selectPrev() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectPrev();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move insertion point to the beginning of the text and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToBeginOfText(String text) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToBeginOfText(text);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/** 
	 * Move insertion point to the end of the text and scroll editor to keep insertion point in view.
	 */
	public void moveCaretToEndOfText(String text) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().moveCaretToEndOfText(text);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Select the provided text, extending insertion point location until selection completes and scroll editor to keep insertion point in view.
	 */
	public void selectText(String text) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().selectText(text);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Move keyboard focus to the next available field on this page.
	 */
	public void nextField() {
		// Field navigation only acts when this field has focus. Unlike the other commands it is
		// not wrapped in a try block, so exceptions from the helper reach the caller.
		if (! hasFocus()) return;
		MMTextInputHelper.getInstance().textInput = this;
		if (undoDelegate != null) {
			undoDelegate.commandBeginUndoGrouping();
		}
		MMTextInputHelper.getInstance().nextField();
		scrollSelectionToVisible();
		if (undoDelegate != null) {
			undoDelegate.commandEndUndoGrouping();
		}
	}

	/**
	 * Move keyboard focus to the previous available field on this page.
	 */
	public void previousField() {
		if (! hasFocus()) return;
		MMTextInputHelper.getInstance().textInput = this;
		if (undoDelegate != null) {
			undoDelegate.commandBeginUndoGrouping();
		}
		MMTextInputHelper.getInstance().previousField();
		scrollSelectionToVisible();
		if (undoDelegate != null) {
			undoDelegate.commandEndUndoGrouping();
		}
	}

	/**
	 * Lowercase current selected text, scroll editor to keep insertion point in view and return to editing mode.
	 */
	public void lowercaseSelection() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().lowercaseSelection();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Lowercase following words, scroll editor to keep insertion point in view and return to editing mode.
	 * @param wordCount the number of following words to lowercase
	 */
	public void lowercaseNextWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().lowercaseNextWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Lowercase previous words, scroll editor to keep insertion point in view and return to editing mode.
	 * @param wordCount the number of previous words to lowercase
	 */
	public void lowercasePreviousWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().lowercasePreviousWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Uppercase current selected text, scroll editor to keep insertion point in view and return to editing mode.
	 */
	public void uppercaseSelection() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().uppercaseSelection();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Uppercase following words, scroll editor to keep insertion point in view and return to editing mode.
	 * @param wordCount the number of following words to uppercase
	 */
	public void uppercaseNextWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().uppercaseNextWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Uppercase preceding words, scroll editor to keep insertion point in view and return to editing mode.
	 * @param wordCount the number of preceding words to uppercase
	 */
	public void uppercasePreviousWords(int wordCount) {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().uppercasePreviousWords(wordCount);
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	/**
	 * Toggle case of selected text, scroll editor to keep insertion point in view and return to editing mode.
	 */
	public void toggleCase() {
		try {
			mEditText.clearFocus();
			MMTextInputHelper.getInstance().textInput = this;
			if (undoDelegate != null) {
				undoDelegate.commandBeginUndoGrouping();
			}
			MMTextInputHelper.getInstance().toggleCase();
			scrollSelectionToVisible();
			if (undoDelegate != null) {
				undoDelegate.commandEndUndoGrouping();
			}
			mEditText.requestFocus();
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }		
	}

	////////////////////////////////////////////////////////////////////////////
	// MMEditScroll implementation

	@Override
	public void commandScrollSelectionToVisible() {
		try {
			if (mScrollView == null) return;
			// The target line is the midpoint of the lines holding the selection ends, using
			// integer division. For example, a selection from line 4 to line 9 gives (4 + 9) / 2 =
			// 6. If the EditText has not been laid out yet, getLayout() is null; the exception is
			// caught and nothing scrolls.
			final int scrollToLineNumber = (mEditText.getLayout().getLineForOffset(mEditText.getSelectionStart()) +
					mEditText.getLayout().getLineForOffset(mEditText.getSelectionEnd())) / 2;
			// The scroll is posted rather than run now, so it happens after pending layout work.
			// The line top is read when the runnable runs, but the line number was fixed at the
			// time of posting.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					int scrollToLineTop = mEditText.getLayout().getLineTop(scrollToLineNumber);
					// Only the vertical position changes. The view is scrolled so the top of the
					// chosen line sits at the top of the ScrollView.
					mScrollView.scrollTo(0, scrollToLineTop);
				}
			});
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}
	
	public void commandScrollUp() {
		try {
			// pageScroll moves by about one visible page. Without a ScrollView the command does
			// nothing.
			if (null != mScrollView) mScrollView.pageScroll(View.FOCUS_UP); 
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	public void commandScrollDown() {
		try {
			if (null != mScrollView) mScrollView.pageScroll(View.FOCUS_DOWN); 
		} catch (Exception ex) { MMMobile.logMessage("WARNING: ex.getMessage()"); }
	}

	/**
     * Indicates whether the edited text field currently has the focus.
     *
     * @return True if the edited text field has the focus, false otherwise.
     */
	public boolean hasFocus()
	{
		// Throws if no EditText is attached. nextField and previousField depend on this check.
		return mEditText.hasFocus();
	}
	
	/**
     * Give focus to the edited text field.
     */
    public void requestFocus()
    {
    	mEditText.requestFocus();
    }

    public String toString() {
    	// Matches the format of Object.toString: the class name and the identity hash in hex.
    	return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }
}
