/* Stand-in (not product code): ezjcom's COM VARIANT, holding an int or an object. */
package ezjcom;

public class JComVariant {
    private final Object value_;

    public JComVariant(Object value) {
        value_ = value;
    }

    public JComVariant(int value) {
        value_ = value;
    }

    public int getInt() {
        return ((Number) value_).intValue();
    }
}
