/*
 * Holds a recognizer's settings in two PropertyCollection instances. Setters validate a value and
 * write it to a pending collection, while getters read a committed collection. commitProperties
 * compares the two and sends one PropertyChangeEvent per differing field to the registered
 * listeners. It then replaces the committed collection with a copy of the pending one.
 * setProperties loads pending values from a Properties store, and updateProperties writes
 * committed values back, leaving out any equal to their initial defaults. Every method of the
 * outer class except the constructor is synchronized on the instance.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.gui.RecognizerConfig;
import com.jalmevan.xcalibur.util.Properties;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Vector;

/**
 * The set of properties for a Recognizer.
 * <p>
 * The recognizer properties include:
 * <ul>
 * <li>Confidence level considered acceptable
 * <li>Sensitivity
 * <li>Expected levels of speed and accuracy
 * <li>Timeouts for processing recognition
 * <li>Number of alternative recognition results
 * <li>Whether audio recordings are provided with results
 * <li>Whether training is provided
 * </ul>
 * Changes are collected in a pending set and become visible through the
 * getters once they are committed.
 * @see javax.speech.recognition.RecognizerProperties
 */
public class RecognizerProperties implements javax.speech.recognition.RecognizerProperties {
  /**
   * Supplies the vad_ object that two setters update directly, and is passed to the control
   * component.
   */
  private Recognizer recognizer_;
  private Vector listeners_;
  /**
   * Pending values, written by the setters and by reset; the setters also compare against it to
   * detect a change.
   */
  private PropertyCollection properties_;
  /**
   * Committed values, returned by every getter and saved by updateProperties; replaced with a
   * fresh copy on each successful commit.
   */
  protected PropertyCollection setProperties_;
  /**
   * True when the pending set may differ from the committed one; set by any setter that changes a
   * value and by reset.
   */
  boolean propertiesChanged_;

  public RecognizerProperties(Recognizer r) {
    recognizer_ = r;
    listeners_ = new Vector();
    properties_ = new PropertyCollection();
    setProperties_ = new PropertyCollection();
    // Starts true so the first commit copies the pending set even though both hold identical
    // defaults; that commit sends no events because no field differs.
    propertiesChanged_ = true;
  }
  
  /**
   * Vector keeps duplicates, so a listener added twice is notified twice per change.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners_.addElement(listener);
  }
  
  /**
   * Returns false at once when nothing has changed since the last commit. Otherwise each differing
   * field gets an event whose old value is the committed one and whose new value is the pending
   * one. For example, committed sensitivity 0.5 and pending 0.7 gives a sensitivity event from 0.5
   * to 0.7.
   */
  protected synchronized boolean commitProperties() {
    if (!propertiesChanged_) return false;
    
    // Events go out before setProperties_ is replaced, so a listener calling a getter during its
    // callback still sees the old value.
    if (properties_.confidenceLevel_ != setProperties_.confidenceLevel_)
      sendPropertyEvent("confidenceLevel", new Float(setProperties_.confidenceLevel_), 
        new Float(properties_.confidenceLevel_));
    if (properties_.sensitivity_ != setProperties_.sensitivity_)
      sendPropertyEvent("sensitivity", new Float(setProperties_.sensitivity_), 
        new Float(properties_.sensitivity_));
    if (properties_.speedVsAccuracy_ != setProperties_.speedVsAccuracy_)
      sendPropertyEvent("speedVsAccuracy", new Float(setProperties_.speedVsAccuracy_), 
        new Float(properties_.speedVsAccuracy_));
    if (properties_.completeTimeout_ != setProperties_.completeTimeout_)
      sendPropertyEvent("completeTimeout", new Float(setProperties_.completeTimeout_), 
        new Float(properties_.completeTimeout_));
    if (properties_.incompleteTimeout_ != setProperties_.incompleteTimeout_)
      sendPropertyEvent("incompleteTimeout", new Float(setProperties_.incompleteTimeout_), 
        new Float(properties_.incompleteTimeout_));
    if (properties_.resultAudioProvided_ != setProperties_.resultAudioProvided_)
      sendPropertyEvent("resultAudioProvided", 
        new Boolean(setProperties_.resultAudioProvided_), 
        new Boolean(properties_.resultAudioProvided_));
    if (properties_.trainingProvided_ != setProperties_.trainingProvided_)
      sendPropertyEvent("trainingProvided", 
        new Boolean(setProperties_.trainingProvided_), 
        new Boolean(properties_.trainingProvided_));

    // If a listener threw, execution never reaches here, so the flag stays set and the committed
    // set keeps its old values.
    propertiesChanged_ = false;
    // A copy rather than the same reference, so later setter calls on properties_ stay pending
    // until the next commit.
    setProperties_ = properties_.copy();
    return true;
  }

