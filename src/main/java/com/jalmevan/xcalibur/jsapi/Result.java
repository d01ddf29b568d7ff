/*
 * Holds the outcome of decoding one utterance and passes its lifecycle on to listeners. Callers
 * use the protected methods in this order: finalizeGrammar, then updateTokens any number of times,
 * then finalizeResult. Each of them changes fields under the result's lock and sends its event
 * only after releasing it. sendResultEvent joins the result's own listeners with the grammar's at
 * send time, so grammar listeners hear only events sent after finalizeGrammar. The rule-result
 * getters need a finalized result whose grammar is a RuleGrammar, and only the 0-best guess
 * exists.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.SampleStreamLogger;
import com.talmezo.grammar.IRuleName;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextGrammar;

import java.util.Vector;

import javax.speech.recognition.FinalDictationResult;
import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultStateError;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;

/**
 * A recognition result: created when decoding of an utterance starts, updated with the best
 * tokens of the decoding context, finalized to a grammar and finally accepted or rejected. Events
 * go to the result's listeners and, once its grammar is known, to the grammar's.
 */
public class Result implements FinalRuleResult, FinalDictationResult {
  private IAudioStream audio_;
  private Vector listeners_ = new Vector();
  private Grammar grammar_ = null;
  /**
   * Never null; updateTokens replaces the whole array instead of changing it, so getTags can keep
   * the reference and use it outside the lock.
   */
  private String[] tokens_ = new String[0];
  private String ruleName_ = null;
  private float confidence_ = 0.0F;
  /**
   * Only finalizeResult changes this, to ACCEPTED or REJECTED; finalizeGrammar leaves it
   * UNFINALIZED.
   */
  private int state_ = UNFINALIZED;
  private AudioClip audioClip_ = null;

  public Result(IAudioStream audio) {
    audio_ = audio;
  }

  /**
   * @return the audio the result is decoded from
   */
  public IAudioStream getAudioStream() {
    return audio_;
  }

  public synchronized void addResultListener(ResultListener l) {
    listeners_.addElement(l);
  }

  public synchronized void removeResultListener(ResultListener l) {
    listeners_.removeElement(l);
  }

  public synchronized Grammar getGrammar() {
    return grammar_;
  }

  public synchronized int getResultState() {
    return state_;
  }

  /**
   * Sets the grammar the result belongs to (GRAMMAR_FINALIZED).
   */
  protected void finalizeGrammar(Grammar grammar) {
    // Only the field write is locked; listeners are called after the lock is released, so they can
    // call the synchronized getters.
    synchronized (this) {
      grammar_ = grammar;
    }
    sendResultEvent(ResultEvent.GRAMMAR_FINALIZED);
  }

  /**
   * Takes the best tokens, the confidence and, for a final grammar result, the rule name of the
   * context; sends RESULT_UPDATED if the tokens changed.
   */
  protected void updateTokens(IRecognizerContext context) {
    // These defaults mean "no result": a context without a result resets the tokens to empty, the
    // confidence to 0 and the rule name to null.
    String[] tokens = new String[0];
    float confidence = 0.0F;
    String ruleName = null;
    if (context.isResultAvailable()) {
      tokens = new String[context.getTokenN()];
      for (int i = 0; i < tokens.length; ++i) {
        tokens[i] = context.getToken(i);
      }
      confidence = context.getConfidence();
      // The rule name comes only from a final result of a grammar context; a partial update sets
      // ruleName_ back to null.
      if (context instanceof IRecognizerContextGrammar && context.isResultFinal()) {
        IRuleName name = ((IRecognizerContextGrammar) context).getRuleName();
        if (name != null)
          ruleName = name.getSimpleRuleName();
      }
    }
    boolean changed;
    synchronized (this) {
      // Arrays.equals compares element by element, so a second update with ["call","home"] sends
      // no event even when the confidence changed.
      changed = !java.util.Arrays.equals(tokens, tokens_);
      tokens_ = tokens;
      confidence_ = confidence;
      ruleName_ = ruleName;
    }
    if (changed) {
      sendResultEvent(ResultEvent.RESULT_UPDATED);
    }
  }

  /**
   * Accepts the result if it has a grammar, tokens and a confidence of at least confidenceLevel,
   * and rejects it otherwise. With audioProvided, the audio read through a logger is kept.
   */
  protected void finalizeResult(float confidenceLevel, boolean trainingProvided,
      boolean audioProvided) {
    int id;
    synchronized (this) {
      // Example: with confidenceLevel 0.5, a result with a grammar, tokens ["yes"] and confidence
      // 0.4 is rejected. Without finalizeGrammar there is no grammar, so the result is rejected at
      // any confidence.
      boolean accepted = grammar_ != null && tokens_.length > 0
          && confidence_ >= confidenceLevel;
      state_ = accepted ? ACCEPTED : REJECTED;
      // Audio is kept only when the stream is a SampleStreamLogger; with any other stream
      // isAudioAvailable stays false.
      if (audioProvided && audio_ instanceof SampleStreamLogger) {
        audioClip_ = new AudioClip(((SampleStreamLogger) audio_).getAdcUtt());
      }
      id = accepted ? ResultEvent.RESULT_ACCEPTED : ResultEvent.RESULT_REJECTED;
    }
    sendResultEvent(id);
  }

