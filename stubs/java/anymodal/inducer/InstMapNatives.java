/* Stand-in engine (not product code): InstMap, over an InstMapState read from its text file. */
package anymodal.inducer;

import anymodal.Handles;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class InstMapNatives {
    private InstMapNatives() {
    }

    static long InstMap_(String fileName) {
        try {
            return Handles.add(InstMapState.load(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static int concatenateDesc(InstMap self, String desc, String instName) {
        return Handles.<InstMapState>get(self).concatenate(desc, instName);
    }

    static int forName(InstMap self, String name) {
        return Handles.<InstMapState>get(self).forName(name);
    }

    static Inst getAt(InstMap self, int index) {
        InstMapState map = Handles.get(self);
        if (index < 0 || index >= map.size())
            throw new IndexOutOfBoundsException("InstMap: no inst " + index);
        return Handles.wrap(Inst.class, new InstNatives.At(index));
    }

    static Inst[] getAt(InstMap self, int[] indices) {
        Inst[] insts = new Inst[indices.length];
        for (int i = 0; i < indices.length; i++)
            insts[i] = getAt(self, indices[i]);
        return insts;
    }

    static int getAttribIndex(InstMap self, String attrib) {
        return Handles.<InstMapState>get(self).attribIndex(attrib);
    }

    static int[] getIndices(InstMap self, Inst[] insts) {
        int[] r = new int[insts.length];
        for (int i = 0; i < insts.length; i++)
            r[i] = Handles.<InstNatives.At>get(insts[i]).index;
        return r;
    }

    static int[] getIndices(InstMap self, String instNames) {
        return Handles.<InstMapState>get(self).indices(instNames);
    }

    static String toString(InstMap self, int index) {
        return Handles.<InstMapState>get(self).name(index);
    }
}
