/*
 * Draws a rectangular control from one of three animation frames picked by its status, and
 * hit-tests touches against that rectangle widened by padding. Every constructor funnels into
 * init. setLocation sizes an empty rectangle from frame 0 of the player before moving it, so the
 * frame list and player must already be set. draw falls back to the normal frame when the current
 * status has a negative frame id. It can also render each status once into an offscreen bitmap and
 * reuse that bitmap. getSetInt, getSetLong and getSetObj give callers a growable per-control store
 * of ints and objects.
 */
package com.tencent.qqgame.lord.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.qqgame.hall.common.AnimationPlayerV1;

public class FrameControlV1{
    /**
     * Status values double as indexes into frameIdList, so 0 normal, 1 disable and 2 high must
     * match the frame array layout.
     */
    public static final byte STATUS_CONTROL_DISABLE=1;//控件不可用
    public static final byte STATUS_CONTROL_HIGH=2;//控件高亮
    public static final byte STATUS_CONTROL_NORMAL=0;//控件为正常状态

    /**
     * A negative entry means that status has no frame of its own.
     */
    private byte[] frameIdList;//帧信息，0为normal，1为disable，2为high
    /**
     * Padding widens only the touch area in contains; drawing and the reported size ignore it.
     */
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private AnimationPlayerV1 player;
    
    /**
     * Stays empty until a setLocation call. While it is empty, getWidth and getHeight come from
     * frame 0 and contains returns false.
     */
    private Rect rect;
    private boolean visible;
    private byte curStatus = STATUS_CONTROL_NORMAL;
    private String id = null;
    public boolean isFixed = false;
    /**
     * When set, draw paints each status once into imgCaches[status] and later only blits that
     * bitmap; a cached bitmap is kept once built.
     */
    private boolean isCacheImg = false;
    private Bitmap[] imgCaches = null;//缓存图

    /**
     * Both reserved counts are zero, so caller indexes map straight to array slots and both stores
     * start empty, growing on first write.
     */
    private static final int SYSTEM_USED_INTCOUNT = 0;
    private static final int SYSTEM_USED_OBJCOUNT = 0;
    private int[] propData = new int[SYSTEM_USED_INTCOUNT];
    private Object[] objData = new Object[SYSTEM_USED_OBJCOUNT];

    // 初始化动态库、数据索引、资源、、坐标
    public FrameControlV1(AnimationPlayerV1 player, byte[] frameIdList) {
        init(null,player,frameIdList,false);
    }

    public FrameControlV1(AnimationPlayerV1 player, byte[] frameIdList,
                          int x, int y) {
        // setLocation runs after init because it reads frameIdList and player to size the
        // rectangle.
        init(null,player,frameIdList,false);
        setLocation(x, y);
    }

    public FrameControlV1(AnimationPlayerV1 player, byte[] frameIdList,
                          int x, int y, boolean isCacheImg) {
        init(null, player, frameIdList, isCacheImg);
        setLocation(x, y);
    }

    public FrameControlV1(AnimationPlayerV1 player, byte[] frameIdList, boolean isCacheImg) {
        init(null, player, frameIdList, isCacheImg);
    }

    public FrameControlV1(String id, AnimationPlayerV1 player, byte[] frameIdList) {
        init(id,player,frameIdList,false);
    }

    public FrameControlV1(String id, AnimationPlayerV1 player, byte[] frameIdList,
                          int x, int y) {
        init(id,player,frameIdList,false);
        setLocation(x, y);
    }

    public FrameControlV1(String id, AnimationPlayerV1 player, byte[] frameIdList,
                          int x, int y, boolean isCacheImg) {
        init(id,player,frameIdList,isCacheImg);
        setLocation(x, y);
    }

    public FrameControlV1(String id, AnimationPlayerV1 player, byte[] frameIdList, boolean isCacheImg) {
        init(id, player, frameIdList, isCacheImg);
    }

    /**
     * The cache array is allocated only when caching is requested, with one slot per status.
     */
    private void init(String id, AnimationPlayerV1 player, byte[] frameIdList, boolean isCacheImg){
        this.id = id;
        this.frameIdList = frameIdList;
        this.player = player;
        this.visible = true;
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
        rect =new Rect();
        this.isCacheImg = isCacheImg;
        if (isCacheImg)
            imgCaches = new Bitmap[3];
    }
    
    /**
     * The hit area is rect grown by padding with inclusive edges: rect (10,10,50,30) with
     * paddingLeft 5 accepts x from 5 through 50.
     */
    public boolean contains(int x, int y) {
        if(rect.isEmpty())
            return false;
        else if(x>=rect.left-paddingLeft && x<=rect.right+paddingRight && y>=rect.top-paddingTop && y<=rect.bottom+paddingBottom){
            return true;
        }
        return false;
    }
    
    public void draw(Canvas canvas, Paint painter) {
        if(frameIdList==null || player==null || !visible){
            return;
        }
        byte status = curStatus;
        // A negative id for the current status falls back to the normal frame. With frames
        // {4,-1,-1} and status 2, frame 4 is drawn; if frame 0 is also negative, nothing is drawn.
        if(frameIdList[status]<0){
            if(frameIdList[0]<0)
                return;
            status = 0;
        }
        if (isCacheImg) {
            if (imgCaches == null)
                imgCaches = new Bitmap[3];
            // The first draw for a status paints its frame at 0,0 into an ARGB bitmap the size of
            // the control. The bitmap takes its size from getWidth and getHeight at that moment.
            if (imgCaches[status] == null) {
                Canvas tcanvas = new Canvas();
                imgCaches[status] = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                tcanvas.setBitmap(imgCaches[status]);
                player.drawFrame(tcanvas, frameIdList[status], 0, 0);
            }
            canvas.drawBitmap(imgCaches[status], rect.left, rect.top, painter);
        } else
            player.drawFrame(canvas, frameIdList[status], rect.left, rect.top);
    }

