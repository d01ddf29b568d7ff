package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.ArrayList;

/**
 * Detects the fields of one kind: a boundary detector for the field begin, one for the field end,
 * and the histogram of field lengths (in tokens) seen in training.
 */
public class FieldDetector implements IFieldDetector {
    private final String name_;
    private final BoundaryDetector begin_;
    private final BoundaryDetector end_;
    /** The histogram: lengths_[i] tokens were seen counts_[i] times; lengths_ ascending. */
    private final int[] lengths_;
    private final int[] counts_;

    /**
     * @param lengths the field lengths, ascending, each once
     * @param counts how often each length was seen
     */
    FieldDetector(String name, BoundaryDetector begin, BoundaryDetector end, int[] lengths, int[] counts) {
        // Only equal sizes are checked; ascending order and uniqueness are left to the caller.
        if (lengths.length != counts.length) {
            throw new IllegalArgumentException("length histogram: " + lengths.length + " lengths, "
                                               + counts.length + " counts");
        }
        name_ = name;
        begin_ = begin;
        end_ = end;
        // The arrays are copied, so later changes to the caller's arrays do not reach the
        // histogram.
        lengths_ = lengths.clone();
        counts_ = counts.clone();
    }

    /**
     * The vocabulary of the begin detector.
     */
    @Override
    public IDetectorVocab getVocab() {
        // Only the begin detector's vocabulary is returned. replaceVocab gives both detectors the
        // same one.
        return begin_.getVocab();
    }

    @Override
    public void replaceVocab(IDetectorVocab vocab) {
        // Both are switched so that begin and end keep sharing one vocabulary.
        begin_.replaceVocab(vocab);
        end_.replaceVocab(vocab);
    }

    /**
     * The XML element that Descriptor reads back, e.g.
     * <pre>
     * &lt;FieldDetector class="com.jalmevan.xcalibur.bwi.FieldDetector" name="Date" lengths="1 3" counts="4 2"&gt;
     * &lt;BoundaryDetector ... name="FieldBegin_Date" ...&gt;...&lt;/BoundaryDetector&gt;
     * &lt;BoundaryDetector ... name="FieldEnd_Date" ...&gt;...&lt;/BoundaryDetector&gt;
     * &lt;/FieldDetector&gt;
     * </pre>
     * The begin detector comes first, the end detector second.
     * @param vocabId the id of the DetectorVocab element the detectors are to share
     */
    public String toXmlString(String vocabId) {
        StringBuilder s = new StringBuilder();

        // Only the name is escaped; the histogram holds plain integers joined by spaces.
        s.append("<FieldDetector class=\"").append(FieldDetector.class.getName())
         .append("\" name=\"").append(BoundaryDetector.xmlEscape(name_))
         .append("\" lengths=\"").append(join(lengths_))
         .append("\" counts=\"").append(join(counts_)).append("\">\n");
        // The order matters: Descriptor takes the first BoundaryDetector child as the begin
        // detector.
        s.append(begin_.toXmlString(vocabId)).append('\n');
        s.append(end_.toXmlString(vocabId)).append('\n');
        return s.append("</FieldDetector>").toString();
    }

    /**
     * An empty array gives "", which reads back as an empty histogram.
     */
    private static String join(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                s.append(' ');
            s.append(values[i]);
        }
        return s.toString();
    }

    /**
     * Builds a FieldDetector from the element that toXmlString writes: the name (mandatory), the
     * histogram (lengths and counts, default empty) and exactly two BoundaryDetector children,
     * begin then end.
     */
    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String tag, Attributes attr, Node node, Document doc) {
            super(tag, attr, node, doc);
        }

        public Object buildObject(boolean store) throws Throwable {
            String name = getAttribute("name", true);
            int[] lengths = getIntArrayAttribute("lengths");
            int[] counts = getIntArrayAttribute("counts");
            // Missing attributes give an empty histogram. Lists of different sizes are rejected by
            // the constructor.
            if (lengths == null)
                lengths = new int[0];
            if (counts == null)
                counts = new int[0];

            ArrayList<BoundaryDetector> bounds = new ArrayList<BoundaryDetector>();
            NodeList nodeL = getChildNodes();
            int nodeN = nodeL.getLength();
            for (int i = 0; i < nodeN; i++) {
                // Children that build to null are skipped; any other type that is not a
                // BoundaryDetector is an error.
                Object child = buildNode(nodeL.item(i), null, store);
                if (child instanceof BoundaryDetector)
                    bounds.add((BoundaryDetector) child);
                else if (child != null)
                    throw new InstantiationException("FieldDetector '" + name + "': unexpected child "
                                                     + child.getClass().getName());
            }
            if (bounds.size() != 2)
                throw new InstantiationException("FieldDetector '" + name + "': needs 2 BoundaryDetector children, has "
                                                 + bounds.size());

            // Document order decides roles: first child is begin, second is end.
            FieldDetector fd = new FieldDetector(name, bounds.get(0), bounds.get(1), lengths, counts);
            if (store)
                setObject(fd);
            return fd;
        }

        public final Class getType() {
            return FieldDetector.class;
        }
    }
}
