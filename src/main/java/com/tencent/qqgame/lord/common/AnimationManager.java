/*
 * Loads the game screen's sprite sheets and keeps a queue of animation players that update()
 * advances and draw() paints each frame. update() first steps the card-dealing sequence, then each
 * queued player; when a player's update returns false it is passed to notify(), which reacts by
 * its ID and recycles it, and it is removed from the queue. draw() paints the local robot player,
 * then the dealt cards, then the queue in the order entries were added. The play methods only
 * build and queue players, so setLogic must come before anything that reads logic, and recycle()
 * releases every sprite.
 */
package com.tencent.qqgame.lord.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.AnimationPlayerV1;
import com.tencent.qqgame.hall.common.SpriteV1;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.lord.logic.CLogic;
import com.tencent.qqgame.lord.logic.LordLogic;
import com.tencent.qqgame.lord.ui.LordView;

import java.util.Vector;

import tencent.qqgame.lord.R;

public class AnimationManager {
	/**
	 * Screen density read in the constructor and handed to every player built here.
	 */
	public float density;
	private static final byte FROG_OFFSET = 0;
	public static final byte ID_ANIPLAYER_GAMEOVER = 0;
	public static final byte ID_ANIPLAYER_LORDFARMER = 1;
	public static final byte ID_ANIPLAYER_TIMER_CHECK = 2;
	public static final byte ID_ANIPLAYER_PLANE_BOMB = 3;

	/**
	 * Shared queue: the order of adding is the order of drawing, and update() drops each entry
	 * once it has finished.
	 */
	private final Vector<AnimationPlayerV1> animations = new Vector<AnimationPlayerV1>();
	public LordLogic logic;
	public SpriteV1 buttonSprite;
	public SpriteV1 cardSprite;

	public SpriteV1 robotSprite;
	public SpriteV1 clockSprite;
	public SpriteV1 portraitSprite;
	public SpriteV1 bubbleSprite;
	public SpriteV1 panelSpriteV1;
	public SpriteV1 ppanelSpriteV1;
	public SpriteV1 toolbarSprite;
	public SpriteV1 tipsSprite;

	public SpriteV1 tableSprite;
	private int curTalker;
	/**
	 * -1 means no game-over fade; notify sets it to 255 and nextAlpha lowers it.
	 */
	public int alpha;
	public AnimationPlayerV1 tipsPlayer;
	public AnimationPlayerV1 substitutePlayer;
	public boolean isShowingLordFarmerHead;
	public AnimationPlayerV1 toolBarPlayer;
	/**
	 * Counts needScale calls for the current talker, starting from -1 after playCardNumAni.
	 */
	public int frameCounter;
	private boolean isInitedSprited = false;

	public AnimationManager(Context context) {
		this.context = context;
		// The field starts false for each new instance, so every construction loads all shared
		// sheets; only recycle() sets it back to false.
		if (!isInitedSprited) {
			buttonSprite = new SpriteV1(context, R.raw.button_);
			cardSprite = new SpriteV1(context, R.raw.poker_);

			robotSprite = new SpriteV1(context, R.raw.robot_);
			clockSprite = new SpriteV1(context, R.raw.clock_);
			portraitSprite = new SpriteV1(context, R.raw.portrait_);
			bubbleSprite = new SpriteV1(context, R.raw.bubble_);

			panelSpriteV1 = new SpriteV1(context, R.raw.panel_v1_);
			ppanelSpriteV1 = new SpriteV1(context, R.raw.ppanel_);
			toolbarSprite = new SpriteV1(context, R.raw.toolbar_);
			tableSprite = new SpriteV1(context, R.raw.table_);
			isInitedSprited = true;
			density = context.getResources().getDisplayMetrics().density;
		}
	}

	private Context context;
	/**
	 * Loads the tips sheet on first use; after recycle() nulls it, the next call loads it again.
	 */
	public SpriteV1 getTipsSprite() {
		if (tipsSprite == null) {
			tipsSprite = new SpriteV1(context, R.raw.tip_);
		}
		return tipsSprite;
	}

