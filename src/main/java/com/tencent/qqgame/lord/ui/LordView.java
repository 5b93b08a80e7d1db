/*
 * Builds and paints the landlord card table on a 480x320 base layout. The constructor makes one
 * AnimationPlayerV1 per sprite and gives ConstSet the toolbar and head-frame widths before seat
 * positions are computed. It then creates LordLogic and assigns frames and positions to the
 * controls the logic created. doDraw repaints everything back to front each frame: background,
 * bottom cards, played cards, main controls, seats, clock, hand, animations, chat, tips, then
 * popup groups. Seat indices 0, 1 and 2 are right, self and left relative to the local player.
 * recycle frees the bitmaps once the game thread has ended.
 */
package com.tencent.qqgame.lord.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.AnimationPlayerV1;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.common.AGameLogic;
import com.tencent.qqgame.lord.common.AGameView;
import com.tencent.qqgame.lord.common.ControlGroup;
import com.tencent.qqgame.lord.common.FrameControlV1;
import com.tencent.qqgame.lord.common.GameMessage;
import com.tencent.qqgame.lord.logic.LordLogic;
import com.tencent.qqgame.lord.ui.control.ChatDialog;

import java.util.Vector;

import tencent.qqgame.lord.R;

/**
 * 斗地主牌桌的绘制。建立游戏逻辑，给逻辑建立的控件配上帧和位置，每帧按逻辑的状态画出整个牌桌。
 * 坐标以480x320为基准，多出的宽高为ConstSet.getAniXOffset()/getAniYOffset()。
 */
public class LordView extends AGameView {
	/** 画面宽高。AnimationManager、AGameLogic、ChatDialog在构造时就读取，所以用静态初值 */
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 320;
	/** 手牌的y坐标 */
	public static int MYCARD_Y = SCREEN_HEIGHT - 88;
	/** 数字图：0-9加一个符号，11个等宽的字（Tools.drawNum） */
	public static Bitmap imgNums = null;

	/** 手牌的宽高，等于poker_第0帧（发牌动画按它居中） */
	public final byte CARD_WIDTH_L;
	/**
	 * Stored as bytes, so the first card frame must be at most 127 px in each direction for the
	 * cast in the constructor to keep its size.
	 */
	public final byte CARD_HEIGHT_L;
	/** 出的牌的宽高 */
	public final byte CARD_WIDTH_M = 36;
	public final byte CARD_HEIGHT_M = 48;
	/** 自己出的牌的y坐标 */
	public final int MYOUTCARD_Y;

	/** 逻辑建立控件时就要用到这些播放器 */
	public final AnimationPlayerV1 apButton;
	public final AnimationPlayerV1 apPanelV1;
	public final AnimationPlayerV1 apClock;
	public final AnimationPlayerV1 apToolbar;
	public final AnimationPlayerV1 apPortrait;
	private final AnimationPlayerV1 apBubble;
	private final AnimationPlayerV1 apTable;
	private final AnimationPlayerV1 apPopup;

	/** 聊天框 */
	public final ChatDialog chatDlg;

	// button_：第k个按钮的正常、不可用、按下三帧为3k、3k+1、3k+2
	private static final int BTN_START = 0, BTN_OUT = 3, BTN_PASS = 6, BTN_TISHI = 9, BTN_RESET = 12,
			BTN_NOCALL = 15, BTN_1FEN = 18, BTN_2FEN = 21, BTN_3FEN = 24, BTN_CHANGEDESK = 27,
			BTN_LEAVEDESK = 30, BTN_TICK = 33, BTN_SEND = 36, BTN_OK = 39, BTN_CANCEL = 42;
	// toolbar_：0为工具条，之后每个按钮三帧
	private static final int TOOL_BAR = 0, TOOL_CHAT = 1, TOOL_TRUSTEESHIP = 4, TOOL_SETTING = 7, TOOL_QUIT = 10;
	// portrait_：0头像框，11地主标记，12断线标记
	private static final int PORTRAIT_FRAME = 0, PORTRAIT_LORD = 11, PORTRAIT_OFFLINE = 12;
	// panel_v1_：1-3设置面板，开关“开”“关”各三帧
	private static final int PANEL_SWITCH_ON = 4, PANEL_SWITCH_OFF = 7;
	// table_：4举手（已准备）
	private static final int TABLE_READY = 4;
	// ppanel_：0消息框，1退出菜单
	private static final int POPUP_BOX = 0, POPUP_QUIT = 1;

	/** 三个座位（0右，1自己，2左）的头像、气泡、闹钟位置 */
	private final int[] headX, headY, bubbleX, bubbleY, clockX, clockY;
	/** 按钮行、消息框、退出菜单、设置面板的位置 */
	private final int btnY, boxX, boxY, quitX, quitY, panelX;

