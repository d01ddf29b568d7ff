/*
 * Stand-in engine (not product code): IGraph, a word graph over a dictionary, kept as an FsmGraph.
 * load reads the stand-in's compiled graph format to the end of the stream: UTF-8 text in the
 * AT&T FSM text form, one item a line, blank lines and lines starting with # skipped:
 *   from to word [cost]   an arc (states are numbers, from lower to higher; word a dictionary word)
 *   state [cost]          a final state
 * The initial state is the source of the first arc; a cost left out is 0.
 */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.word.VocabBase;
import com.talmezo.recognition.IGraph;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class IGraphNatives {
    /** The state of an IGraph: its dictionary (a DictionaryBaseNatives.Words) and its FsmGraph's state. */
    public static final class Network {
        public final DictionaryBaseNatives.Words dictionary;
        public Object fsm;

        Network(DictionaryBaseNatives.Words dictionary, Object fsm) {
            this.dictionary = dictionary;
            this.fsm = fsm;
        }
    }

    private IGraphNatives() {
    }

    /** An empty FsmGraph. */
    static FsmGraph emptyFsm() {
        return new FsmGraph(new VocabBase());
    }

    static void load(IGraph self, ObjectInputStream is) throws IOException {
        Network graph = Handles.get(self);
        FsmGraph fsm = emptyFsm();
        String[] lines = new String(Handles.<DataInputStream>get(is).readAllBytes(), StandardCharsets.UTF_8).split("\r?\n");
        boolean first = true;
        for (int n = 0; n < lines.length; n++) {
            String[] t = lines[n].trim().split("\\s+");
            if (t[0].isEmpty() || t[0].startsWith("#"))
                continue;
            try {
                if (t.length <= 2) {
                    fsm.setCost(Integer.parseInt(t[0]), (t.length == 2) ? Float.parseFloat(t[1]) : 0);
                    continue;
                }
                if (graph.dictionary == null || !graph.dictionary.words().contains(t[2]))
                    throw new IllegalArgumentException("word '" + t[2] + "' is not in the dictionary");
                int from = Integer.parseInt(t[0]);
                fsm.put(from, t[2], (t.length > 3) ? Float.parseFloat(t[3]) : 0, Integer.parseInt(t[1]));
                if (first)
                    fsm.setInitial(from);
                first = false;
            } catch (IllegalArgumentException e) {
                throw new IOException("graph line " + (n + 1) + ": " + e.getMessage(), e);
            }
        }
        graph.fsm = Handles.get(fsm);
    }
}
