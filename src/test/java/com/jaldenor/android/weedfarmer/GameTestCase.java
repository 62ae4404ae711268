package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each test runs the app against a new stand-in server, through an AppDriver. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	protected GameServer server;
	protected AppDriver app;
	private String port;

	@Before
	public void startServer() throws Exception {
		server = new GameServer();
		port = System.getProperty("http.proxyPort");
		app = new AppDriver();
	}

	/** From the main menu, makes an account through Options; ends back at the main menu. */
	protected void login(String account, String password) {
		if (!(app.top() instanceof MainMenu))
			app.start(MainMenu.class);
		app.click(R.id.OptionsButton);
		app.type(R.id.AccountNameEdit, account);
		app.type(R.id.PasswordEdit, password);
		app.click(R.id.SubmitAccountNameButton);
	}

	/** A new account and a new nickname, selected: ends on the street. */
	protected void newPlayer(String nickname) {
		login("account-" + nickname, "secret");
		app.click(R.id.StartGameButton);
		app.type(R.id.slotOne, nickname);
		app.click(R.id.SlotOneAddDeleteButton);
		app.click(R.id.SlotOneSelectButton);
	}

	/** Taps a button and gives the screen it starts, without opening that screen. */
	protected Class<?> startedBy(int id) throws ClassNotFoundException {
		app.view(id).performClick();
		return Class.forName(shadowOf(app.top()).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Taps a row twice: the first tap selects it, and redraws open nothing; the second opens its dialog. */
	protected void open(int listId, int position) {
		app.item(listId, position);
		Activity screen = app.top();
		((ListView) app.view(listId)).invalidateViews();
		app.settle();
		assertSame(screen, app.top());
		app.item(listId, position);
	}

	/** The dialog that a list opened is closed with OK, and the list redraws its rows as scrolling does. */
	protected void closeAndRedraw(int listId) {
		app.click(R.id.btnOK);
		((ListView) app.view(listId)).invalidateViews();
		app.settle();
	}

	/** Cuts the client off the server, as a lost network does, or joins it again. */
	protected void online(boolean up) {
		System.setProperty("http.proxyPort", up ? port : "1");
	}

	/** Selects a row, loses the network, and taps the row again: its dialog says that its load failed. */
	protected void openOffline(int listId, int position) {
		app.item(listId, position);
		online(false);
		app.item(listId, position);
		assertLoadFailureShown();
	}

	/** A load that failed said so, once. */
	protected void assertLoadFailureShown() {
		assertEquals("Failed to Load XML", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	/** The drawable resource that an ImageView shows. */
	protected int image(int id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	/** The rows that a list shows, each as its map of values. */
	protected Map<?, ?> row(int listId, int position) {
		return (Map<?, ?>) ((ListView) app.view(listId)).getAdapter().getItem(position);
	}

	protected int rows(int listId) {
		ListAdapter adapter = ((ListView) app.view(listId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	protected String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
