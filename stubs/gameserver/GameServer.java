/*
 * Stand-in for the game's server; not the real one. A plain HTTP server on this machine that
 * answers the paths the client builds, whatever host the URL names (the JVM's http.proxyHost and
 * http.proxyPort point the client at it), with XML made from in-memory state.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameServer {

	private final HttpServer server;

	/** An account: its password and the key that the client sends for it. */
	static class Account {
		String password;
		String wfkey;
	}

	/** A player's nickname and everything it owns. */
	static class Nickname {
		int id;
		String name;
		String wfkey;
		int cash = 1000;
		/** Grows by one with each harvest. */
		int growSkill = 1;
		/** The plots of the property where the farm is: 1, 2, 4 or 8. */
		int plantTrays = 1;
		int germTrays = 2;
		int seedlingTrays = 2;
		/** Stock by VarietyID: seeds, and ounces of weed; and supplies by SupplyID. */
		final Map<Integer, Integer> seeds = new TreeMap<>();
		final Map<Integer, Integer> weed = new TreeMap<>();
		final Map<Integer, Integer> supplies = new TreeMap<>();
		/** Each plot's six gear slots (three gizmos, light, pump, reservoir) by plot number; 0 is empty. */
		final Map<Integer, int[]> gear = new TreeMap<>();
		/** What grows, by tray and then slot or cell: sprouts in germination trays, seedlings, and plants in plots. */
		final Map<Integer, TreeMap<Integer, Plant>> sprouts = new TreeMap<>();
		final Map<Integer, TreeMap<Integer, Plant>> seedlings = new TreeMap<>();
		final Map<Integer, TreeMap<Integer, Plant>> plants = new TreeMap<>();

		Nickname() {
			seeds.put(1, 5);
			seeds.put(2, 3);
			weed.put(1, 2);
			for (int[] supply : new int[][] { { 7, 1 }, { 18, 1 }, { 42, 1 }, { 46, 1 }, { 29, 3 }, { 32, 1 }, { 37, 1 }, { 47, 1 } })
				supplies.put(supply[0], supply[1]);
		}
	}

	/** Something growing: its variety and its stage; and, in a plot, its care. */
	static class Plant {
		final Catalog.Variety variety;
		int stage;
		int yield = 50;
		String medium = "SACK";
		boolean yieldBuff;
		/** Resistance to fungus, bugs and drought, raised by fungicide, bug spray and water. */
		int fungusResist, bugsResist, hydroResist;

		Plant(Catalog.Variety variety, int stage) {
			this.variety = variety;
			this.stage = stage;
		}
	}

	/**
	 * Growth: each time the player looks at a germination tray, a seedling tray or a plot,
	 * everything in it moves on one stage, up to the last, where it is ready to move on.
	 */
	static final int[] SPROUT_STAGES = { 1, 2, 3, 4 };
	static final int[] SEEDLING_STAGES = { 5, 6, 7, 8, 9 };
	/** A plot's stages, as the grow room draws them; the last is ripe for harvest. */
	static final int[] PLANT_STAGES = { 11, 13, 15, 17, 19, 20, 21, 23, 25, 99 };
	/** Plants from this stage on are flowering. */
	static final int FLOWERING_STAGE = 18;
	static final String[] GEAR_POSITIONS = { "GIZMO_ONE", "GIZMO_TWO", "GIZMO_THREE", "GIZMO_LIGHT", "GIZMO_PUMP", "GIZMO_RESERVOIR" };
	static final String[] GEAR_TYPES = { "GIZMO", "GIZMO", "GIZMO", "LIGHT", "PUMP", "RESERVOIR" };

	private final List<String[]> chat = new ArrayList<>();

	private final Map<String, Account> accounts = new HashMap<>();
	/** Keys handed out, each with the names of its nicknames in the order they were made. */
	private final Map<String, List<String>> keys = new HashMap<>();
	private final Map<String, Nickname> nicknames = new LinkedHashMap<>();
	private int lastId;

	/** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		synchronized (this) {
			body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The XML answer for a path and its query, or null for a path the server doesn't have. */
	String answer(String path, Map<String, String> q) {
		switch (path) {
		case "/WS_GetMOTD.aspx":
			return xml("MOTD", "Message", "Welcome to the farm.");
		case "/WS_SubmitAccountLogin.aspx":
			return login(q.get("accountname"), q.get("password"));
		case "/WS_GetNewWFKey.aspx":
			return xml("NewWFKey", "WFKey", newKey(), "InviteCode", "INV" + lastId);
		case "/profileservices/WS_GetNicknamesByWFKey.aspx":
			return nicknameList(q.get("wfkey"));
		case "/WS_GetNewNicknameV2.aspx":
			return xml("Result", "NicknameOK", addNickname(q.get("wfkey"), q.get("nickname")) ? "TRUE" : "FALSE");
		case "/profileservices/WS_DeleteNickname.aspx":
			if (keys.containsKey(q.get("wfkey")) && keys.get(q.get("wfkey")).remove(q.get("nickname")))
				nicknames.remove(q.get("nickname"));
			return nicknameList(q.get("wfkey"));
		case "/profileservices/WS_GetProfileInfoByNickname.aspx":
			return profile(nicknames.get(q.get("nickname")));
		case "/profileservices/WS_GetNumPlantTraysByNickname.aspx":
			return xml("PlantTrays", "NumTrays", player(q) == null ? 1 : player(q).plantTrays);
		case "/profileservices/WS_GetMyFarmStatsByNickname.aspx":
			return farmStats(player(q));
		case "/infoservices/WS_GetPropertyInfoByLocation.aspx":
			return property(q.get("locationid"), null);
		case "/merchantservices/WS_BuyRealEstateByNickname.aspx":
			return buyProperty(player(q), q.get("locationid"));
		case "/chatservices/WS_GetLatestChat.aspx":
			StringBuilder lines = new StringBuilder();
			int numLines = q.containsKey("numlines") ? Integer.parseInt(q.get("numlines")) : 30;
			for (String[] line : chat.subList(Math.max(0, chat.size() - numLines), chat.size()))
				row(lines, "Chat", "Nickname", line[0], "Timestamp", line[1], "Chattext", line[2]);
			return wrap("ChatLog", lines);
		case "/chatservices/WS_AddChatByNickname.aspx":
			String text = q.getOrDefault("chattext", "").trim();
			if (player(q) == null || text.isEmpty())
				return xml("AddChat", "ChatOK", 0);
			chat.add(new String[] { player(q).name, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text });
			return xml("AddChat", "ChatOK", 1);
		case "/plantingservices/WS_GetGerminatingByNickname.aspx":
			return trayListing(grow(tray(player(q), "sprouts", q.get("traynum")), SPROUT_STAGES), "GermTray", "SlotNum");
		case "/profileservices/WS_PlantSeedByNickname.aspx":
			return plantSeed(player(q), q);
		case "/profileservices/WS_GetNumGermTraysByNickname.aspx":
			return xml("Trays", "NumTrays", player(q) == null ? 1 : player(q).germTrays);
		case "/plantingservices/WS_GetSeedlingsByNickname.aspx":
			return trayListing(grow(tray(player(q), "seedlings", q.get("traynum")), SEEDLING_STAGES), "SeedlingTray", "CellNum");
		case "/plantingservices/WS_PlantSeedlingByNickname.aspx":
			return plantSeedling(player(q), q);
		case "/profileservices/WS_GetNumSeedlingTraysByNickname.aspx":
			return xml("Trays", "NumTrays", player(q) == null ? 1 : player(q).seedlingTrays);
		case "/profileservices/WS_GetSeedInventoryByNickname.aspx":
			return seedInventory(nicknames.get(q.get("nickname")));
		case "/profileservices/WS_GetSproutInventoryByNickname.aspx":
			return readyInventory(nicknames.get(q.get("nickname")), "sprouts", SPROUT_STAGES, "Sprouts", "Sprout");
		case "/infoservices/WS_GetSproutInfoByTrayCell.aspx":
			return plantInfo(tray(player(q), "sprouts", q.get("traynum")).get(parse(q.get("cellnum"))), SPROUT_STAGES);
		case "/infoservices/WS_GetSeedlingInfoByTrayCell.aspx":
			return plantInfo(tray(player(q), "seedlings", q.get("traynum")).get(parse(q.get("cellnum"))), SEEDLING_STAGES);
		case "/plantingservices/WS_TrashSprout.aspx":
			tray(player(q), "sprouts", q.get("traynum")).remove(parse(q.get("cellnum")));
			return xml("Result", "ReturnCode", "NODATA");
		case "/plantingservices/WS_TrashSeedling.aspx":
			tray(player(q), "seedlings", q.get("traynum")).remove(parse(q.get("cellnum")));
			return xml("Result", "ReturnCode", "NODATA");
		case "/plantingservices/WS_GetPlantsByNickname.aspx":
			return plotListing(grow(tray(player(q), "plants", q.get("traynum")), PLANT_STAGES));
		case "/plantingservices/WS_PlantPlantByNickname.aspx":
			return plantPlant(player(q), q);
		case "/profileservices/WS_GetSeedlingInventoryByNickname.aspx":
			return readyInventory(nicknames.get(q.get("nickname")), "seedlings", SEEDLING_STAGES, "Seedlings", "Seedling");
		case "/plantingservices/WS_GetPlantTrayInfo.aspx":
			return trayInfo(nicknames.get(q.get("nickname")), parse(q.get("traynum")));
		case "/plantingservices/WS_SetGearSlotByTrayNickname.aspx":
			return setGear(player(q), parse(q.get("traynum")), Arrays.asList(GEAR_POSITIONS).indexOf(q.get("position")), parse(q.get("supplyid")));
		case "/profileservices/WS_GetGearByTypeNickname.aspx":
			return gearOfType(nicknames.get(q.get("nickname")), q.get("geartype"));
		case "/profileservices/WS_GetConsumableSupplyInventoryByNickname.aspx":
			return consumables(nicknames.get(q.get("nickname")), tray(nicknames.get(q.get("nickname")), "plants", q.get("traynum")).get(parse(q.get("cellnum"))));
		case "/plantingservices/WS_UseConsumableOnPlant.aspx":
			return useConsumable(player(q), q);
		case "/plantingservices/WS_GetPlantDetailInfoV2.aspx":
			return plantDetail(tray(player(q), "plants", q.get("traynum")).get(parse(q.get("cellnum"))));
		case "/plantingservices/WS_TrashPlant.aspx":
			tray(player(q), "plants", q.get("traynum")).remove(parse(q.get("cellnum")));
			return xml("Result", "ReturnCode", "NODATA");
		case "/WS_GetSupplyBuyList.aspx":
			StringBuilder supplyList = new StringBuilder();
			for (Catalog.Supply supply : Catalog.SUPPLIES)
				row(supplyList, "Supply", "SupplyID", supply.id, "SupplyName", supply.name, "SupplyTypeCategory", supply.category,
						"BuyPrice", supply.price, "ImageID", supply.imageId);
			return wrap("SupplyBuyList", supplyList);
		case "/profileservices/WS_GetSupplyInventoryByNickname.aspx":
			return supplyInventory(nicknames.get(q.get("nickname")));
		case "/infoservices/WS_GetSupplyInfoBySupply.aspx":
			return supplyInfo(Catalog.supply(parse(q.get("supplyid"))), null);
		case "/infoservices/WS_GetSupplyInfoByNicknameSupply.aspx":
			return supplyInfo(Catalog.supply(parse(q.get("supplyid"))), nicknames.get(q.get("nickname")));
		case "/WS_GetWeedBuyList.aspx":
			StringBuilder weedList = new StringBuilder();
			for (Catalog.Variety v : Catalog.VARIETIES)
				row(weedList, "Weed", "VarietyID", v.id, "VarietyName", v.name, "DifficultyLevel", v.difficulty,
						"PotencyLevel", v.potency, "WeedSellPrice", v.weedPrice, "BaseBudType", v.id);
			return wrap("WeedBuyList", weedList);
		case "/profileservices/WS_GetWeedInventoryByNickname.aspx":
			return weedInventory(nicknames.get(q.get("nickname")));
		case "/infoservices/WS_GetWeedInfoByVariety.aspx":
			return weedInfo(Catalog.variety(parse(q.get("varietyid"))), null);
		case "/infoservices/WS_GetWeedInfoByNicknameVariety.aspx":
			return weedInfo(Catalog.variety(parse(q.get("varietyid"))), nicknames.get(q.get("nickname")));
		case "/WS_GetSeedBuyList.aspx":
			StringBuilder buyList = new StringBuilder();
			for (Catalog.Variety v : Catalog.VARIETIES)
				row(buyList, "Seed", "VarietyID", v.id, "VarietyName", v.name, "DifficultyLevel", v.difficulty,
						"PotencyLevel", v.potency, "SeedBuyPrice", v.seedPrice, "BaseSeedType", v.id);
			return wrap("SeedBuyList", buyList);
		case "/infoservices/WS_GetSeedInfoByVariety.aspx":
			return seedInfo(Catalog.variety(parse(q.get("varietyid"))), null);
		case "/infoservices/WS_GetSeedInfoByNicknameVariety.aspx":
			return seedInfo(Catalog.variety(parse(q.get("varietyid"))), nicknames.get(q.get("nickname")));
		case "/merchantservices/WS_BuyItemByNickname.aspx":
			return trade(player(q), q, 1);
		case "/merchantservices/WS_SellItemByNickname.aspx":
			return trade(player(q), q, -1);
		case "/WS_GetSeedTypeList.aspx":
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < Catalog.SEED_TYPES.length; i++)
				row(b, "SeedType", "SeedTypeID", i + 1, "SeedTypeDesc", Catalog.SEED_TYPES[i]);
			return wrap("SeedTypes", b);
		default:
			return null;
		}
	}

	private String newKey() {
		String key = String.format("WF%08X", ++lastId * 2654435761L & 0xFFFFFFFFL);
		keys.put(key, new ArrayList<>());
		return key;
	}

	/** NEW makes an account for an unknown name, FOUND gives a known one's key, BADPASS refuses a wrong password. */
	private String login(String name, String password) {
		Account account = accounts.get(name);
		String status = "FOUND";
		if (account == null) {
			account = new Account();
			account.password = password;
			account.wfkey = newKey();
			accounts.put(name, account);
			status = "NEW";
		} else if (!account.password.equals(password)) {
			return xml("AccountLogin", "StatusMsg", "BADPASS", "ReturnCode", "0");
		}
		return xml("AccountLogin", "WFKey", account.wfkey, "InviteCode", "INV" + lastId, "StatusMsg", status, "ReturnCode", "1");
	}

	private String nicknameList(String wfkey) {
		StringBuilder b = new StringBuilder();
		for (String name : keys.getOrDefault(wfkey, new ArrayList<>()))
			elements(b, "Nickname", name);
		return wrap("Nicknames", b);
	}

	/** A nickname is taken once for all players; it needs a key that the server handed out and a name. */
	private boolean addNickname(String wfkey, String name) {
		if (!keys.containsKey(wfkey) || name == null || name.isEmpty() || nicknames.containsKey(name))
			return false;
		Nickname n = new Nickname();
		n.id = ++lastId;
		n.name = name;
		n.wfkey = wfkey;
		nicknames.put(name, n);
		keys.get(wfkey).add(name);
		return true;
	}

	/** The nickname that the query names, when the query's key owns it. */
	private Nickname player(Map<String, String> q) {
		Nickname n = nicknames.get(q.get("nickname"));
		return n != null && n.wfkey.equals(q.get("wfkey")) ? n : null;
	}

	/** A tray of the player's sprouts, seedlings or plants, by its number; an empty one for anything unknown. */
	private static TreeMap<Integer, Plant> tray(Nickname n, String kind, String trayNum) {
		if (n == null)
			return new TreeMap<>();
		Map<Integer, TreeMap<Integer, Plant>> trays = kind.equals("sprouts") ? n.sprouts : kind.equals("seedlings") ? n.seedlings : n.plants;
		return trays.computeIfAbsent(parse(trayNum), t -> new TreeMap<>());
	}

	/** A day passes for the tray that the player looks at: each of its plants moves on to its next stage. */
	private static TreeMap<Integer, Plant> grow(TreeMap<Integer, Plant> tray, int[] stages) {
		for (Plant p : tray.values())
			for (int i = 0; i < stages.length - 1; i++)
				if (stages[i] == p.stage) {
					p.stage = stages[i + 1];
					break;
				}
		return tray;
	}

	private static int last(int[] stages) {
		return stages[stages.length - 1];
	}

	/** How far a plant has come from its first stage to its last, in percent. */
	private static int percent(Plant p, int[] stages) {
		int i = 0;
		while (i < stages.length - 1 && stages[i] != p.stage)
			i++;
		return i * 100 / (stages.length - 1);
	}

	/** A tray's rows (place, variety, stage), or NODATA for an empty tray. */
	private static String trayListing(TreeMap<Integer, Plant> tray, String root, String placeName) {
		if (tray.isEmpty())
			return xml(root, "ReturnCode", "NODATA");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<Integer, Plant> e : tray.entrySet())
			row(b, "Row", placeName, e.getKey(), "VarietyID", e.getValue().variety.id, "StageNum", e.getValue().stage);
		return wrap(root, b);
	}

	private static int count(Map<Integer, TreeMap<Integer, Plant>> trays) {
		int count = 0;
		for (TreeMap<Integer, Plant> tray : trays.values())
			count += tray.size();
		return count;
	}

	/** Planting takes one seed of the variety into an empty slot of one of the player's germination trays. */
	private String plantSeed(Nickname n, Map<String, String> q) {
		int trayNum = parse(q.get("traynum")), slot = parse(q.get("slotnum"));
		Catalog.Variety v = Catalog.variety(parse(q.get("varietyid")));
		TreeMap<Integer, Plant> tray = tray(n, "sprouts", q.get("traynum"));
		if (n != null && v != null && trayNum >= 1 && trayNum <= n.germTrays && slot >= 1 && slot <= 12
				&& !tray.containsKey(slot) && n.seeds.getOrDefault(v.id, 0) > 0) {
			n.seeds.merge(v.id, -1, Integer::sum);
			n.seeds.remove(v.id, 0);
			tray.put(slot, new Plant(v, SPROUT_STAGES[0]));
		}
		return trayListing(tray, "GermTray", "SlotNum");
	}

	/** A ready sprout moves from its germination slot into an empty cell of a seedling tray. */
	private String plantSeedling(Nickname n, Map<String, String> q) {
		int trayNum = parse(q.get("traynum")), cell = parse(q.get("cellnum"));
		TreeMap<Integer, Plant> tray = tray(n, "seedlings", q.get("traynum"));
		TreeMap<Integer, Plant> germTray = tray(n, "sprouts", q.get("germtraynum"));
		Plant sprout = germTray.get(parse(q.get("germslotnum")));
		if (n != null && sprout != null && sprout.stage == last(SPROUT_STAGES) && sprout.variety.id == parse(q.get("varietyid"))
				&& trayNum >= 1 && trayNum <= n.seedlingTrays && cell >= 1 && cell <= 6 && !tray.containsKey(cell)) {
			germTray.remove(parse(q.get("germslotnum")));
			sprout.stage = SEEDLING_STAGES[0];
			tray.put(cell, sprout);
		}
		return trayListing(tray, "SeedlingTray", "CellNum");
	}

	private static String plotListing(TreeMap<Integer, Plant> plot) {
		if (plot.isEmpty())
			return xml("Plants", "ReturnCode", "NODATA");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<Integer, Plant> e : plot.entrySet())
			row(b, "Plant", "CellNum", e.getKey(), "VarietyID", e.getValue().variety.id, "LightFactor", e.getValue().variety.light,
					"HydrationFactor", e.getValue().variety.hydration, "StageNum", e.getValue().stage);
		return wrap("Plants", b);
	}

	/** A ready seedling moves from its seedling cell into an empty cell of a plot that has its light, pump and reservoir. */
	private String plantPlant(Nickname n, Map<String, String> q) {
		int trayNum = parse(q.get("traynum")), cell = parse(q.get("cellnum"));
		TreeMap<Integer, Plant> plot = tray(n, "plants", q.get("traynum"));
		TreeMap<Integer, Plant> seedlingTray = tray(n, "seedlings", q.get("seedtraynum"));
		Plant seedling = seedlingTray.get(parse(q.get("seedcellnum")));
		int[] slots = n == null ? new int[6] : n.gear.getOrDefault(trayNum, new int[6]);
		if (seedling != null && seedling.stage == last(SEEDLING_STAGES) && seedling.variety.id == parse(q.get("varietyid"))
				&& trayNum >= 1 && trayNum <= n.plantTrays && cell >= 1 && cell <= 4 && !plot.containsKey(cell)
				&& slots[3] != 0 && slots[4] != 0 && slots[5] != 0) {
			seedlingTray.remove(parse(q.get("seedcellnum")));
			seedling.stage = PLANT_STAGES[0];
			plot.put(cell, seedling);
		}
		return plotListing(plot);
	}

	/** A plot's gear, and the light and water that its gear gives. */
	private static String trayInfo(Nickname n, int trayNum) {
		int[] slots = n == null ? new int[6] : n.gear.getOrDefault(trayNum, new int[6]);
		int light = 0, water = 0;
		for (int id : slots) {
			Catalog.Supply gear = Catalog.supply(id);
			if (gear != null && gear.statModified.equals("Light"))
				light += gear.modifier;
			if (gear != null && gear.statModified.equals("Water"))
				water += gear.modifier;
		}
		return xml("PlantTray", "TrayNum", trayNum, "GizmoOne", slots[0], "GizmoTwo", slots[1], "GizmoThree", slots[2],
				"GizmoLight", slots[3], "GizmoPump", slots[4], "GizmoReservoir", slots[5], "LightFactor", light, "HydroFactor", water);
	}

	/**
	 * Gear goes from the stock into a slot of the right type, in a plot with no plants; the gear it
	 * replaces goes back to the stock. SupplyID 0 leaves the slot as it is.
	 */
	private static String setGear(Nickname n, int trayNum, int position, int supplyId) {
		Catalog.Supply gear = Catalog.supply(supplyId);
		if (n != null && gear != null && position >= 0 && gear.category.equals(GEAR_TYPES[position]) && trayNum >= 1
				&& trayNum <= n.plantTrays && tray(n, "plants", String.valueOf(trayNum)).isEmpty()
				&& n.supplies.getOrDefault(supplyId, 0) > 0) {
			int[] slots = n.gear.computeIfAbsent(trayNum, t -> new int[6]);
			if (slots[position] != 0)
				n.supplies.merge(slots[position], 1, Integer::sum);
			slots[position] = supplyId;
			n.supplies.merge(supplyId, -1, Integer::sum);
			n.supplies.remove(supplyId, 0);
		}
		return trayInfo(n, trayNum);
	}

	private static String gearOfType(Nickname n, String gearType) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, Integer> e : n.supplies.entrySet()) {
				Catalog.Supply s = Catalog.supply(e.getKey());
				if (s.category.equals(gearType))
					row(b, "Gear", "SupplyID", s.id, "SupplyName", s.name, "BuyPrice", s.price, "Amount", e.getValue(),
							"SupplyTypeCategory", s.category, "ImageID", s.imageId);
			}
		return wrap("GearList", b);
	}

	/** The player's consumables; GREEN where one can be used on the plant now, RED where not. */
	private static String consumables(Nickname n, Plant plant) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, Integer> e : n.supplies.entrySet()) {
				Catalog.Supply s = Catalog.supply(e.getKey());
				if (s.category.equals("CONSUMABLE"))
					row(b, "Supply", "SupplyID", s.id, "Amount", e.getValue(), "ImageID", s.imageId,
							"BorderColor", usable(s, plant) ? "GREEN" : "RED");
			}
		return wrap("Supplies", b);
	}

	/** Scissors only harvest a ripe plant; the rest work on any plant. */
	private static boolean usable(Catalog.Supply s, Plant plant) {
		return plant != null && (!s.statModified.equals("Harvest") || plant.stage == last(PLANT_STAGES));
	}

	/**
	 * A consumable is used up on a plant: fertilizer raises its yield, fungicide, bug spray and water
	 * its resistances, a grow medium replaces its medium, and scissors harvest a ripe plant into the
	 * weed stock (the yield in ounces, more with a higher yield), empty its cell and add to the
	 * player's grow skill.
	 */
	private static String useConsumable(Nickname n, Map<String, String> q) {
		TreeMap<Integer, Plant> plot = tray(n, "plants", q.get("traynum"));
		Plant plant = plot.get(parse(q.get("cellnum")));
		Catalog.Supply s = Catalog.supply(parse(q.get("supplyid")));
		if (n != null && s != null && s.category.equals("CONSUMABLE") && n.supplies.getOrDefault(s.id, 0) > 0 && usable(s, plant)) {
			n.supplies.merge(s.id, -1, Integer::sum);
			n.supplies.remove(s.id, 0);
			switch (s.statModified) {
			case "Yield":
				plant.yield = Math.min(100, plant.yield + s.modifier);
				plant.yieldBuff = true;
				break;
			case "Fungus resist":
				plant.fungusResist += s.modifier;
				break;
			case "Bug resist":
				plant.bugsResist += s.modifier;
				break;
			case "Water resist":
				plant.hydroResist += s.modifier;
				break;
			case "Grow medium":
				plant.medium = s.id == 37 ? "POTSOIL" : s.id == 38 ? "PERLITE" : "ROCKWOOL";
				break;
			default:
				n.weed.merge(plant.variety.id, Math.max(1, plant.variety.yieldOunces * plant.yield / 50), Integer::sum);
				n.growSkill++;
				plot.remove(parse(q.get("cellnum")));
			}
		}
		return consumables(n, plot.get(parse(q.get("cellnum"))));
	}

	private static String plantDetail(Plant p) {
		if (p == null)
			return xml("PlantDetail", "ReturnCode", "NODATA");
		Catalog.Variety v = p.variety;
		return xml("PlantDetail", "VarietyID", v.id, "VarietyName", v.name, "PlantGroupName", v.group, "TotalGrowDays", v.growDays,
				"DifficultyLevel", v.difficulty, "YieldOunces", v.yieldOunces, "PotencyLevel", v.potency, "WeedSellPrice", v.weedPrice,
				"HydrationFactor", v.hydration, "LightFactor", v.light,
				"FungusDebuff", 0, "NutritionDebuff", 0, "InfestedDebuff", 0, "HydroDebuff", 0,
				"FasterBuff", 0, "PlusQualityBuff", 0, "PlusYieldBuff", p.yieldBuff ? 1 : 0,
				"Fungus_Resist_Num", p.fungusResist, "NutritionResistNum", 0, "InfestedResistNum", p.bugsResist, "HydroResistNum", p.hydroResist,
				"PercentageComplete", percent(p, PLANT_STAGES), "QualityPercent", 50, "YieldPercent", p.yield,
				"Grow_Medium", p.medium, "StageNum", p.stage, "ReturnCode", "OK");
	}

	private static String seedInventory(Nickname n) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, Integer> e : n.seeds.entrySet()) {
				Catalog.Variety v = Catalog.variety(e.getKey());
				row(b, "Seed", "VarietyID", v.id, "VarietyName", v.name, "SeedCount", e.getValue(), "DifficultyLevel", v.difficulty,
						"PotencyLevel", v.potency, "SeedBuyPrice", v.seedPrice, "BaseSeedType", v.id);
			}
		return wrap("SeedInventory", b);
	}

	/** The sprouts or seedlings that are ready to move on, with the tray and place where each stands. */
	private static String readyInventory(Nickname n, String kind, int[] stages, String root, String rowName) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, TreeMap<Integer, Plant>> tray : (kind.equals("sprouts") ? n.sprouts : n.seedlings).entrySet())
				for (Map.Entry<Integer, Plant> e : tray.getValue().entrySet()) {
					Catalog.Variety v = e.getValue().variety;
					if (e.getValue().stage == last(stages))
						row(b, rowName, "VarietyID", v.id, "VarietyName", v.name, "DifficultyLevel", v.difficulty, "PotencyLevel", v.potency,
								"TrayNum", tray.getKey(), "CellNum", e.getKey(), "HydrationFactor", v.hydration, "LightFactor", v.light);
				}
		return wrap(root, b);
	}

	/** A sprout's or seedling's details. */
	private static String plantInfo(Plant p, int[] stages) {
		if (p == null)
			return xml("PlantInfo", "ReturnCode", "NODATA");
		Catalog.Variety v = p.variety;
		return xml("PlantInfo", "VarietyID", v.id, "VarietyName", v.name, "PlantGroupName", v.group, "TotalGrowDays", v.growDays,
				"DifficultyLevel", v.difficulty, "YieldOunces", v.yieldOunces, "PotencyLevel", v.potency, "WeedSellPrice", v.weedPrice,
				"HydrationFactor", v.hydration, "LightFactor", v.light,
				"PercentageComplete", percent(p, stages), "StageNum", p.stage, "ReturnCode", "OK");
	}

	/** A variety's seed info, with the count that the player holds when a player is given. */
	private static String seedInfo(Catalog.Variety v, Nickname n) {
		if (v == null)
			return xml("SeedInfo", "VarietyID", 0);
		StringBuilder b = new StringBuilder();
		elements(b, "VarietyID", v.id, "VarietyName", v.name);
		if (n != null)
			elements(b, "SeedCount", n.seeds.getOrDefault(v.id, 0));
		elements(b, "DifficultyLevel", v.difficulty, "PotencyLevel", v.potency, "SeedBuyPrice", v.seedPrice,
				"WeedSellPrice", v.weedPrice, "PlantGroupName", v.group);
		return wrap("SeedInfo", b);
	}

	private static String supplyInventory(Nickname n) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, Integer> e : n.supplies.entrySet()) {
				Catalog.Supply s = Catalog.supply(e.getKey());
				row(b, "Supply", "SupplyID", s.id, "SupplyName", s.name, "BuyPrice", s.price, "Amount", e.getValue(),
						"SupplyTypeCategory", s.category, "ImageID", s.imageId);
			}
		return wrap("SupplyInventory", b);
	}

	/** A supply's info, with the amount that the player holds when a player is given. */
	private static String supplyInfo(Catalog.Supply s, Nickname n) {
		if (s == null)
			return xml("SupplyInfo", "SupplyID", 0);
		return xml("SupplyInfo", "SupplyID", s.id, "SupplyName", s.name, "SupplyTypeName", s.typeName, "SupplyTypeCategory", s.category,
				"ModifierTypeName", s.modifierType(), "StatModified", s.statModified, "Modifier", s.modifier, "ImageID", s.imageId,
				"BuyPrice", s.price, "Amount", n == null ? 0 : n.supplies.getOrDefault(s.id, 0));
	}

	private static String weedInventory(Nickname n) {
		StringBuilder b = new StringBuilder();
		if (n != null)
			for (Map.Entry<Integer, Integer> e : n.weed.entrySet()) {
				Catalog.Variety v = Catalog.variety(e.getKey());
				row(b, "Weed", "VarietyID", v.id, "VarietyName", v.name, "QuantityOz", e.getValue(), "DifficultyLevel", v.difficulty,
						"PotencyLevel", v.potency, "WeedSellPrice", v.weedPrice, "BaseBudType", v.id);
			}
		return wrap("WeedInventory", b);
	}

	/** A variety's weed info, with the ounces that the player holds when a player is given. */
	private static String weedInfo(Catalog.Variety v, Nickname n) {
		if (v == null)
			return xml("WeedInfo", "VarietyID", 0);
		return xml("WeedInfo", "VarietyID", v.id, "VarietyName", v.name, "QuantityOz", n == null ? 0 : n.weed.getOrDefault(v.id, 0),
				"DifficultyLevel", v.difficulty, "PotencyLevel", v.potency, "WeedSellPrice", v.weedPrice, "PlantGroupName", v.group,
				"BaseBudType", v.id);
	}

	/**
	 * Buying (direction 1) takes the price from the cash and adds the amount to the stock; selling
	 * (-1) does the reverse, at the same price. A buy beyond the cash or a sale beyond the stock
	 * changes nothing. The answer is the player's stock of that item type: SEED, SUPPLY or WEED.
	 */
	private String trade(Nickname n, Map<String, String> q, int direction) {
		String type = q.get("itemtype");
		int item = parse(q.get("itemid")), amount = parse(q.get("amount"));
		Catalog.Variety v = Catalog.variety(item);
		Catalog.Supply supply = Catalog.supply(item);
		int unitPrice = "SUPPLY".equals(type) ? (supply == null ? 0 : supply.price)
				: v == null ? 0 : "SEED".equals(type) ? v.seedPrice : v.weedPrice;
		if (n != null && unitPrice > 0 && amount > 0) {
			Map<Integer, Integer> stock = "SEED".equals(type) ? n.seeds : "SUPPLY".equals(type) ? n.supplies : n.weed;
			if (direction > 0 ? n.cash >= amount * unitPrice : stock.getOrDefault(item, 0) >= amount) {
				n.cash -= direction * amount * unitPrice;
				stock.merge(item, direction * amount, Integer::sum);
				stock.remove(item, 0);
			}
		}
		return "SEED".equals(type) ? seedInventory(n) : "SUPPLY".equals(type) ? supplyInventory(n) : weedInventory(n);
	}

	private String farmStats(Nickname n) {
		if (n == null)
			return xml("MyFarmStats", "ReturnCode", "NODATA");
		int flowering = 0, yieldBuffs = 0;
		for (TreeMap<Integer, Plant> plot : n.plants.values())
			for (Plant p : plot.values()) {
				if (p.stage >= FLOWERING_STAGE)
					flowering++;
				if (p.yieldBuff)
					yieldBuffs = 1;
			}
		int vegetative = count(n.plants) - flowering;
		return xml("MyFarmStats", "SeedsGerminating", count(n.sprouts), "SeedlingsGrowing", count(n.seedlings),
				"VegetativePlants", vegetative, "FloweringPlants", flowering,
				"TotalPlants", count(n.sprouts) + count(n.seedlings) + count(n.plants),
				"FungusFlag", 0, "NutrientsFlag", 0, "BugsFlag", 0, "HydrationFlag", 0,
				"FasterBuffFlag", 0, "QualityBuffFlag", 0, "YieldBuffFlag", yieldBuffs, "ReturnCode", "OK");
	}

	/** A property's info; with a note in place of the property's own, when one is given. */
	private String property(String locationId, String note) {
		int location = parse(locationId);
		if (location < 1 || location > Catalog.PROPERTIES.length)
			return xml("PropertyInfo", "ReturnCode", "NODATA");
		Object[] p = Catalog.PROPERTIES[location - 1];
		return xml("PropertyInfo", "LocationID", location, "PropertyName", p[0], "PropertyDescription", p[1],
				"UsageNote", note == null ? p[2] : note, "NumPlots", p[3], "MaxPlants", p[3], "MaxTrays", p[4],
				"PurchasePrice", p[5], "ReturnCode", "OK");
	}

	/** Buying moves the farm to the property: the price comes off the cash and the trays become the property's. */
	private String buyProperty(Nickname n, String locationId) {
		int location = parse(locationId);
		if (location < 1 || location > Catalog.PROPERTIES.length)
			return xml("PropertyInfo", "ReturnCode", "NODATA");
		Object[] p = Catalog.PROPERTIES[location - 1];
		if (n == null || n.cash < (Integer) p[5])
			return property(locationId, "Not enough cash to buy this property.");
		n.cash -= (Integer) p[5];
		n.plantTrays = (Integer) p[4];
		return xml("PropertyInfo", "ReturnCode", "NODATA");
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String profile(Nickname n) {
		if (n == null)
			return xml("Profile", "NicknameID", 0);
		return xml("Profile", "NicknameID", n.id, "RealEstateLevel", Integer.numberOfTrailingZeros(n.plantTrays) + 1,
				"GrowSkill", n.growSkill, "Cash", n.cash);
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** A root element holding name/value pairs as elements, in the order given. */
	static String xml(String root, Object... namesAndValues) {
		StringBuilder b = new StringBuilder();
		elements(b, namesAndValues);
		return wrap(root, b);
	}

	/** Rows inside a root element. */
	static String wrap(String root, StringBuilder rows) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + rows + "</" + root + ">";
	}

	/** One row element holding name/value pairs. */
	static void row(StringBuilder b, String rowName, Object... namesAndValues) {
		b.append('<').append(rowName).append('>');
		elements(b, namesAndValues);
		b.append("</").append(rowName).append('>');
	}

	static void elements(StringBuilder b, Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = String.valueOf(namesAndValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			b.append('<').append(namesAndValues[i]).append('>').append(value).append("</").append(namesAndValues[i]).append('>');
		}
	}
}
