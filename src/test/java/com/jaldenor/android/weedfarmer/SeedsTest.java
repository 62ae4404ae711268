/*
 * Robolectric tests of the seed exchange, the seed bank and the germination and seedling trays.
 * They cover trading seeds within the cash and stock, showing a seed's info, planting a seed,
 * trashing its sprout, and moving a grown sprout into a seedling cell. The expected numbers follow
 * the catalog and a new player's 5 Northern Lights and 3 Blue Dream seeds. The tray images follow
 * growth, in which each look at a tray moves what it holds on one stage.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeedsTest extends GameTestCase {

	@Test
	public void seedsAreBoughtAndSold() {
		newPlayer("Green Thumb");
		app.click(R.id.SeedExchangeButton);
		// Northern Lights seeds cost 10, so three come to $30. The player then has 5 + 3 = 8 seeds
		// and 1000 - 30 = 970 cash.
		open(R.id.SeedBuyList, 0);
		assertTrue(app.top() instanceof SeedMerchantDialog);
		assertEquals("Northern Lights", text(R.id.SeedNameText));
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnPlusOnes);
		assertEquals("$30", text(R.id.TransactionTotalPriceText));
		app.click(R.id.btnOK);
		assertTrue(app.top() instanceof SeedExchangeMain);
		assertEquals("8", row(R.id.SeedSellList, 0).get("Available"));
		assertEquals("970", text(R.id.CashDisplayValue));

		// One Blue Dream seed sells at 15, leaving 2 of the 3 and 970 + 15 = 985.
		open(R.id.SeedSellList, 1);
		assertEquals("Blue Dream", text(R.id.SeedNameText));
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnOK);
		assertEquals("2", row(R.id.SeedSellList, 1).get("Available"));
		assertEquals("985", text(R.id.CashDisplayValue));
	}

	@Test
	public void merchantRefusesMoreThanTheCashOrTheStock() {
		newPlayer("GreenThumb");
		app.click(R.id.SeedExchangeButton);
		// Row 2 is Sour Diesel at 20 a seed. Sixty of them cost $1200, more than the 1000 cash, so
		// nothing is bought and no third sell row appears.
		open(R.id.SeedBuyList, 2);
		for (int i = 0; i < 6; i++)
			app.click(R.id.btnPlusTens);
		assertEquals("$1200", text(R.id.TransactionTotalPriceText));
		app.click(R.id.btnOK);
		assertEquals("1000", text(R.id.CashDisplayValue));
		assertEquals(2, rows(R.id.SeedSellList));

		// These clicks end in no sale: 5 seeds and 1000 cash remain.
		open(R.id.SeedSellList, 0);
		app.click(R.id.btnPlusOnes);
		app.click(R.id.btnMinusTens);
		app.click(R.id.btnPlusTens);
		app.click(R.id.btnOK);
		assertEquals("5", row(R.id.SeedSellList, 0).get("Available"));
		assertEquals("1000", text(R.id.CashDisplayValue));
	}

	@Test
	public void seedScreensSayThatTheServerWasNotReached() {
		newPlayer("GreenThumb");
		app.click(R.id.SeedExchangeButton);
		openOffline(R.id.SeedBuyList, 0);
		app.click(R.id.btnOK);
		assertTrue(app.top() instanceof SeedExchangeMain);

		online(true);
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.SeedBankButton);
		openOffline(R.id.SeedBankList, 0);
		app.click(R.id.btnOK);
		app.click(R.id.BackButton);
		app.click(R.id.SeedlingsButton);
		assertTrue(app.top() instanceof SeedlingTrayMain);
	}

	@Test
	public void seedBankShowsASeedsInfo() {
		newPlayer("GreenThumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.SeedBankButton);
		// A new player holds two varieties, so the bank lists two rows. Row 1 is Blue Dream, with
		// 3 seeds and a weed price of 30.
		assertEquals(2, rows(R.id.SeedBankList));
		open(R.id.SeedBankList, 1);
		assertTrue(app.top() instanceof SeedInfoDialog);
		assertEquals("Blue Dream", text(R.id.SeedNameText));
		assertEquals("3", text(R.id.QuantityText));
		assertEquals("$30 /oz", text(R.id.WeedSellPriceText));
		closeAndRedraw(R.id.SeedBankList);
		assertTrue(app.top() instanceof SeedBankMain);
	}

	@Test
	public void seedIsPlantedAndItsSproutTrashed() {
		newPlayer("Green Thumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.GerminationTrayButton);
		// A new player has two germination trays, and an empty slot is drawn as step00.
		assertEquals("TRAY 1 / 2", text(R.id.TrayNumText));
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.GermTraySlot_01_01));
		app.item(R.id.SeedInventoryList, 0);
		app.click(R.id.GermTraySlot_01_01);
		// A planted seed starts at stage 1, drawn as step01, and uses one of the 5 seeds.
		assertEquals(R.drawable.cutout_germ_step01, image(R.id.GermTraySlot_01_01));
		assertEquals("4", row(R.id.SeedInventoryList, 0).get("Available"));
		app.item(R.id.SeedInventoryList, 0);
		app.click(R.id.GermTraySlot_01_02);
		assertEquals("3", row(R.id.SeedInventoryList, 0).get("Available"));

		app.click(R.id.RightTrayButton);
		assertEquals("TRAY 2 / 2", text(R.id.TrayNumText));
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.GermTraySlot_01_01));
		// Coming back to tray 1 looks at it again, which moves the sprout to stage 2, drawn as
		// step02.
		app.click(R.id.LeftTrayButton);
		assertEquals(R.drawable.cutout_germ_step02, image(R.id.GermTraySlot_01_01));

		app.click(R.id.GermTraySlot_01_01);
		assertTrue(app.top() instanceof SproutSeedlingDetailDialog);
		assertEquals("Northern Lights", text(R.id.VarietyNameText));
		app.click(R.id.btnTrash);
		assertTrue(app.top() instanceof GerminationTrayMain);
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.GermTraySlot_01_01));
	}

	@Test
	public void sproutIsPlantedIntoASeedlingCell() {
		newPlayer("Green Thumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.GerminationTrayButton);
		// Each return to the germination tray moves the Blue Dream sprout on, until it reaches the
		// last sprout stage, 4. That stage is drawn as step04 and is ready for a seedling tray.
		app.item(R.id.SeedInventoryList, 1);
		app.click(R.id.GermTraySlot_02_01);
		app.click(R.id.BackButton);
		app.click(R.id.GerminationTrayButton);
		app.click(R.id.BackButton);
		app.click(R.id.GerminationTrayButton);
		assertEquals(R.drawable.cutout_germ_step04, image(R.id.GermTraySlot_02_01));

		app.click(R.id.PlantSproutsButton);
		assertEquals(1, rows(R.id.SproutInventoryList));
		// GermTraySlot_02_01 is reported as slot 5.
		assertEquals("5", row(R.id.SproutInventoryList, 0).get("SlotNum"));
		app.item(R.id.SproutInventoryList, 0);
		app.click(R.id.SeedlingTrayCell_01_02);
		// A moved sprout starts at the first seedling stage, drawn as seedling_stage_00, and
		// leaves the list of ready sprouts.
		assertEquals(R.drawable.seedling_stage_00, image(R.id.SeedlingTrayCell_01_02));
		assertEquals(0, rows(R.id.SproutInventoryList));

		// Tray 2 of the two seedling trays is empty. A second press comes back to tray 1, where
		// looking again moves the seedling from stage 5 to 6.
		app.click(R.id.RightTrayButton);
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.SeedlingTrayCell_01_02));
		app.click(R.id.RightTrayButton);
		assertEquals(R.drawable.seedling_stage_01, image(R.id.SeedlingTrayCell_01_02));
		app.click(R.id.SeedlingTrayCell_01_02);
		assertEquals("Blue Dream", text(R.id.VarietyNameText));
		// Stage 6 is step 1 of the 4 steps from stage 5 to 9, so the percentage is 1 * 100 / 4 =
		// 25. The text holds only the number.
		assertEquals("25%", text(R.id.PercentCompleteText) + "%");
	}
}
