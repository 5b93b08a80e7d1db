package com.tencent.qqgame.hall.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import stub.StubServer;
import tencent.qqgame.lord.R;

/**
 * 启动程序（宿主部分）：在127.0.0.1起替身服务器，ProxyUrl指向它，打开登录界面存成target/start-login.png；
 * 给了帐号（-Dstart.account、-Dstart.password）就登录，把到达的分区列表存成target/start-zones.png。
 * 类名不合surefire的测试类名，只在 mvn -B test -Dtest=StartRunner 时运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		StubServer stub = StubServer.start(0, 0);
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("ProxyUrl", Context.MODE_PRIVATE)
					.edit().putString("KEY_ProxyUrl", stub.getBaseUrl()).commit();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			shoot(login, "target/start-login.png");
			String account = System.getProperty("start.account", "");
			if (account.length() == 0)
				return;

			((EditText) login.findViewById(R.id.login_edit_account)).setText(account);
			((EditText) login.findViewById(R.id.login_edit_pwd)).setText(System.getProperty("start.password", ""));
			login.findViewById(R.id.login_btn_login).performClick();
			long end = System.currentTimeMillis() + 60000;
			while (null == shadowOf(login).peekNextStartedActivity()) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (null != dialog && dialog.isShowing())
					fail("login refused: " + shadowOf(dialog).getMessage());
				assertTrue("no zone list within 60 s", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			Intent next = shadowOf(login).getNextStartedActivity();
			shoot(Robolectric.buildActivity(HallListActivity.class, next).setup().get(), "target/start-zones.png");
		} finally {
			stub.stop();
		}
	}

	/** 把界面按320x480画进图片 */
	static void shoot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
	}
}
