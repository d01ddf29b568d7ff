/*
 * Builds a single text of help lines from MMInteractive and shows it in a scrolling view.
 */
package com.talmezo.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** Lists what can be said: the active fields' commands and the abbreviations ("mm_extra_mode_all"). */
public class MMHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        append(text, MMInteractive.getInstance().helpForActiveFields());
        // Abbreviations are added only for this exact extra value; a missing extra or any other
        // value shows the field commands alone.
        if ("mm_extra_mode_all".equals(getIntent().getStringExtra("mm_extra_mode")))
            append(text, MMInteractive.getInstance().helpForAbbreviations());
        TextView view = new TextView(this);
        // These are raw pixels, so the margin is not scaled to screen density.
        view.setPadding(24, 24, 24, 24);
        view.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
    }

    private static void append(StringBuilder text, MMHelp help) {
        // Each entry becomes one line, "from → to"; for example, from "period" and to "." give
        // "period → .".
        for (MMHelpEntry e : help.entries)
            text.append(e.from).append(" \u2192 ").append(e.to).append('\n');
    }
}
