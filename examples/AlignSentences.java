// README example: aligns two sentences given on the command line and pretty-prints the alignment.
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.AlignmentResult;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.FloatCost;
import com.jalmevan.xcalibur.tools.MultiSequenceAlignmentTools.PairwiseAlignCost;
import com.jalmevan.xcalibur.tools.scoring.AlignmentToken;
import com.jalmevan.xcalibur.tools.scoring.AlignmentToken.TokenType;

import java.util.ArrayList;
import java.util.List;

public class AlignSentences {
    public static void main(String[] args) {
        AlignmentResult<String, FloatCost> r = MultiSequenceAlignmentTools.align(args[0], args[1], new PairwiseAlignCost<String>());
        List<AlignmentToken> tokens = new ArrayList<>();
        for (Integer[] col : r.alignment_) {
            String[] ref = (col[0] == null) ? new String[0] : new String[] {r.wordSeqArray_.get(0).get(col[0])};
            String[] hyp = (col[1] == null) ? new String[0] : new String[] {r.wordSeqArray_.get(1).get(col[1])};
            TokenType type = (col[0] == null) ? TokenType.INS : (col[1] == null) ? TokenType.DEL
                    : ref[0].equals(hyp[0]) ? TokenType.COR : TokenType.SUB;
            tokens.add(new AlignmentToken(type, ref, hyp));
        }
        System.out.print(MultiSequenceAlignmentTools.prettyPrint(List.<AlignmentToken[]>of(tokens.toArray(new AlignmentToken[0])),
                null, null, MultiSequenceAlignmentTools.defaultTitles_.subList(0, 2), 72, null));
        System.out.println("cost " + r.cost_);
    }
}
