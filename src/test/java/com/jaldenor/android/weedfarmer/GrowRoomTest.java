/*
 * Robolectric tests of growing a plant from seed to harvest through the plot, plant detail and
 * storage screens. The private helpers build on each other. readySeedling makes a player, buys a
 * second property and passes days by flipping trays until a seed becomes a seedling.
 * plantedSeedling then fits a light, pump and reservoir and plants that seedling in the first
 * cell. Each test checks the images, list rows and texts on the screen left on top.
 */
package com.jaldenor.android.weedfarmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class GrowRoomTest extends GameTestCase {

	/** Each look at a tray is a day for it: the arrows show the other tray and then this one again. */
	private void days(int count) {
		// Right then left returns to the same tray, so count is the number of days added to it.
		for (int i = 0; i < count; i++) {
			app.click(R.id.RightTrayButton);
			app.click(R.id.LeftTrayButton);
		}
	}

	/** The gear selector for a slot: the first of the player's gear of that type goes in. */
	private void putGear(int slotId) {
		// open taps the first row twice, since the first tap only selects it.
		app.click(slotId);
		open(R.id.GearInventoryList, 0);
	}

	/** A new player with two plots grows a seed into a ready seedling; ends in the grow room. */
	private void readySeedling() {
		newPlayer("Green Thumb");
		app.click(R.id.RealEstateOfficeButton);
		app.click(R.id.Property317Button);
		app.click(R.id.btnOK);
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.GerminationTrayButton);
		app.item(R.id.SeedInventoryList, 0);
		app.click(R.id.GermTraySlot_01_01);
		// Three days turn the germinating seed into a sprout, and four more turn the sprout into a
		// seedling.
		days(3);
		app.click(R.id.PlantSproutsButton);
		app.item(R.id.SproutInventoryList, 0);
		app.click(R.id.SeedlingTrayCell_01_01);
		days(4);
		app.click(R.id.PlantSeedlingsButton);
	}

	/** A seedling planted in the first cell of a plot with its light, pump and reservoir. */
	private void plantedSeedling() {
		readySeedling();
		putGear(R.id.LightSlot);
		putGear(R.id.PumpSlot);
		putGear(R.id.ReservoirSlot);
		app.item(R.id.SeedlingInventoryList, 0);
		app.click(R.id.PlantOne);
	}

	@Test
	public void seedlingIsPlantedInAPlot() {
		plantedSeedling();
		// A fresh planting shows stage 00, leaves the seedling list empty and gives a light factor
		// of 3/8.
		assertEquals(R.drawable.overhead_stage_00, image(R.id.PlantOne));
		assertEquals(0, rows(R.id.SeedlingInventoryList));
		assertEquals("3/8", text(R.id.LightFactorText));
		app.click(R.id.PlantOne);
		assertTrue(app.top() instanceof PlantDetail);
	}

	@Test
	public void plantScreensSayThatTheServerWasNotReached() {
		plantedSeedling();
		online(false);
		app.click(R.id.PlantOne);
		assertTrue(app.top() instanceof PlantDetail);
		assertLoadFailureShown();
		app.click(R.id.PlantDetailsButton);
		assertLoadFailureShown();
	}

	@Test
	public void gearGoesIntoASlotAndTheSelectorCanBeLeft() {
		newPlayer("GreenThumb");
		app.click(R.id.NBMyFarmButton);
		app.click(R.id.GrowRoomButton);
		// Leaving the selector by back or by its cancel button leaves the slot on the spacer
		// image.
		app.click(R.id.ReservoirSlot);
		assertEquals("Gear Selector - Plot Reservoir", app.top().getTitle().toString());
		app.back();
		assertTrue(app.top() instanceof PlotMain);
		assertEquals(R.drawable.spacer, shadowOf(app.view(R.id.ReservoirSlot).getBackground()).getCreatedFromResId());
		app.click(R.id.LightSlot);
		app.click(R.id.btnGearSelectorCancel);
		assertEquals(R.drawable.spacer, shadowOf(app.view(R.id.LightSlot).getBackground()).getCreatedFromResId());

		// The fitted light shows its icon, the factor reads 0/8 with no plant, and the selector no
		// longer lists it.
		putGear(R.id.LightSlot);
		assertEquals(R.drawable.ig_120x120_icons_gizmo_lighting01, shadowOf(app.view(R.id.LightSlot).getBackground()).getCreatedFromResId());
		assertEquals("0/8", text(R.id.LightFactorText));
		app.click(R.id.LightSlot);
		assertEquals(0, rows(R.id.GearInventoryList));
	}

	@Test
	public void consumableIsAppliedToAPlant() {
		plantedSeedling();
		app.click(R.id.PlantOne);
		// Applying the first consumable uses one of its three and raises the quantity from 50% to
		// 60%.
		assertEquals("50%", text(R.id.QuantityText));
		assertEquals("3", row(R.id.GearInventoryList, 0).get("Amount"));
		app.item(R.id.GearInventoryList, 0);
		app.click(R.id.PlantZoom);
		assertEquals("2", row(R.id.GearInventoryList, 0).get("Amount"));
		assertEquals("60%", text(R.id.QuantityText));
	}

	@Test
	public void ripePlantIsHarvestedIntoWeedStock() {
		plantedSeedling();
		// Nine days bring the plant to stage 08 and 100% complete. The fourth row, bordered GREEN,
		// harvests it: the plot cell returns to the empty cutout and weed storage shows 6/oz.
		days(9);
		assertEquals(R.drawable.overhead_stage_08, image(R.id.PlantOne));
		app.click(R.id.PlantOne);
		assertEquals("100%", text(R.id.CompleteText));
		assertEquals("GREEN", row(R.id.GearInventoryList, 3).get("BorderColor"));
		app.item(R.id.GearInventoryList, 3);
		app.click(R.id.PlantZoom);
		assertEquals("0%", text(R.id.CompleteText));
		app.click(R.id.BackButton);
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.PlantOne));
		app.click(R.id.BackButton);
		app.click(R.id.WeedStorageButton);
		assertEquals("6/oz", row(R.id.WeedList, 0).get("Available"));
	}

	@Test
	public void plantIsTrashedThroughItsDialog() {
		plantedSeedling();
		app.click(R.id.PlantOne);
		app.click(R.id.PlantDetailsButton);
		assertEquals("Northern Lights", text(R.id.VarietyNameText));
		// Trashing keeps PlantDetail on top, and going back shows the plot cell empty again.
		app.click(R.id.btnTrash);
		assertTrue(app.top() instanceof PlantDetail);
		app.click(R.id.BackButton);
		assertEquals(R.drawable.cutout_germ_step00, image(R.id.PlantOne));
	}
}
