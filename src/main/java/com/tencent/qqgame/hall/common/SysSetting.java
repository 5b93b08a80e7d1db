package com.tencent.qqgame.hall.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * 系统参数管理(喇叭，震动，灯光，游戏动画。)
 */
public class SysSetting {
	/**
	 * These strings are the stored preference names; renaming one makes load() miss the saved
	 * value and keep the default.
	 */
	private static final String KEY_VIBRATE="key_vibrate";
	private static final String KEY_LIGHT="key_light";
	private static final String KEY_HINT="key_hint";
	private static final String KEY_LIGHTMODE="key_lightmode";
	private static final String KEY_BGSOUND="key_bgsound";
	private static final String KEY_EFFECTSOUND="key_effectsound";
	private static final String KEY_VOLUME="key_volumne_bg";
	
	private static final String NAME="syssetting";
	
	//设置参数项

    /**
     * 音频管理器.
     */
    public  AudioManager mgr ;
	private int volume;    //音量
	private boolean bgSound;     //是否开启背景音乐
	private boolean effectSound;     //是否开启游戏音效
	private boolean vibrate;     //是否开启震动
	private float light;         //游戏屏幕亮度
	private boolean hint;        //是否开启提示
	private boolean nightMode;   //是否开启夜间模式
	
	//最低屏幕亮度
	public static final float MIN_LIGHT=0.1f;
	
	/**
	 * The defaults set here are what load() keeps for any key that has not been stored yet.
	 */
	public SysSetting(Context context){
		SysSetting.context=context;
		this.bgSound=true;
		this.effectSound=true;
		this.vibrate=true;
		this.light=0.8f;
		this.hint=true;
		this.nightMode=false;
		mgr=(AudioManager)SysSetting.context.getSystemService(Context.AUDIO_SERVICE);
		// The default volume is two fifths of the music stream maximum, multiplied before
		// dividing; a maximum of 15 gives 15*2/5 = 6.
		volume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*2/5; 
	}
	
	private static SysSetting sysSetting=null;

	private static Context context;
	/**
	 * The instance is built once from the first context, but every call replaces the stored
	 * context, so later preference reads use the most recent one.
	 */
	public static SysSetting getInstance(Context context){
		if(sysSetting==null){
			sysSetting=new SysSetting(context);
		}
		SysSetting.context=context;
		return sysSetting;
	}
	
	/**
	 * This commits at once, so the volume persists without a save() call.
	 */
	private void setStreamVolume(int streamType,int value){
		SharedPreferences sp=context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt(KEY_VOLUME, value);
		editor.commit();
	}
	
	public int getMaxStreamVolume(int streamType){
		return  mgr.getStreamMaxVolume(streamType);
	}
	
	/**
	 * Falls back to the in-memory volume when no volume has been stored yet.
	 */
	public int getSysStreamVolume(int streamType){
		SharedPreferences sp=context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		return sp.getInt(KEY_VOLUME, getVolumne());
		
	}
	
	/**
	 * The field is updated first, then the same value is persisted.
	 */
	public void adjustVolumne(int streamType,int value){
		setVolumne(value);
		setStreamVolume(streamType,value);
	}
	
	/**
	 * 取得音量
	 * @return the volumne
	 */
	public int getVolumne() {
		return volume;
	}
	/**
	 * 设置音量
	 * @param v the volumne to set
	 */
	public void setVolumne(int v) {
		volume=v;
	}
	/**
	 * 是否开启背景音乐
	 * @return the bgSound
	 */
	public boolean isBgSound() {
		return bgSound;
	}
	/** 
	 * 是否开启背景音乐
	 * @param bgSound the bgSound to set
	 */
	public void setBgSound(boolean bgSound) {
		this.bgSound = bgSound;
	}
	/**
	 * 是否开启游戏音效
	 * @return the effectSound
	 */
	public boolean isEffectSound() {
		return effectSound;
	}
	/**
	 * 是否开启游戏音效
	 * @param effectSound the effectSound to set
	 */
	public void setEffectSound(boolean effectSound) {
		this.effectSound = effectSound;
	}
	/**
	 * 是否开启游戏震动
	 * @return the vibrate
	 */
	public boolean isVibrate() {
		return vibrate;
	}
	/**
	 * 是否开启游戏震动
	 * @param vibrate the vibrate to set
	 */
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	/**
	 * 游戏屏幕亮度
	 * @return the light
	 */
	public float getBright() {
		return light;
	}
	/**
	 * 游戏屏幕亮度
	 * @param light the light to set
	 */
	public void setBright(float light) {
		this.light = light;
	}
	
	/**
	 * 是否开启提示
	 * @return the hint
	 */
	public boolean isHint() {
		return hint;
	}
	/**
	 * 是否开启提示
	 * @param hint the hint to set
	 */
	public void setHint(boolean hint) {
		this.hint = hint;
	}
	/**
	 * 是否开启夜间模式
	 * @return the nightMode
	 */
	public boolean isLightMode(){
		return nightMode;
	}
	/**
	 * 是否开启夜间模式
	 * @param lightMode the nightMode to set
	 */
	public void setLightMode(boolean lightMode){
		this.nightMode=lightMode;
	}
	
	/**
	 * 回复本地存储的设置数据
	 */
	public void load(){
		// Each read uses the current field as its default, so keys that were never saved keep the
		// constructor values.
		SharedPreferences sp=context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		setVolumne(sp.getInt(KEY_VOLUME, getVolumne()));
		setBgSound(sp.getBoolean(KEY_BGSOUND, isBgSound()));
		setEffectSound(sp.getBoolean(KEY_EFFECTSOUND, isEffectSound()));
		setBright(sp.getFloat(KEY_LIGHT, getBright()));
		setHint(sp.getBoolean(KEY_HINT,isHint()));
		setVibrate(sp.getBoolean(KEY_VIBRATE,isVibrate()));
		setLightMode(sp.getBoolean(KEY_LIGHTMODE, isLightMode()));
	}
	
	/**
	 * 保存到本地已进行的设置
	 */
	public void save(){
		// All seven values go in one edit and are committed synchronously.
		SharedPreferences sp=context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt(KEY_VOLUME, getVolumne());
		editor.putBoolean(KEY_BGSOUND, isBgSound());
		editor.putBoolean(KEY_EFFECTSOUND, isEffectSound());
		editor.putFloat(KEY_LIGHT, getBright());
		editor.putBoolean(KEY_HINT, isHint());
		editor.putBoolean(KEY_VIBRATE, isVibrate());
		editor.putBoolean(KEY_LIGHTMODE, isLightMode());
		editor.commit();
	}
}
