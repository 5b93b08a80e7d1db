package com.tencent.qqgame.hall.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.qqgame.common.Util;

public class AnimationPlayerV1
{
	public static final int SPTR_BIT_FLIP_Y = 0;
	public static final int SPTR_BIT_FLIP_X = 1;
	public static final int SPTR_BIT_TRANSPOSE = 2;
	public static final int SPTR_FLIP_X = (1 << SPTR_BIT_FLIP_X);
	public static final int SPTR_FLIP_Y = (1 << SPTR_BIT_FLIP_Y);
	public static final int SPTR_TRANSPOSE = (1 << SPTR_BIT_TRANSPOSE);

	public static final int TRANS_MIRROR_X = 2;
	public static final int TRANS_MIRROR_X_ROT90 = 7;
	public static final int TRANS_MIRROR_X_ROT270 = 4;
	public static final int TRANS_MIRROR_X_ROT180 = 1;

	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;

	public static final int[] DEVICE_TRANSFORMS =
	{ TRANS_NONE, TRANS_MIRROR_X_ROT180, TRANS_MIRROR_X, TRANS_ROT180,
			TRANS_MIRROR_X_ROT270, TRANS_ROT90, TRANS_ROT270,
			TRANS_MIRROR_X_ROT90, };

	// additional variables
	public static Paint painter = new Paint();
	static
	{

		painter.setAntiAlias(true);
		painter.setDither(true);
	}

	/** 当前帧ID */
	private int m_nFrameId;
	private int m_nFrameDur;
	private int m_nCurFrame;
	private Bitmap mirror;

	private boolean m_bFrameChanged;
	/** 是否播放完所有的帧 */
	private boolean m_bLooped;
	// whether the displayed frame is out of date
	private boolean m_bReadyForUpdate;

	private int m_nActionId;

	public boolean m_bLoop;
	public boolean m_bReverse;

	private final Rect srcRect = new Rect();
	private final Rect destRect = new Rect();

	/** 播放完后是否自动隐藏 **/
	public boolean m_bAutoHide = false;
	/** 是否允许显示 **/
	public boolean m_bEnabled = true;

	private SpriteV1 m_pAnimation;

	// degree of rotation (in degrees)
	private float m_fDrawDegrees;
	public float m_fScale = 1.0f;
	public float m_fAlpha = 1.0f;

	// - Animation bounding rectangle of the current frame
	private Rect m_bounds;

	// - Flags defining drawing transformation of the given animation player
	private int m_nDrawTransform;

	// - current screen coordinates of the animation, set by setLocation()
	private int x;
	private int y;

	private byte id = -1;

	public float density = 1f;

	/**
	 * construct animation player
	 * 
	 * @param pAniData
	 *            animation data
	 */
	public AnimationPlayerV1(SpriteV1 pAniData, float density)
	{
		m_pAnimation = pAniData;
		m_nCurFrame = 0;
		m_nFrameId = 0;
		m_bLooped = false;
		m_bFrameChanged = false;
		m_bReadyForUpdate = false;
		m_bLoop = true;
		m_bReverse = false;
		m_nActionId = 0;
		m_fDrawDegrees = 0.0f;
		m_nDrawTransform = 0;
		m_bounds = new Rect();
		m_bounds.setEmpty();
		this.density = density;
		
	}

	public void draw(int x, int y)
	{

	}

	public void draw(Canvas canvas)
	{
		drawFrame(canvas, x, y);
	}

	// -----------------------------------------------------------------
	// Purpose : draw the specified frame of the animation at offset (0, 0)
	// nFrameId : id of the frame
	public void drawFrame(Canvas canvas, int nFrameId)
	{
		drawFrame(canvas, nFrameId, null, 0, 0, 0, 0);
	}

