/*
 * Draws one line of text at a fixed point inside a clip area, optionally as a marquee. In marquee
 * mode two copies move left 2 pixels per draw call, and a copy that has scrolled past the pivot
 * sends the other copy to the offset area.width(). The second draw method also paints the text
 * magenta when highlighted and white otherwise. Nothing is drawn when the anchor point lies
 * outside the area.
 */
package com.tencent.qqgame.lord.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class StringItem {
  private String text;
  private int offsetA;
  private int offsetB;
  private int length;
  private int x;
  private int y;
  private boolean autoScroll;
  private int pivot;
  
  public StringItem(String text) {
    this.text = text;
    this.offsetA = 0;
    // The second copy starts far off-screen, so only the first copy shows until the first wrap.
    this.offsetB = -10000;
    this.length = 0;
    this.x = 0;
    this.y = 0;
    this.autoScroll = false;
    this.pivot = 0;
  }
  
  
  public void draw(Canvas canvas, Paint painter, Rect area){
	  if(!area.contains(x, y))
		  return;
	  
	  // The text width is measured once, on the first draw, with that call's paint.
	  if(length<=0){
		  length = (int) painter.measureText(text);
	  }
	  
	  if(this.autoScroll){
		  offsetA -= 2;
		  offsetB -= 2;
		  int backupOffsetA = offsetA;
		  int backupOffsetB = offsetB;
		  // The other copy wraps only when this copy's right end has passed pivot while it is
		  // still within one text width of x. With x 0, pivot 50 and length 100, offsetA -52
		  // qualifies and B moves to area.width(), unless B is already to the right of x.
		  if(x+backupOffsetA<pivot-length && backupOffsetA>-length){
			  if(backupOffsetB<=0)
				  offsetB = area.width();
		  }else if(x+backupOffsetB<pivot-length && backupOffsetB>-length 
				  && backupOffsetA<=0){
			  offsetA = area.width();
		  }
		  canvas.drawText(text, (x+offsetA), y, painter);
		  canvas.drawText(text, (x+offsetB), y, painter);
	  }else{
		  canvas.drawText(text, (x), y, painter);
	  }
  }
  //Describe:(带高亮处理)
  public void draw(Canvas canvas, Paint painter, Rect area,boolean state){
	  if(!area.contains(x, y))
		  return;
	  if(length<=0){
		  length = (int) painter.measureText(text);
	  }
	  //高亮处理
	  if(state){
		  painter.setARGB(255, 255, 0, 255);
	  }else{
		  painter.setARGB(255, 255, 255, 255);
	  }	  
	  if(this.autoScroll){
		  offsetA -= 2;
		  offsetB -= 2;
		  int backupOffsetA = offsetA;
		  int backupOffsetB = offsetB;
		  if(x+backupOffsetA<pivot-length && backupOffsetA>-length){
			  if(backupOffsetB<=0)
				  offsetB = area.width();
		  }else if(x+backupOffsetB<pivot-length && backupOffsetB>-length 
				  && backupOffsetA<=0){
			  offsetA = area.width();
		  }
		  canvas.drawText(text, (x+offsetA), y, painter);
		  canvas.drawText(text, (x+offsetB), y, painter);
	  }else{
		  canvas.drawText(text, (x), y, painter);
	  }
  }
  
  
  
  public boolean isTouched(int x,int y){
	  return false;
  }
  
  public void setAutoScroll(boolean autoScroll){
	  this.autoScroll = autoScroll;
  }
  
  public void setLocation(int x,int y){
	  this.x = x;
	  this.y = y;
  }
  
  /**
   * The pivot is the absolute x that a copy's right end must pass before the other copy wraps in.
   */
  public void setPivot(int pivot){
	  this.pivot = pivot; 
  }
}
