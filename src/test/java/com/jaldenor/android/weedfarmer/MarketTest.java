/*
 * Robolectric tests of buying and selling supplies and weed, of the storage screens' info dialogs,
 * and of what the market and storage screens show when the server can't be reached. Each test
 * makes a new player and drives the screens through the app driver and the base class's row, text
 * and dialog helpers. The expected cash and counts follow the catalog prices and a new player's
 * starting stock.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarketTest extends GameTestCase {

	@Test
	public void suppliesAreBoughtAndSold() {
		newPlayer("Green Thumb");
		app.click(R.id.GrowStoreButton);
		// Buy-list row 3 is the Grow Light at 100. Buying one leaves 2 in stock, shown at
		// sell-list row 1, and 1000 cash less 100 gives 900.
		open(R.id.ItemBuyList, 3);
		assertTrue(app.top() instanceof SupplyMerchantDialog);
		assertEquals("Grow Light", text(R.id.SupplyNameText));
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnOK);
		assertEquals("Grow Light", row(R.id.ItemSellList, 1).get("SupplyName"));
		assertEquals("2", row(R.id.ItemSellList, 1).get("Amount"));
		assertEquals("900", text(R.id.CashDisplayValue));

		// Selling both Grow Lights at 100 each raises the cash to 1100. The emptied row is
		// removed, so Fertilizer Type 1 moves up to row 1.
		open(R.id.ItemSellList, 1);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnOK);
		assertEquals("Blower", row(R.id.ItemSellList, 0).get("SupplyName"));
		assertEquals("Fertilizer Type 1", row(R.id.ItemSellList, 1).get("SupplyName"));
		assertEquals("1100", text(R.id.CashDisplayValue));

		// Neither Cancel nor Back sells anything: the Blower's count stays at 1 and the cash at
		// 1100.
		open(R.id.ItemSellList, 0);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnCancel);
		open(R.id.ItemSellList, 0);
		app.click(R.id.btnPlusOnes);
		app.back();
		assertTrue(app.top() instanceof GrowStoreMain);
		assertEquals("1", row(R.id.ItemSellList, 0).get("Amount"));
		assertEquals("1100", text(R.id.CashDisplayValue));
	}

	@Test
	public void marketScreensSayThatTheServerWasNotReached() {
		newPlayer("GreenThumb");
		app.click(R.id.GrowStoreButton);
		openOffline(R.id.ItemBuyList, 0);
		app.click(R.id.btnOK);
		online(true);
		app.click(R.id.NBWeedMarketButton);
		openOffline(R.id.WeedBuyList, 0);
		app.click(R.id.btnOK);
		assertTrue(app.top() instanceof WeedMarketMain);

		online(true);
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.SupplyStorageButton);
		openOffline(R.id.SupplyList, 0);
		app.click(R.id.btnOK);
		app.click(R.id.BackButton);
		app.click(R.id.SupplyStorageButton);
		// Supply storage is reopened before online(true), so its own load shows the failure.
		assertLoadFailureShown();
		online(true);
		app.click(R.id.BackButton);
		app.click(R.id.WeedStorageButton);
		openOffline(R.id.WeedList, 0);
	}

	@Test
	public void supplyStorageShowsASuppliesInfo() {
		newPlayer("GreenThumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.SupplyStorageButton);
		open(R.id.SupplyList, 1);
		assertTrue(app.top() instanceof SupplyInfoDialog);
		assertEquals("Grow Light", text(R.id.SupplyNameText));
		assertEquals("Light", text(R.id.StatModifiedText));
		closeAndRedraw(R.id.SupplyList);
		assertTrue(app.top() instanceof SupplyStorageMain);
	}

	@Test
	public void weedIsBoughtAndSoldButNotBeyondTheOuncesHeld() {
		newPlayer("Green Thumb");
		app.click(R.id.WeedMarketButton);
		// Blue Dream sells for 30 an ounce, so two ounces cost $60 and leave 940 of the 1000. The
		// player then holds 2 oz each of Northern Lights and Blue Dream.
		open(R.id.WeedBuyList, 1);
		assertEquals("Blue Dream", text(R.id.WeedNameText));
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		assertEquals("$60", text(R.id.TransactionTotalPriceText));
		app.click(R.id.btnOK);
		assertEquals("2/oz", row(R.id.WeedSellList, 1).get("Available"));
		assertEquals("940", text(R.id.CashDisplayValue));

		open(R.id.WeedSellList, 0);
		assertEquals("2", text(R.id.QuantityText));
		// Three is more than the 2 oz of Northern Lights held, so the sale is refused and stock
		// and cash stay as they were.
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnOK);
		assertEquals("2/oz", row(R.id.WeedSellList, 0).get("Available"));
		assertEquals("940", text(R.id.CashDisplayValue));

		// One ounce sells at 25, leaving 1/oz and 940 + 25 = 965.
		open(R.id.WeedSellList, 0);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnOK);
		assertEquals("1/oz", row(R.id.WeedSellList, 0).get("Available"));
		assertEquals("965", text(R.id.CashDisplayValue));
	}

	@Test
	public void weedStorageShowsAVarietysInfo() {
		newPlayer("GreenThumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.WeedStorageButton);
		open(R.id.WeedList, 0);
		assertTrue(app.top() instanceof WeedInfoDialog);
		// A new player holds 2 oz of Northern Lights, whose weed sells at $25 an ounce.
		assertEquals("Northern Lights", text(R.id.WeedNameText));
		assertEquals("2", text(R.id.QuantityText));
		assertEquals("$25 /oz", text(R.id.UnitPriceText));
		closeAndRedraw(R.id.WeedList);
		assertTrue(app.top() instanceof WeedStorageMain);
	}
}
