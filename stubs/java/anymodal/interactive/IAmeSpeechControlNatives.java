/*
 * Stand-in engine (not product code): IAmeSpeechControl, the engine's side of AME's speech control.
 * connect2 takes the editor object out of the Global Interface Table by its cookie (the ezjcom
 * stand-in's table, JComObject.getInterfaceFromGlobal, as the engine does with the Windows GIT) and
 * keeps it, with the recognizer, until disconnect. The document natives are forwarded to it as COM
 * calls of the same name, in the order they come: InitializeDocument(xml), FinalizeDocument(),
 * InsertDictatedTextWithTimestamps(text, startTime, audioLength, playbackTime) and
 * InsertNormalWithTimestamps(commandOrNormalText, startTime, audioLength, playbackTime) with the
 * result's text, start and length in ms, UpdateCaretPositionAfter(resultId), ExecCommand(command),
 * ExecCommand2(command, confidence). Without an editor they throw IllegalStateException. Listener
 * adapters are kept (IAmeSpeechControlListener declares no events). Settings and properties are
 * stored as given, in the control (not sent to the editor); one never set reads false, 0 or null.
 */
package anymodal.interactive;

import anymodal.Handles;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.JavaEventBridge;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.IAmeSpeechControl;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import ezjcom.JComObject;
import ezjcom.JComVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IAmeSpeechControlNatives {
    private IAmeSpeechControlNatives() {
    }

    /** An IAmeSpeechControl: the connected editor and recognizer, the listener adapters' bridges. */
    static final class Control {
        JComObject editor;
        IAsyncRecognizer recognizer;
        final List<JavaEventBridge> bridges = new ArrayList<>();
        final Map<String, Object> settings = new HashMap<>();
    }

    static void addListener_(IAmeSpeechControl self, RefObject listener) {
        Control c = Handles.get(self);
        synchronized (c) {
            c.bridges.add(Handles.<JavaEventBridge>get(listener));
        }
    }

    static void connect2(IAmeSpeechControl self, IAsyncRecognizer recognizer, int cookie) {
        JComObject editor = JComObject.getInterfaceFromGlobal(cookie);
        if (editor == null)
            throw new IllegalArgumentException("no AME speech control in the Global Interface Table under " + cookie);
        if (recognizer == null)
            throw new IllegalArgumentException("no recognizer");
        Control c = Handles.get(self);
        synchronized (c) {
            c.editor = editor;
            c.recognizer = recognizer;
        }
    }

    static void disconnect(IAmeSpeechControl self) {
        Control c = Handles.get(self);
        synchronized (c) {
            c.editor = null;
            c.recognizer = null;
        }
    }

    static void initializeDocument(IAmeSpeechControl self, String XmlImageOfDocument) {
        call(self, "InitializeDocument", XmlImageOfDocument);
    }

    static void finalizeDocument(IAmeSpeechControl self) {
        call(self, "FinalizeDocument");
    }

    static void insertDictatedTextWithTimestamps(IAmeSpeechControl self, AsyncResult recognized, int playbackTime) {
        Recognition.Result r = result(recognized);
        call(self, "InsertDictatedTextWithTimestamps", r.text, r.startTime, r.lengthMs, playbackTime);
    }

    static void insertNormalWithTimestamps(IAmeSpeechControl self, String commandOrNormalText, AsyncResult recognized, int playbackTime) {
        Recognition.Result r = result(recognized);
        call(self, "InsertNormalWithTimestamps", commandOrNormalText, r.startTime, r.lengthMs, playbackTime);
    }

    static void updateCaretPositionAfter(IAmeSpeechControl self, AsyncResult recognized) {
        call(self, "UpdateCaretPositionAfter", result(recognized).id);
    }

    static void execCommand(IAmeSpeechControl self, String command) {
        call(self, "ExecCommand", command);
    }

    static void execCommand2(IAmeSpeechControl self, String command, int commandConfidence) {
        call(self, "ExecCommand2", command, commandConfidence);
    }

    // settings, stored as given

    static boolean getAllCapsOnToCapslockKeyState(IAmeSpeechControl self) {
        return (Boolean) setting(self, "AllCapsOnToCapslockKeyState", false);
    }

    static void setAllCapsOnToCapslockKeyState(IAmeSpeechControl self, boolean on) {
        store(self, "AllCapsOnToCapslockKeyState", on);
    }

    static boolean getAudioReplacementEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "AudioReplacementEnabled", false);
    }

    static void setAudioReplacementEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "AudioReplacementEnabled", enable);
    }

    static boolean getCaretBrowsingEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "CaretBrowsingEnabled", false);
    }

    static void setCaretBrowsingEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "CaretBrowsingEnabled", enable);
    }

    static float getCommandConfidenceThreshold(IAmeSpeechControl self) {
        return (Float) setting(self, "CommandConfidenceThreshold", 0f);
    }

    static void setCommandConfidenceThreshold(IAmeSpeechControl self, float confidenceThreshold) {
        store(self, "CommandConfidenceThreshold", confidenceThreshold);
    }

    static boolean getCommandsEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "CommandsEnabled", false);
    }

    static void setCommandsEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "CommandsEnabled", enable);
    }

    static boolean getCorrectionCommandsEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "CorrectionCommandsEnabled", false);
    }

    static void setCorrectionCommandsEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "CorrectionCommandsEnabled", enable);
    }

    static boolean getDictationEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "DictationEnabled", false);
    }

    static void setDictationEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "DictationEnabled", enable);
    }

    static boolean getDisableAlternativeMethodForStructureListCreation(IAmeSpeechControl self) {
        return (Boolean) setting(self, "DisableAlternativeMethodForStructureListCreation", false);
    }

    static void setDisableAlternativeMethodForStructureListCreation(IAmeSpeechControl self, boolean skip) {
        store(self, "DisableAlternativeMethodForStructureListCreation", skip);
    }

    static boolean getFormFillingFieldsEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "FormFillingFieldsEnabled", false);
    }

    static void setFormFillingFieldsEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "FormFillingFieldsEnabled", enable);
    }

    static boolean getSqrListItemCreationEnabled(IAmeSpeechControl self) {
        return (Boolean) setting(self, "SqrListItemCreationEnabled", false);
    }

    static void setSqrListItemCreationEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "SqrListItemCreationEnabled", enable);
    }

    static int getMaxAsyncResults(IAmeSpeechControl self) {
        return (Integer) setting(self, "MaxAsyncResults", 0);
    }

    static void setMaxAsyncResults(IAmeSpeechControl self, int numberofResults) {
        store(self, "MaxAsyncResults", numberofResults);
    }

    static void setFormFillingFieldToolTipEnabled(IAmeSpeechControl self, boolean enable) {
        store(self, "FormFillingFieldToolTipEnabled", enable);
    }

    static String getProperty(IAmeSpeechControl self, String key) {
        return (String) setting(self, "property " + key, null);
    }

    static void setProperty(IAmeSpeechControl self, String key, String Value) {
        store(self, "property " + key, Value);
    }

    private static Object setting(IAmeSpeechControl self, String name, Object unset) {
        Control c = Handles.get(self);
        synchronized (c) {
            return c.settings.getOrDefault(name, unset);
        }
    }

    private static void store(IAmeSpeechControl self, String name, Object value) {
        Control c = Handles.get(self);
        synchronized (c) {
            c.settings.put(name, value);
        }
    }

    private static Recognition.Result result(AsyncResult recognized) {
        Recognition.Result r = Handles.get(recognized);
        if (r == null)
            throw new IllegalArgumentException("no result");
        return r;
    }

    /** Calls method of the connected editor with args, each as a variant. */
    private static void call(IAmeSpeechControl self, String method, Object... args) {
        Control c = Handles.get(self);
        JComObject editor;
        synchronized (c) {
            editor = c.editor;
        }
        if (editor == null)
            throw new IllegalStateException("not connected to an AME speech control");
        JComVariant[] v = new JComVariant[args.length];
        for (int i = 0; i < args.length; i++)
            v[i] = new JComVariant(args[i]);
        editor.JComCallMethod(method, v);
    }
}
