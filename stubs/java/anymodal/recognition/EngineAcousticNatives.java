/*
 * Stand-in engine (not product code): EngineAcoustic, the acoustic part of a recognizer
 * (RecognizerFactoryNatives.Engine). Its acoustic model is the HmmMap of the recognizer's
 * dictionary: the one a Dictionary of the resource configuration was built with; none (null) for
 * a DictionaryBase or the default dictionary.
 */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.recognition.RecognizerFactoryNatives.Engine;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.recognition.EngineAcoustic;

public final class EngineAcousticNatives {
    /** The state of an EngineAcoustic: its recognizer. */
    static final class Acoustic {
        final Engine engine;

        Acoustic(Engine engine) {
            this.engine = engine;
        }
    }

    private EngineAcousticNatives() {
    }

    static HmmMap getHmmMap(EngineAcoustic self) {
        return Handles.wrap(HmmMap.class, Handles.<Acoustic>get(self).engine.dictionary.hmmMap);
    }
}
