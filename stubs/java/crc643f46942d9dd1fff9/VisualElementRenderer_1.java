/* Stand-in (not product code) for the Java peer of Xamarin.Forms' VisualElementRenderer<TElement>: a
 * plain FormsViewGroup. The real peer binds its Android overrides to C#; this one has no natives, so
 * measure, layout, draw and touch are the ViewGroup's. */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;

import com.xamarin.forms.platform.android.FormsViewGroup;

public abstract class VisualElementRenderer_1 extends FormsViewGroup implements mono.android.IGCUserPeer {
    private java.util.ArrayList<Object> refList;

    public VisualElementRenderer_1(Context context) {
        super(context);
    }

    public VisualElementRenderer_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualElementRenderer_1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void monodroidAddReference(Object obj) {
        if (refList == null)
            refList = new java.util.ArrayList<>();
        refList.add(obj);
    }

    @Override
    public void monodroidClearReferences() {
        if (refList != null)
            refList.clear();
    }
}
