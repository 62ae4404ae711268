/*
 * Turns numeric image codes into Android drawable resource ids. Each public method pairs one fixed
 * static array with the code that names its first entry and hands both to ImageFromFamily. Most
 * families count from 1; the glow and activity families count from 0, whose entry is a blank or
 * unavailable image. ImageFromFamily subtracts that first code to get an array index,
 * bounds-checks it, falls back to the unknown image, and returns the id as a decimal String. Codes
 * are array positions, so inserting, removing or reordering an entry renumbers every later code in
 * that family. The arrays are never written after class loading, so calls share no changing state.
 */
package com.jaldenor.android.weedfarmer;

/**
 * Turns the image codes that the screens get from the server (or pass as literals) into drawable
 * resource ids, returned as decimal Strings like TestTemp's own ImageSwitchBox. Code n is the nth
 * drawable of its family, in R.java's order; a code that is unknown, empty or null gives
 * i_120x120_unknown, so every result can be parsed and shown.
 */
public class ImageSwitchBox {

	// 1..61: the ig_120x120_icons_ family; ImageIDs and gear SupplyIDs use these numbers
	private static final int[] ITEM_IMAGES = {
		R.drawable.ig_120x120_icons_bugspray, R.drawable.ig_120x120_icons_fertilizer_type01,
		R.drawable.ig_120x120_icons_fertilizer_type02, R.drawable.ig_120x120_icons_fertilizer_type03,
		R.drawable.ig_120x120_icons_fungicide, R.drawable.ig_120x120_icons_germinationtray,
		R.drawable.ig_120x120_icons_gizmo_blower01, R.drawable.ig_120x120_icons_gizmo_blower02,
		R.drawable.ig_120x120_icons_gizmo_blower03, R.drawable.ig_120x120_icons_gizmo_blower04,
		R.drawable.ig_120x120_icons_gizmo_co2system, R.drawable.ig_120x120_icons_gizmo_dehumidifier,
		R.drawable.ig_120x120_icons_gizmo_dripemitter, R.drawable.ig_120x120_icons_gizmo_filterrecycle,
		R.drawable.ig_120x120_icons_gizmo_germtray, R.drawable.ig_120x120_icons_gizmo_hydro_reclaimer,
		R.drawable.ig_120x120_icons_gizmo_ionizer, R.drawable.ig_120x120_icons_gizmo_lighting01,
		R.drawable.ig_120x120_icons_gizmo_lighting02, R.drawable.ig_120x120_icons_gizmo_lighting03,
		R.drawable.ig_120x120_icons_gizmo_lighting04, R.drawable.ig_120x120_icons_gizmo_lightinghps01,
		R.drawable.ig_120x120_icons_gizmo_lightinghps02, R.drawable.ig_120x120_icons_gizmo_lightinghps03,
		R.drawable.ig_120x120_icons_gizmo_lightinghps04, R.drawable.ig_120x120_icons_gizmo_lightingmh01,
		R.drawable.ig_120x120_icons_gizmo_lightingmh02, R.drawable.ig_120x120_icons_gizmo_lightingmh03,
		R.drawable.ig_120x120_icons_gizmo_lightingmh04, R.drawable.ig_120x120_icons_gizmo_lightshuttle,
		R.drawable.ig_120x120_icons_gizmo_lreflector01, R.drawable.ig_120x120_icons_gizmo_lreflector02,
		R.drawable.ig_120x120_icons_gizmo_lreflector03, R.drawable.ig_120x120_icons_gizmo_pumphelp01,
		R.drawable.ig_120x120_icons_gizmo_pumphelp02, R.drawable.ig_120x120_icons_gizmo_pumphelp03,
		R.drawable.ig_120x120_icons_gizmo_seedlingtray, R.drawable.ig_120x120_icons_gizmo_wateres01,
		R.drawable.ig_120x120_icons_gizmo_wateres02, R.drawable.ig_120x120_icons_gizmo_wateres03,
		R.drawable.ig_120x120_icons_gizmo_wateres04, R.drawable.ig_120x120_icons_gizmo_waterpump01,
		R.drawable.ig_120x120_icons_gizmo_waterpump02, R.drawable.ig_120x120_icons_gizmo_waterpump03,
		R.drawable.ig_120x120_icons_gizmo_waterpump04, R.drawable.ig_120x120_icons_gizmo_waterres01,
		R.drawable.ig_120x120_icons_gizmo_waterres02, R.drawable.ig_120x120_icons_gizmo_waterres03,
		R.drawable.ig_120x120_icons_gizmo_waterres04, R.drawable.ig_120x120_icons_growroom,
		R.drawable.ig_120x120_icons_potofsoil, R.drawable.ig_120x120_icons_rockwoolcube,
		R.drawable.ig_120x120_icons_sackofperlite, R.drawable.ig_120x120_icons_seedbank,
		R.drawable.ig_120x120_icons_seedlingtray, R.drawable.ig_120x120_icons_sheetfoilreflector,
		R.drawable.ig_120x120_icons_special_spraybottle, R.drawable.ig_120x120_icons_special_trimmingscissors,
		R.drawable.ig_120x120_icons_striplightsset, R.drawable.ig_120x120_icons_supplystorage,
		R.drawable.ig_120x120_icons_weedstorage };

