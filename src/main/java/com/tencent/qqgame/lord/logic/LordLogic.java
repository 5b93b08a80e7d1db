package com.tencent.qqgame.lord.logic;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.SearchHint;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SyncData;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.common.AGameLogic;
import com.tencent.qqgame.lord.common.ControlGroup;
import com.tencent.qqgame.lord.common.FrameControlV1;
import com.tencent.qqgame.lord.common.GameMessage;
import com.tencent.qqgame.lord.common.SoundPlayer;
import com.tencent.qqgame.lord.protocol.LordReceiveMessageHandle;
import com.tencent.qqgame.lord.ui.LordView;
import com.tencent.qqgame.lord.ui.control.ChatDialog;

import java.util.Enumeration;
import java.util.Vector;

import tencent.qqgame.lord.R;

/**
 * Fields used here without a declaration, such as talkWho, thinkTime, curStatus, controlGroups,
 * cgTipDialog, handle, sendHandle, me and table, are inherited from AGameLogic. This class
 * overrides that base class's key, touch, message, timer, exit and reset hooks.
 */
public class LordLogic extends AGameLogic {
    /**
     * Action codes stored on the shared ctlOK button under KEY_CONTROL_ATTR just before a confirm
     * dialog is shown. The ctlOK branch of onControlTouchedV1 switches on the stored code, so the
     * dialog opened last decides what OK does.
     */
    public static final int ATTR_CHANGE_DESK = 0;
    public static final int ATTR_CLOSE = 3;
    public static final int ATTR_EXIT_GAME = 4;
    public static final int ATTR_QUIT = 1;
    public static final int ATTR_QUIT_TO_LOGIN = 2;
    /**
     * Keys for the per-control int and object slots reached through getSetInt and getSetObj.
     * KEY_CONTROL_ATTR holds an ATTR_ code on ctlOK, KEY_ORIGN_RECT holds the start Rect of a
     * played card's flight, and KEY_MYCARD_INDEX holds the hand position of each ctlMyCards slot.
     */
    public static final int KEY_CONTROL_ATTR = 0;
    public static final int KEY_MYCARD_INDEX = 2;
    public static final int KEY_ORIGN_RECT = 1;
    public static final int MAX_LEFT_CARD_ZOOM = 3;
    /**
     * Cache of every Card built by getCard, with one object per card number, so the same number
     * always yields the same object and flags such as isSelected set through one vector are seen
     * through every other. restartGame walks this list to clear flags and images.
     */
    private final Vector<Card> allCards = new Vector();
    /**
     * The local hand in display order. Position b is drawn and hit-tested through ctlMyCards[b],
     * so a change to its order or size needs a following setMyCardsLayout before the slots match
     * again.
     */
    public final Vector<Card> myCards = new Vector();
    public Card touchedCard = null;
    /**
     * The three bottom cards. They hold the card numbered 55 until setBackCards, replay or
     * viewGame write real numbers with set(b, ...), and set needs the vector to already hold three
     * entries.
     */
    public final Vector<Card> dCards = new Vector(3);
    /**
     * Cards the player has raised, kept in step with each card's isSelected flag.
     * prepareOutingAnim rebuilds it in hand order before a local play, and outCards sends it to
     * the server.
     */
    public final Vector<Card> selectedCards = new Vector();
    /**
     * Per relative seat, the cards that seat last put down. An empty vector stands for no current
     * play, which getLastPlayerOutCards and setMyTurnPlayControl use to tell a lead from a follow.
     */
    public final Vector<Card>[] allOutCards = new Vector[3];
    /**
     * Cards left per relative seat. They are 17 each after bidding (setMyStatus) and 20 for the
     * lord (setBackCards), drop with each play, and rise again when setOutCards undoes a local
     * play the server did not confirm.
     */
    public final int[] allCardNum = { 0, 0, 0 };
    /**
     * Cards still in each hand when the round ended, filled by setGameResult and cleared by
     * restartGame. Unlike the other per-seat arrays, it is filled by the server array's index with
     * no seat conversion.
     */
    public final Vector<Card>[] allLeaveCards = new Vector[3];
    /**
     * Hand index holding focus or finger contact, with -1 meaning none. setMyCardsFocused only
     * updates curFocusCardIndex for a valid index, so the field can keep an old value while no
     * card is flagged.
     */
    public byte curFocusCardIndex = -1;
    public byte curTouchCardIndex = -1;
    /**
     * Highest score called so far in this deal, from 0 to 3. It decides which call buttons stay
     * enabled, and it becomes backPoint once bidding ends.
     */
    public byte maxScore = 0;
    /**
     * Per relative seat, an index into the speech bubble set shown beside the player, or -1 for
     * none. For example, seat 1 uses 10 for no call, 11 after a pass and 12 to 14 for one to three
     * points; the other seats' ranges appear in call and setOutCards.
     */
    public final byte[] playerSay = { -1, -1, -1 };
    /**
     * Relative seat of the lord. It is -1 while unknown, that is, before the bottom cards are
     * shown or while a restored game is still bidding.
     */
    public byte lordSeatId = -1;
    /**
     * backPoint is the winning call. multiple comes from the server and is only overwritten by
     * setOutCards when the new value is positive.
     */
    public byte backPoint = 0;
    public int multiple = 1;
    public final int[] allPlayerScore = new int[3];
    /**
     * Stride for D-pad up and down in doKeyDown. With 0, up and down refocus the same card.
     */
    public byte maxMyCardPerRow = 0;
    /**
     * True while this client is expected to call a score. On timeout, run sends a no-call instead
     * of playing, and doTouchEvent ignores a drag-to-play release while it is set.
     */
    public boolean isMeCall = false;
    public FrameControlV1 ctlDowned = null;
    /**
     * The control that last received ACTION_DOWN. doTouchEvent only honours an ACTION_UP on this
     * same control, and it resets the control's highlight once the finger lands elsewhere.
     */
    public FrameControlV1 ctlSelectedV1 = null;
    public FrameControlV1 ctlSetting = null;
    public FrameControlV1 ctlQuit = null;
    public FrameControlV1 ctlChat = null;
    public FrameControlV1 ctlTrusteeship = null;
    public final FrameControlV1[] ctlPlayers = new FrameControlV1[3];
    public FrameControlV1 ctlStartGame = null;
    public FrameControlV1 ctlPass = null;
    public FrameControlV1 ctlTiShi = null;
    public FrameControlV1 ctlReset = null;
    public FrameControlV1 ctlOut = null;
    public FrameControlV1 ctlNoCall = null;
    public FrameControlV1 ctl1Fen = null;
    public FrameControlV1 ctl2Fen = null;
    public FrameControlV1 ctl3Fen = null;
    /**
     * One hit-test slot per hand position, up to 20 cards (17 dealt plus 3 bottom cards). Each
     * slot's id is its index as text, and the index is also stored under KEY_MYCARD_INDEX.
     */
    public final FrameControlV1[] ctlMyCards = new FrameControlV1[20];
    /**
     * Rectangles used to fly the local player's played cards from the hand, or from the drop
     * point, to their row. runLast edits them in place each frame, and setMyOutCardsFinalPosition
     * snaps them to the end positions.
     */
    public final FrameControlV1[] ctlMyOutCards = new FrameControlV1[20];
    public FrameControlV1 ctlTick = null;
    public FrameControlV1 ctlChangeDesk = null;
    public FrameControlV1 ctlLeaveDesk = null;
    public FrameControlV1 ctlOK = null;
    public FrameControlV1 ctlCancel = null;
    public FrameControlV1 ctlSettingSound = null;
    public FrameControlV1 ctlSettingBright = null;
    public FrameControlV1 ctlSettingHint = null;
    public FrameControlV1 ctlTabSound = null;
    public FrameControlV1 ctlTabBright = null;
    public FrameControlV1 ctlTabHint = null;
    public FrameControlV1 ctlSettingProgressBar = null;
    public FrameControlV1 ctlSettingVibrateTurnerOn = null;
    public FrameControlV1 ctlSettingVibrateTurnerOff = null;
    public FrameControlV1 ctlSettingBgTurnerOn = null;
    public FrameControlV1 ctlSettingBgTurnerOff = null;
    public FrameControlV1 ctlSettingEffectTurnerOn = null;
    public FrameControlV1 ctlSettingEffectTurnerOff = null;
    public FrameControlV1 ctlChatSend = null;
    public FrameControlV1 ctlChatText = null;
    public RectF myRectF = new RectF();
    public final LordView view;
    public final SoundPlayer soundPlayer;
    /**
     * Finger position at the last ACTION_DOWN on a hand card. A sideways move of more than 10 px
     * from lX starts the spread animation, and an upward move of more than 10 px from lY above
     * MYCARD_Y starts drag-to-play.
     */
    int lX = 0;
    int lY = 0;
    Card dCard = null;
    /**
     * Card under the finger at ACTION_DOWN. It is cleared once the spread animation begins, after
     * a tap toggles the card, or after drag-to-play ends, and a null here blocks both gestures.
     */
    public Card downedCard = null;
    /**
     * True while runLast is still easing hand card widths after a sideways drag. It also stops
     * onTouchedDownCard from restarting the spread, and it stops the following ACTION_UP from
     * toggling a card.
     */
    private boolean isTouchMovingdCards = false;
    /**
     * Set once a hand card is dragged above the hand row. While it is set, doTouchEvent sends
     * every event to the drag-to-play path and no control sees it.
     */
    public boolean isTouchOutCards = false;
    /**
     * True while runLast is moving the played cards. outingStep counts the frames of that flight,
     * and after four steps every card snaps to its target.
     */
    private boolean isOutingCards = false;
    private byte outingStep = 0;
    /**
     * Latest ACTION_MOVE point. Dragged cards start their flight from here, and it is checked to
     * confirm that the release happened above the hand.
     */
    public int dragX = 0;
    public int dragY = 0;

