/*
 * Abstract base for the game's drawing side. It holds the drawing surface, the static paint and
 * rectangles shared by every view, the animation manager and the logic object it draws from.
 * Subclasses implement doDraw and recycle. initLocationInfoImg renders logic.locationInfo into a
 * small bitmap, so logic must be assigned before it is called.
 */
package com.tencent.qqgame.lord.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.ui.LordSurface;

/***
 * 显示处理类，两个关键方法Draw
 */
public abstract class AGameView {
	/**画笔*/
	public final static Paint paint =new Paint();
	/**矩形*/
	public final static Rect rect1 =new Rect();
	/**
	 * Being static, these rectangles and the paint are shared by every view, so none of them can
	 * keep per-view state.
	 */
	public final static Rect rect2 =new Rect();
	/**浮点矩形**/
	public final static RectF fRect =new RectF();
	/**SurfaceView*/
	public final LordSurface gameSurface;
	/**游戏逻辑*/
	public AGameLogic logic =null;
	/**是否需要重绘*/
	protected boolean isNeedRepain =false;
	/**帧*/
	protected final short SPF;

	/**记录当前桌位置图片*/
	protected Bitmap imgNotifyInfo;
	/**特效动画*/
	public final AnimationManager aniManager;
	
	/**位置坐标*/
	protected int startY =0;
	protected int startX =0;
	/**桌子位置相对偏移量*/
	protected int Notify_Info_offsetX =0;

	/**
	 * Anti-aliasing is turned on for the shared paint, and the animation manager is created and
	 * reset once per view.
	 */
	public AGameView(LordSurface gameSurface, ISendGameMessageHandle h, short spf,boolean isViewGame) {
		this.gameSurface =gameSurface;
		this.SPF =spf;
		paint.setAntiAlias(true);
		aniManager =new AnimationManager(gameSurface.getContext());
		aniManager.reset();
	}
	/**绘制数据*/
	public	abstract void doDraw(Canvas g);
	/**资源回收*/
	public abstract void recycle();
	
	/**重置当前桌位置图片*/
	public final void initLocationInfoImg(){
		imgNotifyInfo =null;
		paint.setTextSize(14);
		// The bitmap is as wide as the text measured at size 14 and 15 pixels high. The text is
		// drawn with its baseline at y=14. Text size and colour stay set on the shared paint
		// afterwards.
		imgNotifyInfo =Bitmap.createBitmap((int)paint.measureText(logic.locationInfo), 15, Bitmap.Config.ARGB_8888);
		Canvas t =new Canvas();
		paint.setColor(0xff79c1ff);
		t.setBitmap(imgNotifyInfo);
		t.drawText(logic.locationInfo, 0, 14, paint);
		// The horizontal offset used for this image is reset to zero along with the new bitmap.
		Notify_Info_offsetX =0;
	}
}
