/* Stand-in (not product code) for the support library's ActionBar: it keeps the display options it is given. */
package android.support.v7.app;

public class ActionBar {
    private boolean homeAsUp, showHome;

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        homeAsUp = enabled;
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        showHome = enabled;
    }
}
