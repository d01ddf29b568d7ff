/* Stand-in (not product code): ezjcom's COM VARIANT, holding an int, a string, an object or nothing. */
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

    Object value() {
        return value_;
    }

    @Override
    public String toString() {
        return String.valueOf(value_);
    }
}