	// -----------------------------------------------------------------
	// Purpose : draw the current frame of the animation at given offset
	// nOffsetX : x position of the animation on screen
	// nOffsetY : y position of the animation on screen
	public void drawFrame(Canvas canvas, int nOffsetX, int nOffsetY)
	{
		drawFrame(canvas, m_nFrameId, null, nOffsetX, nOffsetY, 0, 0);
	}

	// -----------------------------------------------------------------
	// Purpose : draw the specified frame of the animation at given offset
	// nFrameId : id of the frame
	// nOffsetX : x position of the animation on screen
	// nOffsetY : y position of the animation on screen
	public void drawFrame(Canvas canvas, int nFrameId, int nOffsetX,
			int nOffsetY)
	{
		drawFrame(canvas, nFrameId, null, nOffsetX, nOffsetY, 0, 0);
	}

	// -----------------------------------------------------------------
	// Purpose : combine the transform of a module with the draw transform
	// nTransC : 模块的变换
	// nTransT: 绘制的变换
	public int flipTransform(int nTransC, int nTransT)
	{
		// Builds a combined transform from bit 0 (flip Y), bit 1 (flip X) and bit 2 (transpose).
		// When the module is transposed (nTransC bit 2 set), the shift amount is 1, so the draw
		// transform's flip bits trade places. For example, nTransC=4 with nTransT=1 gives 4 ^ (0 |
		// 2 | 0) = 6.
		nTransC ^= (nTransT & SPTR_TRANSPOSE)
				| ((nTransT << (nTransC >> SPTR_BIT_TRANSPOSE)) & SPTR_FLIP_X)
				| ((nTransT >> (nTransC >> SPTR_BIT_TRANSPOSE)) & SPTR_FLIP_Y);
		return nTransC;
	}

	// -----------------------------------------------------------------
	// Purpose : draw the specified frame of the animation at given offset
	// and, if needed, clipping with only the area within the //
	// clipping area
	// nFrameId : id of the frame
	// pClippingArea : clipping area (i.e., we only draw animation
	// inside pClippingArea)
	// nOffsetX : x position of the animation on screen
	// nOffsetY : y position of the animation on screen
	// fRotDelta : rotation (relative to the current rotation)
	// nTTrans : draw transform
	public void drawFrame(Canvas canvas, int nFrameId, Rect pClippingArea,
			int nOffsetX, int nOffsetY, float fRotDelta, int nTTrans)
	{
		if (nFrameId >= 0 && m_pAnimation.bitmap != null)
		{
			short[] frameData = m_pAnimation.frames[nFrameId];
			int nModuleCount = m_pAnimation.numOfModulesInFrame[nFrameId];
			// Rotation is applied around the frame offset and undone after all modules are drawn,
			// so save and restore must stay paired under the same condition.
			if (fRotDelta != 0.0f)
			{
				canvas.save();
				canvas.rotate(fRotDelta, nOffsetX, nOffsetY);
			}
			int nOldAlpha = 0;
			// The shared static painter is restored after the loop, so other players and frames
			// keep their own alpha. Only frames whose alpha is not 255 touch it.
			if (m_pAnimation.alphas[nFrameId] != 255)
			{
				nOldAlpha = painter.getAlpha();
				painter.setAlpha(m_pAnimation.alphas[nFrameId]);
			}
			if (pClippingArea != null)
			{
				// The canvas is clipped once for the frame, so a module outside the clip draws
				// nothing and one partly inside keeps its scale.
				canvas.save();
				canvas.clipRect(pClippingArea);
			}
			// each module entry in a frame takes 6 values
			for (int i = 0, pos = 0; i < nModuleCount; i++, pos += 6)
			{
				// Each module record in modules takes 8 shorts (x, y, width, height, each stored
				// as two bytes), so the index byte is multiplied by 8. For example, index 3 starts
				// at 24.
				int nModuleOffset = (frameData[pos] & 0xff) * 8;
				int nModuleTrans = frameData[pos + 1] & 0xff;
				int nModuleX = readInt16(frameData, pos + 2);
				int nModuleY = readInt16(frameData, pos + 4);
				// signed 16 bit offsets
				if (nModuleX >= 32768)
				{
					nModuleX -= 65536;
				}
				if (nModuleY >= 32768)
				{
					nModuleY -= 65536;
				}
				int nSrcX = readInt16(m_pAnimation.modules, nModuleOffset);
				int nSrcY = readInt16(m_pAnimation.modules, nModuleOffset + 2);
				int nWidth = readInt16(m_pAnimation.modules, nModuleOffset + 4);
				int nHeight = readInt16(m_pAnimation.modules, nModuleOffset + 6);
				int nDestX = nModuleX + nOffsetX;
				int nDestY = nModuleY + nOffsetY;
				// The combined value is at most 7, so it always falls inside the 8-entry
				// DEVICE_TRANSFORMS table.
				int nTrans = DEVICE_TRANSFORMS[flipTransform(nModuleTrans, nTTrans)];
				destRect.set(nDestX, nDestY, nDestX + nWidth, nDestY + nHeight);
				// Module coordinates are in unscaled units while the bitmap is sized by density.
				// At density 1.5, x=10 and w=20 map to the source span 15..45.
				srcRect.set((int) (nSrcX * density), (int) (nSrcY * density),
						(int) ((nSrcX + nWidth) * density),
						(int) ((nHeight + nSrcY) * density));
				drawBitmap(canvas, srcRect, destRect, nTrans, fRotDelta,
						m_fScale, density);
			}
			if (pClippingArea != null)
			{
				canvas.restore();
			}
			if (m_pAnimation.alphas[nFrameId] != 255)
			{
				painter.setAlpha(nOldAlpha);
			}
			if (fRotDelta != 0.0f)
			{
				canvas.restore();
			}
		}
	}

