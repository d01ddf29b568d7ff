/* Stand-in (not product code) for the Java peer of Xamarin.Forms' EditorRenderer (multi-line text). */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class EditorRenderer extends EditorRendererBase_1 implements mono.android.IGCUserPeer {
    public EditorRenderer(Context context) {
        super(context);
    }

    public EditorRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
