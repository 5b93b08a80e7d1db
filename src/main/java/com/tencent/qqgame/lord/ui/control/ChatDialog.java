/*
 * Manages the quick-chat panel. It loads twelve preset phrases from resources into static arrays
 * on first construction and draws them as a scrollable list, clipped to a text rectangle and drawn
 * over a cached background bitmap, with a yellow scroll bar. initChatPanel must run before draw
 * and getBound, because it sets the panel, scroll bar, control bounds and background cache, and
 * draw does nothing until that cache exists. A tap on a row posts that phrase to the logic's
 * handler as a hall UI request, and dragging scrolls by whole lines. playChatSound maps received
 * text to a voice clip, and remove frees the cache and hides the input.
 */
package com.tencent.qqgame.lord.ui.control;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.hall.common.AnimationPlayerV1;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.lord.common.StringItem;
import com.tencent.qqgame.lord.logic.LordLogic;

import tencent.qqgame.lord.R;

/**
 * 聊天框
 */
public class ChatDialog {
    /** 聊天消息文本 */
    public static String[] chatText = null;

    /**
     * Parallel to chatText: entry i is the text whose presence in a received message selects voice
     * clip i.
     */
    private static String[] chatMatchText = null;
    /** 当前按下的聊天消息索引 */
    public int curSelectedIndex;

    /** 发送按钮位置 */
    private int sendX = ConstSet.getAniXOffset()/2 + 286;
    /**
     * sendX and sendY are the top-left corner of the send control; its size comes from frame 38 of
     * the button animation in initChatPanel.
     */
    private int sendY = 65;
    /** 聊天文本框的矩形 */
    private Rect rChatText = new Rect(ConstSet.getAniXOffset()/2 + 82, 105,ConstSet.getAniXOffset()/2 + 362 , 225);
    /** 聊天消息 */
    private StringItem[] chatItems = null;
    /** 聊天条目高度（像素） */
    private final static int LINE_HEIGHT = 24;
    /** 偏移量，聊天内容超过一页以后 */
    private int offset;
    /** 点击点的y坐标 */
    private int touchDownY;
    /** 右侧滚动条 */
    private RectF rScrollBar;
    /** 逻辑对象 */
    private final LordLogic logic;
    /** 背景图位置 */
    private int panelX, panelY;
    /** 背景图 */
    private Bitmap BufferedChatPanel = null;
    /** 背景图 */
    private AnimationPlayerV1 playerPanel;

    /** 按钮 */
    private AnimationPlayerV1 playerButton;

    /** 聊天输入框 */
    public static EditText chatInput = null;

    /**
     * 构造函数
     */
    public ChatDialog(LordLogic logic) {
        this.logic = logic;
        // Both static arrays are filled only while null, so later dialogs reuse the first dialog's
        // strings whatever resources they are given.
        Resources res = logic.res;

        // 聊天消息
        if (chatText == null) {
            chatText = new String[] {
                    res.getString(R.string.game_chat1),
                    res.getString(R.string.game_chat2),
                    res.getString(R.string.game_chat3),
                    res.getString(R.string.game_chat4),
                    res.getString(R.string.game_chat5),
                    res.getString(R.string.game_chat6),
                    res.getString(R.string.game_chat7),
                    res.getString(R.string.game_chat8),
                    res.getString(R.string.game_chat9),
                    res.getString(R.string.game_chat10),
                    res.getString(R.string.game_chat11),
                    res.getString(R.string.game_chat12) };
        }

        // 用于匹配聊天语音的文本
        if (chatMatchText == null) {
            chatMatchText = new String[] {
                    res.getString(R.string.game_match_chat1),
                    res.getString(R.string.game_match_chat2),
                    res.getString(R.string.game_match_chat3),
                    res.getString(R.string.game_match_chat4),
                    res.getString(R.string.game_match_chat5),
                    res.getString(R.string.game_match_chat6),
                    res.getString(R.string.game_match_chat7),
                    res.getString(R.string.game_match_chat8),
                    res.getString(R.string.game_match_chat9),
                    res.getString(R.string.game_match_chat10),
                    res.getString(R.string.game_match_chat11),
                    res.getString(R.string.game_match_chat12) };
        }
    }

    /**
     * Renders one frame into a new ARGB bitmap sized to that frame; initChatPanel passes the
     * negated frame origin as offX and offY so the frame lands at the bitmap's top-left corner.
     */
    public Bitmap createBufferedBitmap(AnimationPlayerV1 p, int frameIndex,
            int offX, int offY) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(p.getFrameWidth(frameIndex), p
                .getFrameHeight(frameIndex), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        p.drawFrame(canvas, frameIndex, offX, offY);
        return bitmap;
    }

