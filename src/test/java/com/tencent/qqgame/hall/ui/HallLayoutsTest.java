/*
 * Loads every raw resource whose name ends in an underscore as a SpriteV1 and checks that it has a
 * bitmap, frames and at least one frame in action 0.
 */
package com.tencent.qqgame.hall.ui;

import static org.junit.Assert.assertTrue;

import com.tencent.qqgame.hall.common.SpriteV1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tencent.qqgame.lord.R;

/** 精灵文件都能打开 */
@RunWith(RobolectricTestRunner.class)
public class HallLayoutsTest {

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
}
