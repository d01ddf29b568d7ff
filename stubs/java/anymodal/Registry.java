/*
 * Stand-in engine (not product code): the list of product classes whose natives the stand-in
 * serves, and their binding. Loaded by stubs/native/anymodal.c when the engine library loads.
 */
package anymodal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Registry {
    /** Product classes served; each native of X in package a.b.part is served by anymodal.part.XNatives (or a superclass's). */
    static final String[] SERVED = {
        "com.jalmevan.xcalibur.itf.RefObject",
        "com.jalmevan.xcalibur.base.FileInputStream",
        "com.jalmevan.xcalibur.base.FileOutputStream",
        "com.jalmevan.xcalibur.base.MemoryInputStream",
        "com.talmezo.cds.cdslib.EncryptionUtility",
        "com.talmezo.cds.cdslib.EncryptedInputStream",
        "com.talmezo.cds.cdslib.EncryptedFileInputStream",
        "com.talmezo.cds.capture.CaptureLog",
        "com.talmezo.cds.conversation.GrpcUtils",
        "com.jalmevan.xcalibur.base.VectorFloat",
        "com.talmezo.prosody.ProsodicFeature",
        "com.talmezo.prosody.ProsodicFeatureSource",
        "com.talmezo.prosody.ProsodicFeatureCount",
        "com.talmezo.prosody.ProsodicFeatureCut",
        "com.talmezo.prosody.ProsodicFeatureDel",
        "com.talmezo.prosody.ProsodicFeatureDelta",
        "com.talmezo.prosody.ProsodicFeatureLpFilter",
        "com.talmezo.prosody.ProsodicFeatureMerge",
        "com.talmezo.prosody.ProsodicFeatureMoments",
        "com.talmezo.prosody.ProsodicFeatureNorm",
        "com.jalmevan.xcalibur.base.ObjectInputStream",
        "com.jalmevan.xcalibur.base.ObjectOutputStream",
        "com.talmezo.grammar.IRuleToken",
        "com.talmezo.grammar.IRuleTag",
        "com.talmezo.grammar.IRuleCount",
        "com.talmezo.grammar.IRuleSequence",
        "com.talmezo.grammar.IRuleAlternatives",
        "com.talmezo.grammar.IRuleName",
        "com.talmezo.grammar.IRuleParse",
        "com.talmezo.grammar.IRuleGrammar",
        "com.talmezo.grammar.IRuleGrammarJsgf",
        "com.talmezo.grammar.IGrammarSet",
        "com.talmezo.grammar.GrammarSetFactory",
        "com.talmezo.grammar.RuleGrammarJsgfFactory",
        "com.talmezo.grammar.RuleGrammarJsgfTools",
        "com.jalmevan.xcalibur.grammar.RuleToken",
        "com.jalmevan.xcalibur.grammar.RuleTag",
        "com.jalmevan.xcalibur.grammar.RuleCount",
        "com.jalmevan.xcalibur.grammar.RuleSequence",
        "com.jalmevan.xcalibur.grammar.RuleAlternatives",
        "com.jalmevan.xcalibur.grammar.RuleName",
        "com.jalmevan.xcalibur.grammar.RuleParse",
        "com.jalmevan.xcalibur.grammar.CFGTokenVocab",
        "com.jalmevan.xcalibur.grammar.GrammarSet",
        "com.jalmevan.xcalibur.grammar.RuleGrammar",
        "com.jalmevan.xcalibur.grammar.RuleGrammarJsgf",
        "com.jalmevan.xcalibur.fsm.FsmGraph",
        "com.talmezo.nlp.IParser",
        "com.talmezo.nlp.ParserFactory",
        "com.jalmevan.xcalibur.parser.RobustGraphParser",
        "com.jalmevan.xcalibur.parser.CompactGrammarParser",
        "com.jalmevan.xcalibur.parser.CompactGrammarParserConfig",
        "com.talmezo.audio.IAudioStream",
        "com.talmezo.audio.ISampleStream",
        // audio (training audio reading)
        "com.jalmevan.xcalibur.util.DbSpeaker",
        "com.jalmevan.xcalibur.util.DbSegment",
        "com.jalmevan.xcalibur.base.ZipFileReader",
        "com.jalmevan.xcalibur.audio.AdcFile",
        "com.jalmevan.xcalibur.audio.AdcUtt",
        "com.jalmevan.xcalibur.audio.AdcUtt2SampleStream",
        "com.jalmevan.xcalibur.audio.SpeexInputStream2SampleStream",
        "com.jalmevan.xcalibur.audio.OpusInputStream2SampleStream",
        "com.jalmevan.xcalibur.audio.InputStream2DsrStream",
        "com.talmezo.audio.SampleStreamLogger2",
        "com.talmezo.audio.DsrStreamLogger",
        "com.talmezo.audio.AudioConversionTools",
        // feature (feature pipeline)
        "com.jalmevan.xcalibur.feature.Feature",
        "com.jalmevan.xcalibur.feature.FeatureFrame",
        "com.jalmevan.xcalibur.feature.FeatAdc",
        "com.jalmevan.xcalibur.feature.FeatFft",
        "com.jalmevan.xcalibur.feature.FeatFixedFft",
        "com.jalmevan.xcalibur.feature.FeatMel",
        "com.jalmevan.xcalibur.feature.FeatLog",
        "com.jalmevan.xcalibur.feature.FeatLinear",
        "com.jalmevan.xcalibur.feature.FeatStackAdjacentFrames",
        "com.jalmevan.xcalibur.feature.FeatMerge",
        "com.jalmevan.xcalibur.feature.FeatSelectDimension",
        "com.jalmevan.xcalibur.feature.FeatSkip",
        "com.jalmevan.xcalibur.feature.FeatPower",
        "com.jalmevan.xcalibur.feature.FeatFilter",
        "com.jalmevan.xcalibur.feature.FeatNormFixed",
        "com.jalmevan.xcalibur.feature.FeatPadFrames",
        // connect, modeler (modelers, optimizer, embedding)
        "com.jalmevan.xcalibur.modeler.ModelerFeature",
        "com.jalmevan.xcalibur.connect.DnnModeler",
        "com.jalmevan.xcalibur.connect.RnnModeler",
        "com.jalmevan.xcalibur.connect.RnnModeler2",
        "com.jalmevan.xcalibur.connect.KaldiModeler",
        "com.jalmevan.xcalibur.connect.Optimizer",
        "com.jalmevan.xcalibur.connect.OptimizerGD",
        "com.jalmevan.xcalibur.connect.OptimizerSCG",
        "com.jalmevan.xcalibur.connect.RnnEmbedding",
        "com.jalmevan.xcalibur.feature.FeatRejectionModel",
        // hmm, inducer, word (topologies, labels)
        "com.jalmevan.xcalibur.word.VocabBase",
        "com.jalmevan.xcalibur.word.Vocab",
        "com.jalmevan.xcalibur.word.VocabIterator",
        "com.jalmevan.xcalibur.inducer.InstMap",
        "com.jalmevan.xcalibur.inducer.Inst",
        "com.jalmevan.xcalibur.inducer.Dict",
        "com.jalmevan.xcalibur.inducer.DictIterator",
        "com.jalmevan.xcalibur.hmm.Topo",
        "com.jalmevan.xcalibur.hmm.TopoFwd",
        "com.jalmevan.xcalibur.hmm.TopoDurFwd",
        "com.jalmevan.xcalibur.hmm.TopoDurSkip",
        "com.jalmevan.xcalibur.hmm.TopoMap",
        "com.jalmevan.xcalibur.hmm.Label",
        "com.jalmevan.xcalibur.hmm.LabelItemIterator",
        "com.jalmevan.xcalibur.hmm.LabelIterator",
        "com.jalmevan.xcalibur.hmm.LabelMap",
        // recognition (recognizer resources, configurations)
        "com.talmezo.base.IInstallable",
        "com.jalmevan.xcalibur.util.Properties",
        "com.jalmevan.xcalibur.recognition.ObjectDescriptor",
        "com.jalmevan.xcalibur.recognition.DerivedWords",
        "com.jalmevan.xcalibur.recognition.AppendingDeriveString",
        "com.jalmevan.xcalibur.recognition.DictionaryBase",
        "com.jalmevan.xcalibur.recognition.Dictionary",
        "com.talmezo.recognition.IGraph",
        "com.jalmevan.xcalibur.recognition.Graph",
        "com.jalmevan.xcalibur.recognition.RecognizerContextConfig",
        "com.jalmevan.xcalibur.recognition.AudioStreamSegmenterWakeWord",
        "com.jalmevan.xcalibur.recognition.RecognizerSync",
        "com.jalmevan.xcalibur.recognition.EngineAcoustic",
        // tools (spoken forms, tokenizer)
        "com.jalmevan.xcalibur.tools.SfgTokenizer",
        "com.jalmevan.xcalibur.tools.SpokenFormGenerator",
        // tools (written-form mapping, alignment, transcriptions)
        "com.jalmevan.xcalibur.tools.TokenSequence",
        "com.jalmevan.xcalibur.base.CharSetProvider",
        "com.jalmevan.xcalibur.base.InputStreamReader",
        "com.jalmevan.xcalibur.tools.WfnMapping",
        "com.jalmevan.xcalibur.tools.TokenSequenceAlignment",
        "com.jalmevan.xcalibur.tools.TrsUtterance",
        "com.jalmevan.xcalibur.tools.TrsUtteranceSet",
        // tools, train (speaker means, warp search, forced alignment)
        "com.jalmevan.xcalibur.audio.SampleStreamResampler",
        "com.jalmevan.xcalibur.feature.FeatCache",
        "com.jalmevan.xcalibur.inducer.ModelInducer",
        "com.jalmevan.xcalibur.hmm.HmmMap",
        "com.jalmevan.xcalibur.hmm.HmmDict",
        "com.jalmevan.xcalibur.hmm.ScoreCache",
        "com.jalmevan.xcalibur.hmm.ScoreCacheAllModels",
        "com.jalmevan.xcalibur.hmm.ScoreCacheFeatureStream",
        "com.jalmevan.xcalibur.hmm.ScoreCacheRegisteredModels",
        "com.jalmevan.xcalibur.grammar.FsmGrammarSet",
        "com.jalmevan.xcalibur.decoder.TrellisTree",
        "com.jalmevan.xcalibur.decoder.Decoder",
        "com.jalmevan.xcalibur.lattice.Hypo",
        "com.jalmevan.xcalibur.lattice.HypoIterator",
        // jsapi recognizer (profiles, words)
        "com.jalmevan.xcalibur.util.Db",
        "com.jalmevan.xcalibur.recognition.SpeakerManager",
        "com.jalmevan.xcalibur.recognition.DbUserProfile",
        "com.talmezo.recognition.IUserProfile",
        "com.jalmevan.xcalibur.recognition.UserProfile",
        "com.talmezo.recognition.IWord",
        "com.talmezo.recognition.WordFactory",
        // jsapi recognizer (engine side)
        "com.talmezo.base.IObjectDescriptor",
        "com.talmezo.audio.IRecorder",
        "com.talmezo.audio.IPlayer",
        "com.talmezo.audio.IVoiceActivityDetector",
        "com.talmezo.audio.RecorderFactory",
        "com.talmezo.audio.PlayerFactory",
        "com.talmezo.audio.VoiceActivityDetectorGsmFactory",
        "com.talmezo.audio.SampleStreamLogger",
        "com.talmezo.audio.SampleStreamTools",
        "com.jalmevan.xcalibur.audio.SampleStreamBuffer",
        "com.talmezo.recognition.IDictionary",
        "com.talmezo.recognition.IRecognizer",
        "com.talmezo.recognition.IRecognizerContext",
        "com.talmezo.recognition.IRecognizerContextGrammar",
        "com.talmezo.recognition.RecognizerFactory",
        "com.talmezo.recognition.RecognizerContextGrammarFactory",
        // cds specialty maps, abbreviations
        "com.talmezo.cds.interactive.AbbreviationSpec",
        "com.talmezo.cds.interactive.StorageManager",
        "com.talmezo.cds.interactive.SpecialtyMap",
        "com.talmezo.cds.interactive.SpecialtyMapsByLanguageAndVersion",
        "com.talmezo.cds.interactive.SpecialtyMapManager",
        "com.talmezo.cds.interactive.SpecialtyMapTransferTask",
        // cds server connection, cloud
        "com.talmezo.cds.cdslib.CodeVersion",
        "com.talmezo.cds.cdslib.ObjectId",
        "com.talmezo.cds.cdslib.ObjectIdTools",
        "com.talmezo.cds.cdslib.IServerConnection",
        "com.talmezo.cds.cdslib.ServerConnection",
        "com.talmezo.cds.cdslib.IServerConnectionListenerJavaAdapter",
        "com.talmezo.cds.cdslib.ServerConnectionFactory",
        // CDS accounts, author profiles and settings (mobile SDK)
        "com.talmezo.cds.cdslib.CdsProperty",
        "com.talmezo.cds.cdslib.UserAccount",
        "com.talmezo.cds.cdslib.UserManagerService",
        "com.talmezo.cds.cdslib.AuthorProfile",
        "com.talmezo.cds.cdslib.AuthorSet",
        "com.talmezo.cds.cloud.CloudFactory",
        "com.talmezo.cds.interactive.CloudRecognizerConfiguration",
        "com.talmezo.cds.interactive.DictationEngineInfo",
        // audio relay
        "com.talmezo.cds.audioRelay.AudioProducer",
        "com.talmezo.cds.audioRelay.AudioProducerListenerJavaAdapter",
        "com.talmezo.cds.audioRelay.AudioConsumer",
        "com.talmezo.cds.audioRelay.AudioConsumerListenerJavaAdapter",
        // async recognition (recognizers, users)
        "com.talmezo.cds.interactive.IAsyncRecognizer",
        "com.talmezo.cds.interactive.AsyncRecognizer",
        "com.talmezo.cds.interactive.AsyncRecognizerFactory",
        "com.talmezo.cds.interactive.AsyncRecognizerListenerJavaAdapter",
        "com.talmezo.cds.interactive.AsyncResult",
        "com.talmezo.cds.interactive.AsyncResultAlternative",
        "com.talmezo.cds.interactive.IUserManager",
        "com.talmezo.cds.interactive.IUserSettings",
        "com.talmezo.cds.interactive.ReplacementRule",
        "com.talmezo.cds.interactive.UserWord",
        "com.talmezo.cds.interactive.AudioEventSource",
        "com.talmezo.cds.interactive.ConfigurationChange",
        // wake-word detectors, session logs, conversion
        "com.talmezo.cds.interactive.WakeWordVoiceActivityDetectorProvider",
        "com.talmezo.cds.interactive.IVoiceActivityDetectorProvider",
        "com.talmezo.cds.interactive.ClientSideRecognizer",
        "com.talmezo.cds.interactive.SessionLog",
        "com.talmezo.cds.interactive.SegmentResult",
        "com.jalmevan.xcalibur.audio.EditableAudioStream",
        "com.jalmevan.xcalibur.audio.SampleStreamCutter",
        "com.talmezo.cds.capture.ActionFactory",
        // capture recorder, device handler
        "com.talmezo.cds.capture.ICaptureRecorder",
        "com.talmezo.cds.capture.CaptureRecorderListenerJavaAdapter",
        "com.talmezo.cds.capture.IDeviceHandler",
        "com.talmezo.cds.capture.DeviceListenerJavaAdapter",
        // capture jobs, storage, upload
        "com.talmezo.cds.capture.ICaptureJob",
        "com.talmezo.cds.capture.IJobStorageManager",
        "com.talmezo.cds.capture.IAction",
        "com.talmezo.cds.capture.JobListenerJavaAdapter",
        "com.talmezo.cds.capture.JobStorageManagerListenerJavaAdapter",
        "com.talmezo.cds.capture.EditStreamLiveUploadActionListenerJavaAdapter",
        // AME editor control
        "com.talmezo.cds.interactive.IAmeSpeechControl",
        "com.talmezo.cds.interactive.AmeSpeechControlListenerJavaAdapter",
        // feature (feature pipeline, remaining classes)
        "com.jalmevan.xcalibur.feature.FeatFeatureVector",
        "com.jalmevan.xcalibur.feature.FeatGaussianize",
        "com.jalmevan.xcalibur.feature.FeatIvector",
        "com.jalmevan.xcalibur.feature.FeatNormPower",
        "com.jalmevan.xcalibur.feature.FeatPerceptronSigmoid",
        "com.jalmevan.xcalibur.feature.FeatPerceptronSoftmax",
        "com.jalmevan.xcalibur.feature.FeatPerceptronTanh",
        "com.jalmevan.xcalibur.feature.FeatPlp",
        "com.jalmevan.xcalibur.feature.FeatSelectChannel",
        "com.jalmevan.xcalibur.feature.FeatSelector",
        "com.jalmevan.xcalibur.feature.FeatSpeaker",
        "com.jalmevan.xcalibur.feature.FeatVoice",
        "com.jalmevan.xcalibur.feature.FeatVoicing",
        "com.jalmevan.xcalibur.feature.FeatWarp",
        "com.jalmevan.xcalibur.feature.FeatWarpMfccBli",
        "com.jalmevan.xcalibur.feature.FeatWarpMfccLilt",
        "com.jalmevan.xcalibur.feature.FeatWienerFilter",
    };

    private Registry() {
    }

    /** Binds product's native name/signature to the static method of target. Implemented in C. */
    static native void bind(Class<?> product, String name, String signature, Class<?> target, Method method, boolean isStatic);

    /**
     * Binds product's native name/signature as bind does, to a static method of target that takes
     * data first (then the receiver of an instance native, then the arguments): for a stand-in that
     * binds a class's natives when the class loads, after this library (mono.android.Runtime), and
     * whose one method serves several natives. Implemented in C.
     */
    public static native void bindWith(Object data, Class<?> product, String name, String signature, Class<?> target, Method method, boolean isStatic);

    static void registerAll() throws ClassNotFoundException {
        ClassLoader loader = Registry.class.getClassLoader();

        for (String name : SERVED) {
            Class<?> product = Class.forName(name, false, loader);
            Method[] methods;
            try {
                methods = product.getDeclaredMethods();
            } catch (NoClassDefFoundError notOnClassPath) {
                // a class naming a type of a provided jar not on the class path (IAmeSpeechControl: SWT) is left unserved
                continue;
            }
            for (Method m : methods) {
                if (!Modifier.isNative(m.getModifiers()))
                    continue;
                Method target = target(product, m, loader);
                // without one it is left unbound: calling it throws UnsatisfiedLinkError, as a missing engine entry would
                if (target != null)
                    bind(product, m.getName(), signature(m), target.getDeclaringClass(), target, Modifier.isStatic(m.getModifiers()));
            }
        }
    }

    /**
     * The static method serving native m of product: in product's Natives class or, for an
     * instance native overriding one of a superclass, in the nearest superclass's Natives class
     * that serves it (receiver typed as that superclass); null if none does.
     */
    private static Method target(Class<?> product, Method m, ClassLoader loader) {
        boolean isStatic = Modifier.isStatic(m.getModifiers());
        for (Class<?> c = product; c != null; c = isStatic ? null : c.getSuperclass()) {
            List<Class<?>> params = new ArrayList<>();
            if (!isStatic)
                params.add(c);
            params.addAll(List.of(m.getParameterTypes()));
            String pkg = c.getPackageName();
            try {
                return Class.forName("anymodal." + pkg.substring(pkg.lastIndexOf('.') + 1) + "." + c.getSimpleName()
                        + "Natives", false, loader).getDeclaredMethod(m.getName(), params.toArray(new Class<?>[0]));
            } catch (ClassNotFoundException | NoSuchMethodException notHere) {
                // try the superclass
            }
        }
        return null;
    }

    static String signature(Method m) {
        StringBuilder s = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes())
            s.append(descriptor(p));
        return s.append(')').append(descriptor(m.getReturnType())).toString();
    }

    private static String descriptor(Class<?> c) {
        if (c.isArray())
            return c.getName().replace('.', '/');
        if (!c.isPrimitive())
            return "L" + c.getName().replace('.', '/') + ";";
        return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class).indexOf(c)));
    }
}
