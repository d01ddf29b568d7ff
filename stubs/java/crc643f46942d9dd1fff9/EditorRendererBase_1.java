/* Stand-in (not product code) for the Java peer of Xamarin.Forms' EditorRendererBase<TControl>: a
 * ViewRenderer_2 that watches its control's text; here the watcher does nothing. */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.TextWatcher;
import android.util.AttributeSet;

public abstract class EditorRendererBase_1 extends ViewRenderer_2 implements mono.android.IGCUserPeer, TextWatcher, NoCopySpan {
    public EditorRendererBase_1(Context context) {
        super(context);
    }

    public EditorRendererBase_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorRendererBase_1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
