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

    static boolean hasSameTokens(TokenSequence self, TokenSequence other) {
        return Handles.<Tokens>get(self).tokens.equals(Handles.<Tokens>get(other).tokens);
    }
}