	/**
	 * Stretched over the full canvas each frame, whatever the screen size.
	 */
	private final Bitmap imgBg;
	/**
	 * Rendered once from toolbar frame 0 so each frame costs a single bitmap draw.
	 */
	private final Bitmap imgToolbar;
	/** 画牌用的画笔，不和别的类共用 */
	private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Looked up once here so doDraw does not read resources every frame.
	 */
	private final String txtDifen, txtBeishu, txtSound, txtBgMusic, txtEffect, txtBright, txtVibrate;
	private final String txtQQ, txtFen, txtWinP, txtRunP;

	public LordView(Activity activity, LordSurface surface, Handler handler, ISendGameMessageHandle sendHandle,
			short spf, Table table, Player player, long uin, boolean isSpectator) {
		super(surface, sendHandle, spf, isSpectator);
		// aniManager is built by the superclass constructor, so its density is available here.
		float density = aniManager.density;
		apButton = new AnimationPlayerV1(aniManager.buttonSprite, density);
		// 按钮的动作兼作自动确认框的倒计时，只走一遍，走完逻辑就按下确定
		apButton.setActionFlag(0, false);
		apPanelV1 = new AnimationPlayerV1(aniManager.panelSpriteV1, density);
		apClock = new AnimationPlayerV1(aniManager.clockSprite, density);
		apToolbar = new AnimationPlayerV1(aniManager.toolbarSprite, density);
		apPortrait = new AnimationPlayerV1(aniManager.portraitSprite, density);
		apBubble = new AnimationPlayerV1(aniManager.bubbleSprite, density);
		apTable = new AnimationPlayerV1(aniManager.tableSprite, density);
		apPopup = new AnimationPlayerV1(aniManager.ppanelSpriteV1, density);

		// 逻辑按工具条和头像框的宽度摆控件，Tools.drawNum要用density，所以先定好
		imgToolbar = createFrameBitmap(apToolbar, TOOL_BAR);
		ConstSet.setToolBarWidth(imgToolbar);
		Bitmap head = createFrameBitmap(apPortrait, PORTRAIT_FRAME);
		ConstSet.setHeadFrameWidth(head);
		head.recycle();
		Tools.density = density;
		Resources res = activity.getResources();
		// Static and shared between views: loaded only when null, and recycle sets it back to null
		// so the next view reloads it.
		if (imgNums == null) {
			imgNums = BitmapFactory.decodeResource(res, R.drawable.number_01);
		}
		imgBg = BitmapFactory.decodeResource(res, R.drawable.bg);
		txtDifen = res.getString(R.string.lord_difen);
		txtBeishu = res.getString(R.string.lord_beishu);
		txtSound = res.getString(R.string.game_panel_setting_game_sound);
		txtBgMusic = res.getString(R.string.game_panel_setting_bg_music);
		txtEffect = res.getString(R.string.game_panel_setting_effect);
		txtBright = res.getString(R.string.game_panel_setting_bright);
		txtVibrate = res.getString(R.string.game_panel_setting_vibrate_switch);
		txtQQ = res.getString(R.string.info_qq);
		txtFen = res.getString(R.string.info_fen);
		txtWinP = res.getString(R.string.info_winp);
		txtRunP = res.getString(R.string.info_runp);

		// The hand-card size is taken from the card sprite's first frame bounds.
		CARD_WIDTH_L = (byte) aniManager.cardSprite.bounds[0].width();
		CARD_HEIGHT_L = (byte) aniManager.cardSprite.bounds[0].height();
		// SCREEN_HEIGHT is public and non-final, so this picks up its current value instead of the
		// one seen when the class loaded.
		MYCARD_Y = SCREEN_HEIGHT - 88;
		// At height 320: MYCARD_Y is 232 and MYOUTCARD_Y is 126.
		MYOUTCARD_Y = MYCARD_Y - 106;

		// yoff moves only seat 1's head and bubble down on taller screens. The side seats stay
		// near the top.
		int yoff = ConstSet.getAniYOffset();
		headX = new int[] { ConstSet.getHeadFrameX(), 4, 4 };
		headY = new int[] { 34, 171 + yoff, 34 };
		bubbleX = new int[] { SCREEN_WIDTH - 122, 62, 62 };
		bubbleY = new int[] { 40, 140 + yoff, 40 };
		// At width 480 the clocks sit at x 314, 220 and 126.
		clockX = new int[] { SCREEN_WIDTH - 166, SCREEN_WIDTH / 2 - 20, 126 };
		clockY = new int[] { 36, MYOUTCARD_Y + 4, 36 };
		btnY = MYCARD_Y - 57;
		// Centres the 280x140 message box: (100, 90) at 480x320.
		boxX = (SCREEN_WIDTH - 280) / 2;
		boxY = (SCREEN_HEIGHT - 140) / 2;
		quitX = ConstSet.getToolBarX() + 280;
		quitY = 36;
		panelX = ConstSet.getAniXOffset() / 2;
		// 当前桌位置在左下角
		startX = 4;
		startY = SCREEN_HEIGHT - 16;

		// The logic is created only after every position is set, because initControls reads headX,
		// btnY and the box coordinates. aniManager and ChatDialog both need the finished logic.
		logic = new LordLogic(activity, handler, sendHandle, this, table, player, uin, isSpectator);
		LordLogic l = (LordLogic) logic;
		aniManager.setLogic(l);
		chatDlg = new ChatDialog(l);
		initControls(l);
		if (logic.locationInfo.length() > 0) {
			initLocationInfoImg();
		}
	}

