/* Stand-in engine (not product code): UserWord, {written, spoken, priority, type, weight}. */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.UserWord;

public final class UserWordNatives {
    private UserWordNatives() {
    }

    static String getWritten(UserWord self) {
        return Handles.<String[]>get(self)[0];
    }

    static String getSpoken(UserWord self) {
        return Handles.<String[]>get(self)[1];
    }

    static String getPriority(UserWord self) {
        return Handles.<String[]>get(self)[2];
    }

    static String getType(UserWord self) {
        return Handles.<String[]>get(self)[3];
    }

    static float getWeight(UserWord self) {
        return Float.parseFloat(Handles.<String[]>get(self)[4]);
    }
}
