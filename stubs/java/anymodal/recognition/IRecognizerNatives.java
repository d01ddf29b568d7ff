/* Stand-in engine (not product code): IRecognizer, over a RecognizerFactoryNatives.Engine state (decoding described there). */
package anymodal.recognition;

import anymodal.Handles;
import anymodal.audio.Frames;
import anymodal.audio.Samples;
import anymodal.recognition.RecognizerFactoryNatives.Context;
import anymodal.recognition.RecognizerFactoryNatives.Engine;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.recognition.IRecognizer;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;
import com.talmezo.recognition.IUserProfile;

import java.util.ArrayList;
import java.util.List;

public final class IRecognizerNatives {
    /** How long decode waits for samples an active source has not got yet. */
    private static final int WAIT_MS = 200;

    private IRecognizerNatives() {
    }

    static IRecognizerContext wrap(Context c) {
        if (c.dictation)
            return Handles.wrap(IRecognizerContextDictation.class, c);
        return Handles.wrap(IRecognizerContextGrammar.class, c);
    }

    static IRecognizerContext[] wrap(List<Context> contexts) {
        IRecognizerContext[] out = new IRecognizerContext[contexts.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = wrap(contexts.get(i));
        return out;
    }

    static IRecognizerContext[] getContexts(IRecognizer self) {
        Engine e = Handles.get(self);
        synchronized (e) {
            return wrap(e.contexts);
        }
    }

    static IRecognizerContext[] decode(IRecognizer self, int frameN, boolean finalize) throws InterruptedException {
        Engine e = Handles.get(self);
        Samples src;
        synchronized (e) {
            src = e.source;
        }
        if (src != null && frameN != 0) {
            long want = (frameN < 0) ? Integer.MAX_VALUE : (long) frameN * Math.max(1, src.rate / 100);
            long deadline = System.currentTimeMillis() + WAIT_MS;
            while (src.active && src.available() < want && System.currentTimeMillis() < deadline)
                Thread.sleep(5);
            src.skip((int) Math.min(want, Integer.MAX_VALUE));
        }
        synchronized (e) {
            List<Context> active = new ArrayList<>();
            boolean fin = finalize || src == null || (!src.active && src.available() == 0);
            int total = (src == null) ? 0 : src.data.length - e.sourceStart;
            double heard = (total <= 0) ? 1 : (src.position - e.sourceStart) / (double) total;
            String[] words = e.words();
            for (Context c : e.contexts) {
                if (!c.active)
                    continue;
                if (frameN != 0 || finalize)
                    c.update(words, heard, fin);
                active.add(c);
            }
            return wrap(active);
        }
    }

    static int getAvailable(IRecognizer self) {
        Engine e = Handles.get(self);
        synchronized (e) {
            return (e.source == null) ? 0 : e.source.available() / Math.max(1, e.source.rate / 100);
        }
    }

    static void setAudioSource(IRecognizer self, IAudioStream audio) {
        Engine e = Handles.get(self);
        synchronized (e) {
            e.source = (audio == null) ? null : Samples.of(Handles.get(audio));
            e.sourceStart = (e.source == null) ? 0 : e.source.position;
            for (Context c : e.contexts)
                c.clear();
        }
    }

    /** Feature streams at their rate; sample streams at 8 kHz up to 8 kHz, else at 16 kHz. */
    static int getSupportedFrameRate(IRecognizer self, IAudioStream audio) {
        Object state = Handles.get(audio);
        if (state instanceof Frames)
            return Math.round(((Frames) state).rate);
        return (Samples.of(state).rate <= 8000) ? 8000 : 16000;
    }

    /** The stand-in recognizer has no detector of its own. */
    static IVoiceActivityDetector getVoiceActivityDetector(IRecognizer self) {
        return null;
    }

    static float getSpeedVsAccuracy(IRecognizer self) {
        return Handles.<Engine>get(self).speedVsAccuracy;
    }

    static void setSpeedVsAccuracy(IRecognizer self, float value) {
        Handles.<Engine>get(self).speedVsAccuracy = value;
    }

    static int getCompleteTimeout(IRecognizer self) {
        return Handles.<Engine>get(self).completeTimeout;
    }

    static void setCompleteTimeout(IRecognizer self, int ms) {
        Handles.<Engine>get(self).completeTimeout = ms;
    }

    static IUserProfile getUserProfile(IRecognizer self) {
        return Handles.<Engine>get(self).userProfile;
    }

    static void setUserProfile(IRecognizer self, IUserProfile profile) {
        Handles.<Engine>get(self).userProfile = profile;
    }

    static void enableAdaptation(IRecognizer self) {
        Engine e = Handles.get(self);
        synchronized (e) {
            e.adapting = true;
            e.adaptationData.clear();
        }
    }

    static void performAdaptation(IRecognizer self) {
        Engine e = Handles.get(self);
        synchronized (e) {
            Object profile = Handles.get(e.userProfile);
            if (profile instanceof IUserProfileNatives.Profile)
                for (String[] tokens : e.adaptationData)
                    ((IUserProfileNatives.Profile) profile).adapted.add(String.join(" ", tokens));
            e.adaptationData.clear();
            e.adapting = false;
        }
    }

    static void removeContext(IRecognizer self, IRecognizerContext context) {
        Engine e = Handles.get(self);
        synchronized (e) {
            e.contexts.remove(Handles.<Context>get(context));
        }
    }
}