    public AnimationPlayerV1 getAnimationPlayer() {
        return player;
    }

    /**
     * While rect is empty, the height is that of frame 0 whatever the status; once located, it is
     * the rect's height.
     */
    public int getHeight() {
        if(rect.isEmpty() && frameIdList!=null && frameIdList.length>0 && frameIdList[0]>=0 && player!=null)
            return player.getFrameHeight(frameIdList[0]);
        else if(rect==null)
            return 0;
        else
            return rect.bottom-rect.top;
    }

    public String getId() {
        return id;
    }

	/**
	 * Returns the live Rect, so changes made by the caller move or resize this control.
	 */
	public Rect getLocation(){
		return rect;
	}
	
	/**
	 * Reads or writes a caller int at bindex. A write past the end grows propData to bindex+5
	 * slots, copying old values, so a first write to index 3 creates 8 slots. A read past the end
	 * returns 0.
	 */
	public int getSetInt(int bindex, int value, boolean isWt) {
        bindex += SYSTEM_USED_INTCOUNT;
        if (isWt) {
            if (bindex >= propData.length) {
                int[] t = new int[bindex + 5];
                System.arraycopy(propData, 0, t, 0, propData.length);
                propData = t;
            }
            propData[bindex] = value;
            return value;
        } else
            return bindex < propData.length ? propData[bindex] : 0;
    }

	/**
	 * Stores a long in two consecutive int slots, low word at bindex and high word at bindex+1, so
	 * it overlaps ints stored at those indexes. A read returns 0 unless both slots exist.
	 */
	public long getSetLong(int bindex, long value, boolean isWt) {
        if (isWt) {
            getSetInt(bindex, (int) (value & 0xFFFFFFFF), isWt);
            getSetInt(bindex + 1, (int) (value >>> 32), isWt);
            return value;
        } else
            return bindex + SYSTEM_USED_INTCOUNT + 1 < propData.length ? (long) propData[bindex + SYSTEM_USED_INTCOUNT] & 0xFFFFFFFFL | ((long)propData[bindex + SYSTEM_USED_INTCOUNT + 1] & 0xFFFFFFFFL) << 32 : 0;
    }

	/**
	 * Same scheme as getSetInt for objects, growing to bindex+4 slots; unset or out-of-range reads
	 * give null.
	 */
	public Object getSetObj(int bindex, Object value, boolean isWt) {
        bindex += SYSTEM_USED_OBJCOUNT;
        if (isWt) {
            if (bindex >= objData.length) {
                Object[] t = new Object[bindex + 4];
                System.arraycopy(objData, 0, t, 0, objData.length);
                objData = t;
            }
            objData[bindex] = value;
            return value;
        } else
            return bindex < objData.length ? objData[bindex] : null;
    }

	public int getStatus(){
		return curStatus;
	}
    
    public int getWidth(){
        if(rect.isEmpty() && frameIdList!=null && frameIdList.length>0 && frameIdList[0]>=0 && player!=null)
            return player.getFrameWidth(frameIdList[0]);
        else if(rect==null)
            return 0;
        else
            return rect.right-rect.left;
    }
    
    /**
     * A disabled control never reports a touch, even when it is visible and inside its padded
     * area.
     */
    public boolean isTouched(int x,int y){
        if(curStatus==STATUS_CONTROL_DISABLE)
            return false;
        else if(visible && contains(x, y)){
            return true;
        }
        return false;
    }
    
    public boolean isVisible(){
        return visible;
    }

    public FrameControlV1 setAnimationPlayer(AnimationPlayerV1 player) {
        this.player = player;
        return this;
    }

    /**
     * Writes into any existing array, so an array passed earlier to a constructor or
     * setFrame(byte[]) changes in place; a three-slot array is made only when none exists.
     */
    public FrameControlV1 setFrame(byte normalFrameId, byte disableFrameId,
                                   byte highFrameId) {
        if(frameIdList==null)
            frameIdList = new byte[3];
        frameIdList[0] = normalFrameId;
        frameIdList[1] = disableFrameId;
        frameIdList[2] = highFrameId;
        return this;
    }

    /**
     * Keeps the caller's array by reference; it needs an entry for every status that draw may be
     * asked to show.
     */
    public FrameControlV1 setFrame(byte[] normalDisableHighFrames) {
        this.frameIdList = normalDisableHighFrames;
        return this;
    }

    /**
     * Does nothing unless frame 0 and a player exist. An empty rect is first sized to frame 0, and
     * offsetTo then keeps that size: a 40x20 frame moved to (100,50) gives rect (100,50,140,70).
     */
    public FrameControlV1 setLocation(int x, int y) {
        if(frameIdList!=null && frameIdList.length>0 && frameIdList[0]>=0 && player!=null){
            if(rect.isEmpty())
                rect.set(0, 0, player.getFrameWidth(frameIdList[0]), player.getFrameHeight(frameIdList[0]));
            rect.offsetTo(x, y);
        }
        return this;
    }

    /**
     * Sets the bounds with no frame check, and this size then replaces frame 0's size in getWidth
     * and getHeight.
     */
    public FrameControlV1 setLocation(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        return this;
    }

    public void setPadding(int left,int right,int top,int bottom){
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
    }

    /**
     * There is no range check, and draw uses this value as an index into frameIdList.
     */
    public void setStatus(byte status){
        curStatus = status;
    }

    public FrameControlV1 setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

}