    /**
     * 处理触屏事件
     * 
     * @param action
     *            触屏类型
     * @param x
     *            x坐标
     * @param y
     *            y坐标
     * @return 触屏事件是否执行
     */
    public boolean doTouchEvent(int action, int x, int y) {
        // Touches outside the list rectangle are ignored, yet the method returns true in every
        // case.
        if (rChatText.contains(x, y)) {
            // 按键按下，记录点击点的y坐标
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownY = y;
            }
            // 按键释放
            else if (action == MotionEvent.ACTION_UP) {
                // 计算点中的消息索引
                curSelectedIndex = ((y - rChatText.top) - offset) / LINE_HEIGHT;
                if (curSelectedIndex >= 0
                        && curSelectedIndex < chatText.length) {
                	
                    // The same message shape initChatPanel sends: arg1 0 with the phrase as obj.
                    Message msg = logic.handle
                            .obtainMessage(IGameView.MSG_2HALL_UI_REQUEST);
                    msg.arg1 = 0;
                    msg.obj = chatText[curSelectedIndex];
                    logic.handle.sendMessage(msg);
                }
            }
            // 按住拖动，偏移量按拖动距离的3/4移动，并对齐到整行
            else if (action == MotionEvent.ACTION_MOVE) {
                // The distance is measured from touchDownY, snapped down to whole lines, and
                // touchDownY then moves on by the finger distance of the lines taken. A 40 px drag
                // gives 30, which snaps to 24, one line, and moves touchDownY by 32.
                int a = 3, b = 4;
                int tempOffset = (y - touchDownY) * a / b;
                // Scrolling stops once the last five rows are visible: with twelve phrases the
                // limit is -(12 - 5) * 24 = -168.
                int maxOffset = -(chatText.length - 5) * LINE_HEIGHT;
                // Java's % keeps the dividend's sign, so upward drags also snap toward zero, e.g.
                // -30 becomes -24.
                int lineOffset = tempOffset - tempOffset % LINE_HEIGHT;
                offset += lineOffset;
                touchDownY += lineOffset * b / a;
                // 限制偏移范围
                if (offset >= 0) {
                    offset = 0;
                } else if (offset <= maxOffset) {
                    offset = maxOffset;
                }
            }
        }