	// draw one module, using a lazily created mirrored bitmap for mirror
	// transforms
	private void drawBitmap(Canvas canvas, Rect sprtRect, Rect screenRect,
			int trans, float fRot, float scale, float density)
	{
		if (m_pAnimation.bitmap != null)
		{
			if (trans != TRANS_NONE)
			{
				if (isMirror(trans))
				{
					// The mirrored copy of the whole sheet is built once per player and reused
					// until recycle(). It costs width*height ints while it is being built.
					if (mirror == null)
					{
						int width = m_pAnimation.bitmap.getWidth();
						int height = m_pAnimation.bitmap.getHeight();
						int[] pixels = new int[width * height];
						m_pAnimation.bitmap.getPixels(pixels, 0, width, 0, 0,
								width, height);
						mirror = Bitmap.createBitmap(
								Util.effect_mirror(pixels, width, height, (byte) 2),
								width, height, Bitmap.Config.ARGB_8888);
					}
					// Source rects are converted into coordinates of the mirrored sheet, so a
					// sheet x0..x1 becomes (W-x1)..(W-x0).
					adjustRect(mirror, sprtRect, screenRect, fRot, trans,
							density);
				}
				// A rotation about the rect's top-left corner moves the image off its box, so
				// adjustRect offsets screenRect beforehand for the mirrored cases.
				canvas.save();
				canvas.rotate(getTransformAngle(trans), screenRect.left,
						screenRect.top);
				// Mirrored transforms read from the mirrored sheet and every other transform reads
				// from the original, with the same painter.
				canvas.drawBitmap(mirror != null && isMirror(trans) ? mirror
						: m_pAnimation.bitmap, sprtRect, screenRect, painter);
				canvas.restore();
			} else
			{
				canvas.drawBitmap(m_pAnimation.bitmap, sprtRect, screenRect,
						painter);
			}
		}
	}

