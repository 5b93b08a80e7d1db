/*
 * A popup view that shows a seated player's details over the table list and turns a tap on its
 * watch button into a spectate request. init stores the player and table. It converts the touch
 * point from the scroll view's window position into rlTableList's, clamps it so the whole box
 * fits, and moves the view through its layout margins. draw paints in fixed 160x150 units scaled
 * by screen density, and onTouchEvent divides touch coordinates by the same density to hit-test
 * the button. After recycle, the player is null, so draw paints nothing.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.ui.TableListActivity;

import tencent.qqgame.lord.R;

/**
 * 桌子列表中点击有人的座位时弹出的玩家信息框：头像、昵称、帐号、积分、胜率、逃跑率，
 * 以及旁观按钮。尺寸按160x150(dp)绘制。
 */
public class UserInfoControl extends View {
	private static final int WIDTH = 160;
	private static final int HEIGHT = 150;

	private final TableListActivity act;
	private final Paint p = new Paint();
	/**
	 * Converts the box's unscaled units to pixels: measuring and drawing multiply by it, and touch
	 * handling divides by it.
	 */
	private final float density;
	/** 背景框 */
	private Bitmap imgBox;
	/** 旁观按钮的区域 */
	private final Rect rectView = new Rect(10, 116, WIDTH - 10, HEIGHT - 8);
	/**
	 * Destination for the background bitmap, which is stretched over the whole unscaled box.
	 */
	private final Rect rectBox = new Rect(0, 0, WIDTH, HEIGHT);

	/**
	 * Stays null until init. While it is null, draw returns early and touches send nothing.
	 */
	private Player player = null;
	private short tableId;

	public UserInfoControl(TableListActivity act) {
		super(act);
		this.act = act;
		density = act.getResources().getDisplayMetrics().density;
		imgBox = BitmapFactory.decodeResource(act.getResources(), R.drawable.info_box);
		p.setAntiAlias(true);
	}

	/**
	 * 显示玩家信息，框放在点击处附近（不超出桌子列表）。
	 * @param touchX 点击点在滚动视图中的x
	 * @param touchY 点击点在滚动视图中的y
	 * @param cellX 点击点在桌子格子中的x
	 * @param cellY 点击点在桌子格子中的y
	 */
	public void init(Player player, short tableId, int touchX, int touchY, int cellX, int cellY) {
		this.player = player;
		this.tableId = tableId;

		// 滚动视图中的点换算到rlTableList中
		int[] svXY = new int[2];
		int[] rlXY = new int[2];
		act.findViewById(R.id.svTableList).getLocationInWindow(svXY);
		act.rlTableList.getLocationInWindow(rlXY);
		int w = (int) (WIDTH * density);
		int h = (int) (HEIGHT * density);
		// Example: scroll view at window x 0, list at x 20 and touch x 300 give x 280. With
		// density 2 the box is 320 px wide, so in a 480 px list x is clamped to 160.
		int x = svXY[0] - rlXY[0] + touchX;
		int y = svXY[1] - rlXY[1] + touchY;
		// The max with 0 is applied last, so a list narrower than the box pins it to the left or
		// top edge.
		x = Math.max(0, Math.min(x, act.rlTableList.getWidth() - w));
		y = Math.max(0, Math.min(y, act.rlTableList.getHeight() - h));

		// Precondition: the view must already carry RelativeLayout.LayoutParams, i.e. it has been
		// added to a RelativeLayout before init.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		setLayoutParams(lp);
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (WIDTH * density), (int) (HEIGHT * density));
	}

	public void draw(Canvas canvas) {
		if (null == player) {
			return;
		}
		// save/restore keep the density scale from staying on the canvas after this view is drawn.
		canvas.save();
		canvas.scale(density, density);
		canvas.drawBitmap(imgBox, null, rectBox, p);

		Tools.drawQQHead(canvas, p, player.iconId, 10, 10, density);

		p.setColor(0xffffffff);
		p.setTextSize(14);
		canvas.drawText(null == player.nickName ? "" : player.nickName, 58, 26, p);
		p.setTextSize(12);
		canvas.drawText(act.getString(R.string.info_qq) + player.uid, 58, 44, p);
		canvas.drawText(act.getString(R.string.info_fen) + player.point, 10, 72, p);
		canvas.drawText(act.getString(R.string.info_winp) + player.winP + "%", 10, 90, p);
		canvas.drawText(act.getString(R.string.info_runp) + player.runP + "%", 10, 108, p);

		// 旁观按钮
		canvas.drawBitmap(act.imgBlue, null, rectView, p);
		p.setTextSize(14);
		String txt = act.getString(R.string.info_viewGame);
		canvas.drawText(txt, rectView.centerX() - p.measureText(txt) / 2,
				rectView.centerY() + 5, p);
		canvas.restore();
	}

	/**
	 * 点旁观按钮时请求旁观这个座位；点在框上的触摸都由框接收。
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Pixels are divided by density to return to rectView's units. For example, density 1.5
		// and touch (90, 200) give (60, 133), which is inside (10,116)-(150,142).
		if (MotionEvent.ACTION_UP == event.getAction() && null != player
				&& rectView.contains((int) (event.getX() / density), (int) (event.getY() / density))) {
			// The message carries tableId as arg1 and the player's seatId as arg2.
			act.handle.sendMessage(act.handle.obtainMessage(TableListActivity.MSG_VIEW_GAME,
					tableId, player.seatId));
		}
		// Every event is consumed, so touches on the box never reach the table list underneath.
		return true;
	}

	/**
	 * 释放自己的图片，调用者负责移除本视图。
	 */
	public void recycle() {
		if (null != imgBox) {
			imgBox.recycle();
			imgBox = null;
		}
		player = null;
	}
}
