/*
 * Launches the app through AppHost with its flag false and no account saved, expects GuideActivity
 * first, then waits for LoginActivity and compares the texts that describe() joins with " | " for
 * that screen.
 */
package com.sydatro.consignee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydatro.consignee.activity.GuideActivity;
import com.sydatro.consignee.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsGuideThenLoginWithoutSavedAccount() throws Exception {
		AppHost host = new AppHost(false);
		assertTrue(host.launch() instanceof GuideActivity);
		host.await(LoginActivity.class);
		assertEquals("LoginActivity | 手机号 | 密码 | 记住密码 | 登录 | 注册 | 忘记密码", host.describe());
		host.close();
	}
}
