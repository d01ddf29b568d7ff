/* Stand-in (not product code) for Xamarin.Forms' FormsViewGroup (FormsViewGroup.jar, shipped in the
 * Xamarin.Forms NuGet, not in a Maven registry): the ViewGroup at the root of every renderer. It lays
 * out nothing itself, and ignores touches while input transparent. */
package com.xamarin.forms.platform.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class FormsViewGroup extends ViewGroup {
    boolean inputTransparent;

    public FormsViewGroup(Context context) {
        super(context);
    }

    public FormsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormsViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void measureAndLayout(int widthMeasureSpec, int heightMeasureSpec, int l, int t, int r, int b) {
        measure(widthMeasureSpec, heightMeasureSpec);
        layout(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    protected void setInputTransparent(boolean value) {
        inputTransparent = value;
    }

    protected boolean getInputTransparent() {
        return inputTransparent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !inputTransparent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !inputTransparent && super.onTouchEvent(ev);
    }
}
