/*
 * Robolectric tests of the main menu's buttons, the screen-size check that each game screen makes,
 * the menu's network check, the guide's web page and the movable list row. Most screens are
 * started through the app driver; a few are built with Robolectric.setupActivity. Results are read
 * from Robolectric shadows.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends GameTestCase {

	/**
	 * Clicks the button and compares the class of the activity that the click launched.
	 * getNextStartedActivity takes that intent off the shadow's queue, so each later call sees
	 * only its own launch.
	 */
	private void assertStarts(MainMenu menu, int buttonId, Class<?> screen) {
		menu.findViewById(buttonId).performClick();
		assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachMenuButtonStartsItsScreen() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		assertStarts(menu, R.id.StartGameButton, NickNameHome.class);
		assertStarts(menu, R.id.HowtoPlayButton, WebViewer.class);
		assertStarts(menu, R.id.OptionsButton, MyAccountMain.class);
	}

	/**
	 * Under the w400dp-h700dp qualifier, the assertions expect each listed screen to refuse the
	 * device with a dialog. MyAccountMain instead finishes itself and shows the same text as a
	 * toast.
	 */
	@Test
	@Config(qualifiers = "w400dp-h700dp")
	public void everyScreenSaysAnUnsupportedDeviceIsNotSupported() {
		Class<?>[] screens = { NickNameHome.class, StreetMain.class, MyFarmMain.class, RealestateMain.class,
				GrowClubMain.class, SeedExchangeMain.class, SeedBankMain.class, GerminationTrayMain.class,
				SeedlingTrayMain.class, PlotMain.class, PlantDetail.class, GrowStoreMain.class,
				SupplyStorageMain.class, WeedMarketMain.class, WeedStorageMain.class };
		for (Class<?> screen : screens) {
			app.start(screen.asSubclass(android.app.Activity.class));
			// The screen's class name is the assertion's message, so a failure names the screen
			// that showed no dialog.
			assertEquals(screen.getName(), "This device is not supported.", shadowOf(app.dialog()).getMessage().toString());
		}
		assertTrue(Robolectric.setupActivity(MyAccountMain.class).isFinishing());
		assertEquals("This device is not supported.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkCheckIsQuietWhileTheServerAnswers() {
		app.start(MainMenu.class);
		assertNull(app.dialog());
	}

	@Test
	public void networkCheckShowsTheServerErrorWhenTheServerIsDown() {
		// Stopping the server before the menu starts makes the menu's network check fail with the
		// server error.
		server.stop();
		app.start(MainMenu.class);
		AlertDialog dialog = app.dialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("server issue"));
		assertEquals("Network Error", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
	}

	@Test
	public void guideLoadsItsPage() {
		WebViewer viewer = app.start(WebViewer.class);
		WebView web = (WebView) viewer.findViewById(R.id.web_holder);
		assertEquals("http://www.game-portal.example/mobile/guides.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Joins the adapter's items with single spaces, for example "Apple Grape Orange".
	 */
	private String order(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(list.getAdapter().getItem(i)).append(' ');
		return b.toString().trim();
	}

	/**
	 * Moving the selected row swaps it with its neighbour, and the selection follows it. Grape,
	 * selected at 2 and moved up, lands at 1. Moved up twice from 1, it stops at 0, so the second
	 * move changes nothing. Moved down, it returns to 1.
	 */
	@Test
	public void selectedRowMovesUpAndDown() {
		app.start(SelectedActivity.class);
		ListView list = (ListView) app.view(R.id.listExample);
		SelectedAdapter adapter = (SelectedAdapter) list.getAdapter();
		app.click(R.id.btnMoveDown);
		assertEquals("Apple Orange Grape", order(list));
		app.item(R.id.listExample, 2);
		app.click(R.id.btnMoveUp);
		assertEquals("Apple Grape Orange", order(list));
		assertEquals(1, adapter.getSelectedPosition());
		app.click(R.id.btnMoveUp);
		app.click(R.id.btnMoveUp);
		assertEquals("Grape Apple Orange", order(list));
		app.click(R.id.btnMoveDown);
		assertEquals("Apple Grape Orange", order(list));
		assertEquals(1, adapter.getSelectedPosition());
	}
}
