/*
 * Robolectric tests of the account and nickname screens, driven through AppDriver by helpers from
 * GameTestCase against a fresh server for each test. They read saved state straight from the
 * WeedFarmerPrefs shared preferences and clear those preferences to act as a second phone. They
 * check toasts, dialog titles, button states and which activity is on top.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTestCase {

	/**
	 * A key that was never saved reads as an empty string, so tests assert "" for absence.
	 */
	private String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WeedFarmerPrefs", Context.MODE_PRIVATE).getString(key, "");
	}

	/** Another phone: nothing saved. */
	private void newDevice() {
		// Only local preferences are cleared, so the server still knows any account made earlier
		// in the test.
		RuntimeEnvironment.getApplication().getSharedPreferences("WeedFarmerPrefs", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private String dialogTitle() {
		return ((TextView) shadowOf(app.dialog()).getCustomTitleView()).getText().toString();
	}

	@Test
	public void newAccountThenTheSameLoginAgain() {
		login("grower", "secret");
		assertEquals("New Account Created", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof MainMenu);
		// A first login creates the account and saves a non-empty key under WFKeyV2.
		String key = pref("WFKeyV2");
		assertNotEquals("", key);

		app.click(R.id.OptionsButton);
		assertEquals("grower", text(R.id.AccountNameEdit));
		// Once an account exists, typing does not change the name field and its submit button is
		// disabled.
		app.type(R.id.AccountNameEdit, "other");
		assertEquals("grower", text(R.id.AccountNameEdit));
		assertFalse(app.view(R.id.SubmitAccountNameButton).isEnabled());
		app.click(R.id.BacktoOptionsButton);

		// A login from a cleared phone must bring back the same key, not a new one.
		newDevice();
		login("grower", "secret");
		assertEquals("Successful Login", ShadowToast.getTextOfLatestToast());
		assertEquals(key, pref("WFKeyV2"));
	}

	@Test
	public void wrongPasswordShowsTheAccountDialogAndSavesNothing() {
		login("grower", "secret");
		newDevice();
		// A wrong password shows the error dialog, leaves the options screen on top and saves no
		// key.
		login("grower", "wrong");
		assertEquals("Weed Farmer Accountname Error", dialogTitle());
		assertTrue(app.top() instanceof MyAccountMain);
		assertEquals("", pref("WFKeyV2"));
	}

	@Test
	public void nicknameIsAddedAndSelected() {
		login("grower", "secret");
		app.click(R.id.StartGameButton);
		app.type(R.id.slotOne, "GreenThumb");
		app.click(R.id.SlotOneAddDeleteButton);
		assertEquals("Delete", text(R.id.SlotOneAddDeleteButton));
		assertTrue(app.view(R.id.SlotOneSelectButton).isEnabled());
		assertFalse(app.view(R.id.SlotTwoSelectButton).isEnabled());

		app.click(R.id.SlotOneSelectButton);
		assertTrue(app.top() instanceof StreetMain);
		assertEquals("GreenThumb", pref("CurrentNickname"));
		app.back();
		assertEquals("GreenThumb", text(R.id.currentNickname));
	}

	@Test
	public void takenOrEmptyNicknameShowsTheNicknameDialog() {
		login("first", "secret");
		app.click(R.id.StartGameButton);
		app.type(R.id.slotOne, "GreenThumb");
		app.click(R.id.SlotOneAddDeleteButton);
		app.type(R.id.slotTwo, "Bud");
		// With the network cut, adding a nickname fails and the button still reads Add. After
		// reconnecting, an empty name shows the nickname error.
		online(false);
		app.click(R.id.SlotTwoAddDeleteButton);
		assertEquals("Add", text(R.id.SlotTwoAddDeleteButton));
		online(true);
		app.type(R.id.slotTwo, "");
		app.click(R.id.SlotTwoAddDeleteButton);
		assertEquals("Weed Farmer Nickname Error", dialogTitle());
		assertEquals("Add", text(R.id.SlotTwoAddDeleteButton));

		// A second account may not take a nickname that the first account already holds.
		app.back();
		newDevice();
		login("second", "secret");
		app.click(R.id.StartGameButton);
		app.type(R.id.slotOne, "GreenThumb");
		app.click(R.id.SlotOneAddDeleteButton);
		assertEquals("Weed Farmer Nickname Error", dialogTitle());
		assertFalse(app.view(R.id.SlotOneSelectButton).isEnabled());
	}

	@Test
	public void nicknameIsDeletedOnlyWhenConfirmed() {
		login("grower", "secret");
		app.click(R.id.StartGameButton);
		app.type(R.id.slotOne, "GreenThumb");
		app.click(R.id.SlotOneAddDeleteButton);

		// Tapping Delete on a filled slot opens ConfirmDelete. Cancelling or pressing back both
		// keep the nickname, as reopening the nickname screen shows.
		app.click(R.id.SlotOneAddDeleteButton);
		assertTrue(app.top() instanceof ConfirmDelete);
		app.click(R.id.btnCancel);
		app.click(R.id.SlotOneAddDeleteButton);
		app.back();
		assertTrue(app.top() instanceof NickNameHome);
		app.back();
		app.click(R.id.StartGameButton);
		assertEquals("GreenThumb", text(R.id.slotOne));

		app.click(R.id.SlotOneAddDeleteButton);
		app.click(R.id.btnDelete);
		assertTrue(app.top() instanceof NickNameHome);
		assertEquals("", text(R.id.slotOne));
		assertEquals("Add", text(R.id.SlotOneAddDeleteButton));
	}

	@Test
	public void topBarShowsTheNicknamesCashAndSkill() {
		// A new player starts with 1000 cash and grower skill 1.
		newPlayer("GreenThumb");
		assertEquals("1000", text(R.id.CashDisplayValue));
		assertEquals("1", text(R.id.GrowerSkillDisplayValue));
	}

	@Test
	public void testScreenListsSeedTypesAndFetchesAKey() {
		app.start(TestTemp.class);
		app.click(R.id.SeedBankButton);
		ListView list = (ListView) app.view(R.id.SeedTypeList);
		// The seed list has one row for each seed type in the server's catalog.
		assertEquals(gameserver.Catalog.SEED_TYPES.length, list.getAdapter().getCount());
		app.click(R.id.WeedStorageButton);
		// Weed storage on this screen fetches a key and saves it under WFKey.
		assertTrue(pref("WFKey").startsWith("WF"));
	}
}
