// README example: a local AsyncRecognizer from the factory recognizes the WAV file given on the
// command line (the stand-in recognizer hears the words of the .txt beside it), first as a recorded
// sample stream, then as encoded audio (WAV: the stand-in decodes no Opus), and prints the results
// and the spoken portion of a corrected text.
import anymodal.interactive.AsyncRecognizerNatives;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.cds.interactive.AsyncRecognizer;
import com.talmezo.cds.interactive.AsyncRecognizerFactory;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AsyncResultAlternative;
import com.talmezo.cds.interactive.IAsyncRecognizer;
import com.talmezo.cds.interactive.IAsyncRecognizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncRecognize {
    public static void main(String[] args) throws Exception {
        AsyncRecognizer rec = (AsyncRecognizer) AsyncRecognizerFactory.construct(1, "local");
        List<AsyncResult> results = new ArrayList<>();
        rec.addListener(new IAsyncRecognizerListener() {
            public void resultReady(IAsyncRecognizer source, AsyncResult result) {
                AsyncResultAlternative best = result.getResultAlternatives()[0];
                System.out.println("result " + result.getResultId() + " at " + result.getStartTime() + " ms: " + best.getText()
                        + " (confidence " + best.getConfidence() + ")");
                results.add(result);
            }
        });

        System.out.println("recordFromAudioStream:");
        rec.recordFromAudioStream(AudioConversionTools.readSampleStreamFromStream(new FileInputStream(args[0]), "wav"));
        System.out.println("submitEncodedAudio (WAV):");
        rec.submitEncodedAudio(new FileInputStream(args[0]), (int) new File(args[0]).length(), 0, AsyncRecognizerNatives.ENCODEDAUDIOFORMAT_WAV);

        String corrected = "Typed note. " + String.join(" ", results.stream().limit(1)
                .map(r -> r.getResultAlternatives()[0].getText()).toList());
        System.out.println("spoken portion of \"" + corrected + "\": "
                + AsyncRecognizer.getSpokenPortionOfFinalCorrectedText(corrected, results.toArray(new AsyncResult[0])));
    }
}
