// Stands in for the app's server: the tags about collections, auctions and reports (money rules in Money).
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTags {
	private static final String COLL = "SELECT c.pay_date, c.amount, cu.name AS customer_name, e.name AS employee_name"
			+ " FROM collection c JOIN customer cu ON cu.customer_id = c.customer_id"
			+ " LEFT JOIN employee e ON e.employee_id = c.employee_id WHERE c.pay_date BETWEEN ? AND ?";
	private static final String AUCTIONS = "SELECT a.auction_id, a.installment, a.auction_date,"
			+ " COALESCE(a.customer_id, 0) AS customer_id, c.name AS customer_name, a.auction_amount, g.name AS group_name"
			+ " FROM auction a JOIN chit_group g ON g.group_id = a.group_id LEFT JOIN customer c ON c.customer_id = a.customer_id";

	public static void register(Map<String, Handler> m) {
		m.put("listInstallmentsByGroupId", p -> list("SELECT installment FROM auction WHERE group_id = ?"
				+ " ORDER BY installment", p.get("groupId")));
		m.put("getPlanMaxAmount", MoneyTags::getPlanMaxAmount);
		m.put("getPaymentHistoryAndDividend", MoneyTags::getPaymentHistoryAndDividend);
		m.put("calculatePayment", MoneyTags::calculatePayment);
		m.put("paymentEntry", MoneyTags::paymentEntry);
		m.put("deleteCollection", p -> done(Db.update("DELETE FROM collection WHERE collection_id = ?",
				p.get("collectionId")), "Collection deleted"));
		m.put("getCollectionById", p -> list("SELECT amount, installment, pay_date FROM collection"
				+ " WHERE collection_id = ?", p.get("collectionId")));
		m.put("updateCollection", p -> done(Db.update("UPDATE collection SET amount = ?, pay_date = ?, installment = ?"
				+ " WHERE collection_id = ?", amount(p.get("amount")), StubServer.date(p.get("payDate")),
				p.get("installment"), p.get("collectionId")), "Collection updated"));
		m.put("chequesToBeRealized", p -> list("SELECT c.number, cu.name, c.amount FROM collection c"
				+ " JOIN customer cu ON cu.customer_id = c.customer_id WHERE c.pay_type = 2 AND c.realisation_date = ?"
				+ " ORDER BY c.collection_id", StubServer.date(p.get("date"))));
		m.put("getScheduledAuctions", p -> list("SELECT name, group_id FROM chit_group WHERE archived = 0"
				+ " ORDER BY group_id"));
		m.put("getScheduledAuctionDetails", p -> list(AUCTIONS + " WHERE g.archived = 0"
				+ " ORDER BY g.group_id, a.installment"));
		m.put("comingAuctions", p -> list("SELECT g.name, a.auction_date FROM auction a"
				+ " JOIN chit_group g ON g.group_id = a.group_id WHERE g.archived = 0 AND a.customer_id IS NULL"
				+ " AND a.auction_date >= CURRENT_DATE ORDER BY a.auction_date, g.name"));
		m.put("auctionDetailsByGroupId", p -> list(AUCTIONS + " WHERE a.group_id = ? ORDER BY a.installment",
				p.get("groupId")));
		m.put("deleteAuction", p -> done(Db.update("DELETE FROM auction WHERE auction_id = ?",
				p.get("auctionId")), "Auction deleted"));
		m.put("deleteAuctionResult", p -> done(Db.update("UPDATE auction SET customer_id = NULL,"
				+ " auction_amount = NULL WHERE auction_id = ?", p.get("auctionId")), "Auction result deleted"));
		m.put("customersWhoDidNotTakeAuction", p -> list("SELECT c.name, c.customer_id FROM member m"
				+ " JOIN customer c ON c.customer_id = m.customer_id WHERE m.group_id = ? AND c.customer_id NOT IN"
				+ " (SELECT customer_id FROM auction WHERE group_id = ? AND customer_id IS NOT NULL) ORDER BY c.name",
				p.get("groupId"), p.get("groupId")));
		m.put("auctionResultEntry", p -> result(p, p.get("customerId")));
		m.put("updateAuctionResult", p -> result(p, p.get("newCustomerId")));
		m.put("getDividend", MoneyTags::getDividend);
		m.put("getSmsDetails", MoneyTags::getSmsDetails);
		m.put("sendSmsByGroupId", p -> list("SELECT c.name, c.mobile FROM member m"
				+ " JOIN customer c ON c.customer_id = m.customer_id WHERE m.group_id = ? ORDER BY c.name",
				p.get("groupId")));
		m.put("employeeCollectionHistoryByDate", p -> list(COLL + " AND c.employee_id = ? ORDER BY c.pay_date,"
				+ " c.collection_id", StubServer.date(p.get("sDate")), StubServer.date(p.get("eDate")),
				p.get("employeeId")));
		m.put("collectionHistoryByDate", p -> list(COLL + " ORDER BY c.pay_date, c.collection_id",
				StubServer.date(p.get("sDate")), StubServer.date(p.get("eDate"))));
		m.put("getPaymentHistory", p -> list("SELECT c.amount, c.pay_date, e.name AS employee_name"
				+ " FROM collection c LEFT JOIN employee e ON e.employee_id = c.employee_id"
				+ " WHERE c.customer_id = ? AND c.group_id = ? ORDER BY c.pay_date, c.collection_id",
				p.get("customerId"), p.get("groupId")));
		m.put("getCustomerPaymentDetails", p -> list("SELECT a.installment, (SELECT SUM(c.amount) FROM collection c"
				+ " WHERE c.group_id = a.group_id AND c.installment = a.installment AND c.customer_id = ?) AS amount"
				+ " FROM auction a WHERE a.group_id = ? AND (a.installment = 1 OR a.auction_date <= CURRENT_DATE)"
				+ " ORDER BY a.installment", p.get("customerId"), p.get("groupId")));
		m.put("pendingByGroup", MoneyTags::pendingByGroup);
	}

	static JSONObject list(String sql, Object... args) {
		return StubServer.ok(Db.query(sql, args));
	}

	static JSONObject row(JSONObject o) {
		return StubServer.ok(new JSONArray().put(o));
	}

	/** A reply whose "parameters" is one plain value, as its callers read it with getString. */
	static JSONObject plain(Object v) throws JSONException {
		return StubServer.ok("").put("parameters", v);
	}

	static JSONObject done(int rows, String message) {
		return rows > 0 ? StubServer.ok(message) : StubServer.fail("Nothing found");
	}

	static Double amount(String s) {
		return Double.valueOf(s.trim());
	}

	static JSONObject getPlanMaxAmount(Map<String, String> p) throws Exception {
		JSONObject g = Money.group(p.get("groupId"));
		if (g == null)
			return StubServer.fail("No such group");
		return row(new JSONObject().put("planAmount", g.get("plan_amount"))
				.put("sumOfDividend", Money.num(Money.sumOfDividend(g))));
	}

	static JSONObject getPaymentHistoryAndDividend(Map<String, String> p) throws Exception {
		JSONObject g = Money.group(p.get("groupId"));
		if (g == null)
			return StubServer.fail("No such group");
		String c = p.get("customerId");
		JSONArray dividends = new JSONArray(), sums = new JSONArray(), results = Money.results(g);
		for (int i = 0; i < results.length(); i++)
			dividends.put(new JSONObject().put("discount",
					Money.num(Money.dividend(g, results.getJSONObject(i).get("auction_amount"), null))));
		JSONArray rows = Db.query("SELECT installment, SUM(amount) AS s FROM collection WHERE customer_id = ?"
				+ " AND group_id = ? GROUP BY installment ORDER BY installment", c, g.get("group_id"));
		for (int i = 0; i < rows.length(); i++)
			sums.put(new JSONObject().put("SumInstallment", rows.getJSONObject(i).get("s"))
					.put("installment", rows.getJSONObject(i).get("installment")));
		return row(new JSONObject()
				.put("collectionList", Db.query("SELECT amount, installment, pay_date, collection_id FROM collection"
						+ " WHERE customer_id = ? AND group_id = ? ORDER BY installment, pay_date, collection_id",
						c, g.get("group_id")))
				.put("dividendList", dividends).put("SumInstallment", sums));
	}

	/** Monthly: the installment's due less what is paid on it; weekly / daily: 7x / 1x per_day_collection. */
	static JSONObject calculatePayment(Map<String, String> p) throws Exception {
		JSONObject g = Money.group(p.get("groupId"));
		JSONObject mem = Db.one("SELECT mode_of_payment FROM member WHERE group_id = ? AND customer_id = ?",
				p.get("groupId"), p.get("customerId"));
		if (g == null || mem == null)
			return StubServer.fail("Customer is not in this group");
		int mode = Integer.parseInt(mem.getString("mode_of_payment"));
		int k = Integer.parseInt(p.get("installment").trim());
		double pay;
		if (mode == 1 || mode == 2) {
			pay = (mode == 1 ? 7 : 1) * g.getDouble("per_day_collection");
		} else {
			JSONObject paid = Db.one("SELECT COALESCE(SUM(amount), 0) AS s FROM collection WHERE group_id = ?"
					+ " AND customer_id = ? AND installment = ?", g.get("group_id"), p.get("customerId"), k);
			pay = Math.max(0, Money.due(g, k, p.get("commission")) - paid.getDouble("s"));
		}
		return row(new JSONObject().put("payment", Money.num(pay)).put("modeOfPayment", mode));
	}

	/** Books a payment; replies with the customer's mobile as a plain value. */
	static JSONObject paymentEntry(Map<String, String> p) throws Exception {
		Db.insert("INSERT INTO collection(customer_id, group_id, employee_id, installment, amount, pay_date, pay_type,"
				+ " number, realisation_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", p.get("customerId"), p.get("groupId"),
				p.get("employeeId"), p.get("installment").trim(), amount(p.get("amount")),
				StubServer.date(p.get("payDate")), p.get("payType"), p.get("number"),
				StubServer.date(p.get("realisationDate")));
		JSONObject c = Db.one("SELECT mobile FROM customer WHERE customer_id = ?", p.get("customerId"));
		return plain(c == null ? JSONObject.NULL : c.get("mobile"));
	}

	/** auctionResultEntry / updateAuctionResult: winner and discount (plan amount less withdrawnAmount). */
	static JSONObject result(Map<String, String> p, String customerId) throws Exception {
		JSONObject g = Money.groupOfAuction(p.get("auctionId"));
		if (g == null)
			return StubServer.fail("No such auction");
		Db.update("UPDATE auction SET customer_id = ?, auction_amount = ? WHERE auction_id = ?", customerId,
				Money.discount(g, p.get("withdrawnAmount")), p.get("auctionId"));
		return StubServer.ok("Auction result saved");
	}

	/** The dividend per member of the auction, as a plain value. */
	static JSONObject getDividend(Map<String, String> p) throws Exception {
		JSONObject g = Money.groupOfAuction(p.get("auctionId"));
		if (g == null)
			return StubServer.fail("No such auction");
		JSONObject a = Db.one("SELECT auction_amount FROM auction WHERE auction_id = ?", p.get("auctionId"));
		return plain(Money.num(Money.dividend(g, a.get("auction_amount"), p.get("commission"))));
	}

	static JSONObject getSmsDetails(Map<String, String> p) throws Exception {
		JSONObject g = Money.groupOfAuction(p.get("auctionId"));
		if (g == null)
			return StubServer.fail("No such auction");
		JSONObject a = Db.one("SELECT installment, auction_amount FROM auction WHERE auction_id = ?", p.get("auctionId"));
		JSONObject next = Db.one("SELECT auction_date FROM auction WHERE group_id = ? AND installment > ?"
				+ " ORDER BY installment", g.get("group_id"), a.get("installment"));
		return row(new JSONObject().put("planAmount", g.get("plan_amount"))
				.put("discount", Money.num(Money.dividend(g, a.get("auction_amount"), null)))
				.put("contribution", Money.num(Money.contribution(g)))
				.put("nextDate", next == null ? JSONObject.NULL : next.get("auction_date"))
				.put("installment", a.get("installment")));
	}

	/** Each member's dues so far less payments; null when the member has paid nothing. */
	static JSONObject pendingByGroup(Map<String, String> p) throws Exception {
		JSONObject g = Money.group(p.get("groupId"));
		if (g == null)
			return StubServer.fail("No such group");
		double dues = Money.duesSoFar(g);
		JSONArray rows = Db.query("SELECT c.name, SUM(col.amount) AS paid FROM member m"
				+ " JOIN customer c ON c.customer_id = m.customer_id LEFT JOIN collection col"
				+ " ON col.customer_id = m.customer_id AND col.group_id = m.group_id WHERE m.group_id = ?"
				+ " GROUP BY m.member_id, c.name ORDER BY c.name", g.get("group_id"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			out.put(new JSONObject().put("name", r.get("name")).put("amount",
					r.isNull("paid") ? JSONObject.NULL : Money.num(dues - r.getDouble("paid"))));
		}
		return StubServer.ok(out);
	}
}