        return true;
    }

    /**
     * 渲染聊天框
     * 
     * @param g
     *            图形对象
     * @param paint
     *            画笔对象
     */
    public void draw(Canvas g, Paint paint) {
        paint.setTextSize(16);
        // Nothing is drawn before initChatPanel builds the cache or after remove clears it.
        if (BufferedChatPanel != null) {
            g.drawBitmap(BufferedChatPanel, panelX + ConstSet.getAniXOffset()/2, panelY, paint);

            // 发送按钮
            logic.ctlChatSend.draw(g, paint);

            // 聊天输入框
            logic.ctlChat.draw(g, paint);

            // 聊天内容
            g.save();
            // The clip keeps rows scrolled outside the rectangle from showing; restore removes it
            // before the scroll bar, which lies to the right of the rectangle.
            g.clipRect(rChatText);
            paint.setColor(Color.WHITE);

            // 聊天内容
            if (chatItems != null) {
                int textStartX = rChatText.left;
                // With text size 16 the first baseline is top + (24 + 16) / 2 = top + 20, then
                // moved by offset; each later row is 24 px lower.
                int textStartY = rChatText.top
                        + (LINE_HEIGHT + (int) paint.getTextSize()) / 2 + offset;

                // Loops over chatText.length, so chatItems must have at least that many entries;
                // positions are recomputed from offset every frame.
                for (int i = 0; i < chatText.length; i++) {
                    chatItems[i].setLocation(textStartX, textStartY);

                    // Only the last tapped row gets the highlight flag.
                    if (i == curSelectedIndex) {
                        chatItems[i].draw(g, paint, rChatText, true);
                    } else {
                        chatItems[i].draw(g, paint, rChatText, false);
                    }
                    textStartY += LINE_HEIGHT;
                }
            }

            g.restore();

            // 滚动条
            if (rScrollBar != null) {
                paint.setColor(Color.YELLOW);
                // Thumb top is the rectangle height per phrase times the lines scrolled: height
                // 120, twelve phrases and offset -48 give 10 * 2 + 105 = 125.
                float sh = ((float) rChatText.height() / chatText.length)
                        * (-offset / LINE_HEIGHT) + rChatText.top;
                // The thumb keeps the height set in initChatPanel and only moves vertically.
                rScrollBar.set(rScrollBar.left, sh, rScrollBar.right, sh
                        + rScrollBar.height());
                g.drawRoundRect(rScrollBar, 3, 3, paint);
            }
        }
    }

    /**
     * 获得聊天指定帧的矩形区域
     * 
     * @return 聊天指定帧的矩形区域
     */
    public Rect getBound() {
        // Needs initChatPanel first, since playerPanel is unset until then.
        return playerPanel.getFrameBound(0);
    }

    // 获取聊天输入框中的文本
    public String getCurSelectedText() {
        // Returns what is in the shared input field set up by the layout, not a list entry.
        return chatInput.getText().toString();
    }

    /**
     * 初始化聊天面板资源
     * 
     * @param logic
     *            游戏逻辑
     * @param panel
     *            聊天背景板
     * @param btnSend
     *            发送按钮
     */
    public void initChatPanel(LordLogic logic, AnimationPlayerV1 panel,
            AnimationPlayerV1 btnSend) {
        // 聊天背景板
        this.playerPanel = panel;
        playerButton = btnSend;
        // The list scrolls back to the top each time the panel is initialised.
        offset = 0;

        // Frame 0's bound supplies both the draw position and the shift used when caching the
        // background.
        panelX = playerPanel.getFrameBound(0).left;
        panelY = playerPanel.getFrameBound(0).top;

        // 聊天消息
        if (chatItems == null) {
            // 聊天消息
            chatItems = new StringItem[chatText.length];
            for (int i = 0; i < chatText.length; ++i) {
                // Items are built only once; only the sixth phrase, index 5, is set to
                // auto-scroll, pivoting 30 px left of the rectangle's right edge, so at least six
                // phrases are needed.
                chatItems[i] = new StringItem(chatText[i]);
            }
            // 长消息滚幕提示
            chatItems[5].setAutoScroll(true);
            chatItems[5].setPivot(rChatText.left + rChatText.width() - 30);
        }
        // Thumb height is the visible share of five rows: with twelve items and a 120 px rectangle
        // it is 5 / 12 * 120 = 50 px, placed 2 px right of the rectangle and 4 px wide.
        float rh = (5f / chatItems.length) * rChatText.height();
        rScrollBar = new RectF(rChatText.right + 2, rChatText.top,
                rChatText.right + 6, rh + rChatText.top);

        // 控件按贴图区域大小设置
        logic.ctlChatSend.setLocation(sendX, sendY, sendX
                + playerButton.getFrameWidth(38), sendY
                + playerButton.getFrameHeight(38));
        // The text control covers exactly the list rectangle, matching the area doTouchEvent
        // handles.
        logic.ctlChatText.setLocation(rChatText.left, rChatText.top,
                rChatText.right, rChatText.bottom);
        // 背景图缓存
        if (BufferedChatPanel == null) {
            // Rendered once and reused by later calls until remove recycles it.
            BufferedChatPanel = createBufferedBitmap(playerPanel, 0, -panelX,
                    -panelY);
        }
        // 设置初始文本框
        Message msg = logic.handle.obtainMessage(IGameView.MSG_2HALL_UI_REQUEST);
        // Sends the first phrase, in the same form a tap on row 0 produces.
        msg.arg1 = 0;
        msg.obj = chatText[0];
        logic.handle.sendMessage(msg);

    }

    /**
     * 播放语音聊天声音
     * 
     * @param text
     *            聊天内容
     */
    public void playChatSound(String text) {
        if (null != text) {
            int rawId = -1;

            // 按匹配文本查找语音索引
            for (int i = 0, len = chatMatchText.length; i < len; ++i) {
                // The first entry, in index order, found anywhere in the text as a plain substring
                // picks the clip; nothing is played when none matches or soundPlayer is null.
                if (text.indexOf(chatMatchText[i]) >= 0) {
                    if (text.matches(chatMatchText[i])) {

                    }
                    rawId = i;
                    break;
                }
            }

            // 设置聊天声音
            if (rawId >= 0) {
                if (null != logic.soundPlayer) {
                    // The clip id is the base raw id plus the index, so this needs the twelve
                    // clips to have consecutive ids starting at chat1000.
                    logic.soundPlayer.playChatSound(R.raw.chat1000
                            + rawId);
                }
            }
        }
    }

    // 清除动画信息
    public void remove() {
        // 背景图
        if (BufferedChatPanel != null) {
            // Recycled only when not already recycled; the reference is then cleared so draw stops
            // and the next initChatPanel builds the cache again.
            if (!BufferedChatPanel.isRecycled()) {
                BufferedChatPanel.recycle();
            }
            BufferedChatPanel = null;
        }
        // 隐藏输入框
        Message msg = logic.handle.obtainMessage(IGameView.MSG_2HALL_UI_REQUEST);
        // The hide request carries View.GONE in arg1 and no text, whereas the phrase requests
        // carry 0 and a phrase.
        msg.arg1 = EditText.GONE;
        logic.handle.sendMessage(msg);
        // Also resets the chat control's status to 0 and clears its fixed flag.
        logic.ctlChat.setStatus((byte) 0);
        logic.ctlChat.isFixed = false;
    }

    /**
     * 统计聊天条目的点击次数
     */
    public void report() {
        // 被点属性
        Report.chatTextHitNum[curSelectedIndex]++;
    }
}