	/**
	 * Queues portrait action 3 at the head spot of whichever seat index 0 to 2 maps to player
	 * relative to the local seat; if no index matches, the location is left unset. Nothing happens
	 * while logic is null.
	 */
	public void playFogAni(Player player) {
		if (logic != null) {
			int sx[] = { (ConstSet.getHeadFrameX() - FROG_OFFSET), 4, 4 };
			int sy[] = { 34, ConstSet.getAniYOffset() + 171, 34 };
			AnimationPlayerV1 fogAni = new AnimationPlayerV1(portraitSprite, density);
			fogAni.setActionFlag(3, false);
			for (int i = 0; i < 3; i++) {
				if (Table.getPlayerByOppositeSeatId((short) i, logic.table.playerList, logic.me.seatId) == player) {
					fogAni.setLocation(sx[i], sy[i]);
				}
			}
			animations.add(fogAni);
		}
	}

	public void playBreakRuleTips() {
		if (tipsPlayer == null) {
			tipsPlayer = new AnimationPlayerV1(getTipsSprite(), density);
		}
		// Taking the shared tips player out before adding it keeps it in the queue once, so a
		// repeated tip restarts with the new action instead of being updated and drawn twice per
		// tick.
		animations.remove(tipsPlayer);
		tipsPlayer.setActionFlag(0, false);
		animations.add(tipsPlayer);
	}

	public void playNoLargerCardTips() {
		if (tipsPlayer == null) {
			tipsPlayer = new AnimationPlayerV1(getTipsSprite(), density);
		}
		animations.remove(tipsPlayer);
		tipsPlayer.setActionFlag(1, false);
		animations.add(tipsPlayer);
	}

	/**
	 * Adds one player per seat: the seat at index gets portrait action 0 and the other two get
	 * action 1, so index 2 gives actions 1, 1, 0; an index outside 0 to 2 gives action 1 to all
	 * three.
	 */
	public void playBlinkEyeAni(int index) {
		int sx[] = { ConstSet.getHeadFrameX(), 4, 4 };
		int sy[] = { 39, ConstSet.getAniYOffset() + 176, 39 };
		for (int i = 0; i < 3; i++) {
			AnimationPlayerV1 blinkEye = new AnimationPlayerV1(portraitSprite, density);
			if (i == index) {
				blinkEye.setActionFlag(0, false);
			} else {
				blinkEye.setActionFlag(1, false);
			}
			blinkEye.setLocation(sx[i], sy[i]);
			animations.add(blinkEye);
		}
	}

	/**
	 * All three players carry the lord/farmer ID, so notify clears isShowingLordFarmerHead as soon
	 * as the first of them finishes.
	 */
	public void playLordFarmerAni() {
		int sx[] = { (ConstSet.getHeadFrameX() - FROG_OFFSET), 4, 4 };
		int sy[] = { 34, ConstSet.getAniYOffset() + 171, 34 };
		for (int i = 0; i < 3; i++) {
			AnimationPlayerV1 lordFarmerAni = new AnimationPlayerV1(portraitSprite, density);
			lordFarmerAni.setID(ID_ANIPLAYER_LORDFARMER);
			lordFarmerAni.setActionFlag(2, false);
			lordFarmerAni.setLocation(sx[i], sy[i]);
			animations.add(lordFarmerAni);
		}
		isShowingLordFarmerHead = true;
	}

	public void playPlaneAndBombAni(Vector<Card> action, int index) {
		if (action == null || action.size() == 0) {
			return;
		}
		// Plane types load the fly sheet, and bomb or rocket the bomb sheet plus the blink set;
		// any other type returns without queuing. Each call loads its own sheet and tags the
		// player with the plane/bomb ID, so notify and reset release it with recycle(true).
		int type = CLogic.getCardType(action);
		AnimationPlayerV1 planeAndBombAni;
		switch (type) {
		case CLogic.THREE_TURN:
		case CLogic.MULTI_THREE_TWO:
		case CLogic.MULTI_THREE_ONE:
			planeAndBombAni = new AnimationPlayerV1(new SpriteV1(context, R.raw.fly_), density);
			planeAndBombAni.setID(ID_ANIPLAYER_PLANE_BOMB);
			break;
		case CLogic.BOMB:
		case CLogic.ROCKET:
			playBlinkEyeAni(index);
			planeAndBombAni = new AnimationPlayerV1(new SpriteV1(context, R.raw.bomb_), density);
			planeAndBombAni.setID(ID_ANIPLAYER_PLANE_BOMB);
			break;
		default:
			return;
		}
		planeAndBombAni.setActionFlag(0, false);
		// The x position is half the animation offset, taken by a right shift.
		planeAndBombAni.setLocation(ConstSet.getAniXOffset() >> 1, ConstSet.getAniYOffset());
		animations.add(planeAndBombAni);
	}

