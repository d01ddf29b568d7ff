/* Stand-in (not product code) for the Java peer of Xamarin.Forms' EntryRenderer (single-line text). */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class EntryRenderer extends EntryRendererBase_1 implements mono.android.IGCUserPeer {
    public EntryRenderer(Context context) {
        super(context);
    }

    public EntryRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