	/** 把一帧画进它自己大小的位图 */
	private static Bitmap createFrameBitmap(AnimationPlayerV1 p, int frame) {
		// Frame bounds are relative to the frame's anchor and may be negative. For example, bounds
		// (-10,-5,30,15) give a 40x20 bitmap with the frame drawn at (10,5).
		Rect bound = p.getFrameBound(frame);
		Bitmap img = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
		p.drawFrame(new Canvas(img), frame, -bound.left, -bound.top);
		return img;
	}

	/** 给控件配上正常、不可用、按下三帧（从first起），再按正常帧的大小放到(x,y) */
	private static void place(FrameControlV1 control, int first, int x, int y) {
		// The three frame indices must each fit in a byte.
		control.setFrame(new byte[] { (byte) first, (byte) (first + 1), (byte) (first + 2) });
		control.setLocation(x, y);
	}

	/** 逻辑用空帧表建立的控件在这里配帧和位置 */
	private void initControls(LordLogic l) {
		int x = ConstSet.getToolBarX() + 7;
		// Toolbar buttons use y -1, over the toolbar image drawn at y 0.
		place(l.ctlChat, TOOL_CHAT, x, -1);
		place(l.ctlTrusteeship, TOOL_TRUSTEESHIP, x + 53, -1);
		place(l.ctlSetting, TOOL_SETTING, x + 253, -1);
		place(l.ctlQuit, TOOL_QUIT, x + 302, -1);
		for (int seat = 0; seat < 3; seat++) {
			place(l.ctlPlayers[seat], PORTRAIT_FRAME, headX[seat], headY[seat]);
		}

		// 手牌上方：开始居中，叫分和出牌各是一行四个
		place(l.ctlStartGame, BTN_START, (SCREEN_WIDTH - 60) / 2, btnY);
		// Four 70 px slots make a 270 px row. At width 480 the row starts at x 105.
		x = (SCREEN_WIDTH - 270) / 2;
		place(l.ctlNoCall, BTN_NOCALL, x, btnY);
		place(l.ctl1Fen, BTN_1FEN, x + 70, btnY);
		place(l.ctl2Fen, BTN_2FEN, x + 140, btnY);
		place(l.ctl3Fen, BTN_3FEN, x + 210, btnY);
		// The play row uses the same four slots as the call row.
		place(l.ctlPass, BTN_PASS, x, btnY);
		place(l.ctlReset, BTN_RESET, x + 70, btnY);
		place(l.ctlTiShi, BTN_TISHI, x + 140, btnY);
		place(l.ctlOut, BTN_OUT, x + 210, btnY);

		// 退出菜单、消息框、玩家信息框里的按钮（确定的位置随框的类型在绘制时调整）
		place(l.ctlLeaveDesk, BTN_LEAVEDESK, quitX + 10, quitY + 8);
		place(l.ctlChangeDesk, BTN_CHANGEDESK, quitX + 10, quitY + 46);
		// This is the centred default. drawGroup moves ctlOK again every frame, depending on the
		// box type.
		place(l.ctlOK, BTN_OK, boxX + 110, boxY + 96);
		place(l.ctlCancel, BTN_CANCEL, boxX + 170, boxY + 96);
		place(l.ctlTick, BTN_TICK, boxX + 200, boxY + 96);
		// 发送按钮的位置由ChatDialog.initChatPanel设置
		l.ctlChatSend.setFrame(new byte[] { BTN_SEND, BTN_SEND + 1, BTN_SEND + 2 });

		// 设置面板：三个页签，面板本身只作记录，开关两行
		int px = panelX;
		setPanelControl(l.ctlSettingSound, 1);
		setPanelControl(l.ctlSettingBright, 2);
		setPanelControl(l.ctlSettingHint, 3);
		l.ctlTabSound.setLocation(px + 85, 55, px + 185, 85);
		l.ctlTabBright.setLocation(px + 190, 55, px + 290, 85);
		l.ctlTabHint.setLocation(px + 295, 55, px + 395, 85);
		// Each on/off pair shares one position, so the two states overlay each other.
		place(l.ctlSettingBgTurnerOn, PANEL_SWITCH_ON, px + 120, 160);
		place(l.ctlSettingBgTurnerOff, PANEL_SWITCH_OFF, px + 120, 160);
		place(l.ctlSettingEffectTurnerOn, PANEL_SWITCH_ON, px + 280, 160);
		place(l.ctlSettingEffectTurnerOff, PANEL_SWITCH_OFF, px + 280, 160);
		place(l.ctlSettingVibrateTurnerOn, PANEL_SWITCH_ON, px + 200, 140);
		place(l.ctlSettingVibrateTurnerOff, PANEL_SWITCH_OFF, px + 200, 140);

		// 叫分和出牌按钮开局前不显示
		l.initControl();
	}

