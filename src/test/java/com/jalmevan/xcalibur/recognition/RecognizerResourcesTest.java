/*
 * Parses an example XML resources file into a document and pulls out a dictionary and a recognizer
 * context config by name. It then round-trips the config through a binary file. The config is
 * written with saveObject on an object output stream and read back through the constructor that
 * takes an object input stream, so the assertions check that values written by one come back
 * through the other.
 */
package com.jalmevan.xcalibur.recognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecognizerResourcesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A dictionary and a RecognizerContextConfig from XML; the config saved and restored keeps its values. */
    @Test
    public void dictionaryAndConfigFromXmlConfigSurvivesSaveAndRestore() throws Throwable {
        Document doc = new Document("examples/recognition");
        new Parser(doc).parse("examples/recognition/resources.xml");

        Dictionary dictionary = (Dictionary) doc.forName("dictionary").getObject(true);
        // The dictionary is probed with one pronunciation it holds and one it lacks.
        assertTrue(dictionary.hasPronunciation("h @ l o"));
        assertFalse(dictionary.hasPronunciation("h e l d"));

        RecognizerContextConfig config = (RecognizerContextConfig) doc.forName("config").getObject(true);
        // Changed before saving; the restored values are checked against fixed numbers, not
        // against this instance.
        config.setSpeedVsAccuracy(0.25f);
        File saved = tmp.newFile("config.bin");
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(saved.getPath()));
        config.saveObject(os);
        // The output stream is closed before the same file is opened for reading, so the written
        // bytes are in the file first.
        os.close();
        ObjectInputStream is = new ObjectInputStream(new FileInputStream(saved.getPath()));
        RecognizerContextConfig restored = new RecognizerContextConfig(is);
        is.close();

        // Every restored float except beam width must match exactly; beam width gets a small
        // tolerance.
        assertEquals(18f, restored.getLmWeight(), 0);
        assertEquals(1f, restored.getDictWeight(), 0);
        assertEquals(40, restored.getLookAheadN());
        assertEquals(0.3f, restored.getFillerCost(), 0);
        assertEquals(140f, restored.getBeamWidth(), 1e-4);
        assertEquals(15, restored.getTopN());
        assertArrayEquals(new String[] {"period", "comma"}, restored.getAutoPunctTokens());
    }
}