	// 1..50: type1..type10 of the common, uncommon, rare, special and custom seeds
	private static final int[] SEED_IMAGES = {
		R.drawable.icon_seed_solid_common_type1, R.drawable.icon_seed_solid_common_type2,
		R.drawable.icon_seed_solid_common_type3, R.drawable.icon_seed_solid_common_type4,
		R.drawable.icon_seed_solid_common_type5, R.drawable.icon_seed_solid_common_type6,
		R.drawable.icon_seed_solid_common_type7, R.drawable.icon_seed_solid_common_type8,
		R.drawable.icon_seed_solid_common_type9, R.drawable.icon_seed_solid_common_type10,
		R.drawable.icon_seed_solid_uncommon_type1, R.drawable.icon_seed_solid_uncommon_type2,
		R.drawable.icon_seed_solid_uncommon_type3, R.drawable.icon_seed_solid_uncommon_type4,
		R.drawable.icon_seed_solid_uncommon_type5, R.drawable.icon_seed_solid_uncommon_type6,
		R.drawable.icon_seed_solid_uncommon_type7, R.drawable.icon_seed_solid_uncommon_type8,
		R.drawable.icon_seed_solid_uncommon_type9, R.drawable.icon_seed_solid_uncommon_type10,
		R.drawable.icon_seed_solid_rare_type1, R.drawable.icon_seed_solid_rare_type2,
		R.drawable.icon_seed_solid_rare_type3, R.drawable.icon_seed_solid_rare_type4,
		R.drawable.icon_seed_solid_rare_type5, R.drawable.icon_seed_solid_rare_type6,
		R.drawable.icon_seed_solid_rare_type7, R.drawable.icon_seed_solid_rare_type8,
		R.drawable.icon_seed_solid_rare_type9, R.drawable.icon_seed_solid_rare_type10,
		R.drawable.icon_seed_solid_special_type1, R.drawable.icon_seed_solid_special_type2,
		R.drawable.icon_seed_solid_special_type3, R.drawable.icon_seed_solid_special_type4,
		R.drawable.icon_seed_solid_special_type5, R.drawable.icon_seed_solid_special_type6,
		R.drawable.icon_seed_solid_special_type7, R.drawable.icon_seed_solid_special_type8,
		R.drawable.icon_seed_solid_special_type9, R.drawable.icon_seed_solid_special_type10,
		R.drawable.icon_seed_solid_custom_type1, R.drawable.icon_seed_solid_custom_type2,
		R.drawable.icon_seed_solid_custom_type3, R.drawable.icon_seed_solid_custom_type4,
		R.drawable.icon_seed_solid_custom_type5, R.drawable.icon_seed_solid_custom_type6,
		R.drawable.icon_seed_solid_custom_type7, R.drawable.icon_seed_solid_custom_type8,
		R.drawable.icon_seed_solid_custom_type9, R.drawable.icon_seed_solid_custom_type10 };

	// 1..50: half a star to five stars in steps of a half, in blue, green, purple, white and yellow
	private static final int[] QUALITY_STAR_IMAGES = {
		R.drawable.stars_blue_h, R.drawable.stars_blue_1, R.drawable.stars_blue_1h, R.drawable.stars_blue_2,
		R.drawable.stars_blue_2h, R.drawable.stars_blue_3, R.drawable.stars_blue_3h, R.drawable.stars_blue_4,
		R.drawable.stars_blue_4h, R.drawable.stars_blue_5,
		R.drawable.stars_green_h, R.drawable.stars_green_1, R.drawable.stars_green_1h, R.drawable.stars_green_2,
		R.drawable.stars_green_2h, R.drawable.stars_green_3, R.drawable.stars_green_3h, R.drawable.stars_green_4,
		R.drawable.stars_green_4h, R.drawable.stars_green_5,
		R.drawable.stars_purple_h, R.drawable.stars_purple_1, R.drawable.stars_purple_1h, R.drawable.stars_purple_2,
		R.drawable.stars_purple_2h, R.drawable.stars_purple_3, R.drawable.stars_purple_3h, R.drawable.stars_purple_4,
		R.drawable.stars_purple_4h, R.drawable.stars_purple_5,
		R.drawable.stars_white_h, R.drawable.stars_white_1, R.drawable.stars_white_1h, R.drawable.stars_white_2,
		R.drawable.stars_white_2h, R.drawable.stars_white_3, R.drawable.stars_white_3h, R.drawable.stars_white_4,
		R.drawable.stars_white_4h, R.drawable.stars_white_5,
		R.drawable.stars_yellow_h, R.drawable.stars_yellow_1, R.drawable.stars_yellow_1h, R.drawable.stars_yellow_2,
		R.drawable.stars_yellow_2h, R.drawable.stars_yellow_3, R.drawable.stars_yellow_3h, R.drawable.stars_yellow_4,
		R.drawable.stars_yellow_4h, R.drawable.stars_yellow_5 };