	/**
	 * All three states use the same frame, and the hit rect is that frame's own bounds shifted
	 * right by panelX only.
	 */
	private void setPanelControl(FrameControlV1 control, int frame) {
		Rect bound = apPanelV1.getFrameBound(frame);
		control.setFrame(new byte[] { (byte) frame, (byte) frame, (byte) frame });
		control.setLocation(panelX + bound.left, bound.top, panelX + bound.right, bound.bottom);
	}

	@Override
	public void doDraw(Canvas g) {
		// Skips the frame when no canvas is given.
		if (g == null) {
			return;
		}
		LordLogic l = (LordLogic) logic;

		// 背景、工具条、当前桌位置
		rect1.set(0, 0, g.getWidth(), g.getHeight());
		g.drawBitmap(imgBg, null, rect1, null);
		g.drawBitmap(imgToolbar, ConstSet.getToolBarX(), 0, null);
		if (imgNotifyInfo != null) {
			g.drawBitmap(imgNotifyInfo, startX + Notify_Info_offsetX, startY, null);
		}

		// 三张底牌、底分和倍数
		int x = SCREEN_WIDTH / 2 - 38;
		for (int i = 0; i < l.dCards.size(); i++) {
			drawCard(g, cardPaint, l.dCards.elementAt(i), x + 26 * i, 42, 24, 32);
		}
		paint.setTextSize(12);
		paint.setColor(0xffffe066);
		drawCentred(g, txtDifen + " " + l.backPoint + "   " + txtBeishu + " " + l.multiple, SCREEN_WIDTH / 2, 88);

		// 各家出的牌，一局结束时换成各家剩下的牌
		for (int seat = 0; seat < 3; seat++) {
			drawOutCards(g, l, seat);
		}

		// 工具条按钮、头像框、手牌上方的按钮
		l.mainControls.draw(g, paint);

		// Computed once before the seat loop so all three seats share one fade value. A value of
		// -1 tells drawSeat not to show scores.
		int alpha = l.curStatus == AGameLogic.STATUS_ROUND_END ? aniManager.nextAlpha() : -1;
		for (int seat = 0; seat < 3; seat++) {
			drawSeat(g, l, seat, alpha);
		}

		// 思考时间：开局前在开始按钮旁，游戏中在说话的人那里
		if (l.thinkTime >= 0) {
			int cx = SCREEN_WIDTH / 2 + 36;
			int cy = btnY - 4;
			// The clock stays beside the start button before the game starts, or when talkWho is
			// outside 0-2.
			if (l.curStatus != AGameLogic.STATUS_JUST_ENTER && l.talkWho >= 0 && l.talkWho < 3) {
				cx = clockX[l.talkWho];
				cy = clockY[l.talkWho];
			}
			apClock.drawFrame(g, cx, cy);
			paint.setTextSize(16);
			paint.setColor(Color.BLACK);
			drawCentred(g, String.valueOf(l.thinkTime), cx + 20, cy + 26);
		}

		drawMyCards(g, l);
		// Animations are drawn over the hand but under chat, tips and popups.
		aniManager.draw(g, SPF);
		drawChatMessages(g, l);

		// 提示
		if (l.tipMessage != null) {
			drawTextBox(g, l.tipMessage, SCREEN_HEIGHT / 2 - 20);
		}
		if (l.continueTipMessage != null) {
			drawTextBox(g, l.continueTipMessage, SCREEN_HEIGHT - 24);
		}

		// 主控件组之外的各个弹出组
		for (int i = 1; i < l.controlGroups.size(); i++) {
			drawGroup(g, l, l.controlGroups.elementAt(i));
		}
	}

