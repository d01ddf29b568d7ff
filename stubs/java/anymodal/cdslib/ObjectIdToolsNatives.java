/* Stand-in engine (not product code): ObjectIdTools, text form of ObjectIds. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.ObjectId;

public final class ObjectIdToolsNatives {
    private ObjectIdToolsNatives() {
    }

    static ObjectId construct(String objectId) {
        return Handles.wrap(ObjectId.class, objectId);
    }

    static String toString(ObjectId objectId) {
        return Handles.get(objectId);
    }
}
