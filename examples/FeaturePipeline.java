// README example: runs the MFCC pipeline of examples/feature/mfcc.xml over a WAV file given on the
// command line and prints the frame count, the dimension and the first frame.
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.audio.AudioConversionTools;
import com.talmezo.audio.ISampleStream;

public class FeaturePipeline {
    public static void main(String[] args) throws Throwable {
        Document doc = new Document("examples/feature");
        new Parser(doc).parse("examples/feature/mfcc.xml");
        Feature mfcc = (Feature) doc.forName("mfcc").getObject(true);

        ISampleStream audio = AudioConversionTools.readSampleStreamFromStream(new FileInputStream(args[0]), "wav");
        mfcc.reset(audio);
        FeatureFrame first = new FeatureFrame();
        int frameN = 0;
        while (mfcc.nextFrame()) {
            if (frameN++ == 0)
                mfcc.getCurrentFrame(first);
        }
        System.out.println(frameN + " frames of " + mfcc.getDimN() + " values at " + mfcc.getFramesPerSecond() + " per second");
        StringBuilder b = new StringBuilder("first frame:");
        for (int i = 0; frameN > 0 && i < first.getDimN(); i++)
            b.append(String.format(" %.3f", first.get(i)));
        System.out.println(b);
    }
}
