/*
 * Ties a dictation grammar to one engine dictation context. Activation goes to the context before
 * the shared Grammar state changes, and a commit's event reports only whether the enabled flag
 * changed. Added and removed words are kept as two disjoint lists, and the context words as
 * arrays.
 */
package com.jalmevan.xcalibur.jsapi;

import com.talmezo.recognition.IRecognizerContextDictation;

import java.util.Vector;

import javax.speech.recognition.GrammarEvent;

/**
 * The dictation grammar of one dictation context of the engine.
 */
public class DictationGrammar extends Grammar implements
    javax.speech.recognition.DictationGrammar {
  /**
   * The engine context; it is active while this grammar is.
   */
  protected IRecognizerContextDictation grammar_;
  private Vector addedWords_ = new Vector();
  private Vector removedWords_ = new Vector();
  private String[] preceding_ = null;
  private String[] following_ = null;

  public DictationGrammar(String name, Recognizer recognizer,
      IRecognizerContextDictation context) {
    super(name, recognizer);
    grammar_ = context;
  }

  protected void setActive(boolean active) {
    // The engine context switches before super.setActive sends GRAMMAR_ACTIVATED or
    // GRAMMAR_DEACTIVATED, so listeners find the engine already in the new state.
    grammar_.setActive(active);
    super.setActive(active);
  }

  /**
   * Commits the pending activation mode and enabled flag.
   *
   * @return the GRAMMAR_CHANGES_COMMITTED event, null if nothing changed
   */
  protected GrammarEvent commitChanges() {
    // Read first: commitChangesGrammar sets the committed flag to the pending one, after which no
    // change would show.
    boolean enabledChanged = isEnabledChangePending();
    if (!commitChangesGrammar())
      return null;
    return new GrammarEvent(this, GrammarEvent.GRAMMAR_CHANGES_COMMITTED,
        enabledChanged, false, null);
  }

  public synchronized void addWord(String word) {
    // A word is in at most one list: adding it drops a pending removal, and a word is not stored
    // twice.
    removedWords_.removeElement(word);
    if (!addedWords_.contains(word))
      addedWords_.addElement(word);
  }

  public synchronized void removeWord(String word) {
    addedWords_.removeElement(word);
    if (!removedWords_.contains(word))
      removedWords_.addElement(word);
  }

  public synchronized String[] listAddedWords() {
    return (String[]) addedWords_.toArray(new String[0]);
  }

  public synchronized String[] listRemovedWords() {
    return (String[]) removedWords_.toArray(new String[0]);
  }

  public synchronized void setContext(String preceding, String following) {
    // Each string is trimmed and split at white space, e.g. " the red " gives {"the", "red"}; null
    // stays null and "" gives one empty word.
    setContext(preceding == null ? null : preceding.trim().split("\\s+"),
        following == null ? null : following.trim().split("\\s+"));
  }

  public synchronized void setContext(String[] preceding, String[] following) {
    // The arrays are kept as given, not copied.
    preceding_ = preceding;
    following_ = following;
  }
}