  public synchronized float getCompleteTimeout() { return (setProperties_.completeTimeout_); }
  public synchronized float getConfidenceLevel() { return (setProperties_.confidenceLevel_); }
  /**
   * Builds a new RecognizerConfig on every call.
   */
  public synchronized Component getControlComponent() { return new RecognizerConfig(recognizer_); }
  public synchronized float getIncompleteTimeout() { return (setProperties_.incompleteTimeout_); }
  public synchronized int getNumResultAlternatives() { return (setProperties_.numResultAlternatives_); }
  public synchronized float getSensitivity() { return (setProperties_.sensitivity_); }
  public synchronized float getSpeedVsAccuracy() { return (setProperties_.speedVsAccuracy_); }
  public synchronized boolean isResultAudioProvided() { return (setProperties_.resultAudioProvided_); }
  public synchronized boolean isTrainingProvided() { return (setProperties_.trainingProvided_); }
  
  /**
   * removeElement drops only the first occurrence of a listener that was added more than once.
   */
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners_.removeElement(listener);
  }
  
  /**
   * Only the pending set returns to its initial values; getters keep showing the old values until
   * commitProperties runs.
   */
  public synchronized void reset() {
    properties_ = new PropertyCollection();
    propertiesChanged_ = true;
  }
    
  /**
   * Listeners run synchronously on the calling thread, in registration order, while this object's
   * lock is held; an exception from one skips the rest.
   */
  protected synchronized void sendPropertyEvent(String propertyName, Object oldValue, Object newValue) {
    PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
    for (int i = 0; i < listeners_.size(); i++)
      ((PropertyChangeListener)listeners_.elementAt(i)).propertyChange(evt);
  }
    
  public synchronized void setCompleteTimeout(float time) throws PropertyVetoException {
    // An equal value returns at once without a check or flag. The check runs before the
    // assignment, so a vetoed value leaves the pending set unchanged. NaN passes the != test but
    // is vetoed by the check.
    if (properties_.completeTimeout_ != time) {
      properties_.checkCompleteTimeout(time);
      properties_.completeTimeout_ = time;
      propertiesChanged_ = true;
    }
  }

  public synchronized void setConfidenceLevel(float level) throws PropertyVetoException {
    if (properties_.confidenceLevel_ != level) {
      properties_.checkConfidenceLevel(level);
      properties_.confidenceLevel_ = level;
      propertiesChanged_ = true;
    }
  }

  public synchronized void setIncompleteTimeout(float time) throws PropertyVetoException {
    if (properties_.incompleteTimeout_ != time) {
      properties_.checkIncompleteTimeout(time);
      properties_.incompleteTimeout_ = time;
      propertiesChanged_ = true;
      // Applied immediately, not at commit. Seconds become whole milliseconds by truncation, so
      // 0.6 gives 600 and 1.2345 gives 1234.
      if (recognizer_.vad_ != null)
        recognizer_.vad_.setTimeout((int)(time * 1000f));
    }
  }

  /**
   * Only 1 passes the check, and 1 is already the initial value. Any other count is therefore
   * vetoed and the stored value stays 1.
   */
  public synchronized void setNumResultAlternatives(int num) throws PropertyVetoException {
    if (properties_.numResultAlternatives_ != num) {
      properties_.checkNumResultAlternatives(num);
      properties_.numResultAlternatives_ = num;
      propertiesChanged_ = true;
    }
  }

  /**
   * Keys are applied in the order written, and a veto ends the method. Values set before the veto
   * stay pending and later ones are not applied. Nothing is committed here.
   */
  protected synchronized void setProperties(Properties props) throws PropertyVetoException {
    // The correct names ("trainingProvided") are checked first; the
    // incorrect "is..." names are only used when the correct one is absent
    if (props.hasBoolean("trainingProvided")) 
      setTrainingProvided(props.getBoolean("trainingProvided"));
    if (props.hasBoolean("resultAudioProvided"))
      setResultAudioProvided(props.getBoolean("resultAudioProvided"));
    if (props.hasFloat("confidenceLevel"))
      setConfidenceLevel(props.getFloat("confidenceLevel"));
    if (props.hasFloat("completeTimeout"))
      setCompleteTimeout(props.getFloat("completeTimeout"));
    if (props.hasFloat("incompleteTimeout"))
      setIncompleteTimeout(props.getFloat("incompleteTimeout"));
    if (props.hasFloat("sensitivity"))
      setSensitivity(props.getFloat("sensitivity"));
    if (props.hasFloat("speedVsAccuracy"))
      setSpeedVsAccuracy(props.getFloat("speedVsAccuracy"));
    if (props.hasInt("numResultAlternatives"))
      setNumResultAlternatives(props.getInt("numResultAlternatives"));
    // A store with isTrainingProvided=true and no trainingProvided turns training on; when both
    // keys exist, only trainingProvided counts.
    if (props.hasBoolean("isTrainingProvided") && !props.hasBoolean("trainingProvided"))
      setTrainingProvided(props.getBoolean("isTrainingProvided"));
    if (props.hasBoolean("isResultAudioProvided") && !props.hasBoolean("resultAudioProvided"))
      setResultAudioProvided(props.getBoolean("isResultAudioProvided"));
  }

  /**
   * The check for this flag accepts either value, so it is never vetoed.
   */
  public synchronized void setResultAudioProvided(boolean provided) throws PropertyVetoException {
    if (properties_.resultAudioProvided_ != provided) {
      properties_.checkResultAudioProvided(provided);
      properties_.resultAudioProvided_ = provided;
      propertiesChanged_ = true;
    }
  }

  public synchronized void setSensitivity(float value) throws PropertyVetoException {
    if (properties_.sensitivity_ != value) {
      properties_.checkSensitivity(value);
      properties_.sensitivity_ = value;
      propertiesChanged_ = true;
      // Like the incomplete timeout, this is pushed to vad_ at once, before any commit.
      if (recognizer_.vad_ != null)
        recognizer_.vad_.setSensitivity(value);
    }
  }

  public synchronized void setSpeedVsAccuracy(float value) throws PropertyVetoException {
    if (properties_.speedVsAccuracy_ != value) {
      properties_.checkSpeedVsAccuracy(value);
      properties_.speedVsAccuracy_ = value;
      propertiesChanged_ = true;
    }
  }

  public synchronized void setTrainingProvided(boolean provided) throws PropertyVetoException {
    if (properties_.trainingProvided_ != provided) {
      properties_.checkTrainingProvided(provided);
      properties_.trainingProvided_ = provided;
      propertiesChanged_ = true;
    }
  }

  /**
   * Writes only committed values that differ from the PropertyCollection initial values and
   * removes the rest, so a default is never stored. For example, numResultAlternatives of 1
   * removes that key. The literals here match those initial values.
   */
  protected synchronized void updateProperties(Properties props) {
    if (setProperties_.confidenceLevel_ == 0.5f)
      props.remove("confidenceLevel");
    else
      props.setProperty("confidenceLevel", setProperties_.confidenceLevel_);
    
    if (!setProperties_.trainingProvided_)
      props.remove("trainingProvided");
    else
      props.setProperty("trainingProvided", setProperties_.trainingProvided_);
    
    // resultAudioProvided starts true, so true is removed and only false is stored;
    // trainingProvided works the other way round.
    if (setProperties_.resultAudioProvided_)
      props.remove("resultAudioProvided");
    else
      props.setProperty("resultAudioProvided", setProperties_.resultAudioProvided_);

    if (setProperties_.completeTimeout_ == 0.4f)
      props.remove("completeTimeout");
    else
      props.setProperty("completeTimeout", setProperties_.completeTimeout_);

    if (setProperties_.incompleteTimeout_ == 0.6f)
      props.remove("incompleteTimeout");
    else
      props.setProperty("incompleteTimeout", setProperties_.incompleteTimeout_);

    if (setProperties_.sensitivity_ == 0.5f)
      props.remove("sensitivity");
    else
      props.setProperty("sensitivity", setProperties_.sensitivity_);

    if (setProperties_.speedVsAccuracy_ == 0.5f)
      props.remove("speedVsAccuracy");
    else
      props.setProperty("speedVsAccuracy", setProperties_.speedVsAccuracy_);

    if (setProperties_.numResultAlternatives_ == 1)
      props.remove("numResultAlternatives");
    else
      props.setProperty("numResultAlternatives", setProperties_.numResultAlternatives_);

    // Remove invalid properties
    props.remove("isTrainingProvided");
    // With these keys gone, a later setProperties on the same store reads only the correct names.
    props.remove("isResultAudioProvided");
  }

  /**
   * Plain value holder whose public fields are read and written directly by the outer class; its
   * only behaviour is validation and copying.
   */
  public static class PropertyCollection implements Serializable, Cloneable {
    /**
     * These defaults are public and not final. Each new collection reads their values when it is
     * constructed, so a change affects collections created later, including the one reset builds.
     */
    public static float defCompleteTimeout_ = 0.4f;
    public static float defIncompleteTimeout_ = 0.6f;
    public static float defSensitivity_ = 0.5f;
    public static float defSpeedVsAccuracy_ = 0.5f;

    public float confidenceLevel_ = 0.5f;
    public float sensitivity_ = defSensitivity_;
    public float speedVsAccuracy_ = defSpeedVsAccuracy_;
    public float completeTimeout_ = defCompleteTimeout_;
    public float incompleteTimeout_ = defIncompleteTimeout_;
    public int numResultAlternatives_ = 1;
    /**
     * Result audio starts on and training starts off.
     */
    public boolean resultAudioProvided_ = true;
    public boolean trainingProvided_ = false;

    protected PropertyCollection() {
    }
    
    /**
     * Validates every field in turn and stops at the first veto.
     */
    protected void check() throws PropertyVetoException {
      checkSpeedVsAccuracy(speedVsAccuracy_);
      checkConfidenceLevel(confidenceLevel_);
      checkSensitivity(sensitivity_);
      checkCompleteTimeout(completeTimeout_);
      checkIncompleteTimeout(incompleteTimeout_);
      checkNumResultAlternatives(numResultAlternatives_);
      checkResultAudioProvided(resultAudioProvided_);
      checkTrainingProvided(trainingProvided_);
    }

    protected void checkCompleteTimeout(float time) throws PropertyVetoException {
      // The negated form vetoes NaN as well as zero and negative times.
      if (!(time > 0f)) 
        throw(new PropertyVetoException("completeTimeout must be > 0: " + time,
          new PropertyChangeEvent(this, "completeTimeout", null, Float.valueOf(time))));
    }
    protected void checkConfidenceLevel(float level) throws PropertyVetoException {
      // Accepts 0 and 1 inclusive; NaN fails both comparisons and is vetoed.
      if (!(level >= 0f && level <= 1f))
        throw(new PropertyVetoException("Parameter out of range [0,1]: " + level,
          new PropertyChangeEvent(this, "confidenceLevel", null, Float.valueOf(level))));
    }
    protected void checkIncompleteTimeout(float time) throws PropertyVetoException {
      if (!(time > 0f)) 
        throw(new PropertyVetoException("incompleteTimeout must be > 0: " + time,
          new PropertyChangeEvent(this, "incompleteTimeout", null, Float.valueOf(time))));
    }
    protected void checkNumResultAlternatives(int n) throws PropertyVetoException {
      // The event boxes the int as a Float, so a request for 3 reports 3.0.
      if (n != 1)
        throw(new PropertyVetoException("Currently only 1-best results available.",
          new PropertyChangeEvent(this, "numResultAlternatives", null, Float.valueOf(n))));
    }

    /**
     * Accepts any value and never vetoes.
     */
    protected void checkResultAudioProvided(boolean b) throws PropertyVetoException {
    }

    /**
     * Same inclusive [0,1] range and NaN handling as the confidence check.
     */
    protected void checkSensitivity(float b) throws PropertyVetoException {
      if (!(b >= 0f && b <= 1f))
        throw(new PropertyVetoException("Parameter out of range [0,1]: " + b,
          new PropertyChangeEvent(this, "sensitivity", null, Float.valueOf(b))));
    }
    protected void checkSpeedVsAccuracy(float level) throws PropertyVetoException {
      if (!(level >= 0f && level <= 1f))
        throw(new PropertyVetoException("Parameter out of range [0,1]: " + level,
          new PropertyChangeEvent(this, "speedVsAccuracy", null, Float.valueOf(level))));
    }

    /**
     * Accepts any value and never vetoes.
     */
    protected void checkTrainingProvided(boolean b) throws PropertyVetoException {
    }

    /**
     * Object.clone copies every field. All fields are primitives, so the copy shares no state with
     * the original. Because the class implements Cloneable, the catch branch returning null is not
     * reached for this class.
     */
    public PropertyCollection copy() {
      try { return (PropertyCollection)clone(); }
      catch (Exception e) { return (null); }
    }
  }
}
