/* Stand-in engine (not product code): CdsProperty, an Accounts.Property. A new one is an empty
 * STRING property. An OBJECT property's value is the ObjectId of its oid (getObjectValue); its
 * text value (getValue) is "". getObjectValue of the other types is a String, Integer or Boolean. */
package anymodal.cdslib;

import anymodal.Handles;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.CdsProperty.CdsPropertyTypes;

public final class CdsPropertyNatives {
    private CdsPropertyNatives() {
    }

    private static Accounts.Property p(CdsProperty self) {
        return Handles.get(self);
    }

    static long CdsProperty_() {
        return Handles.add(new Accounts.Property("", CdsPropertyTypes.STRING.intValue(), ""));
    }

    static String getName(CdsProperty self) {
        return p(self).name;
    }

    static void setName(CdsProperty self, String name) {
        p(self).name = name;
    }

    static int getType(CdsProperty self) {
        return p(self).type;
    }

    static String getValue(CdsProperty self) {
        return p(self).type == CdsPropertyTypes.OBJECT.intValue() ? "" : p(self).value;
    }

    static void setValue(CdsProperty self, String value) {
        p(self).value = value;
    }

    static Object getObjectValue(CdsProperty self) {
        Accounts.Property p = p(self);
        switch (CdsPropertyTypes.valueOf(p.typeName())) {
        case OBJECT:
            return ObjectIdToolsNatives.construct(p.value);
        case INT:
            return Integer.valueOf(p.value.strip());
        case BOOL:
            return Boolean.valueOf(p.value.strip());
        default:
            return p.value;
        }
    }
}
