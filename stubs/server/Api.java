// Stands in for the app backend's data and services (stubs/server): every /v1/ path the app posts to, in memory.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The data a shop and its members leave on the backend, and the calls on it. Replies carry
 * result/reason ("0" = success) and the keys each service of com.fennonor.app.wcf reads.
 * Badge counters per member card: c1 message, c14 vote, c15 event promotions; c3 cash, c4 stored
 * value payments; c5 confirmed bookings; c7 feedback replies; c9 points added, c10 points used;
 * c13 coupons received; c16 orders.
 */
class Api
{
	static final String UPLOAD = "http://api.cardservice.example/upload/";

	final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final Random random = new SecureRandom();

	/**
	 * Everything lives in these maps in memory and is rebuilt from the seed file each time an Api
	 * is made; nothing is written back.
	 */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> businesses = new LinkedHashMap<>();
	private final Map<String, JsonObject> bizcards = new LinkedHashMap<>();
	private final Map<String, JsonObject> cards = new LinkedHashMap<>();
	private final Map<String, JsonObject> offline = new LinkedHashMap<>();
	private final Map<String, JsonObject> templates = new LinkedHashMap<>();
	private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
	private final Map<String, JsonObject> sns = new LinkedHashMap<>();
	private final Map<String, JsonObject> promos = new LinkedHashMap<>();
	private final Map<String, JsonObject> trans = new LinkedHashMap<>();
	private final Map<String, JsonObject> points = new LinkedHashMap<>();
	private final Map<String, JsonObject> books = new LinkedHashMap<>();
	private final Map<String, JsonObject> feedbacks = new LinkedHashMap<>();
	private final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private final Map<String, JsonObject> entries = new LinkedHashMap<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> smsSent = new HashMap<>();
	private final Map<String, String> pushTokens = new HashMap<>();
	private final Map<String, String> uids = new HashMap<>();
	private final Map<String, Map<String, int[]>> badges = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Long> seq = new HashMap<>();
	private JsonObject version;

	interface Call
	{
		void run(Req q, JsonObject r);
	}

	private final Map<String, Call> routes = new HashMap<>();

	static class Req
	{
		final Map<String, String> query;
		final Map<String, String> form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JsonObject user;

		Req(Map<String, String> query)
		{
			this.query = query;
		}

		String p(String key)
		{
			String v = form.get(key);
			return v == null ? "" : v.trim();
		}

		/** A password as typed: untrimmed, "" when absent. */
		String raw(String key)
		{
			String v = form.get(key);
			return v == null ? "" : v;
		}
	}

