// Helpers that MMTEEditAdapter sends with each script to a page holding a rich-text editor object
// ("ed"). The editor gives its text (GetTerBuffer), deletes its selected block (TerDeleteBlock),
// inserts at its caret (InsertTerText) and scrolls to the caret (TerEngageCaret); the selection is
// kept here, on the editor object, as character offsets into the text.
function selStart(ed) { return ed.mmSelStart === undefined ? 0 : Math.min(ed.mmSelStart, endPosition(ed)); }
function selEnd(ed) { return ed.mmSelEnd === undefined ? 0 : Math.min(ed.mmSelEnd, endPosition(ed)); }
function endPosition(ed) { return String(ed.GetTerBuffer()).length; }
function getSelectionStart(ed) { return selStart(ed); }
function getSelectionEnd(ed) { return selEnd(ed); }
function setSelection(ed, s, e, scroll) {
  ed.mmSelStart = Math.max(0, Math.min(s, e));
  ed.mmSelEnd = Math.max(s, e);
  if (scroll) ed.TerEngageCaret(false);
  return "";
}
function getText(ed, s, e) { return String(ed.GetTerBuffer()).substring(s, e); }
function getSelectedText(ed) { return getText(ed, selStart(ed), selEnd(ed)); }
function leftContext(ed) { return getText(ed, 0, selStart(ed)); }
function rightContext(ed) { return getText(ed, selEnd(ed), endPosition(ed)); }
function deselect(ed) { return setSelection(ed, selEnd(ed), selEnd(ed), false); }
function selectAll(ed) { return setSelection(ed, 0, endPosition(ed), false); }
function moveCaretToBeginOfDocument(ed) { return setSelection(ed, 0, 0, true); }
function moveCaretToEndOfDocument(ed) { return setSelection(ed, endPosition(ed), endPosition(ed), true); }
function replaceText(ed, s, e, str) {
  setSelection(ed, s, e, false);
  ed.TerDeleteBlock(true);
  ed.InsertTerText(str, true);
  return setSelection(ed, s + str.length, s + str.length, false);
}
function forceSelectionRepaint(ed) { ed.TerEngageCaret(false); return ""; }
