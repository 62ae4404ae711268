/*
 * Robolectric tests of the street and farm screens. They check which screen each button starts,
 * how buying a property changes the farm button and the cash, the real estate office's load
 * failures, the farm's plant counts and the grow club's chat. A new player starts with 1000 cash,
 * so the tests use one property it can afford, Property 317 at 900, and one it can't, Property 302
 * at 2500.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StreetTest extends GameTestCase {

	@Test
	public void streetButtonsOpenTheirScreens() throws Exception {
		newPlayer("GreenThumb");
		assertEquals(WeedMarketMain.class, startedBy(R.id.WeedMarketButton));
		assertEquals(SeedExchangeMain.class, startedBy(R.id.SeedExchangeButton));
		assertEquals(GrowStoreMain.class, startedBy(R.id.GrowStoreButton));
		assertEquals(GrowClubMain.class, startedBy(R.id.GrowClubButton));
		assertEquals(RealestateMain.class, startedBy(R.id.RealEstateOfficeButton));
		assertEquals(MyFarmMain.class, startedBy(R.id.NBMyFarmButton));
		assertEquals(WeedMarketMain.class, startedBy(R.id.NBWeedMarketButton));
		assertEquals(SeedExchangeMain.class, startedBy(R.id.NBSeedExchangeButton));
		assertEquals(GrowStoreMain.class, startedBy(R.id.NBGrowStoreButton));
		assertEquals(GrowClubMain.class, startedBy(R.id.NBGrowClubButton));
		assertEquals(RealestateMain.class, startedBy(R.id.NBRealEstateOfficeButton));
	}

	@Test
	public void theFarmButtonFollowsTheNumberOfTrays() {
		newPlayer("GreenThumb");
		// A new player's farm has one plant tray, which makes only the first farm button
		// clickable.
		assertTrue(app.view(R.id.MyFarmButtonOne).isClickable());
		assertFalse(app.view(R.id.MyFarmButtonTwo).isClickable());
		app.click(R.id.RealEstateOfficeButton);
		// Property 317 has two plant trays, so after it is bought the second farm button takes
		// over.
		app.click(R.id.Property317Button);
		app.click(R.id.btnOK);
		app.back();
		assertTrue(app.top() instanceof StreetMain);
		assertFalse(app.view(R.id.MyFarmButtonOne).isClickable());
		assertTrue(app.view(R.id.MyFarmButtonTwo).isClickable());
		app.click(R.id.MyFarmButtonTwo);
		assertTrue(app.top() instanceof MyFarmMain);
	}

	@Test
	public void realEstateSaysThatTheServerWasNotReached() {
		newPlayer("GreenThumb");
		app.click(R.id.RealEstateOfficeButton);
		// Going offline after the office has loaded makes both the property's info and its
		// purchase fail.
		online(false);
		app.click(R.id.Property317Button);
		assertLoadFailureShown();
		app.click(R.id.btnOK);
		assertLoadFailureShown();
	}

	@Test
	public void farmShowsItsCountsAndOpensItsRooms() throws Exception {
		newPlayer("GreenThumb");
		app.click(R.id.NBMyFarmButton);
		assertEquals("0", text(R.id.TotalPlants_Count_Cell));
		app.click(R.id.GerminationTrayButton);
		// One pick of the first variety serves both slots, so two Northern Lights seeds are
		// planted and counted.
		app.item(R.id.SeedInventoryList, 0);
		app.click(R.id.GermTraySlot_01_01);
		app.click(R.id.GermTraySlot_01_02);
		app.click(R.id.BackButton);
		assertEquals("2", text(R.id.Germinating_Count_Cell));
		assertEquals("0", text(R.id.Seedlings_Count_Cell));
		assertEquals("2", text(R.id.TotalPlants_Count_Cell));
		assertEquals(GerminationTrayMain.class, startedBy(R.id.GerminationTrayButton));
		assertEquals(SeedlingTrayMain.class, startedBy(R.id.SeedlingsButton));
		assertEquals(PlotMain.class, startedBy(R.id.GrowRoomButton));
		assertEquals(SeedBankMain.class, startedBy(R.id.SeedBankButton));
		assertEquals(WeedStorageMain.class, startedBy(R.id.WeedStorageButton));
		assertEquals(SupplyStorageMain.class, startedBy(R.id.SupplyStorageButton));
		app.click(R.id.ReturnToStreetButton);
		assertTrue(app.top() instanceof StreetMain);
	}

	@Test
	public void propertyIsShownAndBoughtWithEnoughCash() {
		newPlayer("GreenThumb");
		app.click(R.id.RealEstateOfficeButton);
		app.click(R.id.Property317Button);
		assertEquals("Property 317", text(R.id.PropertyNameText));
		// Property 317 has room for 8 plants in 2 trays at 900, and buying it leaves 1000 - 900 =
		// 100.
		assertEquals("8", text(R.id.NumPlantsText));
		assertEquals("2", text(R.id.MaxNumTraysText));
		assertEquals("$900", text(R.id.UnitPriceText));
		app.click(R.id.btnOK);
		assertTrue(app.top() instanceof RealestateMain);
		assertEquals("100", text(R.id.CashDisplayValue));
	}

	@Test
	public void propertyIsNotBoughtWithoutTheCash() {
		newPlayer("GreenThumb");
		app.click(R.id.RealEstateOfficeButton);
		// Property 302 costs 2500, more than the 1000 cash, so the dialog stays open with the
		// note, and Cancel leaves the cash as it was.
		app.click(R.id.Property302Button);
		app.click(R.id.btnOK);
		assertTrue(app.top() instanceof RealEstateDialog);
		assertEquals("Not enough cash to buy this property.", text(R.id.AvailableNoteText));
		app.click(R.id.btnCancel);
		assertEquals("1000", text(R.id.CashDisplayValue));
		app.click(R.id.NBMyFarmButton);
		assertTrue(app.top() instanceof MyFarmMain);
	}

	@Test
	public void chatLineIsPostedAndListed() {
		newPlayer("GreenThumb");
		app.click(R.id.GrowClubButton);
		assertEquals(0, rows(R.id.ChatLogList));
		// Sending with an empty edit text posts nothing.
		app.click(R.id.SendChatButton);
		assertEquals(0, rows(R.id.ChatLogList));

		app.click(R.id.chatEditText);
		// The ampersand checks that the text comes back whole through the query and the XML
		// answer. After sending, the edit text is cleared.
		app.type(R.id.chatEditText, "hello & welcome");
		app.click(R.id.SendChatButton);
		assertEquals(1, rows(R.id.ChatLogList));
		assertEquals("GreenThumb", row(R.id.ChatLogList, 0).get("Nickname"));
		assertEquals("hello & welcome", row(R.id.ChatLogList, 0).get("Chattext"));
		assertEquals("", text(R.id.chatEditText));
	}
}
