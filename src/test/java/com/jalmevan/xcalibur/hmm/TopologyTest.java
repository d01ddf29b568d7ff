/*
 * Tests that topology elements in an XML config register in a TopoMap built over an InstMap. Four
 * elements of three topology classes refer to the map through TOPOS, and each element's text, or
 * its Item children's text, lists its insts. The test forces every element to be built before it
 * reads the map. It then checks insts and costs by name, the per-item costs of TopoDurSkip, a
 * repeated name, and a lookup of a missing name.
 */
package com.jalmevan.xcalibur.hmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TopologyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Package prefix for the class attributes.
     */
    private static final String HMM = "com.jalmevan.xcalibur.hmm.";
    /**
     * The args block that passes the TopoMap to each topology element.
     */
    private static final String TOPOS = "<args><ref idref='topos'/></args>";

    /**
     * Topologies from XML (with Item children for TopoDurSkip) land in the TopoMap with
     * their costs; a second definition of a name reuses the first.
     */
    @Test
    public void topologiesFromXmlLandInTheTopoMap() throws Throwable {
        // k uses two insts, a one and t three, matching the topologies below.
        Files.writeString(tmp.newFile("insts.txt").toPath(), "k_b phone=k\nk_e phone=k\na phone=a\nt_b phone=t\nt_m phone=t\nt_e phone=t\n");
        File config = tmp.newFile("topos.xml");
        Files.writeString(config.toPath(), "<config>\n"
                + " <InstMap id='insts' class='com.jalmevan.xcalibur.inducer.InstMap' href='insts.txt'/>\n"
                + " <TopoMap id='topos' class='" + HMM + "TopoMap'><args><ref idref='insts'/></args></TopoMap>\n"
                + " <TopoFwd id='k' class='" + HMM + "TopoFwd' name='k' loopCost='0.5' fwdCost='1.5'>" + TOPOS + "k_b k_e</TopoFwd>\n"
                + " <TopoDurFwd id='a' class='" + HMM + "TopoDurFwd' name='a' loopCost='0.25'>" + TOPOS + "a</TopoDurFwd>\n"
                + " <TopoDurSkip id='t' class='" + HMM + "TopoDurSkip' name='t'>" + TOPOS + "\n"
                + "  <Item class='" + HMM + "TopoDurSkip$Item' loopCost='1' fwdCost='2' skipCost='3'>t_b t_m</Item>\n"
                + "  <Item class='" + HMM + "TopoDurSkip$Item' loopCost='4' skipCost='5'>t_e</Item>\n"
                + " </TopoDurSkip>\n"
                + " <TopoFwd id='k2' class='" + HMM + "TopoFwd' name='k' loopCost='9'>" + TOPOS + "a</TopoFwd>\n"
                + "</config>");
        Document doc = new Document(config.getParent());
        new Parser(doc).parse(config.getPath());
        // Builds each topology in turn; k2 is built after k, so the name k is already registered
        // when k2 is built.
        for (String id : new String[] {"k", "a", "t", "k2"})
            doc.forName(id).getObject(true);

        TopoMap topos = (TopoMap) doc.forName("topos").getObject(true);
        InstMap insts = topos.getInstMap();
        TopoFwd k = (TopoFwd) topos.get("k");
        // Insts are taken from the element's text in order, as indices into the TopoMap's inst
        // map.
        assertArrayEquals(insts.getIndices("k_b k_e"), k.getInsts());
        assertEquals(0.5f, k.getLoopCost(), 0f);
        assertEquals(1.5f, k.getFwdCost(), 0f);
        // k2 is built as a TopoFwd yet equals k, even though k2 gives its own loopCost of 9 and
        // the inst a.
        assertSame(TopoFwd.class, doc.forName("k2").getObject(false).getClass());
        assertEquals(k, doc.forName("k2").getObject(false));

        // find is used here where get is used above; for a name that is not there, find returns an
        // object whose isNull is true.
        TopoDurFwd a = (TopoDurFwd) topos.find("a");
        assertArrayEquals(new int[] {insts.forName("a")}, a.getInsts());
        assertEquals(0.25f, a.getLoopCost(), 0f);
        // A TopoDurFwd with no fwdCost attribute reports 0.
        assertEquals(0f, a.getFwdCost(), 0f);

        TopoDurSkip t = (TopoDurSkip) topos.get("t");
        assertArrayEquals(insts.getIndices("t_b t_m t_e"), t.getInsts());
        // Rows are inst positions 0 to 2, and the columns are loop, forward and skip cost.
        float[][] costs = new float[3][3];
        for (int i = 0; i < 3; i++)
            costs[i] = new float[] {t.getLoopCost(i), t.getFwdCost(i), t.getSkipCost(i)};
        assertArrayEquals(new float[] {1, 2, 3}, costs[0], 0f);
        // The first Item covers two insts, so positions 0 and 1 both take its costs 1, 2 and 3.
        // The second Item covers t_e alone and has no fwdCost, so its forward cost is 0.
        assertArrayEquals(new float[] {1, 2, 3}, costs[1], 0f);
        assertArrayEquals(new float[] {4, 0, 5}, costs[2], 0f);
        assertTrue(topos.find("none").isNull());
    }
}