	/** 座位seat出的牌（中牌，间隔13）；一局结束时画剩下的牌 */
	private void drawOutCards(Canvas g, LordLogic l, int seat) {
		Vector<Card> cards = l.allOutCards[seat];
		// At round end the leftover cards replace played cards only for seats that still hold
		// some.
		if (l.curStatus == AGameLogic.STATUS_ROUND_END && l.allLeaveCards[seat].size() > 0) {
			cards = l.allLeaveCards[seat];
		} else if (seat == 1) {
			// 自己出的牌按逻辑给的位置画（出牌时会从手牌飞过去）
			for (int b = 0; b < cards.size() && b < l.ctlMyOutCards.length; b++) {
				Rect r = l.ctlMyOutCards[b].getLocation();
				if (!r.isEmpty()) {
					drawCard(g, cardPaint, cards.elementAt(b), r.left, r.top, CARD_WIDTH_M, CARD_HEIGHT_M);
				}
			}
			return;
		}
		int n = cards.size();
		// Cards overlap by 13 px. For n = 5: width is 36+52 = 88, and seat 0 starts at 480-62-88 =
		// 330. The seat 1 case here is reached only at round end.
		int width = CARD_WIDTH_M + 13 * (n - 1);
		int x = seat == 2 ? 62 : seat == 0 ? SCREEN_WIDTH - 62 - width : (SCREEN_WIDTH - width) / 2;
		int y = seat == 1 ? MYOUTCARD_Y : 96;
		for (int i = 0; i < n; i++) {
			drawCard(g, cardPaint, cards.elementAt(i), x + 13 * i, y, CARD_WIDTH_M, CARD_HEIGHT_M);
		}
	}

	/** 一个座位：头像、昵称、准备/断线/地主标记、剩余牌数、结算分、叫分气泡 */
	private void drawSeat(Canvas g, LordLogic l, int seat, int alpha) {
		// Maps the relative seat back to the table's player. The result is null for an empty seat,
		// and then only the landlord mark, count, score and bubble are drawn.
		Player p = Table.getPlayerByOppositeSeatId((short) seat, l.table.playerList, l.me.seatId);
		int x = headX[seat];
		int y = headY[seat];
		if (p != null) {
			paint.setColor(Color.WHITE);
			Tools.drawQQHead(g, paint, p.iconId, x + 8, y + 8, aniManager.density);
			if (p.nickName != null) {
				paint.setTextSize(12);
				paint.setColor(Color.WHITE);
				// The right seat's name is right-aligned 4 px from the screen edge.
				int nx = seat == 0 ? SCREEN_WIDTH - 4 - (int) paint.measureText(p.nickName) : x;
				g.drawText(p.nickName, nx, seat == 1 ? y - 5 : y + 70, paint);
			}
			if (p.status == Player.PLAYER_STATUS_READY) {
				apTable.drawFrame(g, TABLE_READY, seat == 0 ? x - 18 : x + 58, y + 20);
			} else if (p.status == Player.PLAYER_STATUS_OFFLINE) {
				apPortrait.drawFrame(g, PORTRAIT_OFFLINE, x + 24, y + 40);
			}
		}
		// Hidden while aniManager shows its landlord/farmer head animation.
		if (l.lordSeatId == seat && !aniManager.isShowingLordFarmerHead()) {
			apPortrait.drawFrame(g, PORTRAIT_LORD, x, y + 40);
		}
		// 左右两家的剩余牌数，剩牌少时由动画管理放大
		if (seat != 1 && l.curStatus == AGameLogic.STATUS_PLAY_ING && !aniManager.isSendingCard()) {
			// The 1.5x scale pivots near the number's middle, so it grows in place.
			int nx = seat == 0 ? SCREEN_WIDTH - 43 : 21;
			boolean scale = aniManager.needScale(seat);
			if (scale) {
				g.save();
				g.scale(1.5f, 1.5f, nx + 10, 135);
			}
			Tools.drawNum(g, AnimationPlayerV1.painter, imgNums, l.allCardNum[seat], nx, 128);
			if (scale) {
				g.restore();
			}
		}
		// 结算分在输赢动画之后浮起并淡出
		if (alpha >= 0) {
			int score = l.allPlayerScore[seat];
			String s = score > 0 ? "+" + score : String.valueOf(score);
			paint.setTextSize(18);
			paint.setColor(score >= 0 ? 0xff7cff6b : 0xffff5a4a);
			paint.setAlpha(alpha);
			// The score rises 1 px for every 16 alpha steps: 0 px at alpha 255, 10 px at alpha 95.
			// A score of 0 shows as "0" in green.
			int sy = (seat == 1 ? y + 30 : 150) - (255 - alpha) / 16;
			int sx = seat == 0 ? SCREEN_WIDTH - 4 - (int) paint.measureText(s) : seat == 1 ? 62 : 4;
			g.drawText(s, sx, sy, paint);
		}
		// A negative value means no bubble. Otherwise it is the bubble frame index.
		if (l.playerSay[seat] >= 0) {
			apBubble.drawFrame(g, l.playerSay[seat], bubbleX[seat], bubbleY[seat]);
		}
	}

