package com.jaldenor.android.weedfarmer;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app against a new stand-in server, through an AppDriver. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	protected GameServer server;
	protected AppDriver app;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		app = new AppDriver();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
