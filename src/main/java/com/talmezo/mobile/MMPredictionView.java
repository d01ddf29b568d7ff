/*
 * Shows up to three prediction strings in child TextViews and lets a vertical drag pick one.
 * onTouchEvent remembers where the finger went down in yTouch. While the finger moves, it shifts
 * all three texts by the clamped drag distance and colours the slot that would be chosen black. On
 * release it passes that slot's text to delegate.predictionSelected, clears every slot and calls
 * resetView to restore colours and the top margins captured by initVariables. The child lookup is
 * retried whenever mPrediction1 is still null, so the children must exist before the first touch
 * or reset.
 */
package com.talmezo.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** internal, used for displaying up to three predictions for user selection.
 * A tap picks the first prediction, a full swipe down the second, a full swipe up the third.
 */
class MMPredictionView extends LinearLayout {
	/**
	 * Puts the view back in its resting state: first slot black, others gray, and every slot at
	 * the top margin recorded by initVariables, undoing any offset applied during ACTION_MOVE. The
	 * children's layout params must be FrameLayout.LayoutParams for the casts to succeed.
	 */
	void resetView() {
		if(mPrediction1 ==null){
			initVariables();
		}
		mPrediction1.setTextColor(Color.BLACK);
		mPrediction2.setTextColor(Color.GRAY);
		mPrediction3.setTextColor(Color.GRAY);
		
		FrameLayout.LayoutParams 
		layoutParams1 = (FrameLayout.LayoutParams) mPrediction1.getLayoutParams(),
		layoutParams2 = (FrameLayout.LayoutParams) mPrediction2.getLayoutParams(),
		layoutParams3 = (FrameLayout.LayoutParams) mPrediction3.getLayoutParams()	;
		layoutParams1.topMargin = this.topMargin1;
		layoutParams2.topMargin = topMargin2;
		layoutParams3.topMargin = topMargin3;
		mPrediction1.setLayoutParams(layoutParams1);
		mPrediction2.setLayoutParams(layoutParams2);
		mPrediction3.setLayoutParams(layoutParams3);
	}
	TextView mPrediction1;
	TextView mPrediction2;
	TextView mPrediction3;
	boolean landscape = false;
	/**
	 * Y of the most recent ACTION_DOWN, kept between events so later MOVE and UP events measure
	 * the drag from it.
	 */
	float yTouch = 0f;
	/**
	 * Resting top margins of the three slots, zero until initVariables finds the children;
	 * ACTION_MOVE adds the drag to these and resetView restores them.
	 */
	int topMargin1 = 0, topMargin2 = topMargin1, topMargin3 = topMargin2;
	/**
	 * Receives the chosen text; when null, a release only resets the view.
	 */
	public MMPredictionViewListener delegate;
	