	// map the source rect into the mirrored bitmap and shift the screen rect
	// according to the transform
	private void adjustRect(Bitmap compatibleBitmap, Rect sprtRect,
			Rect screenRect, float fRot, int trans, float density)
	{
		if (compatibleBitmap != null && sprtRect != null && screenRect != null)
		{
			// The only mirror type handled is TRANS_MIRROR_X, and sprtRect is rewritten in place.
			rect_mirror(sprtRect, compatibleBitmap.getWidth(),
					compatibleBitmap.getHeight(), TRANS_MIRROR_X);
			if (trans == TRANS_MIRROR_X)
			{
				// The shift is the source width converted back to screen units by density, plus 1
				// pixel. For example, width 30 at density 1.5 gives an offset of -21.
				screenRect.offset(-(int) (sprtRect.width() / density + 1), 0);

			} else if (trans == TRANS_MIRROR_X_ROT90)
			{
				screenRect.offset(0, (int) (sprtRect.height() / density));
			} else if (trans == TRANS_MIRROR_X_ROT180)
			{
				screenRect.offset((int) (sprtRect.width() / density), 0);
			} else if (trans == TRANS_MIRROR_X_ROT270)
			{

				screenRect.offset(0, -(int) (sprtRect.height() / density));
			}
		}
	}

	// get rotation angle of the given transformation, in degree
	private float getTransformAngle(int trans)
	{
		switch (trans)
		{
		case TRANS_ROT90:
		case TRANS_MIRROR_X_ROT270:
			return 90.0f;
		case TRANS_ROT180:
		case TRANS_MIRROR_X_ROT180:
			return 180.0f;
		case TRANS_ROT270:
		case TRANS_MIRROR_X_ROT90:
			return 270.0f;
		default:
			return 0.0f;
		}
	}

	/** 是否为镜像变换 */
	private boolean isMirror(int trans)
	{
		boolean result = false;
		if (trans == TRANS_MIRROR_X || trans == TRANS_MIRROR_X_ROT180
				|| trans == TRANS_MIRROR_X_ROT270
				|| trans == TRANS_MIRROR_X_ROT90)
		{
			result = true;
		}
		return result;
	}

	/**
	 * 把 Rect 水平镜像为镜像位图中对应的区域。
	 * 
	 * @param rect
	 * @param fWidth
	 *            位图宽度
	 * @param fHeight
	 *            位图高度
	 * @param mirror_type
	 *            只支持 TRANS_MIRROR_X
	 */
	private void rect_mirror(final Rect rect, int fWidth, int fHeight,
			int mirror_type)
	{
		if (rect == null)
		{
			return;
		}
		// Any other mirror_type leaves rect untouched.
		if (TRANS_MIRROR_X == mirror_type)
		{
			int x0 = rect.left;
			rect.left = fWidth - rect.right;
			rect.right = fWidth - x0;
		} else
		{
			return;
		}
	}

	// get a copy of the bounding box of the player
	public Rect getBounds(Rect rcDst)
	{
		Rect rcBound = new Rect(m_bounds);

		// get the degree of rotation
		float fDegree = this.m_fDrawDegrees;

		// This is the raw IEEE bit pattern of the float, not a rounded angle. 0.0f gives 0, while
		// -0.0f gives a negative value before the +360 adjustment.
		int nDegree = Float.floatToIntBits(fDegree);
		if (nDegree < 0)
			nDegree += 360;
		
		// Either way a copy of m_bounds is returned, so callers cannot change the player's bounds
		// through the result.
		if ((nDegree == 0) || (nDegree == 360))
		{
			new Rect(rcBound);
		}
		return rcBound;
	}

	public byte getID()
	{
		return id;
	}

	public void setID(byte id)
	{
		this.id = id;
	}

	public void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/** 是否允许显示 **/
	public boolean IsEnabled()
	{
		return m_bEnabled;
	}

	/** 设置是否允许显示 **/
	public void setEnabled(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
	}

	/**
	 * 设置播放完是否消失
	 * 
	 */
	public void setAutoHide(boolean bAutoHide)
	{
		m_bAutoHide = bAutoHide;
	}

