package com.sydatro.consignee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does (README): the launcher activity under Robolectric, run for
 * -Dseconds (6 by default), printing each screen it reaches. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost(false);
		host.launch();
		String[] shown = { "" };
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 6);
		do {
			shown[0] = host.describe();
			System.out.println(shown[0]);
		} while (host.run(end - System.currentTimeMillis(), () -> !host.describe().equals(shown[0])));
		host.close();
	}
}
