/*
 * Implements a JSAPI recognizer on top of an IRecognizer engine, and runs two worker threads
 * between allocate() and deallocate(). Sample streams from resume() or recognizeUtt() go into
 * vadQueue_. VadThread cuts them into speech segments and appends each segment to recQueue_. The
 * run() thread takes utterances from recQueue_ through decodeSingleUtt, prepareDecoding and
 * decodeNextFrames, and forwards result events to the registered listeners. Every final result
 * suspends decoding until commitChangesSync applies the pending grammar, property, profile and
 * adaptation changes and returns to LISTENING. EngineState keeps the state bits under the
 * Recognizer lock and wakes waitEngineState callers on every change.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.audio.AdcUtt2SampleStream;
import com.jalmevan.xcalibur.audio.SampleStreamBuffer;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.RefSignal;
import com.jalmevan.xcalibur.base.ResourceLocator;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammarJsgf;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.recognition.UserProfile;
import com.jalmevan.xcalibur.util.Db;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IRecorder;
import com.talmezo.audio.ISampleStream;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.audio.PlayerFactory;
import com.talmezo.audio.RecorderFactory;
import com.talmezo.audio.SampleStreamLogger;
import com.talmezo.audio.SampleStreamTools;
import com.talmezo.audio.VoiceActivityDetectorGsmFactory;
import com.talmezo.base.IObjectDescriptor;
import com.talmezo.grammar.GrammarSetFactory;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRuleGrammarJsgf;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.RuleGrammarJsgfFactory;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;
import com.talmezo.recognition.IUserProfile;
import com.talmezo.recognition.RecognizerContextGrammarFactory;
import com.talmezo.recognition.RecognizerFactory;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.AudioException;
import javax.speech.EngineException;
import javax.speech.EngineListener;
import javax.speech.EngineModeDesc;
import javax.speech.EngineProperties;
import javax.speech.EngineStateError;
import javax.speech.VendorDataException;
import javax.speech.recognition.GrammarEvent;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;

/**
 * JSAPI recognizer on top of an IRecognizer engine. Recorded audio passes a
 * voice activity detector thread and is decoded in the recognizer thread.
 */
