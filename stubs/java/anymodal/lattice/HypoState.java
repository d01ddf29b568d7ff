/*
 * Stand-in engine (not product code): the state of a Hypo: items in frame order, each a word or
 * filler over frames from..to (to inclusive) made of inst segments (start frame and inst name),
 * and whether the hypothesis is complete.
 */
package anymodal.lattice;

import java.util.ArrayList;
import java.util.List;

public final class HypoState {
    public static final class Item {
        public final String word;
        public final boolean filler;
        public final int from;
        public final int to;
        /** The start frames of the item's inst segments, the first being from. */
        public final int[] starts;
        public final String[] insts;

        public Item(String word, boolean filler, int from, int to, int[] starts, String[] insts) {
            this.word = word;
            this.filler = filler;
            this.from = from;
            this.to = to;
            this.starts = starts;
            this.insts = insts;
        }
    }

    public final List<Item> items = new ArrayList<>();
    public final boolean complete;

    public HypoState(boolean complete) {
        this.complete = complete;
    }
}
