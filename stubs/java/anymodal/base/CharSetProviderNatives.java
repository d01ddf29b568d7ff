/* Stand-in engine (not product code): CharSetProvider, java.nio.charset.Charset.forName. */
package anymodal.base;

import java.nio.charset.Charset;

public final class CharSetProviderNatives {
    private CharSetProviderNatives() {
    }

    static Charset charSetForName(String name) {
        return Charset.forName(name);
    }
}