	/** 手牌（发牌时由动画管理画），拖动出牌时选中的牌跟着手指 */
	private void drawMyCards(Canvas g, LordLogic l) {
		// While dealing, aniManager draws the hand itself.
		if (aniManager.isSendingCard()) {
			return;
		}
		int n = l.myCards.size();
		for (int i = 0; i < n && i < l.ctlMyCards.length; i++) {
			Card card = l.myCards.elementAt(i);
			Rect r = l.ctlMyCards[i].getLocation();
			// Cards with an empty rect are skipped. While dragging, selected cards are also
			// skipped here because they are drawn at the finger below.
			if (r.isEmpty() || (l.isTouchOutCards && card.isSelected)) {
				continue;
			}
			if (card.imgCard == null) {
				// Each card's bitmap is built once and cached on the card. recycleCards frees it.
				card.imgCard = drawMyCardImg(card);
			}
			g.drawBitmap(card.imgCard, r.left, r.top, null);
			// The touch tint takes precedence over the focus outline.
			if (card.isTouched) {
				cardPaint.setStyle(Paint.Style.FILL);
				cardPaint.setColor(0x603399ff);
				g.drawRect(r.left, r.top, r.left + CARD_WIDTH_L, r.top + CARD_HEIGHT_L, cardPaint);
			} else if (card.isFocused) {
				cardPaint.setStyle(Paint.Style.STROKE);
				cardPaint.setStrokeWidth(2);
				cardPaint.setColor(0xffffd24a);
				g.drawRect(r.left + 1, r.top + 1, r.left + CARD_WIDTH_L - 1, r.top + CARD_HEIGHT_L - 1, cardPaint);
			}
		}
		if (l.isTouchOutCards) {
			// The dragged cards sit 40 px up and left of the finger, fanned 13 px apart.
			int x = l.dragX - 40;
			int y = l.dragY - 40;
			for (int i = 0; i < l.selectedCards.size(); i++) {
				drawCard(g, cardPaint, l.selectedCards.elementAt(i), x + 13 * i, y, CARD_WIDTH_M, CARD_HEIGHT_M);
			}
		}
	}

	/** 各家的聊天消息，多行的停一会儿后向上滚一行 */
	private void drawChatMessages(Canvas g, LordLogic l) {
		Vector<Player> players = l.table.playerList;
		for (int i = 0; i < players.size(); i++) {
			Player p = players.elementAt(i);
			GameMessage m = l.getLastPlayerChatMessage(p);
			int seat = Table.getOppositeSeatId((byte) p.seatId, l.me.seatId);
			// Seats beyond 2 get no chat bubble.
			if (m == null || seat > 2) {
				continue;
			}
			// Scroll cycle: wait until timerStop has counted down by SPF per frame. Then slide 2
			// px per frame; after 20 px (10 frames) one line has passed, curLine wraps to the next
			// line, and the wait restarts.
			if (m.needScroll) {
				if (m.timerStop > 0) {
					m.timerStop -= SPF;
				} else if ((m.offset += 2) >= 20) {
					m.offset = 0;
					m.curLine = (m.curLine + 1) % m.message.length;
					m.timerStop = GameMessage.TIMER_STOP_INTERVAL;
				}
			}
			// Six px of padding on each side of the text width.
			int w = m.length + 12;
			int x = seat == 0 ? SCREEN_WIDTH - 62 - w : seat == 1 ? (SCREEN_WIDTH - w) / 2 : 62;
			int y = seat == 1 ? MYOUTCARD_Y - 28 : 74;
			paint.setColor(0xd0203040);
			fRect.set(x, y, x + w, y + 24);
			g.drawRoundRect(fRect, 6, 6, paint);
			g.save();
			// The clip hides the outgoing line as it slides up and the next line entering 20 px
			// below.
			g.clipRect(x, y, x + w, y + 24);
			paint.setTextSize(16);
			paint.setColor(Color.WHITE);
			g.drawText(m.message[m.curLine], x + 6, y + 18 - m.offset, paint);
			if (m.needScroll) {
				g.drawText(m.message[(m.curLine + 1) % m.message.length], x + 6, y + 38 - m.offset, paint);
			}
			g.restore();
		}
	}

