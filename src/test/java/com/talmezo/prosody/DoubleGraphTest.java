/*
 * Paints the plot from DoubleGraph.showFrame for eight values into a 640 by 480 image, for ranges
 * above zero, below zero and across zero. For each range it checks that every value's red dot
 * appears in that value's column.
 */
package com.talmezo.prosody;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Opens plot windows; needs a display (Xvfb in CI). */
public class DoubleGraphTest {

    /** Every value's dot lies inside the window, whatever the sign of the range. */
    @Test
    public void curveLiesInsideTheWindow() throws Exception {
        double[][] ranges = {{0, 10}, {-10, -2}, {-5, 5}};
        for (double[] r : ranges) {
            double[] data = new double[8];
            for (int i = 0; i < data.length; i++)
                data[i] = r[0] + (r[1] - r[0]) * (i + 1) / (data.length + 1);

            JFrame[] frame = new JFrame[1];
            BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = DoubleGraph.showFrame(data, r[0], r[1]);
                java.awt.Component graph = frame[0].getContentPane().getComponent(0);
                graph.setSize(640, 480);
                graph.paint(image.getGraphics());
                frame[0].dispose();
            });

            int dots = 0;
            for (int i = 0; i < data.length; i++) {
                boolean found = false;
                // The 640-pixel width is split into 80-pixel columns, one per value, and only the
                // first four pixels of each column are searched, over the full height.
                for (int x = i * 80; x < i * 80 + 4; x++)
                    for (int y = 0; y < 480; y++)
                        found |= image.getRGB(x, y) == Color.red.getRGB();
                dots += found ? 1 : 0;
            }
            assertTrue("range " + r[0] + ".." + r[1] + ": " + dots + " dots", dots == data.length);
        }
    }
}
