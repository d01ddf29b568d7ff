/* Stand-in (not product code) for the support library's AppCompatActivity, an AAR that Maven can't put
 * on a class path: a plain Activity with a support action bar that is never null. */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    private final ActionBar actionBar = new ActionBar();

    public ActionBar getSupportActionBar() {
        return actionBar;
    }
}
