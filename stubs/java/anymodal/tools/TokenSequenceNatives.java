/* Stand-in engine (not product code): TokenSequence, over a Tokens state. */
package anymodal.tools;

import anymodal.Handles;
import com.jalmevan.xcalibur.tools.TokenSequence;

public final class TokenSequenceNatives {
    private TokenSequenceNatives() {
    }

    static int getLength(TokenSequence self) {
        return Handles.<Tokens>get(self).tokens.size();
    }
}
