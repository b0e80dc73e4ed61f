package com.zalvavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalvavex.cpb.model.ClickArea;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView whose areas each run their own function when tapped.
 */
public class ClickImageView extends ImageView {

	public interface clickFunction {
		public void onClick();
	}

	private List<ClickArea> areas = new ArrayList<ClickArea>();
	private List<clickFunction> functions = new ArrayList<clickFunction>();

	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addClickFunction(ClickArea area, clickFunction function) {
		areas.add(area);
		functions.add(function);
	}

	/**
	 * A tap runs, in the order they were added, the function of every area that holds its point.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns pixels into the fractions ClickArea expects: x 150 on a 300 px wide view gives
			// 0.5.
			float x = event.getX() / getWidth();
			float y = event.getY() / getHeight();
			for (int i = 0; i < areas.size(); i++) {
				if (areas.get(i).contains(x, y)) {
					functions.get(i).onClick();
				}
			}
		}
		// True for every action, ACTION_DOWN too, so the view keeps getting the gesture up to its
		// ACTION_UP.
		return true;
	}
}
