/* Stand-in engine (not product code): AppendingDeriveString, a derivation rule: a word of baseClass gives a word of derivedClass, the word with suffix appended. */
package anymodal.recognition;

import anymodal.Handles;

public final class AppendingDeriveStringNatives {
    /** The state of an AppendingDeriveString. */
    public static final class Rule {
        public final String name;
        public final String baseClass;
        public final String derivedClass;
        public final String suffix;

        Rule(String name, String baseClass, String derivedClass, String suffix) {
            this.name = name;
            this.baseClass = baseClass;
            this.derivedClass = derivedClass;
            this.suffix = suffix;
        }
    }

    private AppendingDeriveStringNatives() {
    }

    static long AppendingDeriveString_(String name, String baseClass, String derivedClass, String suffix) {
        return Handles.add(new Rule(name, baseClass, derivedClass, suffix));
    }
}
