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
		int growSkill = 1;
		int realEstateLevel = 1;
		int plantTrays = 1;
		/** What grows, by "tray/place": sprouts in germination trays, seedlings, and plants in plots. */
		final Map<String, Plant> sprouts = new TreeMap<>();
		final Map<String, Plant> seedlings = new TreeMap<>();
		final Map<String, Plant> plants = new TreeMap<>();
	}

	/** Something growing: its variety and its stage. */
	static class Plant {
		int variety;
		int stage;
	}

	/** The real estate office's properties by LocationID: name, description, note, plants, plant trays, price. */
	static final Object[][] PROPERTIES = {
		{ "Property 413", "A closet with one grow light.", "Room for one plant tray.", 4, 1, 500 },
		{ "Property 317", "A spare room with a window.", "Room for two plant trays.", 8, 2, 900 },
		{ "Property 302", "A basement with a drain.", "Room for four plant trays.", 16, 4, 2500 },
		{ "Property 420", "A warehouse with its own power.", "Room for eight plant trays.", 32, 8, 6000 } };

	private final List<String[]> chat = new ArrayList<>();

	private final Map<String, Account> accounts = new HashMap<>();
	/** Keys handed out, each with the names of its nicknames in the order they were made. */
	private final Map<String, List<String>> keys = new HashMap<>();
	private final Map<String, Nickname> nicknames = new LinkedHashMap<>();
	private int lastId;

	/** Seed types: the shape of a seed, by SeedTypeID from 1. */
	/** Plants from this stage on are flowering. */
	static final int FLOWERING_STAGE = 18;

	public static final String[] SEED_TYPES = { "Round", "Oval", "Teardrop", "Pointed", "Flat", "Ridged", "Speckled", "Striped", "Tiny", "Giant" };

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
		case "/WS_GetSeedTypeList.aspx":
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < SEED_TYPES.length; i++)
				row(b, "SeedType", "SeedTypeID", i + 1, "SeedTypeDesc", SEED_TYPES[i]);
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

	private String farmStats(Nickname n) {
		if (n == null)
			return xml("MyFarmStats", "ReturnCode", "NODATA");
		int flowering = 0;
		for (Plant p : n.plants.values())
			if (p.stage >= FLOWERING_STAGE)
				flowering++;
		int vegetative = n.plants.size() - flowering;
		return xml("MyFarmStats", "SeedsGerminating", n.sprouts.size(), "SeedlingsGrowing", n.seedlings.size(),
				"VegetativePlants", vegetative, "FloweringPlants", flowering,
				"TotalPlants", n.sprouts.size() + n.seedlings.size() + n.plants.size(),
				"FungusFlag", 0, "NutrientsFlag", 0, "BugsFlag", 0, "HydrationFlag", 0,
				"FasterBuffFlag", 0, "QualityBuffFlag", 0, "YieldBuffFlag", 0, "ReturnCode", "OK");
	}

	/** A property's info; with a note in place of the property's own, when one is given. */
	private String property(String locationId, String note) {
		int location = parse(locationId);
		if (location < 1 || location > PROPERTIES.length)
			return xml("PropertyInfo", "ReturnCode", "NODATA");
		Object[] p = PROPERTIES[location - 1];
		return xml("PropertyInfo", "LocationID", location, "PropertyName", p[0], "PropertyDescription", p[1],
				"UsageNote", note == null ? p[2] : note, "NumPlots", p[3], "MaxPlants", p[3], "MaxTrays", p[4],
				"PurchasePrice", p[5], "ReturnCode", "OK");
	}

	/** Buying moves the farm to the property: the price comes off the cash and the trays become the property's. */
	private String buyProperty(Nickname n, String locationId) {
		int location = parse(locationId);
		if (location < 1 || location > PROPERTIES.length)
			return xml("PropertyInfo", "ReturnCode", "NODATA");
		Object[] p = PROPERTIES[location - 1];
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
		return xml("Profile", "NicknameID", n.id, "RealEstateLevel", n.realEstateLevel, "GrowSkill", n.growSkill, "Cash", n.cash);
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
