/*
 * Settings screen that binds two sliders and three check boxes to the shared SysSetting instance.
 * onCreate loads the stored settings and sets each control. The listeners then write changes back,
 * applying volume and brightness at once as a slider moves. Check box changes are saved on every
 * toggle, slider values only when the user lets go.
 */
package com.tencent.qqgame.hall.ui;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.Report;
import com.tencent.qqgame.hall.common.SysSetting;

import tencent.qqgame.lord.R;

public class SysSettingActivity extends AActivity implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox cbBgMusic,cbBgEffect,cbVibrate;
	private SeekBar sbLight,sbVolume;
	private BitmapDrawable drawBg = null;
	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_syssetting);
		ViewGroup topLayout = (ViewGroup) this.findViewById(R.id.lTopLayout);
		setBackgroudDrawable(res,topLayout);
		SysSetting setting = SysSetting.getInstance(this);
		//sys设置初始化
		setting.load();
		setToolbarTitle(res.getString(R.string.menu_setting));
		//音量设置
		sbVolume = (SeekBar)findViewById(R.id.syssetting_seekbar_volume);
		// The slider range is the device music stream's maximum, and the stored volume is first
		// reset to the device's current music volume so the slider starts where the system is.
		sbVolume.setMax(setting.getMaxStreamVolume(AudioManager.STREAM_MUSIC));
		//和手机中的音量同步
		setting.setVolumne(setting.getSysStreamVolume(AudioManager.STREAM_MUSIC));
		sbVolume.setProgress(setting.getVolumne());
		sbVolume.setOnSeekBarChangeListener(this);
		
				
		//亮度控制
		sbLight = (SeekBar)findViewById(R.id.syssetting_seekbar_light);
		// Brightness is stored as a fraction of the slider maximum and shown back times 100; with
		// a maximum of 100, progress 40 stores 0.4 and reloads as 40.
		sbLight.setProgress((int)(SysSetting.getInstance(this).getBright()*100f));
		sbLight.setOnSeekBarChangeListener(this);
		//背景音乐控制
		cbBgMusic = (CheckBox)findViewById(R.id.syssetting_cb_bgmusic);
		// Listeners are attached before setChecked, so restoring a box to checked fires
		// onCheckedChanged, which writes the same value and saves.
		cbBgMusic.setOnCheckedChangeListener(this);
		cbBgMusic.setChecked(SysSetting.getInstance(this).isBgSound());
		//音效控制
		cbBgEffect = (CheckBox)findViewById(R.id.syssetting_cb_bgeffect);
		cbBgEffect.setOnCheckedChangeListener(this);
		cbBgEffect.setChecked(SysSetting.getInstance(this).isEffectSound());
		//震动控制
		cbVibrate =  (CheckBox)findViewById(R.id.syssetting_cb_vibrate);
		cbVibrate.setOnCheckedChangeListener(this);
		cbVibrate.setChecked(SysSetting.getInstance(this).isVibrate());
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
            switch (keyCode){
             case KeyEvent.KEYCODE_BACK :
             	// Back is only counted; the base class does the rest.
             	Report.keyBackHitInHallNum++;
            	break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == sbLight){
			// Float division keeps the fraction: progress 40 over a maximum of 100 gives 0.4,
			// which adjustBright applies at once.
			SysSetting.getInstance(this).setBright((float)progress/seekBar.getMax());
			adjustBright(SysSetting.getInstance(this).getBright());
		}
		else
			if (seekBar == sbVolume){
				// Volume goes to both the device music stream and the sound player while dragging.
				SysSetting.getInstance(this).adjustVolumne(AudioManager.STREAM_MUSIC,progress);
				soundPlayer.changeVolumn(progress);
			}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Slider values are saved only when the drag ends.
		SysSetting.getInstance(this).save();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.syssetting_cb_bgmusic){
			SysSetting.getInstance(this).setBgSound(isChecked);
			// Turning music off stops it only if it is playing; every other case asks the player
			// to play the current background track.
			if(null != soundPlayer){
				// 如果要关闭背景音
				if(!isChecked && soundPlayer.isBackGroundSoundPlaying())
					soundPlayer.stopBackGroundSound(false);
				else
					soundPlayer.playCurBackGroundSound();
			}
		}else if(buttonView.getId() == R.id.syssetting_cb_bgeffect){
			SysSetting.getInstance(this).setEffectSound(isChecked);
		}else if(buttonView.getId() == R.id.syssetting_cb_vibrate){
			SysSetting.getInstance(this).setVibrate(isChecked);
		}
		// Each toggle saves at once.
		SysSetting.getInstance(this).save();
	}
}
