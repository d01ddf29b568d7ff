/*
 * Parses src/test/resources/connect/modelers.xml before each test and builds objects by name: a
 * DnnModeler whose log priors and garbage model follow its priors file, an RnnModeler2 with its
 * shift and frame count, a "kaldi" entry that must be rejected, and an SCG optimizer with its
 * settings.
 */
package com.jalmevan.xcalibur.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import org.junit.Before;
import org.junit.Test;

public class ModelerTest {
    private Document doc_;

    @Before
    public void parse() throws Throwable {
        doc_ = new Document("src/test/resources/connect");
        new Parser(doc_).parse("src/test/resources/connect/modelers.xml");
    }

    /** A modeler from XML; its log priors and garbage model follow the priors file. */
    @Test
    public void modelerPriorsAndGarbageModelFollowThePriorsFile() throws Throwable {
        DnnModeler m = (DnnModeler) doc_.forName("dnn").getObject(true);
        // A prior of 0.25 at index 1 is stored as its natural log, about -1.386.
        assertEquals((float) Math.log(0.25), anymodal.Handles.<anymodal.base.VectorFloatNatives.Values>get(m.getLogPriors()).values_[1], 1e-6);
        assertEquals(2, m.getGarbageModelIndex());
        assertEquals(2.5f, m.getGarbageModelCost(), 0);
        RnnModeler2 r = (RnnModeler2) doc_.forName("rnn").getObject(true);
        // The rnn entry is expected to report -1 as its garbage model index.
        assertEquals(-1, r.getGarbageModelIndex());
        assertEquals(3, r.getTargetShift());
        assertEquals(50, r.getComputeScoresFrameN());
    }

    @Test
    public void garbageModelMustBeAmongTheModels() throws Throwable {
        try {
            // Building "kaldi" must throw IllegalArgumentException before fail() is reached, and
            // its message must mention "noise".
            doc_.forName("kaldi").getObject(true);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("noise"));
        }
    }

    @Test
    public void scgDescriptorBuildsAnScgOptimizer() throws Throwable {
        OptimizerSCG o = (OptimizerSCG) doc_.forName("scg").getObject(true);
        assertEquals(20, o.getEpochN());
        // A tolerance of 0 demands exact equality.
        assertEquals(0.1, o.getValP(), 0);
        assertEquals(1, o.getBatchN());
    }
}
