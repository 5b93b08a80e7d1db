/*
 * Caches an account row's label and delete button, finding each under base on the first request
 * and reusing it after that.
 */
package com.tencent.qqgame.hall.ui.controls;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import tencent.qqgame.lord.R;

public class ViewWrapperListAccount {
	View base;
	TextView label = null;
	ImageButton icon = null;

	public ViewWrapperListAccount(View base) {
		this.base = base;
	}

	/**
	 * Returns the row's delete button, which is kept in the field named icon.
	 */
	public ImageButton getButton() {
		if (icon == null) {
			icon = (ImageButton) base.findViewById(R.id.imgView_delete);
		}
		return icon;
	}

	public TextView getLabel() {
		if (label == null) {
			label = (TextView) base.findViewById(R.id.tv_account_name);
		}
		return label;
	}
}