	/**
	 * A negative result shows the lose sprite and a positive one the win sprite. A result of 0
	 * builds a player but never queues it, and releases its sprite at once.
	 */
	public void playGameOverAni(int result) {
		AnimationPlayerV1 gameOverAni;
		if (result < 0) {
			gameOverAni = new AnimationPlayerV1(new SpriteV1(context, R.raw.lose_), density);
			gameOverAni.setID(ID_ANIPLAYER_GAMEOVER);
			gameOverAni.setActionFlag(0, false);
		} else {
			gameOverAni = new AnimationPlayerV1(new SpriteV1(context, R.raw.win_), density);
			gameOverAni.setID(ID_ANIPLAYER_GAMEOVER);
			gameOverAni.setActionFlag(0, false);
		}
		gameOverAni.setLocation(ConstSet.getAniXOffset() >> 1, ConstSet.getAniYOffset());
		if (result != 0) {
			animations.add(gameOverAni);
		} else {
			gameOverAni.recycle(true);
		}
	}

	/**
	 * Geometry of the dealing fan: startX and endX are the chord ends and startY its height, while
	 * calOrigin fills the centre (orgX, orgY) and radius. endX uses LordView.SCREEN_WIDTH as it
	 * stands when this instance is built.
	 */
	float orgX, orgY;
	float arcRadius;
	float radius;
	float startX = 40;
	float endX = LordView.SCREEN_WIDTH - 40;
	float startY = 275 + ConstSet.getAniYOffset();
	/**
	 * Fan angle in degrees; playSendCardAni sets it to 66 and frames 19 to 21 raise it by 6 each,
	 * up to 84.
	 */
	float startAngle = 66;
	float offAngle = 0;

	private AnimationPlayerV1 sendCardPlayer;
	private AnimationPlayerV1 drawCardPlayer;
	/**
	 * Index of the last dealt card, -1 before any; capped at 16, so at most 17 cards are drawn.
	 */
	private int cardCount = -1;
	/**
	 * While negative the dealt cards are drawn as a fan; once 0 or more they are drawn in a
	 * straight row spaced offset pixels apart.
	 */
	private int offset = -1;
	private int width = 0, height = 0;

	/**
	 * Starts dealing by resetting all fan state; the arc itself is computed when the deal player
	 * reaches frame 1.
	 */
	public void playSendCardAni() {
		isSendingCard = true;
		sendCardPlayer = new AnimationPlayerV1(cardSprite, density);
		sendCardPlayer.setActionFlag(0, false);
		drawCardPlayer = new AnimationPlayerV1(cardSprite, density);
		drawCardPlayer.setActionFlag(0, false);
		startAngle = 66;
		offAngle = 0;
		cardCount = -1;
		offset = -1;
		curFrameID = -1;
	}

	// Computes the centre and radius of the arc along which dealt cards are fanned out.
	private void calOrigin() {
		width = drawCardPlayer.getFrameWidth(0);
		height = drawCardPlayer.getFrameHeight(0);
		// With SCREEN_WIDTH 480, arcRadius = 200 and orgX = 240; tan 66° ≈ 2.246 puts orgY about
		// 449 below startY, and radius = sqrt(200² + 449²) ≈ 491.5, so the centre lies far below
		// the row and the arc is shallow. offAngle is the angle half a card width spans at that
		// radius.
		arcRadius = (endX - startX) / 2;
		orgX = (startX + endX) / 2;
		orgY = (float) (startY + arcRadius * Math.tan(startAngle * Math.PI / 180));
		radius = (float) Math.sqrt((endX - orgX) * (endX - orgX) + (orgY - startY) * (orgY - startY));
		offAngle = (float) (Math.atan(width / 2 / radius) * 180 / Math.PI);
		cardCount = -1;
		offset = -1;
		curFrameID = -1;
		// Vibrates for 1000 ms, once per deal, when the user setting allows it.
		if (SysSetting.getInstance(context).isVibrate()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
		}
	}

