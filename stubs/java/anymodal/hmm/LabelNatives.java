/*
 * Stand-in engine (not product code): Label, the items of one utterance's LabelState.
 * mapHmms takes the models of the newest HmmMap over the label's InstMap. modelScore reads the
 * feature's frames from where it is (just reset on the audio) and sums, over the frames outside
 * the hypothesis's filler items, the score of frame t under the model of the inst of the item
 * covering t (the last item starting at or before t): {sum, frames scored}.
 * toHypoWithFillerInsts: a word's items make one hypothesis item, except those whose inst name
 * starts with a filler prefix, each a filler item (named by its inst) of its own; an item runs to
 * the frame before the next one, the last to Integer.MAX_VALUE (the end of the audio).
 * No LabelFilter is ever built here, so a filter that is not null is refused.
 */
package anymodal.hmm;

import anymodal.Handles;
import com.jalmevan.xcalibur.hmm.Label;
import anymodal.base.VectorFloatNatives.Values;
import anymodal.lattice.HypoState;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.hmm.LabelFilter;
import com.jalmevan.xcalibur.hmm.LabelItemIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.lattice.Hypo;

import java.util.ArrayList;
import java.util.List;

public final class LabelNatives {
    private LabelNatives() {
    }

    static void addInst(Label self, int frame, int inst) {
        Handles.<LabelState>get(self).addInst(frame, inst);
    }

    static LabelItemIterator begin(Label self) {
        return Handles.wrap(LabelItemIterator.class, new LabelItemIteratorNatives.Position(Handles.get(self)));
    }

    static void mapHmms(Label self) {
        LabelState label = Handles.get(self);
        label.models = HmmMapNatives.over(label.insts);
    }

    static float[] modelScore(Label self, Feature feature, LabelFilter filter, Hypo hypo) {
        LabelState label = Handles.get(self);
        noFilter(filter);
        if (label.models == null)
            throw new IllegalStateException("Label.modelScore: the insts are not mapped to HMMs (mapHmms)");
        List<HypoState.Item> fillers = new ArrayList<>();
        for (HypoState.Item item : (hypo == null) ? List.<HypoState.Item>of() : Handles.<HypoState>get(hypo).items)
            if (item.filler)
                fillers.add(item);
        FeatureFrame frame = new FeatureFrame();
        double score = 0;
        int frameN = 0, i = -1;
        for (int t = 0; feature.nextFrame(); t++) {
            while (i + 1 < label.items.size() && label.items.get(i + 1).frame <= t)
                i++;
            if (i < 0 || inFiller(fillers, t))
                continue;
            feature.getCurrentFrame(frame);
            score += label.models.costs(Handles.<Values>get(frame).values_)[label.items.get(i).inst];
            frameN++;
        }
        return new float[] { (float) score, frameN };
    }

    static Hypo toHypoWithFillerInsts(LabelMap labelMap, Label label, String[] fillerInstPrefixes) {
        LabelState.Map_ map = Handles.get(labelMap);
        List<LabelState.Item> items = Handles.<LabelState>get(label).items;
        HypoState hypo = new HypoState(true);
        for (int i = 0; i < items.size(); ) {
            boolean filler = isFiller(map.insts.name(items.get(i).inst), fillerInstPrefixes);
            int j = i + 1;
            while (!filler && j < items.size() && !items.get(j).wordStart
                    && !isFiller(map.insts.name(items.get(j).inst), fillerInstPrefixes))
                j++;
            int[] starts = new int[j - i];
            String[] insts = new String[j - i];
            for (int k = i; k < j; k++) {
                starts[k - i] = items.get(k).frame;
                insts[k - i] = map.insts.name(items.get(k).inst);
            }
            hypo.items.add(new HypoState.Item(filler ? insts[0] : map.vocab.word(items.get(i).word), filler,
                    items.get(i).frame, (j < items.size()) ? items.get(j).frame - 1 : Integer.MAX_VALUE, starts, insts));
            i = j;
        }
        return Handles.wrap(Hypo.class, hypo);
    }

    static Hypo toHypoWithFillerInsts(LabelMap labelMap, Label label, String[] fillerInstPrefixes, LabelFilter filter) {
        noFilter(filter);
        return toHypoWithFillerInsts(labelMap, label, fillerInstPrefixes);
    }

    private static boolean inFiller(List<HypoState.Item> fillers, int t) {
        for (HypoState.Item f : fillers)
            if (f.from <= t && t <= f.to)
                return true;
        return false;
    }

    private static boolean isFiller(String inst, String[] prefixes) {
        for (String p : (prefixes == null) ? new String[0] : prefixes)
            if (inst.startsWith(p))
                return true;
        return false;
    }

    private static void noFilter(LabelFilter filter) {
        if (filter != null)
            throw new UnsupportedOperationException("the stand-in engine applies no LabelFilter");
    }
}
