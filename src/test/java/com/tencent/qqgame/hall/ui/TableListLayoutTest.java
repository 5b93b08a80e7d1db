package com.tencent.qqgame.hall.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tencent.qqgame.hall.ui.controls.TableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tencent.qqgame.lord.R;

/** 牌桌列表布局：滚动区是 TableScrollView，唯一的子控件是 TableLayout */
@RunWith(RobolectricTestRunner.class)
public class TableListLayoutTest {

	@Test
	public void tableListLayoutInflates() {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.layout_table_list, null);
		HallLayoutsTest.check(v, R.id.rlTableList, RelativeLayout.class);
		HallLayoutsTest.check(v, R.id.svTableList, TableScrollView.class);
		HallLayoutsTest.check(v, R.id.tlTableList, TableLayout.class);
		HallLayoutsTest.check(v, R.id.table_btn_quickplay, Button.class);
		HallLayoutsTest.check(v, R.id.toolbar_tv_title, TextView.class);
	}
}
