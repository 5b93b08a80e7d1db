/*
 * Plays the game's sounds through MediaPlayer: one looping background track, one looping deal
 * sound, immediate effects and a queue of voice clips. playSound starts an effect at once, while
 * addTurnPlayer only queues a player. playTurnSound starts queued players one at a time, and
 * onCompletion and onError release each player and dequeue it. Sounds obey the isDeamon mute flag
 * and the effect or background switches in SysSetting, with volume set to the setting divided by
 * 15. playCardSound maps a played hand to clips and changes background music as the round goes on,
 * and init resets that per-round state.
 */
package com.tencent.qqgame.lord.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tencent.qqgame.common.Card;
import com.tencent.qqgame.hall.common.SysSetting;
import com.tencent.qqgame.lord.logic.CLogic;

import java.util.Random;
import java.util.Vector;

import tencent.qqgame.lord.R;

/**
 * 管理声音播放的类
 * 
 * 
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** 背景音静音状态 */
    private boolean isDeamon;
    /** 背景音类型 */
    public static final byte TYPE_BG_NORMAL = 0;
    /**
     * bg_type holds one of these types so that a track already selected is not restarted.
     */
    public static final byte TYPE_BG_NORMAL2 = 1;
    public static final byte TYPE_BG_WELCOME = 2;
    public static final byte TYPE_BG_EXCITING = 3;

    private Context context;

    /**
     * The background and deal players are kept so they can be stopped, released and given a new
     * volume later.
     */
    private MediaPlayer bgPlayer;
    private MediaPlayer hitCardPlayer;
    private MediaPlayer sendCardPlayer;

    /**
     * Works as a FIFO of queued clips. Only the head is ever started, and it is removed when it
     * completes or fails, so a later playTurnSound starts the next one.
     */
    private Vector<MediaPlayer> turnPlayers = new Vector<MediaPlayer>(4);
    /** 当前播放的背景音id **/
    private int curBackGroundSound = -1;

    private boolean loop;
    /**
     * True while the queue head is playing; it gates playTurnSound so that queued clips never
     * overlap.
     */
    private boolean isTurnPlaying;
    /**
     * Per-round flags that init sets to -1. Before init both hold the byte default 0, so the alarm
     * switch cannot fire and specialCard already counts as marked. specialCard goes from -1 to 0
     * on a combo hand, then to 1 after the exciting-music check. alarm goes to 0 after the
     * low-card switch.
     */
    private byte specialCard;
    private byte alarm;
    public byte bg_type;

    public SoundPlayer(Context context) {
        this.context = context;
        this.isDeamon = false;
        isTurnPlaying = false;
        bg_type = -1;
    }

    /**
     * Creates the clip but does not start it, leaving it in turnPlayers for playTurnSound; any
     * creation failure is swallowed and the clip is dropped.
     */
    private void addTurnPlayer(int musicId) {
        if (!isDeamon && SysSetting.getInstance(context).isEffectSound()) {
            try {
                MediaPlayer player = MediaPlayer.create(context, musicId);

                // The setting is divided by 15, so a setting of 9 gives a gain of 0.6.
                float volume = (float) SysSetting.getInstance(context).getVolumne() / 15;
                player.setVolume(volume, volume);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
                if (player != null)
                    turnPlayers.addElement(player);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param sound_id
     *            要循环播放的背景音资源id
     */
    private void playBackGroudSound(int sound_id) {
        try {
            // The id is remembered even while muted or with background sound off, so
            // startBackGroundSound and playCurBackGroundSound can resume it later.
            this.curBackGroundSound = sound_id;
            if (!isDeamon) {
                if (SysSetting.getInstance(context).isBgSound()) {
                    // The system music app is paused and any previous background player released
                    // before the new looping player is created.
                    stopSysMusicPlayer();
                    stopSound(this.bgPlayer);
                    bgPlayer = null;
                    bgPlayer = MediaPlayer.create(context, sound_id);
                    float volume = (float) SysSetting.getInstance(context).getVolumne() / 15;
                    bgPlayer.setVolume(volume, volume);
                    bgPlayer.setOnCompletionListener(this);
                    bgPlayer.setLooping(true);
                    bgPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 播放报警提示音
     * 
     * @param num
     */
    private void playCardNumAlarm(int num) {
        // Only one or two remaining cards queue the alert and the matching voice clip; other
        // counts queue nothing.
        if (num == 2) {
            addTurnPlayer(R.raw.alert);
            addTurnPlayer(R.raw.baojing2);
        } else if (num == 1) {
            addTurnPlayer(R.raw.alert);
            addTurnPlayer(R.raw.baojing1);
        }
    }

    private void playSound(int musicId) {
        playSound(null, musicId, false);
    }

    /**
     * A null player is created from musicId, while a passed player is configured and started as it
     * is. Failures, including create returning null, are swallowed.
     */
    private void playSound(MediaPlayer player, int musicId, boolean loop) {
        if (!isDeamon && SysSetting.getInstance(context).isEffectSound()) {
            try {
                if (player == null)
                    player = MediaPlayer.create(context, musicId);

                float volume = (float) SysSetting.getInstance(context).getVolumne() / 15;

                player.setVolume(volume, volume);
                player.setOnCompletionListener(this);
                player.setLooping(loop);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 停止后台播放的音乐--系统应用
     */
    private void stopSysMusicPlayer() {
        // A pause command is broadcast to the stock music service so its playback does not mix
        // with the game's background track.
        Intent intent = new Intent();
        intent.setAction("com.android.music.musicservicecommand.pause");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
    }

    /**
     * 加入大家的声音
     */
    public void addDaniSound() {
        // The unsigned shift keeps r non-negative, so i is always 0, 1 or 2.
        int r = new Random().nextInt() >>> 1;
        int i = r % 3;
        // 随机选取三个连续的音效资源之一
        addTurnPlayer(R.raw.dani1 + i);
    }

    /**
     * Applies the new setting, divided by 15, to the background, deal and queued players; effects
     * started through playSound are not tracked and keep their volume.
     */
    public void changeVolumn(int id) {
        float volume = (float) id / 15;
        if (bgPlayer != null)
            bgPlayer.setVolume(volume, volume);
        if (sendCardPlayer != null)
            sendCardPlayer.setVolume(volume, volume);
        for (MediaPlayer player : turnPlayers) {
            if (player != null)
                player.setVolume(volume, volume);
        }
    }

    /**
     * @return 返回后台播放的背景类型，0代表playNormalBackGroundSound，1代表playNormal2BackGroundSound
     */
    public byte getBackGroudSoundType() {
        return bg_type;
    }

    public MediaPlayer getBackGroundPlayer() {
        return this.bgPlayer;
    }

    /** ***初始化**** */
    public void init() {
        this.specialCard = -1;
        this.alarm = -1;
    }

    public boolean isBackGroundSoundPlaying() {
        return bgPlayer != null && bgPlayer.isPlaying();
    }

    /**
     * Releases the finished player. A queued clip is also dequeued and isTurnPlaying cleared, so
     * the next playTurnSound starts the following clip.
     */
    public void onCompletion(MediaPlayer player) {
        stopSound(player);
        if (turnPlayers.contains(player)) {
            turnPlayers.removeElement(player);
            isTurnPlaying = false;
        }
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        stopSound(player);
        if (turnPlayers.contains(player)) {
            turnPlayers.removeElement(player);
            isTurnPlaying = false;
        }
        // Returning false lets MediaPlayer go on to call onCompletion as well.
        return false;
    }

    /**
     * 播放叫地主声音
     */
    public void playCallLordSound() {
        playSound(R.raw.calllord);
    }

    /**
     * 播放出牌声音
     * 
     * @param cards
     *            出的牌
     * @param residue
     *            剩余牌数
     * @param isSameRound
     *            本轮必须要小
     */
    public void playCardSound(Vector<Card> cards, int residue, boolean isSameRound, boolean isSingle) {
        if (cards == null || cards.size() == 0)
            return;

        // Every real hand type first gets the generic give-card effect, and clips specific to the
        // type are queued below.
        int cardType = CLogic.getCardType(cards);
        if (cardType != CLogic.NOTHING && cardType != CLogic.NOCARD) {
            // 播放出牌声
            playSound(R.raw.givecard);
        }

        switch (cardType) {
            case CLogic.NOTHING:
            case CLogic.NOCARD:
                break;

            // For combo types, isSingle swaps the named clips for a random dani clip. Two-pair
            // runs, straights, planes, bombs and rockets also mark specialCard for the
            // exciting-music check.
            case CLogic.TWO_TURN:
                if (isSingle)
                    addDaniSound();
                else {
                    addTurnPlayer(R.raw.liandui);
                    addTurnPlayer(R.raw.flower);
                }
                if (specialCard == -1)
                    specialCard = TYPE_BG_NORMAL;
                break;

            case CLogic.BOMB:
                addTurnPlayer(R.raw.boom);
                addTurnPlayer(R.raw.zhadan);
                addTurnPlayer(R.raw.jiabei);
                if (specialCard == -1)
                    specialCard = TYPE_BG_NORMAL;
                break;

            case CLogic.ROCKET:
                addTurnPlayer(R.raw.boom);
                addTurnPlayer(R.raw.wangzha);
                addTurnPlayer(R.raw.jiabei);
                if (specialCard == -1)
                    specialCard = TYPE_BG_NORMAL;
                break;

            case CLogic.THREE:
                if (isSingle)
                    addDaniSound();
                else
                    addTurnPlayer(R.raw.sange);
                break;

            case CLogic.THREE_ONE:
                if (isSingle)
                    addDaniSound();
                else
                    addTurnPlayer(R.raw.sandaiyi);
                break;

            case CLogic.THREE_TWO:
                if (isSingle)
                    addDaniSound();
                else
                    addTurnPlayer(R.raw.sandaiyidui);
                break;

            case CLogic.FOUR_ONE:
                if (isSingle)
                    addDaniSound();
                else
                    addTurnPlayer(R.raw.sidaier);
                break;

            case CLogic.FOUR_TWO:
                if (isSingle)
                    addDaniSound();
                else
                    addTurnPlayer(R.raw.sidailiangdui);
                break;

            case CLogic.ONE_TURN:
                if (isSingle)
                    addDaniSound();
                else {
                    addTurnPlayer(R.raw.star);
                    addTurnPlayer(R.raw.shunzi);
                }
                if (specialCard == -1)
                    specialCard = TYPE_BG_NORMAL;

                break;

            case CLogic.ONE:
                // A single card queues a clip only for values 14 and 15; other singles get just
                // the give-card effect.
                int value = cards.elementAt(0).value;

                if (value == 14) {
                    addTurnPlayer(R.raw.xiaowang);
                } else if (value == 15) {
                    addTurnPlayer(R.raw.dawang);
                }
                break;

            case CLogic.THREE_TURN:
            case CLogic.MULTI_THREE_TWO:
            case CLogic.MULTI_THREE_ONE:
                if (isSingle)
                    addDaniSound();
                else {
                    addTurnPlayer(R.raw.feiji);
                    addTurnPlayer(R.raw.plane);
                }
                if (specialCard == -1)
                    specialCard = TYPE_BG_NORMAL;
                break;
        }

        // 仅在非必须要大的时候报警
        if (!isSameRound)
            playCardNumAlarm(residue);

        // The first marked combo since init switches to exciting music when more than 2 cards
        // remain, then sets specialCard to 1 so later combos skip this. A bomb with 5 cards left
        // switches; a bomb with 2 left does not, yet still uses up the check.
        if (specialCard == TYPE_BG_NORMAL) {
            if (residue > 2)
                playExcitingBackGroundSound();
            specialCard = 1;
        }

        // Once per round, dropping to 1 or 2 cards switches to background track 2; 0 cards changes
        // nothing.
        if (residue > 0 && residue < 3 && alarm == -1) {
            alarm = 0;
            playNormal2BackGroundSound();
        }
    }

    public void playChatSound(int msgID) {
        playSound(msgID);
    }

    public void playClockRingSound() {
        playSound(R.raw.ring);
    }

    /**
     * 播放当前指定的背景音
     */
    public void playCurBackGroundSound() {
        // A value of -1 means no track has been chosen yet.
        if (curBackGroundSound >= 0) {
            playBackGroudSound(this.curBackGroundSound);
        }
    }

    /**
     * 播放排大牌的背景音乐
     */
    public void playExcitingBackGroundSound() {
        // The restart is skipped when this type is already selected, even if playback was stopped
        // in the meantime, because stopping does not reset bg_type.
        if (getBackGroudSoundType() != TYPE_BG_EXCITING) {
            bg_type = TYPE_BG_EXCITING;
            playBackGroudSound(R.raw.exciting);
        }
    }

    /**
     * 播放匹击音效
     */
    public void playHitCardSound() {
        playSound(R.raw.da);
    }

    /**
     * 播放菜单音效
     */
    public void playMenuSound() {
        playSound(R.raw.menu);
    }

    /**
     * 播放非对应玩家操作声音
     */
    public void playNoOrderSound() {
        playSound(R.raw.notorder);
    }

    /**
     * 播放在一般游戏中背景音乐2
     */
    public void playNormal2BackGroundSound() {
        if (getBackGroudSoundType() != TYPE_BG_NORMAL2) {
            bg_type = TYPE_BG_NORMAL2;
            playBackGroudSound(R.raw.normal2);
        }
    }

    /**
     * 播放在游戏中背景音乐1
     */
    public void playNormalBackGroundSound() {
        if (getBackGroudSoundType() != TYPE_BG_NORMAL) {
            bg_type = TYPE_BG_NORMAL;
            playBackGroudSound(R.raw.normal);
        }
    }

    /**
     * 放不起
     */
    public void playPassSound() {
        // Uses the same random scheme to pick one of three pass clips, which plays at once rather
        // than being queued.
        int r = new Random().nextInt() >>> 1;
        int i = r % 3;
        switch (i) {
            case 0:
                playSound(R.raw.yaobuqi);
                break;
            case 1:
                playSound(R.raw.pass);
                break;

            default:
                playSound(R.raw.buyao);
                break;
        }
    }

    /**
     * 播放输赢音效
     * 
     * @param result
     *            小于0：输
     */
    public void playResultSound(int result) {
        // A zero result queues nothing.
        if (result < 0)
            addTurnPlayer(R.raw.lose);
        else if (result > 0)
            addTurnPlayer(R.raw.win);
    }

    /**
     * 播放逃跑的音效
     */
    public void playRunawaySound() {
        playSound(R.raw.runaway);
    }

    /**
     * 循环播放发牌声音
     */
    public void playSendCardSound() {
        if (!isDeamon && SysSetting.getInstance(context).isEffectSound()) {
            try {
                // The previous deal loop is released first, so only one deal loop plays;
                // stopSendCardSound ends it.
                stopSound(sendCardPlayer);
                sendCardPlayer = MediaPlayer.create(context, R.raw.sendcard);
                float volume = (float) SysSetting.getInstance(context).getVolumne() / 15;
                sendCardPlayer.setVolume(volume, volume);
                // Passing the existing player makes playSound set looping and start it instead of
                // creating another.
                playSound(sendCardPlayer, R.raw.sendcard, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 播放 游戏开始 前 提示语音
     */
    public void playShowCardSound() {
        playSound(R.raw.start);
    }

    public void playTurnSound() {
        // Starts only the queue head and only when no queued clip is playing, so callers must keep
        // calling this to advance the queue. A clip that fails to start is dropped.
        if (!isTurnPlaying && turnPlayers.size() > 0) {
            MediaPlayer player = turnPlayers.elementAt(0);
            // While muted, the head stays queued and a later call can start it.
            if (!player.isPlaying() && !isDeamon) {
                try {
                    player.start();
                    isTurnPlaying = true;
                } catch (Exception e) {
                    turnPlayers.removeElement(player);
                    isTurnPlaying = false;
                }
            }
        }
    }

    /**
     * 播放欢迎音效
     */
    public void playWelcomeBackGroundSound() {
        if (getBackGroudSoundType() != TYPE_BG_WELCOME) {
            bg_type = TYPE_BG_WELCOME;
            playBackGroudSound(R.raw.welcome);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSolo(boolean isSolo) {
        // Solo mode silences every stream other than the music stream.
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamSolo(AudioManager.STREAM_MUSIC, isSolo);
    }

    /**
     * 下面主要是用于背景音的停止与恢复播放
     */
    // 开始后台播放
    public void startBackGroundSound() {
        // Clears the mute, and if no background player exists, replays the remembered track; any
        // failure is swallowed.
        isDeamon = false;
        if (bgPlayer == null) {
            try {
                playBackGroudSound(this.curBackGroundSound);
            } catch (Exception e) {
            }
        }
    }

    // 停止后台播放
    public void stopBackGroundSound(boolean isSwitch) {
        // With isSwitch true, all sound stays muted until startBackGroundSound; with false, only
        // the current track stops. A player that is not playing is left in place.
        if (isSwitch) {
            isDeamon = true;
        }
        if (bgPlayer != null && bgPlayer.isPlaying()) {
            try {
                stopSound(bgPlayer);
            } catch (Exception e) {
            } finally {
                bgPlayer = null;
            }
        }
    }

    /**
     * 停止播放发牌声音
     */
    public void stopSendCardSound() {
        stopSound(sendCardPlayer);
        sendCardPlayer = null;
    }

    /**
     * Stops the player if it is playing and always releases it, so the player cannot be used
     * afterwards; null is ignored.
     */
    public void stopSound(MediaPlayer player) {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.stop();
                player.release();
            } catch (Exception e) {
            }
        }
    }
}
