// README example: the AME speech control drives an editor object, here the ezjcom stand-in's
// JComObject, over COM: a local recognizer recognizes the WAV file given on the command line (the
// stand-in recognizer hears the words of the .txt beside it), the control inserts the result and
// runs a command, and the editor's COM calls are printed. Needs the SWT jar on the class path.
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.IAmeSpeechControl;
import com.talmezo.cds.interactive.IAmeSpeechControlListener;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizerListener;

import ezjcom.JComObject;

import java.util.ArrayList;
import java.util.List;

public class AmeControl {
    public static void main(String[] args) throws Exception {
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        List<AsyncResult> results = new ArrayList<>();
        rec.addListener(new IAsyncRecognizerListener() {
            public void resultReady(IAsyncRecognizer source, AsyncResult result) {
                results.add(result);
            }
        });
        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(args[0]), "wav"));

        IAmeSpeechControl control = AsyncRecognizerFactory.constructAmeSpeechControl();
        control.addListener(new IAmeSpeechControlListener() {
        });
        JComObject editor = new JComObject(3);
        control.connect(rec, editor);
        control.initializeDocument("<document><p>Findings:</p></document>");
        for (AsyncResult result : results)
            control.insertDictatedTextWithTimestamps(result, 250);
        control.execCommand("new paragraph");
        control.disconnect();
        for (String call : editor.getCalls())
            System.out.println("editor: " + call);
    }
}
