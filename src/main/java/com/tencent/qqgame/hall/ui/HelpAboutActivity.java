/*
 * Help and about screen with three states: a menu listing the two entries, and two pages that each
 * show a bundled HTML asset in a WebView. showContentView re-inflates the layout for each state
 * and records it in status. onKeyDown reads status, so Back from a page returns to the menu
 * instead of leaving. A game event message closes the screen and returns to the game.
 */
package com.tencent.qqgame.hall.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.qqgame.hall.common.AActivity;
import com.tencent.qqgame.hall.common.IGameView;
import com.tencent.qqgame.hall.common.Report;

import tencent.qqgame.lord.R;

/**
 * 帮助关于活动。
 */
public class HelpAboutActivity extends AActivity implements AdapterView.OnItemClickListener{
    /**
     * Static, but rebuilt from resources in each onCreate before the menu is shown.
     */
    private static String [] menu = null;
    
    private int status = 0;
    private final static int STATUS_MENU = 0;
    private final static int STATUS_HELP = 1;
    private final static int STATUS_ABOUT = 2;
    
    /**
     * 消息处理。
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Closes this screen, then GameActivity.back2Game returns to the game.
            case IGameView.MSG_2HALL_GAME_EVENT:
                finish();
                GameActivity.back2Game(this);
                break;
        }
        
    }
    
    /**
     * 显示对应状态的界面。
     * @param newStatus 新的状态
     */
    private void showContentView(int newStatus){
    	// Each state change calls setContentView, so views found before the change are replaced by
    	// new ones.
    	status = newStatus;
    	 if(STATUS_MENU == status){
 			setContentView(R.layout.layout_helpabout_menu);
 	        ViewGroup topLayout = (ViewGroup)findViewById(R.id.lTopLayout);
 	       setBackgroudDrawable(res, topLayout);
 	       setToolbarTitle(res.getString(R.string.helpabout_menu_menu));
 	        
            ListView lv = (ListView) this.findViewById(R.id.helpabout_lv_menu);   
            // The order of the strings in menu fixes which position onItemClick treats as help.
            lv.setAdapter( new ArrayAdapter(this, android.R.layout.simple_list_item_1, menu) );
            lv.setOnItemClickListener(this);      
         }else if(STATUS_HELP == status || STATUS_ABOUT == status){
        	 setContentView(R.layout.layout_help);
        	 
        	 WebView helpView = (WebView) this.findViewById(R.id.help_webview_helpView);
        	 if(STATUS_HELP == status){
        		 setToolbarTitle(res.getString(R.string.helpabout_menu_help));
        		 helpView.loadUrl("file:///android_asset/help.html");
        	 }else if(STATUS_ABOUT == status){
        		 setToolbarTitle(res.getString(R.string.helpabout_menu_about));
        		 helpView.loadUrl("file:///android_asset/about.html");
        	 }
         }
    }

    /**
     * 活动创建。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        menu = new String [] {
           res.getString(R.string.helpabout_menu_help),
           res.getString(R.string.helpabout_menu_about)
        };

        showContentView(STATUS_MENU);
        ViewGroup topLayout =  (ViewGroup) this.findViewById(R.id.lTopLayout);
 		setBackgroudDrawable(res,topLayout);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is help; any other position opens about.
        if(0 == position)
        	showContentView(STATUS_HELP);
        else
        	showContentView(STATUS_ABOUT);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Click Key Back
		case KeyEvent.KEYCODE_BACK:
			Report.keyBackHitInHallNum++;
			// Back from a page is consumed and shows the menu; from the menu it falls through to
			// the base class.
			if(status == STATUS_HELP || status == STATUS_ABOUT){
				showContentView(STATUS_MENU);
				return true;
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

}
