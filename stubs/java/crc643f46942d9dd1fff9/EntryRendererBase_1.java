/* Stand-in (not product code) for the Java peer of Xamarin.Forms' EntryRendererBase<TControl>: a
 * ViewRenderer_2 that watches its control's text and editor actions; here the watcher does nothing
 * and no editor action is handled. */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public abstract class EntryRendererBase_1 extends ViewRenderer_2
        implements mono.android.IGCUserPeer, TextWatcher, NoCopySpan, TextView.OnEditorActionListener {
    public EntryRendererBase_1(Context context) {
        super(context);
    }

    public EntryRendererBase_1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryRendererBase_1(Context context, AttributeSet attrs, int defStyle) {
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

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
