package com.tencent.qqgame.hall.ui;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tencent.qqgame.hall.common.SpriteV1;
import com.tencent.qqgame.hall.ui.controls.TableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tencent.qqgame.lord.R;

/** 大厅的布局都能加载，且界面查找的控件是代码转换的类型；精灵文件都能打开 */
@RunWith(RobolectricTestRunner.class)
public class HallLayoutsTest {

	@Test
	public void hallLayoutsInflateWithTheViewsTheScreensCast() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View v = inflater.inflate(R.layout.hall_row, null);
		check(v, R.id.btn_hall, Button.class);
		check(v, R.id.icon_hall, ImageView.class);
		check(v, R.id.tv_hall_name, TextView.class);
		check(v, R.id.tv_hall_number, TextView.class);

		v = inflater.inflate(R.layout.layout_hall, null);
		check(v, R.id.lTopLayout, ViewGroup.class);
		check(v, R.id.hall_list, ListView.class);
		check(v, R.id.btn_hall_quickPlay, Button.class);
		check(v, R.id.toolbar_tv_title, TextView.class);

		v = inflater.inflate(R.layout.layout_help, null);
		check(v, R.id.help_webview_helpView, WebView.class);
		check(v, R.id.toolbar_tv_title, TextView.class);

		v = inflater.inflate(R.layout.layout_helpabout_menu, null);
		check(v, R.id.lTopLayout, ViewGroup.class);
		check(v, R.id.helpabout_lv_menu, ListView.class);
		check(v, R.id.toolbar_tv_title, TextView.class);

		v = inflater.inflate(R.layout.layout_syssetting, null);
		check(v, R.id.lTopLayout, ViewGroup.class);
		check(v, R.id.syssetting_seekbar_volume, SeekBar.class);
		check(v, R.id.syssetting_seekbar_light, SeekBar.class);
		check(v, R.id.syssetting_cb_bgmusic, CheckBox.class);
		check(v, R.id.syssetting_cb_bgeffect, CheckBox.class);
		check(v, R.id.syssetting_cb_vibrate, CheckBox.class);
		assertTrue(((SeekBar) v.findViewById(R.id.syssetting_seekbar_light)).getMax() == 100);

		v = inflater.inflate(R.layout.layout_table_list, null);
		check(v, R.id.rlTableList, RelativeLayout.class);
		check(v, R.id.svTableList, TableScrollView.class);
		check(v, R.id.tlTableList, TableLayout.class);
		check(v, R.id.table_btn_quickplay, Button.class);

		v = inflater.inflate(R.layout.layout_toolbar, null);
		check(v, R.id.toolbar_tv_title, TextView.class);
	}

	/** 每个精灵文件都能被SpriteV1读出，且有动作0和帧0 */
	@Test
	public void everySpriteFileOpens() throws Exception {
		for (java.lang.reflect.Field f : R.raw.class.getFields()) {
			if (!f.getName().endsWith("_"))
				continue;
			SpriteV1 sprite = new SpriteV1(RuntimeEnvironment.getApplication(), f.getInt(null));
			assertTrue(f.getName(), sprite.bitmap != null && sprite.frames.length > 0
					&& sprite.numOfFramesInAction.length > 0 && sprite.numOfFramesInAction[0] > 0);
		}
	}

	static void check(View root, int id, Class<?> type) {
		View found = root.findViewById(id);
		assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(found));
	}
}
