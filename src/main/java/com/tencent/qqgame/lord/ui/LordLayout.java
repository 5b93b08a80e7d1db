/*
 * Builds the game screen as a relative layout that stacks a full-size LordSurface with a hidden
 * single-line text field over its top-left area. The field is published through the static
 * ChatDialog.chatInput so the chat dialog can read what was typed. Its whole contents are selected
 * when it gains focus. Receive-handle lookups and posted messages are passed straight through to
 * the surface.
 */
package com.tencent.qqgame.lord.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.qqgame.common.ConstSet;
import com.tencent.qqgame.common.Player;
import com.tencent.qqgame.common.Table;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.protocol.IReceiveGameMessageHandle;
import com.tencent.qqgame.hall.protocol.ISendGameMessageHandle;
import com.tencent.qqgame.lord.ui.control.ChatDialog;

public class LordLayout extends RelativeLayout implements IGameView,
		View.OnFocusChangeListener {
	private LordSurface gameView;
	
	private EditText etChatInput = null;
	
	public LordLayout(Activity context, Handler handle,
			ISendGameMessageHandle sendHandle, Table table, Player player,
			long uin, boolean isSpectator) {
		super(context);
		setBackgroundDrawable(null);
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		gameView = new LordSurface(context, handle, sendHandle, table, player,
				uin, isSpectator);
		// The id 1 is what the ALIGN_TOP and ALIGN_LEFT rules below refer to, so changing one
		// without the other detaches the input from the surface.
		gameView.setId(1);
		addView(gameView, lp1);
		
		
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(ALIGN_TOP, 1);
		lp2.addRule(ALIGN_LEFT, 1);
		
		// Half the animation x offset is the same shift ChatDialog applies to its panel and list
		// rectangle, so the field stays over the drawn chat panel.
		lp2.leftMargin = 82 + ConstSet.getAniXOffset()/2;
		lp2.topMargin = 60;
		  
		etChatInput = new EditText(context);
        etChatInput.setWidth(200);
        etChatInput.setHeight(38);
        // Starts GONE, so it takes no space or input until its visibility is changed elsewhere.
        etChatInput.setVisibility(View.GONE);
        etChatInput.setSingleLine();
        etChatInput.setOnFocusChangeListener(this);
        
        // A static slot, so the field of the most recently built layout is the one the chat dialog
        // reads.
        ChatDialog.chatInput = etChatInput;
        addView(etChatInput, lp2);
		
	}
	
	public  IReceiveGameMessageHandle getGameReceiveMessageHandle() {
		return gameView.getGameReceiveMessageHandle();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Selecting everything on focus makes typing replace the current text instead of appending
		// to it.
		if ( v.equals( etChatInput ) && hasFocus )
		{
			etChatInput.selectAll();
		}
	}
	
	public final void sendMessage(Message msg, boolean isHandel) {
		gameView.sendMessage(msg, isHandel);
	}
}
