/*
 * Runs a fixed-rate game loop on its own thread over a SurfaceView. UI-thread callbacks only queue
 * touch and key events into synchronized vectors. Each frame, the loop handles pending logic
 * messages, drains both queues into the logic, advances the logic, draws the view on a locked
 * canvas, and then runs the logic's after-draw step. The surface callbacks start the thread and
 * toggle isForeground, which gates input and drawing but not logic updates. The loop ends only
 * after setRunning(false), and joinThread then waits for it.
 */
package com.tencent.qqgame.lord.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.Tools;
import com.tencent.qqgame.hall.protocol.IReceiveGameMessageHandle;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.common.AGameLogic;
import com.tencent.qqgame.lord.common.AGameView;

import java.util.Vector;

/**
 * 斗地主游戏surface，封装了surface的操作。
 */
public final class LordSurface extends SurfaceView implements Runnable,
        SurfaceHolder.Callback {
    /** 每帧间隔（毫秒） */
    private final static short SPF = 50;
    /** GameView对象，封装跟View绘图相关的内容 */
    private AGameView view = null;
    /** GameLogic对象，封装各种玩法模式的逻辑 */
    private AGameLogic logic = null;

    /** 触屏事件列表 */
    private final Vector<MotionEvent> touchMotionList = new Vector<MotionEvent>();
    /** 按键（物理按键）事件列表 */
    private final Vector<KeyEvent> keyDownList = new Vector<KeyEvent>();

    /** surface的Holder */
    private SurfaceHolder surfaceHolder;

    /** 是否需要重绘 */
    protected boolean isNeedRepain = false;
    /** 游戏线程对象 */
    private Thread gameThread;
    /** 游戏线程运行标志位 */
    private volatile boolean isRunning = false;
    /** 游戏上下文 */
    private Activity gameActivity;
    /** 发送游戏消息的接口 */
    private ISendGameMessageHandle sendGameMsgHandle = null;

    /** 最后一次的触屏事件 */
    private MotionEvent lastMotion = null;

    /** 帧计数 */
    private int step = 0;
    /** 帧计数的上限，超过后归零 */
    private final int MAX_STEP = 10000;

    /** 消息交换 */
    private Handler handle;
    
    /**
     * Set true on surface creation and false on destruction; while false the loop still handles
     * messages and runs the logic but skips input and drawing.
     */
    public boolean isForeground = true;

    public LordSurface(Activity context, Handler handle,
            ISendGameMessageHandle sendHandle, Table table, Player player,
            long uin, boolean isSpectator) {
        super(context);
        // 获取surface的holder
        this.surfaceHolder = this.getHolder();
        // 处理surface生命周期(添加回调事件)
        this.surfaceHolder.addCallback(this);
        this.handle = handle;
        this.gameActivity = context;
        this.sendGameMsgHandle = sendHandle;
        // 让这个surface获得焦点
        setFocusable(true);

        // The view creates the logic, and the surface takes that same instance from it, so the
        // receive handle, message list and view all share one logic object.
        this.view = new LordView(this.gameActivity, this, handle, sendHandle,
                SPF, table, player, uin, isSpectator);
        this.logic = view.logic;
    }

    public IReceiveGameMessageHandle getGameReceiveMessageHandle() {
        return this.logic.receiveHandle;
    }

    /**
     * Blocks until the game thread ends, retrying after interrupts, and returns at once if no
     * thread was ever started; because run only exits when isRunning is false, calling this before
     * setRunning(false) blocks forever.
     */
    public void joinThread() {
        boolean retry = true;
        while (retry) {
            try {
                if (this.gameThread != null) {
                    this.gameThread.join();
                }
                retry = false;
            } catch (InterruptedException e) {

            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are only queued here and handled later on the game thread; returning false
        // leaves the key unconsumed for other handlers.
        synchronized (keyDownList) {
            keyDownList.add(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Kept events are copied with obtain because the framework may reuse the passed event
        // after this returns. A new event is skipped when its action matches the last kept one and
        // both coordinates moved 2 px or less, e.g. a move from x 100 to 101.5 is dropped, while a
        // 3 px move or a change from move to up is queued.
        if (lastMotion == null) {
            lastMotion = MotionEvent.obtain(event);
            synchronized (touchMotionList) {
                touchMotionList.add(lastMotion);
            }
        } else {
            // 对事件坐标的过滤和减少
            if (event.getAction() != lastMotion.getAction()
                    || Math.abs(event.getX() - lastMotion.getX()) > 2
                    || Math.abs(event.getY() - lastMotion.getY()) > 2) {
                lastMotion = MotionEvent.obtain(event);
                synchronized (touchMotionList) {
                    touchMotionList.add(lastMotion);
                }
            }
        }
        // Returning true claims the gesture, so the following move and up events keep arriving.
        return true;
    }

    public final void run() {
        long frameEndTime = 0;
        int useTime = 0;
        while (this.isRunning) {
            frameEndTime = System.currentTimeMillis();

            // The counter runs from 0 up to 10001: from 10000 it becomes 10001, and since 10001
            // exceeds MAX_STEP the next frame resets it to 0.
            step = step > MAX_STEP ? 0 : step + 1;
            // Messages queued by sendMessage are handled every frame, even while the surface is in
            // the background.
            logic.doHandleMessage();
            if(isForeground)
            {
	            // Each queue is drained oldest-first while its lock is held, so events arriving
	            // from the UI thread during the drain wait until it finishes.
	            synchronized (touchMotionList) {
	                while (touchMotionList.size() > 0) {
	                    MotionEvent motionEvent = touchMotionList.elementAt(0);
	                    if (motionEvent != null) {
	                        int x = (int) motionEvent.getX();
	                        int y = (int) motionEvent.getY();
	                        Tools.debug("action:" + motionEvent.getAction() + ",x:" + x
	                                + ",y:" + y);
	                        logic.doTouchEvent(motionEvent, x, y);
	                    }
	                    touchMotionList.remove(0);
	                }
	            }
	
	            synchronized (keyDownList) {
	                while (keyDownList.size() > 0) {
	                    KeyEvent keyEvent = keyDownList.elementAt(0);
	                    if (keyEvent != null) {
	                        logic.doKeyDown(keyEvent.getKeyCode(), keyEvent);
	                    }
	                    keyDownList.remove(0);
	                }
	            }
            }
            // The logic always advances by the nominal SPF, not by the real elapsed time.
            logic.run(SPF, step);
            // The flag is set just before the check, so every foreground frame redraws.
            isNeedRepain = true;
            if (isNeedRepain && isForeground) {
                Canvas canvas = null;
                // Any exception while drawing is logged and the frame goes on; the finally block
                // posts the canvas whenever one was locked, so the surface is not left locked.
                try {
                    canvas = this.surfaceHolder.lockCanvas(null);
                    synchronized (this.surfaceHolder) {
                        view.doDraw(canvas);
                        isNeedRepain = false;
                    }
                } catch (Exception e) {
                    Tools.debug("draw exception! detail info:" + e.toString());
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            logic.runLast(SPF, step);
            // Sleeps off the rest of the 50 ms frame: a frame that took 20 ms sleeps 30 ms, while
            // a frame over 50 ms starts the next one at once with no catch-up.
            useTime = (int) (System.currentTimeMillis() - frameEndTime);
            if (useTime < SPF) {
                try {
                    Thread.sleep(SPF - useTime);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Adds the message under the logic's list lock; with isHandel true the queue is also handled
     * right away on the calling thread instead of waiting for the next frame. A null message is
     * ignored.
     */
    public final void sendMessage(Message msg, boolean isHandel) {
        if (msg != null) {
            synchronized (this.logic.messageList) {
                this.logic.messageList.add(msg);
            }
            if (isHandel) {
                logic.doHandleMessage();
            }
        }
    }

    /**
     * 设置是否在前台
     * 
     * @param f
     */
    public void setForeground(boolean f) {
        this.isForeground = f;
    }

    /**
     * 设置游戏线程运行标志
     * 
     * @param isRunning
     */
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Tools.debug("surfaceChanged.width:" + w + ",height:" + h + ",format:"
                + format);
    }

    /**
     * The thread is created only once; a later creation just sets the flags again, so a thread
     * that already ended is not restarted because gameThread is still set.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Tools.debug("start game thread...");
        isForeground = true;
        this.setRunning(true);
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.setName("game");
            this.gameThread.start();
        }
        Tools.debug("surfaceCreated");
    }

    /**
     * Only clears isForeground; the loop keeps running the logic without drawing until
     * setRunning(false) is called.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        isForeground = false;
        Tools.debug("surfaceDestroyed");
    }
}