	private void drawSendCard(Canvas g) {
		if (sendCardPlayer != null) {
			int i = 0;
			int y = 0, x = 0;
			float angle = 0;
			Vector<Card> v = logic.myCards;
			sendCardPlayer.drawFrame(g, ConstSet.getAniXOffset() >> 1, ConstSet.getAniYOffset());
			// Card i is rotated about the centre by 90 - (startAngle + offAngle + (16 - i) * (90 -
			// startAngle) / 8) degrees and drawn at the top of the circle. With startAngle 66 the
			// step is 3° and the span -24 to 24 degrees, less offAngle; at 84 the step is 0.75°
			// and the span -6 to 6, so the fan closes as startAngle grows.
			if (offset < 0) {
				for (i = 0; i <= cardCount; i++) {
					angle = 90 - (startAngle + offAngle + (16 - i) * (90 - startAngle) / 8);
					x = (int) orgX;
					y = (int) (orgY - radius);
					// save and restore keep each card's rotation from carrying into the next card
					// and the number drawing below.
					g.save();
					g.rotate(angle, orgX, orgY);
					g.drawBitmap(v.elementAt(i).imgCard, x, y, AnimationPlayerV1.painter);
					g.restore();
				}
			} else {
				// The row is centred: for 17 cards with offset 5, x = (canvas width - 80 - card
				// width) / 2.
				int cardNums = cardCount + 1;
				x = (g.getWidth() - (cardNums - 1) * offset - width) / 2;
				y = 232 + ConstSet.getAniYOffset();
				for (i = 0; i < cardNums; i++) {
					g.drawBitmap(v.elementAt(i).imgCard, x, y, AnimationPlayerV1.painter);
					x += offset;
				}
			}
			// The dealt count is drawn at two fixed spots, one near each side of the screen.
			Tools.drawNum(g, AnimationPlayerV1.painter, LordView.imgNums, cardCount + 1, LordView.SCREEN_WIDTH - 43, 128);
			Tools.drawNum(g, AnimationPlayerV1.painter, LordView.imgNums, cardCount + 1, 21, 128);
		}
	}

	/**
	 * Last frame ID handled; updateSendCard returns early while it is unchanged, so each frame's
	 * step runs once however many ticks the frame lasts.
	 */
	private int curFrameID;

	private void updateSendCard(short tickCount, int elapse) {
		if (sendCardPlayer != null) {
			sendCardPlayer.update(tickCount);
			int curFrame = sendCardPlayer.getCurFrame();
			if (sendCardPlayer.currentFrameID() != curFrameID) {
				curFrameID = sendCardPlayer.currentFrameID();
			} else {
				return;
			}
			// Frame 1 computes the arc; 2 to 18 deal one card each; 19 to 21 stop the deal sound
			// and close the fan; 22 to 26 widen the row by 6 and 27 to 33 narrow it by 4, so
			// offset runs -1, 5 … 29 and back down to 1 if every frame is seen; past 33 dealing
			// ends.
			if (curFrame == 1) {
				calOrigin();
			} else if (curFrame >= 2 && curFrame <= 33) {
				if (curFrame <= 18) {
					cardCount++;
					// drawSendCard reads logic.myCards up to index cardCount, so that list must
					// hold at least cardCount + 1 cards.
					if (cardCount > 16) {
						cardCount = 16;
					}
				} else if (curFrame > 18 && curFrame <= 21) {
					logic.soundPlayer.stopSendCardSound();
					startAngle += 6;
				} else if (curFrame >= 22 && curFrame < 27) {
					offset += 6;
				} else if (curFrame >= 27 && curFrame <= 33) {
					offset -= 4;

				}
			} else if (curFrame > 33) {
				// setMyStatus runs before the deal players are recycled and isSendingCard is
				// cleared.
				logic.setMyStatus();
				stopSendCardAni();
			}
		}
	}

