// Stand-in (stubs/) for the app's PHP server, which can't be had: JDK's HttpServer on loopback, data in memory,
// started empty (but for a list of categories) or from a seed JSON file. Each path is answered by its last segment;
// images are served from .../images/FOLDER/NAME (uploads, and files in an images/ folder beside the seed).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	static final List<String> EUC_KR_REPLIES = Arrays.asList("getDomeinfo", "getDomeinfoOne", "getCategory",
			"getIteminfo", "getNextIteminfo", "getOrderInfoForBadge");
	static final String[] DEFAULT_CATEGORIES = { "상의", "하의", "원피스", "아우터", "잡화" };

	final JSONArray shops, domes, items, orders, events, friends, categories;
	final Map<String, byte[]> images = new HashMap<>();
	private HttpServer http;

	public StandInServer(File seed) throws IOException, JSONException {
		JSONObject data = seed == null ? new JSONObject()
				: new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		shops = list(data, "shops");
		domes = list(data, "domes");
		items = list(data, "items");
		orders = list(data, "orders");
		events = list(data, "events");
		friends = list(data, "friends");
		if (data.has("categories")) {
			categories = data.getJSONArray("categories");
		} else {
			categories = new JSONArray();
			for (String c : DEFAULT_CATEGORIES) {
				categories.put(new JSONObject().put("catename", c));
			}
		}
		File imageDir = seed == null ? null : new File(seed.getAbsoluteFile().getParentFile(), "images");
		File[] folders = imageDir == null ? null : imageDir.listFiles();
		for (File folder : folders == null ? new File[0] : folders) {
			File[] files = folder.listFiles();
			for (File f : files == null ? new File[0] : files) {
				images.put(folder.getName() + "/" + f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
	}

	private static JSONArray list(JSONObject data, String name) throws JSONException {
		return data.has(name) ? data.getJSONArray(name) : new JSONArray();
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static StandInServer start(int port, File seed) throws IOException, JSONException {
		StandInServer server = new StandInServer(seed);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		System.out.println("stand-in server: " + server.baseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply = null;
		int imagesAt = path.indexOf("/images/");
		try {
			if (imagesAt >= 0) {
				reply = images.get(path.substring(imagesAt + "/images/".length()));
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
				Object answer = answer(name, body.isEmpty() ? new JSONObject() : new JSONObject(body));
				if (answer != null) {
					reply = (answer + "\n").getBytes(EUC_KR_REPLIES.contains(name) ? "EUC-KR" : "UTF-8");
				}
			}
		} catch (JSONException e) {
			reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	synchronized Object answer(String name, JSONObject q) throws JSONException {
		switch (name) {
		case "logincheck": {
			JSONObject shop = find(shops, "userid", q.optString("userid"));
			boolean ok = shop != null && shop.optString("pwd").equals(q.optString("pwd"));
			return pick(ok ? shop : null, "shopcode", "shopname", "username", "phone", "hp", "shopimage")
					.put("signupJson", ok ? "accountok" : "notsignup");
		}
		case "checkuserid":
			return status(find(shops, "userid", q.optString("userid")) != null ? "used" : "notused");
		case "signup": {
			String userid = q.optString("userid");
			if (userid.isEmpty() || find(shops, "userid", userid) != null) {
				return status("no").put("shopcode", "");
			}
			JSONObject shop = copy(q, "userid", "pwd", "email", "username", "shopname", "phone", "hp", "shopnumber")
					.put("shopcode", newCode(shops, "shopcode", "S")).put("address", "")
					.put("shopimage", "shopimage_default.png");
			shops.put(shop);
			return status("insertok").put("shopcode", shop.getString("shopcode"));
		}
		case "getIteminfo":
		case "getNextIteminfo": {
			int limit = name.equals("getIteminfo") ? 10 : q.optInt("lastseq", 10);
			JSONArray reply = new JSONArray();
			for (JSONObject item : newestFirst(items)) {
				if (reply.length() < limit) {
					reply.put(copy(item, "seq", "itemcode", "shopcode", "shopname", "regdate", "qnacount", "itemname",
							"itemstate", "image1").put("ordercount", count(orders, "itemcode", item.optString("itemcode"))));
				}
			}
			return reply;
		}
		case "getOrderInfoForBadge": {
			String shopcode = q.optString("shopcode");
			int received = 0, placed = 0, process = 0, unread = 0, g1 = 0;
			for (JSONObject o : all(orders)) {
				String state = o.optString("orderstate");
				if (o.optString("shopcode").equals(shopcode)) {
					if (state.compareTo("S05") < 0) {
						received++;
					} else if (state.compareTo("S08") < 0) {
						process++;
					}
				}
				if (o.optString("ordershopcode").equals(shopcode) && !state.equals("S08")) {
					placed++;
				}
			}
			for (JSONObject e : all(events)) {
				if (e.optString("shopcode").equals(shopcode) && e.optString("readcheck").equals("notyet")) {
					unread++;
				}
			}
			for (JSONObject f : all(friends)) {
				if (f.optString("shopcode").equals(shopcode) && f.optString("grade").equals("G1")) {
					g1++;
				}
			}
			return status("ok").put("ordercount", received).put("myordercount", placed).put("processcount", process)
					.put("eventcount", unread).put("friendcount", g1);
		}
		case "getEventInfo": {
			JSONArray reply = new JSONArray();
			for (JSONObject e : newestFirst(events)) {
				if (e.optString("shopcode").equals(q.optString("shopcode"))) {
					reply.put(copy(e, "seq", "ordershopname", "event_content", "regdate", "readcheck", "type"));
				}
			}
			return reply;
		}
		case "UpdateEventState":
			for (JSONObject e : all(events)) {
				if (e.optString("seq").equals(q.optString("eventseq")) && e.optString("shopcode").equals(q.optString("shopcode"))) {
					e.put("readcheck", "read");
					return status("updateok");
				}
			}
			return status("no");
		case "getDomeinfo":
			return select(domes, "shopcode", q.optString("shopcode"), "seq", "shopcode", "domecode", "domename",
					"address", "phoneNum", "hpNum", "transMethod");
		case "addDomeinfo": {
			if (q.optString("domename").trim().isEmpty() || find(shops, "shopcode", q.optString("shopcode")) == null) {
				return status("no");
			}
			domes.put(copy(q, "shopcode", "domename", "address", "phoneNum", "hpNum", "transMethod")
					.put("seq", nextSeq(domes)).put("domecode", newCode(domes, "domecode", "D")));
			return status("insertok");
		}
		case "getCategory":
			return categories;
		case "addIteminfo": {
			for (String key : new String[] { "itemcode", "shopcode", "itemname", "catename", "domeprice", "someprice", "image1" }) {
				if (q.optString(key).trim().isEmpty() || q.optString(key).equals("NO")) {
					return status("no");
				}
			}
			if (find(items, "itemcode", q.getString("itemcode")) != null) {
				return status("no");
			}
			for (int k = 1; k <= 4; k++) {
				String image = q.optString("image" + k, "NO");
				if (!image.equals("NO") && q.has("image" + k + "data")) {
					images.put("itemimages/" + image, Base64.getMimeDecoder().decode(q.getString("image" + k + "data")));
				}
			}
			items.put(copy(q, "itemcode", "shopcode", "shopname", "shopimage", "domecode", "domename", "itemname",
					"catename", "itemsize", "itemcolor", "domeprice", "someprice", "image1", "image2", "image3", "image4",
					"itemcontent").put("seq", nextSeq(items)).put("regdate", now()).put("itemstate", "sale")
					.put("ordercount", 0).put("qnacount", 0));
			return status("insertok");
		}
		case "getItemDetail": {
			JSONObject item = find(items, "itemcode", q.optString("itemcode"));
			return pick(item, "itemcode", "shopcode", "shopname", "itemname", "catename", "itemsize", "itemcolor",
					"domeprice", "someprice", "itemcontent", "image1", "image2", "image3", "image4", "itemstate")
					.put("signupJson", item != null ? "ok" : "no")
					.put("domeinfo", grade(item == null ? "" : item.optString("shopcode"), q.optString("queryshopcode")));
		}
		case "getShopinfo": {
			JSONObject shop = find(shops, "shopcode", q.optString("shopcode"));
			return pick(shop, "shopname", "phone", "address", "shopimage").put("signupJson", shop != null ? "accountok" : "notsignup");
		}
		case "getDomeinfoOne": {
			boolean seller = find(shops, "shopcode", q.optString("sellershopcode")) != null;
			return status(seller ? "ok" : "no").put("domeinfo", grade(q.optString("sellershopcode"), q.optString("queryshopcode")));
		}
		case "getShopItemInfo": {
			JSONArray reply = new JSONArray();
			for (JSONObject item : newestFirst(items)) {
				if (item.optString("shopcode").equals(q.optString("shopcode"))) {
					reply.put(copy(item, "itemcode", "image1", "domeprice", "someprice", "itemstate"));
				}
			}
			return reply;
		}
		case "getReceiveOrder":
			return orderList("shopcode", q.optString("shopcode"), "S01", "S04", q.optString("orderby"));
		case "getProcessOrder":
			return orderList("shopcode", q.optString("shopcode"), "S05", "S08", q.optString("orderby"));
		case "getMyOrder":
			return orderList("ordershopcode", q.optString("shopcode"), "S01", "S08", "seq");
		case "UpdateOrder01": {
			Map<String, String> next = new HashMap<>();
			next.put("S01", "S03");
			next.put("S02", "S04");
			next.put("S04", "S05");
			next.put("S05", "S06");
			next.put("S07", "S08");
			String target = next.get(q.optString("statecode"));
			int updated = 0;
			for (String code : q.optString("updatecodes").split(",")) {
				JSONObject order = find(orders, "ordercode", code.trim().replace("'", ""));
				if (target != null && order != null && order.optString("shopcode").equals(q.optString("shopcode"))) {
					order.put("orderstate", target);
					updated++;
				}
			}
			return status(updated > 0 ? "updateok" : "no");
		}
		case "DevideOrderInfo": {
			JSONObject order = find(orders, "ordercode", q.optString("ordercode"));
			int first = q.optInt("dividecount"), second = q.optInt("dividecount2");
			if (order == null || first < 1 || second < 1 || first + second != order.optInt("itemcount")) {
				return status("no");
			}
			String code = order.getString("ordercode");
			for (int k = 2; find(orders, "ordercode", code) != null; k++) {
				code = order.getString("ordercode") + "-" + k;
			}
			orders.put(new JSONObject(order.toString()).put("ordercode", code).put("itemcount", second).put("seq", nextSeq(orders)));
			order.put("itemcount", first);
			return status("updateok");
		}
		case "getOrderlist": {
			String state = q.optString("listtype").equals("deliverylist") ? "S06" : "S05";
			JSONArray reply = new JSONArray();
			for (JSONObject o : all(orderList("shopcode", q.optString("shopcode"), state, state, "seq"))) {
				reply.put(copy(o, "bonsaname", "itemname", "itemcolor", "itemsize", "itemcount", "sandmethod"));
			}
			return reply;
		}
		case "getFriendinfo": {
			JSONArray reply = new JSONArray();
			for (JSONObject f : all(friends)) {
				if (f.optString("shopcode").equals(q.optString("shopcode"))) {
					JSONObject other = find(shops, "shopcode", f.optString("friendcode"));
					reply.put(new JSONObject().put("shopcode", f.optString("friendcode")).put("grade", f.optString("grade"))
							.put("shopname", other == null ? "" : other.optString("shopname")));
				}
			}
			return reply;
		}
		default:
			return null;
		}
	}

	/** The grade that the seller gives the querying shop; G1 where they have no relation. */
	private String grade(String seller, String query) {
		for (JSONObject f : all(friends)) {
			if (f.optString("shopcode").equals(seller) && f.optString("friendcode").equals(query)) {
				return f.optString("grade");
			}
		}
		return "G1";
	}

	/** Orders whose `side` (seller "shopcode" or buyer "ordershopcode") is shopcode, in states from..to, sorted. */
	private JSONArray orderList(String side, String shopcode, String from, String to, String orderby) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : newestFirst(orders)) {
			String state = o.optString("orderstate");
			if (o.optString(side).equals(shopcode) && state.compareTo(from) >= 0 && state.compareTo(to) <= 0) {
				JSONObject item = find(items, "itemcode", o.optString("itemcode"));
				JSONObject dome = item == null ? null : find(domes, "domecode", item.optString("domecode"));
				// the buyer's name for the seller's lists, the seller's name for the buyer's own list
				JSONObject other = find(shops, "shopcode", o.optString(side.equals("shopcode") ? "ordershopcode" : "shopcode"));
				list.add(copy(o, "ordercode", "regdate", "itemcolor", "itemsize", "itemcount", "orderstate")
						.put("itemname", item == null ? "" : item.optString("itemname"))
						.put("itemimage", item == null ? "" : item.optString("image1"))
						.put("bonsaname", item == null ? "" : item.optString("domename"))
						.put("sandmethod", dome == null ? "" : dome.optString("transMethod"))
						.put("ordershopname", other == null ? "" : other.optString("shopname")));
			}
		}
		if (!orderby.equals("seq")) {
			String key = orderby.equals("shop") ? "ordershopname" : orderby.equals("process") ? "orderstate" : "itemname";
			list.sort(Comparator.comparing(o -> o.optString(key)));
		}
		return new JSONArray(list);
	}

	private static List<JSONObject> all(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> newestFirst(JSONArray array) {
		List<JSONObject> list = all(array);
		list.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("seq")).reversed());
		return list;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : all(array)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int count(JSONArray array, String key, String value) {
		int n = 0;
		for (JSONObject o : all(array)) {
			n += o.optString(key).equals(value) ? 1 : 0;
		}
		return n;
	}

	private static JSONArray select(JSONArray array, String key, String value, String... fields) throws JSONException {
		JSONArray reply = new JSONArray();
		for (JSONObject o : all(array)) {
			if (o.optString(key).equals(value)) {
				reply.put(copy(o, fields));
			}
		}
		return reply;
	}

	private static JSONObject copy(JSONObject from, String... fields) throws JSONException {
		JSONObject to = new JSONObject();
		for (String f : fields) {
			to.put(f, from.has(f) ? from.get(f) : "");
		}
		return to;
	}

	/** The fields of a record, or each field empty where there is none: a refusal carries every key too. */
	private static JSONObject pick(JSONObject from, String... fields) throws JSONException {
		return copy(from == null ? new JSONObject() : from, fields);
	}

	private static JSONObject status(String value) throws JSONException {
		return new JSONObject().put("signupJson", value);
	}

	private static int nextSeq(JSONArray array) {
		int max = 0;
		for (JSONObject o : all(array)) {
			max = Math.max(max, o.optInt("seq"));
		}
		return max + 1;
	}

	private static String newCode(JSONArray array, String key, String prefix) {
		int n = array.length() + 1;
		while (find(array, key, prefix + String.format("%04d", n)) != null) {
			n++;
		}
		return prefix + String.format("%04d", n);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