	private void drawGroup(Canvas g, LordLogic l, ControlGroup group) {
		int px = panelX;
		switch (group.type) {
		case ControlGroup.GROUP_TYPE_SETTING_SOUND:
		case ControlGroup.GROUP_TYPE_SETTING_BRIGHT:
		case ControlGroup.GROUP_TYPE_SETTING_HINT:
			// 面板帧1-3依次是声音、亮度、提示
			apPanelV1.drawFrame(g, group.type - 2, px, 0);
			paint.setTextSize(14);
			paint.setColor(Color.WHITE);
			if (group.type == ControlGroup.GROUP_TYPE_SETTING_SOUND) {
				g.drawText(txtSound, px + 96, 110, paint);
				drawCentred(g, txtBgMusic, px + 145, 152);
				drawCentred(g, txtEffect, px + 305, 152);
				drawSlider(g, l.ctlSettingProgressBar.getSetInt(0, 0, false), 102);
			} else if (group.type == ControlGroup.GROUP_TYPE_SETTING_BRIGHT) {
				g.drawText(txtBright, px + 96, 125, paint);
				drawSlider(g, l.ctlSettingProgressBar.getSetInt(2, 0, false), 117);
			} else {
				g.drawText(txtVibrate, px + 110, 157, paint);
			}
			group.draw(g, paint);
			break;
		case ControlGroup.GROUP_TYPE_QUIT:
			// The group's bounds are set on every frame, just before it draws.
			group.setRect(quitX, quitY, quitX + 80, quitY + 84);
			apPopup.drawFrame(g, POPUP_QUIT, quitX, quitY);
			group.draw(g, paint);
			break;
		case ControlGroup.GROUP_TYPE_RECHECK:
		case ControlGroup.GROUP_TYPE_CHECK:
		case ControlGroup.GROUP_TYPE_TIMER_CHECK:
			group.setRect(boxX, boxY, boxX + 280, boxY + 140);
			apPopup.drawFrame(g, POPUP_BOX, boxX, boxY);
			if (group.obj != null) {
				drawWrapped(g, group.obj.toString(), boxX + 14, boxY + 30, 252);
			}
			// 确认框是确定加取消，其余只有居中的确定
			l.ctlOK.setLocation(group.type == ControlGroup.GROUP_TYPE_RECHECK ? boxX + 50 : boxX + 110, boxY + 96);
			if (group.type == ControlGroup.GROUP_TYPE_TIMER_CHECK) {
				// 按钮播放器的倒计时：每一项1秒
				int left = aniManager.buttonSprite.numOfFramesInAction[0] - apButton.getCurFrame();
				paint.setTextSize(16);
				paint.setColor(0xffffe066);
				g.drawText("(" + left + ")", boxX + 176, boxY + 118, paint);
			}
			group.draw(g, paint);
			break;
		case ControlGroup.GROUP_TYPE_USER_INFO:
			group.setRect(boxX, boxY, boxX + 280, boxY + 140);
			apPopup.drawFrame(g, POPUP_BOX, boxX, boxY);
			// arg1 holds the relative seat whose details are shown.
			Player p = Table.getPlayerByOppositeSeatId((short) group.arg1, l.table.playerList, l.me.seatId);
			if (p != null) {
				paint.setColor(Color.WHITE);
				Tools.drawQQHead(g, paint, p.iconId, boxX + 14, boxY + 14, aniManager.density);
				paint.setTextSize(14);
				int tx = boxX + 66;
				int ty = boxY + 26;
				if (p.nickName != null) {
					g.drawText(p.nickName, tx, ty, paint);
				}
				g.drawText(txtQQ + p.uid, tx, ty + 18, paint);
				g.drawText(txtFen + p.point, tx, ty + 36, paint);
				g.drawText(txtWinP + p.winP, tx, ty + 54, paint);
				g.drawText(txtRunP + p.runP, tx, ty + 72, paint);
			}
			group.draw(g, paint);
			break;
		case ControlGroup.GROUP_TYPE_CHAT_PANEL:
			chatDlg.draw(g, paint);
			break;
		}
	}

	/** 设置面板的滑动条：x从188到302（加上偏移），knobX是滑块的位置 */
	private void drawSlider(Canvas g, int knobX, int top) {
		int left = panelX + 188;
		paint.setColor(0xff5d6b80);
		// The grey track runs to x 302. The orange fill covers left to knobX, and the knob is
		// centred on the 7 px bar.
		g.drawRect(left, top, panelX + 302, top + 7, paint);
		paint.setColor(0xfff2a93b);
		g.drawRect(left, top, knobX, top + 7, paint);
		paint.setColor(Color.WHITE);
		g.drawCircle(knobX, top + 3.5f, 8, paint);
	}

	/** 按宽度断行画一段文字 */
	private void drawWrapped(Canvas g, String text, int x, int y, int width) {
		paint.setTextSize(16);
		paint.setColor(Color.WHITE);
		int start = 0;
		while (start < text.length()) {
			// breakText returns how many characters fit in width. Stopping at n <= 0 ends the loop
			// when not even one character fits.
			int n = paint.breakText(text, start, text.length(), true, width, null);
			if (n <= 0) {
				break;
			}
			g.drawText(text, start, start + n, x, y, paint);
			start += n;
			y += 20;
		}
	}

	/** 居中的提示条 */
	private void drawTextBox(Canvas g, String text, int y) {
		paint.setTextSize(16);
		int w = (int) paint.measureText(text) + 20;
		int x = (SCREEN_WIDTH - w) / 2;
		paint.setColor(0xc0000000);
		// The box spans 18 px above to 6 px below the baseline, with 10 px of padding on each
		// side.
		fRect.set(x, y - 18, x + w, y + 6);
		g.drawRoundRect(fRect, 6, 6, paint);
		paint.setColor(0xffffe066);
		g.drawText(text, x + 10, y, paint);
	}

