/* Stand-in engine (not product code): ObjectId, its state the id text. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.ObjectId;

public final class ObjectIdNatives {
    private ObjectIdNatives() {
    }

    static String toString(ObjectId self) {
        return Handles.get(self);
    }
}
