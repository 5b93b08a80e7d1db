/*
 * Renders one game table with three seats and handles taps on them. setImage must supply the
 * bitmaps and density first, because drawing and measuring scale coordinates by density and draw
 * those bitmaps. Each draw picks the table image from player status, lays out the three seat
 * rectangles, and draws heads, names, ready marks and the table number. onTouchEvent then
 * hit-tests those rectangles to either request a seat from the server or post the player's details
 * to the activity's handler.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.FactoryCenter;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.ui.TableListActivity;

import tencent.qqgame.lord.R;

public class TableCellControl extends View {
	/**
	 * Static, so one Paint serves all cells; draw resets the color and text size it relies on.
	 */
	private static final Paint p = new Paint();
	private Table table = null;
	private short tableID = 0;
	private Bitmap imgTable_light = null;
	private Bitmap imgTable_dark = null;
	private Bitmap imgCardBack = null;
	private Bitmap imgReady = null;
	private Bitmap imgNum;

	/**
	 * Seat hit areas in pixels, indexed by seat id and rebuilt on every draw; before the first
	 * draw they are empty, so no touch matches.
	 */
	private final Rect[] r_seats = new Rect[3];
	private TableListActivity parent;
	FactoryCenter factory;
	/**
	 * Scale applied to the layout constants; it stays zero until setImage is called.
	 */
	private float density;

	public static final short TABLE_WIDTH = 158;
	public static final short TABLE_HEIGHT = 139;

	public TableCellControl(TableListActivity parent, FactoryCenter factory,
			Table table, short tableID, Bitmap imgNum) {
		super(parent);
		this.parent = parent;
		this.factory = factory;
		this.table = table;
		this.tableID = tableID;
		this.imgNum = imgNum;

		r_seats[0] = new Rect();
		r_seats[1] = new Rect();
		r_seats[2] = new Rect();
	}

	public void draw(Canvas canvas) {
		if (null == table) {
			return;
		}
		p.setAntiAlias(true);
		// 底圖
		boolean isInGame = false;
		{
			Bitmap img = this.imgTable_light;
			// The table counts as in game if any player has PLAYING status; that picks the light
			// image, later adds the card back and hides the ready marks.
			for (int i = 0; i < table.playerList.size(); i++) {
				if (table.playerList.elementAt(i).status == Player.PLAYER_STATUS_PLAYING) {
					isInGame = true;
					break;
				}
			}
			if (isInGame) {
				img = imgTable_light;
			} else {
				img = imgTable_dark;
			}
			canvas.drawBitmap(img, (int) (27 * density), (int) (8 * density), p);
		}
		p.setColor(0xffffffff);
		p.setTextSize(12);
		// Extends each seat rectangle below the head by the name's 4-pixel gap plus the 12-pixel
		// text size, so tapping the name also hits the seat.
		int headOffset = 4 + 12;
		byte headSize = Tools.headSize;

		// A table with a negative id gets only the base image and the number; onTouchEvent ignores
		// such tables.
		if (table.tableId >= 0) {
			// 頭像
			for (int ss = 0; ss < 3; ss++) {
				Player player = null;
				short QQHead = -1;
				if (table.playerList != null) {
					if (table.playerList.size() > 0) {
						for (int i = 0; i < table.playerList.size(); i++) {
							if (table.playerList.elementAt(i).seatId == ss) {
								player = table.playerList.elementAt(i);
								QQHead = table.playerList.elementAt(i).iconId;
								break;
							}
						}
					}
				}
				String txt = " ";
				if (player != null) {
					if (player.nickName != null) {
						txt = player.nickName;
					}
				}
				// Names longer than four characters keep three characters plus two dots, so
				// "Player1" becomes "Pla.."; a missing nickname leaves a single space.
				if (txt.length() > 4) {
					txt = txt.substring(0, 3) + "..";
				}
				// From their offsets, seat 0 sits top right, seat 1 bottom center and seat 2 top
				// left.
				switch (ss) {
				case 0:
					r_seats[0].set((int) (108 * density),
							(int) (26 * density), (int) ((headSize + 108)
									* density), (int) ((headSize + 26 + headOffset)
									* density));

					Tools.drawQQHead(canvas, p, QQHead, (int) (108 * density),
							(int) (26 * density), density);
					if (player != null) {
						// The baseline is the head bottom plus a 4-pixel gap plus half the
						// 12-pixel text; only the start point is scaled by density.
						canvas.drawText(txt, (int) (108 * density), (int) (26
								* density + headSize + 4 + 12 / 2), p);
						if (!isInGame && player.status == Player.PLAYER_STATUS_READY) {
							canvas.drawBitmap(imgReady, (int) ((108 - 2 - imgReady
									.getWidth()) * density), (int) (30 * density), p);
						}
					}

					break;
				case 1:
					r_seats[1].set((int) (60 * density), (int) (75 * density),
							(int) ((headSize + 60) * density), (int) ((headSize + 75 + headOffset)
									* density));
					Tools.drawQQHead(canvas, p, QQHead, (int) (60 * density),
							(int) (75 * density), density);
					if (player != null) {
						canvas.drawText(txt, (int) (60 * density), (int) (75
								* density + headSize + 4 + 12 / 2), p);
						if (!isInGame && player.status == Player.PLAYER_STATUS_READY) {
							canvas.drawBitmap(
									imgReady,
									(int) (69 * density),
									(int) ((75 - 2 - imgReady.getHeight()) * density),
									p);
						}
					}
					break;
				case 2:
					r_seats[2].set((int) (12 * density), (int) (26 * density),
							(int) ((headSize + 12) * density), (int) ((headSize + 26 + headOffset)
									* density));
					Tools.drawQQHead(canvas, p, QQHead, (int) (12 * density),
							(int) (26 * density), density);
					if (player != null) {
						canvas.drawText(txt, (int) (12 * density), (int) (26
								* density + headSize + 4 + 12 / 2), p);
						if (!isInGame && player.status == Player.PLAYER_STATUS_READY) {
							canvas.drawBitmap(imgReady, (int) ((headSize + 12 + 2)
									* density), (int) (30 * density), p);
						}
					}
					break;

				}
			}
			if (isInGame) {
				// 画背面的牌
				canvas.drawBitmap(imgCardBack, (int) (63 * density),
						(int) (36 * density), p);
			}
		}

		Tools.drawNum(canvas, p, imgNum, tableID, (int) (67 * density),
				(int) (16 * density));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Forces a redraw after each layout pass, which also refreshes the seat rectangles.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (TABLE_WIDTH * density),
				(int) (TABLE_HEIGHT * density));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on a table with a negative id are consumed without any action.
		if (table.tableId < 0) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 点击有玩家的座位显示玩家信息,点击空座位则坐下
			Player player;
			// The seat index ss is the seatId matched against players and passed to sitDown.
			for (short ss = 0; ss < r_seats.length; ss++) {
				if (r_seats[ss].contains(x, y)) {
					player = null;
					for (int i = 0; i < table.playerList.size(); i++) {
						if (table.playerList.elementAt(i).seatId == ss) {
							player = table.playerList.elementAt(i);
							break;
						}
					}
					if (player == null) {
						// Empty seat: shows the sitting-down dialog, stores this table as the
						// player's own in SyncData, then sends the sit-down request with the
						// stored zone, room and server ids.
						parent.showDialog(0,
								parent.getString(R.string.game_sitdown));
						SyncData.myTable = table;
						SyncData.myTableID = table.tableId;
						factory.getSendMsgHandle().sitDown(SyncData.myZoneID,
								SyncData.myRoomID, SyncData.myRoomSvrID,
								SyncData.myTableID, ss);
					} else {
						// Occupied seat: the activity's handler receives the player as obj, the
						// table id in arg1 and the touch point under the keys X and Y.
						Message msg = parent.handle
								.obtainMessage(TableListActivity.MSG_SHOW_USER_INFO);
						Bundle bls = new Bundle();
						bls.putInt("X", x);
						bls.putInt("Y", y);
						msg.obj = player;
						msg.arg1 = table.tableId;
						msg.setData(bls);
						parent.handle.sendMessage(msg);
					}
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Call this before the view is measured or drawn; density also scales the measured size.
	 */
	public void setImage(Bitmap table_light, Bitmap imgTable_dark,
			Bitmap imgCardBack, Bitmap imgReady, float density) {
		this.imgTable_dark = imgTable_dark;
		this.imgTable_light = table_light;
		this.imgCardBack = imgCardBack;
		this.imgReady = imgReady;
		this.density = density;
	}

	public void setOnClickListener(OnClickListener lis) {
		super.setOnClickListener(lis);
	}
}