	/**
	 * Only the local player's robot is kept in substitutePlayer, which draw() updates and paints
	 * outside the queue once its action has ended; the queue plays a copy of that action. Another
	 * player's robot goes into the shared queue instead.
	 */
	public void playSubstituteAni(boolean isMe) {
		this.substitutePlayer = new AnimationPlayerV1(robotSprite, density);
		AnimationPlayerV1 subAni=substitutePlayer;
		if (isMe) {
		subAni.setActionFlag(0, false);
			subAni.setLocation(ConstSet.getAniXOffset(), ConstSet.getAniYOffset());
			subAni=new AnimationPlayerV1(robotSprite, density);
			subAni.setActionFlag(0, false);
		} else {
			subAni=new AnimationPlayerV1(robotSprite, density);
			subAni.setActionFlag(1, false);
			this.substitutePlayer = null;
		}
		subAni.setLocation(ConstSet.getAniXOffset(), ConstSet.getAniYOffset());
		animations.add(subAni);
		// The portrait effect always uses seat index 1's head spot, whichever branch ran.
		AnimationPlayerV1 portraitAni= new AnimationPlayerV1(portraitSprite, density);
		portraitAni.setActionFlag(3, false);
		portraitAni.setLocation(4, 171 + ConstSet.getAniYOffset());
		animations.add(portraitAni);
	}

	/**
	 * Starts a 30-call pulse for the seat at index; needScale counts the calls.
	 */
	public void playCardNumAni(int index) {
		this.curTalker = index;
		frameCounter = -1;
	}

	public boolean isShowingLordFarmerHead() {
		return isShowingLordFarmerHead;
	}

	/**
	 * Works only for the current talker outside round end: each call bumps frameCounter and
	 * returns true while its last digit is 5 to 9, so counts 5–9, 15–19 and 25–29 scale; at 30 the
	 * talker is cleared and the call returns false.
	 */
	public boolean needScale(int pos) {
		boolean valuse = false;
		if (curTalker == pos && logic.curStatus != AGameLogic.STATUS_ROUND_END) {
			frameCounter++;
			if (frameCounter >= 30) {
				curTalker = -1;
			}
			valuse = frameCounter % 10 >= 5;
		}
		return valuse;
	}

	public void draw(Canvas g, short elapse) {
		if (substitutePlayer != null) {
			// The robot player is advanced here by elapse rather than in update(), and painted
			// only on ticks where its update returns false.
			if (!substitutePlayer.update(elapse)) {
				substitutePlayer.draw(g);
			}
		}
		drawSendCard(g);

		for (int i = 0; i < animations.size(); i++) {
			AnimationPlayerV1 animation = animations.elementAt(i);
			if (animation != null) {
				animation.draw(g);
			}
		}
	}

	/**
	 * Clears talker, fade and head flag but leaves the queue and dealing untouched; reset() clears
	 * those too.
	 */
	public void init() {
		curTalker = -1;
		alpha = -1;
		isShowingLordFarmerHead = false;
	}

	public boolean isSendingCard() {
		return isSendingCard;
	}

	private boolean isSendingCard;

	public void reset() {
		// Only game-over and plane/bomb players are built on a sheet loaded for that call, so only
		// they are recycled with true before the queue is emptied.
		for (int i = 0; i < animations.size(); i++) {
			if (animations.elementAt(i).getID() == ID_ANIPLAYER_GAMEOVER || animations.elementAt(i).getID() == ID_ANIPLAYER_PLANE_BOMB) {
				animations.elementAt(i).recycle(true);
			}
		}
		animations.removeAllElements();
		curTalker = -1;
		alpha = -1;
		isShowingLordFarmerHead = false;
		substitutePlayer = null;
		stopSendCardAni();
	}

	/**
	 * Both deal players are built on the shared cardSprite, so they are recycled with false.
	 */
	public void stopSendCardAni() {
		isSendingCard = false;
		if (sendCardPlayer != null) {
			sendCardPlayer.recycle(false);
			sendCardPlayer = null;
		}
		if (drawCardPlayer != null) {
			drawCardPlayer.recycle(false);
			drawCardPlayer = null;
		}
		offset = -1;
		if (logic != null) {
			logic.soundPlayer.stopSendCardSound();
		}
	}

	public void setLogic(LordLogic logic) {
		this.logic = logic;
	}

