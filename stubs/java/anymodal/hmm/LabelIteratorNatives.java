/* Stand-in engine (not product code): LabelIterator, a label's position in a LabelMap. */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;

public final class LabelIteratorNatives {
    private LabelIteratorNatives() {
    }

    static final class Position {
        final LabelState.Map_ map;
        int pos;

        Position(LabelState.Map_ map, int pos) {
            this.map = map;
            this.pos = pos;
        }

        /** To the label of key, or past the end when there is none. */
        boolean find(String key) {
            int i = map.keys.indexOf(key);
            pos = (i < 0) ? map.keys.size() : i;
            return i >= 0;
        }

        LabelState label() {
            if (pos >= map.keys.size())
                throw new IllegalStateException("LabelIterator: past the last label");
            return map.labels.get(map.keys.get(pos));
        }
    }

    static boolean find(LabelIterator self, String key) {
        return Handles.<Position>get(self).find(key);
    }

    static Label getLabel(LabelIterator self) {
        return Handles.wrap(Label.class, Handles.<Position>get(self).label());
    }

    static LabelMap getLabelMap(LabelIterator self) {
        return Handles.wrap(LabelMap.class, Handles.<Position>get(self).map);
    }

    static boolean isNull(LabelIterator self) {
        Position p = Handles.get(self);
        return p.pos >= p.map.keys.size();
    }

    static void next(LabelIterator self) {
        Handles.<Position>get(self).pos++;
    }
}
