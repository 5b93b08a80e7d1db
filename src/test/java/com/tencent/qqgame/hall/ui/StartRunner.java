/*
 * Starts the stub server and saves the login screen as a PNG. When the start.account system
 * property is set, it also logs in with start.password and saves the zone list that it reaches.
 */
package com.tencent.qqgame.hall.ui;

import static com.tencent.qqgame.StubSession.shownDialog;
import static com.tencent.qqgame.StubSession.typeAccountAndLogIn;
import static com.tencent.qqgame.StubSession.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import com.tencent.qqgame.StubSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StubServer;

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
		StubServer stub = StubSession.start();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			shoot(login, "target/start-login.png");
			String account = System.getProperty("start.account", "");
			// With no account set, only the login screenshot is taken; finally still stops the
			// stub.
			if (account.length() == 0)
				return;

			typeAccountAndLogIn(login, account, System.getProperty("start.password", ""));
			// Fails at once with the dialog's message if a refusal dialog appears, instead of
			// waiting until waitFor gives up.
			waitFor("zone list", () -> {
				if (null != shadowOf(login).peekNextStartedActivity())
					return true;
				AlertDialog refusal = shownDialog();
				if (null != refusal)
					fail("login refused: " + shadowOf(refusal).getMessage());
				return false;
			});
			Intent next = shadowOf(login).getNextStartedActivity();
			// The zone list is built straight from the intent the login screen started, then saved
			// as an image.
			shoot(Robolectric.buildActivity(HallListActivity.class, next).setup().get(), "target/start-zones.png");
		} finally {
			StubSession.stop(stub);
		}
	}

	/** 把界面按320x480画进图片 */
	static void shoot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// An exact 320x480 size matches the mdpi qualifier, where 320x480 dp is 320x480 px.
		root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + file);
	}
}
