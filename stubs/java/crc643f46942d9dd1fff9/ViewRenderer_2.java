/* Stand-in (not product code) for the Java peer of Xamarin.Forms' ViewRenderer<TView, TNativeView>: a
 * plain view group that hosts the native control a renderer gives it (setNativeControl, as C#'s
 * SetNativeControl) and lays it out over its whole area. No natives; focus changes are ignored. */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ViewRenderer_2 extends VisualElementRenderer_1 implements mono.android.IGCUserPeer, View.OnFocusChangeListener {
    /** The hosted native control, or null. */
    protected View control;

    public ViewRenderer_2(Context context) {
        super(context);
    }

    public ViewRenderer_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewRenderer_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Makes v the only child, the control this renderer shows. */
    public void setNativeControl(View v) {
        removeAllViews();
        control = v;
        if (v != null)
            addView(v);
    }

    public View getControl() {
        return control;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (control != null) {
            control.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            control.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
