/* Stand-in (not product code) for the support library's LocaleListCompat: the platform LocaleList. */
package android.support.v4.os;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    private final LocaleList list;

    private LocaleListCompat(LocaleList list) {
        this.list = list;
    }

    public static LocaleListCompat getAdjustedDefault() {
        // Needs API 24, unlike the real class.
        return new LocaleListCompat(LocaleList.getAdjustedDefault());
    }

    public Locale get(int index) {
        return list.get(index);
    }
}
