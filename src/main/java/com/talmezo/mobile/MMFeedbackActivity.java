/*
 * Activity that shows MMFeedbackFragment over the whole content area.
 */
package com.talmezo.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.talmezo.mobile.ui.mmfeedback.MMFeedbackFragment;

/** Holds the feedback screen. */
public class MMFeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content, MMFeedbackFragment.newInstance()).commit();
    }
}
