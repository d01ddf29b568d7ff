// README example: builds the prosody pipeline of a config file and prints each feature evaluated
// over the contour given on the command line. Arguments: <config.xml> <value>...
import com.talmezo.cds.cdslib.Library;
import com.talmezo.prosody.ProsodicFeature;
import com.talmezo.prosody.ProsodicFeatureMerge;
import com.talmezo.prosody.ProsodicFeatureMoments;
import com.talmezo.prosody.ProsodicFeatureSource;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.File;
import java.util.Arrays;

public class ProsodyPipeline {
    public static void main(String[] args) throws Throwable {
        Library.init();
        File config = new File(args[0]);
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());

        double[] contour = new double[args.length - 1];
        for (int i = 1; i < args.length; i++)
            contour[i - 1] = Double.parseDouble(args[i]);
        doc.forName("pitch").setObject(ProsodicFeatureSource.construct(contour));

        for (String id : new String[] {"pitch", "delta", "smooth", "cut", "rising", "steep", "merged", "moments", "norm"}) {
            ProsodicFeature feature = (ProsodicFeature) doc.forName(id).getObject(true);
            int dims = (feature instanceof ProsodicFeatureMoments) ? 4 : (feature instanceof ProsodicFeatureMerge) ? 2 : 1;
            for (int d = 0; d < dims; d++)
                System.out.println(id + "[" + d + "] = " + Arrays.toString(feature.eval(0, 0, d)));
        }
    }
}
