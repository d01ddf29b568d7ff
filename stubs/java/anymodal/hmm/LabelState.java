/*
 * Stand-in engine (not product code): the states of a LabelMap and its Labels, read from a text
 * label file (gzip when the name ends in .gz): "label key" starts the label of utterance key, each
 * further line is an item "startFrame inst [word]", an item with a word starting that word;
 * # comments and blank lines are skipped.
 */
package anymodal.hmm;

import anymodal.inducer.InstMapState;
import anymodal.word.VocabState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class LabelState {
    /** An inst from its start frame on, in a word; wordStart on the first item of a word. */
    static final class Item {
        final int frame;
        final int word;
        int inst;
        final boolean wordStart;

        Item(int frame, int word, int inst, boolean wordStart) {
            this.frame = frame;
            this.word = word;
            this.inst = inst;
            this.wordStart = wordStart;
        }
    }

    /** The labels of a file by utterance key, in file order. */
    static final class Map_ {
        final InstMapState insts;
        final VocabState vocab;
        final Map<String, LabelState> labels = new LinkedHashMap<>();
        final List<String> keys = new ArrayList<>();

        Map_(InstMapState insts, VocabState vocab) {
            this.insts = insts;
            this.vocab = vocab;
        }
    }

    final InstMapState insts;
    final List<Item> items = new ArrayList<>();
    /** The models of the insts, after Label.mapHmms. */
    HmmMapNatives.Models models;

    LabelState(InstMapState insts) {
        this.insts = insts;
    }

    /** Sets the inst of the item starting at frame, or adds one there to the word of the item before. */
    void addInst(int frame, int inst) {
        if (inst < 0 || inst >= insts.size())
            throw new IndexOutOfBoundsException("Label: no inst " + inst);
        int i = 0;
        while (i < items.size() && items.get(i).frame < frame)
            i++;
        if (i < items.size() && items.get(i).frame == frame)
            items.get(i).inst = inst;
        else if (i == 0)
            throw new IllegalArgumentException("Label: no word at frame " + frame);
        else
            items.add(i, new Item(frame, items.get(i - 1).word, inst, false));
    }

    static Map_ load(String fileName, VocabState vocab, InstMapState insts) throws IOException {
        Map_ map = new Map_(insts, vocab);
        try (InputStream raw = Files.newInputStream(Paths.get(fileName));
             BufferedReader in = new BufferedReader(new InputStreamReader(
                     fileName.endsWith(".gz") ? new GZIPInputStream(raw) : raw, StandardCharsets.UTF_8))) {
            LabelState label = null;
            int lineN = 0;
            for (String line; (line = in.readLine()) != null; ) {
                lineN++;
                String[] t = line.trim().split("\\s+");
                if (t[0].isEmpty() || t[0].startsWith("#"))
                    continue;
                String where = fileName + ":" + lineN + ": ";
                if (t[0].equals("label")) {
                    if (t.length != 2 || map.labels.containsKey(t[1]))
                        throw new IOException(where + "expected 'label <new key>'");
                    label = new LabelState(insts);
                    map.labels.put(t[1], label);
                    map.keys.add(t[1]);
                    continue;
                }
                if (label == null || t.length < 2 || t.length > 3)
                    throw new IOException(where + "expected 'startFrame inst [word]' after a 'label' line");
                int frame;
                try {
                    frame = Integer.parseInt(t[0]);
                } catch (NumberFormatException e) {
                    throw new IOException(where + "bad start frame '" + t[0] + "'");
                }
                int inst = insts.find(t[1]);
                Item last = label.items.isEmpty() ? null : label.items.get(label.items.size() - 1);
                if (inst < 0)
                    throw new IOException(where + "no inst '" + t[1] + "'");
                if (last != null && frame <= last.frame)
                    throw new IOException(where + "start frames must increase");
                if (t.length == 3)
                    label.items.add(new Item(frame, vocab.add(t[2]), inst, true));
                else if (last == null)
                    throw new IOException(where + "the first item of a label needs a word");
                else
                    label.items.add(new Item(frame, last.word, inst, false));
            }
        }
        return map;
    }
}
