/*
 * Stand-in engine (not product code): typed reading of values kept as text (Properties, object
 * descriptors). A value is a float when Float.parseFloat takes it, an int when Integer.parseInt
 * does, a boolean when it is "true" or "false" (any case); reading a missing or mistyped value
 * throws IllegalArgumentException.
 */
package anymodal.util;

public final class Values {
    private Values() {
    }

    public static boolean isFloat(String v) {
        try {
            Float.parseFloat(String.valueOf(v).trim());
            return v != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInt(String v) {
        try {
            Integer.parseInt(String.valueOf(v).trim());
            return v != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isBoolean(String v) {
        return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equalsIgnoreCase("false"));
    }

    public static float toFloat(String key, String v) {
        if (!isFloat(v))
            throw new IllegalArgumentException("no float value of " + key + ": " + v);
        return Float.parseFloat(v.trim());
    }

    public static int toInt(String key, String v) {
        if (!isInt(v))
            throw new IllegalArgumentException("no int value of " + key + ": " + v);
        return Integer.parseInt(v.trim());
    }

    public static boolean toBoolean(String key, String v) {
        if (!isBoolean(v))
            throw new IllegalArgumentException("no boolean value of " + key + ": " + v);
        return Boolean.parseBoolean(v.trim());
    }
}
