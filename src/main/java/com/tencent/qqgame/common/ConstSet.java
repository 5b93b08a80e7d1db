/*
 * Caches the pixel widths of the head frame and toolbar bitmaps and derives drawing positions from
 * them and LordView's screen size. The setters must run before the getters give useful positions,
 * since widths stay 0 until then.
 */
package com.tencent.qqgame.common;

import android.graphics.Bitmap;

import com.tencent.qqgame.lord.ui.LordView;

public class ConstSet
{
  private static int toolBarWidth;

  private static int headFrameWidth;

  /**
   * 图片y轴偏移量
   */
  public static final int QVGA_Y_OFFSET = 30;

  /**
   * 设置玩家头像背景边框图片的宽度
   */
  public static void setHeadFrameWidth(Bitmap headFrame)
  {
    if (headFrame == null)
      return;
    if (headFrameWidth != headFrame.getWidth())
    {
      headFrameWidth = headFrame.getWidth();
    }
  }

  /**
   * 获得玩家头像背景边框图片的绘制x坐标
   */
  public static int getHeadFrameX()
  {
    // Right-aligns the frame against the screen edge.
    return LordView.SCREEN_WIDTH - headFrameWidth;
  }

  /**
   * 获得玩家头像背景边框图片的宽度
   */
  public static int getHeadFrameWidth()
  {
    return headFrameWidth;
  }

  /**
   * 设置工具条宽度
   */
  public static void setToolBarWidth(Bitmap toolBar)
  {
    if (toolBar == null)
      return;
    if (toolBarWidth != toolBar.getWidth())
    {
      toolBarWidth = toolBar.getWidth();
    }
  }

  /**
   * @return 获取工具条绘制x坐标
   */
  public static int getToolBarX()
  {
    // Centers the toolbar; >> 1 halves the leftover width, e.g. (800 - 400) >> 1 = 200.
    return (LordView.SCREEN_WIDTH - toolBarWidth) >> 1;
  }

  /**
   * @return 获取工具条绘制宽度
   */
  public static int getToolBarWidth()
  {
    return toolBarWidth;
  }

  /**
   * 获得框的x轴偏移量
   */
  public static int getAniXOffset()
  {
    // Offset of the screen from a 480-wide layout, e.g. 800 - 480 = 320; it is negative on
    // narrower screens.
    return LordView.SCREEN_WIDTH - 480;
  }

  /**
   * 获得框的Y轴偏移量
   */
  public static int getAniYOffset()
  {
    return LordView.SCREEN_HEIGHT - 320;
  }
}
