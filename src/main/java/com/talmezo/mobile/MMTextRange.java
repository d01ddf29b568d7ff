/*
 * Holds a pair of text positions with value equality, so ranges can be compared and hashed by
 * start and end alone.
 */
package com.talmezo.mobile;

/** A range of text positions, start to end. */
public class MMTextRange {
    public int start;
    public int end;

    public MMTextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MMTextRange && ((MMTextRange) o).start == start && ((MMTextRange) o).end == end;
    }

    @Override
    public int hashCode() {
        // Example: start 2 and end 5 hash to 31*2+5 = 67.
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
