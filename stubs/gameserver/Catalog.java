/*
 * Part of the stand-in for the game's server; not the real one. The game's fixed data: the seed
 * types, the varieties that seeds, plants and weed come in, and the real estate office's properties.
 */
package gameserver;

public final class Catalog {

	private Catalog() {
	}

	/** A variety: what its seeds cost, what its weed sells for and how it grows. */
	static final class Variety {
		final int id;
		final String name;
		final String group;
		final int difficulty;
		/** A quality-star code: 1..10 are half a star to five stars. */
		final int potency;
		final int seedPrice;
		final int weedPrice;
		final int yieldOunces;
		final int growDays;
		final int light;
		final int hydration;

		Variety(int id, String name, String group, int difficulty, int potency, int seedPrice, int weedPrice,
				int yieldOunces, int growDays, int light, int hydration) {
			this.id = id;
			this.name = name;
			this.group = group;
			this.difficulty = difficulty;
			this.potency = potency;
			this.seedPrice = seedPrice;
			this.weedPrice = weedPrice;
			this.yieldOunces = yieldOunces;
			this.growDays = growDays;
			this.light = light;
			this.hydration = hydration;
		}
	}

	/** Varieties by VarietyID from 1; a seed's BaseSeedType is its VarietyID. */
	static final Variety[] VARIETIES = {
		new Variety(1, "Northern Lights", "Indica", 1, 4, 10, 25, 4, 60, 3, 2),
		new Variety(2, "Blue Dream", "Hybrid", 2, 6, 15, 30, 5, 65, 4, 3),
		new Variety(3, "Sour Diesel", "Sativa", 3, 7, 20, 40, 5, 70, 5, 3),
		new Variety(4, "White Widow", "Hybrid", 2, 8, 25, 45, 6, 70, 4, 4),
		new Variety(5, "Purple Haze", "Sativa", 4, 9, 40, 60, 6, 80, 6, 4),
		new Variety(6, "Jack Herer", "Sativa", 5, 10, 60, 80, 7, 90, 6, 5) };

	static Variety variety(int id) {
		return id >= 1 && id <= VARIETIES.length ? VARIETIES[id - 1] : null;
	}

	/** A supply: gear for a plot's slots, or a consumable for a plant. Gear's ImageID is its SupplyID. */
	static final class Supply {
		final int id;
		final String name;
		final String typeName;
		/** GIZMO, LIGHT, PUMP, RESERVOIR or CONSUMABLE. */
		final String category;
		/** Gear adds its modifier to a plot's Light or Water; a consumable changes what it names on a plant. */
		final String statModified;
		final int modifier;
		final int imageId;
		final int price;

		Supply(int id, String name, String typeName, String category, String statModified, int modifier, int imageId, int price) {
			this.id = id;
			this.name = name;
			this.typeName = typeName;
			this.category = category;
			this.statModified = statModified;
			this.modifier = modifier;
			this.imageId = imageId;
			this.price = price;
		}

		String modifierType() {
			return category.equals("CONSUMABLE") ? "Plant" : "Plot";
		}
	}

	static final Supply[] SUPPLIES = {
		new Supply(7, "Blower", "Air mover", "GIZMO", "Growth", 1, 7, 50),
		new Supply(11, "CO2 System", "Air enricher", "GIZMO", "Growth", 2, 11, 150),
		new Supply(17, "Ionizer", "Air cleaner", "GIZMO", "Growth", 1, 17, 80),
		new Supply(18, "Grow Light", "Lamp", "LIGHT", "Light", 8, 18, 100),
		new Supply(22, "HPS Lamp", "Lamp", "LIGHT", "Light", 12, 22, 250),
		new Supply(42, "Water Pump", "Pump", "PUMP", "Water", 6, 42, 80),
		new Supply(43, "Big Water Pump", "Pump", "PUMP", "Water", 9, 43, 160),
		new Supply(46, "Water Reservoir", "Reservoir", "RESERVOIR", "Water", 6, 46, 60),
		new Supply(29, "Fertilizer Type 1", "Fertilizer", "CONSUMABLE", "Yield", 10, 2, 10),
		new Supply(30, "Fertilizer Type 2", "Fertilizer", "CONSUMABLE", "Yield", 20, 3, 20),
		new Supply(31, "Fertilizer Type 3", "Fertilizer", "CONSUMABLE", "Yield", 30, 4, 30),
		new Supply(32, "Fungicide", "Fungicide", "CONSUMABLE", "Fungus resist", 1, 5, 15),
		new Supply(33, "Bug Spray", "Pesticide", "CONSUMABLE", "Bug resist", 1, 1, 15),
		new Supply(36, "Spray Bottle", "Mister", "CONSUMABLE", "Water resist", 1, 57, 5),
		new Supply(37, "Pot of Soil", "Grow medium", "CONSUMABLE", "Grow medium", 0, 51, 10),
		new Supply(38, "Sack of Perlite", "Grow medium", "CONSUMABLE", "Grow medium", 0, 53, 12),
		new Supply(39, "Rockwool Cube", "Grow medium", "CONSUMABLE", "Grow medium", 0, 52, 15),
		new Supply(47, "Trimming Scissors", "Scissors", "CONSUMABLE", "Harvest", 0, 58, 25) };

	static Supply supply(int id) {
		for (Supply s : SUPPLIES)
			if (s.id == id)
				return s;
		return null;
	}

	/** Seed types: the shape of a seed, by SeedTypeID from 1. */
	public static final String[] SEED_TYPES = { "Round", "Oval", "Teardrop", "Pointed", "Flat", "Ridged", "Speckled", "Striped", "Tiny", "Giant" };

	/** The real estate office's properties by LocationID: name, description, note, plants, plant trays, price. */
	static final Object[][] PROPERTIES = {
		{ "Property 413", "A closet with one grow light.", "Room for one plant tray.", 4, 1, 500 },
		{ "Property 317", "A spare room with a window.", "Room for two plant trays.", 8, 2, 900 },
		{ "Property 302", "A basement with a drain.", "Room for four plant trays.", 16, 4, 2500 },
		{ "Property 420", "A warehouse with its own power.", "Room for eight plant trays.", 32, 8, 6000 } };
}
