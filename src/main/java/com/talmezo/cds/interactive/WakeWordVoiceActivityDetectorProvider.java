package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.recognition.ObjectDescriptor;

/**
 * This IVoiceActivityDetectorProvider searches for wake word Vads in the specified
 * directory and extracts one of the compatible wake word Vads. 
 */
public class WakeWordVoiceActivityDetectorProvider extends IVoiceActivityDetectorProvider{
    /**
     * Fallback constructor
     */
    protected WakeWordVoiceActivityDetectorProvider(long refObj) {
        // Wraps an existing native provider given by its handle.
        super(refObj);
    }

    /** Creates a WakeWordVoiceActivityDetectorProvider . */
    public static native long WakeWordVoiceActivityDetectorProvider_(IStorageManager converter);
    /**
     * The storage manager is passed to the native provider, which uses it as its storage for wake
     * word Vads.
     */
    public WakeWordVoiceActivityDetectorProvider(IStorageManager converter) {
        super(WakeWordVoiceActivityDetectorProvider_(converter));
    }

    /**
     * Returns true iff a Vad matching the passed parameters is or can be made
     * available.
     * 
     * @param dir
     *            the source directory to search the wake word recognizer in e.g.
     *            "\\MultipleRecognizerManager\\master\\ELW"
     * @param locale
     *            the locale e.g. "en-US".
     * @param micName
     *            the microphoneName e.g. "The SDS Mic".
     * @param codeVersion
     *            the wakeWordRecognizerCodeVersion
     * @return true iff the passed wakeWordRecognizerDir contains a compatible
     *         wakeWordVoiceActivityDetector for the passed codeVersion.
     */
    @Override
    public native boolean isVoiceActivityDetectorAvailable(String dir, String locale, String micName, com.talmezo.cds.cdslib.CodeVersion codeVersion);
     
    /**
     * Creates a VoiceActivityDetector. If no compatible wake word Vad is found in the
     * passed directory null is returned.
     * @param dir the source directory to search the wake word recognizer in e.g. "\\MultipleRecognizerManager\\master\\ELW"
     * @param locale the locale e.g. "en-US".
     * @param microphone the microphone name
     * @param iAudioConfigId the audio configuration id
     * @return the extracted wake word Vad, or null if none is compatible.
     */
    public native com.talmezo.audio.IVoiceActivityDetector extractWakeWordVadFromMostCompatibleRecognizer(String dir, String locale, String microphone, int iAudioConfigId);
     
    /**
     * Stores the passed wake word Vad in this WakeWordVoiceActivityDetectorProvider.
     * @return true on success false otherwise
     */
    public native boolean storeWakeWordVad(com.talmezo.audio.IVoiceActivityDetector t);
    
    /**
     * Returns descriptors of the wake word Vads in the directory that fit the locale, microphone
     * and version range.
     */
    public native ObjectDescriptor[] getCompatibleWakeWordVadDescriptors(String dir, String locale, String microphoneName, com.talmezo.cds.cdslib.CodeVersion versionRange);
    
    /**
     * Note that microphoneName comes before locale here, the reverse of the other methods, so
     * arguments are easily swapped. minimumPostWakeWordListenGeneration sets a lower bound on that
     * generation for the Vad returned.
     */
    public native com.talmezo.audio.IVoiceActivityDetector getBestCompatibleVadFromWakeWordVadDir(String wakeWordVadDir, String microphoneName, String locale, com.talmezo.cds.cdslib.CodeVersion versionRange, int minimumPostWakeWordListenGeneration);
}