	// -----------------------------------------------------------------
	// Purpose : get the bounding box of the given frame
	public Rect getFrameBound(int fid)
	{
		return m_pAnimation.bounds[fid];
	}

	// -----------------------------------------------------------------
	// Purpose : update the bounding box for the current frame
	public void calculateBoundingBox()
	{
		// The union of an empty rect with the frame's bounds is the frame's bounds.
		m_bounds.setEmpty();
		
		m_bounds.union(m_pAnimation.bounds[m_nFrameId]);
	}

	/**
	 * 触发下一次的帧计算是否越行
	 * 
	 * @param elapsedTime
	 *            经过的时间（ms）
	 * @return 总是返回 <b>true</b>
	 */
	public boolean isFrameOverNextTime(long elapsedTime)
	{
		return true;
	}

	public void clear()
	{
		// After this call, update() returns false and reset() and setFrame() do nothing, but
		// drawFrame still dereferences m_pAnimation.
		m_pAnimation = null;
	}

	/**
	 * 得到当前帧
	 * 
	 * @return 当前帧
	 */
	public int getCurFrame()
	{
		return m_nCurFrame;
	}

	/**
	 * 使动画回到第一帧，并设置是否处于准备被刷新的状态。
	 * 
	 * @param bReady
	 *            是否准备好
	 */
	public void reset(boolean bReady)
	{
		m_bReadyForUpdate = bReady;
		if (m_pAnimation != null)
		{
			m_nCurFrame = 0;
			setFrame(m_nCurFrame);
			m_bLooped = false;
			m_bFrameChanged = false;
		}
	}

	/**
	 * 重置动画，使动画回到第一帧
	 */
	public void reset()
	{
		reset(false);
	}

	/**
	 * 判断本 AnimationPlayer 是否处于一个准备被刷新的状态。
	 * 
	 * @return 是否准备被刷新
	 */
	public boolean getIsReadyForUpdate()
	{
		return m_bReadyForUpdate;
	}

	/**
	 * this functions update the status of animation player according to given
	 * elapsed time parameter
	 * 
	 * @param elapsedTime
	 *            : elapsed time from last frame (in millisecond)
	 * @return false if the player is disabled, has no animation, or a
	 *         non-looping animation has finished; otherwise true
	 */
	public boolean update(int elapsedTime)
	{
		// a disabled player is never updated
		if (!m_bEnabled)
		{
			return false;
		} else if (m_pAnimation == null)
		{
			return false;
		} else if (!m_bLoop && m_bLooped)
		{
			// only play once
			return false;
		}
		// The leftover time is not carried over. setFrame reloads the full duration of the new
		// frame, so a large elapsedTime advances at most one frame per call.
		m_nFrameDur -= elapsedTime;
		m_bFrameChanged = true;
		m_bReadyForUpdate = true;
		m_bLooped = false;

		short nFrameCount = 0;
		int nPrevFrameId = 0;
		if (m_nFrameDur <= 0)
		{
			// go to next (or previous) frame
			nPrevFrameId = m_nCurFrame;

			if (m_bReverse)
			{
				// go to previous frame or wrap to end
				if (m_nCurFrame == 0)
				{
					// m_bLooped marks the end of one pass. With m_bLoop off, the next update
					// returns false, and with auto-hide the player is also disabled.
					m_bLooped = true;
					if (m_bLoop)
					{
						// wrap to the last frame
						m_nCurFrame = m_pAnimation.numOfFramesInAction[m_nActionId] - 1;
					} else if (m_bAutoHide)
					{
						m_bEnabled = false;
					}
				} else
				{
					m_nCurFrame--;
				}
			} else
			{
				// go to next frame or wrap to beginning
				nFrameCount = m_pAnimation.numOfFramesInAction[m_nActionId];
				if (m_nCurFrame >= (nFrameCount - 1))
				{
					m_bLooped = true;
					if (m_bLoop)
					{
						// wrap to the first frame
						m_nCurFrame = 0;
					}
					/** 播放完是否隐藏 **/
					else if (m_bAutoHide)
					{
						m_bEnabled = false;
					}
				} else
				{
					m_nCurFrame++;
				}
			}

			// The frame data and duration reload only when the index changes. A one-frame looping
			// action keeps m_nFrameDur at or below 0, so it passes this test on every update.
			if (m_nCurFrame != nPrevFrameId)
			{

				// change frame and recalculate bounding box
				setFrame(m_nCurFrame);
			}
		}
		return true;
	}