public class Recognizer implements javax.speech.recognition.Recognizer,
    Runnable, ResultListener {
  /**
   * create a Recognizer object.
   */
  public Recognizer(RecognizerModeDesc modeDesc)
      throws IllegalArgumentException {
    // The constructor only reads the configuration; no engine exists until allocate() builds one
    // from modeDesc_.
    modeDesc_ = modeDesc;
    IObjectDescriptor desc = modeDesc.getDesc();

    // If this fails we run on, the player is only used for playback,
    // it does not affect recording.
    int playbackDev = -1; // -1 if no device is configured
    // The player lives in a static slot of AudioClip and is only created when that slot is empty,
    // so later Recognizer instances reuse the first player.
    try {
      if (modeDesc_.getDesc().hasInt("playbackDevice")) {
        playbackDev = modeDesc_.getDesc().getInt("playbackDevice");
      }
      if (AudioClip.getPlayer() == null) {
        AudioClip.setPlayer(PlayerFactory.construct(playbackDev));
      }
    } catch (Exception e) {
      Log.getInfo().write("ERROR: Couldn't create Player, no playback functionality.\n");
    }

    // load initialization modules
    if (desc.hasString("javaModules")) {
      // Module names may be separated by spaces, tabs, newlines or commas. For "a.B, c.D", a.B's
      // init() runs before c.D's. The first failure aborts construction with an
      // IllegalArgumentException.
      String modules = desc.getString("javaModules");
      StringTokenizer st = new StringTokenizer(modules, " \t\n,");
      while (st.hasMoreTokens()) {
        String moduleName = st.nextToken();
        try {
          Log.getInfo().write("Initializing module: " + moduleName + "\n");
          Class moduleClass = Class.forName(moduleName);
          Method initMethod = moduleClass.getDeclaredMethod("init",
              (Class[]) null);
          // The method is invoked with a null target, so init() must be static and take no
          // arguments; anything else throws, and the catch turns it into an
          // IllegalArgumentException.
          initMethod.invoke(null, (Object[]) null);
        } catch (Throwable e) {
          System.err.println(e.toString());
          throw new IllegalArgumentException(e.toString());
        }
      }
    }

    // Without profileDbName no speaker database is opened, speakerManager_ stays null and
    // getSpeakerManager() returns null.
    String profileDbName = null;
    if (desc.hasString("profileDbName")) {
      profileDbName = ResourceLocator.resolvePath(desc
          .getString("profileDbName"));
    }

    // "__root" is used as the default speaker name unless defaultSpeaker gives another.
    String defaultSpkr = "__root";
    if (desc.hasString("defaultSpeaker")) {
      defaultSpkr = desc.getString("defaultSpeaker");
    }
    properties_ = new RecognizerProperties(this);
    com.jalmevan.xcalibur.recognition.SpeakerManager speakerMgr = null;
    if (profileDbName != null) {
      Db profileDb = new Db(profileDbName);
      speakerMgr = new com.jalmevan.xcalibur.recognition.SpeakerManager(
          profileDb, defaultSpkr);
    }
    if (speakerMgr != null) {
      // Wraps the database-backed speaker manager in this package's JSAPI SpeakerManager, which
      // also gets this recognizer.
      speakerManager_ = new SpeakerManager(speakerMgr, this);
    } else {
      speakerManager_ = null;
    }
    audioManager_ = new AudioManager(this);
  }

  /**
   * Finalize the current result.
   */
  static private final int FINALIZE = 1;
  /**
   * Call Result.finalize() and flush rest utt.
   */
  static private final int FINALIZE_FLUSH = 2;
  /**
   * No finalization is pending; decodeSingleUtt resets finalize_ to this value after every pass.
   */
  static private final int NO_REQUEST = 0;
  /**
   * Audio is queued for decoding.
   */
  static public final long BUSY = 1L << 36;
  /**
   * No audio is queued for voice activity detection or decoding.
   */
  static public final long IDLE = 1L << 37;
  /**
   * Audio waits for voice activity detection, nothing is queued for decoding.
   */
  static public final long WAITING = 1L << 38;

  // Registered engine listeners, all implementing
  // javax.speech.recognition.RecognizerListener.
  private Vector recListeners_ = new Vector();
  /**
   * Receives the result events that this recognizer, registered as the listener of every Result,
   * forwards through its ResultListener methods.
   */
  private Vector resultListeners_ = new Vector();
  /**
   * Starts out DEALLOCATED; see the EngineState constructor.
   */
  private EngineState engineState_ = new EngineState();

  /**
   * Either due to external or an internal request, calls to suspend() are
   * pending.
   */
  private boolean suspendRequested_ = false;
  /**
   * The user requested a suspend().
   */
  private boolean externalSuspend_ = false;
  /**
   * The last recognition result requested suspension.
   */
  private boolean internalSuspend_ = false;
  /**
   * A commit thread waits for the SUSPENDED state.
   */
  private boolean commitRequested_ = false;

  /**
   * Start adaptation at next commitChanges();
   */
  private boolean startAdaptation_ = false;

  /**
   * Finish adaptation at next commitChanges();
   */
  private boolean finishAdaptation_ = false;
  /**
   * Set by forceFinalize to FINALIZE or FINALIZE_FLUSH, read by decodeSingleUtt while it decodes.
   */
  private int finalize_ = NO_REQUEST;

  /**
   * Wakes the decoding thread when an utterance is queued, changes are
   * committed or a suspend is requested.
   */
  private RefSignal contDecoder_ = new RefSignal();
  /**
   * Is set after the run()-thread dies.
   */
  private RefSignal threadDead_ = new RefSignal();
  /**
   * Is set after the VAD-thread dies.
   */
  private RefSignal vadThreadDead_ = new RefSignal();
  /**
   * User profile to be set on the engine at the next commit.
   */
  private IUserProfile pendingUserProfile_ = null;

  /**
   * Created in allocateRecognizer, suspended by pause() and by deallocateRecognizer.
   */
  private IRecorder recorder_ = null;

  /**
   * Either the engine's own detector or the GSM fallback built in allocateRecognizer.
   */
  protected IVoiceActivityDetector vad_ = null;
  /**
   * Runs run(); deallocate() polls it until it has ended.
   */
  private Thread recThread_ = null;
  private Thread vadThread_ = null;
  /**
   * Stays null if VocabManager construction fails, so each user checks for null first.
   */
  private VocabManager vocabManager_ = null;

  /**
   * One DictationGrammar for each dictation context of the engine, in the engine's context order.
   */
  private DictationGrammar[] grammars_ = null;
  private IRecognizer engine_ = null;

  // Sample streams waiting for voice activity detection. Valid data can be
  // accessed by a combined read of vadQueue_ and vadAudioEvent_ on
  // position 0.
  private Vector vadQueue_ = null;

  // audio event boolean, same combined synchronization as vadQueue_.
  // Indicates if an utterance in a vadQueue_ should give feedback using
  // the AudioManager object...
  private Vector vadAudioEvent_ = null;

  // Audio streams waiting for decoding, same combined synchronization with
  // recTranscript_.
  private Vector recQueue_ = null;
  /**
   * Element i is the transcript for stream i of recQueue_. Both vectors are changed together under
   * the recQueue_ lock.
   */
  private Vector recTranscript_ = null; // alignment transcript for
  // adaptation, null for normal recognition
  private Hashtable ruleGrammars_ = null; // (String)name->(RuleGrammar)
  /**
   * The one grammar context used for rule grammars, taken from the engine or created in
   * allocateRecognizer.
   */
  private IRecognizerContextGrammar grammarContext_ = null;
  /**
   * A lazily made copy of the committed grammar set. Load, create and delete calls edit this copy,
   * and the next commit installs it on grammarContext_.
   */
  private IGrammarSet pendingGrammars_ = null;
  /**
   * Rule grammars marked for deletion. They stay in ruleGrammars_ until the next commit, and
   * putGrammar takes them off this list if the same name is loaded again.
   */
  private Vector deleteGrammars_ = null;

  /**
   * Holds the engine state bits. They are grouped into cycles, at most one
   * bit of each cycle is set.
   */
  protected class EngineState {

    /**
     * Builds one mask for each cycle. Each state change clears the whole mask of the changed bit
     * before setting that bit, so each cycle keeps at most one bit.
     */
    protected EngineState() {
      ALLOC_CYCLE = (Recognizer.DEALLOCATED | Recognizer.ALLOCATED
          | Recognizer.ALLOCATING_RESOURCES | Recognizer.DEALLOCATING_RESOURCES);
      PAUSE_CYCLE = (Recognizer.PAUSED | Recognizer.RESUMED);
      LISTEN_CYCLE = (Recognizer.SUSPENDED | Recognizer.LISTENING | Recognizer.PROCESSING);
      FOCUS_CYCLE = (Recognizer.FOCUS_ON | Recognizer.FOCUS_OFF);
      BUSY_CYCLE = (Recognizer.BUSY | Recognizer.IDLE | Recognizer.WAITING);
      // The initial state has only DEALLOCATED set, with no sub-state bits.
      engineState_ = DEALLOCATED;
    }

    private void setEngineState(long state) {
      setEngineState(state, null);
    }

    /**
     * Takes the Recognizer lock first and then this object's lock, so that notifyAll on
     * Recognizer.this is legal and waitEngineState, which waits on that monitor, wakes up.
     * Listener callbacks run while both locks are held. excp is passed into the event and is only
     * given by commitChangesSync.
     */
    private void setEngineState(long state, GrammarException excp) {
      synchronized (Recognizer.this) {
        synchronized (this) {
          long old = engineState_;
          // Stays -42 only for an unknown bit; the state is then left unchanged, so no event is
          // sent.
          int id = -42; // reported as unknown event type if not set

          // Example: from ALLOCATING_RESOURCES alone, the result is
          // ALLOCATED|LISTENING|IDLE|FOCUS_OFF|PAUSED.
          if (state == ALLOCATED) {
            // Reset the sub-cycles: listening, idle, focus off and paused.
            engineState_ = (engineState_ & ~(ALLOC_CYCLE) | state);
            engineState_ &= ~(FOCUS_CYCLE);
            engineState_ &= ~(LISTEN_CYCLE);
            engineState_ &= ~(PAUSE_CYCLE);
            engineState_ |= (LISTENING | IDLE | FOCUS_OFF | PAUSED);
            id = RecognizerEvent.ENGINE_ALLOCATED;
          } else if (state == DEALLOCATED) {
            engineState_ = (engineState_ & ~(ALLOC_CYCLE) | state);
            id = RecognizerEvent.ENGINE_DEALLOCATED;
          } else if (state == ALLOCATING_RESOURCES) {
            engineState_ = (engineState_ & ~(ALLOC_CYCLE) | state);
            id = RecognizerEvent.ENGINE_ALLOCATING_RESOURCES;
          } else if (state == DEALLOCATING_RESOURCES) {
            // Deallocating clears every sub-cycle, so later DEALLOCATED leaves only the allocation
            // bit. This matches the rule in checkEngineState that only ALLOCATED has sub-states.
            engineState_ = (engineState_ & ~(ALLOC_CYCLE) | state);
            engineState_ &= ~(FOCUS_CYCLE);
            engineState_ &= ~(LISTEN_CYCLE);
            engineState_ &= ~(PAUSE_CYCLE);
            engineState_ &= ~(BUSY_CYCLE);
            id = RecognizerEvent.ENGINE_DEALLOCATING_RESOURCES;
          } else if (state == PAUSED) {
            engineState_ = (engineState_ & ~(PAUSE_CYCLE) | state);
            id = RecognizerEvent.ENGINE_PAUSED;
          } else if (state == RESUMED) {
            engineState_ = (engineState_ & ~(PAUSE_CYCLE) | state);
            id = RecognizerEvent.ENGINE_RESUMED;
          } else if (state == LISTENING) {
            // The shown code enters LISTENING through this branch only from commitChangesSync, so
            // the change is reported as CHANGES_COMMITTED.
            engineState_ = (engineState_ & ~(LISTEN_CYCLE) | state);
            id = RecognizerEvent.CHANGES_COMMITTED;
          } else if (state == PROCESSING) {
            engineState_ = (engineState_ & ~(LISTEN_CYCLE) | state);
            id = RecognizerEvent.RECOGNIZER_PROCESSING;
          } else if (state == SUSPENDED) {
            engineState_ = (engineState_ & ~(LISTEN_CYCLE) | state);
            id = RecognizerEvent.RECOGNIZER_SUSPENDED;
          } else if (state == FOCUS_ON) {
            engineState_ = (engineState_ & ~(FOCUS_CYCLE) | state);
            id = RecognizerEvent.FOCUS_GAINED;
          } else if (state == FOCUS_OFF) {
            engineState_ = (engineState_ & ~(FOCUS_CYCLE) | state);
            id = RecognizerEvent.FOCUS_LOST;
          } else if (state == BUSY) {
            engineState_ = (engineState_ & ~(BUSY_CYCLE) | state);
            id = RecognizerEvent.RECOGNIZER_BUSY;
          } else if (state == IDLE) {
            engineState_ = (engineState_ & ~(BUSY_CYCLE) | state);
            id = RecognizerEvent.RECOGNIZER_IDLE;
          } else if (state == WAITING) {
            engineState_ = (engineState_ & ~(BUSY_CYCLE) | state);
            id = RecognizerEvent.RECOGNIZER_WAITING;
          } else {
            Log.getErr().write("FATAL: unknown state bit.\n\n");
          }

          // Events go out only on a real change. Setting IDLE while already IDLE notifies nobody,
          // but notifyAll below still runs.
          if (old != engineState_) {
            RecognizerEvent ev = new RecognizerEvent(Recognizer.this, id, old,
                engineState_, excp);

            // IDLE, BUSY and WAITING are delivered only to listeners that implement this package's
            // RecognizerListener. The JSAPI interface has no methods for those events.
            int i;
            for (i = 0; i < recListeners_.size(); ++i) {
              javax.speech.recognition.RecognizerListener lst = (javax.speech.recognition.RecognizerListener) recListeners_
                  .elementAt(i);
              switch (id) {
              case RecognizerEvent.ENGINE_ALLOCATED:
                lst.engineAllocated(ev);
                break;

              case RecognizerEvent.ENGINE_DEALLOCATED:
                lst.engineDeallocated(ev);
                break;

              case RecognizerEvent.ENGINE_ALLOCATING_RESOURCES:
                lst.engineAllocatingResources(ev);
                break;

              case RecognizerEvent.ENGINE_DEALLOCATING_RESOURCES:
                lst.engineDeallocatingResources(ev);
                break;

              case RecognizerEvent.ENGINE_PAUSED:
                lst.enginePaused(ev);
                break;

              case RecognizerEvent.ENGINE_RESUMED:
                lst.engineResumed(ev);
                break;

              case RecognizerEvent.CHANGES_COMMITTED:
                lst.changesCommitted(ev);
                break;

              case RecognizerEvent.RECOGNIZER_PROCESSING:
                lst.recognizerProcessing(ev);
                break;

              case RecognizerEvent.RECOGNIZER_SUSPENDED:
                lst.recognizerSuspended(ev);
                break;

              case RecognizerEvent.FOCUS_GAINED:
                lst.focusGained(ev);
                break;

              case RecognizerEvent.FOCUS_LOST:
                lst.focusLost(ev);
                break;

              case RecognizerEvent.RECOGNIZER_IDLE:
                if (lst instanceof RecognizerListener)
                  ((RecognizerListener) lst).recognizerIdle(ev);
                break;

              case RecognizerEvent.RECOGNIZER_BUSY:
                if (lst instanceof RecognizerListener)
                  ((RecognizerListener) lst).recognizerBusy(ev);
                break;

              case RecognizerEvent.RECOGNIZER_WAITING:
                if (lst instanceof RecognizerListener)
                  ((RecognizerListener) lst).recognizerWaiting(ev);
                break;

              default:
                Log.getErr().write("FATAL: unknown event-type.\n\n");
              }
            }
          }

          // Wakes every waitEngineState caller after each call, whether or not the state changed;
          // each caller checks its own condition again.
          Recognizer.this.notifyAll();
        } /* synchronized */
      } /* synchronized */
    }

    /**
     * Checks a state variable. Throws an exception if contradictory bits are
     * set, like PAUSED+RESUMED, etc.
     */
    public void checkEngineState(long state) throws IllegalArgumentException {
      // A non-ALLOCATED allocation bit combined with any sub-state is rejected. DEALLOCATED|PAUSED
      // throws here.
      if (((state & (DEALLOCATED | ALLOCATING_RESOURCES | DEALLOCATING_RESOURCES)) != 0)
          && ((state & (PAUSED | RESUMED | LISTENING | SUSPENDED | PROCESSING
              | FOCUS_ON | FOCUS_OFF | BUSY | IDLE | WAITING)) != 0)) {
        throw new IllegalArgumentException(
            "State unreachable (only ALLOCATED state has sub-states.");
      }
      // Two bits from one cycle can never be set together. ALLOCATED|PAUSED|RESUMED passes the
      // first test and throws here.
      if (Long.bitCount(state & ALLOC_CYCLE) > 1
          || Long.bitCount(state & PAUSE_CYCLE) > 1
          || Long.bitCount(state & LISTEN_CYCLE) > 1
          || Long.bitCount(state & FOCUS_CYCLE) > 1
          || Long.bitCount(state & BUSY_CYCLE) > 1)
        throw new IllegalArgumentException(
            "State unreachable (>1 bits of cycle specified).");
    }

    /**
     * Waits while resources are allocated, then throws an exception if the
     * engine is not ALLOCATED.
     */
    public void ensureAllocation() throws EngineStateError {
      // Blocks only during allocation. An interrupt is swallowed and the check below decides.
      if (testEngineState(ALLOCATING_RESOURCES)) {
        try {
          waitEngineState(ALLOCATED);
        } catch (InterruptedException e) {
        }
      }
      // Reached as well when allocation ended in DEALLOCATED, so a failed allocation makes callers
      // throw EngineStateError.
      if (!testEngineState(ALLOCATED)) {
        throw new EngineStateError("Engine not allocated");
      }
    }

    public synchronized long getEngineState() {
      return engineState_;
    }

    /**
     * True only if every requested bit is set. For example, ALLOCATED|LISTENING needs both.
     */
    public boolean testEngineState(long state) {
      return ((engineState_ & state) == state);
    }

    public String toString() {
      return toString(engineState_);
    }

    /**
     * Lists the name of each set bit, each followed by a space. ALLOCATED|IDLE gives "ALLOCATED
     * IDLE ".
     */
    public String toString(long state) {
      StringBuffer s = new StringBuffer();
      if ((state & ALLOCATED) != 0)
        s.append("ALLOCATED ");
      if ((state & DEALLOCATED) != 0)
        s.append("DEALLOCATED ");
      if ((state & ALLOCATING_RESOURCES) != 0)
        s.append("ALLOCATING_RESOURCES ");
      if ((state & DEALLOCATING_RESOURCES) != 0)
        s.append("DEALLOCATING_RESOURCES ");
      if ((state & PAUSED) != 0)
        s.append("PAUSED ");
      if ((state & RESUMED) != 0)
        s.append("RESUMED ");
      if ((state & LISTENING) != 0)
        s.append("LISTENING ");
      if ((state & PROCESSING) != 0)
        s.append("PROCESSING ");
      if ((state & SUSPENDED) != 0)
        s.append("SUSPENDED ");
      if ((state & FOCUS_ON) != 0)
        s.append("FOCUS_ON ");
      if ((state & FOCUS_OFF) != 0)
        s.append("FOCUS_OFF ");
      if ((state & BUSY) != 0)
        s.append("BUSY ");
      if ((state & IDLE) != 0)
        s.append("IDLE ");
      if ((state & WAITING) != 0)
        s.append("WAITING ");
      return s.toString();
    }

    /**
     * DEALLOCATED, ALLOCATING_RESOURCES, ALLOCATED, DEALLOCATING_RESOURCES
     */
    private final long ALLOC_CYCLE;
    /**
     * PAUSED, RESUMED
     */
    private final long PAUSE_CYCLE;

    /**
     * SUSPENDED, LISTENING, PROCESSING
     */
    private final long LISTEN_CYCLE;
    /**
     * FOCUS_ON, FOCUS_OFF
     */
    private final long FOCUS_CYCLE;
    /**
     * BUSY, IDLE, WAITING
     */
    private final long BUSY_CYCLE;
    /**
     * only access this with synchronized writing! (better also with reading)
     */
    private long engineState_;
  }

  private RecognizerModeDesc modeDesc_;
  private SpeakerManager speakerManager_;
  private AudioManager audioManager_;

  /**
   * Returns null before allocation. For a database-backed profile, the current properties are
   * first written into the profile's engine properties, starting from an empty Properties if it
   * has none, and the vocab manager updates the profile. The returned profile therefore carries
   * the current settings.
   */
  protected IUserProfile getUserProfile() {
    if (engine_ == null)
      return null;
    IUserProfile profile = engine_.getUserProfile();
    if (profile instanceof UserProfile) {
      DbUserProfile udp = ((UserProfile) profile).getDbUserProfile();
      Properties props = udp.getEngineProperties();
      if (props == null)
        props = new Properties();
      properties_.updateProperties(props);
      udp.setEngineProperties(props);

      if (vocabManager_ != null)
        vocabManager_.updateUserProfile(profile);
    }
    return profile;
  }

  /**
   * The new profile is only stored here; updateRecognizerConfiguration hands it to the engine at
   * the next commit. Engine properties stored in its database profile are loaded into properties_
   * right away, and a veto leaves the current values in place.
   */
  protected void setUserProfile(IUserProfile newProfile) {
    if (vocabManager_ != null)
      vocabManager_.releaseUserProfileData();
    pendingUserProfile_ = newProfile;
    if (newProfile != null && newProfile instanceof UserProfile) {
      DbUserProfile udp = ((UserProfile) newProfile).getDbUserProfile();
      Properties props = udp.getEngineProperties();
      if (props != null) {
        try {
          if (properties_ != null)
            properties_.setProperties(props);
        } catch (PropertyVetoException excp) {
          ;
        }
      }
    }
  }

  private RecognizerProperties properties_;

  public synchronized EngineModeDesc getEngineModeDesc() {
    return modeDesc_;
  }

  public synchronized EngineProperties getEngineProperties() {
    return properties_;
  }

  /**
   * Every listener must implement RecognizerListener, because setEngineState casts each registered
   * listener to that interface.
   */
  public synchronized void addEngineListener(EngineListener l) {
    if (!(l instanceof javax.speech.recognition.RecognizerListener))
      throw new IllegalArgumentException(
          "Listener does not implement the RecognizerListener interface");
    recListeners_.addElement(l);
  }

  public synchronized void removeEngineListener(EngineListener l) {
    recListeners_.removeElement(l);
  }

  public synchronized void addResultListener(ResultListener l) {
    resultListeners_.addElement(l);
  }

  public synchronized void removeResultListener(ResultListener l) {
    resultListeners_.removeElement(l);
  }

  /**
   * Returns at once if the engine is allocated or allocating, so repeated calls are harmless. A
   * failure releases whatever was built and is reported as an EngineException carrying the cause's
   * message.
   */
  public synchronized void allocate() throws EngineException, EngineStateError {
    if (engineState_.testEngineState(ALLOCATED)
        || engineState_.testEngineState(ALLOCATING_RESOURCES))
      return;
    if (engineState_.testEngineState(DEALLOCATING_RESOURCES))
      throw new EngineStateError("Engine deallocating, can't allocate.");

    try {
      allocateRecognizer();
    } catch (Throwable excp) {
      excp.printStackTrace(System.err);
      Log.getErr().write(
          "!!! PANIC: ERROR WHILE ALLOCATING RECOGNIZER RESOURCES !!!\n\n");
      deallocateRecognizer();
      throw new EngineException("Cannot allocate recognizer resources. ("
          + excp.getMessage() + ")");
    }

    // The threads start only after allocateRecognizer has set ALLOCATED. Both loops run only while
    // that bit is set and would end at once without it.
    recThread_ = new Thread(this);
    recThread_.start();
    vadThread_ = new Thread(new VadThread());
    vadThread_.start();
  }

  /**
   * Creates the engine, its contexts, the VAD and the recorder, and sets the
   * default properties.
   */
  private synchronized void allocateRecognizer() throws Exception, Throwable {
    // Runs under the Recognizer lock, so the ALLOCATING_RESOURCES listeners and the initial setup
    // see no concurrent API calls.
    Log.getInfo().write("[Allocating engine resources]\n");
    engineState_.setEngineState(ALLOCATING_RESOURCES);

    // Fresh queues and cleared flags keep a reallocation from seeing leftovers of an earlier
    // allocation.
    ruleGrammars_ = new Hashtable();
    deleteGrammars_ = new Vector();
    recQueue_ = new Vector();
    recTranscript_ = new Vector();
    vadQueue_ = new Vector();
    vadAudioEvent_ = new Vector();
    finalize_ = NO_REQUEST;
    suspendRequested_ = false;
    externalSuspend_ = false;
    internalSuspend_ = false;
    commitRequested_ = false;

    engine_ = RecognizerFactory.construct(modeDesc_.getResourceId(),
        modeDesc_.getResourceManager());
    IRecognizerContext[] context = engine_.getContexts();

    // dictNew is sized by the context count, the most distinct dictionaries there can be. dictN
    // counts the filled entries.
    IDictionary[] dictNew = new IDictionary[context.length];
    int dictN = 0;
    Vector tmpGrammars = new Vector();

    // Dictation contexts become DictationGrammars, and the first grammar context becomes
    // grammarContext_. Any other context is skipped before its dictionary is collected.
    for (int i = 0; i < context.length; ++i) {
      if (context[i] instanceof IRecognizerContextDictation) {
        String name = "Default Dictation";
        if (context[i].getObjectDescriptor().hasString("Name")) {
          name = context[i].getObjectDescriptor().getString("Name");
        }
        tmpGrammars.add(new DictationGrammar(name, this,
            (IRecognizerContextDictation) context[i]));
      } else if (context[i] instanceof IRecognizerContextGrammar
          && grammarContext_ == null) {
        grammarContext_ = (IRecognizerContextGrammar) context[i];
      } else {
        Log.getInfo().write(
            "Ignoring unknown context type, or second frammar context:"
                + context[i] + "\n");
        continue;
      }

      // Collect unique dictionaries...
      boolean known = false;
      // Dictionaries are compared by objPtr identity. For contexts A and B sharing one dictionary
      // and C with its own, dictN ends at 2.
      for (int n = 0; n < dictN; ++n) {
        if (dictNew[n].objPtr() == context[i].getDictionary().objPtr()) {
          known = true;
        }
      }
      if (!known) {
        dictNew[dictN] = context[i].getDictionary();
        ++dictN;
      }
    }

    // Trims the collected dictionaries to the dictN used entries for the VocabManager.
    IDictionary[] dict = new IDictionary[dictN];
    System.arraycopy(dictNew, 0, dict, 0, dictN);
    grammars_ = new DictationGrammar[tmpGrammars.size()];
    for (int i = 0; i < tmpGrammars.size(); ++i) {
      grammars_[i] = (DictationGrammar) tmpGrammars.get(i);
    }

    // A grammar context made here was not in the loop, so its dictionary is not part of dict.
    if (grammarContext_ == null) {
      grammarContext_ = RecognizerContextGrammarFactory.construct(engine_);
    }

    try {
      // Failure is not fatal: vocabManager_ stays null, and getVocabManager() then returns null.
      vocabManager_ = new VocabManager(dict);
    } catch (Throwable excp) {
      Log.getErr().write(
          "WARNING: no vocab manager (Don't worry if you don't want to add words):"
              + excp.toString() + "\n");
    }

    // Use a simple GSM-based VAD if the engine has none.
    vad_ = engine_.getVoiceActivityDetector();
    // The fallback gets both timeouts converted from seconds to milliseconds, with 100 added to
    // the complete timeout. A completeTimeout of 0.5 gives 600 and an incompleteTimeout of 1.0
    // gives 1000.
    if (vad_ == null) {
      vad_ = VoiceActivityDetectorGsmFactory.construct(100,
          100 + (int) (properties_.setProperties_.completeTimeout_ * 1000),
          (int) (properties_.setProperties_.incompleteTimeout_ * 1000), false);
    }
    // The recording rate is the rate the engine supports for a probe buffer with frame rate 16000.
    // The device is recordingDevice when configured, else -1.
    recorder_ = RecorderFactory.construct(engine_
        .getSupportedFrameRate(new SampleStreamBuffer(16000, 0)),
        modeDesc_.getDesc().hasInt("recordingDevice") ? modeDesc_.getDesc()
            .getInt("recordingDevice") : -1, 0, false);

    // Default properties are the built-in values of the VAD and the engine.
    properties_.setProperties_.defSensitivity_ = vad_.getSensitivity();
    // The VAD timeout in milliseconds becomes seconds for the properties; 1500 becomes 1.5F.
    properties_.setProperties_.defIncompleteTimeout_ = vad_.getTimeout() / 1000.0F;
    properties_.setProperties_.defSpeedVsAccuracy_ = engine_
        .getSpeedVsAccuracy();
    properties_.setProperties_.defCompleteTimeout_ = engine_
        .getCompleteTimeout() / 1000.0F;

    // The defaults just read become the current values, so properties_ starts out matching the
    // engine and the VAD.
    properties_.setSensitivity(properties_.setProperties_.defSensitivity_);
    properties_.setIncompleteTimeout(properties_.setProperties_.defIncompleteTimeout_);
    properties_
        .setSpeedVsAccuracy(properties_.setProperties_.defSpeedVsAccuracy_);
    properties_.setCompleteTimeout(properties_.setProperties_.defCompleteTimeout_);

    // Always commit changeset after a new allocation!
    updateRecognizerConfiguration();

    // Set only after the first configuration commit, so the ALLOCATED event reports a configured
    // engine with LISTENING, IDLE, FOCUS_OFF and PAUSED.
    engineState_.setEngineState(ALLOCATED);
    Log.getInfo().write("[Allocated engine resources]\n");
  }

  /**
   * Releases all engine resources.
   */
  private synchronized void deallocateRecognizer() {
    Log.getInfo().write("[Deallocating engine resources]\n");

    // Recording stops before the state changes, so no new audio arrives while the references are
    // dropped.
    if (recorder_ != null)
      recorder_.suspend();

    // During deallocate() this bit is already set, and the call sends no second event because the
    // state does not change.
    engineState_.setEngineState(DEALLOCATING_RESOURCES);

    recQueue_ = null;
    recTranscript_ = null;
    vadQueue_ = null;
    vadAudioEvent_ = null;
    ruleGrammars_ = null;
    deleteGrammars_ = null;
    pendingGrammars_ = null;
    grammarContext_ = null;
    grammars_ = null;
    engine_ = null;
    vad_ = null;
    vocabManager_ = null;
    recorder_ = null;

    // make sure ALL resources below are deallocated
    System.gc();
    // Leaves DEALLOCATED as the only bit, since DEALLOCATING_RESOURCES already cleared all
    // sub-cycles.
    engineState_.setEngineState(DEALLOCATED);
    Log.getInfo().write("[Deallocated engine resources]\n");
  }

  /**
   * Call this routine only in the context of the run-thread. (Includes no sync
   * for engine_)
   * 
   * @return true if the rest of the utterance gets another result.
   */
  private boolean decodeSingleUtt(boolean inMiddleOfUtt) {
    // Requires a non-empty recQueue_; run() only calls it then.
    IAudioStream audio = null;
    String trans = null;

    // The head is only read, not removed. It is dequeued only when its recognition is finished, so
    // a rest utterance stays at the head for the next call, which gets inMiddleOfUtt true.
    synchronized (recQueue_) {
      audio = (IAudioStream) recQueue_.firstElement();
      trans = (String) recTranscript_.firstElement();
    }

    boolean adaption = false;
    // A non-null transcript from adaptOn turns this pass into adaptation against that text;
    // recognition passes carry null.
    if (trans != null) {
      Log.getInfo().write("Adapting on: " + trans + "\n");
      adaption = true;
    }
    IRecognizerContext[] context = null;
    IRecognizerContextGrammar adaptionGrmctx = null;

    if (adaption) {
      // During adaptation the active contexts are remembered and deactivated, and a temporary
      // alignment grammar context built from the transcript is the only active one. The saved
      // contexts are reactivated after decoding.
      IRecognizerContext[] mainContext = engine_.getContexts();

      // build custom adaption grammar and context
      int mainActive = 0;
      for (int i = 0; i < mainContext.length; ++i) {
        if (mainContext[i].isActive())
          ++mainActive;
      }
      // The count from the first pass sizes the array, and the counter is reset to fill it in the
      // second pass. If no context is active, the array stays empty.
      context = new IRecognizerContext[mainActive];
      mainActive = 0;
      for (int i = 0; i < mainContext.length; ++i) {
        if (mainContext[i].isActive()) {
          context[mainActive] = mainContext[i];
          mainContext[i].setActive(false);
          ++mainActive;
        }
      }

      // The alignment grammar uses the dictionary of the first active context, or that of the
      // grammar context if none is active.
      adaptionGrmctx = RecognizerContextGrammarFactory.construct(engine_,
          (context.length > 0 ? context[0] : grammarContext_).getDictionary());
      adaptionGrmctx.createAlignmentGrammar("dummy", trans);
      adaptionGrmctx.setActive(true);
    }

    // start recognition
    Result result = prepareDecoding(audio, inMiddleOfUtt);
    // With no active decoder the utterance is dropped. false is returned, so the next utterance
    // starts fresh rather than as a continuation.
    if (result == null) {
      dequeueRecUtt();
      Log.getInfo().write("No Decoders active -> discard utterance.\n");
      return false;
    }
    // The result was built on the stream passed to prepareDecoding, which may be wrapped there in
    // a SampleStreamLogger. The checks below use that stream.
    audio = result.getAudioStream();
    boolean quit = false;
    // Loops until decodeNextFrames finalizes the result. Adaptation always passes -1 frames with
    // no finalize request. Recognition passes partialN_ frames and asks to finalize while
    // forceFinalize has a request pending.
    while (!quit) {
      if (adaption) {
        quit = decodeNextFrames(result, -1, false);
      } else {
        quit = decodeNextFrames(result, partialN_, finalize_ != NO_REQUEST);
      }
    }

    // reactivate original contexts if necessary
    if (adaption) {
      // Applies a token correction over all tokens of the alignment grammar, then drops the
      // temporary context and restores the contexts deactivated above.
      adaptionGrmctx.tokenCorrection(true, 0, adaptionGrmctx.getTokenN(), null);
      engine_.removeContext(adaptionGrmctx);
      for (int i = 0; i < context.length; ++i)
        context[i].setActive(true);
    }

    // decide whether to finish utterance or to continue in the next
    // iteration
    boolean recognitionFinished = true;
    // FINALIZE_FLUSH skips the available audio and finishes unless the stream is still active.
    // Otherwise recognition continues for an active stream, finishes an inactive one whose engine
    // rest is under minLength_, and continues for a longer rest. With minLength_ 300, a rest of
    // 250 finishes and a rest of 400 gets another result. Adaptation without flush always
    // finishes.
    if (finalize_ == FINALIZE_FLUSH) {
      if (audio.available() > 0)
        audio.skipFrames(audio.available());
      recognitionFinished = !audio.isActive();
    } else if (!adaption) {
      if (audio.isActive()) {
        Log.getInfo().write(
            "Creating another result for active rest utterance.\n");
        recognitionFinished = false;
      } else if (engine_.getAvailable() < minLength_) {
        Log.getInfo().write(
            "Rest too short " + engine_.getAvailable() + " < " + minLength_
                + "\n");
        recognitionFinished = true;
      } else {
        Log.getInfo().write(
            "Creating another result for rest utterance (length "
                + engine_.getAvailable() + ")\n");
        recognitionFinished = false;
      }
    }

    // if decoding of current utt. is finished, destroy it and dequeue
    if (recognitionFinished) {
      // Drains any remaining frames in steps of 1000 before removing the stream from the queue.
      while (audio.available() > 0) {
        audio.skipFrames(1000);
      }
      dequeueRecUtt();
    }
    // A finalize request applies to one result only.
    finalize_ = NO_REQUEST;

    // apply pending changes unless an external suspend is left
    commitChangesSync(true);

    // Runs after every pass, whether the utterance finished or continues.
    if (speakerManager_ != null) {
      speakerManager_.currentRecordChanged();
    }
    // true makes run() pass inMiddleOfUtt on the next call, so prepareDecoding keeps the engine's
    // current audio source.
    return !recognitionFinished;
  }

  /**
   * Removes the decoded utterance from the decoding queue and updates the
   * IDLE/WAITING state.
   */
  private void dequeueRecUtt() {
    // recQueue_'s monitor guards both parallel vectors.
    synchronized (recQueue_) {
      recQueue_.removeElementAt(0);
      recTranscript_.removeElementAt(0);
    }
    // IDLE only when the VAD queue is empty too, WAITING while VAD input remains. A non-empty
    // recQueue_ leaves the state BUSY.
    if (recQueue_.isEmpty()) {
      if (vadQueue_.isEmpty()) {
        engineState_.setEngineState(IDLE);
      } else {
        engineState_.setEngineState(WAITING);
      }
    }
  }

  /**
   * Removes the processed stream from the VAD queue and goes IDLE if nothing
   * is queued anymore.
   */
  private void dequeueVadUtt() {
    // vadQueue_'s monitor guards vadQueue_ and vadAudioEvent_ together.
    synchronized (vadQueue_) {
      vadQueue_.removeElementAt(0);
      vadAudioEvent_.removeElementAt(0);
    }
    // With any queue still holding work the state is left as it is: BUSY if decoding is queued,
    // WAITING otherwise.
    if (recQueue_.isEmpty() && vadQueue_.isEmpty()) {
      engineState_.setEngineState(IDLE);
    }
  }

  /**
   * Sets the audio source and creates a new result.
   * 
   * @return null if no decoder is active.
   */
  private Result prepareDecoding(IAudioStream audio, boolean inMiddleOfUtt) {
    // The source is set only at the start of an utterance. A continuing result keeps the engine
    // reading where the previous result stopped. The SampleStreamLogger wrapper is used only when
    // results must provide audio and the stream is a sample stream.
    if (!inMiddleOfUtt) {
      if (properties_.setProperties_.resultAudioProvided_
          && audio instanceof ISampleStream) {
        audio = SampleStreamLogger.construct((ISampleStream) audio);
      }
      engine_.setAudioSource(audio);
    }
    // Decoding zero frames probes which contexts are active. An empty answer means nothing can
    // decode, so the source is detached and null makes the caller drop the utterance.
    if (engine_.decode(0, false).length == 0) {
      engine_.setAudioSource(null);
      return null;
    }
    // PROCESSING is set before RESULT_CREATED is sent, so listeners see the recognizer processing.
    engineState_.setEngineState(PROCESSING);
    Log.getInfo().write("Recognizer continue decoding: " + inMiddleOfUtt + "\n");
    Result result = new Result(audio);
    result.addResultListener(this);
    // The recognizer listens on the Result itself, so its later events reach resultListeners_
    // through the forwarding methods.
    resultCreated(new ResultEvent(result, ResultEvent.RESULT_CREATED, false,
        false));
    return result;
  }

  /**
   * Registers the rule grammar for a loaded or created JSGF grammar. A grammar
   * set other than the pending one is merged into it first.
   */
  private RuleGrammar putGrammar(IGrammarSet set, IRuleGrammarJsgf jsgf) {
    // A grammar loaded into a separate set (the reload case) is merged into the pending set. Every
    // rule grammar's cached data is then reset, because the merge may change definitions they
    // refer to.
    if (set != getPendingGrammarSet()) {
      getPendingGrammarSet().merge(set);
      Enumeration en = ruleGrammars_.elements();
      while (en.hasMoreElements()) {
        ((RuleGrammar) en.nextElement()).resetCachedData();
      }
    }
    String name = jsgf.getGrammarName();
    RuleGrammar rg = (RuleGrammar) ruleGrammars_.get(name);
    // An existing name reuses the same RuleGrammar object, taking it back off the delete list, so
    // references held by callers stay valid.
    if (rg != null) {
      if (deleteGrammars_.contains(rg)) {
        deleteGrammars_.remove(rg);
      }
      rg.resetCachedData();
    } else {
      rg = new RuleGrammar(name, this);
      ruleGrammars_.put(name, rg);
    }
    return rg;
  }

  private void queueRecUtt(IAudioStream audio, String trans) {
    // BUSY is set before the stream is appended, so listeners see BUSY before decoding of the new
    // stream begins.
    if (!engineState_.testEngineState(BUSY)) {
      engineState_.setEngineState(BUSY);
    }
    synchronized (recQueue_) {
      recQueue_.addElement(audio);
      recTranscript_.addElement(trans);
    }
    // Wakes run() from its sigwait so it does not sleep out the 200 ms.
    contDecoder_.signal();
  }

  private synchronized void queueVadUtt(ISampleStream samples,
      boolean audioEvent) {
    // WAITING is set only when both queues were empty, so a BUSY state already set is kept.
    if (vadQueue_.isEmpty() && recQueue_.isEmpty()) {
      engineState_.setEngineState(WAITING);
    }
    synchronized (vadQueue_) {
      vadQueue_.addElement(samples);
      vadAudioEvent_.addElement(new Boolean(audioEvent));
    }
    synchronized (vadThread_) {
      vadThread_.notify();
    }
  }

  /**
   * Activates the enabled grammars by their activation mode and the focus. An
   * enabled RECOGNIZER_MODAL grammar deactivates the RECOGNIZER_FOCUS ones.
   */
  private synchronized void updateGrammarActivation() {
    // Determines whether any enabled grammar, dictation or rule, is RECOGNIZER_MODAL. The rule
    // loop stops at the first modal one.
    boolean modal = false;
    for (int i = 0; i < grammars_.length; ++i) {
      if (grammars_[i].isEnabled()) {
        modal |= grammars_[i].getActivationMode() == javax.speech.recognition.Grammar.RECOGNIZER_MODAL;
      }
    }
    Enumeration en = ruleGrammars_.elements();
    while (!modal && en.hasMoreElements()) {
      RuleGrammar rg = (RuleGrammar) en.nextElement();
      if (rg.isEnabled()
          && rg.getActivationMode() == javax.speech.recognition.Grammar.RECOGNIZER_MODAL) {
        modal = true;
      }
    }
    // Since && binds tighter than ||, an enabled grammar is active if it is GLOBAL, or if this
    // recognizer has focus and either no modal grammar is enabled or it is modal itself. With
    // focus and an enabled modal rule grammar, an enabled RECOGNIZER_FOCUS dictation grammar
    // becomes inactive and a GLOBAL one stays active.
    for (int i = 0; i < grammars_.length; ++i) {
      if (grammars_[i].isEnabled()) {
        int mode = grammars_[i].getActivationMode();
        if (mode == javax.speech.recognition.Grammar.GLOBAL
            || engineState_.testEngineState(FOCUS_ON)
            && (!modal || mode == javax.speech.recognition.Grammar.RECOGNIZER_MODAL)) {
          grammars_[i].setActive(true);
        } else {
          grammars_[i].setActive(false);
        }
      } else {
        grammars_[i].setActive(false);
      }
    }
    // Same rule for rule grammars; disabled ones and those that fail the test fall through to
    // setActive(false).
    Enumeration en2 = ruleGrammars_.elements();
    while (en2.hasMoreElements()) {
      Grammar g = (Grammar) en2.nextElement();
      if (g.isEnabled()) {
        int mode = g.getActivationMode();
        if (mode == javax.speech.recognition.Grammar.GLOBAL
            || engineState_.testEngineState(FOCUS_ON)
            && (!modal || mode == javax.speech.recognition.Grammar.RECOGNIZER_MODAL)) {
          g.setActive(true);
          continue;
        }
      }
      g.setActive(false);
    }
  }

  /**
   * Applies all pending changes to the engine.
   * 
   * @return the grammar events to send, followed by a GrammarException if the
   *         grammar set could not be activated.
   */
  private Vector updateRecognizerConfiguration() {
    // The grammar context and each dictation grammar's engine context are deactivated first.
    // Activation is then recomputed, and the grammar context is turned back on at the end only if
    // its committed set holds grammars.
    Vector updates = new Vector();
    grammarContext_.setActive(false);
    for (int i = 0; i < grammars_.length; ++i) {
      grammars_[i].grammar_.setActive(false);
    }
    updateGrammarActivation();
    // The order is vocabulary, profile, adaptation start and finish, properties, dictation
    // commits, deletions, rule commits, grammar set. Each pending flag or object is cleared once
    // applied, so it takes effect only once.
    if (vocabManager_ != null) {
      vocabManager_.commitChanges();
    }
    GrammarException exc = null;
    if (pendingUserProfile_ != null) {
      engine_.setUserProfile(pendingUserProfile_);
      pendingUserProfile_ = null;
    }
    if (startAdaptation_) {
      engine_.enableAdaptation();
      startAdaptation_ = false;
    }
    if (finishAdaptation_) {
      engine_.performAdaptation();
      finishAdaptation_ = false;
    }
    // Engine values are pushed only when commitProperties reports pending changes. The complete
    // timeout goes from seconds to milliseconds, so 0.8 becomes 800.
    if (properties_.commitProperties()) {
      engine_.setSpeedVsAccuracy(properties_.setProperties_.speedVsAccuracy_);
      engine_.setCompleteTimeout((int) (properties_.setProperties_.completeTimeout_ * 1000.0F));
    }
    for (int i = 0; i < grammars_.length; ++i) {
      GrammarEvent ev = grammars_[i].commitChanges();
      if (ev != null) {
        updates.add(ev);
      }
    }
    // Deletions run before the rule commits, so a deleted grammar is released and removed from
    // ruleGrammars_ without a commit event.
    for (int i = 0; i < deleteGrammars_.size(); ++i) {
      RuleGrammar rg = (RuleGrammar) deleteGrammars_.elementAt(i);
      rg.releaseRecognizer();
      ruleGrammars_.remove(rg.getName());
    }
    deleteGrammars_.removeAllElements();
    Enumeration en = ruleGrammars_.elements();
    while (en.hasMoreElements()) {
      GrammarEvent ev = ((RuleGrammar) en.nextElement()).commitChanges();
      if (ev != null) {
        updates.add(ev);
      }
    }
    // Installs the edited copy. Clearing it makes the next getPendingGrammarSet() copy the newly
    // committed set.
    if (pendingGrammars_ != null) {
      grammarContext_.setGrammarSet(pendingGrammars_);
      pendingGrammars_ = null;
    }
    try {
      // If activation fails, the failure becomes a GrammarException. Each rule grammar event is
      // rebuilt to carry it, while dictation events are kept as they are.
      if (grammarContext_.getGrammarSet().listGrammars().length > 0) {
        grammarContext_.setActive(true);
      }
    } catch (Exception e) {
      exc = new GrammarException(e.toString());
      // attach the exception to the rule grammar events
      for (int i = 0; i < updates.size(); ++i) {
        GrammarEvent ev = (GrammarEvent) updates.get(i);
        if (ev.getSource() instanceof RuleGrammar) {
          updates.setElementAt(new GrammarEvent((Grammar) ev.getSource(), ev
              .getId(), ev.getEnabledChanged(), ev.getDefinitionChanged(), exc),
              i);
        }
      }
    }
    // The exception goes last in the vector; commitChangesSync removes it and attaches it to the
    // LISTENING event.
    if (exc != null) {
      updates.add(exc);
    }
    return updates;
  }

  public void adaptOn(AdcUtt utt, String trans) {
    // Adaptation audio goes straight to the decoding queue with its transcript, bypassing voice
    // activity detection.
    engineState_.ensureAllocation();
    queueRecUtt(new AdcUtt2SampleStream(utt), trans);
  }

  public void adaptOn(IAudioStream audio, String trans) {
    engineState_.ensureAllocation();
    queueRecUtt(audio, trans);
  }

  /**
   * This and the other ResultListener methods forward each Result's events to every registered
   * result listener in registration order.
   */
  public void audioReleased(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .audioReleased(evt);
    }
  }

  /**
   * Suspends the recognizer and commits the changes in a separate thread as
   * soon as the recognizer is SUSPENDED.
   */
  public synchronized void commitChanges() throws GrammarException,
      EngineStateError {
    // Decoding is suspended first, so the current result completes before the changes are applied.
    // commitRequested_ keeps at most one committer thread pending.
    engineState_.ensureAllocation();
    if (!engineState_.testEngineState(SUSPENDED)) {
      suspend();
    }
    if (!commitRequested_) {
      commitRequested_ = true;

      // waitEngineState is synchronized on the recognizer, so the thread can only start waiting
      // after commitChanges returns the lock. commitChangesSync(false) then clears the external
      // suspend.
      Thread committer = new Thread(new Runnable() {
        public void run() {
          try {
            waitEngineState(SUSPENDED);
          } catch (InterruptedException e) {
          }
          commitChangesSync(false);
        }
      });
      committer.start();
    }
  }

  protected synchronized void commitChangesSync(boolean internal) {
    Log.getInfo().write("committing sync internal = " + internal);
    // Each caller clears only its own kind of suspend. The changes apply once neither remains.
    // Example: an external suspend is pending when a result finalizes. decodeSingleUtt's call with
    // true is delayed, and the committer thread's call with false applies the changes.
    commitRequested_ = false;
    if (internal)
      internalSuspend_ = false;
    else
      externalSuspend_ = false;

    if (internalSuspend_ || externalSuspend_) {
      Log.getInfo().write(" delayed.\n");
      return;
    }
    Log.getInfo().write(" exec.\n");

    Vector updates = updateRecognizerConfiguration();

    GrammarException exc = null;
    // A trailing GrammarException is removed from the list of events and travels with the
    // LISTENING event.
    if (updates.size() > 0 && updates.lastElement() instanceof GrammarException) {
      exc = (GrammarException) updates.remove(updates.size() - 1);
    }
    // The state event is sent before the individual grammar events.
    engineState_.setEngineState(LISTENING, exc);
    for (int i = 0; i < updates.size(); ++i) {
      GrammarEvent ev = (GrammarEvent) updates.get(i);
      ((Grammar) ev.getSource()).sendGrammarEvent(ev);
    }
    // Wakes run() so it sees LISTENING and continues with queued audio.
    contDecoder_.signal();
  }

  /**
   * Deallocates this engine after the decoding and VAD threads have ended.
   */
  public void deallocate() throws EngineException, EngineStateError {
    synchronized (this) {
      if (engineState_.testEngineState(DEALLOCATED)
          || engineState_.testEngineState(DEALLOCATING_RESOURCES)) {
        return;
      }
      if (engineState_.testEngineState(ALLOCATING_RESOURCES)) {
        throw new EngineStateError(
            "Can't deallocate while allocating resources.");
      }
      // Deallocation is refused while a result is being decoded.
      if (engineState_.testEngineState(PROCESSING)) {
        throw new EngineStateError("Can't deallocate while in PROCESSING state.");
      }
      // Called before DEALLOCATING_RESOURCES is set because it runs ensureAllocation, which would
      // throw once ALLOCATED is gone.
      releaseFocus();
      engineState_.setEngineState(DEALLOCATING_RESOURCES);
      // Deallocate must wait until the threads finished.
      // Otherwise they can access arrays after they are deallocated, etc.
    }

    // The threads are awaited outside the lock so they can still enter synchronized methods, such
    // as commitChangesSync or queueVadUtt, while they wind down. Each round wakes the thread and
    // waits up to 100 ms for its death signal.
    while ((recThread_ != null) && recThread_.isAlive()) {
      contDecoder_.signal();
      threadDead_.sigwait(100);
    }
    recThread_ = null;

    while ((vadThread_ != null) && vadThread_.isAlive()) {
      synchronized (vadThread_) {
        vadThread_.notify();
      }
      vadThreadDead_.sigwait(100);
    }
    vadThread_ = null;

    // Resources are released only after both threads have stopped, so neither thread uses a nulled
    // queue or engine.
    synchronized (this) {
      deallocateRecognizer();
    }
  }

  /**
   * Decodes the next frames and updates the result. The result gets finalized
   * when a final result is found or no context has a result.
   * 
   * @return true if the result was finalized.
   */
  boolean decodeNextFrames(Result result, int frameN, boolean finalize) {
    // Requires engine_ and the queues; only the run() thread calls it.
    IRecognizerContext[] context = engine_.decode(frameN, finalize);

    boolean confident = false;
    int resultingContext = -1;
    int oneAvailable = -1;
    int n;
    // Scans the contexts in order and remembers the first one with a result. A non-final result is
    // taken at once. A final result sets confident and is taken only if it reaches
    // confidenceLevel_; otherwise the scan goes on. With finals A at 0.3 and B at 0.8 and a level
    // of 0.5, B is chosen.
    for (n = 0; n < context.length; ++n) {
      IRecognizerContext ctx = context[n];
      if (ctx.isResultAvailable()) {
        if (oneAvailable == -1)
          oneAvailable = n;
        if (ctx.isResultFinal()) {
          confident = true;
        } else {
          resultingContext = n;
          break;
        }
        if (context[n].getConfidence() >= properties_.setProperties_.confidenceLevel_) {
          resultingContext = n;
          break;
        }
      }
    }

    // If nothing met the level and no non-final result appeared, the first context with a result
    // is used.
    boolean haveResult = oneAvailable != -1;

    // otherwise take the first context with a result
    if (resultingContext == -1) {
      resultingContext = oneAvailable;
    }

    // use result of grammar context if there is none
    IRecognizerContext resultContext;
    // Without any result the grammar context still supplies the tokens.
    if (resultingContext > -1) {
      resultContext = context[resultingContext];
    } else {
      resultContext = grammarContext_;
    }

    // if we have a result yet
    // and of unknown type
    // and it is final or there only exists one context
    if (haveResult
        && (result.getGrammar() == null)
        && ((context.length == 1) || confident)) {
      // determine the grammar of the context taken as result
      Grammar tmpGrammar = null;
      // The grammar is determined once per result, and only when the choice is clear: there is a
      // single context, or a final result was seen. Dictation grammars are matched by context
      // identity.
      if (resultContext instanceof IRecognizerContextDictation) {
        for (int i = 0; i < grammars_.length; ++i) {
          if (grammars_[i].grammar_.objPtr() == resultContext.objPtr()) {
            // found grammar
            tmpGrammar = grammars_[i];
          }
        }
      } else if (resultContext instanceof IRecognizerContextGrammar) {
        // A final rule result names its grammar through the rule name. The lookup gives null for a
        // grammar absent from ruleGrammars_.
        if (resultContext.isResultFinal()) {
          IRuleName tmpname = ((IRecognizerContextGrammar) resultContext)
              .getRuleName();
          if (tmpname != null) {
            tmpGrammar = (Grammar) ruleGrammars_.get(tmpname
                .getGrammarName());
          }
        } else { // not final, use only if there is only one
          // enabled top-level grammar
          IGrammarSet set = ((IRecognizerContextGrammar) resultContext)
              .getGrammarSet();
          // For a non-final rule result, a grammar is taken only when exactly one top-level
          // grammar is enabled. n and resultingContext are reused here, and resultingContext ends
          // as that grammar's index in tgNames.
          String[] tgNames = set.listTopLevelGrammars();
          int activeNr = 0;
          for (n = 0; n < tgNames.length; ++n) {
            if (set.getGrammar(tgNames[n]).isEnabled()) {
              ++activeNr;
              resultingContext = n;
            }
          }
          if (activeNr == 1) {
            tmpGrammar = (Grammar) ruleGrammars_
                .get(tgNames[resultingContext]);
          }

        }
      } else {
        Log.getErr().write("UNSUPPORTED context type\n");
      }

      // found grammar
      if (tmpGrammar != null) {
        result.finalizeGrammar(tmpGrammar);
      }
    }

    // Tokens are refreshed on every call, whether or not the result is finalized.
    result.updateTokens(resultContext);

    // Result is final if a final result was found or no context has a result.
    boolean finalizeResult = (confident || !haveResult);

    // suspend until the changes are committed
    if (finalizeResult) {
      // A finalized result suspends decoding internally until commitChangesSync(true) in
      // decodeSingleUtt clears internalSuspend_. Clearing suspendRequested_ marks an external
      // suspend() request as served by this SUSPENDED.
      synchronized (this) {
        internalSuspend_ = true;
        engineState_.setEngineState(SUSPENDED);
        suspendRequested_ = false;
      }

      // Finalization uses the current confidence level and the training and result-audio flags.
      result.finalizeResult(properties_.setProperties_.confidenceLevel_,
          properties_.setProperties_.trainingProvided_,
          properties_.setProperties_.resultAudioProvided_);
    }
    return finalizeResult;
  }

  public synchronized void deleteRuleGrammar(
      javax.speech.recognition.RuleGrammar g) throws IllegalArgumentException,
      EngineStateError {
    engineState_.ensureAllocation();
    // Only a registered grammar not yet marked can be deleted. It leaves the pending set at once
    // but stays registered until the next commit.
    if (deleteGrammars_.contains(g) || !ruleGrammars_.contains(g)) {
      throw new IllegalArgumentException("Grammar not defined.");
    }
    getPendingGrammarSet().removeGrammar(g.getName());
    ((RuleGrammar) g).resetCachedData();
    deleteGrammars_.addElement(g);
  }

  /**
   * Performs the adaptation at the next commit.
   */
  public void finishAdaptation() {
    // The flag is consumed by the next updateRecognizerConfiguration, which calls
    // performAdaptation.
    finishAdaptation_ = true;
  }

  /**
   * Forces finalization of the current result. With flush, the rest of the
   * queued active audio is skipped and inactive utterances are dropped.
   */
  public synchronized void forceFinalize(boolean flush) {
    engineState_.ensureAllocation();
    // With flush, the head and every active stream are skipped to their current end, and inactive
    // streams behind the head are removed with their transcripts. Queue [A head, B inactive, C
    // active] leaves [A, C], both skipped.
    if (flush) {
      int i = 0;
      // With flush, active streams and the head of the queue are skipped to their current end,
      // and inactive streams waiting behind the head are removed along with their transcripts.
      while (i < recQueue_.size()) {
        /* skip rest of utt, remove inactive ones. */
        IAudioStream ai = (IAudioStream) recQueue_.get(i);
        if (i == 0 || ai.isActive()) {
          ++i;
          ai.skipFrames(ai.available());
        } else {
          recQueue_.remove(i);
          recTranscript_.remove(i);
        }
      }
    }
    // A request is kept only while a result is being decoded or waits for its commit; otherwise a
    // stale request is cleared.
    if (engineState_.testEngineState(PROCESSING) || internalSuspend_) {
      if (flush)
        finalize_ = FINALIZE_FLUSH;
      else
        finalize_ = FINALIZE;
    } else {
      finalize_ = NO_REQUEST;
    }
  }

  public synchronized javax.speech.AudioManager getAudioManager() {
    return audioManager_;
  }

  protected synchronized IGrammarSet getCommittedGrammarSet() {
    return grammarContext_.getGrammarSet();
  }

  public synchronized javax.speech.recognition.DictationGrammar getDictationGrammar(
      String name) throws EngineStateError {
    engineState_.ensureAllocation();
    // A null name returns the first dictation grammar. Without dictation grammars, or without a
    // match, the result is null.
    for (int i = 0; i < grammars_.length; ++i) {
      if (name == null) {
        return grammars_[i];
      } else if (name.equals(grammars_[i].getName())) {
        return grammars_[i];
      }
    }
    return null;
  }

  /**
   * Return the engine state as a bit-set of state values.
   * 
   * @return the current engine state value
   */
  public long getEngineState() {
    return engineState_.getEngineState();
  }

  protected synchronized IGrammarSet getPendingGrammarSet() {
    // The first edit after a commit copies the committed set, so edits stay invisible to decoding
    // until the next commit.
    if (pendingGrammars_ == null) {
      pendingGrammars_ = grammarContext_.getGrammarSet().copy();
    }
    return pendingGrammars_;
  }

  public synchronized javax.speech.recognition.RecognizerProperties getRecognizerProperties() {
    return properties_;
  }

  public synchronized javax.speech.recognition.RuleGrammar getRuleGrammar(
      String name) throws EngineStateError {
    engineState_.ensureAllocation();
    // Grammars marked for deletion are still returned until the next commit.
    return (javax.speech.recognition.RuleGrammar) ruleGrammars_.get(name);
  }

  public synchronized javax.speech.recognition.SpeakerManager getSpeakerManager()
      throws SecurityException {
    return speakerManager_;
  }

  public float getThresholdForSensitivity(float sensitivity) {
    return vad_.getThresholdForSensitivity(sensitivity);
  }

  public synchronized javax.speech.VocabManager getVocabManager()
      throws EngineStateError {
    engineState_.ensureAllocation();
    return (javax.speech.VocabManager) vocabManager_;
  }

  public void grammarFinalized(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .grammarFinalized(evt);
    }
  }

  /**
   * @return all rule grammars, or null if there are none.
   */
  public synchronized javax.speech.recognition.RuleGrammar[] listRuleGrammars()
      throws EngineStateError {
    engineState_.ensureAllocation();
    // Follows JSAPI by returning null rather than an empty array. The order follows Hashtable
    // enumeration, not creation order.
    if (ruleGrammars_.size() == 0)
      return null;

    RuleGrammar[] ret = new RuleGrammar[ruleGrammars_.size()];
    int i = 0;
    Enumeration en = ruleGrammars_.elements();
    while (en.hasMoreElements()) {
      ret[i] = (RuleGrammar) en.nextElement();
      ++i;
    }
    return ret;
  }

  public synchronized javax.speech.recognition.RuleGrammar loadJSGF(
      ObjectInputStream stream)
      throws GrammarException, IOException, EngineStateError {
    engineState_.ensureAllocation();
    // The stream is loaded directly into the pending set, so putGrammar does no merge.
    IGrammarSet trueSet = getPendingGrammarSet();
    IRuleGrammarJsgf ruleGrammar = RuleGrammarJsgf.loadJsgf(stream, true,
        (GrammarSet) trueSet);
    return putGrammar(trueSet, ruleGrammar);
  }

  public synchronized javax.speech.recognition.RuleGrammar loadJSGF(
      Reader reader) throws GrammarException, IOException, EngineStateError {
    // Loads dependencies without a reload.
    return loadJSGF(null, reader, true, false, null);
  }

  public synchronized javax.speech.recognition.RuleGrammar loadJSGF(URL base,
      Reader reader, boolean loadDeps, boolean reload, Vector loaded)
      throws GrammarException, IOException, EngineStateError {
    engineState_.ensureAllocation();
    if (loaded != null)
      Log.getErr()
          .write(
              "JSAPI compatibility warning: loadedGrammars!=null not supported, Vector will remain unchanged.\n");

    IGrammarSet modifiedIGs;
    // Loading with dependencies and reload goes into a fresh set, which putGrammar merges into the
    // pending set. Otherwise the grammar goes straight into the pending set.
    if (loadDeps && reload) {
      modifiedIGs = GrammarSetFactory.construct();
    } else {
      modifiedIGs = getPendingGrammarSet();
    }

    return putGrammar(modifiedIGs,
        RuleGrammarJsgf.loadJsgf(null, reader, loadDeps,
            (GrammarSet) modifiedIGs));
  }

  public synchronized javax.speech.recognition.RuleGrammar loadJSGF(URL base,
      String ref) throws GrammarException, IOException, EngineStateError,
      MalformedURLException {
    return loadJSGF(base, ref, true, false, null);
  }

  public synchronized javax.speech.recognition.RuleGrammar loadJSGF(URL base,
      String ref, boolean loadDeps, boolean reload, Vector loaded)
      throws GrammarException, IOException, EngineStateError,
      MalformedURLException {
    engineState_.ensureAllocation();
    if (loaded != null)
      Log.getErr()
          .write(
              "JSAPI compatibility warning: loadedGrammars!=null not supported, Vector will remain unchanged.\n");

    IGrammarSet modifiedIGs;
    if (loadDeps && reload) {
      modifiedIGs = GrammarSetFactory.construct();
    } else {
      modifiedIGs = getPendingGrammarSet();
    }

    return putGrammar(modifiedIGs, RuleGrammarJsgf.loadJsgf(base, ref,
        loadDeps, (GrammarSet) modifiedIGs));
  }

  public synchronized javax.speech.recognition.RuleGrammar newRuleGrammar(
      String name) throws IllegalArgumentException, EngineStateError {
    engineState_.ensureAllocation();
    // A name marked for deletion may be reused; putGrammar then revives the same RuleGrammar
    // object.
    if (name == null)
      throw new IllegalArgumentException("Grammar name 'null' not allowed.");
    RuleGrammar old = (RuleGrammar) ruleGrammars_.get(name);
    if (old != null && !deleteGrammars_.contains(old))
      throw new IllegalArgumentException("Grammar with name '" + name
          + "' already exists.");
    IGrammarSet modifiedIGs = getPendingGrammarSet();
    return putGrammar(modifiedIGs, RuleGrammarJsgfFactory.construct(name,
        modifiedIGs));
  }

  public synchronized void pause() {
    engineState_.ensureAllocation();
    // Only recording stops. Audio already queued is still decoded.
    if (recorder_ != null)
      recorder_.suspend();
    engineState_.setEngineState(PAUSED);
  }

  public synchronized javax.speech.recognition.Grammar readVendorGrammar(
      InputStream input) throws IOException {
    return null;
  }

  public synchronized javax.speech.recognition.Result readVendorResult(
      InputStream input) throws VendorDataException, IOException,
      EngineStateError {
    return null;
  }

  /**
   * Recognizes a complete utterance without voice activity detection.
   * 
   */
  public synchronized void recognizeCompleteUtt(IAudioStream audio) {
    // make sure engine is allocated, or let the call throw exception...
    engineState_.ensureAllocation();
    if (audio instanceof ISampleStream) {
      ISampleStream samples = (ISampleStream) audio;
      // Sample streams are resampled to the engine's rate when needed. The whole stream is then
      // queued as one utterance, bypassing voice activity detection, with a null transcript for
      // plain recognition.
      int fr = engine_.getSupportedFrameRate(audio);
      if (audio.getFrameRate() != fr) {
        Log.getInfo().write(
            "Resampling " + audio.getFrameRate() + " -> " + fr + "\n");
        samples = SampleStreamTools.resample(samples, fr);
      }
      queueRecUtt(samples, null);
    } else {
      queueRecUtt(audio, null);
    }
  }

  public synchronized void recognizeUtt(AdcUtt utt) {
    recognizeUtt(new AdcUtt2SampleStream(utt));
  }

  public synchronized void recognizeUtt(AudioClip clip) {
    recognizeUtt(new AdcUtt2SampleStream(clip.getAdcUtt()));
  }

  public synchronized void recognizeUtt(IAudioStream audio) {
    engineState_.ensureAllocation();
    // Sample streams pass through voice activity detection with audio feedback; other streams go
    // straight to decoding as one utterance.
    if (audio instanceof ISampleStream) {
      ISampleStream samples = (ISampleStream) audio;
      int fr = engine_.getSupportedFrameRate(audio);
      if (audio.getFrameRate() != fr) {
        samples = SampleStreamTools.resample(samples, fr);
      }
      queueVadUtt(samples, true);
    } else {
      queueRecUtt(audio, null);
    }
  }

  public synchronized void releaseFocus() throws EngineStateError {
    engineState_.ensureAllocation();
    // focus_ is static and shared by all Recognizer instances. Only the owner can release it, so
    // other callers return without effect.
    if (focus_ != this)
      return;

    focus_ = null;
    engineState_.setEngineState(FOCUS_OFF);
    updateGrammarActivation();

    // Only one waiter is remembered, the last one to request focus. It is granted focus through
    // its own requestFocus.
    if (focusWaiting_ != null) {
      Recognizer waitingRec = focusWaiting_;
      focusWaiting_ = null;
      try {
        waitingRec.requestFocus();
      } catch (EngineStateError excp) {
        // ignored, the waiting recognizer is no longer allocated
      }
    }
  }

  public void resultAccepted(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .resultAccepted(evt);
    }
  }

  public void resultCreated(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .resultCreated(evt);
    }
  }

  public void resultRejected(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .resultRejected(evt);
    }
  }

  public void resultUpdated(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .resultUpdated(evt);
    }
  }

  /**
   * Starts recording if the engine is not RESUMED yet and passes the recorded
   * stream to the voice activity detection.
   */
  public synchronized void resume() throws AudioException, EngineStateError {
    engineState_.ensureAllocation();
    // Without a recorder the state still becomes RESUMED, but no audio arrives.
    if (recorder_ == null) {
      Log.getInfo().write("Recognizer.resume(): no Recorder available.\n");
    } else {
      // Recording starts only on the transition to RESUMED. The recorder's stream passes through
      // recognizeUtt into voice activity detection.
      if (!engineState_.testEngineState(RESUMED)) {
        try {
          IAudioStream stream = recorder_.resume();
          if (stream != null) {
            recognizeUtt(stream);
          }
        } catch (Exception e) {
          throw new AudioException("Recording-device not available." + e);
        }
      }

    }
    engineState_.setEngineState(RESUMED);
  }

  public void run() {
    // Carries the "rest of utterance continues" answer of decodeSingleUtt into the next call.
    boolean inMiddleOfRec = false;
    while (true) {

      // Process next utterance while LISTENING and no suspend is requested.
      if (!recQueue_.isEmpty() && engineState_.testEngineState(LISTENING)
          && !suspendRequested_) {
        // Decodes only while LISTENING and no suspend is pending. After a final result the state
        // is SUSPENDED until a commit sets LISTENING again.
        inMiddleOfRec = decodeSingleUtt(inMiddleOfRec);
      } else { // queue is empty (or suspended)
        while (true) {
          synchronized (this) {
            // A pending suspend() is served here when the thread is idle, and SUSPENDED releases
            // any commitChanges thread waiting for it.
            if (suspendRequested_) {
              engineState_.setEngineState(SUSPENDED);
              suspendRequested_ = false;
            }
          }

          // The exit check runs only in this idle loop, so the thread never stops in the middle of
          // decoding an utterance.
          if (!engineState_.testEngineState(ALLOCATED)) {
            // duty finished
            threadDead_.signal();
            return;
          }
          if (!recQueue_.isEmpty() && engineState_.testEngineState(LISTENING)) {
            break;
          }
          // Wakes on a signal from queueRecUtt, suspend, commitChangesSync or deallocate, or after
          // 200 ms.
          contDecoder_.sigwait(200);
        }
      }
    } /* while (1) */
  }

  public void startAdaptation() throws EngineException {
    engineState_.ensureAllocation();
    // The flag is consumed by the next updateRecognizerConfiguration, which enables adaptation on
    // the engine.
    startAdaptation_ = true;
  }

  public synchronized void suspend() throws EngineStateError {
    engineState_.ensureAllocation();
    // If already SUSPENDED, no request is needed. The external flag is still set, so the next
    // internal commit is delayed until commitChanges applies the changes.
    if (!engineState_.testEngineState(SUSPENDED)) {
      suspendRequested_ = true;
      contDecoder_.signal();
    }
    externalSuspend_ = true;
  }

  public boolean testEngineState(long state) throws IllegalArgumentException {
    // Invalid combinations throw before testing. For example, PAUSED|RESUMED throws instead of
    // returning false.
    engineState_.checkEngineState(state);
    return engineState_.testEngineState(state);
  }

  public void trainingInfoReleased(ResultEvent evt) {
    for (int i = 0; i < resultListeners_.size(); ++i) {
      ((javax.speech.recognition.ResultListener) resultListeners_.elementAt(i))
          .trainingInfoReleased(evt);
    }
  }

  public synchronized void waitEngineState(long state)
      throws InterruptedException, IllegalArgumentException {
    engineState_.checkEngineState(state);
    if (engineState_.testEngineState(state)) {
      return;
    }
    // wait() releases the recognizer lock, and setEngineState's notifyAll wakes it. The loop ends
    // only when every requested bit is set.
    while (!engineState_.testEngineState(state)) {
      wait();
    }
  }

  /**
   * Vendor formats are not supported.
   */
  public synchronized void writeVendorGrammar(OutputStream output,
      javax.speech.recognition.Grammar grammar) throws IOException {
  }

  public synchronized void writeVendorResult(OutputStream output,
      javax.speech.recognition.Result result) throws IOException {
  }

  /**
   * Recognizer whose requestFocus() call found the focus taken. It gets the
   * focus when the current owner releases it.
   */
  private static Recognizer focusWaiting_;
  /**
   * The current focused Recognizer object.
   */
  private static Recognizer focus_;

  // rest utterances shorter than this get no further result
  private static int minLength_ = 300;

  // frame count passed to each IRecognizer.decode() call
  private static int partialN_ = 500;

  /**
   * Takes the focus if no other Recognizer has it, otherwise waits for it to
   * be released.
   */
  public synchronized void requestFocus() throws EngineStateError {
    engineState_.ensureAllocation();
    // Another recognizer holding the focus makes this one the waiter; it gets the focus when the
    // owner calls releaseFocus.
    if (focus_ == this) {
      return;
    } else {
      if (focus_ == null) {
        focus_ = this;
        engineState_.setEngineState(FOCUS_ON);
        updateGrammarActivation();
      } else {
        focusWaiting_ = this;
      }
    }
  }

  /**
   * Runs the voice activity detection on the queued sample streams and queues
   * the detected speech segments for decoding.
   */
  protected class VadThread implements Runnable {
    public void run() {
      ISampleStream samples = null;
      boolean audioEvent = false;
      // Loops while ALLOCATED, waiting in 200 ms slices for input so deallocation is noticed
      // within that time.
      while (engineState_.testEngineState(ALLOCATED)) {
        try {
          synchronized (this) {
            while (vadQueue_.size() == 0
                && engineState_.testEngineState(ALLOCATED)) {
              wait(200);
            }
          }
        } catch (InterruptedException e) {
        }
        // The head stream is only read here; dequeueVadUtt removes it once detection on it has
        // ended. samples keeps null when the queue is empty.
        synchronized (vadQueue_) {
          if (vadQueue_.size() > 0) {
            samples = (ISampleStream) vadQueue_.firstElement();
            audioEvent = (Boolean) vadAudioEvent_.firstElement();
          }
        }
        if (samples != null) {
          vad_.setAudioSource(samples);
          while (true) {
            // Each call waits up to 200 for a segment. The level is reported whether or not a
            // segment was found.
            ISampleStream segment = (ISampleStream) vad_.getNextSegment(200);
            if (audioEvent) {
              audioManager_.audioLevel(vad_.getCurrentAudioLevel());
            }
            if (segment != null) {
              // The segment's buffer is queued for decoding right away, before it is filled, so
              // decoding can start while the rest of the speech is still being copied in.
              SampleStreamBuffer buffer = new SampleStreamBuffer(segment
                  .getFrameRate(), segment.getStartTime());
              if (audioEvent) {
                audioManager_.speechStarted();
              }
              queueRecUtt(buffer, null);
              int n = 1;
              // Copies blocks of 100 until the detector reports the segment drained. The audio
              // level goes out on blocks 3, 6, 9 and so on.
              while (!vad_.wasCurrentSegmentDrained()) {
                short[] data = segment.read(100);
                buffer.writeResizing(data, 0, data.length);
                // report the audio level every third block
                if (audioEvent && n % 3 == 0) {
                  audioManager_.audioLevel(vad_.getCurrentAudioLevel());
                }
                ++n;
              }
              // Deactivating marks the end of the utterance. decodeSingleUtt sees this through
              // isActive() when it decides whether the rest is finished.
              buffer.deactivate();
              if (audioEvent) {
                audioManager_.speechStopped();
              }
            }
            // A finished stream or deallocation detaches the source and dequeues it. The outer
            // loop then takes the next stream or ends.
            if (vad_.isFinished() || !engineState_.testEngineState(ALLOCATED)) {
              vad_.setAudioSource(null);
              dequeueVadUtt();
              samples = null;
              break;
            }
          }
        }
      }
      // Releases deallocate(), which polls for this signal before releasing resources.
      vadThreadDead_.signal();
    }
  }

}
