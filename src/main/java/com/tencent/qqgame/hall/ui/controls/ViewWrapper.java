/*
 * Caches a hall row's child views: each getter looks up its view under base on the first call and
 * returns the stored reference afterwards, so repeated access skips findViewById.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tencent.qqgame.lord.R;

public class ViewWrapper {
	View base;
	View button = null;
	ImageView icon = null;
	TextView hallName = null;
	TextView number = null;

	/**
	 * If an id is not found, the getter returns null and searches again on the next call.
	 */
	public ViewWrapper(View base) {
		this.base = base;
	}

	public View getButton() {
		if (button == null) {
			button = base.findViewById(R.id.btn_hall);
		}
		return button;
	}

	public TextView getHallName() {
		if (hallName == null) {
			hallName = (TextView) base.findViewById(R.id.tv_hall_name);
		}
		return hallName;
	}

	public ImageView getIcon() {
		if (icon == null) {
			icon = (ImageView) base.findViewById(R.id.icon_hall);
		}
		return icon;
	}

	public TextView getNumber() {
		if (number == null) {
			number = (TextView) base.findViewById(R.id.tv_hall_number);
		}
		return number;
	}
}