	public void setActionFlag(int nActionId, boolean bLoop)
	{
		if (m_pAnimation != null)
		{
			// set the new action
			m_nActionId = nActionId;
			m_bLoop = bLoop;

			// start from the last frame when playing in reverse
			if (m_bReverse)
			{
				// In reverse the action starts on its last frame. An empty action would give -1,
				// so the index is clamped to 0.
				m_nCurFrame = m_pAnimation.numOfFramesInAction[m_nActionId] - 1;
				m_nCurFrame = Math.max(0, m_nCurFrame);
			} else
			{
				m_nCurFrame = 0;
			}
			
			m_bLooped = false;

			// change frame and recalculate bounding box
			setFrame(m_nCurFrame);
		}
	}

	// change the currently displayed frame
	public void setFrame(int nFrameId)
	{
		if (m_pAnimation == null)
		{
			return;
		}

		// frame is only changed if the id is valid
		short nFrameCount = m_nActionId < m_pAnimation.numOfFramesInAction.length ? m_pAnimation.numOfFramesInAction[m_nActionId]
				: 0;
		if (nFrameId >= nFrameCount)
		{
			return;
		}

		// set the identifier (id) of the new pointer frame
		m_bFrameChanged = true;
		m_nCurFrame = nFrameId;
		// Each action frame takes 3 shorts: the frame id byte, then a two-byte duration in ms. For
		// example, frame 2 starts at index 6.
		m_nFrameId = 0xff & m_pAnimation.actionData[m_nActionId][m_nCurFrame * 3];
		m_nFrameDur = readInt16(m_pAnimation.actionData[m_nActionId],
				m_nCurFrame * 3 + 1);
		// update bounding box
		calculateBoundingBox();

		return;
	}

	/**
	 * 从动画序列中获取 little-endian 的 16 位数据。
	 */
	private int readInt16(short[] data, int pos)
	{
		// Only the low byte of each short is used, so the stored bytes are combined little-endian
		// into 0..65535.
		return (0xff & data[pos]) | (0xff & data[pos + 1]) << 8;
	}

	// return the width of frame number `nFrameId`
	// (zero-based counting)
	public int getFrameWidth(int nFrameId)
	{
		// Returns -1 for ids past the end; negative ids are not checked.
		return nFrameId >= m_pAnimation.bounds.length ? -1
				: m_pAnimation.bounds[nFrameId].width();
	}

	// return the height of frame number `nFrameId`
	// (zero-based counting)
	public int getFrameHeight(int nFrameId)
	{
		return nFrameId >= m_pAnimation.bounds.length ? -1
				: m_pAnimation.bounds[nFrameId].height();
	}

	// return the id of the current frame
	public int currentFrameID()
	{
		return m_nFrameId;
	}

	/**
	 * 释放所有资源
	 */
	public void recycle(boolean bSpriteRecycle)
	{
		if (mirror != null)
		{
			if (!mirror.isRecycled())
			{
				mirror.recycle();
			}
			mirror = null;
		}
		// The sprite is shared data, so it is released only when the caller asks. The mirrored
		// sheet belongs to this player and is always released.
		if (m_pAnimation != null && bSpriteRecycle)
		{
			m_pAnimation.recycle();
		}
	}
}
