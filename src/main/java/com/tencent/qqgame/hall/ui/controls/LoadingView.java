/*
 * Draws a fixed-size loading panel for a dialog: a rounded box with a white double outline and
 * translucent black fill, four small squares that slide back and forth, a close bitmap and the
 * centered message. The size is computed once in the constructor from the measured text, and
 * onMeasure reports it unchanged. Each draw advances the squares one step and schedules the next
 * frame. A touch in the right-hand strip cancels the owning dialog.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import tencent.qqgame.lord.R;

public class LoadingView extends View {
	private static final int TEXT_MARGIN_V = 10;
	private static final int TEXT_MARGIN_LEFT = 50;
	private static final int TEXT_MARGIN_RIGHT = 40;
	private final int textSize = 15;

	private final RectF fRect = new RectF();
	private final Rect rect = new Rect();
	private final Rect rectClose = new Rect();
	private final Paint p = new Paint();
	/**
	 * Decoded on the first construction and shared by every instance after that.
	 */
	private static Bitmap imgClose = null;

	private boolean isDirectRight = true;
	/**
	 * Left edge of the first square in the next frame; draw moves it 6 pixels per frame within
	 * minX..maxX.
	 */
	int startX = 2;
	final static int minX = 2;
	final static int maxX = 32;

	private final int width, height;
	private String info;
	private Dialog dialog;

	public LoadingView(Context context, Dialog dialog, String info) {
		super(context);
		p.setTextSize(textSize);
		int textWidth = (int) p.measureText(info);

		// For text 100 pixels wide the view is 50 + 40 + 100 = 190 pixels wide and 10 * 2 + 15 =
		// 35 pixels high.
		width = TEXT_MARGIN_LEFT + TEXT_MARGIN_RIGHT + textWidth;
		height = TEXT_MARGIN_V * 2 + textSize;

		this.dialog = dialog;
		this.info = info;

		// The close hit area is the 40-pixel strip right of the text, at full height.
		rectClose.set(TEXT_MARGIN_LEFT + textWidth, 0, width, height);

		if (imgClose == null) {
			imgClose = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.connect_canel);
		}
	}

	/**
	 * Redraws itself every 100 ms through a delayed invalidate, without holding up the drawing
	 * thread.
	 */
	public void draw(Canvas canvas) {
		int x = 0, y = 0;
		int w = 3, h = 3;
		p.setAntiAlias(true);

		p.setColor(Color.WHITE);
		p.setStyle(Style.STROKE);
		fRect.set(x, y, x + width, y + height);
		canvas.drawRoundRect(fRect, TEXT_MARGIN_V, TEXT_MARGIN_V, p);
		fRect.set(x + 1, y + 1, x + width - 1, y + height - 1);
		canvas.drawRoundRect(fRect, TEXT_MARGIN_V, TEXT_MARGIN_V, p);

		p.setStyle(Style.FILL);
		p.setColor(Color.argb(191, 0, 0, 0));

		fRect.set(x + 2, y + 2, x + width - 2, y + height - 2);
		canvas.drawRoundRect(fRect, TEXT_MARGIN_V - 2, TEXT_MARGIN_V - 2, p);

		x = startX;
		// Centers the 3-pixel squares vertically: (35 - 3) / 2 = 16.
		y = (height - 3) / 2;
		p.setColor(-14833949);

		for (byte i = 0; i < 4; i++) {
			rect.set(x, y, x + w, y + h);
			canvas.drawRect(rect, p);
			x += w + 2;
		}
		// move the dots back and forth between minX and maxX
		if (isDirectRight) {

			// Starting at 2, the squares step to 8, 14, 20, 26 and 32; the next step would pass
			// 32, so the direction flips and 32 is drawn again before moving left. The left end
			// behaves the same way at 2.
			if ((startX + w * 2) > maxX) {
				isDirectRight = false;
				startX = maxX;
			} else {
				startX += w * 2;
			}
		} else {
			if ((startX - w * 2) < minX) {
				isDirectRight = true;
				startX = minX;
			} else {
				startX -= w * 2;
			}
		}

		canvas.drawBitmap(imgClose, width - 20,
				(height - imgClose.getHeight()) / 2, p);

		p.setColor(Color.WHITE);
		canvas.drawText(info, (width - p.measureText(info)) / 2, (height
				+ textSize) / 2 - 3, p);

		// Because draw schedules this itself, every frame requests the next one.
		postInvalidateDelayed(100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The event is still passed on to View after the cancel.
		if (rectClose.contains(x, y)) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
		return super.onTouchEvent(event);
	}

}
