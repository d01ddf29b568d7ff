package com.jalmevan.xcalibur.jsapi;

import java.util.Vector;

import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarListener;
import javax.speech.recognition.ResultListener;

/**
 * Common part of the grammars of a Recognizer: name, activation mode, enabled flag and listeners.
 * Mode and enabled changes are pending until the recognizer commits; getters give the values last
 * set. The state has a lock of its own, not the grammar's monitor, as the recognizer calls in here
 * while it holds its own lock and synchronized RuleGrammar methods call the recognizer.
 */
public abstract class Grammar implements javax.speech.recognition.Grammar {
  private String name_;
  private Recognizer recognizer_;
  private boolean active_ = false;
  private boolean enabled_ = false;
  private boolean committedEnabled_ = false;
  private boolean committedActive_ = false;
  /**
   * Pending and committed start equal, so a new grammar has nothing to commit.
   */
  private int activationMode_ = RECOGNIZER_FOCUS;
  private int committedActivationMode_ = RECOGNIZER_FOCUS;
  private Vector grammarListeners_ = new Vector();
  private Vector resultListeners_ = new Vector();
  private final Object lock_ = new Object();

  protected Grammar(String name, Recognizer recognizer) {
    name_ = name;
    recognizer_ = recognizer;
  }

  public String getName() {
    return name_;
  }

  /**
   * @return the recognizer, null after the grammar was deleted
   */
  public javax.speech.recognition.Recognizer getRecognizer() {
    return recognizer_;
  }

  /**
   * The implementation type, for calls beyond the JSAPI interface.
   */
  public Recognizer getNativeRecognizer() {
    return recognizer_;
  }

  /**
   * Called for deleted grammars: they no longer belong to the recognizer.
   */
  protected void releaseRecognizer() {
    // getRecognizer returns null afterwards, and setActive then skips the commit.
    recognizer_ = null;
  }

  public boolean isActive() {
    synchronized (lock_) {
      return active_;
    }
  }

  /**
   * Sets the activation the recognizer computed; listeners hear of a change. A rule grammar's
   * change outside a commit (a focus change) is committed at once, so the engine follows it.
   */
  protected void setActive(boolean active) {
    boolean changed;
    // Compare and set under the lock; events go out after it is released, since listeners and the
    // recognizer may call back.
    synchronized (lock_) {
      changed = active_ != active;
      active_ = active;
    }
    if (changed) {
      sendGrammarEvent(new GrammarEvent(this, active ? GrammarEvent.GRAMMAR_ACTIVATED
          : GrammarEvent.GRAMMAR_DEACTIVATED, false, false, null));
      // Only rule grammars, only while listening, and not once the grammar was deleted.
      if (this instanceof RuleGrammar && recognizer_ != null
          && recognizer_.testEngineState(Recognizer.LISTENING)) {
        // An activated grammar's pending copy restores the rules it saved while inactive.
        if (active)
          ((RuleGrammar) this).setEnabled(new String[0], true);
        // Called without lock_ held, as the recognizer is never called under it.
        recognizer_.commitChangesSync(true);
      }
    }
  }

  public int getActivationMode() {
    synchronized (lock_) {
      return activationMode_;
    }
  }

  public void setActivationMode(int mode) throws IllegalArgumentException {
    // Only the three JSAPI modes are accepted; the mode stays pending until a commit.
    if (mode != RECOGNIZER_FOCUS && mode != RECOGNIZER_MODAL && mode != GLOBAL)
      throw new IllegalArgumentException("Unknown activation mode: " + mode);
    synchronized (lock_) {
      activationMode_ = mode;
    }
  }

  public boolean isEnabled() {
    synchronized (lock_) {
      return enabled_;
    }
  }

  public void setEnabled(boolean enabled) {
    synchronized (lock_) {
      // Pending until the recognizer commits; isEnabled returns it at once.
      enabled_ = enabled;
    }
  }

  /**
   * @return true if the enabled flag was changed since the last commit
   */
  protected boolean isEnabledChangePending() {
    synchronized (lock_) {
      return committedEnabled_ != enabled_;
    }
  }

  /**
   * Takes the pending activation mode, the enabled flag and the activation as committed.
   *
   * @return true if any of them changed since the last commit
   */
  protected boolean commitChangesGrammar() {
    synchronized (lock_) {
      // Activation counts too, so an activation change alone yields a commit event.
      boolean changed = committedEnabled_ != enabled_ || committedActive_ != active_
          || committedActivationMode_ != activationMode_;
      // All three are taken even when unchanged, so the next commit compares against this one.
      committedEnabled_ = enabled_;
      committedActive_ = active_;
      committedActivationMode_ = activationMode_;
      return changed;
    }
  }

  public void addGrammarListener(GrammarListener l) {
    // The listener lists are Vectors, synchronized on their own rather than by lock_.
    grammarListeners_.addElement(l);
  }

  public void removeGrammarListener(GrammarListener l) {
    grammarListeners_.removeElement(l);
  }

  public void addResultListener(ResultListener l) {
    resultListeners_.addElement(l);
  }

  public void removeResultListener(ResultListener l) {
    resultListeners_.removeElement(l);
  }

  /**
   * @return the result listeners of this grammar, for results finalized to it
   */
  protected ResultListener[] getResultListeners() {
    // A copy, so listeners may change while it is walked.
    return (ResultListener[]) resultListeners_.toArray(new ResultListener[0]);
  }

  /**
   * Sends a GRAMMAR_CHANGES_COMMITTED, GRAMMAR_ACTIVATED or GRAMMAR_DEACTIVATED event to the
   * grammar listeners.
   */
  protected void sendGrammarEvent(GrammarEvent ev) {
    // Copied first, so a listener may remove itself while being notified.
    GrammarListener[] listeners = (GrammarListener[]) grammarListeners_
        .toArray(new GrammarListener[0]);
    for (int i = 0; i < listeners.length; ++i) {
      switch (ev.getId()) {
      case GrammarEvent.GRAMMAR_CHANGES_COMMITTED:
        listeners[i].grammarChangesCommitted(ev);
        break;
      case GrammarEvent.GRAMMAR_ACTIVATED:
        listeners[i].grammarActivated(ev);
        break;
      case GrammarEvent.GRAMMAR_DEACTIVATED:
        listeners[i].grammarDeactivated(ev);
        break;
      // Other event ids reach no listener.
      default:
        break;
      }
    }
  }
}
