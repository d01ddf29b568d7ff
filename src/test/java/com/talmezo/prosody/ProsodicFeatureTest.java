/*
 * Loads a prosody pipeline from an XML config, then checks the output of each named feature and of
 * a normalizer, before and after its statistics are reset.
 */
package com.talmezo.prosody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.VectorFloat;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import org.junit.Test;

public class ProsodicFeatureTest {

    private static double[] eval(Document doc, String id, int dim) throws Throwable {
        return ((ProsodicFeature) doc.forName(id).getObject(true)).eval(0, 0, dim);
    }

    /** The pipeline of a config file over a source contour, each feature evaluated. */
    @Test
    public void pipelineFromXmlEvaluatesEachFeature() throws Throwable {
        Document doc = new Document("examples/prosody");
        new Parser(doc).parse("examples/prosody/pipeline.xml");

        assertArrayEquals(new double[] {1, 3, 6, 10, 15}, eval(doc, "pitch", 0), 1e-9);
        assertArrayEquals(new double[] {2, 3, 4, 5}, eval(doc, "delta", 0), 1e-9);
        // Each smooth value is the mean of a pitch value and the one before it, for example (6 +
        // 10) / 2 = 8.
        assertArrayEquals(new double[] {1, 2, 4.5, 8, 12.5}, eval(doc, "smooth", 0), 1e-9);
        assertArrayEquals(new double[] {3, 6}, eval(doc, "cut", 0), 1e-9);
        assertArrayEquals(new double[] {4}, eval(doc, "rising", 0), 1e-9);
        assertArrayEquals(new double[] {3, 6, 10}, eval(doc, "steep", 0), 1e-9);
        assertArrayEquals(new double[] {1, 2, 4.5, 8, 12.5}, eval(doc, "merged", 1), 1e-9);
        // Dimension 0 of moments is the pitch mean, 35 / 5 = 7; dimension 1 is the mean squared
        // deviation, 126 / 5 = 25.2.
        assertArrayEquals(new double[] {7}, eval(doc, "moments", 0), 1e-9);
        assertArrayEquals(new double[] {25.2}, eval(doc, "moments", 1), 1e-9);

        ProsodicFeatureNorm norm = (ProsodicFeatureNorm) doc.forName("norm").getObject(true);
        assertArrayEquals(new double[] {1, 3, 4, 8, 10 / Math.sqrt(11.5)}, norm.eval(0, 0, 0), 1e-6);
        norm.update();
        VectorFloat mean = norm.getMean();
        norm.clear();
        norm.setMean(mean);
        norm.setDoVN(false);
        // With the mean kept and variance normalization off, the first two values are pitch minus
        // 7: 1 - 7 and 3 - 7.
        assertArrayEquals(new double[] {-6, -4}, java.util.Arrays.copyOf(norm.eval(0, 0, 0), 2), 1e-6);
    }
}
