package com.jalmevan.xcalibur.bwi;

import java.util.Map;
import java.util.TreeMap;

/**
 * Trains field detectors: a boundary detector for the begin label, one for the end label, and the
 * histogram of the lengths of the training fields.
 */
public class FieldDetectorFactory {
    private FieldDetectorFactory() {
    }

    /**
     * Trains both boundary detectors with BoundaryDetectorFactory (bias 0). A field is a begin
     * position paired with the first unused end position at or after it, provided that end is not
     * beyond the next begin; unpaired begins and ends are left out of the histogram.
     * @param field the field name
     * @param minEvents see BoundaryDetectorFactory.construct
     * @param maxEvents see BoundaryDetectorFactory.construct
     */
    public static IFieldDetector construct(String field, String beginLabel, String endLabel,
                                           IDocument[] train, int minEvents, int maxEvents)
    throws IllegalArgumentException {
        // One threshold of 0, shared by both training calls.
        float[] thresholds = new float[] {0f};
        BoundaryDetector begin = BoundaryDetectorFactory.train(beginLabel, train, minEvents, maxEvents,
                                                               thresholds);
        BoundaryDetector end = BoundaryDetectorFactory.train(endLabel, train, minEvents, maxEvents,
                                                             thresholds);

        TreeMap<Integer, Integer> histogram = new TreeMap<Integer, Integer>();
        for (int d = 0; d < train.length; d++) {
            int[] begins = train[d].getLabels(beginLabel);
            int[] ends = train[d].getLabels(endLabel);
            int j = 0;
            for (int k = 0; k < begins.length; k++) {
                int b = begins[k];
                // The last begin has no next begin, so any later end may pair with it.
                int nextBegin = (k + 1 < begins.length) ? begins[k + 1] : Integer.MAX_VALUE;
                // Ends before b are left unpaired for good. j only moves forward, so each end
                // pairs at most once; this relies on sorted labels.
                while (j < ends.length && ends[j] < b) {
                    j++;
                }
                // An end exactly at the next begin still pairs. With begins {2, 5} and ends {4,
                // 9}, the lengths are 2 and 4.
                if (j < ends.length && ends[j] <= nextBegin) {
                    // Length is end minus begin in tokens, 0 when both are at one position.
                    histogram.merge(ends[j] - b, 1, Integer::sum);
                    j++;
                }
            }
        }

        int[] lengths = new int[histogram.size()];
        int[] counts = new int[histogram.size()];
        int i = 0;
        // TreeMap iterates in key order, giving the ascending lengths FieldDetector expects.
        for (Map.Entry<Integer, Integer> e : histogram.entrySet()) {
            lengths[i] = e.getKey();
            counts[i] = e.getValue();
            i++;
        }
        return new FieldDetector(field, begin, end, lengths, counts);
    }
}