	static class Fail extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String reason)
		{
			super(reason);
			this.code = code;
		}
	}

	Api(File seed) throws IOException
	{
		load(JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
		routes();
	}

	// ---------------------------------------------------------------- plumbing

	synchronized JsonObject handle(String path, Req q)
	{
		String token = q.query.get("token");
		if (token != null && tokens.containsKey(token))
			q.user = users.get(tokens.get(token));
		JsonObject r = new JsonObject();
		String result, reason;
		try
		{
			Call call = routes.get(path);
			if (call == null)
				throw new Fail("404", "未知接口：" + path);
			call.run(q, r);
			result = "0";
			reason = r.has("reason") ? s(r, "reason") : "成功";
		}
		catch (Fail f)
		{
			r = new JsonObject();
			result = f.code;
			reason = f.getMessage();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			r = new JsonObject();
			result = "500";
			reason = "服务器错误";
		}
		System.out.println("[backend] /v1/" + path + " -> " + result + (result.equals("0") ? "" : " " + reason));
		JsonObject out = new JsonObject();
		out.addProperty("result", result);
		out.addProperty("reason", reason);
		for (Map.Entry<String, JsonElement> e : r.entrySet())
			if (!e.getKey().equals("reason"))
				out.add(e.getKey(), e.getValue());
		return out;
	}

	synchronized String lastSmsCode(String mobile)
	{
		return smsSent.get(mobile);
	}

	synchronized byte[] file(String path)
	{
		return files.get(path);
	}

	synchronized String productPage(String bid)
	{
		JsonObject b = businesses.get(bid == null ? "" : bid);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (b == null)
			return sb.append("商家不存在</title></head><body><p>商家不存在</p></body></html>").toString();
		sb.append(html(s(b, "name"))).append("</title></head><body><h1>").append(html(s(b, "name"))).append("</h1><ul>");
		if (b.has("products"))
			for (JsonElement e : b.getAsJsonArray("products"))
				sb.append("<li>").append(html(s(e.getAsJsonObject(), "name"))).append(" ￥").append(html(s(e.getAsJsonObject(), "price"))).append("</li>");
		return sb.append("</ul></body></html>").toString();
	}

	/** The file store's path of an address under /upload/; any other value as it is. */
	static String stored(String v)
	{
		return v.contains("/upload/") ? v.substring(v.indexOf("/upload/") + 8) : v;
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String s(JsonObject o, String key)
	{
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long num(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	static BigDecimal money(String s)
	{
		try
		{
			return new BigDecimal(s.trim());
		}
		catch (Exception e)
		{
			return BigDecimal.ZERO;
		}
	}

	static String fmt(BigDecimal d)
	{
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now()
	{
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private String next(String kind)
	{
		return String.valueOf(seq.merge(kind, 1L, Long::sum));
	}

	private static JsonObject copy(JsonObject src, String... keys)
	{
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, s(src, k));
		return o;
	}

	private static JsonArray arr(Collection<JsonObject> list, Function<JsonObject, JsonObject> view)
	{
		JsonArray a = new JsonArray();
		for (JsonObject o : list)
			a.add(view.apply(o));
		return a;
	}

	private static List<JsonObject> where(Collection<JsonObject> all, Predicate<JsonObject> p)
	{
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all)
			if (p.test(o))
				out.add(o);
		return out;
	}

	/** Newest first by numeric id; lastId "0" or empty starts at the top; a limit below 1 means all. */
	private static List<JsonObject> page(Collection<JsonObject> items, String idKey, String lastId, String limit)
	{
		List<JsonObject> list = new ArrayList<>(items);
		list.sort((a, b) -> Long.compare(num(s(b, idKey)), num(s(a, idKey))));
		long last = num(lastId);
		long max = num(limit);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list)
		{
			if (last > 0 && num(s(o, idKey)) >= last)
				continue;
			if (max > 0 && out.size() >= max)
				break;
			out.add(o);
		}
		return out;
	}

	private static void cursor(JsonObject r, List<JsonObject> page, String idKey, String lastId, String idName, String timeName)
	{
		JsonObject last = page.isEmpty() ? null : page.get(page.size() - 1);
		r.addProperty(idName, last == null ? (lastId.isEmpty() ? "0" : lastId) : s(last, idKey));
		if (timeName != null)
			r.addProperty(timeName, last == null ? "0" : s(last, "creationtime"));
	}

	private static String md5(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private String randomText(String alphabet, int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return sb.toString();
	}

	private JsonObject need(Req q)
	{
		if (q.user == null)
			throw new Fail("1001", "登录已失效，请重新登录");
		return q.user;
	}

	private static void require(boolean ok, String code, String reason)
	{
		if (!ok)
			throw new Fail(code, reason);
	}

	// ---------------------------------------------------------------- seed

	private void load(JsonObject seed)
	{
		put(seed, "users", "cid", users);
		put(seed, "businesses", "bid", businesses);
		put(seed, "bizcards", "cardid", bizcards);
		put(seed, "cards", "tcid", cards);
		put(seed, "offlinecards", "offinecardid", offline);
		put(seed, "templates", "id", templates);
		put(seed, "coupons", "biz_coupon_id", coupons);
		put(seed, "sns", "biz_coupon_sn_id", sns);
		put(seed, "promotions", "tid", promos);
		put(seed, "transactions", "tid", trans);
		put(seed, "pointstransactions", "clientpointsid", points);
		put(seed, "appointments", "aid", books);
		put(seed, "feedback", "id", feedbacks);
		put(seed, "orders", "id", orders);
		version = seed.has("version") ? seed.getAsJsonObject("version") : null;
		for (String kind : new String[] { "cid", "tcid", "cardnum", "msg" })
			seq.putIfAbsent(kind, 1000L);
		seq.put("cardnum", Math.max(seq.get("cardnum"), 60000000L));
		for (JsonObject c : cards.values())
			seq.put("cardnum", Math.max(seq.get("cardnum"), num(s(c, "cardnum"))));
		for (JsonObject u : users.values())
			if (!s(u, "access_token").isEmpty())
				tokens.put(s(u, "access_token"), s(u, "cid"));
		placeholders(seed);

		// what the seeded members have not seen yet: promotions of their cards' shops, coupons,
		// confirmed bookings, answered feedback, orders
		for (JsonObject c : cards.values())
			if (!s(c, "cid").isEmpty())
				promotionsFor(s(c, "cid"), s(c, "bid"));
		for (JsonObject sn : sns.values())
			if (!s(sn, "cid").isEmpty())
				notify(s(sn, "cid"), s(sn, "bid"), 13, "2", "3", s(sn, "biz_coupon_sn_id"), s(coupons.get(s(sn, "biz_coupon_id")), "title"));
		for (JsonObject b : books.values())
			if (s(b, "status").equals("2"))
				notify(s(b, "cid"), s(b, "bid"), 5, "2", "6", s(b, "aid"), "预约已确认");
		for (JsonObject f : feedbacks.values())
			if (!s(f, "replycontent").isEmpty())
				notify(s(f, "cid"), s(f, "bid"), 7, "2", "7", s(f, "id"), "商家回复了您的反馈");
		for (JsonObject o : orders.values())
			notify(s(o, "cid"), s(o, "bid"), 16, "2", "16", s(o, "id"), "订单 " + s(o, "orderno"));
	}

	private void put(JsonObject seed, String key, String idKey, Map<String, JsonObject> into)
	{
		if (!seed.has(key))
			return;
		for (JsonElement e : seed.getAsJsonArray(key))
		{
			JsonObject o = e.getAsJsonObject().deepCopy();
			if (!o.has("creationtime"))
				o.addProperty("creationtime", now());
			into.put(s(o, idKey), o);
			seq.put(idKey, Math.max(seq.getOrDefault(idKey, 1000L), num(s(o, idKey))));
		}
	}

	/**
	 * A small solid picture for every seeded /upload/ image path, so the image URLs the replies carry
	 * load, and a placeholder package (a zip with one note) for a seeded .apk, so the update download finishes.
	 */
	private void placeholders(JsonElement e)
	{
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				placeholders(en.getValue());
		else if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				placeholders(x);
		else if (e.isJsonPrimitive() && e.getAsString().matches("[\\w:/.-]+\\.(png|jpg|apk)"))
		{
			String path = stored(e.getAsString());
			if (files.containsKey(path))
				return;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				if (path.endsWith(".apk"))
					try (ZipOutputStream zip = new ZipOutputStream(out))
					{
						zip.putNextEntry(new ZipEntry("placeholder.txt"));
						zip.write(("placeholder package " + path).getBytes(StandardCharsets.UTF_8));
					}
				else
				{
					BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
					Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
					for (int x = 0; x < img.getWidth(); x++)
						for (int y = 0; y < img.getHeight(); y++)
							img.setRGB(x, y, color.getRGB());
					ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
				}
			}
			catch (IOException ex)
			{
				throw new IllegalStateException(ex);
			}
			files.put(path, out.toByteArray());
		}
	}

	// ---------------------------------------------------------------- lookups and views

	private JsonObject userByLogin(String name)
	{
		for (JsonObject u : users.values())
			if (!name.isEmpty() && (s(u, "loginname").equals(name) || s(u, "mobile").equals(name)))
				return u;
		return null;
	}

	private JsonObject userByMobile(String mobile)
	{
		for (JsonObject u : users.values())
			if (!mobile.isEmpty() && s(u, "mobile").equals(mobile))
				return u;
		return null;
	}

	private JsonObject business(String bid)
	{
		JsonObject b = businesses.get(bid);
		require(b != null, "2001", "商家不存在");
		return b;
	}

	/** The shop's member card type: its first card type not deleted. */
	private JsonObject bizCardOf(String bid)
	{
		for (JsonObject c : bizcards.values())
			if (s(c, "bid").equals(bid) && !s(c, "isdeleted").equals("1"))
				return c;
		return null;
	}

	private JsonObject cardAt(String cid, String bid)
	{
		for (JsonObject c : cards.values())
			if (!cid.isEmpty() && s(c, "cid").equals(cid) && s(c, "bid").equals(bid))
				return c;
		return null;
	}

	private static String cid(JsonObject u)
	{
		return u == null ? "" : s(u, "cid");
	}

	private JsonObject account(JsonObject u)
	{
		JsonObject o = copy(u, "cid", "loginname", "mobile", "access_token", "realname", "email", "identityid", "address",
				"gender", "birthday", "iconurl");
		o.add("paypsw", u.has("paypsw") ? u.get("paypsw") : JsonNull.INSTANCE);
		o.add("ispaypswopen", u.has("ispaypswopen") ? u.get("ispaypswopen") : JsonNull.INSTANCE);
		return o;
	}

	private JsonObject userInfo(String cid)
	{
		return copy(users.get(cid), "loginname", "realname", "mobile");
	}

	private JsonObject bizCard(JsonObject c)
	{
		return c == null ? null : copy(c, "cardname", "cardid", "frontimageurl", "isdeleted", "backimageurl", "bid", "modifiedtime", "creationtime");
	}

	private JsonObject businessInfo(JsonObject b)
	{
		return copy(b, "bid", "name", "logourl", "address", "tel", "website", "intro", "latitude", "longitude", "rankname", "memo");
	}

	/** The full shop as the scan, coupon and store screens read it, with the user's card count there. */
	private JsonObject bizInfo(JsonObject b, JsonObject u)
	{
		JsonObject o = copy(b, "bid", "name", "address", "tel", "website", "intro", "logourl", "latitude", "longitude", "email", "memo", "rank",
				"rankname", "bizno", "cityid", "provinceid", "industryid", "isforbidded", "isrecommend", "recommendcode", "creationtime",
				"last_update");
		JsonObject card = cardAt(cid(u), s(b, "bid"));
		o.addProperty("balance", card == null ? "0.00" : s(card, "amounts"));
		o.addProperty("cardnum", card == null ? 0 : 1);
		o.add("bizcard", bizCard(bizCardOf(s(b, "bid"))));
		return o;
	}

	private JsonObject storeInfo(JsonObject b, JsonObject u)
	{
		JsonObject o = bizInfo(b, u);
		JsonObject card = cardAt(cid(u), s(b, "bid"));
		o.addProperty("cardnum", card == null ? "0" : "1");
		o.add("branch", b.has("branch") ? b.get("branch") : new JsonArray());
		o.addProperty("amounts", card == null ? "0.00" : s(card, "amounts"));
		o.addProperty("discounts", card == null ? s(bizCardOf(s(b, "bid")), "discounts") : s(card, "discounts"));
		o.addProperty("points", card == null ? "0" : s(card, "points"));
		return o;
	}

	/** A member card (TransactionCardInfoResp), with its card type's name and images. */
	private JsonObject cardInfo(JsonObject c)
	{
		if (c == null)
			return null;
		JsonObject o = copy(c, "tcid", "cid", "clientname", "cardnum", "barcodeurl", "discounts", "amounts", "expriationtime", "points",
				"creationtime", "bid", "bizmemo", "cardid");
		JsonObject bc = bizcards.get(s(c, "cardid"));
		o.addProperty("cardname", s(bc, "cardname"));
		o.addProperty("frontimageurl", s(bc, "frontimageurl"));
		o.addProperty("backimageurl", s(bc, "backimageurl"));
		return o;
	}

	private JsonObject cardResp(JsonObject c)
	{
		JsonObject o = cardInfo(c);
		o.addProperty("cardnum", num(s(c, "cardnum")));
		// the card screens read the discount in percent ("95" is 9.5 折), the seed keeps 折
		o.addProperty("discounts", money(s(c, "discounts")).multiply(BigDecimal.TEN).setScale(0, RoundingMode.HALF_UP).toPlainString());
		o.add("cardinfo", bizCard(bizcards.get(s(c, "cardid"))));
		o.add("businessinfo", businessInfo(businesses.get(s(c, "bid"))));
		return o;
	}

	private JsonObject cardListItem(JsonObject c)
	{
		JsonObject o = cardInfo(c);
		o.addProperty("id", s(c, "tcid"));
		o.addProperty("updatetimes", s(c, "updatetimes"));
		o.addProperty("cardtypes", "2");
		o.addProperty("isfav", s(c, "isfav").isEmpty() ? "0" : s(c, "isfav"));
		return o;
	}

	private JsonObject offlineCard(JsonObject c)
	{
		JsonObject o = copy(c, "offinecardid", "memo", "creationtime", "cardname", "cardnum", "isfav", "expriationtime", "usecount", "cid",
				"updatetimes", "barcodeurl", "frontimageurl", "backimageurl");
		o.addProperty("id", s(c, "offinecardid"));
		o.addProperty("cardtypes", "1");
		// the app sends the expiry as the day it picked ("yyyy-MM-dd") and reads it back in unix seconds
		try
		{
			if (s(c, "expriationtime").matches("\\d{4}-\\d{2}-\\d{2}"))
				o.addProperty("expriationtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(s(c, "expriationtime")).getTime() / 1000));
		}
		catch (ParseException e)
		{
			throw new IllegalStateException(e);
		}
		return o;
	}

	private JsonObject couponInfo(JsonObject c)
	{
		JsonObject o = copy(c, "bid", "start_date", "end_date", "title", "contents", "amount", "nums", "expire", "isdeleted", "modifiedtime",
				"biz_coupon_id", "creationtime", "imageurl", "isalliance");
		o.addProperty("shop_name", s(businesses.get(s(c, "bid")), "name"));
		// how many have received it: the scan screen shows it as "already N received"
		o.addProperty("use_nums", String.valueOf(where(sns.values(), sn -> s(sn, "biz_coupon_id").equals(s(c, "biz_coupon_id"))).size()));
		return o;
	}

	private JsonObject snInfo(JsonObject sn)
	{
		return copy(sn, "creationtime", "modifiedtime", "use_count", "sn", "biz_coupon_sn_id", "bid", "biz_coupon_id");
	}

	private JsonObject promotion(JsonObject p, JsonObject u)
	{
		JsonObject o = copy(p, "tid", "bid", "title", "content", "imageurl", "creationtime", "msg_type", "outlink", "istime", "sendtime");
		o.add("msg_extinfo", extinfo(p, u));
		return o;
	}

	/** The vote or event part of a promotion as this user sees it; null for a plain message. */
	private JsonObject extinfo(JsonObject p, JsonObject u)
	{
		String type = s(p, "msg_type");
		JsonObject x = new JsonObject();
		JsonObject info = new JsonObject();
		if (type.equals("vote"))
		{
			JsonObject vote = p.getAsJsonObject("vote");
			JsonObject voters = voters(p);
			info.addProperty("id", s(vote, "id"));
			info.addProperty("option_type", s(vote, "option_type"));
			info.addProperty("voted_users", String.valueOf(num(s(vote, "voted_users")) + voters.size()));
			x.addProperty("is_join", voters.has(cid(u)) ? "1" : "0");
			x.add("info", info);
			x.add("item", vote.getAsJsonArray("items").deepCopy());
			x.add("voted_item", voters.has(cid(u)) ? voters.get(cid(u)).deepCopy() : new JsonArray());
			return x;
		}
		if (type.equals("events"))
		{
			JsonObject event = p.getAsJsonObject("event");
			JsonObject joins = joins(p);
			long n = num(s(event, "joinmembers"));
			for (Map.Entry<String, JsonElement> e : joins.entrySet())
				if (e.getValue().getAsString().equals("1"))
					n++;
			info.addProperty("id", s(event, "id"));
			info.addProperty("joinmembers", String.valueOf(n));
			// the event screen offers join and decline for "3" (not answered yet); "0" is declined
			String join = joins.has(cid(u)) ? s(joins, cid(u)) : "3";
			x.addProperty("is_join", join);
			x.add("info", info);
			x.add("item", new JsonArray());
			x.add("voted_item", new JsonArray());
			return x;
		}
		return null;
	}

	private static JsonObject voters(JsonObject p)
	{
		if (!p.has("voters"))
			p.add("voters", new JsonObject());
		return p.getAsJsonObject("voters");
	}

	private static JsonObject joins(JsonObject p)
	{
		if (!p.has("joins"))
			p.add("joins", new JsonObject());
		return p.getAsJsonObject("joins");
	}

	/** A message-centre entry for the user and, for counter > 0, one more on the badge of the user's card at bid. */
	private void notify(String cid, String bid, int counter, String maintype, String subtype, String ref, String title)
	{
		if (cid.isEmpty() || !users.containsKey(cid))
			return;
		JsonObject e = new JsonObject();
		String id = next("msg");
		e.addProperty("id", id);
		e.addProperty("cid", cid);
		e.addProperty("bid", bid);
		e.addProperty("maintype", maintype);
		e.addProperty("subtype", subtype);
		e.addProperty("tid", ref);
		e.addProperty("title", title);
		e.addProperty("isread", "0");
		e.addProperty("creationtime", now());
		entries.put(id, e);
		JsonObject card = cardAt(cid, bid);
		String cardid = card != null ? s(card, "cardid") : s(bizCardOf(bid), "cardid");
		if (counter > 0 && !cardid.isEmpty())
			badges.computeIfAbsent(cid, k -> new LinkedHashMap<>()).computeIfAbsent(cardid, k -> new int[17])[counter]++;
	}

	private void promotionsFor(String cid, String bid)
	{
		for (JsonObject p : promos.values())
		{
			if (!s(p, "bid").equals(bid))
				continue;
			String type = s(p, "msg_type");
			notify(cid, bid, type.equals("vote") ? 14 : type.equals("events") ? 15 : 1, "3", type.equals("msg") ? "8" : "10", s(p, "tid"), s(p, "title"));
		}
	}

	// ---------------------------------------------------------------- accounts

	private static void mobileOk(String mobile)
	{
		require(mobile.matches("1\\d{10}"), "4001", "手机号码格式不正确");
	}

	private void sendSms(String mobile)
	{
		String code = randomText("0123456789", 6);
		smsCodes.put(mobile, code);
		smsSent.put(mobile, code);
		// The code is only printed to the console and no SMS is sent; lastSmsCode returns the last
		// code printed for a mobile.
		System.out.println("[backend] SMS to " + mobile + ": 您的验证码是 " + code);
	}

	private void checkSms(String mobile, String code)
	{
		require(!code.isEmpty() && code.equals(smsCodes.get(mobile)), "4003", "验证码错误");
	}

	private void issueToken(JsonObject u)
	{
		tokens.values().remove(s(u, "cid"));
		String token = randomText("0123456789abcdef", 32);
		tokens.put(token, s(u, "cid"));
		u.addProperty("access_token", token);
	}

	private JsonObject newUser(String loginname, String mobile, String psw)
	{
		require(!psw.isEmpty(), "4005", "密码不能为空");
		require(userByLogin(loginname) == null, "4006", "该用户名已被使用");
		JsonObject u = new JsonObject();
		String cid = next("cid");
		u.addProperty("cid", cid);
		u.addProperty("loginname", loginname);
		u.addProperty("mobile", mobile);
		u.addProperty("password", psw);
		for (String k : new String[] { "realname", "email", "identityid", "address", "gender", "birthday", "iconurl" })
			u.addProperty(k, "");
		u.addProperty("ispaypswopen", "0");
		u.addProperty("invitecode", randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
		u.addProperty("creationtime", now());
		users.put(cid, u);
		issueToken(u);
		smsCodes.remove(mobile);
		// coupons friends gave to this mobile before it was registered
		for (JsonObject sn : sns.values())
			if (s(sn, "pendingmobile").equals(mobile))
			{
				sn.addProperty("cid", cid);
				sn.remove("pendingmobile");
				notify(cid, s(sn, "bid"), 13, "2", "3", s(sn, "biz_coupon_sn_id"), s(coupons.get(s(sn, "biz_coupon_id")), "title"));
			}
		return u;
	}

	private void routesUser()
	{
		on("user/getsmscheckcode", (q, r) -> {
			String mobile = q.p("mobile");
			mobileOk(mobile);
			require(userByMobile(mobile) == null, "4002", "该手机号已注册");
			sendSms(mobile);
			r.addProperty("reason", "验证码已发送");
		});
		on("user/findpasswdv3", (q, r) -> {
			String mobile = q.p("Mobile");
			mobileOk(mobile);
			require(userByMobile(mobile) != null, "4004", "该手机号未注册");
			sendSms(mobile);
			r.addProperty("reason", "验证码已发送");
		});
		on("user/checksmscheckcode", (q, r) -> {
			require(userByMobile(q.p("mobile")) == null, "4002", "该手机号已注册");
			checkSms(q.p("mobile"), q.p("checkcode"));
		});
		on("user/registerv3", (q, r) -> {
			String mobile = q.p("Mobile");
			mobileOk(mobile);
			require(userByMobile(mobile) == null, "4002", "该手机号已注册");
			checkSms(mobile, q.p("CheckCode"));
			r.add("user", account(newUser(mobile, mobile, q.raw("Psw"))));
			r.addProperty("reason", "注册成功");
		});
		on("user/register", (q, r) -> {
			String mobile = q.p("Mobile");
			mobileOk(mobile);
			require(userByMobile(mobile) == null, "4002", "该手机号已注册");
			checkSms(mobile, q.p("Smscheckcode"));
			r.add("user", account(newUser(q.p("userName").isEmpty() ? mobile : q.p("userName"), mobile, q.raw("Psw"))));
		});
		on("user/register2", (q, r) -> {
			String mobile = q.p("Mobile");
			mobileOk(mobile);
			require(userByMobile(mobile) == null, "4002", "该手机号已注册");
			r.add("user", account(newUser(q.p("userName").isEmpty() ? mobile : q.p("userName"), mobile, q.raw("Psw"))));
		});
		on("user/login", (q, r) -> {
			JsonObject u = userByLogin(q.p("userName"));
			require(u != null && s(u, "password").equals(q.raw("pwd")), "1002", "用户名或密码错误");
			issueToken(u);
			r.add("user", account(u));
			r.addProperty("reason", "登录成功");
		});
		on("user/loginv3", (q, r) -> {
			JsonObject u = null;
			for (JsonObject x : users.values())
				if (!q.p("Code").isEmpty() && s(x, "invitecode").equalsIgnoreCase(q.p("Code")))
					u = x;
			require(u != null, "1003", "邀请码无效");
			issueToken(u);
			r.add("user", account(u));
		});
		on("user/changepasswd", (q, r) -> {
			JsonObject u = need(q);
			require(s(u, "password").equals(q.raw("OldPsw")), "1004", "原密码错误");
			require(!q.p("NewPsw").isEmpty(), "4005", "密码不能为空");
			u.addProperty("password", q.raw("NewPsw"));
			issueToken(u);
			r.add("userinfo", account(u));
		});
		Call reset = (q, r) -> {
			JsonObject u = userByMobile(q.p("Mobile"));
			require(u != null, "4004", "该手机号未注册");
			checkSms(q.p("Mobile"), q.p("CheckCode"));
			require(!q.p("NewPassword").isEmpty(), "4005", "密码不能为空");
			smsCodes.remove(q.p("Mobile"));
			u.addProperty("password", q.raw("NewPassword"));
			issueToken(u);
			r.add("user", account(u));
		};
		on("user/appresetpasswordv3", reset);
		on("user/resetpasswordv3", (q, r) -> {
			reset.run(q, r);
			r.remove("user");
		});
		on("user/resetpasswordv4", (q, r) -> {
			JsonObject u = need(q);
			require(s(u, "mobile").equals(q.p("Mobile")), "4004", "该手机号未注册");
			require(!q.p("NewPassword").isEmpty(), "4005", "密码不能为空");
			u.addProperty("password", q.raw("NewPassword"));
			issueToken(u);
			r.add("user", account(u));
		});
		on("user/findpasswd", (q, r) -> {
			JsonObject u = userByLogin(q.p("account"));
			require(u != null && !q.p("email").isEmpty() && s(u, "email").equalsIgnoreCase(q.p("email")), "1006", "账号与邮箱不匹配");
			String code = randomText("0123456789", 6);
			smsCodes.put(s(u, "mobile"), code);
			smsSent.put(s(u, "mobile"), code);
			// No mail is sent; the code is printed and stored under the account's mobile, which is
			// where user/resetpassword later checks it.
			System.out.println("[backend] mail to " + s(u, "email") + ": 您的验证码是 " + code);
			r.addProperty("s", "ok");
		});
		on("user/resetpassword", (q, r) -> {
			JsonObject u = userByLogin(q.p("account"));
			require(u != null, "1006", "账号不存在");
			checkSms(s(u, "mobile"), q.p("checkcode"));
			require(!q.p("newpassword").isEmpty(), "4005", "密码不能为空");
			smsCodes.remove(s(u, "mobile"));
			u.addProperty("password", q.raw("newpassword"));
		});
		on("user/updatemobile", (q, r) -> {
			JsonObject u = need(q);
			String mobile = q.p("NewMobile");
			mobileOk(mobile);
			require(userByMobile(mobile) == null, "4002", "该手机号已注册");
			checkSms(mobile, q.p("Smscheckcode"));
			smsCodes.remove(mobile);
			if (s(u, "loginname").equals(s(u, "mobile")))
				u.addProperty("loginname", mobile);
			u.addProperty("mobile", mobile);
			r.add("user", account(u));
		});
		on("user/update", (q, r) -> {
			JsonObject u = need(q);
			JsonObject info;
			try
			{
				info = JsonParser.parseString(q.p("userinfo")).getAsJsonObject();
			}
			catch (RuntimeException e)
			{
				throw new Fail("1010", "资料格式错误");
			}
			for (String k : new String[] { "realname", "email", "identityid", "address", "birthday", "gender" })
				if (info.has(k) && !info.get(k).isJsonNull())
					u.addProperty(k, s(info, k));
		});
		on("user/updateavatar", (q, r) -> {
			JsonObject u = need(q);
			byte[] icon = q.files.get("usericon");
			require(icon != null && icon.length > 0, "1005", "请选择头像");
			String path = "avatar/" + s(u, "cid") + "_" + next("file") + ".jpg";
			files.put(path, icon);
			u.addProperty("iconurl", UPLOAD + path);
			r.addProperty("iconurl", UPLOAD + path);
		});
		on("user/setpaypass", (q, r) -> {
			JsonObject u = need(q);
			require(q.p("payCode").matches("\\d{4}"), "1007", "支付密码须为4位数字");
			u.addProperty("paypsw", md5(q.p("payCode")));
			u.addProperty("ispaypswopen", "1");
		});
		on("user/delpaypass", (q, r) -> need(q).addProperty("ispaypswopen", "0"));
		on("user/resetpaypass", (q, r) -> {
			JsonObject u = need(q);
			require((s(u, "loginname").equals(q.p("userName")) || s(u, "mobile").equals(q.p("userName")))
					&& s(u, "password").equals(q.raw("pwd")), "1002", "用户名或密码错误");
			u.add("paypsw", JsonNull.INSTANCE);
			u.add("ispaypswopen", JsonNull.INSTANCE);
		});
		on("pushtoken/regtoken", (q, r) -> {
			JsonObject u = need(q);
			require(s(u, "cid").equals(q.p("objid")) && !q.p("pushtoken").isEmpty(), "1008", "设备信息错误");
			pushTokens.put(s(u, "cid"), q.p("pushtoken"));
		});
		on("pushtoken/unregtoken", (q, r) -> {
			JsonObject u = need(q);
			require(s(u, "cid").equals(q.p("objid")), "1008", "设备信息错误");
			pushTokens.remove(s(u, "cid"));
		});
		// answered from the member and push id the device names: a login elsewhere has ended its session
		on("pushtoken/checktoken", (q, r) -> {
			String latest = pushTokens.get(q.p("objid"));
			boolean elsewhere = latest != null && !latest.equals(q.p("pushtoken"));
			r.addProperty("r", elsewhere ? "1" : "0");
			r.addProperty("reason", elsewhere ? "您的账号已在其他设备登录" : "设备正常");
		});
		on("app/androidcver", (q, r) -> {
			require(version != null, "7001", "暂无版本信息");
			r.add("data", copy(version, "versionid", "version", "filepath", "log"));
		});
	}

	private void on(String path, Call call)
	{
		routes.put(path, call);
	}

	private void routes()
	{
		routesUser();
		routesCards();
		routesMessages();
		routesCoupons();
		routesTransactions();
		routesShop();
	}

	// ---------------------------------------------------------------- cards

	private String relativeImage(Req q, String key, String cid, String old)
	{
		byte[] data = q.files.get(key);
		if (data != null)
		{
			String path = "offline/" + cid + "/" + next("file") + ".jpg";
			files.put(path, data);
			return path;
		}
		if (!q.form.containsKey(key))
			return old;
		return stored(q.p(key));
	}

	private JsonObject offlineOf(JsonObject u, String id)
	{
		JsonObject c = offline.get(id);
		require(c != null && s(c, "cid").equals(s(u, "cid")), "2003", "卡片不存在");
		return c;
	}

	private void saveOffline(Req q, JsonObject u, JsonObject c)
	{
		JsonObject card;
		try
		{
			card = JsonParser.parseString(q.p("card")).getAsJsonObject();
		}
		catch (RuntimeException e)
		{
			throw new Fail("2004", "卡片信息格式错误");
		}
		require(!s(card, "cardname").isEmpty(), "2004", "卡片名称不能为空");
		for (String k : new String[] { "cardname", "cardnum", "expriationtime", "memo" })
			c.addProperty(k, s(card, k));
		c.addProperty("frontimageurl", relativeImage(q, "frontimageurl", s(u, "cid"), s(c, "frontimageurl")));
		c.addProperty("backimageurl", relativeImage(q, "backimageurl", s(u, "cid"), s(c, "backimageurl")));
		c.addProperty("updatetimes", String.valueOf(num(s(c, "updatetimes")) + 1));
		c.addProperty("modifiedtime", now());
	}

	private JsonObject memberCard(JsonObject u, String cardId)
	{
		for (JsonObject c : cards.values())
			if (s(c, "cid").equals(s(u, "cid")) && (s(c, "tcid").equals(cardId) || s(c, "cardid").equals(cardId)))
				return c;
		throw new Fail("2002", "您还没有这张会员卡");
	}

	private JsonObject favCard(Req q)
	{
		JsonObject u = need(q);
		return q.p("cardType").equals("1") ? offlineOf(u, q.p("cardId")) : memberCard(u, q.p("cardId"));
	}

	private void routesCards()
	{
		on("membercard/cardlist2", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(cards.values(), c -> s(c, "cid").equals(s(u, "cid"))), "tcid", q.p("last_id"), q.p("limits"));
			r.add("CardList", arr(list, this::cardListItem));
			cursor(r, list, "tcid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("membercard/searchcard", (q, r) -> {
			JsonObject u = need(q);
			String key = q.p("skey");
			List<JsonObject> list = page(where(cards.values(), c -> s(c, "cid").equals(s(u, "cid"))
					&& (s(bizcards.get(s(c, "cardid")), "cardname").contains(key) || s(businesses.get(s(c, "bid")), "name").contains(key))),
					"tcid", q.p("last_id"), q.p("limits"));
			r.add("CardList", arr(list, this::cardListItem));
			cursor(r, list, "tcid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("membercard/getcardinfo", (q, r) -> {
			JsonObject u = need(q);
			if (q.p("cardType").equals("1"))
			{
				r.add("Card", offlineCard(offlineOf(u, q.p("cardID"))));
				return;
			}
			JsonObject c = memberCard(u, q.p("cardID"));
			JsonObject b = businesses.get(s(c, "bid"));
			r.add("Card", cardResp(c));
			JsonObject sw = new JsonObject();
			sw.addProperty("production", s(b, "production").isEmpty() ? "0" : s(b, "production"));
			sw.addProperty("p2p", s(b, "p2p").isEmpty() ? "0" : s(b, "p2p"));
			r.add("bizswitch", sw);
			r.add("branch", b.has("branch") ? b.get("branch") : new JsonArray());
		});
		on("membercard/removeonlinecard", (q, r) -> {
			JsonObject c = memberCard(need(q), q.p("cardId"));
			cards.remove(s(c, "tcid"));
		});
		on("membercard/offlinecardlist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(offline.values(), c -> s(c, "cid").equals(s(u, "cid"))), "offinecardid", q.p("last_id"), q.p("limits"));
			r.add("CardList", arr(list, this::offlineCard));
			cursor(r, list, "offinecardid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("membercard/offlinecardsearch", (q, r) -> {
			JsonObject u = need(q);
			String key = q.p("skey");
			List<JsonObject> list = page(where(offline.values(), c -> s(c, "cid").equals(s(u, "cid"))
					&& (s(c, "cardname").contains(key) || s(c, "cardnum").contains(key) || s(c, "memo").contains(key))), "offinecardid", q.p("last_id"), q.p("limits"));
			r.add("CardList", arr(list, this::offlineCard));
			cursor(r, list, "offinecardid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("membercard/addofflinecard", (q, r) -> {
			JsonObject u = need(q);
			JsonObject c = new JsonObject();
			c.addProperty("offinecardid", next("offinecardid"));
			c.addProperty("cid", s(u, "cid"));
			c.addProperty("usecount", "0");
			c.addProperty("isfav", "0");
			c.addProperty("barcodeurl", "");
			c.addProperty("creationtime", now());
			c.addProperty("updatetimes", "0");
			saveOffline(q, u, c);
			offline.put(s(c, "offinecardid"), c);
			r.add("info", offlineCard(c));
		});
		on("membercard/updateofflinecard", (q, r) -> {
			JsonObject u = need(q);
			saveOffline(q, u, offlineOf(u, q.p("cardId")));
		});
		on("membercard/removeofflinecard", (q, r) -> offline.remove(s(offlineOf(need(q), q.p("cardId")), "offinecardid")));
		on("favcard/getfavlist2", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject c : cards.values())
				if (s(c, "cid").equals(s(u, "cid")) && s(c, "isfav").equals("1"))
					all.add(cardListItem(c));
			for (JsonObject c : offline.values())
				if (s(c, "cid").equals(s(u, "cid")) && s(c, "isfav").equals("1"))
					all.add(offlineCard(c));
			List<JsonObject> list = page(all, "creationtime", q.p("last_datetime"), q.p("limits"));
			r.add("CardList", arr(list, c -> c));
			cursor(r, list, "id", q.p("last_id"), "last_id", "last_datetime");
		});
		on("favcard/addfav", (q, r) -> favCard(q).addProperty("isfav", "1"));
		on("favcard/removefav", (q, r) -> favCard(q).addProperty("isfav", "0"));
		on("cardtemplate/lists", (q, r) -> {
			List<JsonObject> list = page(templates.values(), "id", q.p("last_id"), q.p("limits"));
			r.add("data", arr(list, t -> copy(t, "id", "name", "frontimageurl", "creationtime")));
			cursor(r, list, "id", q.p("last_id"), "last_id", "last_datetime");
		});
		on("cardtemplate/search", (q, r) -> {
			List<JsonObject> list = page(where(templates.values(), t -> s(t, "name").contains(q.p("skeys"))), "id", q.p("last_id"), q.p("limits"));
			r.add("data", arr(list, t -> copy(t, "id", "name", "frontimageurl", "creationtime")));
			cursor(r, list, "id", q.p("last_id"), "last_id", "last_datetime");
		});
		on("bizstore/getrecommendlist", (q, r) -> {
			// the member's card package: the shops whose card the member holds, and the recommended ones
			List<JsonObject> list = page(where(businesses.values(), b -> s(b, "isrecommend").equals("1") || cardAt(cid(q.user), s(b, "bid")) != null),
					"bid", q.p("last_id"), q.p("pagesize"));
			r.add("list", arr(list, b -> storeInfo(b, q.user)));
			cursor(r, list, "bid", q.p("last_id"), "last_id", null);
		});
		on("bizstore/search2", (q, r) -> {
			String key = q.p("skeys");
			List<JsonObject> list = page(where(businesses.values(), b -> s(b, "name").contains(key) || s(b, "intro").contains(key)
					|| s(b, "address").contains(key)), "bid", q.p("last_id"), q.p("pagesize"));
			r.add("list", arr(list, b -> storeInfo(b, q.user)));
			cursor(r, list, "bid", q.p("last_id"), "last_id", null);
		});
		on("bizstore/get4Open", (q, r) -> r.add("info", storeInfo(business(q.p("bid")), q.user)));
		on("membercard/getshopinfov3", (q, r) -> {
			JsonObject b = business(q.p("bid"));
			JsonObject bc = bizCardOf(s(b, "bid"));
			require(bc != null, "2007", "该商家暂无会员卡");
			JsonObject o = bizCard(bc);
			o.add("businessinfo", bizInfo(b, q.user));
			o.add("cardinfo", cardInfo(cardAt(cid(q.user), s(b, "bid"))));
			r.add("cardinfo", o);
		});
		on("membercard/addonlinecard", (q, r) -> {
			JsonObject u = need(q);
			JsonObject bc = bizcards.get(q.p("cardId"));
			require(bc != null && s(bc, "bid").equals(q.p("bid")) && !s(bc, "isdeleted").equals("1"), "2007", "会员卡不存在");
			require(cardAt(s(u, "cid"), q.p("bid")) == null, "2008", "您已经有这张会员卡了");
			JsonObject c = new JsonObject();
			c.addProperty("tcid", next("tcid"));
			c.addProperty("cid", s(u, "cid"));
			c.addProperty("bid", q.p("bid"));
			c.addProperty("cardid", s(bc, "cardid"));
			c.addProperty("cardnum", next("cardnum"));
			c.addProperty("clientname", s(u, "realname").isEmpty() ? s(u, "loginname") : s(u, "realname"));
			c.addProperty("amounts", "0.00");
			c.addProperty("points", "0");
			c.addProperty("discounts", s(bc, "discounts"));
			c.addProperty("expriationtime", "0");
			c.addProperty("barcodeurl", "");
			c.addProperty("bizmemo", s(bc, "bizmemo"));
			c.addProperty("isfav", "0");
			c.addProperty("updatetimes", "0");
			c.addProperty("creationtime", now());
			String rec = q.p("recommendId");
			c.addProperty("recommendid", users.containsKey(rec) && !rec.equals(s(u, "cid")) ? rec : "");
			cards.put(s(c, "tcid"), c);
			promotionsFor(s(u, "cid"), q.p("bid"));
		});
		on("membercard/gettempcardinfo", (q, r) -> {
			JsonObject t = tempCard(q);
			r.add("temp_card_info", cardInfo(t));
			JsonObject m = copy(t, "bid", "tcid", "membername");
			r.add("temp_member_info", m);
			r.add("old_card_info", cardInfo(cardAt(cid(q.user), s(t, "bid"))));
		});
		on("membercard/transfercard", (q, r) -> {
			JsonObject u = need(q);
			JsonObject t = tempCard(q);
			JsonObject old = cardAt(s(u, "cid"), s(t, "bid"));
			if (old != null)
			{
				require(q.p("isreplacecard").equals("1"), "2008", "您已经有这张会员卡了");
				t.addProperty("amounts", fmt(money(s(t, "amounts")).add(money(s(old, "amounts")))));
				t.addProperty("points", String.valueOf(num(s(t, "points")) + num(s(old, "points"))));
				cards.remove(s(old, "tcid"));
			}
			t.addProperty("cid", s(u, "cid"));
			t.addProperty("clientname", s(t, "membername"));
			t.remove("membername");
			promotionsFor(s(u, "cid"), s(t, "bid"));
		});
	}

	private JsonObject tempCard(Req q)
	{
		JsonObject t = cards.get(q.p("tcid"));
		require(t != null && s(t, "bid").equals(q.p("bid")) && s(t, "cid").isEmpty() && t.has("membername"), "2009", "该会员卡不存在或已被领取");
		return t;
	}

	// ---------------------------------------------------------------- messages

	private JsonObject entryView(JsonObject e)
	{
		return copy(e, "id", "tid", "bid", "title", "creationtime", "isread", "maintype", "subtype");
	}

	private List<JsonObject> entriesOf(JsonObject u, Predicate<JsonObject> p)
	{
		return where(entries.values(), e -> s(e, "cid").equals(s(u, "cid")) && !s(e, "deleted").equals("1") && p.test(e));
	}

	private void routesMessages()
	{
		on("bizmessage/checkmsg", (q, r) -> {
			JsonObject u = need(q);
			Map<String, int[]> mine = badges.computeIfAbsent(s(u, "cid"), k -> new LinkedHashMap<>());
			for (JsonObject c : cards.values())
				if (s(c, "cid").equals(s(u, "cid")))
					mine.computeIfAbsent(s(c, "cardid"), k -> new int[17]);
			JsonObject msgs = new JsonObject();
			for (Map.Entry<String, int[]> e : mine.entrySet())
			{
				JsonObject m = new JsonObject();
				for (int i = 1; i <= 16; i++)
					m.addProperty("c" + i, e.getValue()[i]);
				msgs.add(e.getKey(), m);
			}
			r.add("msgs", msgs);
		});
		on("bizmessage/checkmsgupdate", (q, r) -> {
			JsonObject u = need(q);
			Map<String, int[]> mine = badges.computeIfAbsent(s(u, "cid"), k -> new LinkedHashMap<>());
			int seen = 0;
			for (Map.Entry<String, Map<Integer, Integer>> card : parseCounters(q.p("msgs")).entrySet())
			{
				int[] c = mine.get(card.getKey());
				if (c == null)
					continue;
				for (Map.Entry<Integer, Integer> n : card.getValue().entrySet())
					if (n.getKey() >= 1 && n.getKey() <= 16)
						c[n.getKey()] = Math.max(0, c[n.getKey()] - n.getValue());
				seen++;
			}
			require(seen > 0, "3006", "没有可更新的消息");
		});
		on("messagecenter/getlist", (q, r) -> {
			JsonObject u = need(q);
			String type = q.p("MainType");
			List<JsonObject> list = page(entriesOf(u, e -> type.isEmpty() || type.equals("0") || s(e, "maintype").equals(type)), "id", q.p("LastID"), q.p("Limit"));
			r.add("MList", arr(list, this::entryView));
			cursor(r, list, "id", q.p("LastID"), "LastID", "LastDateTime");
		});
		on("messagecenter/getunreadlist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(entriesOf(u, e -> s(e, "isread").equals("0")), "id", q.p("LastID"), q.p("Limit"));
			r.add("MList", arr(list, this::entryView));
			cursor(r, list, "id", q.p("LastID"), "LastID", "LastDateTime");
		});
		on("messagecenter/countunread", (q, r) -> r.addProperty("unreadcount", String.valueOf(entriesOf(need(q), e -> s(e, "isread").equals("0")).size())));
		on("messagecenter/delmsg", (q, r) -> {
			List<JsonObject> list = entriesOf(need(q), e -> s(e, "id").equals(q.p("MsgID")));
			require(!list.isEmpty(), "3001", "消息不存在");
			list.get(0).addProperty("deleted", "1");
		});
		on("messagecenter/setread", (q, r) -> {
			List<JsonObject> list = entriesOf(need(q), e -> s(e, "tid").equals(q.p("id")) && s(e, "subtype").equals(q.p("subtype")));
			require(!list.isEmpty(), "3001", "消息不存在");
			for (JsonObject e : list)
				e.addProperty("isread", "1");
		});
		on("bizmessage/getonlinecardmsg2", (q, r) -> {
			List<JsonObject> list = page(where(promos.values(), p -> s(p, "bid").equals(q.p("bid"))), "tid", q.p("last_id"), q.p("limits"));
			r.add("CardList", arr(list, p -> promotion(p, q.user)));
			cursor(r, list, "tid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("bizmessage/gettemponlinelistmsg", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(promos.values(), p -> cardAt(s(u, "cid"), s(p, "bid")) != null), "tid", q.p("last_id"), q.p("limits"));
			r.add("data", arr(list, p -> copy(p, "tid", "bid", "title", "content", "imageurl", "creationtime", "outlink", "istime", "sendtime")));
			cursor(r, list, "tid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("bizmessage/getmsginfo", (q, r) -> {
			JsonObject p = promos.get(q.p("msgID"));
			require(p != null, "3007", "消息不存在");
			r.add("Msg", copy(p, "tid", "bid", "title", "content", "imageurl", "creationtime", "outlink", "istime", "sendtime", "msg_type"));
			r.add("msg_extinfo", extinfo(p, q.user));
		});
		on("vote/checked", (q, r) -> {
			JsonObject u = need(q);
			JsonObject p = null;
			for (JsonObject x : promos.values())
				if (s(x, "msg_type").equals("vote") && s(x.getAsJsonObject("vote"), "id").equals(q.p("vote_id")) && s(x, "bid").equals(q.p("bid")))
					p = x;
			require(p != null, "6001", "投票不存在");
			JsonObject voters = voters(p);
			require(!voters.has(s(u, "cid")), "6003", "您已经投过票了");
			JsonArray chosen;
			try
			{
				chosen = JsonParser.parseString(q.p("item_id")).getAsJsonArray();
			}
			catch (RuntimeException e)
			{
				chosen = new JsonArray();
			}
			JsonObject vote = p.getAsJsonObject("vote");
			require(chosen.size() > 0, "6004", "请选择投票选项");
			require(chosen.size() == 1 || !s(vote, "option_type").equals("radio"), "6005", "只能选择一项");
			List<JsonObject> hit = new ArrayList<>();
			for (JsonElement id : chosen)
			{
				JsonObject item = null;
				for (JsonElement it : vote.getAsJsonArray("items"))
					if (s(it.getAsJsonObject(), "id").equals(id.getAsString()))
						item = it.getAsJsonObject();
				require(item != null && !hit.contains(item), "6004", "请选择投票选项");
				hit.add(item);
			}
			JsonArray ids = new JsonArray();
			for (JsonObject item : hit)
			{
				item.addProperty("votes", String.valueOf(num(s(item, "votes")) + 1));
				ids.add(s(item, "id"));
			}
			voters.add(s(u, "cid"), ids);
			JsonObject x = extinfo(p, u);
			r.add("vote_item", x.get("item"));
			r.add("info", x.get("info"));
		});
		on("events/selected", (q, r) -> {
			JsonObject u = need(q);
			JsonObject p = null;
			for (JsonObject x : promos.values())
				if (s(x, "msg_type").equals("events") && s(x.getAsJsonObject("event"), "id").equals(q.p("id")))
					p = x;
			require(p != null, "6001", "活动不存在");
			require(cardAt(s(u, "cid"), s(p, "bid")) != null, "6002", "仅限本店会员参与");
			require(q.p("is_join").equals("1") || q.p("is_join").equals("0"), "6004", "请选择是否参加");
			joins(p).addProperty(s(u, "cid"), q.p("is_join"));
		});
	}

	/** checkmsgupdate's msgs: {"cardid":{"c1":n,...}} or one card's counters with a cardid field, as JSON or plain text. */
	static Map<String, Map<Integer, Integer>> parseCounters(String msgs)
	{
		Map<String, Map<Integer, Integer>> out = new LinkedHashMap<>();
		Pattern counter = Pattern.compile("\\bc(\\d{1,2})\"?\\s*[:=]\\s*\"?(-?\\d+)");
		try
		{
			JsonObject o = JsonParser.parseString(msgs).getAsJsonObject();
			if (!o.has("cardid"))
			{
				for (Map.Entry<String, JsonElement> e : o.entrySet())
					if (e.getValue().isJsonObject())
						out.put(e.getKey(), counters(counter.matcher(e.getValue().toString())));
				if (!out.isEmpty())
					return out;
			}
		}
		catch (RuntimeException e)
		{
			// not JSON: read it as text below
		}
		Matcher id = Pattern.compile("cardid\"?\\s*[:=]\\s*\"?([^\",}\\s]+)").matcher(msgs);
		Matcher key = Pattern.compile("^\\{\\s*\"([^\"]+)\"\\s*:\\s*\\{").matcher(msgs);
		String cardid = id.find() ? id.group(1) : key.find() ? key.group(1) : null;
		if (cardid != null)
			out.put(cardid, counters(counter.matcher(msgs)));
		return out;
	}

	private static Map<Integer, Integer> counters(Matcher m)
	{
		Map<Integer, Integer> c = new HashMap<>();
		while (m.find())
			c.put(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		return c;
	}

	// ---------------------------------------------------------------- coupons

	private JsonObject snOf(JsonObject u, String key, String value)
	{
		for (JsonObject sn : sns.values())
			if (s(sn, key).equals(value) && s(sn, "cid").equals(s(u, "cid")))
				return sn;
		throw new Fail("4101", "优惠券不存在");
	}

	private JsonObject issue(JsonObject coupon, String cid)
	{
		JsonObject sn = new JsonObject();
		String id = next("biz_coupon_sn_id");
		sn.addProperty("biz_coupon_sn_id", id);
		sn.addProperty("sn", s(coupon, "bid") + id + randomText("0123456789", 4));
		sn.addProperty("biz_coupon_id", s(coupon, "biz_coupon_id"));
		sn.addProperty("bid", s(coupon, "bid"));
		sn.addProperty("cid", cid);
		sn.addProperty("use_count", "0");
		sn.addProperty("start_date", s(coupon, "start_date"));
		sn.addProperty("end_date", s(coupon, "end_date"));
		sn.addProperty("creationtime", now());
		sn.addProperty("modifiedtime", now());
		sns.put(id, sn);
		notify(cid, s(coupon, "bid"), 13, "2", "3", id, s(coupon, "title"));
		return sn;
	}

	private boolean expired(JsonObject sn)
	{
		String end = s(sn, "end_date");
		return !end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0;
	}

	/** One coupon of the user's, with every SN the user holds of it (DiscountCouponNewListResp). */
	private JsonObject couponGroup(JsonObject coupon, JsonObject u)
	{
		JsonObject b = businesses.get(s(coupon, "bid"));
		JsonObject o = copy(coupon, "bid", "title", "contents", "amount", "imageurl", "isalliance");
		o.addProperty("cardid", s(bizCardOf(s(coupon, "bid")), "cardid"));
		o.addProperty("cardnum", cardAt(cid(u), s(coupon, "bid")) == null ? "0" : "1");
		o.addProperty("name", s(b, "name"));
		o.addProperty("address", s(b, "address"));
		o.addProperty("tel", s(b, "tel"));
		int used = 0, unuse = 0, expire = 0;
		JsonArray list = new JsonArray();
		for (JsonObject sn : sns.values())
		{
			if (!s(sn, "biz_coupon_id").equals(s(coupon, "biz_coupon_id")) || !s(sn, "cid").equals(cid(u)))
				continue;
			boolean isUsed = !s(sn, "use_count").equals("0");
			if (isUsed)
				used++;
			else if (expired(sn))
				expire++;
			else
				unuse++;
			JsonObject x = copy(sn, "sn", "start_date", "end_date");
			x.addProperty("status", isUsed ? "1" : "0");
			list.add(x);
		}
		o.addProperty("used", String.valueOf(used));
		o.addProperty("unuse", String.valueOf(unuse));
		o.addProperty("expire", String.valueOf(expire));
		o.add("sns", list);
		return o;
	}

	private JsonObject couponListItem(JsonObject sn, JsonObject u)
	{
		JsonObject b = businesses.get(s(sn, "bid"));
		JsonObject o = copy(sn, "bid", "biz_coupon_sn_id", "biz_coupon_id", "modifiedtime", "creationtime");
		o.addProperty("user_coupon_id", s(sn, "biz_coupon_sn_id"));
		o.add("sninfo", snInfo(sn));
		o.add("coupon_info", couponInfo(coupons.get(s(sn, "biz_coupon_id"))));
		o.add("bizcard", bizCard(bizCardOf(s(sn, "bid"))));
		o.addProperty("cardnum", cardAt(cid(u), s(sn, "bid")) == null ? 0 : 1);
		o.add("bizinfo", bizInfo(b, u));
		return o;
	}

	/** Gives unused SNs of the user's to the user with that mobile, or holds them for the mobile and returns the invitation SMS. */
	private void give(Req q, JsonObject r, String[] snList)
	{
		JsonObject u = need(q);
		String mobile = q.p("mobile");
		mobileOk(mobile);
		require(!mobile.equals(s(u, "mobile")), "4105", "不能转赠给自己");
		List<JsonObject> given = new ArrayList<>();
		for (String code : snList)
		{
			JsonObject sn = snOf(u, "sn", code.trim());
			require(s(sn, "use_count").equals("0") && !expired(sn), "4104", "该优惠券已使用或已过期，不能转赠");
			given.add(sn);
		}
		require(!given.isEmpty(), "4101", "优惠券不存在");
		JsonObject friend = userByMobile(mobile);
		for (JsonObject sn : given)
		{
			sn.addProperty("modifiedtime", now());
			if (friend != null)
			{
				sn.addProperty("cid", s(friend, "cid"));
				notify(s(friend, "cid"), s(sn, "bid"), 13, "2", "3", s(sn, "biz_coupon_sn_id"), s(coupons.get(s(sn, "biz_coupon_id")), "title"));
			}
			else
			{
				sn.addProperty("cid", "");
				sn.addProperty("pendingmobile", mobile);
			}
		}
		if (friend == null)
		{
			JsonObject sms = new JsonObject();
			sms.addProperty("phone", mobile);
			sms.addProperty("msg", "您的好友" + (s(u, "realname").isEmpty() ? s(u, "mobile") : s(u, "realname")) + "送您" + given.size() + "张「"
					+ s(coupons.get(s(given.get(0), "biz_coupon_id")), "title") + "」，用本手机号注册即可领取。");
			r.add("SMSMessage", sms);
		}
		else
			r.add("SMSMessage", JsonNull.INSTANCE);
	}

	private void routesCoupons()
	{
		on("coupon/getinfo4scan", (q, r) -> {
			JsonObject c = coupons.get(q.p("couponid"));
			require(c != null && !s(c, "isdeleted").equals("1"), "4101", "优惠券不存在");
			r.add("CouponInfo", couponInfo(c));
			r.add("BizInfo", bizInfo(business(s(c, "bid")), q.user));
		});
		on("coupon/push4scan", (q, r) -> {
			JsonObject u = need(q);
			JsonObject c = coupons.get(q.p("couponid"));
			require(c != null && !s(c, "isdeleted").equals("1") && s(c, "scanpush").equals("1"), "4101", "优惠券不存在");
			List<JsonObject> issued = where(sns.values(), sn -> s(sn, "biz_coupon_id").equals(s(c, "biz_coupon_id")));
			require(num(s(c, "nums")) <= 0 || issued.size() < num(s(c, "nums")), "4102", "优惠券已被领完");
			for (JsonObject sn : issued)
				require(!s(sn, "cid").equals(s(u, "cid")), "4103", "您已领取过该优惠券");
			issue(c, s(u, "cid"));
		});
		on("coupon/getmylist", (q, r) -> {
			JsonObject u = need(q);
			String bid = q.p("bid");
			List<JsonObject> list = page(where(sns.values(), sn -> s(sn, "cid").equals(s(u, "cid")) && (bid.isEmpty() || s(sn, "bid").equals(bid))),
					"biz_coupon_sn_id", q.p("last_id"), q.p("PageSize"));
			r.add("List", arr(list, sn -> couponListItem(sn, u)));
			cursor(r, list, "biz_coupon_sn_id", q.p("last_id"), "last_id", "last_datetime");
		});
		on("coupon/getbizlist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(businesses.values(), b -> !where(sns.values(), sn -> s(sn, "cid").equals(s(u, "cid")) && s(sn, "bid").equals(s(b, "bid"))).isEmpty()),
					"bid", q.p("last_id"), q.p("PageSize"));
			r.add("List", arr(list, b -> {
				JsonObject o = new JsonObject();
				o.addProperty("bid", s(b, "bid"));
				o.addProperty("total_coupon", String.valueOf(where(sns.values(), sn -> s(sn, "cid").equals(s(u, "cid")) && s(sn, "bid").equals(s(b, "bid"))).size()));
				o.add("bizinfo", bizInfo(b, u));
				return o;
			}));
			cursor(r, list, "bid", q.p("last_id"), "last_id", null);
		});
		on("coupon/getmylist4open", (q, r) -> {
			JsonObject u = need(q);
			String bid = q.p("bid");
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject c : coupons.values())
				if ((bid.isEmpty() || s(c, "bid").equals(bid)) && !where(sns.values(), sn -> s(sn, "cid").equals(s(u, "cid")) && s(sn, "biz_coupon_id").equals(s(c, "biz_coupon_id"))).isEmpty())
					mine.add(c);
			int from = (int) Math.min(mine.size(), Math.max(0, num(q.p("count"))));
			int to = num(q.p("limit")) > 0 ? (int) Math.min(mine.size(), from + num(q.p("limit"))) : mine.size();
			r.add("List", arr(mine.subList(from, to), c -> couponGroup(c, u)));
		});
		on("coupon/getcouponlistbysnid4open", (q, r) -> {
			JsonObject u = need(q);
			JsonObject sn = snOf(u, "biz_coupon_sn_id", q.p("snid"));
			r.add("info", couponGroup(coupons.get(s(sn, "biz_coupon_id")), u));
		});
		on("coupon/getinfo", (q, r) -> {
			JsonObject sn = snOf(need(q), "sn", q.p("sn"));
			r.add("sn_info", snInfo(sn));
			r.add("info", couponInfo(coupons.get(s(sn, "biz_coupon_id"))));
		});
		on("coupon/getinfobysnid", (q, r) -> {
			JsonObject u = need(q);
			JsonObject sn = snOf(u, "biz_coupon_sn_id", q.p("snid"));
			r.add("sn_info", snInfo(sn));
			r.add("info", couponInfo(coupons.get(s(sn, "biz_coupon_id"))));
			r.add("bizinfo", bizInfo(business(s(sn, "bid")), u));
			r.add("bizcard", bizCard(bizCardOf(s(sn, "bid"))));
			r.addProperty("cardnum", cardAt(s(u, "cid"), s(sn, "bid")) == null ? "0" : "1");
		});
		on("coupon/giventofriends", (q, r) -> give(q, r, new String[] { q.p("sn") }));
		on("coupon/givenmultitofriends", (q, r) -> give(q, r, q.p("sn").isEmpty() ? new String[0] : q.p("sn").split(",")));
	}

	// ---------------------------------------------------------------- transactions

	private JsonObject pendingByTnum(Map<String, JsonObject> all, String tnum)
	{
		for (JsonObject t : all.values())
			if (!tnum.isEmpty() && s(t, "tnum").equals(tnum))
			{
				require(s(t, "tstatus").equals("0"), "3005", "该交易已完成");
				return t;
			}
		throw new Fail("3004", "交易不存在");
	}

	private static JsonObject transactionData(JsonObject t)
	{
		JsonObject o = copy(t, "tnum", "subtype", "amount", "points", "tmemo");
		if (!t.has("amount"))
			o.addProperty("amount", "0.00");
		return o;
	}

	private void scanReply(JsonObject r, JsonObject t, JsonObject u)
	{
		r.add("data", transactionData(t));
		r.add("businfo", bizInfo(business(s(t, "bid")), u));
		r.add("cardinfo", cardInfo(cardAt(cid(u), s(t, "bid"))));
	}

	private JsonObject messageDetails(JsonObject t)
	{
		JsonObject o = copy(t, "content", "creationtime", "modifiedtime", "need_pay", "tstatus", "receipt", "name", "tmemo", "coupon_amount", "tid",
				"tnum", "maintype", "subtype", "membercardid", "adminid", "tcid", "bid", "cid", "itemlist", "charge_amount", "saving_amount", "discount",
				"discount_amount", "is_rate", "rate", "rate_amount", "amount", "user_balance");
		o.addProperty("is_coupon", "0");
		o.add("transaction_coupon", new JsonArray());
		return o;
	}

	private JsonObject pointsView(JsonObject p)
	{
		return copy(p, "adminid", "bid", "cid", "clientpointsid", "content", "cptypes", "creationtime", "membercardid", "memo", "name", "points",
				"status", "subtype", "tcid");
	}

	private JsonObject addPoints(JsonObject card, JsonObject from, String cptypes, String subtype, long pts, String content)
	{
		JsonObject p = new JsonObject();
		String id = next("clientpointsid");
		p.addProperty("clientpointsid", id);
		p.addProperty("tnum", s(from, "tnum"));
		p.addProperty("bid", s(card, "bid"));
		p.addProperty("cid", s(card, "cid"));
		p.addProperty("tcid", s(card, "tcid"));
		p.addProperty("membercardid", s(card, "tcid"));
		p.addProperty("adminid", s(from, "adminid"));
		p.addProperty("name", s(businesses.get(s(card, "bid")), "name"));
		p.addProperty("cptypes", cptypes);
		p.addProperty("subtype", subtype);
		p.addProperty("points", String.valueOf(pts));
		p.addProperty("content", content);
		p.addProperty("memo", s(from, "tmemo"));
		p.addProperty("status", "1");
		p.addProperty("creationtime", now());
		points.put(id, p);
		return p;
	}

	private void routesTransactions()
	{
		on("transaction/trsinfobytnum", (q, r) -> scanReply(r, pendingByTnum(trans, q.p("tnum")), q.user));
		on("pointstransaction/trsinfobytnum", (q, r) -> scanReply(r, pendingByTnum(points, q.p("tnum")), q.user));
		on("transaction/qrtrsrequest", (q, r) -> {
			JsonObject found = null;
			for (JsonObject t : trans.values())
				if (!q.p("Code").isEmpty() && s(t, "code").equals(q.p("Code")) && (found == null || s(t, "tstatus").equals("0")))
					found = t;
			require(found != null, "3004", "交易不存在");
			require(s(found, "tstatus").equals("0"), "3005", "该交易已完成");
			scanReply(r, found, q.user);
		});
		on("transaction/confirmtrsrequest", (q, r) -> {
			JsonObject u = need(q);
			JsonObject t = pendingByTnum(trans, q.p("TransactionNo"));
			JsonObject card = cardAt(s(u, "cid"), s(t, "bid"));
			require(card != null, "2002", "您还没有这家商户的会员卡");
			BigDecimal amount = money(s(t, "amount"));
			BigDecimal balance = money(s(card, "amounts"));
			boolean stored = s(t, "subtype").equals("2");
			if (stored)
			{
				require(balance.compareTo(amount) >= 0, "3008", "余额不足");
				balance = balance.subtract(amount);
				card.addProperty("amounts", fmt(balance));
			}
			long earned = num(s(t, "points"));
			if (earned > 0)
			{
				card.addProperty("points", String.valueOf(num(s(card, "points")) + earned));
				JsonObject p = addPoints(card, t, "1", "1", earned, "消费赠送积分");
				// what was credited, as the transaction's detail shows it: points per 100 spent, and the points
				t.addProperty("is_rate", "0");
				t.addProperty("rate", amount.signum() > 0 ? BigDecimal.valueOf(earned * 100).divide(amount, 0, RoundingMode.HALF_UP).toPlainString() : "0");
				t.addProperty("rate_amount", fmt(BigDecimal.valueOf(earned)));
				notify(s(u, "cid"), s(t, "bid"), 9, "2", "11", s(p, "clientpointsid"), "获得积分 " + earned);
			}
			t.addProperty("tstatus", "1");
			t.addProperty("cid", s(u, "cid"));
			t.addProperty("tcid", s(card, "tcid"));
			t.addProperty("membercardid", s(card, "tcid"));
			t.addProperty("user_balance", fmt(balance));
			t.addProperty("name", s(businesses.get(s(t, "bid")), "name"));
			t.addProperty("modifiedtime", now());
			t.addProperty("creationtime", now());
			notify(s(u, "cid"), s(t, "bid"), stored ? 4 : 3, "2", "2", s(t, "tid"), "消费 ￥" + fmt(amount));
		});
		on("pointstransaction/confirmtrsrequest", (q, r) -> {
			JsonObject u = need(q);
			JsonObject t = pendingByTnum(points, q.p("tnum"));
			JsonObject card = cardAt(s(u, "cid"), s(t, "bid"));
			require(card != null, "2002", "您还没有这家商户的会员卡");
			long pts = num(s(t, "points"));
			boolean use = s(t, "cptypes").equals("2");
			require(!use || num(s(card, "points")) >= pts, "3009", "积分不足");
			card.addProperty("points", String.valueOf(num(s(card, "points")) + (use ? -pts : pts)));
			t.addProperty("tstatus", "1");
			t.addProperty("status", "1");
			t.addProperty("cid", s(u, "cid"));
			t.addProperty("tcid", s(card, "tcid"));
			t.addProperty("membercardid", s(card, "tcid"));
			t.addProperty("name", s(businesses.get(s(t, "bid")), "name"));
			t.addProperty("creationtime", now());
			notify(s(u, "cid"), s(t, "bid"), use ? 10 : 9, "2", use ? "12" : "11", s(t, "clientpointsid"), (use ? "使用积分 " : "获得积分 ") + pts);
		});
		on("transaction/trslist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(trans.values(), t -> s(t, "cid").equals(s(u, "cid")) && s(t, "bid").equals(q.p("bid"))
					&& !s(t, "tstatus").equals("0") && !s(t, "deleted").equals("1")), "tid", q.p("last_id"), q.p("limits"));
			r.add("data", arr(list, t -> copy(t, "tid", "tnum", "maintype", "content", "creationtime", "amount", "tstatus", "name", "receipt", "itemlist", "tmemo")));
			cursor(r, list, "tid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("pointstransaction/trslist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(points.values(), p -> s(p, "cid").equals(s(u, "cid")) && s(p, "bid").equals(q.p("bid"))
					&& !s(p, "tstatus").equals("0")), "clientpointsid", q.p("last_id"), q.p("limits"));
			r.add("data", arr(list, this::pointsView));
			cursor(r, list, "clientpointsid", q.p("last_id"), "last_id", "last_datetime");
		});
		on("transaction/delete", (q, r) -> {
			JsonObject t = trans.get(q.p("tid"));
			require(t != null && s(t, "cid").equals(s(need(q), "cid")) && !s(t, "deleted").equals("1"), "3002", "记录不存在");
			t.addProperty("deleted", "1");
		});
		on("transaction/trsinfov3", (q, r) -> {
			JsonObject t = trans.get(q.p("tid"));
			require(t != null && s(t, "cid").equals(s(need(q), "cid")), "3002", "记录不存在");
			r.add("data", messageDetails(t));
		});
		on("pointstransaction/detailinfo4msgcenter", (q, r) -> {
			JsonObject p = points.get(q.p("tid"));
			require(p != null && s(p, "cid").equals(s(need(q), "cid")), "3002", "记录不存在");
			r.add("info", pointsView(p));
		});
	}

	// ---------------------------------------------------------------- shop: bookings, feedback, contact, orders, web

	private void routesShop()
	{
		on("membercard/appointment", (q, r) -> {
			JsonObject u = need(q);
			business(q.p("bid"));
			require(cardAt(s(u, "cid"), q.p("bid")) != null, "2002", "您还没有这家商户的会员卡");
			require(!q.p("content").isEmpty(), "1009", "请填写预约内容");
			long when;
			try
			{
				when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q.p("booktime")).getTime() / 1000;
			}
			catch (ParseException e)
			{
				throw new Fail("2005", "预约时间格式错误");
			}
			require(when > System.currentTimeMillis() / 1000, "2006", "预约时间须晚于当前时间");
			JsonObject b = new JsonObject();
			String aid = next("aid");
			b.addProperty("aid", aid);
			b.addProperty("bid", q.p("bid"));
			b.addProperty("cid", s(u, "cid"));
			b.addProperty("content", q.p("content"));
			b.addProperty("booktime", String.valueOf(when));
			b.addProperty("status", "1");
			b.addProperty("creationtime", now());
			books.put(aid, b);
		});
		Function<JsonObject, JsonObject> book = b -> {
			JsonObject o = copy(b, "aid", "content", "booktime", "creationtime", "status");
			o.add("userinfo", userInfo(s(b, "cid")));
			return o;
		};
		on("appointment/getlistbybid", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(books.values(), b -> s(b, "cid").equals(s(u, "cid")) && s(b, "bid").equals(q.p("bid"))), "aid", q.p("last_id"), q.p("pagesize"));
			r.add("list", arr(list, book));
			cursor(r, list, "aid", q.p("last_id"), "last_id", null);
		});
		on("appointment/detailinfo4msgcenter", (q, r) -> {
			JsonObject b = books.get(q.p("aid"));
			require(b != null && s(b, "cid").equals(s(need(q), "cid")), "3003", "预约不存在");
			r.add("info", book.apply(b));
			r.addProperty("shop_name", s(businesses.get(s(b, "bid")), "name"));
		});
		on("membercard/feedback", (q, r) -> {
			JsonObject u = need(q);
			business(q.p("bid"));
			require(!q.p("content").isEmpty(), "1009", "请填写反馈内容");
			JsonObject f = new JsonObject();
			String id = next("id");
			f.addProperty("id", id);
			f.addProperty("bid", q.p("bid"));
			f.addProperty("cid", s(u, "cid"));
			f.addProperty("content", q.p("content"));
			f.addProperty("contact", q.p("contact"));
			f.addProperty("replycontent", "");
			f.addProperty("creationtime", now());
			feedbacks.put(id, f);
		});
		Function<JsonObject, JsonObject> feedback = f -> {
			JsonObject o = copy(f, "id", "content", "contact", "creationtime", "replycontent");
			o.add("userinfo", userInfo(s(f, "cid")));
			return o;
		};
		on("feedback/getlistbybid", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(feedbacks.values(), f -> s(f, "cid").equals(s(u, "cid")) && s(f, "bid").equals(q.p("bid"))), "id", q.p("last_id"), q.p("pagesize"));
			r.add("list", arr(list, feedback));
			cursor(r, list, "id", q.p("last_id"), "last_id", null);
		});
		on("feedback/detailinfo4msgcenter", (q, r) -> {
			JsonObject f = feedbacks.get(q.p("id"));
			require(f != null && s(f, "cid").equals(s(need(q), "cid")), "3003", "反馈不存在");
			r.add("info", feedback.apply(f));
		});
		on("business/comment/add", (q, r) -> {
			require(!q.p("content").isEmpty(), "1009", "请填写内容");
			JsonObject c = new JsonObject();
			c.addProperty("type", q.p("type"));
			c.addProperty("subtype", q.p("subtype"));
			c.addProperty("contact", q.p("contact"));
			c.addProperty("content", q.p("content"));
			c.addProperty("cid", cid(q.user));
			c.addProperty("creationtime", now());
			comments.add(c);
		});
		on("corp/qrcode", (q, r) -> {
			JsonObject u = need(q);
			business(q.p("bid"));
			require(!q.p("sid").isEmpty(), "2010", "参数错误");
			String key = q.p("bid") + "|" + q.p("sid") + "|" + s(u, "cid");
			if (!uids.containsKey(key))
				uids.put(key, randomText("0123456789abcdef", 16));
			r.addProperty("uid", uids.get(key));
		});
		Function<JsonObject, JsonObject> order = o -> {
			JsonObject x = copy(o, "id", "orderno", "bid", "creationtime", "totalprice", "memo", "advice");
			x.addProperty("status", (int) num(s(o, "status")));
			return x;
		};
		on("bizorder/getlist", (q, r) -> {
			JsonObject u = need(q);
			List<JsonObject> list = page(where(orders.values(), o -> s(o, "cid").equals(s(u, "cid")) && s(o, "bid").equals(q.p("bid"))), "id", q.p("last_id"), q.p("pagesize"));
			r.add("orderlist", arr(list, order));
			cursor(r, list, "id", q.p("last_id"), "last_id", null);
		});
		on("bizorder/getinfo", (q, r) -> {
			JsonObject o = orders.get(q.p("id"));
			require(o != null && s(o, "cid").equals(s(need(q), "cid")), "5001", "订单不存在");
			r.add("orderinfo", order.apply(o));
			r.add("detaillist", o.has("details") ? o.get("details") : new JsonArray());
		});
		on("bizorder/cancel", (q, r) -> {
			JsonObject o = orders.get(q.p("id"));
			require(o != null && s(o, "cid").equals(s(need(q), "cid")), "5001", "订单不存在");
			require(s(o, "status").equals("0"), "5002", "该订单已无法取消");
			o.addProperty("status", "-2");
		});
	}
}
