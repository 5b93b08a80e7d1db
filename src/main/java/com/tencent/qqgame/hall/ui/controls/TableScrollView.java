/*
 * Scroll view for the table list that remembers the last touch point and closes the activity's
 * user-info popup whenever a touch reaches it, then leaves scroll interception to ScrollView.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.tencent.qqgame.hall.ui.TableListActivity;

public class TableScrollView extends ScrollView {
	/**
	 * Must be set before the first touch, since every intercepted event reads it.
	 */
	public TableListActivity act;

	public TableScrollView(Context context) {
		super(context, null);
	}

	public TableScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	private final int[] point = new int[2];

	/**
	 * Returns the same array each time, and every later touch overwrites it.
	 */
	public int[] getLastTouchedXY() {
		return point;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		point[0] = (int) e.getX();
		point[1] = (int) e.getY();
		UserInfoControl pop = act.ctlUserInfo;
		if (pop != null) {
			act.rlTableList.removeView(pop);
			if (act.ctlUserInfo != null) {
				act.ctlUserInfo.recycle();
			}
			act.ctlUserInfo = null;
		}
		return super.onInterceptTouchEvent(e);
	}
}