	// 1..30: bud_type_01..30
	private static final int[] BUD_IMAGES = {
		R.drawable.bud_type_01, R.drawable.bud_type_02, R.drawable.bud_type_03, R.drawable.bud_type_04,
		R.drawable.bud_type_05, R.drawable.bud_type_06, R.drawable.bud_type_07, R.drawable.bud_type_08,
		R.drawable.bud_type_09, R.drawable.bud_type_10, R.drawable.bud_type_11, R.drawable.bud_type_12,
		R.drawable.bud_type_13, R.drawable.bud_type_14, R.drawable.bud_type_15, R.drawable.bud_type_16,
		R.drawable.bud_type_17, R.drawable.bud_type_18, R.drawable.bud_type_19, R.drawable.bud_type_20,
		R.drawable.bud_type_21, R.drawable.bud_type_22, R.drawable.bud_type_23, R.drawable.bud_type_24,
		R.drawable.bud_type_25, R.drawable.bud_type_26, R.drawable.bud_type_27, R.drawable.bud_type_28,
		R.drawable.bud_type_29, R.drawable.bud_type_30 };

	// 1..10: the side view's plant layer, 01..09 then 10to18
	private static final int[] PLANT_LAYER_IMAGES = {
		R.drawable.plant01_sideviewfull_01_plantlayer, R.drawable.plant01_sideviewfull_02_plantlayer,
		R.drawable.plant01_sideviewfull_03_plantlayer, R.drawable.plant01_sideviewfull_04_plantlayer,
		R.drawable.plant01_sideviewfull_05_plantlayer, R.drawable.plant01_sideviewfull_06_plantlayer,
		R.drawable.plant01_sideviewfull_07_plantlayer, R.drawable.plant01_sideviewfull_08_plantlayer,
		R.drawable.plant01_sideviewfull_09_plantlayer, R.drawable.plant01_sideviewfull_10to18_plantlayer };

	// 1..9: the side view's bud layer, 10..18
	private static final int[] BUD_LAYER_IMAGES = {
		R.drawable.plant01_sideviewfull_10_budlayer, R.drawable.plant01_sideviewfull_11_budlayer,
		R.drawable.plant01_sideviewfull_12_budlayer, R.drawable.plant01_sideviewfull_13_budlayer,
		R.drawable.plant01_sideviewfull_14_budlayer, R.drawable.plant01_sideviewfull_15_budlayer,
		R.drawable.plant01_sideviewfull_16_budlayer, R.drawable.plant01_sideviewfull_17_budlayer,
		R.drawable.plant01_sideviewfull_18_budlayer };

	// 0..10: no glow, then the glow layer 01..09 and 10to18
	private static final int[] PLANT_GLOW_IMAGES = {
		R.drawable.plant_no_glow,
		R.drawable.plant01_sideviewfull_glow_01_plantlayer, R.drawable.plant01_sideviewfull_glow_02_plantlayer,
		R.drawable.plant01_sideviewfull_glow_03_plantlayer, R.drawable.plant01_sideviewfull_glow_04_plantlayer,
		R.drawable.plant01_sideviewfull_glow_05_plantlayer, R.drawable.plant01_sideviewfull_glow_06_plantlayer,
		R.drawable.plant01_sideviewfull_glow_07_plantlayer, R.drawable.plant01_sideviewfull_glow_08_plantlayer,
		R.drawable.plant01_sideviewfull_glow_09_plantlayer, R.drawable.plant01_sideviewfull_glow_10to18_plantlayer };