	/** 以cx为中心画文字，用paint当前的字号和颜色 */
	private static void drawCentred(Canvas g, String text, int cx, int y) {
		g.drawText(text, cx - paint.measureText(text) / 2, y, paint);
	}

	/**
	 * 画一张牌：白底加彩色的点数和花色；55（以及1-54以外的号码）是背面。
	 * 花色1-4依次为方块、梅花、红桃、黑桃，5是大小王。
	 */
	private static void drawCard(Canvas g, Paint p, Card card, int x, int y, int w, int h) {
		RectF r = new RectF(x + 0.5f, y + 0.5f, x + w - 0.5f, y + h - 0.5f);
		p.setStyle(Paint.Style.FILL);
		// Card backs are drawn for numbers outside 1-54. Both branches leave the paint in FILL for
		// callers that share cardPaint.
		if (card.number < 1 || card.number > 54) {
			p.setColor(0xff2d5aa8);
			g.drawRoundRect(r, 3, 3, p);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			p.setColor(0xffdfe8ff);
			r.inset(2, 2);
			g.drawRoundRect(r, 2, 2, p);
			p.setStyle(Paint.Style.FILL);
			return;
		}
		p.setColor(Color.WHITE);
		g.drawRoundRect(r, 3, 3, p);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		p.setColor(0xff707070);
		g.drawRoundRect(r, 3, 3, p);
		p.setStyle(Paint.Style.FILL);

		String value;
		String suit;
		boolean red;
		// Values 14 and 15 are the jokers; only 15 is red.
		if (card.value >= 14) {
			value = card.value == 15 ? "大" : "小";
			suit = "王";
			red = card.value == 15;
		} else {
			value = card.value == 1 ? "A" : card.value == 11 ? "J" : card.value == 12 ? "Q" : card.value == 13 ? "K"
					: String.valueOf(card.value);
			// color must be 1-4 to keep substring in range.
			suit = "\u2666\u2663\u2665\u2660".substring(card.color - 1, card.color);
			red = card.color == 1 || card.color == 3;
		}
		// Font size follows card width: 36 px played cards get 12, 24 px bottom cards get 10.
		int size = w >= 40 ? 15 : w >= 30 ? 12 : 10;
		p.setColor(red ? 0xffd0312d : 0xff202020);
		p.setTextSize(size);
		g.drawText(value, x + 2, y + size, p);
		g.drawText(suit, x + 2, y + size * 2 + 1, p);
	}

	/** 手牌的图：每张牌一个新位图。可能在UI线程调用，所以用自己的画布和画笔 */
	public Bitmap drawMyCardImg(Card card) {
		// A fresh Canvas and Paint are used, so this never touches the shared cardPaint.
		Bitmap img = Bitmap.createBitmap(CARD_WIDTH_L, CARD_HEIGHT_L, Bitmap.Config.ARGB_8888);
		drawCard(new Canvas(img), new Paint(Paint.ANTI_ALIAS_FLAG), card, 0, 0, CARD_WIDTH_L, CARD_HEIGHT_L);
		return img;
	}

	/** 游戏线程结束、动画管理释放了共用的精灵之后调用 */
	@Override
	public void recycle() {
		apButton.recycle(false);
		apPanelV1.recycle(false);
		apClock.recycle(false);
		apToolbar.recycle(false);
		apPortrait.recycle(false);
		apBubble.recycle(false);
		apTable.recycle(false);
		apPopup.recycle(false);
		// Clearing the static field makes the next LordView decode it again.
		if (imgNums != null) {
			imgNums.recycle();
			imgNums = null;
		}
		if (imgNotifyInfo != null) {
			imgNotifyInfo.recycle();
			imgNotifyInfo = null;
		}
		imgBg.recycle();
		imgToolbar.recycle();
		LordLogic l = (LordLogic) logic;
		// Frees the per-card bitmaps that drawMyCardImg created for the hand and the other card
		// lists.
		recycleCards(l.myCards);
		recycleCards(l.dCards);
		for (int i = 0; i < 3; i++) {
			recycleCards(l.allOutCards[i]);
			recycleCards(l.allLeaveCards[i]);
		}
		chatDlg.remove();
	}

	private static void recycleCards(Vector<Card> cards) {
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.elementAt(i);
			if (card.imgCard != null) {
				// Skips bitmaps that are already recycled, and nulls the field so a later draw
				// would rebuild the image.
				if (!card.imgCard.isRecycled()) {
					card.imgCard.recycle();
				}
				card.imgCard = null;
			}
		}
	}
}
