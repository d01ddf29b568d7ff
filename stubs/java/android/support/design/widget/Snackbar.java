/* Stand-in (not product code) for the design library's Snackbar: shows its text as a Toast and keeps
 * the last text shown. */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;

    /** The text of the last Snackbar shown. */
    public static CharSequence lastShown;

    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    /**
     * Shows a Toast, where the design library draws a bar.
     */
    public void show() {
        lastShown = text;
        Toast.makeText(view.getContext(), text, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