  private void sendResultEvent(int id) {
    Vector all;
    synchronized (this) {
      // A snapshot taken under the lock, so listeners that add or remove listeners during dispatch
      // do not change the current round.
      all = new Vector(listeners_);
      if (grammar_ != null) {
        ResultListener[] gl = grammar_.getResultListeners();
        for (int i = 0; i < gl.length; ++i)
          all.addElement(gl[i]);
      }
    }
    // The third argument marks tokens as finalized for every event except an update; the fourth
    // marks unfinalized tokens as changed only for an update.
    ResultEvent ev = new ResultEvent(this, id, id != ResultEvent.RESULT_UPDATED,
        id == ResultEvent.RESULT_UPDATED);
    for (int i = 0; i < all.size(); ++i) {
      ResultListener l = (ResultListener) all.elementAt(i);
      switch (id) {
      case ResultEvent.GRAMMAR_FINALIZED:
        l.grammarFinalized(ev);
        break;
      case ResultEvent.RESULT_UPDATED:
        l.resultUpdated(ev);
        break;
      case ResultEvent.RESULT_ACCEPTED:
        l.resultAccepted(ev);
        break;
      case ResultEvent.RESULT_REJECTED:
        l.resultRejected(ev);
        break;
      default:
        break;
      }
    }
  }

  /**
   * nth is zero-based: with 3 tokens, 0 to 2 are valid and 3 throws.
   */
  public synchronized ResultToken getBestToken(int nth) throws IllegalArgumentException {
    if (nth < 0 || nth >= tokens_.length)
      throw new IllegalArgumentException("No token " + nth + " of " + tokens_.length);
    return new Token(tokens_[nth]);
  }

  public synchronized ResultToken[] getBestTokens() {
    ResultToken[] ret = new ResultToken[tokens_.length];
    for (int i = 0; i < ret.length; ++i)
      ret[i] = new Token(tokens_[i]);
    return ret;
  }

  /**
   * @return the tokens of an unfinalized result, none once it is finalized
   */
  public synchronized ResultToken[] getUnfinalizedTokens() {
    // Once finalizeResult has run this returns an empty array, although getBestTokens still
    // returns the tokens.
    return (state_ == UNFINALIZED) ? getBestTokens() : new ResultToken[0];
  }

  public synchronized int numTokens() {
    return tokens_.length;
  }

  @SuppressWarnings("removal")
  public synchronized java.applet.AudioClip getAudio() {
    return audioClip_;
  }

  public synchronized boolean isAudioAvailable() {
    return audioClip_ != null;
  }

  private void checkRuleResult() throws ResultStateError {
    // Also throws when grammar_ is null, because instanceof is false for null.
    if (state_ == UNFINALIZED || !(grammar_ instanceof RuleGrammar))
      throw new ResultStateError("Not a finalized rule grammar result.");
  }

  /**
   * Only the best guess is kept.
   */
  public synchronized int getNumberGuesses() {
    checkRuleResult();
    return 1;
  }

  public synchronized ResultToken[] getAlternativeTokens(int nBest) throws ResultStateError {
    checkRuleResult();
    // Asking for a guess other than 0 throws here, while getRuleGrammar and getRuleName return
    // null for it instead.
    if (nBest != 0)
      throw new ResultStateError(nBest + "-best result not available.");
    return getBestTokens();
  }

  public synchronized javax.speech.recognition.RuleGrammar getRuleGrammar(int nBest)
      throws ResultStateError {
    checkRuleResult();
    return (nBest == 0) ? (RuleGrammar) grammar_ : null;
  }

  public synchronized String getRuleName(int nBest) throws ResultStateError {
    checkRuleResult();
    return (nBest == 0) ? ruleName_ : null;
  }

  /**
   * @return the tags of the rule grammar's parse of the best tokens, in order
   */
  public String[] getTags() throws ResultStateError {
    RuleGrammar grammar;
    String[] tokens;
    String ruleName;
    synchronized (this) {
      // Checked under the lock, so the state tested matches the grammar, tokens and rule name
      // copied next.
      checkRuleResult();
      grammar = (RuleGrammar) grammar_;
      tokens = tokens_;
      ruleName = ruleName_;
    }
    Vector tags = new Vector();
    try {
      RuleParse parse;
      // The recognizer's lock first: it calls its grammars while holding it, and parse needs it.
      synchronized (grammar.getNativeRecognizer()) {
        parse = grammar.parse(tokens, ruleName);
      }
      // A null parse adds no tags, because no instanceof test in collectTags matches null.
      collectTags(parse, tags);
    } catch (GrammarException e) {
      // A failed parse is logged and the result is an empty array, not an exception.
      Log.getErr().writeln("No tags, parse failed: " + e);
    }
    return (String[]) tags.toArray(new String[0]);
  }

  private static void collectTags(Rule r, Vector tags) {
    // A tag is added after the tags inside its rule, so inner tags come first: for <a {x}> {y} the
    // order is x, then y.
    if (r instanceof RuleTag) {
      collectTags(((RuleTag) r).getRule(), tags);
      tags.addElement(((RuleTag) r).getTag());
    } else if (r instanceof RuleParse) {
      collectTags(((RuleParse) r).getRule(), tags);
    } else if (r instanceof RuleSequence) {
      Rule[] rules = ((RuleSequence) r).getRules();
      for (int i = 0; i < rules.length; ++i)
        collectTags(rules[i], tags);
    } else if (r instanceof RuleAlternatives) {
      Rule[] rules = ((RuleAlternatives) r).getRules();
      for (int i = 0; i < rules.length; ++i)
        collectTags(rules[i], tags);
    } else if (r instanceof RuleCount) {
      // The single rule under a RuleCount is searched; any other kind of Rule adds nothing.
      collectTags(((RuleCount) r).getRule(), tags);
    }
  }

  /**
   * Carries only the written text, which toString also returns.
   */
  private static class Token implements ResultToken {
    private String text_;

    Token(String text) {
      text_ = text;
    }

    public String getWrittenText() {
      return text_;
    }

    public String toString() {
      return text_;
    }
  }
}
