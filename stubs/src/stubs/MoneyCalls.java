// Member-centre money calls of the stub server: prepaid-card recharge (cards in stubs/data/cards.tsv, each usable
// once), course products (stubs/data/products.tsv), ordering paid from the balance, the user's orders and the
// through-train courses bought by paid orders, and what paid products grant (practice subjects, lecture courses:
// PracticeCalls and LessonCalls ask). Orders and used cards are kept in memory while the server runs.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoneyCalls {

	/** The app's R.string.unpaidStr: an order with this status offers payment. */
	static final String UNPAID = "未付款";
	static final String PAID = "已付款";
	/** Columns of products.tsv listing what a product grants: subject ids (practice), course ids (lectures). */
	static final int SUBJECTS = 4, COURSES = 5;

	/** One order: its products (rows of products.tsv), amount (sum of their prices), status and date. */
	private static final class Order {
		final String orderId, userId, date;
		final List<String[]> products;
		final int amount;
		final String status;

		Order(String orderId, String userId, List<String[]> products, int amount, String status, String date) {
			this.orderId = orderId;
			this.userId = userId;
			this.products = products;
			this.amount = amount;
			this.status = status;
			this.date = date;
		}
	}

	/** Card number → [number, password, value]. This and what follows are guarded by AccountCalls.class. */
	private static final Map<String, String[]> CARDS = new LinkedHashMap<>();
	private static final Set<String> USED_CARDS = new HashSet<>();
	/** productId → [productId, name, price, grade, subject ids, course ids]. */
	private static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();
	private static final List<Order> ORDERS = new ArrayList<>();

	private MoneyCalls() {
	}

	static void register() throws IOException {
		synchronized (AccountCalls.class) {
			if (CARDS.isEmpty()) {
				for (String[] r : StubServer.readTsv("cards.tsv")) {
					CARDS.put(r[0], r);
				}
				for (String[] r : StubServer.readTsv("products.tsv")) {
					PRODUCTS.put(r[0], r);
				}
			}
		}
		StubServer.on("cardRecharge", MoneyCalls::cardRecharge);
		StubServer.on("productCourses", MoneyCalls::productCourses);
		StubServer.on("orderProduct", MoneyCalls::orderProduct);
		StubServer.on("myOrders", MoneyCalls::myOrders);
		StubServer.on("throughCourses", MoneyCalls::throughCourses);
	}

	/** cardRecharge?userId&cardNo&cardPassword → [1, message, credited amount] (the balance grows), else [0, message]. */
	private static void cardRecharge(StubServer.Req req) throws IOException {
		List<Object> reply;
		synchronized (AccountCalls.class) {
			AccountCalls.User u = AccountCalls.user(req.query("userId"));
			String[] card = CARDS.get(req.query("cardNo"));
			if (u == null) {
				reply = StubServer.list("0", "用户不存在，请先登录");
			} else if (card == null || !card[1].equals(req.query("cardPassword"))) {
				reply = StubServer.list("0", "卡号或密码错误");
			} else if (!USED_CARDS.add(card[0])) {
				reply = StubServer.list("0", "此卡已使用");
			} else {
				int value = Integer.parseInt(card[2]);
				u.balance += value;
				reply = StubServer.list("1", "充值成功，充值" + value + "元，余额" + u.balance + "元", value);
			}
		}
		StubServer.reply(req, reply);
	}

	/** productCourses?sign → rows [name, productId, price, grade]. */
	private static void productCourses(StubServer.Req req) throws IOException {
		List<Object> rows = new ArrayList<>();
		synchronized (AccountCalls.class) {
			for (String[] p : PRODUCTS.values()) {
				rows.add(StubServer.list(p[1], p[0], p[2], p[3]));
			}
		}
		StubServer.reply(req, rows);
	}

	/**
	 * orderProduct?userId&productIds (joined by ',') → [orderId, fee still to pay]. The fee is the products' total
	 * less the balance; when the balance covers the total it is taken from the balance and the order is paid (fee 0),
	 * else the order is kept unpaid and the balance is left as it is. Unknown user or product → 403.
	 */
	private static void orderProduct(StubServer.Req req) throws IOException {
		List<Object> reply = null;
		synchronized (AccountCalls.class) {
			AccountCalls.User u = AccountCalls.user(req.query("userId"));
			List<String[]> products = new ArrayList<>();
			int total = 0;
			for (String id : new LinkedHashSet<>(List.of(String.valueOf(req.query("productIds")).split(",")))) {
				String[] p = PRODUCTS.get(id.trim());
				if (p == null) {
					products = null;
					break;
				}
				products.add(p);
				total += Integer.parseInt(p[2]);
			}
			if (u != null && products != null) {
				int fee = Math.max(0, total - u.balance);
				if (fee == 0) {
					u.balance -= total;
				}
				Date now = new Date();
				String orderId = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", ORDERS.size() + 1);
				ORDERS.add(new Order(orderId, u.userId, products, total, fee == 0 ? PAID : UNPAID,
						new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
				reply = StubServer.list(orderId, fee);
			}
		}
		if (reply == null) {
			StubServer.send(req, 403, "text/plain; charset=UTF-8", "no such user or product".getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.reply(req, reply);
		}
	}

	/** myOrders?userId → rows [orderId, product names, amount, status, date]; none → an empty list. */
	private static void myOrders(StubServer.Req req) throws IOException {
		List<Object> rows = new ArrayList<>();
		synchronized (AccountCalls.class) {
			for (Order o : ORDERS) {
				if (o.userId.equals(req.query("userId"))) {
					List<String> names = new ArrayList<>();
					for (String[] p : o.products) {
						names.add(p[1]);
					}
					rows.add(StubServer.list(o.orderId, String.join("、", names), o.amount, o.status, o.date));
				}
			}
		}
		StubServer.reply(req, rows, true);
	}

	/** The products in the user's paid orders, by productId. */
	private static Map<String, String[]> paidProducts(String userId) {
		Map<String, String[]> bought = new LinkedHashMap<>();
		synchronized (AccountCalls.class) {
			for (Order o : ORDERS) {
				if (o.userId.equals(userId) && PAID.equals(o.status)) {
					for (String[] p : o.products) {
						bought.put(p[0], p);
					}
				}
			}
		}
		return bought;
	}

	/** The ids that the user's paid products grant in a column of products.tsv (SUBJECTS or COURSES). */
	static Set<String> paidGrants(String userId, int column) {
		Set<String> ids = new HashSet<>();
		for (String[] p : paidProducts(userId).values()) {
			ids.addAll(List.of(p[column].split(",")));
		}
		return ids;
	}

	/** throughCourses?userId → rows [productId, name, price] of the products in the user's paid orders; none → an empty list. */
	private static void throughCourses(StubServer.Req req) throws IOException {
		List<Object> rows = new ArrayList<>();
		for (String[] p : paidProducts(req.query("userId")).values()) {
			rows.add(StubServer.list(p[0], p[1], p[2]));
		}
		StubServer.reply(req, rows, true);
	}
}