	// 0..9: unavailable, then the action_ family
	private static final int[] ACTIVITY_ICON_IMAGES = {
		R.drawable.action_unavailable,
		R.drawable.action_fertilizer, R.drawable.action_fungicide, R.drawable.action_harvesting,
		R.drawable.action_perlite, R.drawable.action_pesticide, R.drawable.action_potsoil,
		R.drawable.action_rockwoolcube, R.drawable.action_spray, R.drawable.action_trimming };

	// An empty gear slot has the code 0 and shows nothing
	public String ItemImageSwitchBox(String strImageID) {
		// Only the exact string "0" takes this branch. " 0" or "00" skip it; ImageFromFamily
		// parses them to 0, which is index -1, and returns the unknown image rather than the
		// spacer. Without this check a plain 0 would also fall to the unknown image.
		if ("0".equals(strImageID))
			return String.valueOf(R.drawable.spacer);
		// Codes 1 to 61 count from 1. For example "18" gives index 17,
		// ig_120x120_icons_gizmo_lighting01, while "62" is past the end and gives the unknown
		// image.
		return ImageFromFamily(ITEM_IMAGES, 1, strImageID);
	}

	public String SeedImageSwitchBox(String strSeedType) {
		// Codes 1 to 50 run in blocks of ten, one block per rarity: code c is type ((c - 1) % 10)
		// + 1 of block (c - 1) / 10, so "13" gives uncommon type3.
		return ImageFromFamily(SEED_IMAGES, 1, strSeedType);
	}

	public String QualityStarImageSwitchBox(String strPotencyLevel) {
		// Codes 1 to 50 run in blocks of ten, one per colour, each step adding half a star. "23"
		// gives index 22, stars_purple_1h, one and a half purple stars; "10" is five blue stars
		// and "11" starts green at half a star.
		return ImageFromFamily(QUALITY_STAR_IMAGES, 1, strPotencyLevel);
	}

	public String BudImageSwitchBox(String strBudType) {
		// Codes 1 to 30 give bud_type_01 to bud_type_30; "7" gives bud_type_07, and "0" or "31"
		// give the unknown image.
		return ImageFromFamily(BUD_IMAGES, 1, strBudType);
	}

	public String PlantLayerBaseImageSwitchBox(String strLayerID) {
		// Codes 1 to 9 give the matching plant layer and code 10 gives the shared 10to18 layer. A
		// code above 10, such as "12", gives the unknown image rather than the 10to18 layer.
		return ImageFromFamily(PLANT_LAYER_IMAGES, 1, strLayerID);
	}

	public String BudLayerBaseImageSwitchBox(String strLayerID) {
		// Codes are offset from the layer numbers: "1" gives plant01_sideviewfull_10_budlayer and
		// "9" gives _18_budlayer, while "10" is past the end and gives the unknown image.
		return ImageFromFamily(BUD_LAYER_IMAGES, 1, strLayerID);
	}

	public String PlantGlowBaseImageSwitchBox(String strGlowID) {
		// Counts from 0, so "0" gives plant_no_glow instead of the unknown image, "1" to "9" give
		// glow layers 01 to 09, and "10" gives the 10to18 glow.
		return ImageFromFamily(PLANT_GLOW_IMAGES, 0, strGlowID);
	}

	public String ActivityIconImageSwitchBox(String strActivityID) {
		// Counts from 0: "0" gives action_unavailable, "1" action_fertilizer and "9"
		// action_trimming, while "10" gives the unknown image.
		return ImageFromFamily(ACTIVITY_ICON_IMAGES, 0, strActivityID);
	}

	// The drawable for code intFirstCode is the family's first; other codes give the unknown image
	private String ImageFromFamily(int[] intImages, int intFirstCode, String strCode) {
		// Starts as the fallback, so every path that finds no in-range index returns the unknown
		// image id.
		int intImageResource = R.drawable.i_120x120_unknown;
		try {
			// String.valueOf turns null into the text "null", which makes parseInt throw, as does
			// an empty string, a non-number or a value beyond int range. trim lets padded input
			// such as " 5 " parse. Subtracting intFirstCode maps the family's first code to index
			// 0.
			int intIndex = Integer.parseInt(String.valueOf(strCode).trim()) - intFirstCode;
			// Negative indexes and codes past the family's last one keep the fallback instead of
			// throwing ArrayIndexOutOfBoundsException.
			if (intIndex >= 0 && intIndex < intImages.length)
				intImageResource = intImages[intIndex];
		} catch (NumberFormatException e) {
			// null, empty or not a number: the unknown image
		}
		// The id goes back as decimal text rather than an int, and it is always an id from the
		// chosen array or the unknown image.
		return String.valueOf(intImageResource);
	}
}
