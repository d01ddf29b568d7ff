package com.talmezo.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows how loud the microphone hears the room now, to help the user reduce the noise around. */
public class MMNoiseReduction extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setPadding(24, 24, 24, 24);
        // The level is read once at creation and the text never updates; a level of 0.423 shows as
        // 42%.
        view.setText(String.format(java.util.Locale.US, "Audio level: %d%%", Math.round(100 * MMInteractive.getInstance().getAudioLevel())));
        setContentView(view);
    }
}
