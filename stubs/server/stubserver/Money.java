// Stands in for the app's server: the chit money rules, in one place.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Money {
	private static final String GROUP = "SELECT g.*, p.amount AS plan_amount FROM chit_group g"
			+ " JOIN plan p ON p.plan_id = g.plan_id WHERE g.group_id = ";

	/** The group row with its plan's amount as plan_amount, or null. */
	static JSONObject group(Object groupId) {
		return Db.one(GROUP + "?", groupId);
	}

	static JSONObject groupOfAuction(Object auctionId) {
		return Db.one(GROUP + "(SELECT group_id FROM auction WHERE auction_id = ?)", auctionId);
	}

	static double contribution(JSONObject g) throws JSONException {
		return g.getDouble("plan_amount") / g.getInt("no_of_member");
	}

	/** What auction_amount stores: the plan amount less what the winner withdraws. */
	static double discount(JSONObject g, String withdrawn) throws JSONException {
		return g.getDouble("plan_amount") - Double.parseDouble(withdrawn.trim());
	}

	/** The request's commission % when given, else the group's. */
	static double commission(JSONObject g, String pct) throws JSONException {
		double c = pct == null || pct.trim().isEmpty() ? g.getDouble("commission") : Double.parseDouble(pct.trim());
		return g.getDouble("plan_amount") * c / 100;
	}

	/** Dividend per member of an auction whose discount is given (none: 0). */
	static double dividend(JSONObject g, Object discount, String pct) throws JSONException {
		if (!(discount instanceof Number))
			return 0;
		return Math.max(0, ((Number) discount).doubleValue() - commission(g, pct)) / g.getInt("no_of_member");
	}

	/** The group's auctions that have a result, by installment: [{installment, auction_amount}]. */
	static JSONArray results(JSONObject g) throws JSONException {
		return Db.query("SELECT installment, auction_amount FROM auction WHERE group_id = ?"
				+ " AND auction_amount IS NOT NULL ORDER BY installment", g.get("group_id"));
	}

	/** Due for installment k: contribution less the dividend of auction k (commission % pct, or the group's). */
	static double due(JSONObject g, int k, String pct) throws JSONException {
		JSONObject a = Db.one("SELECT auction_amount FROM auction WHERE group_id = ? AND installment = ?",
				g.get("group_id"), k);
		return contribution(g) - (a == null ? 0 : dividend(g, a.get("auction_amount"), pct));
	}

	static double sumOfDividend(JSONObject g) throws JSONException {
		JSONArray r = results(g);
		double s = 0;
		for (int i = 0; i < r.length(); i++)
			s += dividend(g, r.getJSONObject(i).get("auction_amount"), null);
		return s;
	}

	/** Installments whose auction date has come (always the first), by number. */
	static JSONArray installmentsSoFar(JSONObject g) throws JSONException {
		return Db.query("SELECT installment FROM auction WHERE group_id = ? AND (installment = 1"
				+ " OR auction_date <= CURRENT_DATE) ORDER BY installment", g.get("group_id"));
	}

	static double duesSoFar(JSONObject g) throws JSONException {
		JSONArray r = installmentsSoFar(g);
		double s = 0;
		for (int i = 0; i < r.length(); i++)
			s += due(g, r.getJSONObject(i).getInt("installment"), null);
		return s;
	}

	/** A money value for a reply: rounded to paise, whole amounts as integers. */
	static Object num(double v) {
		double r = Math.round(v * 100) / 100.0;
		return r == Math.rint(r) ? (Object) (long) r : (Object) r;
	}
}
