/*
 * Draws game text and images onto an Android Canvas, and reads a per-card-type coordinate table
 * from external storage. drawNum and numWidth build the same digit string, and drawNum then draws
 * each character from an 11-cell image strip. drawQQHead stores the display density in the static
 * density field, and drawNum uses that field for scaling, so drawQQHead must run before drawNum.
 * rect1 and rect2 are static scratch rectangles, and every draw call overwrites them.
 */
package com.tencent.qqgame.hall.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import tencent.qqgame.lord.R;

/**
 * 常用的工具
 * 
 */
public class Tools {
	private static final String TAG_DEBUG = "debug";

	// /打印调试信息
	public static void debug(String string) {
		Log.d(TAG_DEBUG, string);
	}


	// 艺术展现字体
	public static void drawArtString(Canvas g, Paint animPaint, String str,
			int x, int y, int color, int shadowColor) {
	
		// The shadow is drawn at four one-pixel offsets (left, right, up, down) to give an
		// outline. The main colour is drawn last, on top, and the paint keeps that colour after
		// the call.
		animPaint.setColor(shadowColor);
		g.drawText(str, x - 1, y, animPaint);
		g.drawText(str, x + 1, y, animPaint);
		g.drawText(str, x, y - 1, animPaint);
		g.drawText(str, x, y + 1, animPaint);
		animPaint.setColor(color);
		g.drawText(str, x, y, animPaint);
		
	}

	/**
	 * These default screen sizes are public and mutable.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	
	public static final Rect rect1 = new Rect();
	public static final Rect rect2 = new Rect();

	public static void drawNum(Canvas g, Paint animPaint, Bitmap frame, int num, int x, int y) {
		
		drawNum(g, animPaint, frame, num, x, y, false);
	
	}
	
	
	/**
	 * Numbers 0 to 9 get a leading zero unless showSign is set. For example, 7 becomes "07", with
	 * showSign it becomes "+7", and -12 stays "-12".
	 */
	public static void drawNum(Canvas g, Paint animPaint, Bitmap frame, int num, int x, int y, boolean showSign) {
		
		if (frame == null) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		if (num >= 0 && num < 10) {
			if (!showSign) {
				buf.append("0").append(num);
			} else {
				buf.append(num);
			}
		} else {
			buf.append(num);
		}
		if (showSign && num >= 0) {
			buf.insert(0, "+");
		}

		char[] c = buf.toString().toCharArray();
		int len = c.length;	
		
		// The strip has 11 equal cells: digits 0 to 9, then one sign cell at index 10.
		int iWidth = frame.getWidth() / 11;	
		int iHeight = frame.getHeight();
		for (int i = 0; i < len; i++) {
			int i0 = c[i] - '0';
			// '+' minus '0' is -5 and '-' minus '0' is -3, so both signs map to cell 10.
			if (i0 == -5 || i0 == -3) {// 加减号
				i0 = 10;
			}
			// The source height is scaled up by density and the destination width is scaled down
			// by density. Each character then advances x by the scaled width.
			rect1.set(i0 * iWidth, 0, (i0 + 1) * iWidth, (int) (iHeight * density));
			rect2.set(x, y, (int)(iWidth/density) + x, y + iHeight);
			g.drawBitmap(frame, rect1,rect2, animPaint);
			x += (int)(iWidth / density);
		}
		
	}

	public static int numWidth(Bitmap frame, int num, boolean showSign) {
		if (frame == null) {
			return -1;
		}
		StringBuffer buf = new StringBuffer();
		if (num >= 0 && num < 10) {
			if (!showSign) {
				buf.append("0").append(num);
			} else {
				buf.append(num);
			}
		} else {
			buf.append(num);
		}
		if (showSign && num >= 0) {
			buf.insert(0, "+");
		}

		String str = buf.toString();
		// This uses the raw cell width. For example, a strip 110 pixels wide with the string "07"
		// gives 2 * 110 / 11 = 20.
		return str.length() * frame.getWidth() / 11;
	}

	// /QQ头像
	public static byte headSize = 40;
	public static Bitmap imgHeads = null;
	public static Bitmap imgEmpty = null;
	public static float density;
	
	/**
	 * 加载qq头像
	 * 
	 */
	public static void drawQQHead(Canvas g, Paint paint, short id, int x, int y, float density) {
		Tools.density = density;
		// Ids below -1 draw nothing.
		if (id < -1) {
			return;
		}
		if (imgHeads == null) {
			imgHeads = BitmapFactory.decodeResource(AActivity.res, R.drawable.iconall);
		}
		byte imgQquSize = headSize;
		
		Rect rect1 = Tools.rect1;
		Rect rect2 = Tools.rect2;
		
		// The head sheet is a grid 25 cells wide, so ids 0 to 99 cover four rows. For example, id
		// 37 is column 12, row 1, and its source x is 12 * 40 * density.
		if (id >= 0 && id < 100) {
			rect1.set((int) ((id % 25) * imgQquSize * density),
					(int) ((id / 25) * imgQquSize * density),
					(int) ((id % 25 * imgQquSize + imgQquSize) * density),
					(int) ((id / 25 * imgQquSize + imgQquSize) * density));
			rect2.set(x, y, x + imgQquSize, y + imgQquSize);
			g.drawBitmap(imgHeads, rect1, rect2, paint);
		} else if (id == -1) {
			if (imgEmpty == null) {
				imgEmpty = BitmapFactory.decodeResource(AActivity.res, R.drawable.icon_empty);
			}
			rect2.set(x, y, x + imgQquSize, y + imgQquSize);
			g.drawBitmap(imgEmpty, null, rect2, paint); 
		} else {
			rect1.set(0, 0, (int) (imgQquSize * density), (int) (imgQquSize * density));
			rect2.set(x, y, x + imgQquSize, y + imgQquSize);
			g.drawBitmap(imgHeads, rect1, rect2, paint);		
		}
	}

	/**
	 * 获取调试的正反面牌的坐标。
	 * @param imgType 正反面牌的后缀。
	 * @return 调试的正反面牌的坐标。
	 */
	public static byte[] loadConfigPoker(String imgType){
		String sdcardState=null;
		byte[] lastCoorX=null; 
		// The method returns null if imgType is null or empty, if storage is not mounted, or if
		// reading or parsing fails.
		if (null!=imgType&&imgType.length()>0) {
			sdcardState=Environment.getExternalStorageState();
			if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
				lastCoorX=new byte[54];
				//SD卡根目录 
				File rootFile=Environment.getExternalStorageDirectory();
				FileInputStream fis=null;
				try {
					File myFile=new File(rootFile.getPath()+"/cardtype/tileConfig"+imgType+".pai");
					fis=new FileInputStream(myFile);
					byte[] temp=new byte[fis.available()];
					fis.read(temp,0,fis.available());
					String lastCoorXStr=new String(temp);
					int commaPos=0;
					// Each of the 54 values must be followed by a comma. If a comma is missing,
					// indexOf returns -1 and substring throws, so the whole result becomes null.
					for(int i=0;i<lastCoorX.length;i++){
						commaPos=lastCoorXStr.indexOf(',');
						String perCoor=lastCoorXStr.substring(0, commaPos);
						lastCoorXStr=lastCoorXStr.substring(commaPos+1);
						// Each value is parsed as an int and then truncated to a byte.
						lastCoorX[i]=(byte) Integer.parseInt(perCoor.trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
					lastCoorX=null;
				}finally{
					try {
						if (null!=fis) {
							fis.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return  lastCoorX;
	}

}
