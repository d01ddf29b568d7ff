/*
 * Stand-in engine (not product code): the state of a TokenSequence and its subclasses: the
 * tokens' texts in order.
 */
package anymodal.tools;

import java.util.ArrayList;
import java.util.List;

public class Tokens {
    public final List<String> tokens;

    public Tokens(List<String> tokens) {
        this.tokens = new ArrayList<>(tokens);
    }

    @Override
    public String toString() {
        return String.join(" ", tokens);
    }
}
