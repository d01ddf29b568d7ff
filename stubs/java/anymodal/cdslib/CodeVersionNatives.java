/* Stand-in engine (not product code): CodeVersion, its state the version text. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.CodeVersion;

public final class CodeVersionNatives {
    /** The stand-in engine's own build version. */
    public static final String BUILD = "10.4.1.0";

    private CodeVersionNatives() {
    }

    /** A CodeVersion of the text version; null for null. */
    public static CodeVersion of(String version) {
        return Handles.wrap(CodeVersion.class, version);
    }

    /** The text of a CodeVersion; null for null. */
    public static String text(CodeVersion v) {
        return Handles.get(v);
    }

    static CodeVersion getCodeVersion() {
        return of(BUILD);
    }

    static String toString(CodeVersion self) {
        return text(self);
    }
}
