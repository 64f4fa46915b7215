// Stands in for the app's backend (the JBH_SSH3 JSON service, not part of the project): a small HTTP
// server on the JDK's own server that answers every json_xxx call the app makes (contract:
// ../shared/ENDPOINTS.md) from seed.json kept in memory, and serves the pictures its answers name.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	private static final String ROOT = "/JBH_SSH3/";
	private static final String ALL_CITIES = "区域";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset RAW = Charset.forName("ISO-8859-1");
	private static final Pattern LINE = Pattern.compile("orderCommodities\\[(\\d+)\\]\\.commodity\\.id");

	private final File dir = new File(System.getProperty("jbh.server.dir", "stubs/server"));
	private final SimpleDateFormat msTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	private final SimpleDateFormat secTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private HttpServer http;
	private ExecutorService pool;
	private JSONObject data;

	public static BackendServer start(int port) {
		BackendServer s = new BackendServer();
		try {
			s.data = s.load();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext(ROOT, s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
		System.out.println(s.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The live data (layout as seed.json); lock it while changing it from outside. */
	public JSONObject data() {
		return data;
	}

	private JSONObject load() throws IOException, JSONException {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), UTF8));
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (JSONObject c : list(d.getJSONArray("commodities"))) {
			c.put("buyStartTime", msTime.format(new Date(now + c.optLong("startOffsetMinutes", -43200) * 60000)));
			c.put("buyEndTime", msTime.format(new Date(now + c.optLong("endOffsetMinutes", 525600) * 60000)));
			c.put("constructionMoney", c.optDouble("constructionMoney", 0));
			c.put("isshare", c.optInt("isshare", 1));
			if (!c.has("backMoneyNumber")) c.put("backMoneyNumber", JSONObject.NULL);
			if (!c.has("price")) c.put("price", new JSONArray());
		}
		return d;
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "text/plain;charset=UTF-8";
		byte[] body;
		try {
			String name = ex.getRequestURI().getPath().substring(ROOT.length());
			if (name.startsWith("img/")) {
				body = image(new File(name).getName());
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (name.startsWith("page/")) {
				String page = data.getJSONObject("pages").optString(name.substring(5), null);
				body = page == null ? null : page.getBytes(UTF8);
				type = "text/html;charset=UTF-8";
			} else {
				Map<String, String> p = params(ex);
				Object answer;
				synchronized (data) {
					answer = answer(name, p);
				}
				if (!(answer instanceof String)) type = "application/json;charset=UTF-8";
				body = answer == null ? null : answer.toString().getBytes(UTF8);
			}
			if (body == null) {
				code = 404;
				type = "text/plain;charset=UTF-8";
				body = "not found".getBytes(UTF8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e).getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private byte[] image(String name) throws IOException {
		synchronized (data) {
			if (uploads.containsKey(name)) return uploads.get(name);
		}
		File f = new File(dir, "img/" + name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** A JSONArray/JSONObject answer, a String for plain-text answers, null for an unknown call. */
	private Object answer(String name, Map<String, String> p) throws JSONException {
		String now = msTime.format(new Date());
		JSONArray out = new JSONArray();
		JSONObject u, c, s;
		switch (name) {
		case "json_selectAdvert":
			for (JSONObject a : list("adverts")) {
				String page = a.getString("page");
				out.put(new JSONObject().put("id", a.getInt("id")).put("imageUrl", img(a.getString("url")))
						.put("imageClick", a.getInt("imageClick")).put("imageClickUrl", page.isEmpty() ? "" : url() + page));
			}
			return out;
		case "json_selectUser":
			String phone = p.get("myuser.userPhone");
			u = find("users", "userPhone", phone);
			if (u == null) {
				if (phone == null || !phone.matches("1\\d{10}")) return "false";
				u = new JSONObject().put("uid", nextId("users", "uid")).put("userPhone", phone)
						.put("userName", "车友" + phone.substring(7)).put("userImage", "gray.png")
						.put("backMoneyNumber", 0).put("carType", 0);
				data.getJSONArray("users").put(u);
			}
			return copy(u, "uid userPhone backMoneyNumber");
		case "json_addJPushDeviceId":
			String device = p.get("androidDevice.deviceId"), uid = p.get("androidDevice.uid");
			if (device == null || device.isEmpty() || uid == null) return "false";
			JSONObject d = find("devices", "uid", uid);
			if (d == null) data.getJSONArray("devices").put(d = new JSONObject().put("uid", uid));
			d.put("deviceId", device);
			return "true";
		case "json_selectUserOrder":
			if ((u = user(p.get("myuser.uid"))) == null) return "false";
			for (JSONObject o : list("orders"))
				if (o.getInt("uid") == u.getInt("uid")) out.put(copy(o, "id state isAllAssess"));
			return copy(u, "userImage userName backMoneyNumber").put("myorders", out);
		case "json_selectUserCarType":
			if ((u = user(p.get("myuser.uid"))) == null) return "false";
			JSONObject model = find("carModels", "id", u.getString("carType"));
			return copy(u, "userImage userName").put("carType", model == null
					? new JSONObject().put("id", 0).put("modelName", "") : copy(model, "id modelName"));
		case "json_updateUser":
			if ((u = user(p.get("myuser.uid"))) == null) return "false";
			int carType = num(p, "myuser.carType.id", 0);
			if (carType != 0 && find("carModels", "id", carType) == null) return "false";
			if (p.containsKey("myuser.userName")) u.put("userName", p.get("myuser.userName"));
			u.put("carType", carType);
			return "true";
		case "json_addUserImage":
			if ((u = user(p.get("myuser.uid"))) == null || !p.containsKey("upload")) return "false";
			byte[] picture = p.get("upload").getBytes(RAW);
			String file = "avatar" + u.getInt("uid") + "_" + (uploads.size() + 1)
					+ (picture.length > 3 && picture[1] == 'P' && picture[2] == 'N' ? ".png" : ".jpg");
			uploads.put(file, picture);
			u.put("userImage", file);
			return "true";
		case "json_selectOrder":
			String ouid = p.get("myorder.myuser.uid");
			int state = num(p, "myorder.state", 10), all = num(p, "myorder.isAllAssess", 0);
			for (JSONObject o : reversed("orders")) {
				if (!o.getString("uid").equals(ouid)) continue;
				if (state != 10 && (o.getInt("state") != state || state == 3 && o.getInt("isAllAssess") != all)) continue;
				JSONArray lines = new JSONArray();
				for (JSONObject l : list(o.getJSONArray("lines"))) {
					c = find("commodities", "id", l.getInt("cid"));
					lines.put(copy(l, "commodityNumber isAssess").put("commodity", copy(c, "id name url synopsis falsePrice"))
							.put("price", price(c, l.getInt("pid"))));
				}
				out.put(copy(o, "id payMoney orderNumber constructionTime state isAllAssess").put("orderCommodities", lines)
						.put("business", copy(find("stores", "id", o.getInt("bid")), "id bname phone address longitude latitude")));
			}
			return out;
		case "json_selectUserShopCar2":
			for (JSONObject e : list("cart")) {
				if (!e.getString("uid").equals(p.get("myuser.uid"))) continue;
				c = find("commodities", "id", e.getInt("cid"));
				out.put(copy(e, "id number").put("commodity", copy(c, "id name synopsis falsePrice url")
						.put("price", price(c, e.getInt("pid"))).put("commodityType", new JSONObject().put("id", c.getInt("ctid")))));
			}
			return out;
		case "json_deleteUserShopCar":
			JSONArray cart = data.getJSONArray("cart");
			for (int i = 0; i < cart.length(); i++) {
				if (cart.getJSONObject(i).getString("id").equals(p.get("userCar.id"))) {
					cart.remove(i);
					return "true";
				}
			}
			return "false";
		case "json_selectUserShopCarCount":
			int pieces = 0;
			for (JSONObject e : list("cart"))
				if (e.getString("uid").equals(p.get("myuser.uid"))) pieces += e.getInt("number");
			return String.valueOf(pieces);
		case "json_addUserShopCar":
			c = find("commodities", "id", p.get("userCar.commodity.id"));
			u = user(p.get("userCar.myuser.uid"));
			int number = num(p, "userCar.number", 0);
			String[] pids = String.valueOf(p.get("priceType")).split(",");
			if (c == null || u == null || number < 1) return "false";
			for (String pid : pids)
				if (!"0".equals(pid.trim()) && find(c.getJSONArray("price"), "id", pid.trim()) == null) return "false";
			for (String pid : pids)
				data.getJSONArray("cart").put(new JSONObject().put("id", nextId("cart", "id")).put("uid", u.getInt("uid"))
						.put("cid", c.getInt("id")).put("pid", Integer.parseInt(pid.trim())).put("number", number));
			return "true";
		case "json_selectCity":
			List<JSONObject> cities = new ArrayList<JSONObject>();
			for (JSONObject city : list("cities"))
				if (find("stores", "city", city.getString("city")) != null) cities.add(city);
			Collections.sort(cities, (a, b) -> a.optString("firstLetterSearch").compareTo(b.optString("firstLetterSearch")));
			for (JSONObject city : cities) out.put(copy(city, "city firstLetterSearch"));
			return out;
		case "json_selectAllBusinessServer":
			for (JSONObject serve : list("services")) out.put(copy(serve, "id name"));
			return out;
		case "json_selectBusiness":
			List<JSONObject> stores = new ArrayList<JSONObject>();
			for (JSONObject x : list("stores"))
				if (inCity(x, p.get("business.city.city")) && (!p.containsKey("businessServeID")
						|| has(x.getJSONArray("serves"), p.get("businessServeID")))) stores.add(x);
			if (num(p, "sort", 0) == 1)
				Collections.sort(stores, (a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
			for (JSONObject x : page(stores, p, 10))
				out.put(copy(x, "id bname url longitude latitude finishOrder address score dayOrder maxOrder"));
			return out;
		case "json_selectCommodityByBid":
			if ((s = find("stores", "id", p.get("business.id"))) == null) return "false";
			List<JSONObject> sold = new ArrayList<JSONObject>();
			for (JSONObject x : list("commodities"))
				if (x.getInt("bid") == s.getInt("id")) sold.add(x);
			for (JSONObject x : page(sold, p, 8))
				out.put(copy(x, "id url falsePrice synopsis salesVolume").put("commodityType", new JSONObject().put("id", x.getInt("ctid"))));
			return copy(s, "id bname phone url openTime endTime score finishOrder address latitude longitude").put("commodities", out);
		case "json_selectBusinessServer":
			if ((s = find("stores", "id", p.get("business.id"))) == null) return "false";
			JSONArray serves = s.getJSONArray("serves");
			for (int i = 0; i < serves.length(); i++)
				out.put(new JSONObject().put("BServe", copy(find("services", "id", serves.get(i)), "name url synopsis")));
			return copy(s, "id bname phone url openTime endTime score finishOrder dayOrder maxOrder address latitude longitude")
					.put("businessServes", out);
		case "json_selectRootIdByCommodityType":
			for (JSONObject t : list("types"))
				if (t.getString("parent").equals(p.get("commodityType.roodId"))) out.put(copy(t, "id name url"));
			return out;
		case "json_selectCommodityType":
			for (JSONObject t : list("types")) {
				if (t.getInt("parent") != 0) continue;
				JSONArray next = new JSONArray();
				for (JSONObject x : list("types"))
					if (x.getInt("parent") == t.getInt("id")) next.put(copy(x, "id name"));
				out.put(copy(t, "id name").put("next", next));
			}
			return out;
		case "json_selectCommodity":
			String ctid = p.get("commodity.commodityType.id");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject x : list("commodities")) {
				JSONObject t = find("types", "id", x.getInt("ctid"));
				if ((t.getString("id").equals(ctid) || t.getString("parent").equals(ctid))
						&& inCity(find("stores", "id", x.getInt("bid")), p.get("commodity.business.city.city"))) found.add(x);
			}
			for (JSONObject x : page(found, p, 10))
				out.put(copy(x, "id name synopsis url falsePrice realPrice falseNumber buyNumber salesVolume buyStartTime buyEndTime")
						.put("currentTime", now).put("price", prices(x))
						.put("commodityType", copy(find("types", "id", x.getInt("ctid")), "id url")));
			return out;
		case "json_selectCommodityImage":
			if ((c = find("commodities", "id", p.get("commodity.id"))) == null) return "false";
			for (JSONObject x : list(c.getJSONArray("images"))) out.put(copy(x, "type url"));
			int assessCount = 0;
			for (JSONObject x : list("assesses"))
				if (x.getInt("cid") == c.getInt("id")) assessCount++;
			return copy(c, "id name url synopsis salesVolume realPrice falsePrice buyStartTime buyEndTime constructionMoney"
					+ " falseNumber buyNumber isshare backMoneyNumber").put("assessCount", assessCount).put("currentTime", now)
					.put("commodityType", new JSONObject().put("id", c.getInt("ctid"))).put("commodityImages", out).put("price", prices(c));
		case "json_addOrder":
			return addOrder(p) ? "true" : "false";
		case "json_selectCommodityAssess":
		case "json_selectBusinessAssess":
			boolean byCommodity = name.equals("json_selectCommodityAssess");
			String id = p.get(byCommodity ? "commodity.id" : "business.id");
			for (JSONObject x : reversed("assesses")) {
				if (!x.getString(byCommodity ? "cid" : "bid").equals(id)) continue;
				out.put(copy(x, "score content assessTime").put("myuser", copy(user(x.getString("uid")), "userImage userName")));
			}
			return out;
		case "json_addAssess":
			JSONObject o = find("orders", "id", p.get("myorder.id")), line = null;
			u = user(p.get("assess.myuser.uid"));
			if (o == null || u == null || o.getInt("uid") != u.getInt("uid") || o.getInt("state") != 3) return "false";
			boolean allDone = true;
			for (JSONObject l : list(o.getJSONArray("lines"))) {
				if (line == null && l.getInt("isAssess") == 0 && l.getString("cid").equals(p.get("assess.commodity.id"))) line = l.put("isAssess", 1);
				allDone &= l.getInt("isAssess") == 1;
			}
			if (line == null) return "false";
			if (allDone) o.put("isAllAssess", 1);
			String time = p.get("assess.assessTime");
			data.getJSONArray("assesses").put(new JSONObject().put("id", nextId("assesses", "id")).put("uid", u.getInt("uid"))
					.put("oid", o.getInt("id")).put("cid", line.getInt("cid")).put("bid", num(p, "assess.commodity.business.id", o.getInt("bid")))
					.put("score", dbl(p, "assess.score")).put("businessScore", dbl(p, "assess.commodity.business.score"))
					.put("content", String.valueOf(p.get("assess.content")))
					.put("assessTime", time == null || time.isEmpty() ? secTime.format(new Date()) : time));
			return "true";
		case "json_selectCarType":
			for (JSONObject x : list("carMakes")) out.put(copy(x, "id makeName firstLetter"));
			return out;
		case "json_selectByMakeNameCarType":
			for (JSONObject x : list("carModels"))
				if (x.getString("makeName").equals(p.get("carType.makeName"))) out.put(copy(x, "id modelName"));
			return out;
		default:
			return null;
		}
	}

	/** json_addOrder: the same orderNumber updates its order; stock and the store's day count move once, on creation. */
	private boolean addOrder(Map<String, String> p) throws JSONException {
		JSONObject u = user(p.get("myorder.myuser.uid")), s = find("stores", "id", p.get("myorder.business.id"));
		String number = p.get("myorder.orderNumber");
		if (u == null || s == null || number == null || number.isEmpty()) return false;
		TreeSet<Integer> indexes = new TreeSet<Integer>();
		for (String key : p.keySet()) {
			Matcher m = LINE.matcher(key);
			if (m.matches()) indexes.add(Integer.valueOf(m.group(1)));
		}
		JSONArray lines = new JSONArray();
		for (int i : indexes) {
			String at = "orderCommodities[" + i + "].";
			JSONObject c = find("commodities", "id", p.get(at + "commodity.id"));
			int n = num(p, at + "commodityNumber", 0), pid = num(p, at + "pcid", 0);
			if (c == null || n < 1 || pid != 0 && find(c.getJSONArray("price"), "id", pid) == null) return false;
			lines.put(new JSONObject().put("cid", c.getInt("id")).put("pid", pid).put("commodityNumber", n).put("isAssess", 0));
		}
		JSONObject o = find("orders", "orderNumber", number);
		if (lines.length() == 0 || o != null && o.getInt("uid") != u.getInt("uid")) return false;
		double use = dbl(p, "myorder.useBackMoney");
		double back = u.getDouble("backMoneyNumber") + (o == null ? 0 : o.optDouble("useBackMoney", 0));
		if (use < 0 || use > back + 0.001) return false;
		String constructionTime = String.valueOf(p.get("constructionTime"));
		if (o == null) {
			for (JSONObject l : list(lines))
				if (find("commodities", "id", l.getInt("cid")).getInt("falseNumber") < l.getInt("commodityNumber")) return false;
			for (JSONObject l : list(lines)) {
				JSONObject c = find("commodities", "id", l.getInt("cid"));
				int n = l.getInt("commodityNumber");
				c.put("falseNumber", c.getInt("falseNumber") - n).put("buyNumber", Math.max(0, c.getInt("buyNumber") - n))
						.put("salesVolume", c.getInt("salesVolume") + n);
			}
			if (constructionTime.startsWith(secTime.format(new Date()).substring(0, 10))) s.put("dayOrder", s.getInt("dayOrder") + 1);
			o = new JSONObject().put("id", nextId("orders", "id")).put("orderNumber", number).put("uid", u.getInt("uid")).put("isAllAssess", 0);
			data.getJSONArray("orders").put(o);
		}
		double pay = dbl(p, "myorder.payMoney");
		int method = num(p, "myorder.payMethod", 2);
		u.put("backMoneyNumber", Math.round((back - use) * 100) / 100.0);
		o.put("bid", s.getInt("id")).put("lines", lines).put("payMoney", pay).put("useBackMoney", use).put("payMethod", method)
				.put("state", pay <= 0 ? 2 : method == 0 ? 0 : 1).put("invoiceType", num(p, "myorder.invoiceType", 0))
				.put("invoiceHeading", String.valueOf(p.containsKey("myorder.invoiceHeading") ? p.get("myorder.invoiceHeading") : ""))
				.put("orderUserName", String.valueOf(p.get("myorder.orderUserName")))
				.put("orderUserPhone", String.valueOf(p.get("myorder.orderUserPhone")))
				.put("carType", num(p, "myorder.carType.id", 0)).put("constructionTime", constructionTime);
		return true;
	}

	private JSONArray prices(JSONObject c) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject x : list(c.getJSONArray("price"))) out.put(copy(x, "id priceName falsePrice truePrice").put("cid", c.getInt("id")));
		return out;
	}

	/** The chosen variant, or for pcid/priceType 0 the commodity itself as a variant of id 0. */
	private JSONObject price(JSONObject c, int pid) throws JSONException {
		JSONObject v = find(c.getJSONArray("price"), "id", pid);
		return v != null ? copy(v, "id priceName falsePrice truePrice").put("cid", c.getInt("id"))
				: new JSONObject().put("id", 0).put("priceName", c.getString("name")).put("falsePrice", c.get("falsePrice"))
						.put("truePrice", c.get("realPrice")).put("cid", c.getInt("id"));
	}

	/** The named fields of src; picture fields (url, userImage) become absolute URLs. */
	private JSONObject copy(JSONObject src, String keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys.split(" ")) {
			Object v = src.get(k);
			out.put(k, k.equals("url") || k.equals("userImage") ? img(String.valueOf(v)) : v);
		}
		return out;
	}

	private String img(String file) {
		return url() + "img/" + file;
	}

	private JSONObject user(String uid) throws JSONException {
		return find("users", "uid", uid);
	}

	private JSONObject find(String key, String field, Object value) throws JSONException {
		return find(data.getJSONArray(key), field, value);
	}

	/** The first element whose field reads as value (ids may come as numbers or as text). */
	private JSONObject find(JSONArray a, String field, Object value) throws JSONException {
		for (int i = 0; value != null && i < a.length(); i++)
			if (a.getJSONObject(i).optString(field).equals(String.valueOf(value))) return a.getJSONObject(i);
		return null;
	}

	private static boolean has(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(value)) return true;
		return false;
	}

	private List<JSONObject> list(String key) throws JSONException {
		return list(data.getJSONArray(key));
	}

	private List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
		return out;
	}

	private List<JSONObject> reversed(String key) throws JSONException {
		List<JSONObject> out = list(key);
		Collections.reverse(out);
		return out;
	}

	private int nextId(String key, String field) throws JSONException {
		int max = 0;
		for (JSONObject x : list(key)) max = Math.max(max, x.getInt(field));
		return max + 1;
	}

	private static boolean inCity(JSONObject store, String city) throws JSONException {
		return city == null || city.isEmpty() || ALL_CITIES.equals(city) || city.equals(store.getString("city"));
	}

	private static List<JSONObject> page(List<JSONObject> all, Map<String, String> p, int size) {
		int current = Math.max(1, num(p, "currentPage", 1));
		size = Math.max(1, num(p, "pageSize", size));
		int from = Math.min(all.size(), (current - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int num(Map<String, String> p, String key, int def) {
		return (int) Math.round(dbl(p, key, def));
	}

	private static double dbl(Map<String, String> p, String key) {
		return dbl(p, key, 0);
	}

	private static double dbl(Map<String, String> p, String key, double def) {
		try {
			return Double.parseDouble(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Query and body parameters, form-encoded or multipart (file parts kept as ISO-8859-1 text of their bytes). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
		form(ex.getRequestURI().getRawQuery(), p);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/") || !boundary.find()) {
			form(new String(bytes.toByteArray(), UTF8), p);
			return p;
		}
		for (String part : new String(bytes.toByteArray(), RAW).split(Pattern.quote("--" + boundary.group(1)))) {
			int cut = part.indexOf("\r\n\r\n");
			Matcher field = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (cut < 0 || !field.find() || field.start() > cut) continue;
			String value = part.substring(cut + 4, part.length() - 2);
			p.put(field.group(1), part.substring(0, cut).contains("filename=") ? value : new String(value.getBytes(RAW), UTF8));
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
