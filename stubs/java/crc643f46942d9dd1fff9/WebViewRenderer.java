/* Stand-in (not product code) for the Java peer of Xamarin.Forms' WebViewRenderer. */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

public class WebViewRenderer extends ViewRenderer_2 implements mono.android.IGCUserPeer {
    public WebViewRenderer(Context context) {
        super(context);
    }

    public WebViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