	public MMPredictionView(Context context) {
		super(context);
		initVariables();
	}
	public MMPredictionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariables();
	}
	public MMPredictionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVariables();
	}
	public MMPredictionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initVariables();
	}

	/**
	 * Looks the children up by ID inside this view, so it finds nothing until they are added.
	 * Margins are read only when the first slot is found, and then the other two are assumed
	 * present as well.
	 */
	private void initVariables() {

			mPrediction1 = (TextView) findViewById(R.id.mm_toolbar_prediction1);
			mPrediction2 = (TextView) findViewById(R.id.mm_toolbar_prediction2);
			mPrediction3 = (TextView) findViewById(R.id.mm_toolbar_prediction3);
			
			if (mPrediction1!=null){
				topMargin1 = ((FrameLayout.LayoutParams) mPrediction1.getLayoutParams()).topMargin;
				topMargin2 = ((FrameLayout.LayoutParams) mPrediction2.getLayoutParams()).topMargin;
				topMargin3 = ((FrameLayout.LayoutParams) mPrediction3.getLayoutParams()).topMargin;
			}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float yDown = 0f,yMove = 0f, touchPixelsTranslate = 0f;
		if (mPrediction1 ==null){
			initVariables();
		}
		// Only ACTION_DOWN moves the reference point; every other action measures its drag from
		// the last down position.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			yDown = event.getY(); 
			yTouch = yDown;
		}
		yMove = event.getY();
		touchPixelsTranslate = yMove-yTouch;
		// the drag distance is clamped to half the view height in either direction
		int middleIdx = getHeight()/2;
		// Clamping makes a full swipe land exactly on ±middleIdx. For example, with a height of
		// 100, middleIdx is 50, so a drag of +70 becomes 50 and counts as a full swipe down, while
		// +49 does not.
		if (touchPixelsTranslate > middleIdx){
			touchPixelsTranslate=middleIdx;
		}
		if (touchPixelsTranslate < -middleIdx){
			touchPixelsTranslate=-middleIdx;
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL){
			resetView();
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			if (null != delegate){
				String alternate = "";
				// The clamped value must equal ±middleIdx exactly, so the finger must travel at
				// least half the height. A move under 2 px counts as a tap on slot one, and
				// anything in between selects nothing. With a height of 120: 60 px down picks slot
				// two, 1.5 px picks slot one, and 30 px picks none.
				if (touchPixelsTranslate == middleIdx){
                    alternate = mPrediction2.getText().toString();
                } else if (touchPixelsTranslate == -middleIdx){
                    alternate = mPrediction3.getText().toString();
                } else if (Math.abs(touchPixelsTranslate) < 2){
                    alternate = mPrediction1.getText().toString();
                }
                // An empty string means no gesture matched or the chosen slot had no text, so
                // nothing is sent and the slots keep their text.
                if (!alternate.isEmpty()) {
                    delegate.predictionSelected(alternate);
                    mPrediction1.setText("");
                    mPrediction2.setText("");
                    mPrediction3.setText("");
                }
			}
			// Runs after every release, whether or not anything was chosen and even when delegate
			// is null.
			resetView();
		}else if (event.getAction() == MotionEvent.ACTION_MOVE){
			FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mPrediction1.getLayoutParams(),
			layoutParams2 = (FrameLayout.LayoutParams) mPrediction2.getLayoutParams(),
			layoutParams3 = (FrameLayout.LayoutParams) mPrediction3.getLayoutParams()	;

			// The fractional part is dropped, so the margins move in whole pixels.
			int intTranslate = (int)touchPixelsTranslate;
			layoutParams1.topMargin = topMargin1 + intTranslate;
			
			layoutParams2.topMargin = topMargin2 + intTranslate;
			layoutParams3.topMargin = topMargin3 + intTranslate;
			
			// These colour rules mirror the release rules, so the black slot always previews what
			// lifting the finger would select.
			if (touchPixelsTranslate ==middleIdx) {
				mPrediction1.setTextColor(Color.GRAY);
				mPrediction2.setTextColor(Color.BLACK);
				mPrediction3.setTextColor(Color.GRAY);
			}else if(touchPixelsTranslate ==-middleIdx){
				mPrediction1.setTextColor(Color.GRAY);
				mPrediction2.setTextColor(Color.GRAY);
				mPrediction3.setTextColor(Color.BLACK);
			}else{
				mPrediction1.setTextColor(Color.BLACK);
				mPrediction2.setTextColor(Color.GRAY);
				mPrediction3.setTextColor(Color.GRAY);
			}
			// Re-setting the params requests a new layout so the changed margins show up.
			mPrediction1.setLayoutParams(layoutParams1);
			mPrediction2.setLayoutParams(layoutParams2);
			mPrediction3.setLayoutParams(layoutParams3);
		}
		// Consuming every event, including ACTION_DOWN, keeps the MOVE and UP events for this
		// gesture coming to this view.
		return true;
	}

	/**
	 * Entries past the third are ignored, and shorter arrays leave the later slots empty. For
	 * example, {"a","b"} gives slot one "a", slot two "b" and slot three "". A null or empty array
	 * leaves all three slots cleared.
	 */
	public void setPredictions(String[] rgPredictions) {
		// Resetting first and clearing every slot, so no earlier text stays in a slot this array does not fill.
		this.resetView();
		mPrediction1.setText("");
		mPrediction2.setText("");
		mPrediction3.setText("");
		if (null == rgPredictions || rgPredictions.length == 0){
			return;
		}
		if (rgPredictions.length >= 3) {
			mPrediction1.setText(rgPredictions[0]);
			mPrediction2.setText(rgPredictions[1]);
			mPrediction3.setText(rgPredictions[2]);
		}
		else
		if (rgPredictions.length == 2){
			mPrediction1.setText(rgPredictions[0]);
			mPrediction2.setText(rgPredictions[1]);
		}
		else
		if (rgPredictions.length == 1){
			mPrediction1.setText(rgPredictions[0]);
		}
	}
}