	/**
	 * Called once for each queued player whose update has returned false.
	 */
	private void notify(AnimationPlayerV1 player) {

		switch (player.getID()) {
		// logic must be set here: the fade starts at alpha 255, the start control is disabled when
		// spectating or else shown with think time 5 and talkWho cleared, and the welcome music
		// starts if no background sound plays.
		case ID_ANIPLAYER_GAMEOVER:
			alpha = 255;
			if (logic.isViewGame) {
				logic.ctlStartGame.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
			} else {
				logic.ctlStartGame.setVisible(true);
				logic.resetThinkTime((byte) 5);
				logic.talkWho = -1;
			}

			if (logic != null && !logic.soundPlayer.isBackGroundSoundPlaying()) {
				logic.soundPlayer.playWelcomeBackGroundSound();
			}
			break;
		case ID_ANIPLAYER_LORDFARMER:
			isShowingLordFarmerHead = false;
			break;
		case ID_ANIPLAYER_TIMER_CHECK:
			break;
		case ID_ANIPLAYER_PLANE_BOMB:
			break;
		}
		// recycle(true) for players on per-call sheets, false for those on shared sheets.
		if (player != null) {
			if (player.getID() == ID_ANIPLAYER_GAMEOVER || player.getID() == ID_ANIPLAYER_PLANE_BOMB) {
				player.recycle(true);
			} else {
				player.recycle(false);
			}
		}
	}

	public void update(short tickCount, int elapse) {
		updateSendCard(tickCount, elapse);
		for (int i = 0; i < animations.size(); i++) {
			if (!animations.elementAt(i).update(tickCount)) {
				notify(animations.elementAt(i));
				// Stepping i back after the removal keeps the next entry, which shifts into slot
				// i, from being skipped.
				animations.removeElementAt(i--);
			}
		}
	}

	/**
	 * reset() first releases per-call sheets and empties the queue; then the held players and
	 * every shared sheet are released and nulled. Afterwards only getTipsSprite loads a sheet
	 * again.
	 */
	public void recycle() {
		reset();

		isInitedSprited = false;
		logic = null;
		animations.removeAllElements();
		if (substitutePlayer != null) {
			substitutePlayer.recycle(false);
			substitutePlayer = null;
		}
		if (toolBarPlayer != null) {
			toolBarPlayer.recycle(false);
			toolBarPlayer = null;
		}
		if (tipsPlayer != null) {
			tipsPlayer.recycle(false);
			tipsPlayer = null;
		}
		if (sendCardPlayer != null) {
			sendCardPlayer.recycle(false);
			sendCardPlayer = null;
		}

		if (drawCardPlayer != null) {
			drawCardPlayer.recycle(false);
			drawCardPlayer = null;
		}

		if (buttonSprite != null) {
			buttonSprite.recycle();
			buttonSprite = null;
		}
		if (cardSprite != null) {
			cardSprite.recycle();
			cardSprite = null;
		}
		if (robotSprite != null) {
			robotSprite.recycle();
			robotSprite = null;
		}
		if (clockSprite != null) {
			clockSprite.recycle();
			clockSprite = null;
		}
		if (portraitSprite != null) {
			portraitSprite.recycle();
			portraitSprite = null;
		}
		if (bubbleSprite != null) {
			bubbleSprite.recycle();
			bubbleSprite = null;
		}
		if (panelSpriteV1 != null) {
			panelSpriteV1.recycle();
			panelSpriteV1 = null;
		}
		if (ppanelSpriteV1 != null) {
			ppanelSpriteV1.recycle();
			ppanelSpriteV1 = null;
		}
		if (toolbarSprite != null) {
			toolbarSprite.recycle();
			toolbarSprite = null;
		}
		if (tipsSprite != null) {
			tipsSprite.recycle();
			tipsSprite = null;
		}
		if (tableSprite != null) {
			tableSprite.recycle();
			tableSprite = null;
		}

		// Asks the VM to collect the released sprites.
		System.gc();

	}

	/**
	 * From 255 each call subtracts 2, reaching exactly -1 after 128 calls because 255 is odd; from
	 * then on it stays -1.
	 */
	public int nextAlpha() {
		if (alpha < 0) {
			return alpha;
		} else {
			alpha -= 2;
			return alpha;
		}
	}

	/**
	 * Placed at half the x offset plus 60 on the top edge; the reference stays in toolBarPlayer so
	 * recycle() can release it.
	 */
	public void playToolBarAni() {
		toolBarPlayer = new AnimationPlayerV1(toolbarSprite, density);
		toolBarPlayer.setActionFlag(0, false);
		toolBarPlayer.setLocation(ConstSet.getAniXOffset() / 2 + 60, 0);
		animations.add(toolBarPlayer);
	}
}
