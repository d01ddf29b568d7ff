// README example: builds the recognizer resources of the config file given on the command line
// (examples/recognition/resources.xml) through its Configurations component, then prints the
// dictionary's words with their prons and the values of the recognizer-context config.
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.recognition.ConfigurationsTools;
import com.jalmevan.xcalibur.recognition.Dictionary;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;
import com.jalmevan.xcalibur.xml.Document;

import java.io.File;

public class RecognizerResources {
    /**
     * Needs the config file path as args[0]; with no argument the array access throws before
     * anything is printed.
     */
    public static void main(String[] args) throws Throwable {
        Document doc = ConfigurationsTools.parseXmlFile(new File(args[0]), "configurations");
        // The same parsed document serves both lookups, so the dictionary and the
        // recognizer-context config below come from one file.
        Dictionary dictionary = ConfigurationsTools.constructSingleComponent(doc, "configurations", Dictionary.class);

        System.out.println("dictionary " + dictionary.getName() + ":");
        InstMap insts = dictionary.getDict().getInstMap();
        // The loop starts at begin(), advances with next() and ends once isNull() is true, so an
        // empty dictionary prints only the header line.
        for (DictIterator it = dictionary.getDict().begin(); !it.isNull(); it.next()) {
            StringBuilder pron = new StringBuilder();
            // Each entry gets a leading space, so two entries printing as a and b give "-> a b"
            // after the word.
            for (int inst : it.getArray())
                pron.append(' ').append(insts.toString(inst));
            System.out.println("  " + it.getWord() + " ->" + pron);
        }

        // The element named config comes from the same document; if its object is not a
        // RecognizerContextConfig the cast throws ClassCastException.
        RecognizerContextConfig config = (RecognizerContextConfig) doc.forName("config").getObject(true);
        System.out.println("config at speedVsAccuracy " + config.getSpeedVsAccuracy() + ": lmWeight " + config.getLmWeight()
                + ", dictWeight " + config.getDictWeight() + ", lookAheadN " + config.getLookAheadN()
                + ", fillerCost " + config.getFillerCost() + ", beamWidth " + config.getBeamWidth()
                + ", topN " + config.getTopN() + ", autoPunctTokens " + String.join(" ", config.getAutoPunctTokens()));
    }
}