    /**
     * Builds the whole control set once, since later code only shows, hides, enables or moves
     * these objects. It also picks the pre-game countdown from the table's ready state.
     */
    public LordLogic(Activity activity, Handler handler, ISendGameMessageHandle messageHandle, LordView lordView, Table table, Player player, long uin, boolean viewMode) {
        super(activity, handler, messageHandle, table, player, uin, viewMode);
        this.view = lordView;
        // The same view is stored both in this class's LordView field and in the base class's view
        // field.
        super.view = lordView;
        this.receiveHandle = new LordReceiveMessageHandle(this);
        this.curStatus = STATUS_JUST_ENTER;
        // All three bottom-card entries start as the same cached object. getCard keeps 55, and
        // restartGame's later getCard(0) is also turned into 55 by the range check, so both paths
        // share one card.
        Card card = getCard((byte) 55);
        for (byte i = 0; i < 3; i++) {
            this.allOutCards[i] = new Vector();
            this.allLeaveCards[i] = new Vector();
            this.dCards.add(card);
        }
        // Asks the server for the current game state as soon as receiveHandle has been created.
        this.sendHandle.getGameInfo();
        // The toolbar buttons sit at offsets of 0, 53, 253 and 302 px from toolbarX, all at y -1.
        int toolbarX = ConstSet.getToolBarX() + 8 - 1;
        this.ctlChat = this.mainControls.addFrame(new FrameControlV1(lordView.apToolbar, new byte[0], toolbarX, -1));
        this.ctlChat.setPadding(5, 15, 7, 15);
        this.ctlTrusteeship = this.mainControls.addFrame(new FrameControlV1(lordView.apToolbar, new byte[0], toolbarX + 53, -1));
        this.ctlTrusteeship.setPadding(5, 15, 7, 15);
        this.ctlSetting = this.mainControls.addFrame(new FrameControlV1(lordView.apToolbar, new byte[0], toolbarX + 253, -1));
        this.ctlSetting.setPadding(5, 15, 7, 15);
        this.ctlQuit = this.mainControls.addFrame(new FrameControlV1(lordView.apToolbar, new byte[0], toolbarX + 302, -1));
        this.ctlQuit.setPadding(5, 15, 7, 15);

        // Portraits follow relative seats 0 to 2, and a tap on one opens the user-info panel in
        // onControlTouchedV1.
        for (int j = 0; j < 3; j++) {
            this.ctlPlayers[j] = this.mainControls.addFrame(new FrameControlV1(lordView.apPortrait, new byte[0]));
        }
        this.ctlStartGame = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctlPass = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctlReset = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctlTiShi = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctlOut = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctlNoCall = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctl1Fen = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctl2Fen = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));

        this.ctl3Fen = this.mainControls.addFrame(new FrameControlV1(lordView.apButton, new byte[0]));
        this.ctlStartGame.setPadding(5, 5, 15, 10);
        this.ctlPass.setPadding(5, 5, 15, 10);
        this.ctlReset.setPadding(5, 5, 15, 10);
        this.ctlTiShi.setPadding(5, 5, 15, 10);
        this.ctlOut.setPadding(5, 5, 15, 10);
        this.ctlNoCall.setPadding(5, 5, 15, 10);
        this.ctl1Fen.setPadding(5, 5, 15, 10);
        this.ctl2Fen.setPadding(5, 5, 15, 10);
        this.ctl3Fen.setPadding(5, 5, 15, 10);
        // These five buttons are not added to mainControls. A ControlGroup adds them only when a
        // dialog needs them: the quit menu, the confirm dialogs or the user-info panel.
        this.ctlChangeDesk = new FrameControlV1(lordView.apButton, new byte[0]);
        this.ctlLeaveDesk = new FrameControlV1(lordView.apButton, new byte[0]);
        this.ctlTick = new FrameControlV1(lordView.apButton, new byte[0]);
        this.ctlOK = new FrameControlV1(lordView.apButton, new byte[0]);
        this.ctlCancel = new FrameControlV1(lordView.apButton, new byte[0]);

        // Twenty hand slots and twenty out-card slots are created up front. Hand slots keep empty
        // rectangles until setMyCardsLayout places them, and out-card slots are hidden.
        for (int index = 0; index < 20; index++) {
            this.ctlMyCards[index] = this.mainControls.addFrame(new FrameControlV1("" + index, null, null));
            this.ctlMyCards[index].getSetInt(KEY_MYCARD_INDEX, index, true);

            this.ctlMyOutCards[index] = this.mainControls.addFrame(new FrameControlV1("ctlMyOutCards" + index, null, null));
            this.ctlMyOutCards[index].setVisible(false);
        }
        this.ctlStartGame.setVisible(true);
        this.ctlStartGame.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);

        // Each sound or vibrate option has an On and an Off control, and exactly one of the pair
        // is visible, matching the current SysSetting value. Tapping the visible one flips the
        // setting and swaps the pair.
        SysSetting setting = SysSetting.getInstance(activity);
        this.ctlSettingSound = new FrameControlV1(lordView.apPanelV1, new byte[0]);

        this.ctlSettingBright = new FrameControlV1(lordView.apPanelV1, new byte[0]);

        this.ctlSettingHint = new FrameControlV1(lordView.apPanelV1, new byte[0]);

        this.ctlTabSound = new FrameControlV1(null, null);
        this.ctlTabBright = new FrameControlV1(null, null);
        this.ctlTabHint = new FrameControlV1(null, null);

        this.ctlSettingProgressBar = new FrameControlV1(null, null);

        this.ctlSettingVibrateTurnerOn = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingVibrateTurnerOn.setPadding(20, 20, 20, 20);

        this.ctlSettingVibrateTurnerOff = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingVibrateTurnerOff.setPadding(20, 20, 20, 20);

        this.ctlSettingBgTurnerOn = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingBgTurnerOn.setPadding(20, 20, 20, 20);

        this.ctlSettingBgTurnerOff = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingBgTurnerOff.setPadding(20, 20, 20, 20);

        this.ctlSettingEffectTurnerOn = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingEffectTurnerOn.setPadding(20, 20, 20, 20);

        this.ctlSettingEffectTurnerOff = new FrameControlV1(lordView.apPanelV1, new byte[0]);
        this.ctlSettingEffectTurnerOff.setPadding(20, 20, 20, 20);
        if (!setting.isVibrate()) {
            this.ctlSettingVibrateTurnerOn.setVisible(false);
            this.ctlSettingVibrateTurnerOff.setVisible(true);
        } else {
            this.ctlSettingVibrateTurnerOn.setVisible(true);
            this.ctlSettingVibrateTurnerOff.setVisible(false);
        }
        if (!setting.isBgSound()) {
            this.ctlSettingBgTurnerOn.setVisible(false);
            this.ctlSettingBgTurnerOff.setVisible(true);
        } else {
            this.ctlSettingBgTurnerOn.setVisible(true);
            this.ctlSettingBgTurnerOff.setVisible(false);
        }
        if (!setting.isEffectSound()) {
            this.ctlSettingEffectTurnerOn.setVisible(false);
            this.ctlSettingEffectTurnerOff.setVisible(true);
        } else {
            this.ctlSettingEffectTurnerOn.setVisible(true);
            this.ctlSettingEffectTurnerOff.setVisible(false);
        }
        this.ctlChatSend = new FrameControlV1(lordView.apButton, new byte[0]);

        this.ctlChatText = new FrameControlV1(null, null);
        // A spectator gets every play and call control disabled. A player can change desk but
        // cannot use trusteeship until setBackCards enables it after bidding.
        if (viewMode) {
            setViewGameCtlStatus();
        } else {
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(true));
            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));

            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }
        // The sound player is shared from AActivity, not created here.
        this.soundPlayer = AActivity.soundPlayer;

        // If this client is seated but not ready at a full table, and the other two are ready, the
        // countdown is cut to 10 seconds, provided thinkTime is above 10. Example: statuses READY,
        // SIT, READY give readyCount 2, so run's idle timeout starts from 10 instead of
        // MAX_THINK_TIME.
        if ((player.status == Player.PLAYER_STATUS_SIT) && (this.table.playerList.size() == 3)) {
            int readyCount = 0;
            for (int seat = 0; seat < 3; seat++) {
                if (this.table.playerList.elementAt(seat).status == Player.PLAYER_STATUS_READY) {
                    readyCount++;
                }
            }
            if ((readyCount == 2) && (this.thinkTime > 10))
                resetThinkTime((byte) 10);
            else
                resetThinkTime(MAX_THINK_TIME);
        } else {
            resetThinkTime(MAX_THINK_TIME);
        }
        // Animation state is reset. SearchHint is initialised only for a player, never for a
        // spectator.
        lordView.aniManager.init();
        if (!viewMode)
            SearchHint.init();
    }

    /**
     * Every settings panel carries the same three tab frames, so the user can switch panels. Each
     * tab handler first closes the panel that currently owns the tabs.
     */
    private void addTabAndButton(ControlGroup group) {
        group.addFrame(this.ctlTabSound);
        group.addFrame(this.ctlTabBright);
        group.addFrame(this.ctlTabHint);
    }

    /**
     * Supplies the last flag passed to playCardSound. It is true only when the seat's play is a
     * type other than none, nothing, single, pair, bomb or rocket, and some other seat's shown
     * play has that same type.
     */
    private boolean checkPlayDaniSound(int seat) {
        int cardType = CLogic.getCardType(this.allOutCards[seat]);
        if ((cardType == CLogic.NOCARD) || (cardType == CLogic.NOTHING) || (cardType == CLogic.ONE) || (cardType == CLogic.TWO) || (cardType == CLogic.BOMB) || (cardType == CLogic.ROCKET))
            return false;
        for (byte b = 0; b < 3; b++) {
            if ((b != seat) && (CLogic.getCardType(this.allOutCards[b]) == cardType))
                return true;
        }
        return false;
    }

    /**
     * Returns the play this client must beat: seat 2's cards if that seat shows any, else seat
     * 0's, else null, which means this client leads. Seat 2 is checked first because the turn
     * passes from 1 to 0 (outCards, runLast), so seat 2 acts right before seat 1. The live vector
     * is returned, not a copy.
     */
    private Vector<Card> getLastPlayerOutCards() {
        Vector lastCards = null;
        if (this.allOutCards[2].size() > 0)
            lastCards = this.allOutCards[2];
        else if (this.allOutCards[0].size() > 0)
            lastCards = this.allOutCards[0];
        return lastCards;
    }

    /**
     * ACTION_DOWN on a hand card records the start point, marks that card touched and focused, and
     * plays a tap sound during play. A later ACTION_MOVE that has travelled more than 10 px
     * sideways starts the spread animation, widening a window of cards around the focused one. It
     * starts only while the pressed card's width is still below 42.
     */
    private void onTouchedDownCard(byte index, int action, int x, int y) {
        Card card = this.myCards.elementAt(index);
        if ((!this.isTouchMovingdCards) && (action == MotionEvent.ACTION_DOWN)) {
            this.lX = x;
            this.lY = y;

            if (this.curStatus == STATUS_PLAY_ING)
                this.soundPlayer.playHitCardSound();

            this.downedCard = card;
            setMyCardsTouched(index);
            setMyCardsFocused(index);
        } else {
            // isTouchMovingdCards and the clearing of downedCard below make one drag start the
            // spread only once.
            if ((!this.isTouchMovingdCards) && (Math.abs(this.lX - x) > 10) && (this.downedCard != null) && (this.downedCard.offset < 42)) {
                byte count = (byte) this.myCards.size();
                int focus = this.curFocusCardIndex;
                // The window covers range cards on each side of the focus. range is 3 normally and
                // 2 when more than 15 cards are held.
                int range = 3;
                if (count > 15)
                    range = 2;
                int from = focus - range;
                int to = focus + range;
                // Clamping keeps the window's width when it runs past an end. Right edge: 17
                // cards, focus 16 and range 2 give 14..18; 18 > 17, so from becomes 14 - (18 - 17
                // + 1) = 12 and to becomes 16. Left edge: focus 1 and range 3 give -2..4, so to
                // becomes 4 - (-2) = 6 and from becomes 0.
                if (focus + range > count) {
                    from -= to - count + 1;
                    to = count - 1;
                } else if (focus - range < 0) {
                    to -= from;
                    from = 0;
                }
                // widen the cards around the focus, shrink the others
                for (byte b = 0; b < count; b++) {
                    Card other = this.myCards.elementAt(b);
                    if ((b >= from) && (b <= to)) {
                        // anim_type 1 means grow and 2 means shrink, and runLast applies the
                        // factor each frame. Cards outside the window only shrink while they are
                        // wider than 16, the floor runLast uses.
                        other.offset++;
                        other.anim_type = 1;
                    } else if (other.offset > 16) {
                        other.offset--;
                        other.anim_type = 2;
                    }
                }
                this.downedCard = null;
                this.isTouchMovingdCards = true;
            }
        }
    }

    /**
     * Stores each played card's flight start in ctlMyOutCards and starts the flight that runLast
     * animates. It is called before the cards leave myCards, because the non-drag path reads each
     * selected card's hand slot rectangle.
     */
    private void prepareOutingAnim() {
        int count = this.selectedCards.size();

        if ((this.isTouchOutCards) && (!this.isTrusteeship) && (!this.isViewGame)) {
            // Drag play: the cards start as a row spaced 13 px apart, whose corner is 40 px up and
            // to the left of the drop point, clamped at 0. Example: a drop at (30, 200) gives a
            // start of (0, 160).
            int x = this.dragX - 40 >= 0 ? this.dragX - 40 : 0;
            int y = this.dragY - 40 >= 0 ? this.dragY - 40 : 0;
            int height = this.view.CARD_HEIGHT_M;
            for (byte b = 0; b < count; b++) {
                this.ctlMyOutCards[b].setLocation(x, y, x + 13, y + height);

                // A copy of the start rectangle is kept because runLast moves cards by editing the
                // live location rectangle, and it needs the fixed origin to compute the line of
                // travel.
                this.ctlMyOutCards[b].getSetObj(KEY_ORIGN_RECT, new Rect(this.ctlMyOutCards[b].getLocation()), true);

                x += 13;
            }
        } else {
            // Button or automatic play: selectedCards is rebuilt from the hand's isSelected flags
            // so its order matches the hand, and each card starts from its own hand slot.
            this.selectedCards.removeAllElements();
            byte cardCount = (byte) this.myCards.size();
            for (byte b = 0; b < cardCount; b++) {
                Card card = this.myCards.elementAt(b);
                if (card.isSelected) {
                    this.selectedCards.add(card);
                    int outIndex = this.selectedCards.size() - 1;
                    Rect location = this.ctlMyCards[b].getLocation();
                    // An empty slot rectangle means the hand was never laid out. The cards are
                    // then placed straight into their final row and no flight starts.
                    if (location.isEmpty()) {
                        setMyCardsLayout(true);
                        setMyOutCardsFinalPosition();
                        return;
                    }

                    this.ctlMyOutCards[outIndex].setLocation(location.left, location.top, location.right, location.bottom);

                    this.ctlMyOutCards[outIndex].getSetObj(KEY_ORIGN_RECT, new Rect(this.ctlMyOutCards[outIndex].getLocation()), true);
                }
            }
        }
        // Reached only when every origin has been stored; the early return above leaves
        // isOutingCards false.
        this.isOutingCards = true;
        this.outingStep = 0;
    }

    /**
     * Closes whichever settings panel is recorded as ctlTabSound's parent, before a tab handler
     * opens another panel.
     */
    private void removeTabParent() {
        removeParentFromGroupList(this.ctlTabSound);
    }

    /**
     * Sets only the flags and leaves the vector intact, so callers that want an empty selection
     * call removeAllElements afterwards. Callers pass selectedCards and clear it in that order,
     * because clearing first would leave the cards raised.
     */
    private void setCardsSelectStatus(Vector<Card> cards, boolean selected) {
        int count = cards.size();
        for (byte b = 0; b < count; b++) {
            Card card = cards.elementAt(b);
            card.isSelected = selected;
        }
        // A non-relayout pass moves raised cards up 15 px and lowered ones back without changing
        // widths.
        setMyCardsLayout(false);
    }

    /**
     * Posts a menu enable change to the hall handler, with the menu id in arg1 and the Boolean
     * state in obj.
     */
    private final void setMenuStatus(byte menu, Boolean enabled) {
        Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_CHANGE_MENU_STATUS);
        message.arg1 = menu;
        message.obj = enabled;
        this.handle.sendMessage(message);
    }

    /**
     * With relayout true, it spreads the hand evenly: step = (SCREEN_WIDTH - 5 - CARD_WIDTH_L) /
     * (count - 1), capped at 42, with the row centred and the last card at full width; selected
     * cards sit 15 px above MYCARD_Y. With relayout false, it only moves each existing slot's top,
     * so widths set by the spread animation survive. Example with a 480 px screen and 60 px cards:
     * 17 cards give step 415 / 16 = 25, a row width of 60 + 16 * 25 = 460 and a left edge of 10.
     */
    private void setMyCardsLayout(boolean relayout) {
        int count = this.myCards.size();
        int baseY = LordView.MYCARD_Y;
        int x;
        if (relayout) {
            byte cardWidth = this.view.CARD_WIDTH_L;
            byte cardHeight = this.view.CARD_HEIGHT_L;
            int step = 0;
            // With one card, step stays 0, which avoids dividing by zero, and that card gets the
            // full width.
            if (count > 1) {
                step = (LordView.SCREEN_WIDTH - 5 - cardWidth) / (count - 1);
                if (step > 42)
                    step = 42;
            }
            x = (LordView.SCREEN_WIDTH - (cardWidth + (count - 1) * step)) / 2;
            for (byte b = 0; b < count; b++) {
                Card card = this.myCards.elementAt(b);
                card.offset = (byte) step;
                // Each card's offset holds its visible slot width, which onTouchedDownCard and
                // runLast later scale.
                if (b == count - 1)
                    card.offset = cardWidth;
                int y;
                if (card.isSelected)
                    y = baseY - 15;
                else
                    y = baseY;

                this.ctlMyCards[b].setLocation(x, y, x + card.offset, y + cardHeight);

                x += card.offset;
            }
        } else {
            for (byte b = 0; b < count; b++) {
                Card card = this.myCards.elementAt(b);
                if (card.isSelected) {
                    Rect location = this.ctlMyCards[b].getLocation();

                    location.top = (baseY - 15);
                } else {
                    Rect location = this.ctlMyCards[b].getLocation();

                    location.top = baseY;
                }
            }
        }
    }

    /**
     * Moves the touched flag from the previous card to index. An out-of-range index such as -1
     * just clears the flag, yet it is still stored in curTouchCardIndex.
     */
    private void setMyCardsTouched(byte index) {

        if ((this.curTouchCardIndex >= 0) && (this.curTouchCardIndex < this.myCards.size())) {
            Card oldCard = this.myCards.elementAt(this.curTouchCardIndex);
            oldCard.isTouched = false;
        }
        if ((index >= 0) && (index < this.myCards.size())) {
            Card newCard = this.myCards.elementAt(index);
            newCard.isTouched = true;
        }

        this.curTouchCardIndex = index;
    }

    /**
     * Places the local player's played cards as a centred row at MYOUTCARD_Y, with 13 px between
     * cards, so the row is CARD_WIDTH_M + 13 * (count - 1) wide. Example: 5 cards take
     * CARD_WIDTH_M + 52 px. These are the same targets that runLast's flight and setOutCards use.
     */
    private final void setMyOutCardsFinalPosition() {
        int count = this.allOutCards[1].size();
        int height = this.view.CARD_HEIGHT_M;
        int space = LordView.SCREEN_WIDTH - (this.view.CARD_WIDTH_M + 13 * (count - 1));
        int x = space / 2;
        int y = this.view.MYOUTCARD_Y;
        for (byte b = 0; b < count; b++) {
            this.ctlMyOutCards[b].setLocation(x, y, x + 13, y + height);

            x += 13;
        }
    }

    /**
     * Shows all four call buttons and disables scores that are not above maxScore. With maxScore
     * 1, only 2, 3 and no call stay usable; with maxScore 2, only 3 and no call.
     */
    private final void setMyTurnJiaoFenControl() {
        this.ctl1Fen.setVisible(true);
        this.ctl2Fen.setVisible(true);
        this.ctl3Fen.setVisible(true);
        this.ctlNoCall.setVisible(true);
        this.ctl1Fen.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        this.ctl2Fen.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        this.ctl3Fen.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        this.ctlNoCall.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        if (this.maxScore == 2) {
            this.ctl1Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctl2Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        } else if (this.maxScore == 1) {
            this.ctl1Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }
    }

    /**
     * Shows the four play buttons. Reset and Out need a selection. Pass and hint are disabled when
     * both other seats show no cards, because this client then leads and cannot pass.
     */
    private final void setMyTurnPlayControl(Vector<Card> lastCards) {
        this.ctlPass.setVisible(true);
        this.ctlReset.setVisible(true);
        this.ctlTiShi.setVisible(true);
        this.ctlOut.setVisible(true);
        this.ctlPass.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        if (this.selectedCards.size() > 0)
            this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        else
            this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        this.ctlTiShi.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);

        this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        if (this.selectedCards.size() <= 0)
            this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        if ((this.allOutCards[0].size() == 0) && (this.allOutCards[2].size() == 0)) {
            this.ctlPass.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlTiShi.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }
    }

    /**
     * Acts only for spectators: it turns off both menu entries and disables every game control.
     */
    private void setViewGameCtlStatus() {
        if (this.isViewGame) {
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(false));
            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));

            this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);

            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);

            this.ctlStartGame.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlPass.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlTiShi.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctl1Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctl2Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctl3Fen.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            this.ctlNoCall.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }
    }

    /**
     * Automatic move in trusteeship. When leading, the card at the end of the hand is selected and
     * played. When following, CLogic's static inputs are filled from the play to beat before
     * staple_CardList and SystemGetOutCard run; updateOutCard returning false leads to a pass. A
     * play that outCards rejects with CLogic.Compare shows a tip and sends nothing.
     */
    private void trusteeshipPlay() {
        if (getLastPlayerOutCards() == null) {
            setCardsSelectStatus(this.selectedCards, false);
            this.selectedCards.removeAllElements();
            selectCard((byte) (this.myCards.size() - 1), false);
            outCards(false);
        } else {
            Vector lastCards = getLastPlayerOutCards();

            CLogic.sizeCardOpponent = lastCards == null ? 0 : lastCards.size();
            CLogic.typeOpponent = CLogic.getCardType(lastCards);

            CLogic.maxCardTypeOpponent = CLogic.max_type;
            CLogic.maxValueOpponent = CLogic.getLeadCardValue(CLogic.max_type);

            CLogic.isAutoCard = true;

            CLogic.currentMaxCardType = CLogic.staple_CardList(this.myCards);
            CLogic.SystemGetOutCard(this.myCards);


            if (!CLogic.updateOutCard(this.selectedCards, this.myCards))
                outCards(true);
            else
                outCards(false);
        }
    }

    /**
     * Handles a server report of one seat's call, with caller and nextTalker as relative seats.
     * Example: seat 0 calling 2 gets bubble 8, and seat 2 not calling gets 0. A finished call with
     * a positive maxScore sorts and lays out the hand, clears bubbles, fixes backPoint and sets
     * the turn; a finished call with maxScore 0 only clears isMeCall here.
     */
    public void call(byte caller, byte score, boolean finished, byte nextTalker) {
        Tools.debug("---------------------->caller/score:" + caller + "/" + score);
        this.isPlayerCalled = true;
        // speech bubble index per seat: a "no call" entry followed by the 1..3 point entries
        switch (caller) {
            case 0:
                this.playerSay[caller] = (score > 0 ? (byte) (7 + score - 1) : 5);

                break;
            case 2:
                this.playerSay[caller] = (score > 0 ? (byte) (2 + score - 1) : 0);

                break;
            case 1:
                this.playerSay[caller] = (score > 0 ? (byte) (12 + score - 1) : 10);
        }

        this.maxScore = (score > this.maxScore ? score : this.maxScore);
        if (finished) {
            this.isMeCall = false;
            if (this.maxScore > 0) {
                setMyStatus();

                this.view.aniManager.stopSendCardAni();
                for (byte b = 0; b < 3; b++) {
                    this.playerSay[b] = -1;
                }
                // The final high score becomes the round's base score.
                this.backPoint = this.maxScore;

                this.talkWho = nextTalker;
                Tools.debug("---------------------->talkWho/nextTalker:" + this.talkWho + "/" + nextTalker);
                // If this client leads the first trick, its play controls appear and hints
                // restart, while a spectator gets them disabled again.
                if (this.talkWho == 1) {
                    setMyTurnPlayControl(null);
                    setTipMessage(null);
                    if (!this.isViewGame)
                        SearchHint.init();
                    else
                        setViewGameCtlStatus();
                }
                if (score > 0) {
                    this.view.aniManager.playLordFarmerAni();

                    this.soundPlayer.playCallLordSound();
                }
            }
        } else {
            // Bidding continues. The prompt and buttons appear only for an active player, but
            // isMeCall is set in trusteeship too, so run's timeout then answers with a no-call.
            if (nextTalker == 1) {
                if ((!this.isViewGame) && (!this.isTrusteeship)) {
                    showNotification(this.res.getString(R.string.game_home_tip_call));

                    setMyTurnJiaoFenControl();
                }
                this.isMeCall = true;
            }

            this.talkWho = nextTalker;
            // callScore already played the no-call sound for this client's own call, so only other
            // seats, or any seat for a spectator, trigger it here.
            if (((caller != 1) || (this.isViewGame)) && (score <= 0))
                this.soundPlayer.playNoOrderSound();
        }
        // The clock restarts at full time after every call.
        resetThinkTime(MAX_THINK_TIME);
    }

    /**
     * Sends this client's call and updates local state without waiting for the server's echo. A
     * call of 3 is the top score, so the turn is cleared and the clock stopped; any other call
     * hands the turn to seat 0 with a full clock. The bubble index matches seat 1 in call: 0 gives
     * 10, and 2 gives 13.
     */
    public void callScore(byte score) {
        this.isMeCall = false;
        if (score == 3) {
            this.talkWho = -1;
            resetThinkTime((byte) -1);
        } else {
            this.talkWho = 0;
            resetThinkTime(MAX_THINK_TIME);
        }
        this.sendHandle.callScore(score);

        if (score == 0) {
            this.soundPlayer.playNoOrderSound();
        }
        this.playerSay[1] = (score > 0 ? (byte) (12 + score - 1) : 10);

        this.ctl1Fen.setVisible(false);
        this.ctl2Fen.setVisible(false);
        this.ctl3Fen.setVisible(false);
        this.ctlNoCall.setVisible(false);
    }

    /**
     * Undoes the toolbar highlight tied to a closing dialog. The quit and confirm dialogs release
     * ctlQuit, the settings panels release ctlSetting and chat releases ctlChat; dismissing the
     * result group starts the next round with restartGame.
     */
    public void canceledAction(ControlGroup group) {
        if (("cgQuit".equals(group.id)) || ("cgConfirmQuit".equals(group.id)) || ("cgConfirmChangeDesk".equals(group.id))) {
            this.ctlQuit.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlQuit.isFixed = false;
        } else if (("cgSettingSound".equals(group.id)) || ("cgSettingBright".equals(group.id)) || ("cgSettingHint".equals(group.id))) {
            this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlSetting.isFixed = false;
        } else if ("cgChat".equals(group.id)) {
            this.ctlChat.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlChat.isFixed = false;
        } else if ("cgResult".equals(group.id)) {
            restartGame();
        }
    }

    /**
     * Shows a progress dialog and asks the server for a new table. isChangingDesk suspends the
     * game timers in run, and the 10-second clock is a fallback: if the flag is still set when it
     * reaches 0, run calls exitGame(true). gameStart clears the flag and the progress dialog.
     */
    public final void changeDesk() {
        Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_PROGRESS_DIALOG);
        message.obj = this.res.getString(R.string.game_change_desk_ing);
        this.handle.sendMessage(message);
        this.isChangingDesk = true;
        resetThinkTime((byte) 10);
        this.sendHandle.quickPlay((short) 4);
    }

    /**
     * Adds a chat bubble for uid, ignoring null text. When there is text after the first colon,
     * only that text is shown: "name:hello" becomes "hello", while "name:" stays whole. The width
     * limit given to GameMessage is 15 before the game and 20 otherwise.
     */
    public void chat(long uid, String text) {
        if (text != null) {
            int colon = text.indexOf(":");
            String content = text;
            if ((colon != -1) && (text.length() > colon + 1)) {
                content = text.substring(colon + 1);
            }
            int maxWidth = this.curStatus == STATUS_JUST_ENTER ? 15 : 20;
            GameMessage chatMessage = new GameMessage(content, uid, maxWidth);
            this.chatMessageList.add(chatMessage);
            this.view.chatDlg.playChatSound(content);
        }
    }

    /**
     * D-pad control of the hand. Spectators get false; for players it always returns true. Left
     * and right wrap at the ends, up and down step by maxMyCardPerRow, any out-of-range focus
     * jumps to card 0, and centre toggles the focused card as a manual pick.
     */
    @Override
    public boolean doKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (this.isViewGame)
            return false;
        int count = this.myCards.size();
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if ((this.curFocusCardIndex < 0) || (this.curFocusCardIndex >= count)) {
                setMyCardsFocused((byte) 0);
            } else if (this.curFocusCardIndex - this.maxMyCardPerRow >= 0) {
                setMyCardsFocused((byte) (this.curFocusCardIndex - this.maxMyCardPerRow));
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if ((this.curFocusCardIndex < 0) || (this.curFocusCardIndex >= count)) {
                setMyCardsFocused((byte) 0);
            } else if (this.curFocusCardIndex + this.maxMyCardPerRow < count) {
                setMyCardsFocused((byte) (this.curFocusCardIndex + this.maxMyCardPerRow));
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (this.curFocusCardIndex == 0) {
                setMyCardsFocused((byte) (count - 1));
            } else if ((this.curFocusCardIndex > 0) && (this.curFocusCardIndex < count)) {
                setMyCardsFocused((byte) (this.curFocusCardIndex - 1));
            } else {
                setMyCardsFocused((byte) 0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Tools.debug("curFocusCardIndex:" + this.curFocusCardIndex);
            if (this.curFocusCardIndex == count - 1) {
                setMyCardsFocused((byte) 0);
            } else if ((this.curFocusCardIndex >= 0) && (this.curFocusCardIndex < count - 1)) {
                setMyCardsFocused((byte) (this.curFocusCardIndex + 1));
            } else {
                setMyCardsFocused((byte) 0);
            }
        } else {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (this.curFocusCardIndex >= 0) && (this.curFocusCardIndex < count)) {
                selectCard(this.curFocusCardIndex, true);
            }

        }
        return result;
    }

    /**
     * Routes a touch. A hand card dragged upward is played on release; otherwise the touch goes to
     * the top-most group containing the point and to that group's first frame reporting a hit.
     * ACTION_DOWN highlights and remembers a control, an ACTION_UP on the same control triggers
     * it, and moves pass through to onControlTouchedV1 for the slider and hand cards.
     */
    @Override
    public boolean doTouchEvent(MotionEvent event, int x, int y) {
        boolean handled = false;
        int action = event.getAction();
        FrameControlV1 touched = null;
        ControlGroup touchedGroup = null;
        if (action == MotionEvent.ACTION_MOVE) {
            this.dragX = x;
            this.dragY = y;
            // Drag-to-play starts only when a hand card was pressed, the finger is above the hand
            // row, and it has moved more than 10 px vertically. The pressed card is added to the
            // selection if it is not already in it.
            if ((!this.isTouchOutCards) && (this.downedCard != null) && (this.dragY < LordView.MYCARD_Y) && (Math.abs(this.lY - this.dragY) > 10)) {
                this.isTouchOutCards = true;
                if (!this.downedCard.isSelected) {
                    byte index = (byte) this.myCards.indexOf(this.downedCard);
                    if (index != -1) {
                        selectCard(index, false);
                    }
                }
                setMyCardsTouched((byte) -1);
            }
        }
        if (this.isTouchOutCards) {
            if (action == MotionEvent.ACTION_UP) {
                // A release above the hand on this client's play turn plays the selection.
                // Otherwise the drag is dropped and the raised cards stay selected.
                if ((this.talkWho == 1) && (!this.isMeCall) && (this.dragY < LordView.MYCARD_Y)) {
                    outCards(false);
                }
                this.downedCard = null;
                this.isTouchOutCards = false;
            }
            return false;
        }

        int groupCount = this.controlGroups.size();
        byte g;
        ControlGroup group;
        if (groupCount > 0) {

            group = null;
            // Groups are scanned from the last one added down to the first, so a newer dialog
            // shadows older ones.
            for (g = (byte) (groupCount - 1); g >= 0; g--) {
                group = this.controlGroups.elementAt(g);
                if (group.rect.contains(x, y)) {
                    int frameCount = group.size();
                    for (byte f = 0; f < frameCount; f++) {
                        FrameControlV1 frame = group.elementAt(f);
                        if ((frame != null) && (frame.isTouched(x, y))) {
                            touched = frame;
                            break;
                        }
                    }
                    break;
                }
            }
            // when no group contains the point, the last group examined is kept
            touchedGroup = group;
        } else {
            group = null;
            touchedGroup = null;
        }
        // A press or release outside the open pop-up closes it. KeyEvent.ACTION_DOWN and ACTION_UP
        // have the same values as MotionEvent's (0 and 1), so this comparison works on touch
        // actions.
        if ((this.cgTipDialog != null) && ((KeyEvent.ACTION_DOWN == action) || (KeyEvent.ACTION_UP == action)) && (touchedGroup != this.cgTipDialog)) {
            removeTipDialog();
        }
        if ((touched != this.ctlSelectedV1) && (this.ctlSelectedV1 != null)) {
            String id = this.ctlSelectedV1.getId();
            if ((id != null) && (id.indexOf("") != -1)) {
                setMyCardsTouched((byte) -1);
            }
            // Fixed controls, such as a toolbar button whose panel is open, keep their highlight,
            // and disabled controls keep their disabled look.
            if ((!this.ctlSelectedV1.isFixed) && (this.ctlSelectedV1.getStatus() != FrameControlV1.STATUS_CONTROL_DISABLE)) {
                this.ctlSelectedV1.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            }
            this.ctlSelectedV1 = null;
        }
        if (touched != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (touched.getStatus() != FrameControlV1.STATUS_CONTROL_DISABLE)
                    touched.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
                this.ctlSelectedV1 = touched;
            } else if (action == MotionEvent.ACTION_UP) {
                // A release on a different control from the one pressed is ignored, so sliding off
                // a button cancels it.
                if (this.ctlSelectedV1 != touched)
                    return false;
                if (touched.getStatus() != FrameControlV1.STATUS_CONTROL_DISABLE) {
                    touched.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                }
            }

            handled = onControlTouchedV1(touched, action, x, y);
        }
        return handled;
    }

    /**
     * With force set, it leaves at once through the hall. During a player's game, it opens a
     * single confirm dialog whose OK carries ATTR_QUIT. Otherwise it shows progress, marks
     * isExitingGame and asks the hall to leave, with a 10-second clock after which run forces the
     * exit.
     */
    @Override
    public void exitGame(boolean force) {
        if (force) {
            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_GAME);
        } else if (this.curStatus == STATUS_PLAY_ING && !this.isViewGame) {
            ControlGroup cgConfirmQuitGrp = this.getControlGroupById("cgConfirmQuit");
            if (cgConfirmQuitGrp == null) {
                cgConfirmQuitGrp = new ControlGroup("cgConfirmQuit", ControlGroup.GROUP_TYPE_RECHECK);
                this.controlGroups.add(cgConfirmQuitGrp);
                cgConfirmQuitGrp.obj = this.res.getString(R.string.game_tips_qiangtui);
                this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_QUIT, true);
                cgConfirmQuitGrp.addFrame(this.ctlOK);
                cgConfirmQuitGrp.addFrame(this.ctlCancel);
            }

        } else {
            Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_PROGRESS_DIALOG);
            message.obj = this.res.getString(R.string.game_levae_table_ing);

            this.handle.sendMessage(message);
            this.isExitingGame = true;
            resetThinkTime((byte) 10);
            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_EXIT_GAME);

            this.ctlQuit.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlQuit.isFixed = false;
        }
    }

    /**
     * Called when a round begins. A table without exactly three players forces an exit. Otherwise
     * replay info is saved for players only, a pending desk change is completed, all seats are
     * marked playing and the start button is hidden.
     */
    public final void gameStart() {
        if (this.table.playerList.size() != 3) {
            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_GAME);
            return;
        }
        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);
        if (!this.isViewGame)
            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_SAVE_REPLAY_INFO);

        if (this.isChangingDesk) {
            this.isChangingDesk = false;
            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_PROGRESS);
        }

        setAllPlayerState(Player.PLAYER_STATUS_PLAYING);
        this.curStatus = STATUS_PLAY_ING;
        setTipMessage(null);

        this.ctlStartGame.setVisible(false);

        SearchHint.ClearFlags();
    }

    /**
     * Returns the shared Card for a number, creating and caching it on first use. Numbers outside
     * 1 to 54 become 55, so 0, 55 and -1 all return the same cached object. The search is linear
     * over at most 55 cached cards.
     */
    public Card getCard(byte number) {
        Card card = null;

        if ((number < 1) || (number > 54))
            number = 55;
        int count = (byte) this.allCards.size();
        for (byte b = 0; b < count; b++) {
            if (this.allCards.elementAt(b).number == number) {
                card = this.allCards.elementAt(b);
                break;
            }
        }
        if (card == null) {
            card = new Card(number);
            this.allCards.add(card);
        }
        return card;
    }

    /**
     * Compares ids with ==, so a group matches only when its id field is the same String instance
     * as the argument. Returns null for a null id or no match.
     */
    protected ControlGroup getControlGroupById(String id) {
        ControlGroup found = null;
        if (id != null) {
            Enumeration groups = this.controlGroups.elements();
            while (groups.hasMoreElements()) {
                ControlGroup group = (ControlGroup) groups.nextElement();
                if (group.id == id) {
                    found = group;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Handles messages from the hall. Disconnects and replay failures drive the reconnect policy;
     * the other cases forward the back key, menu picks, network quality, shutdown and chat input
     * visibility.
     */
    @Override
    protected void handleMessage(Message message) {
        Tools.debug("<=>Game handle Message, what:" + message.what);

        switch (message.what) {
            case IGameView.MSG_2GAME_BACK_PRESSED:
                onPressedBack();
                break;
            case IGameView.MSG_2GAME_MENU_ITEM_SELECTED:
                menuSelected((byte) message.arg1);

                break;
            // The first disconnect during a player's game asks the hall to reconnect and sets
            // continueReplayTimes to 1, while a disconnect when waiting or spectating shows a
            // quit-to-login dialog straight away. Each later disconnect counts up and retries
            // until the count passes 3: later disconnects give 2 and 3 (retry), then 4 (give up).
            // A replay fault always gives up. Setting gameTimeOut to -1 stops run's 60-second
            // watchdog.
            case IGameView.MSG_2GAME_DIS_CONNECTED:
            case IGameView.MSG_2GAME_REPLAY_FAULT:
                this.gameTimeOut = -1;
                if ((this.continueReplayTimes <= 0) && (message.what != IGameView.MSG_2GAME_REPLAY_FAULT)) {
                    if ((!this.isViewGame) && (this.curStatus == STATUS_PLAY_ING)) {
                        this.gameTimeOut = -1;
                        this.continueReplayTimes = 1;
                        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REPLAY);
                        break;
                    }
                    this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_REPLAY_INFO);
                    ControlGroup group = new ControlGroup("cgConfirmQuitTimer", ControlGroup.GROUP_TYPE_TIMER_CHECK);
                    this.controlGroups.add(group);
                    group.obj = this.res.getString(R.string.game_offlined);
                    this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_QUIT_TO_LOGIN, true);
                    group.addFrame(this.ctlOK);
                    this.view.apButton.reset(true);
                    break;
                }

                this.continueReplayTimes++;
                // The give-up dialog is created only once. Its OK button, or the automatic OK that
                // runLast presses, sends the user back to login.
                if ((this.continueReplayTimes > 3) || (message.what == IGameView.MSG_2GAME_REPLAY_FAULT)) {
                    this.continueReplayTimes = 0;
                    this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_PROGRESS);

                    ControlGroup faultGrp = this.getControlGroupById("cgConfirmQuitTimer");
                    if (faultGrp == null) {
                        faultGrp = new ControlGroup("cgConfirmQuitTimer", ControlGroup.GROUP_TYPE_TIMER_CHECK);
                        this.controlGroups.add(faultGrp);
                        faultGrp.obj = this.res.getString(R.string.game_offline_replay_fault);
                        this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_QUIT_TO_LOGIN, true);
                        faultGrp.addFrame(this.ctlOK);
                        this.view.apButton.reset(true);
                    }
                    break;
                }
                this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REPLAY);
                break;
            // After a successful reconnect, the game state is fetched again and the retry counter
            // cleared.
            case IGameView.MSG_2GAME_REPLAY_SUCC:
                this.sendHandle.getGameInfo();
                this.continueReplayTimes = 0;
                this.tipMessage = this.res.getString(R.string.game_replay_succ);
                break;
            case IGameView.MSG_2GAME_NET_SLOW:
                this.continueTipMessage = this.res.getString(R.string.game_network_slow);
                break;
            case IGameView.MSG_2GAME_NET_NORMALED:
                this.continueTipMessage = null;
                break;
            // Shutdown: the drawing loop is told to stop first. Then a new thread calls joinThread
            // on the surface before recycling animations, sound and view, so those are released
            // only after that call returns.
            case IGameView.MSG_2GAME_EXIT_ACTIVITY:
                this.view.gameSurface.setRunning(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LordLogic.this.view.gameSurface.joinThread();

                        if (LordLogic.this.view.aniManager != null) {
                            LordLogic.this.view.aniManager.recycle();
                        }
                        if (LordLogic.this.soundPlayer != null) {
                            LordLogic.this.soundPlayer.stopSendCardSound();
                        }
                        LordLogic.this.view.recycle();

                    }
                }).start();
                break;
            case IGameView.MSG_2GAME_CHAT_EDITVIEW:
                EditText chatinput = ChatDialog.chatInput;
                if (chatinput != null) {
                    // arg1 is a View visibility value, and the text in obj is loaded only when the
                    // input becomes VISIBLE.
                    int status = message.arg1;
                    chatinput.setVisibility(status);
                    if (status == View.VISIBLE) {
                        chatinput.setText((String) message.obj);
                        chatinput.invalidate();
                    }
                    Log.v("debug_only", "setVisible" + status);
                }
                break;
        }

    }

    /**
     * Hides every call and play button.
     */
    @Override
    public void initControl() {
        Tools.debug("initControl()");
        this.ctlNoCall.setVisible(false);
        this.ctl1Fen.setVisible(false);
        this.ctl2Fen.setVisible(false);
        this.ctl3Fen.setVisible(false);
        this.ctlPass.setVisible(false);
        this.ctlTiShi.setVisible(false);
        this.ctlReset.setVisible(false);
        this.ctlOut.setVisible(false);
    }

    /**
     * Shows the server's kick-failure text in an OK dialog, or a default string when the text is
     * null or blank. OK just closes it, because ATTR_CLOSE has no case in the OK switch.
     */
    public void kickFault(String text) {
        ControlGroup group = new ControlGroup("cgConfirmKickFault", ControlGroup.GROUP_TYPE_CHECK);
        this.controlGroups.add(group);
        if ((text != null) && (text.trim().length() > 0))
            group.obj = text;
        else
            group.obj = this.res.getString(R.string.game_tick_fault_default);

        this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_CLOSE, true);
        group.addFrame(this.ctlOK);
    }

    /**
     * Sends a preset deck loaded from SyncData.matchCardFileName when one is configured. Does
     * nothing for a null or empty name, or when loading returns null.
     */
    public void matchCard() {
        if ((SyncData.matchCardFileName == null) || (SyncData.matchCardFileName.equals(""))) {
            return;
        }
        byte[] config = Tools.loadConfigPoker(SyncData.matchCardFileName);
        if (config != null)
            this.sendHandle.configPoker(config);
    }

    /**
     * Maps hall menu ids to the toolbar actions, with chat and settings first closing any open
     * pop-up. Always returns true.
     */
    public boolean menuSelected(byte menu) {
        boolean result = true;
        switch (menu) {
            case IGameView.MENU_ID_CHANGE_DESK:
                onChangeDesk();

                break;
            case IGameView.MENU_ID_CHAT:
                removeTipDialog();
                onChat();

                break;
            case IGameView.MENU_ID_TRUSTEESHIP:
                onTrusteeship();

                break;
            case IGameView.MENU_ID_SET:
                removeTipDialog();
                onSetting();

                break;
            case IGameView.MENU_ID_EXIT:
                exitGame(false);
        }

        return result;
    }

    /**
     * During play it asks for confirmation once, with OK carrying ATTR_CHANGE_DESK. Otherwise it
     * changes desk at once and releases the quit button, which may still be highlighted from the
     * quit menu.
     */
    public void onChangeDesk() {
        if (this.curStatus == STATUS_PLAY_ING) {
            ControlGroup cgConfirmChangeDeskGrp = getControlGroupById("cgConfirmChangeDesk");
            if (cgConfirmChangeDeskGrp == null) {
                cgConfirmChangeDeskGrp = new ControlGroup("cgConfirmChangeDesk", ControlGroup.GROUP_TYPE_RECHECK);
                this.controlGroups.add(cgConfirmChangeDeskGrp);
                cgConfirmChangeDeskGrp.obj = this.res.getString(R.string.game_tips_changedesk);
                this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_CHANGE_DESK, true);
                cgConfirmChangeDeskGrp.addFrame(this.ctlOK);
                cgConfirmChangeDeskGrp.addFrame(this.ctlCancel);
            }
        } else {
            changeDesk();
            this.ctlQuit.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlQuit.isFixed = false;
        }
    }

    /**
     * Opens the chat panel, built once and kept in controlGroups until closed, using the chat
     * dialog's bounds shifted by half the animation x offset. It becomes the tip dialog, so a
     * touch outside it closes it.
     */
    public void onChat() {
        ControlGroup group = getControlGroupById("cgChat");
        if (group == null) {
            this.view.chatDlg.initChatPanel(this, this.view.apPanelV1,
                    this.view.apButton);

            group = new ControlGroup("cgChat", ControlGroup.GROUP_TYPE_CHAT_PANEL);
            this.controlGroups.add(group);
            Rect bound = this.view.chatDlg.getBound();

            group.setRect(bound.left + ConstSet.getAniXOffset() / 2, bound.top, bound.right + ConstSet.getAniXOffset() / 2, bound.bottom);
            group.addFrame(this.ctlChatSend);

            group.addFrame(this.ctlChatText);

            this.cgTipDialog = group;
        }
        this.ctlChat.isFixed = true;

        this.view.chatDlg.curSelectedIndex = 0;
        this.ctlChat.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);

        this.soundPlayer.playMenuSound();
    }

    /**
     * Acts on a touched control, mostly on ACTION_UP. Hand slots handle DOWN, MOVE and UP
     * themselves; every other control is compared with each known button in turn. Always returns
     * true.
     */
    public boolean onControlTouchedV1(FrameControlV1 control, int action,
                                      int x, int y) {
        boolean result = true;

        String id = control.getId();
        // For a player, a tap on a hand slot focuses and toggles the card as a manual pick. The
        // tap counts only if no spread animation started and the finger moved no more than 10 px
        // sideways.
        if ((!this.isViewGame) && (id != null) && (id.indexOf("") != -1)) {
            byte index = (byte) control.getSetInt(KEY_MYCARD_INDEX, 0, false);
            if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE)) {
                onTouchedDownCard(index, action, x, y);
                return true;
            }
            if (action == MotionEvent.ACTION_UP) {
                setMyCardsTouched((byte) -1);
                if ((!this.isTouchMovingdCards) && (Math.abs(this.lX - x) <= 10)) {
                    setMyCardsFocused(index);
                    selectCard(index, true);
                    this.downedCard = null;
                }

                return true;
            }
        }
        // Start button: after a finished round the table is reset first, then any configured deck
        // is sent before handUp.
        if (control.equals(this.ctlStartGame)) {
            if (action == MotionEvent.ACTION_UP) {
                if (this.curStatus == STATUS_ROUND_END) {
                    restartGame();
                }
                matchCard();

                handUp();

                this.soundPlayer.playMenuSound();
            }
        } else if (control.equals(this.ctlNoCall)) {
            if (action == MotionEvent.ACTION_UP) {
                callScore((byte) 0);
            }
        } else if (control.equals(this.ctl1Fen)) {
            if (action == MotionEvent.ACTION_UP) {
                callScore((byte) 1);
            }
        } else if (control.equals(this.ctl2Fen)) {
            if (action == MotionEvent.ACTION_UP) {
                callScore((byte) 2);
            }
        } else if (control.equals(this.ctl3Fen)) {
            if (action == MotionEvent.ACTION_UP) {
                callScore((byte) 3);
            }
        } else if (control.equals(this.ctlOut)) {
            if (action == MotionEvent.ACTION_UP) {
                outCards(false);
            }
        } else if (control.equals(this.ctlPass)) {
            if (action == MotionEvent.ACTION_UP) {
                outCards(true);
            }
        } else if (control.equals(this.ctlReset)) {
            System.out.println("control.equals(ctlReset)");
            // Reset works only while enabled, that is, while something is selected. It lowers
            // every raised card and disables both Out and itself.
            if ((action == MotionEvent.ACTION_UP) && (control.getStatus() == FrameControlV1.STATUS_CONTROL_NORMAL)) {
                System.out.println("control.getStatus() == FrameControlV1.STATUS_CONTROL_NORMAL");
                setCardsSelectStatus(this.selectedCards, false);
                this.selectedCards.removeAllElements();
                setMyCardsLayout(false);
                this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                control.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                this.soundPlayer.playMenuSound();
            }
        } else if (control.equals(this.ctlTiShi)) {
            if (action == MotionEvent.ACTION_UP) {
                this.soundPlayer.playMenuSound();
                // Hint works only on this client's own turn and only when following. GetNextHint
                // fills the selection; an empty result means the seat passes.
                if ((!this.isTrusteeship) && (this.talkWho == 1)) {
                    Vector lastCards = getLastPlayerOutCards();
                    if (lastCards != null) {
                        setCardsSelectStatus(this.selectedCards, false);
                        this.selectedCards.removeAllElements();
                        CLogic.GetNextHint(this, this.selectedCards, this.myCards, lastCards);

                        if (this.selectedCards.size() == 0) {
                            outCards(true);
                        } else {
                            if (this.selectedCards.size() > 0)
                                this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                            else {
                                this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                            }
                            if (this.selectedCards.size() == 0)
                                this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                            else {
                                this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                            }
                            setMyCardsLayout(false);
                        }
                    }
                }
            }
        } else if (control.equals(this.ctlQuit)) {
            // Opens the quit menu (leave and change desk) once and pins the toolbar button
            // highlighted until canceledAction or removeTipDialog releases it. Report counters
            // record the tap.
            if (action == MotionEvent.ACTION_UP) {
                if (getControlGroupById("cgQuit") == null) {
                    ControlGroup quitGroup = new ControlGroup("cgQuit", ControlGroup.GROUP_TYPE_QUIT);
                    this.controlGroups.add(quitGroup);
                    quitGroup.addFrame(this.ctlLeaveDesk);
                    quitGroup.addFrame(this.ctlChangeDesk);

                    this.cgTipDialog = quitGroup;
                }
                control.isFixed = true;
                control.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
                Report.toolbarHitNum++;
                Report.toolbarExitHitNum++;

                this.soundPlayer.playMenuSound();
            }
        } else if (control.equals(this.ctlChat)) {
            if (action == MotionEvent.ACTION_UP) {
                Report.toolbarHitNum++;
                Report.toolbarChatHitNum++;
                onChat();
            }
        } else if (control.equals(this.ctlChatSend)) {
            if ((action == MotionEvent.ACTION_UP) && (this.view.chatDlg != null)) {
                this.view.chatDlg.report();
                // A non-empty phrase is shown locally at once for a player, then sent, and the
                // panel is closed.
                String chatStr = this.view.chatDlg.getCurSelectedText();
                if ((chatStr != null) && (chatStr.length() > 0)) {
                    if (!this.isViewGame) {
                        chat(this.me.uid, chatStr);
                    }

                    this.sendHandle.chat(chatStr);
                    this.view.chatDlg.remove();
                    removeParentFromGroupList(this.ctlChatSend);
                }
            }
        } else if (control.equals(this.ctlChatText)) {
            if (this.view.chatDlg != null)
                this.view.chatDlg.doTouchEvent(action, x, y);
        } else if ((!control.equals(this.ctlPlayers[0])) && (!control.equals(this.ctlPlayers[1])) && (!control.equals(this.ctlPlayers[2]))) {
            // Only a super player sends the kick, for the seat stored in the user-info panel's
            // arg1; anyone else gets an explanation dialog. The panel is closed either way.
            if (control.equals(this.ctlTick)) {
                if (action == MotionEvent.ACTION_UP) {
                    ControlGroup cgUserInfo = getControlGroupById("cgUserInfo");
                    if (this.me.isSuperPlayer()) {
                        Player target = Table.getPlayerByOppositeSeatId((short) cgUserInfo.arg1,
                                this.table.playerList, this.me.seatId);

                        if (target != null) {
                            this.sendHandle.tickPlayer(target.uid);
                        }

                        removeControlGroup(cgUserInfo);
                    } else {
                        removeControlGroup(cgUserInfo);

                        cgUserInfo = new ControlGroup("cgConfirmNotSuperPlayer", ControlGroup.GROUP_TYPE_CHECK);
                        this.controlGroups.add(cgUserInfo);
                        cgUserInfo.obj = this.res.getString(R.string.game_tick_fault_not_super);
                        this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_CLOSE, true);
                        cgUserInfo.addFrame(this.ctlOK);
                    }
                }
            } else if (control.equals(this.ctlSetting)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.toolbarHitNum++;
                    Report.toolbarSettingHitNum++;

                    onSetting();
                }
            } else if (control.equals(this.ctlTabSound)) {
                if (action == MotionEvent.ACTION_UP) {
                    // Each tab first closes the open panel through removeTabParent, then builds
                    // its own panel if it is not already open, and pins the settings button.
                    removeTabParent();
                    ControlGroup soundGroup = getControlGroupById("cgSettingSound");
                    if (soundGroup == null) {
                        SysSetting setting = SysSetting.getInstance(this.gameActivity);

                        // The slider knob is kept as an x coordinate: int slot 0 for volume and
                        // slot 2 for brightness, at 188 + value * 114, shifted by half the
                        // animation x offset. Example with no offset: volume 6 of 15 gives 6 / 15
                        // * 114 = 45.6, cast to 45, so x = 233.
                        this.ctlSettingProgressBar.getSetInt(0, (int) ((float) setting.getVolumne() / setting.getMaxStreamVolume(AudioManager.STREAM_MUSIC) * 114.0F) + 188 + ConstSet.getAniXOffset() / 2, true);

                        soundGroup = new ControlGroup("cgSettingSound", ControlGroup.GROUP_TYPE_SETTING_SOUND);

                        Rect frameBound = this.view.apPanelV1.getFrameBound(1);

                        soundGroup.setRect(frameBound.left + ConstSet.getAniXOffset() / 2, frameBound.top, frameBound.right + ConstSet.getAniXOffset() / 2, frameBound.bottom);

                        this.controlGroups.add(soundGroup);
                        soundGroup.addFrame(this.ctlSettingBgTurnerOn);
                        soundGroup.addFrame(this.ctlSettingEffectTurnerOn);
                        soundGroup.addFrame(this.ctlSettingBgTurnerOff);
                        soundGroup.addFrame(this.ctlSettingEffectTurnerOff);
                        soundGroup.addFrame(this.ctlSettingProgressBar);

                        if (!setting.isBgSound()) {
                            this.ctlSettingBgTurnerOn.setVisible(false);
                            this.ctlSettingBgTurnerOff.setVisible(true);
                        } else {
                            this.ctlSettingBgTurnerOn.setVisible(true);
                            this.ctlSettingBgTurnerOff.setVisible(false);
                        }
                        if (!setting.isEffectSound()) {
                            this.ctlSettingEffectTurnerOn.setVisible(false);
                            this.ctlSettingEffectTurnerOff.setVisible(true);
                        } else {
                            this.ctlSettingEffectTurnerOn.setVisible(true);
                            this.ctlSettingEffectTurnerOff.setVisible(false);
                        }
                        this.ctlSettingProgressBar.setLocation(ConstSet.getAniXOffset() / 2 + 188, 102, ConstSet.getAniXOffset() / 2 + 302, 109);

                        this.ctlSettingProgressBar.setPadding(20, 20, 10, 20);

                        addTabAndButton(soundGroup);

                        this.cgTipDialog = soundGroup;
                    }
                    this.ctlSetting.isFixed = true;
                    this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
                }
            } else if (control.equals(this.ctlTabBright)) {
                if (action == MotionEvent.ACTION_UP) {
                    removeTabParent();
                    ControlGroup brightGroup = getControlGroupById("cgSettingBright");
                    if (brightGroup == null) {
                        SysSetting setting = SysSetting.getInstance(this.gameActivity);

                        this.ctlSettingProgressBar.getSetInt(2, (int) (setting.getBright() * 114.0F) + 188 + ConstSet.getAniXOffset() / 2, true);

                        brightGroup = new ControlGroup("cgSettingBright", ControlGroup.GROUP_TYPE_SETTING_BRIGHT);

                        Rect frameBound = this.view.apPanelV1.getFrameBound(2);

                        brightGroup.setRect(frameBound.left + ConstSet.getAniXOffset() / 2, frameBound.top, frameBound.right + ConstSet.getAniXOffset() / 2, frameBound.bottom);

                        this.controlGroups.add(brightGroup);
                        brightGroup.addFrame(this.ctlSettingProgressBar);
                        this.ctlSettingProgressBar.setLocation(ConstSet.getAniXOffset() / 2 + 188, 117, ConstSet.getAniXOffset() / 2 + 302, 124);

                        this.ctlSettingProgressBar.setPadding(20, 20, 10, 10);

                        addTabAndButton(brightGroup);

                        this.cgTipDialog = brightGroup;
                    }
                    this.ctlSetting.isFixed = true;
                    this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
                }
            } else if (control.equals(this.ctlTabHint)) {
                if (action == MotionEvent.ACTION_UP) {
                    removeTabParent();
                    ControlGroup hintGroup = getControlGroupById("cgSettingHint");
                    if (hintGroup == null) {
                        hintGroup = new ControlGroup("cgSettingHint", ControlGroup.GROUP_TYPE_SETTING_HINT);

                        Rect frameBound = this.view.apPanelV1.getFrameBound(3);

                        hintGroup.setRect(frameBound.left + ConstSet.getAniXOffset() / 2, frameBound.top, frameBound.right + ConstSet.getAniXOffset() / 2, frameBound.bottom);

                        this.controlGroups.add(hintGroup);
                        hintGroup.addFrame(this.ctlSettingVibrateTurnerOn);
                        hintGroup.addFrame(this.ctlSettingVibrateTurnerOff);
                        SysSetting setting = SysSetting.getInstance(this.gameActivity);
                        if (!setting.isVibrate()) {
                            this.ctlSettingVibrateTurnerOn.setVisible(false);
                            this.ctlSettingVibrateTurnerOff.setVisible(true);
                        } else {
                            this.ctlSettingVibrateTurnerOn.setVisible(true);
                            this.ctlSettingVibrateTurnerOff.setVisible(false);
                        }
                        addTabAndButton(hintGroup);

                        this.cgTipDialog = hintGroup;
                    }
                    this.ctlSetting.isFixed = true;
                    this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
                }
            } else if (control.equals(this.ctlSettingVibrateTurnerOn)) {
                // A visible On control means the setting is on, so tapping it turns the setting
                // off and shows Off; the Off handlers below do the reverse. Music and effects
                // follow the same pattern.
                if (action == MotionEvent.ACTION_UP) {
                    Report.vibrateOnHitInSettingNum++;

                    SysSetting setting = SysSetting.getInstance(this.gameActivity);
                    setting.setVibrate(false);
                    this.ctlSettingVibrateTurnerOn.setVisible(false);
                    this.ctlSettingVibrateTurnerOff.setVisible(true);
                }
            } else if (control.equals(this.ctlSettingVibrateTurnerOff)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.vibrateOffHitInSettingNum++;
                    SysSetting setting = SysSetting.getInstance(this.gameActivity);
                    setting.setVibrate(true);
                    this.ctlSettingVibrateTurnerOn.setVisible(true);
                    this.ctlSettingVibrateTurnerOff.setVisible(false);
                }
            } else if (control.equals(this.ctlSettingBgTurnerOn)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.bgMusicOnHitInSettingNum++;
                    SysSetting setting = SysSetting.getInstance(this.gameActivity);
                    setting.setBgSound(false);
                    this.soundPlayer.stopBackGroundSound(false);
                    this.ctlSettingBgTurnerOn.setVisible(false);
                    this.ctlSettingBgTurnerOff.setVisible(true);
                }
            } else if (control.equals(this.ctlSettingBgTurnerOff)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.bgMusicOffHitInSettingNum++;

                    SysSetting setting = SysSetting.getInstance(this.gameActivity);

                    setting.setBgSound(true);
                    this.soundPlayer.playCurBackGroundSound();
                    this.ctlSettingBgTurnerOn.setVisible(true);
                    this.ctlSettingBgTurnerOff.setVisible(false);
                }
            } else if (control.equals(this.ctlSettingEffectTurnerOn)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.effectMusicOnHitInSettingNum++;
                    SysSetting setting = SysSetting.getInstance(this.gameActivity);
                    setting.setEffectSound(false);

                    this.ctlSettingEffectTurnerOn.setVisible(false);
                    this.ctlSettingEffectTurnerOff.setVisible(true);
                }
            } else if (control.equals(this.ctlSettingEffectTurnerOff)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.effectMusicOffHitInSettingNum++;
                    SysSetting setting = SysSetting.getInstance(this.gameActivity);

                    this.soundPlayer.stopSendCardSound();
                    setting.setEffectSound(true);

                    this.ctlSettingEffectTurnerOn.setVisible(true);
                    this.ctlSettingEffectTurnerOff.setVisible(false);
                }
            } else if (control.equals(this.ctlSettingProgressBar)) {
                // The slider maps x back to a fraction from 0 to 1, (x - 188 - offset / 2) / 114,
                // and changes brightness if that panel is open, otherwise volume. Example with no
                // offset: x 245 gives 57 / 114 = 0.5, so brightness 0.5 or, with a maximum of 15,
                // volume (int) 7.5 = 7.
                if ((action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP)) {
                    // clamp the touch position to the bar
                    if (x > ConstSet.getAniXOffset() / 2 + 302) {
                        x = ConstSet.getAniXOffset() / 2 + 302;
                    }
                    if (x < ConstSet.getAniXOffset() / 2 + 188) {
                        x = ConstSet.getAniXOffset() / 2 + 188;
                    }
                    SysSetting setting = SysSetting.getInstance(this.gameActivity);
                    ControlGroup settingGroup = getControlGroupById("cgSettingBright");
                    float f;
                    if (settingGroup != null) {
                        this.ctlSettingProgressBar.getSetInt(2, x, true);

                        f = (this.ctlSettingProgressBar.getSetInt(2, 0, false) - 188 - ConstSet.getAniXOffset() / 2) / 114.0F;

                        setting.setBright(f);

                        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_ADJUS_BRIGHT);
                    } else {
                        settingGroup = getControlGroupById("cgSettingSound");
                        if (settingGroup != null) {
                            this.ctlSettingProgressBar.getSetInt(0, x, true);

                            int volume = (int) ((this.ctlSettingProgressBar.getSetInt(0, 0, false) - 188 - ConstSet.getAniXOffset() / 2) / 114.0F * setting.getMaxStreamVolume(AudioManager.STREAM_MUSIC));

                            setting.adjustVolumne(AudioManager.STREAM_MUSIC, volume);

                            this.soundPlayer.changeVolumn(volume);
                        }
                    }
                }
            } else if (control.equals(this.ctlTrusteeship)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.toolbarHitNum++;
                    Report.toolbarTrustShipHitNum++;
                    onTrusteeship();
                    this.soundPlayer.playMenuSound();
                }
            } else if (control.equals(this.ctlLeaveDesk)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.leaveDeskHitNum++;

                    removeParentFromGroupList(control);
                    exitGame(false);
                }
            } else if (control.equals(this.ctlChangeDesk)) {
                if (action == MotionEvent.ACTION_UP) {
                    Report.changeDeskHitNum++;

                    removeParentFromGroupList(control);
                    onChangeDesk();
                }
            } else if (control.equals(this.ctlCancel)) {
                if (action == MotionEvent.ACTION_UP) {
                    // The dialog holding the cancel button is found through KEY_CONTROL_PARENT.
                    // canceledAction restores its toolbar state, and then the dialog is removed.
                    ControlGroup parent = (ControlGroup) control.getSetObj(KEY_CONTROL_PARENT, null, false);
                    if (parent != null) {
                        canceledAction(parent);
                    }
                    removeParentFromGroupList(control);
                }
            } else if (control.equals(this.ctlChangeDesk)) {
                if (action == MotionEvent.ACTION_UP) {
                    removeParentFromGroupList(control);
                    changeDesk();
                }
            } else if (control.equals(this.ctlOK)) {
                if (action == MotionEvent.ACTION_UP) {
                    // The action depends on the ATTR_ code stored when the dialog opened.
                    // ATTR_CLOSE and the default -1 only close the dialog below.
                    int attr = this.ctlOK.getSetInt(KEY_CONTROL_ATTR, -1, false);
                    switch (attr) {
                        case ATTR_CHANGE_DESK:
                            changeDesk();
                            break;
                        case ATTR_QUIT:
                            Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_PROGRESS_DIALOG);
                            message.obj = this.res.getString(R.string.game_levae_table_ing);
                            this.handle.sendMessage(message);

                            this.isExitingGame = true;
                            resetThinkTime((byte) 10);
                            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_EXIT_GAME);
                            break;
                        case ATTR_QUIT_TO_LOGIN:
                            this.handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_TO_LOGIN);
                            break;
                        case ATTR_EXIT_GAME:
                            exitGame(false);
                    }
                    removeParentFromGroupList(control);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // A portrait tap opens the user-info panel for that relative seat if a player sits
            // there. Tapping the seat already shown leaves the panel open, while another seat
            // replaces it. The kick button is hidden for seat 1 and enabled only for players
            // between rounds.
            Report.headHitNum++;
            byte seat;
            if (control.equals(this.ctlPlayers[0])) {
                seat = 0;
            } else if (control.equals(this.ctlPlayers[1])) {
                seat = 1;
            } else {
                seat = 2;
            }
            Player player = Table.getPlayerByOppositeSeatId(seat, this.table.playerList, this.me.seatId);
            if (player != null) {
                ControlGroup userInfoGroup = getControlGroupById("cgUserInfo");
                if (userInfoGroup != null) {
                    if (userInfoGroup.arg1 == seat)
                        return true;
                    removeControlGroup(userInfoGroup);
                }
                userInfoGroup = new ControlGroup("cgUserInfo", ControlGroup.GROUP_TYPE_USER_INFO);
                this.controlGroups.add(userInfoGroup);

                userInfoGroup.addFrame(this.ctlTick);
                userInfoGroup.arg1 = (control.equals(this.ctlPlayers[0]) ? 0 : control.equals(this.ctlPlayers[1]) ? 1 : 2);

                this.cgTipDialog = userInfoGroup;
                if (userInfoGroup.arg1 == 1) {
                    this.ctlTick.setVisible(false);
                } else {
                    this.ctlTick.setVisible(true);

                    if ((this.curStatus != STATUS_PLAY_ING) && (!this.isViewGame))
                        this.ctlTick.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                    else
                        this.ctlTick.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                }
            }
        }
        return result;
    }

    /**
     * Accepts any drag offset, changes nothing and always returns true.
     */
    public boolean onDragCards(int offset) {
        return true;
    }

    /**
     * Back key: ignored while a desk change or exit is pending. With more than one group, the top
     * one is closed, saving settings or dismissing chat first, and its toolbar button is released;
     * otherwise back calls exitGame(false).
     */
    public void onPressedBack() {
        if ((this.isChangingDesk) || (this.isExitingGame))
            return;
        int count = this.controlGroups.size();

        if (count > 1) {
            ControlGroup group = this.controlGroups.elementAt(count - 1);
            if (("cgChat".equals(group.id)) && (this.view.chatDlg != null))
                this.view.chatDlg.remove();
            else if (("cgSettingSound".equals(group.id)) || ("cgSettingBright".equals(group.id)) || ("cgSettingHint".equals(group.id))) {
                SysSetting setting = SysSetting.getInstance(this.gameActivity);
                setting.save();
            }

            canceledAction(group);
            removeControlGroup(group);
        } else {
            exitGame(false);
        }
    }

    /**
     * Opens the sound panel, the first settings tab, building it only once. It first syncs the
     * stored volume from the system music stream so the slider shows the real level, then keeps
     * the settings button highlighted and plays a menu sound.
     */
    public void onSetting() {
        ControlGroup group = getControlGroupById("cgSettingSound");
        if (group == null) {
            SysSetting setting = SysSetting.getInstance(this.gameActivity);

            setting.setVolumne(setting.getSysStreamVolume(AudioManager.STREAM_MUSIC));

            this.ctlSettingProgressBar.getSetInt(0, (int) ((float) setting.getVolumne() / setting.getMaxStreamVolume(AudioManager.STREAM_MUSIC) * 114.0F) + 188 + ConstSet.getAniXOffset() / 2, true);

            group = new ControlGroup("cgSettingSound", ControlGroup.GROUP_TYPE_SETTING_SOUND);
            this.controlGroups.add(group);

            Rect frameBound = this.view.apPanelV1.getFrameBound(1);

            group.setRect(frameBound.left + ConstSet.getAniXOffset() / 2, frameBound.top, frameBound.right + ConstSet.getAniXOffset() / 2, frameBound.bottom);

            group.addFrame(this.ctlSettingBgTurnerOn);
            group.addFrame(this.ctlSettingEffectTurnerOn);
            group.addFrame(this.ctlSettingBgTurnerOff);
            group.addFrame(this.ctlSettingEffectTurnerOff);
            group.addFrame(this.ctlSettingProgressBar);

            if (!setting.isBgSound()) {
                this.ctlSettingBgTurnerOn.setVisible(false);
                this.ctlSettingBgTurnerOff.setVisible(true);
            } else {
                this.ctlSettingBgTurnerOn.setVisible(true);
                this.ctlSettingBgTurnerOff.setVisible(false);
            }
            if (!setting.isEffectSound()) {
                this.ctlSettingEffectTurnerOn.setVisible(false);
                this.ctlSettingEffectTurnerOff.setVisible(true);
            } else {
                this.ctlSettingEffectTurnerOn.setVisible(true);
                this.ctlSettingEffectTurnerOff.setVisible(false);
            }
            this.ctlSettingProgressBar.setLocation(ConstSet.getAniXOffset() / 2 + 188, 102, ConstSet.getAniXOffset() / 2 + 302, 109);

            this.ctlSettingProgressBar.setPadding(20, 20, 10, 10);

            addTabAndButton(group);

            this.cgTipDialog = group;
        }
        this.ctlSetting.isFixed = true;
        this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);

        this.soundPlayer.playMenuSound();
    }

    /**
     * Toggles automatic play. Once forceTrusteeTimes reaches 2, trusteeship can no longer be
     * turned off and a tap only repeats the tip. Turning it on hides the play buttons and, on this
     * client's turn, plays at once through trusteeshipPlay; the hall menu entry is relabelled to
     * match.
     */
    public void onTrusteeship() {
        if (this.isTrusteeship) {
            if (this.forceTrusteeTimes >= 2) {
                String tip = this.res.getString(R.string.game_trusteeship_always);
                setTipMessage(tip);
                this.ctlTrusteeship.isFixed = true;
                this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
            } else {
                this.isTrusteeship = false;

                this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);

                this.ctlTrusteeship.isFixed = false;
                Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_CHANGE_MENU_STATUS);
                message.arg1 = IGameView.MENU_ID_TRUSTEESHIP;
                message.arg2 = R.string.menu_trusteeship;
                this.handle.sendMessage(message);

                this.view.aniManager.playSubstituteAni(this.isTrusteeship);
            }
        } else {
            this.isTrusteeship = true;

            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_HIGH);
            this.ctlTrusteeship.isFixed = true;
            if (this.forceTrusteeTimes >= 2) {
                setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));
            } else {
                Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_CHANGE_MENU_STATUS);
                message.arg1 = IGameView.MENU_ID_TRUSTEESHIP;
                message.arg2 = R.string.menu_cancelTrusteeship;
                this.handle.sendMessage(message);
            }
            this.ctlPass.setVisible(false);
            this.ctlReset.setVisible(false);
            this.ctlTiShi.setVisible(false);
            this.ctlOut.setVisible(false);
            if (this.talkWho == 1)
                trusteeshipPlay();
            this.view.aniManager.playSubstituteAni(this.isTrusteeship);
        }
    }

    /**
     * Plays the selection, or passes when pass is true, and sends the result. A pass clears this
     * client's shown cards, shows bubble 11, and hands the turn to seat 0 only if seat 0 still
     * holds cards. A play is first checked with CLogic.Compare against the play to beat, which is
     * null when leading, and a failed check shows a tip and returns without sending.
     */
    public void outCards(boolean pass) {
        if (pass) {
            this.playerSay[1] = 11;

            setCardsSelectStatus(this.selectedCards, false);
            this.allOutCards[1].removeAllElements();

            this.selectedCards.removeAllElements();
            this.soundPlayer.playPassSound();
            if (this.allCardNum[0] > 0) {
                resetThinkTime(MAX_THINK_TIME);
                this.talkWho = 0;
            }
        } else {
            if (!CLogic.Compare(getLastPlayerOutCards(), this.selectedCards)) {
                this.view.aniManager.playBreakRuleTips();
                return;
            }

            // Must run before the cards leave myCards, because it reads their hand slot
            // rectangles.
            prepareOutingAnim();
            int count = this.selectedCards.size();
            int handCount = this.myCards.size();
            // The hand shrinks by the number of cards played, so the slots past the new end are
            // emptied. Example: with 17 cards and 3 played, slots 14 to 16 get empty rectangles.
            int first = this.myCards.size() - this.selectedCards.size();
            for (int index = first; index < handCount; index++) {
                this.ctlMyCards[index].setLocation(0, 0, 0, 0);
            }
            this.allOutCards[1].removeAllElements();
            for (byte b = 0; b < count; b++) {
                Card card = this.selectedCards.elementAt(b);
                this.allOutCards[1].add(card);
                this.myCards.removeElement(card);
            }
            this.allCardNum[1] -= count;

            // The turn and the clock stay off until runLast's flight lands and hands the turn to
            // seat 0, or until setOutCards settles it.
            resetThinkTime((byte) -1);
            this.talkWho = -1;
        }

        // For a pass, selectedCards is already empty here, so a pass is sent as an empty list.
        this.sendHandle.outCard(this.selectedCards);

        this.selectedCards.removeAllElements();

        setMyCardsFocused((byte) 0);
        setMyCardsLayout(false);

        this.ctlPass.setVisible(false);
        this.ctlReset.setVisible(false);
        this.ctlTiShi.setVisible(false);
        this.ctlOut.setVisible(false);
    }

    /**
     * Removes the first group equal to the argument. Closing the idle-timeout dialog exits the
     * table unless an exit is already running, and closing the offline dialog forces a return to
     * login, so these dialogs act whether closed by OK or by the back key.
     */
    public void removeControlGroup(ControlGroup group) {
        Enumeration groups = this.controlGroups.elements();
        while (groups.hasMoreElements()) {
            ControlGroup current = (ControlGroup) groups.nextElement();
            if (current.equals(group)) {
                if ("cgConfirmTimerFreeOut".equals(group.id) && !this.isExitingGame) {
                    exitGame(false);
                } else if ("cgConfirmQuitTimer".equals(group.id)) {
                    this.handle.sendEmptyMessage(IGameView.MSG_2HALL_FORCE_EXIT_TO_LOGIN);
                }
                this.controlGroups.remove(current);
                break;
            }
        }
    }

    /**
     * Closes the group recorded under the control's KEY_CONTROL_PARENT slot and clears that link.
     * A control with no recorded parent is left alone.
     */
    protected void removeParentFromGroupList(FrameControlV1 control) {
        ControlGroup parent = (ControlGroup) control.getSetObj(KEY_CONTROL_PARENT, null, false);
        if (parent != null) {
            removeControlGroup(parent);
            control.getSetObj(KEY_CONTROL_PARENT, null, true);
        }
    }

    /**
     * Closes the current pop-up. It first saves settings or dismisses the chat dialog and releases
     * the matching toolbar button.
     */
    public void removeTipDialog() {
        if (this.cgTipDialog != null) {
            if ("cgChat".equals(this.cgTipDialog.id)) {
                this.view.chatDlg.remove();
            } else if (("cgSettingSound".equals(this.cgTipDialog.id)) || ("cgSettingBright".equals(this.cgTipDialog.id)) || ("cgSettingHint".equals(this.cgTipDialog.id))) {
                SysSetting setting = SysSetting.getInstance(this.gameActivity);
                setting.save();

                this.ctlSetting.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                this.ctlSetting.isFixed = false;
            } else if (("cgQuit".equals(this.cgTipDialog.id)) || ("cgConfirmQuit".equals(this.cgTipDialog.id)) || ("cgConfirmChangeDesk".equals(this.cgTipDialog.id))) {
                this.ctlQuit.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                this.ctlQuit.isFixed = false;
            }

            removeControlGroup(this.cgTipDialog);
            this.cgTipDialog = null;
        }
    }

    /**
     * Restores the game after a reconnect. The table is reset with restartGame and rebuilt from
     * the server snapshot, with stat 0 treated as waiting, 1 as bidding and 2 as playing. Seat
     * indices are converted with Table.getOppositeSeatId against me.seatId before they index the
     * per-seat arrays.
     */
    public void replay(byte stat, byte lordSeat, byte talker, byte backPoint, int multiple, byte[] backCards, byte[] cardNums, byte[] myCardList, Vector<Integer>[] outCardLists, byte roomType, byte leftTime) {
        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_PROGRESS);
        this.continueReplayTimes = 0;
        restartGame();
        if (stat == 0) {
            this.curStatus = STATUS_JUST_ENTER;
        } else {
            this.curStatus = STATUS_PLAY_ING;
            this.ctlStartGame.setVisible(false);
        }
        // Trusteeship is offered only once play proper starts, and desk change only before that.
        if (stat == 0 || stat == 1) {

            this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);

            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);

            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(true));
        } else {

            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(true));
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(false));
            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }

        this.me.status = Player.PLAYER_STATUS_PLAYING;
        this.lordSeatId = Table.getOppositeSeatId(lordSeat, this.me.seatId);
        if (stat == 1) {
            this.lordSeatId = -1;
        }
        this.talkWho = Table.getOppositeSeatId(talker, this.me.seatId);
        this.backPoint = backPoint;
        this.multiple = multiple;
        int backCount = backCards == null ? 0 : backCards.length;
        for (byte b = 0; b < backCount; b++) {
            this.dCards.set(b, getCard(backCards[b]));
        }
        int numCount = cardNums != null ? cardNums.length : 0;

        for (byte b = 0; b < numCount; b++) {
            this.allCardNum[Table.getOppositeSeatId(b, this.me.seatId)] = cardNums[b];
        }

        int myCount = myCardList == null ? 0 : myCardList.length;
        Tools.debug("myCardList.length:" + myCount);
        for (byte b = 0; b < myCount; b++) {
            Card card = getCard(myCardList[b]);
            this.myCards.addElement(card);
            if (card.imgCard == null) {
                card.imgCard = this.view.drawMyCardImg(card);
            }
        }
        // When this client is lord and holds fewer cards than its count, the bottom cards missing
        // from the hand are added.
        if ((this.myCards.size() < this.allCardNum[1]) && (this.lordSeatId == 1))
            for (byte b = 0; b < 3; b++) {
                Card card = this.dCards.elementAt(b);
                if (!this.myCards.contains(card)) {
                    this.myCards.add(card);
                    if (card.imgCard == null) {
                        card.imgCard = this.view.drawMyCardImg(card);
                    }
                }
            }
        // The hand is sorted and fully laid out before the out cards are placed.
        Card.sortCardList(this.myCards, (byte) 1);
        setMyCardsLayout(true);
        int vectorCount = outCardLists == null ? 0 : outCardLists.length;
        byte[] outCounts = new byte[3];
        for (byte b = 0; b < vectorCount; b++) {
            outCounts[Table.getOppositeSeatId(b, this.me.seatId)] = (byte) (outCardLists[b] == null ? 0 : outCardLists[b].size());
        }
        for (int n = 0; n < vectorCount; n++) {
            byte seat = Table.getOppositeSeatId((byte) n, this.me.seatId);
            if (outCardLists[n] != null) {
                this.allOutCards[seat].removeAllElements();
                int size = outCardLists[n].size();

                for (byte b = 0; b < size; b++) {
                    this.allOutCards[seat].addElement(getCard((byte) outCardLists[n].elementAt(b).intValue()));
                }

                if (seat == 1) {
                    setMyOutCardsFinalPosition();
                }
            }
        }
        this.roomType = roomType;
        // While bidding, the high score is restored from backPoint and the call buttons appear on
        // this client's turn. The bottom cards are set back to number 55.
        if (stat == 1) {
            this.maxScore = backPoint;
            if (this.talkWho == 1) {
                showNotification(this.res.getString(R.string.game_home_tip_call));

                setMyTurnJiaoFenControl();
                this.isMeCall = true;
            }
            for (byte b = 0; b < 3; b++) {
                this.dCards.set(b, getCard((byte) 55));
            }

            this.curStatus = STATUS_PLAY_ING;
        } else if ((stat == 2) && (this.talkWho == 1)) {

            Vector lastCards = getLastPlayerOutCards();
            setMyTurnPlayControl(lastCards);
        }
        // The clock resumes from the server's remaining time.
        resetThinkTime(leftTime);
    }

    /**
     * Sets thinkTime and moves the clock animation to frame MAX_THINK_TIME - thinkTime, so a full
     * clock shows frame 0 and 10 seconds left shows frame MAX_THINK_TIME - 10. A negative value
     * resets the clock, and since runLast only advances it while thinkTime >= 0, the clock stays
     * stopped.
     */
    @Override
    public void resetThinkTime(byte thinkTime) {
        this.thinkTime = thinkTime;
        this.view.apClock.reset();
        if ((thinkTime >= 0) && (thinkTime != MAX_THINK_TIME))
            this.view.apClock.setFrame(MAX_THINK_TIME - thinkTime);
    }

    /**
     * Returns the table to the waiting state. It clears the round, bidding and trusteeship state,
     * the hand, the bottom cards, the out cards and the counts. It recycles each cached card's
     * image so the next deal redraws it, empties every slot rectangle, and resets the menus and
     * toolbar.
     */
    @Override
    protected void restartGame() {
        this.view.aniManager.stopSendCardAni();
        this.curStatus = STATUS_JUST_ENTER;

        this.ctlStartGame.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);

        this.ctlStartGame.setVisible(true);

        this.isMeCall = false;
        this.isPlayerCalled = false;
        this.talkWho = -1;
        this.maxScore = 0;
        this.backPoint = 0;
        this.multiple = 1;
        this.forceTrusteeTimes = 0;
        this.continueOutTimes = 0;
        if (this.isTrusteeship) {
            this.view.aniManager.playSubstituteAni(false);
            this.isTrusteeship = false;
        }
        resetThinkTime(MAX_THINK_TIME);

        this.view.apToolbar.reset();

        this.lordSeatId = -1;
        this.myCards.removeAllElements();

        // getCard(0) is mapped to the same card as the constructor's getCard(55).
        this.dCards.removeAllElements();
        Card backCard = getCard((byte) 0);
        for (byte b = 0; b < 3; b++) {
            this.dCards.add(backCard);
        }
        this.selectedCards.removeAllElements();
        for (byte b = 0; b < 3; b++) {
            this.allOutCards[b].removeAllElements();
            this.allLeaveCards[b].removeAllElements();

            this.allCardNum[b] = 0;
            this.playerSay[b] = -1;
            this.allPlayerScore[b] = 0;
        }
        int count = this.allCards.size();
        for (byte b = 0; b < count; b++) {
            Card card = this.allCards.elementAt(b);
            card.isFocused = false;
            card.isSelected = false;
            card.isTouched = false;
            if (card.imgCard != null) {
                if (!card.imgCard.isRecycled()) {
                    card.imgCard.recycle();
                }
                card.imgCard = null;
            }
            card.offset = 0;
        }

        for (byte b = 0; b < 20; b++) {
            this.ctlMyCards[b].setLocation(0, 0, 0, 0);
            this.ctlMyOutCards[b].setLocation(0, 0, 0, 0);
        }

        this.curFocusCardIndex = -1;
        this.me.status = Player.PLAYER_STATUS_SIT;
        if (this.isViewGame) {
            setViewGameCtlStatus();
        } else {
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(true));
            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));
            this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }
        this.view.aniManager.init();

        this.soundPlayer.playWelcomeBackGroundSound();
    }

    /**
     * Per-frame game timer. The gated block runs once per second; with interval 50 it fires every
     * 20 frames. It counts down think time and runs the 60-second connection watchdog, the idle
     * timeout before a game, the move timeout on this client's turn, the automatic restart after a
     * round and the expiry of tip messages.
     */
    @Override
    public void run(short interval, int frame) {
        if (this.soundPlayer != null) {
            this.soundPlayer.playTurnSound();
        }
        if (this.view.aniManager != null)
            this.view.aniManager.update(interval, frame);
        // once per second
        if (frame % (1000 / interval) == 0) {
            if (this.thinkTime > 0) {
                this.thinkTime--;
            }
            // gameTimeOut is a seconds counter that runs only while it is non-negative. At 60, a
            // player in a game reconnects, and anyone else gets the offline dialog.
            if (this.gameTimeOut >= 0) {
                this.gameTimeOut++;
            }
            if (this.gameTimeOut >= 60) {
                this.gameTimeOut = -1;
                if ((!this.isViewGame) && (this.curStatus == STATUS_PLAY_ING)) {
                    this.continueReplayTimes++;
                    this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REPLAY);
                } else {
                    this.handle.sendEmptyMessage(IGameView.MSG_2HALL_REMOVE_REPLAY_INFO);
                    ControlGroup group = new ControlGroup("cgConfirmQuitTimer", ControlGroup.GROUP_TYPE_TIMER_CHECK);
                    this.controlGroups.add(group);
                    group.obj = this.res.getString(R.string.game_offlined);
                    this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_QUIT_TO_LOGIN, true);
                    group.addFrame(this.ctlOK);
                    this.view.apButton.reset(true);
                }
            }
            if ((!this.isChangingDesk) && (!this.isExitingGame)) {
                // Idle timeout: a seated player who is not ready, with no reconnect in progress,
                // gets a dialog when the countdown reaches 0. apButton.reset(true) arms the
                // automatic OK, which runLast presses once apButton.update returns false; its
                // ATTR_EXIT_GAME leaves the table.
                if ((!this.isViewGame) && (this.curStatus == STATUS_JUST_ENTER) && (this.thinkTime <= 3) && (this.thinkTime >= 0) && (this.me.status == Player.PLAYER_STATUS_SIT) && (this.continueReplayTimes <= 0)) {
                    if (this.thinkTime == 0) {
                        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);
                        this.thinkTime = -1;
                        if (!this.isExitingGame) {
                            ControlGroup group = new ControlGroup("cgConfirmTimerFreeOut", ControlGroup.GROUP_TYPE_TIMER_CHECK);
                            this.controlGroups.add(group);
                            group.obj = this.res.getString(R.string.game_free_timeout);
                            this.ctlOK.getSetInt(KEY_CONTROL_ATTR, ATTR_EXIT_GAME, true);
                            group.addFrame(this.ctlOK);
                            this.view.apButton.reset(true);
                        }
                    }
                }
                // Move timeout on this client's turn. While bidding, it sends a no-call. Otherwise
                // continueOutTimes counts timeouts: at 2, trusteeship is forced and
                // forceTrusteeTimes rises, and a second forced trusteeship makes it permanent.
                // Below 2, the client leads with the last card in its hand or passes. thinkTime -1
                // stops repeats.
                if ((!this.isViewGame) && (this.curStatus == STATUS_PLAY_ING) && (this.talkWho == 1) && (this.thinkTime <= 3) && (this.thinkTime >= 0))
                    if (this.thinkTime == 0) {
                        if (this.isMeCall) {
                            callScore((byte) 0);
                        } else {
                            this.continueOutTimes++;
                            if (this.continueOutTimes >= 2) {
                                onTrusteeship();
                                this.forceTrusteeTimes++;
                                if (this.forceTrusteeTimes >= 2) {
                                    setTipMessage(this.res.getString(R.string.game_trusteeship_always));
                                } else {
                                    setTipMessage(this.res.getString(R.string.game_force_trusteeship));
                                }
                                this.continueOutTimes = 0;
                            } else if (getLastPlayerOutCards() == null) {
                                setCardsSelectStatus(this.selectedCards, false);
                                this.selectedCards.removeAllElements();
                                if (this.myCards.size() > 0) {
                                    selectCard((byte) (this.myCards.size() - 1), false);
                                    outCards(false);
                                }
                            } else {
                                outCards(true);
                            }
                        }
                        this.thinkTime = -1;
                    } else if (!this.isTrusteeship) {
                    }
                // After a round ends, players restart automatically when the countdown reaches 0.
                if ((!this.isViewGame) && (this.curStatus == STATUS_ROUND_END) && (this.thinkTime == 0)) {
                    restartGame();
                }

                // A tip message lasts for timerTipShow more seconds and is then cleared, with the
                // counter set back to 3 for the next tip.
                if (this.tipMessage != null) {
                    if (this.timerTipShow > 0)
                        this.timerTipShow--;
                    else {
                        this.tipMessage = null;
                        this.timerTipShow = 3;
                    }
                }
            } else if (this.thinkTime == 0) {
                // While a desk change or exit is pending, only the 10-second fallback runs, and at
                // 0 the game is left by force.
                exitGame(true);
                this.thinkTime = -1;
            }
        }
    }

    /**
     * Per-frame drawing updates: the clock animation, with a ring at clock frame 24; the automatic
     * OK of timed dialogs; chat expiry, where timerShow drops by interval each frame and the
     * message is removed at 0 or below; the spread animation of the hand; and the flight of played
     * cards.
     */
    @Override
    public void runLast(short interval, int frame) {
        if (this.thinkTime >= 0) {
            this.view.apClock.update(interval);
            if (this.view.apClock.getCurFrame() == 24)
                this.soundPlayer.playClockRingSound();
        }
        if ((this.view.apButton.getIsReadyForUpdate()) && (!this.view.apButton.update(interval))) {
            onControlTouchedV1(this.ctlOK, MotionEvent.ACTION_UP, 0, 0);
            this.view.apButton.reset();
        }

        byte playerCount = (byte) this.table.playerList.size();
        GameMessage chatMessage;
        // Only the message that getLastPlayerChatMessage returns for each seated player counts
        // down.
        for (byte b = 0; b < playerCount; b++) {
            chatMessage = getLastPlayerChatMessage(this.table.playerList.elementAt(b));
            if (chatMessage != null) {
                chatMessage.timerShow -= interval;
                if (chatMessage.timerShow <= 0) {
                    this.chatMessageList.remove(chatMessage);
                }
            }
        }
        // Each frame, cards flagged 1 grow by a factor of 1.2 up to 42 and cards flagged 2 shrink
        // by 0.8 down to 16, and the row is then recentred on its total width; the last card
        // always keeps CARD_WIDTH_L. Growth from 20 runs 24, 28, 33, 39, then 46.8 > 42 snaps to
        // 42. Shrinking from 42 runs 33, 26, 20, 16, then 12.8 < 16 stops at 16.
        if (this.isTouchMovingdCards) {
            int count = this.myCards.size();
            int total = 0;
            byte finished = 1;
            int last = count - 1;
            for (byte b = 0; b < last; b++) {
                Card card = this.myCards.elementAt(b);

                if (card.anim_type == 1) {
                    if (card.offset * 1.2D > 42.0D) {
                        card.offset = 42;
                        card.anim_type = 0;
                    } else {
                        card.offset = (byte) (card.offset * 1.2D);
                        finished = 0;
                    }
                } else if (card.anim_type == 2) {
                    if (card.offset * 0.8D < 16.0D) {
                        card.offset = 16;
                        card.anim_type = 0;
                    } else {
                        card.offset = (byte) (card.offset * 0.8D);
                        finished = 0;
                    }
                }
                total += card.offset;
            }

            this.myCards.lastElement().offset = this.view.CARD_WIDTH_L;
            total += this.view.CARD_WIDTH_L;
            // The animation keeps running until a whole frame changes no width.
            this.isTouchMovingdCards = (finished == 0);

            int x = (LordView.SCREEN_WIDTH - total) / 2;
            int baseY = LordView.MYCARD_Y;
            int height = this.view.CARD_HEIGHT_L;

            for (byte b = 0; b < count; b++) {
                Card card = this.myCards.elementAt(b);

                int y;
                if (card.isSelected)
                    y = baseY - 15;
                else {
                    y = baseY;
                }
                this.ctlMyCards[b].setLocation(x, y, x + card.offset, y + height);

                x += card.offset;
            }
        }

        // outingStep is counted before the moves, and once it passes 4 every card snaps to its
        // target, so a flight takes at most five frames whatever the distance. The targets form
        // the same centred row as setMyOutCardsFinalPosition.
        if (this.isOutingCards) {
            this.outingStep++;
            Tools.debug("outing cards, step:" + this.outingStep);
            int outCount = this.allOutCards[1].size();
            int space = LordView.SCREEN_WIDTH - (this.view.CARD_WIDTH_M + 13 * (outCount - 1));
            int targetX = space / 2;
            int targetY = this.view.MYOUTCARD_Y;
            int arrived = 1;

            // move each out card a quarter of the way along the line from its start to its target
            for (byte b = 0; b < outCount; b++) {
                Card card = this.allOutCards[1].elementAt(b);

                Rect location = this.ctlMyOutCards[b].getLocation();
                Rect origin = (Rect) this.ctlMyOutCards[b].getSetObj(KEY_ORIGN_RECT, null, false);

                int dx = Math.abs(origin.left - targetX);
                int dy = Math.abs(origin.top - targetY);
                int step;
                // The longer axis sets the step. Example: from origin (100, 400) to target (300,
                // 200), dx = dy = 200, so the vertical branch runs with step 50; after one frame
                // top is 350 and left = 300 + 200 * 150 / -200 = 150.
                if (dx > dy) {
                    step = dx / 4;
                    if (origin.left > targetX) {
                        if ((location.left - step < targetX) || (this.outingStep > 4)) {
                            location.left = targetX;
                        } else {
                            location.left -= step;
                            arrived = 0;
                        }
                    } else if ((location.left + step > targetX) || (this.outingStep > 4)) {
                        location.left = targetX;
                    } else {
                        location.left += step;
                        arrived = 0;
                    }
                    if (targetX != origin.left) {
                        location.top = (targetY + (targetY - origin.top) * (location.left - targetX) / (targetX - origin.left));
                    }
                    if (((origin.top >= targetY) && (location.top < targetY)) || ((origin.top <= targetY) && (location.top > targetY))) {
                        location.top = targetY;
                    }
                } else {
                    step = dy / 4;
                    if (origin.top > targetY) {
                        if ((location.top - step < targetY) || (this.outingStep > 4)) {
                            location.top = targetY;
                        } else {
                            location.top -= step;
                            arrived = 0;
                        }
                    } else if ((location.top + step > targetY) || (this.outingStep > 4)) {
                        location.top = targetY;
                    } else {
                        location.top += step;
                        arrived = 0;
                    }
                    if (targetY != origin.top) {
                        location.left = (targetX + (targetX - origin.left) * (location.top - targetY) / (targetY - origin.top));
                    }
                    if (((origin.left >= targetX) && (location.left < targetX)) || ((origin.left <= targetX) && (location.left > targetX))) {
                        location.left = targetX;
                    }
                }
                targetX += 13;
            }

            // When every card has landed, the out cards and the hand are sorted and the play's
            // animation and sound run. If cards remain, the turn passes to seat 0 and seat 0's old
            // play is cleared; an empty hand leaves the turn as it was.
            this.isOutingCards = (arrived == 0);
            if (!this.isOutingCards) {
                this.outingStep = 0;
                Card.sortCardList(this.allOutCards[1], (byte) 1);
                Card.sortCardList(this.myCards, (byte) 1);
                this.view.aniManager.playPlaneAndBombAni(this.allOutCards[1], this.lordSeatId);
                this.soundPlayer.playCardSound(this.allOutCards[1], this.allCardNum[1], true, checkPlayDaniSound(1));

                if (this.myCards.size() > 0) {
                    resetThinkTime(MAX_THINK_TIME);
                    this.allOutCards[0].removeAllElements();
                    this.playerSay[0] = -1;
                    this.talkWho = 0;
                }
                setMyCardsLayout(true);
            }
        }
    }

    /**
     * Toggles the card at index; an index past the end of the hand is ignored. On this client's
     * turn, a manual pick outside trusteeship that adds a card passes the selection to
     * CLogic.SelectPokerAI, whose exceptions are logged and swallowed so the touch still
     * completes. Out and Reset then follow whether anything is selected.
     */
    public void selectCard(byte index, boolean manual) {
        if (index >= this.myCards.size())
            return;
        Card card = this.myCards.elementAt(index);
        boolean selected = true;

        if (card.isSelected) {
            card.isSelected = false;
            this.selectedCards.remove(card);
            selected = false;
        } else {
            card.isSelected = true;
            this.selectedCards.add(card);
        }
        if (this.talkWho == 1) {
            Vector lastCards = getLastPlayerOutCards();
            if ((!this.isTrusteeship) && (manual)) {
                if ((selected) && (this.talkWho == 1)) {
                    try {
                        CLogic.SelectPokerAI(this, this.selectedCards, this.myCards, lastCards);
                    } catch (Exception e) {
                        Tools.debug("SelectPokerAI exception");
                        e.printStackTrace();
                    }
                }
                if (this.selectedCards.size() > 0) {
                    this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                } else {
                    this.ctlOut.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                }
                if (this.selectedCards.size() == 0) {
                    this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
                } else {
                    this.ctlReset.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                }
            }
        }
        setMyCardsLayout(false);
    }

    /**
     * Reveals the bottom cards and the lord, using lordSeat directly as a relative index. When
     * seat 1 is lord, the cards join the hand with their images, except that a spectator whose
     * first hand card has number 55 gets cards numbered 55 instead. The lord then holds 20 cards
     * and leads, bubbles clear, the call buttons hide and players can use trusteeship.
     */
    public void setBackCards(byte lordSeat, byte[] backCards) {
        this.lordSeatId = lordSeat;
        this.isMeCall = false;
        for (byte b = 0; b < backCards.length; b++) {
            Card card = getCard(backCards[b]);
            this.dCards.set(b, card);
            if (lordSeat == 1) {
                if ((this.isViewGame) && (this.myCards.size() > 0) && (this.myCards.elementAt(0).number == 55))
                    this.myCards.add(getCard((byte) 55));
                else
                    this.myCards.add(card);
                if (card.imgCard == null) {
                    card.imgCard = this.view.drawMyCardImg(card);
                }
            }
        }

        this.talkWho = lordSeat;

        if (lordSeat == 1) {
            setMyTurnPlayControl(null);
            setTipMessage(null);
            if (!this.isViewGame)
                SearchHint.init();
            else
                setViewGameCtlStatus();
            Card.sortCardList(this.myCards, (byte) 1);
            setMyCardsLayout(true);
        }

        this.allCardNum[lordSeat] = 20;
        this.playerSay[0] = -1;
        this.playerSay[1] = -1;
        this.playerSay[2] = -1;
        resetThinkTime(MAX_THINK_TIME);

        this.ctl1Fen.setVisible(false);
        this.ctl2Fen.setVisible(false);
        this.ctl3Fen.setVisible(false);
        this.ctlNoCall.setVisible(false);
        if (!this.isViewGame) {
            setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(true));
            this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
        }
        this.soundPlayer.playShowCardSound();
    }

    /**
     * Shows the round result. It blocks the calling thread for 2.5 seconds first and ends
     * trusteeship. When leftCards is present, it copies the scores, collects each entry's
     * remaining cards with numbers 1 to 54 by array index, stops play, snaps any flight still
     * running, and plays the result animation and sound for the lord's score.
     */
    public void setGameResult(byte[][] leftCards, int[] scores) {
        this.handle.sendEmptyMessage(IGameView.MSG_2HALL_GAME_EVENT);
        try {
            Thread.sleep(2500L);
        } catch (InterruptedException e) {
        }
        if (this.isTrusteeship) {
            this.view.aniManager.playSubstituteAni(false);

            Message message = this.handle.obtainMessage(IGameView.MSG_2HALL_CHANGE_MENU_STATUS);
            message.arg1 = IGameView.MENU_ID_TRUSTEESHIP;
            message.arg2 = R.string.menu_trusteeship;
            this.handle.sendMessage(message);
            this.isTrusteeship = false;
        }
        if (leftCards != null) {
            if (scores != null) {
                for (byte b = 0; b < scores.length; b++) {
                    this.allPlayerScore[b] = scores[b];
                }
            }
            Card card;
            for (byte b = 0; b < leftCards.length; b++) {
                int length = leftCards[b].length;
                for (byte c = 0; c < length; c++) {
                    byte number = leftCards[b][c];
                    if ((number > 0) && (number < 55)) {
                        card = getCard(number);
                        this.allLeaveCards[b].add(card);
                    }
                }

                Card.sortCardList(this.allLeaveCards[b], (byte) 1);
            }

            setAllPlayerState(Player.PLAYER_STATUS_SIT);

            this.curStatus = STATUS_ROUND_END;

            if (this.isOutingCards) {
                this.isOutingCards = false;
                this.outingStep = 0;
                setMyOutCardsFinalPosition();
            }
            resetThinkTime((byte) -1);

            this.ctlPass.setVisible(false);
            this.ctlReset.setVisible(false);
            this.ctlTiShi.setVisible(false);
            this.ctlOut.setVisible(false);
            if (this.lordSeatId >= 0) {
                this.view.aniManager.playGameOverAni(this.allPlayerScore[this.lordSeatId]);

                this.soundPlayer.stopBackGroundSound(false);
                this.soundPlayer.playResultSound(this.allPlayerScore[this.lordSeatId]);
            }
            if (!this.isViewGame) {
                setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(true));
                setMenuStatus(IGameView.MENU_ID_TRUSTEESHIP, Boolean.valueOf(false));
                this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_NORMAL);
                this.ctlTrusteeship.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
            }
        }
    }

    /**
     * Receives a new deal; a spectator's table is reset first. If call has run since the last
     * restartGame (isPlayerCalled), a tip appears and the bubbles and maxScore reset. Each card's
     * image is drawn once and kept on the Card, the deal animation and sound follow, and players
     * can no longer change desk.
     */
    public void setMyCards(byte[] cards, byte talkwho) {
        if (this.isViewGame) {
            restartGame();
            this.curStatus = STATUS_PLAY_ING;
        }
        AActivity.soundPlayer.init();
        AActivity.soundPlayer.playNormalBackGroundSound();
        this.talkWho = talkwho;
        if (this.isPlayerCalled) {
            setTipMessage(this.res.getString(R.string.game_tips_newcardinfo));
            for (byte b = 0; b < 3; b++) {
                this.playerSay[b] = -1;
            }
            this.maxScore = 0;
        }
        this.myCards.removeAllElements();
        for (byte b = 0; b < cards.length; b++) {
            Card card = getCard(cards[b]);
            this.myCards.add(card);
            if (card.imgCard == null) {
                card.imgCard = this.view.drawMyCardImg(card);
            }
        }
        if (this.talkWho == 1) {
            if ((!this.isViewGame) && (!this.isTrusteeship)) {
                showNotification(this.res.getString(R.string.game_home_tip_call));
                setMyTurnJiaoFenControl();
            }
            this.isMeCall = true;
        }
        if (!this.isViewGame) {
            setMenuStatus(IGameView.MENU_ID_CHANGE_DESK, Boolean.valueOf(false));
            this.ctlChangeDesk.setStatus(FrameControlV1.STATUS_CONTROL_DISABLE);
        }

        this.soundPlayer.playSendCardSound();
        this.view.aniManager.playSendCardAni();
    }

    /**
     * Clears every focus flag, then focuses index if it is valid; an invalid index leaves
     * curFocusCardIndex at its old value. Example: setMyStatus focuses 0 and later passes -1,
     * which leaves curFocusCardIndex at 0 with no card flagged.
     */
    public void setMyCardsFocused(byte index) {
        for (byte b = 0; b < this.myCards.size(); b++) {
            Card card = this.myCards.elementAt(b);
            card.isFocused = false;
        }
        if ((index >= 0) && (index < this.myCards.size())) {
            this.curFocusCardIndex = index;
            Card focused = this.myCards.elementAt(index);
            focused.isFocused = true;
        }
    }

    /**
     * Prepares for play once bidding ends: every seat holds 17 cards, the clock restarts, and the
     * hand is sorted and laid out with no card focused.
     */
    public void setMyStatus() {
        for (byte b = 0; b < 3; b++) {
            this.allCardNum[b] = 17;
        }

        setMyCardsFocused((byte) 0);
        resetThinkTime(MAX_THINK_TIME);

        Card.sortCardList(this.myCards, (byte) 1);

        setMyCardsFocused((byte) -1);

        setMyCardsLayout(true);
    }

    /**
     * Applies the server's report that talker played cards, an empty list for a pass, with
     * nextTalker as the new turn; both are relative seats. A play this client already showed
     * locally is checked against the server's list. Other seats and spectated plays are written
     * straight in, followed by bubbles, sounds, animation and the start of this client's next
     * turn.
     */
    public void setOutCards(byte talker, byte nextTalker, byte[] cards, byte multiple) {
        Tools.debug("talker:" + talker + ",nextTalker:" + nextTalker);

        this.talkWho = nextTalker;
        if (multiple > 0) {
            this.multiple = multiple;
        }
        int count = cards != null ? cards.length : 0;
        int same;
        // The match ignores order: the lists must be the same size, and every server card must be
        // among the local out cards.
        if ((talker == 1) && (!this.isViewGame)) {
            // check whether the server confirms the cards already played locally
            same = 1;
            if (count == this.allOutCards[talker].size()) {
                for (byte b = 0; b < count; b++) {
                    if (!this.allOutCards[talker].contains(getCard(cards[b]))) {
                        same = 0;
                        break;
                    }
                }
            } else {
                same = 0;
            }

            // On a mismatch, the local play is undone and the server's list applied. Example: with
            // 3 cards played locally and 2 other cards reported by the server, the 3 return to the
            // hand (count + 3) and the 2 leave it (count - 2), so the count ends 2 below its value
            // before the local play.
            if (same == 0) {
                int oldCount = this.allOutCards[talker].size();
                byte restored = 0;
                for (byte b = 0; b < oldCount; b++) {
                    Card card = this.allOutCards[talker].elementAt(b);

                    if (!this.myCards.contains(card)) {
                        restored++;
                        this.myCards.add(card);
                    }
                }
                this.allCardNum[talker] += restored;
                this.allOutCards[talker].removeAllElements();
                int height = this.view.CARD_HEIGHT_M;
                int space = LordView.SCREEN_WIDTH - (this.view.CARD_WIDTH_M + 13 * (count - 1));
                int x = space / 2;

                int y = this.view.MYOUTCARD_Y;
                for (byte b = 0; b < count; b++) {
                    this.allOutCards[talker].addElement(getCard(cards[b]));

                    this.ctlMyOutCards[b].setLocation(x, y, x + 13, y + height);

                    x += 13;
                }
                for (byte b = 0; b < count; b++) {
                    Card card = this.allOutCards[talker].elementAt(b);
                    this.myCards.removeElement(card);
                }
                Card.sortCardList(this.allOutCards[1], (byte) 1);
                Card.sortCardList(this.myCards, (byte) 1);
                this.allCardNum[talker] -= count;

                // A flight in progress is cut short, and the effects runLast would run on landing
                // are run here.
                if (this.isOutingCards) {
                    this.isOutingCards = false;
                    this.outingStep = 0;
                    this.view.aniManager.playPlaneAndBombAni(this.allOutCards[1], this.lordSeatId);

                    this.soundPlayer.playCardSound(this.allOutCards[1], this.allCardNum[1], true, checkPlayDaniSound(1));

                    if (this.myCards.size() > 0) {
                        resetThinkTime(MAX_THINK_TIME);
                        this.allOutCards[0].removeAllElements();
                        this.playerSay[0] = -1;
                        this.talkWho = 0;
                    } else {
                        this.talkWho = -1;
                    }
                }

                setMyCardsLayout(true);
            }
        } else {

            this.allOutCards[talker].removeAllElements();
            for (byte b = 0; b < count; b++) {
                Card card = getCard(cards[b]);
                this.allOutCards[talker].add(card);
            }
            Card.sortCardList(this.allOutCards[talker], (byte) 1);
            if ((this.isViewGame) && (talker == 1)) {
                // Spectating seat 1: with isCanViewCards false, count cards are dropped from the
                // front of the hand. Otherwise the cards are marked selected and flown out of the
                // hand like a local play.
                if (!this.isCanViewCards) {
                    for (byte b = 0; b < count; b++) {
                        if (this.myCards.size() > 0) {
                            this.myCards.removeElementAt(0);
                        }

                    }

                    setMyCardsLayout(true);
                    setMyOutCardsFinalPosition();
                    resetThinkTime(MAX_THINK_TIME);
                } else {
                    this.selectedCards.removeAllElements();
                    for (byte b = 0; b < count; b++) {
                        Card card = this.allOutCards[talker].elementAt(b);
                        card.isSelected = true;
                        this.selectedCards.add(card);
                    }

                    prepareOutingAnim();
                    for (byte b = 0; b < count; b++) {
                        Card card = this.allOutCards[talker].elementAt(b);

                        this.myCards.removeElement(card);
                    }
                    Card.sortCardList(this.myCards, (byte) 1);
                }
            }
            this.allCardNum[talker] -= count;
            // An empty list is a pass, shown as bubble 6, 1 or 11 for seats 0, 2 and 1. This
            // client's own pass already played its sound in outCards, so seat 1 sounds here only
            // for a spectator.
            if (count == 0) {
                switch (talker) {
                    case 0:
                        this.playerSay[talker] = 6;
                        this.soundPlayer.playPassSound();
                        break;
                    case 2:
                        this.playerSay[talker] = 1;
                        this.soundPlayer.playPassSound();
                        break;
                    case 1:
                        this.playerSay[talker] = 11;
                        if (this.isViewGame)
                            this.soundPlayer.playPassSound();
                        break;
                }
            } else if ((talker != 1) || (!this.isViewGame) || (!this.isCanViewCards)) {
                // One to three cards left triggers that seat's warning animation. All of this is
                // skipped for a viewable spectated seat 1, whose sound and animation come when its
                // flight lands in runLast.
                if ((this.allCardNum[talker] <= 3) && (this.allCardNum[talker] > 0)) {
                    Tools.debug("allCardNum[talker]: " + this.allCardNum[talker]);
                    this.view.aniManager.playCardNumAni(talker);
                }

                this.view.aniManager.playPlaneAndBombAni(this.allOutCards[talker], this.lordSeatId);

                this.soundPlayer.playCardSound(this.allOutCards[talker], this.allCardNum[talker], false, checkPlayDaniSound(talker));
            }

            // An empty hand ends play. Otherwise, if the seat now to move is 1 or 2, its previous
            // play and bubble are cleared and the clock restarts.
            if (this.allCardNum[talker] == 0) {
                resetThinkTime((byte) -1);
                this.talkWho = -1;
            } else if ((this.talkWho == 1) || (this.talkWho == 2)) {
                this.allOutCards[this.talkWho].removeAllElements();
                this.playerSay[this.talkWho] = -1;
                resetThinkTime(MAX_THINK_TIME);
            }
        }
        Vector lastCards;
        // On this client's turn, spectators get disabled buttons and trusteeship plays
        // automatically. A player gets the prompt, the buttons and fresh hints, plus these
        // shortcuts: a last card is played when leading; it passes with one card against a
        // multi-card play or a rocket; and when CLogic finds no bigger card, a tip shows and the
        // clock drops to 10 seconds.
        if ((this.talkWho == 1) && (this.myCards.size() > 0)) {
            if (this.isViewGame) {
                setMyTurnPlayControl(null);
                setViewGameCtlStatus();
            } else if (this.isTrusteeship) {
                trusteeshipPlay();
            } else {
                this.isOutingCards = false;
                showNotification(this.res.getString(R.string.game_home_tip_turn));

                setMyTurnPlayControl(this.allOutCards[talker]);
                SearchHint.init();
                lastCards = getLastPlayerOutCards();

                if ((this.myCards.size() == 1) && (lastCards == null)) {
                    setCardsSelectStatus(this.selectedCards, false);
                    this.selectedCards.removeAllElements();

                    selectCard((byte) 0, false);
                    outCards(false);
                } else if ((this.myCards.size() == 1) && (lastCards != null) && (lastCards.size() > 1)) {
                    outCards(true);
                } else if ((lastCards != null) && (CLogic.getCardType(lastCards) == CLogic.ROCKET)) {
                    outCards(true);
                } else if (!CLogic.checkHasBiggerCard(this.myCards, lastCards)) {
                    this.view.aniManager.playNoLargerCardTips();
                    this.allOutCards[1].removeAllElements();
                    this.playerSay[1] = -1;
                    resetThinkTime((byte) 10);
                }
            }
        }
    }

    /**
     * Loads a spectator snapshot. isCanViewCards becomes true when any received hand number
     * differs from 55. outCardLists and cardNums are read at indices 0 to 2 and mapped to relative
     * seats. stat 1 sets isMeCall on seat 1's turn, and any other stat records the lord seat.
     */
    public final void viewGame(byte stat, byte lordSeat, byte backPoint, byte multiple, byte talker, boolean hasBackCards, byte[] backCards, byte[] myCardList, Vector<Integer>[] outCardLists, byte[] cardNums) {
        if (stat == 0)
            this.curStatus = STATUS_JUST_ENTER;
        else {
            this.curStatus = STATUS_PLAY_ING;
            this.ctlStartGame.setVisible(false);
        }
        if ((hasBackCards) && (backCards != null)) {
            for (byte b = 0; b < backCards.length; b++) {
                this.dCards.set(b, getCard(backCards[b]));
            }
        }

        this.myCards.removeAllElements();
        int count = myCardList == null ? 0 : myCardList.length;

        int canView = 0;
        for (byte b = 0; b < count; b++) {
            if (myCardList[b] != 55)
                canView = 1;
            Card card = getCard(myCardList[b]);
            this.myCards.addElement(card);
            if (card.imgCard == null) {
                card.imgCard = this.view.drawMyCardImg(card);
            }
        }
        this.isCanViewCards = (canView != 0);
        Card.sortCardList(this.myCards, (byte) 1);
        setMyCardsLayout(true);
        int size;
        for (byte b = 0; b < 3; b++)
            if ((outCardLists[b] != null) && (outCardLists[b].size() > 0)) {
                byte seat = Table.getOppositeSeatId(b, this.me.seatId);
                this.allOutCards[seat].removeAllElements();
                size = outCardLists[b].size();
                for (byte c = 0; c < size; c++) {
                    this.allOutCards[seat].addElement(getCard((byte) outCardLists[b].elementAt(c).intValue()));
                }

                if (seat == 1)
                    setMyOutCardsFinalPosition();
            }
        for (int k = 0; k < 3; k++) {
            Tools.debug("seat " + Table.getOppositeSeatId((byte) k, this.me.seatId) + ": " + cardNums[k]);
            this.allCardNum[Table.getOppositeSeatId((byte) k, this.me.seatId)] = cardNums[k];
        }

        this.backPoint = backPoint;
        this.multiple = multiple;
        this.talkWho = Table.getOppositeSeatId(talker, this.me.seatId);
        if (stat == 1) {
            if (this.talkWho == 1)
                this.isMeCall = true;
        } else
            this.lordSeatId = Table.getOppositeSeatId(lordSeat, this.me.seatId);
    }
}
