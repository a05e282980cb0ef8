// Stands in for the app's server: sign-in, employees, plans, groups and customers (tags on the H2 data).
package stubserver;

import static stubserver.StubServer.date;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreTags {

	public static void register(Map<String, Handler> t) {
		t.put("login", CoreTags::login);
		t.put("addLocation", CoreTags::addLocation);
		t.put("retrieveLocation", p -> list("No Stored Location", "SELECT latitude, longitude, date_time FROM location"
				+ " WHERE employee_id = ? ORDER BY date_time", p.get("employeeId")));
		t.put("listAllEmployee", p -> list("No Employees found", "SELECT name, employee_id FROM employee ORDER BY name"));
		t.put("listAllCollectionAgents", p -> list("No Collection Agents found",
				"SELECT name, employee_id FROM employee WHERE access_type_id = 2 ORDER BY name"));
		t.put("addEmployee", CoreTags::addEmployee);
		t.put("getEmployee", p -> list("No Employee found", "SELECT name, email, address, mobile, designation,"
				+ " access_type_id FROM employee WHERE employee_id = ?", p.get("employeeId")));
		t.put("updateEmployee", CoreTags::updateEmployee);
		t.put("changePassword", CoreTags::changePassword);
		t.put("backUpDb", p -> ok("Database backed up to "
				+ Db.script(new File(System.getProperty("java.io.tmpdir"), "chit-backup.sql").getPath())));
		t.put("listAllPlans", p -> list("No Plans found", "SELECT name, plan_id FROM plan ORDER BY plan_id"));
		t.put("getPlanByPlanId", p -> list("No Plan found", "SELECT name, amount FROM plan WHERE plan_id = ?",
				p.get("planId")));
		t.put("updatePlan", p -> done(Db.update("UPDATE plan SET name = ?, amount = ? WHERE plan_id = ?",
				p.get("name"), p.get("amount"), p.get("planId")), "Plan Updated", "No such Plan"));
		t.put("getGroupByPlanId", p -> list("No Groups found", "SELECT name, group_id FROM chit_group"
				+ " WHERE plan_id = ? AND archived = 0 ORDER BY group_id", p.get("planId")));
		t.put("getGroupMembersCountByPlanId", p -> list("No Groups found", "SELECT (SELECT COUNT(*) FROM member m"
				+ " WHERE m.group_id = g.group_id) AS total_members, no_of_member FROM chit_group g"
				+ " WHERE plan_id = ? AND archived = 0 ORDER BY group_id", p.get("planId")));
		t.put("addGroup", CoreTags::addGroup);
		t.put("getGroupByGroupId", p -> list("No Group found", "SELECT name, duration, date_of_creation, no_of_member,"
				+ " commission, per_day_collection FROM chit_group WHERE group_id = ?", p.get("groupId")));
		t.put("updateGroup", CoreTags::updateGroup);
		t.put("deleteGroup", CoreTags::deleteGroup);
		t.put("archiveGroup", p -> done(Db.update("UPDATE chit_group SET archived = 1 WHERE group_id = ?",
				p.get("groupId")), "Group Archived", "No such Group"));
		t.put("unArchiveGroup", p -> done(Db.update("UPDATE chit_group SET archived = 0 WHERE group_id = ?",
				p.get("groupId")), "Group Unarchived", "No such Group"));
		t.put("getArchiveGroups", p -> list("No Archived Groups", "SELECT g.group_id, g.name AS group_name,"
				+ " pl.name AS plan_name FROM chit_group g JOIN plan pl ON pl.plan_id = g.plan_id"
				+ " WHERE g.archived = 1 ORDER BY g.group_id"));
		t.put("addCustomer", p -> {
			Db.insert("INSERT INTO customer(name, mobile, email_id, address) VALUES (?, ?, ?, ?)", p.get("name"),
					p.get("mobile"), p.get("email"), p.get("address"));
			return ok("Customer Added Successfully");
		});
		t.put("updateCustomer", CoreTags::updateCustomer);
		t.put("getCustomerByCustomerId", p -> list("No Customer found", "SELECT c.name, c.email_id, c.address,"
				+ " c.mobile, m.mode_of_payment FROM customer c LEFT JOIN member m ON m.customer_id = c.customer_id"
				+ " AND m.group_id = ? WHERE c.customer_id = ?", p.get("groupId"), p.get("customerId")));
		t.put("deleteCustomer", CoreTags::deleteCustomer);
		t.put("listForUserManagement", p -> list("No Customers found", "SELECT c.name AS customer_name,"
				+ " COALESCE(g.name, '') AS group_name, COALESCE(pl.name, '') AS plan_name, c.customer_id,"
				+ " COALESCE(g.group_id, 0) AS group_id, COALESCE(pl.plan_id, 0) AS plan_id FROM customer c"
				+ " LEFT JOIN member m ON m.customer_id = c.customer_id LEFT JOIN chit_group g ON g.group_id = m.group_id"
				+ " LEFT JOIN plan pl ON pl.plan_id = g.plan_id ORDER BY c.name, c.customer_id, g.group_id"));
		t.put("listForCollection", p -> list("No Customers found", COLLECTION + " WHERE g.archived = 0" + BY_NAME));
		t.put("listForCollectionByGroup", p -> list("No Customers found", COLLECTION + " WHERE g.group_id = ?"
				+ BY_NAME, p.get("groupId")));
		t.put("listAllCustomersByGroupIdWithWinnerDetails", CoreTags::customersWithWinners);
		t.put("getCustomerByGroupId", p -> list("No Customers found", "SELECT c.name, c.customer_id FROM member m"
				+ " JOIN customer c ON c.customer_id = m.customer_id WHERE m.group_id = ? ORDER BY c.name",
				p.get("groupId")));
		t.put("addCustomerToGroup", CoreTags::addCustomerToGroup);
		t.put("deleteCustomerFromGroup", CoreTags::deleteCustomerFromGroup);
		t.put("getPhoneNumberByCustomerId", CoreTags::phone);
	}

	private static final String COLLECTION = "SELECT c.name AS customer_name, g.name AS group_name,"
			+ " pl.name AS plan_name, c.customer_id, g.group_id FROM member m JOIN customer c"
			+ " ON c.customer_id = m.customer_id JOIN chit_group g ON g.group_id = m.group_id"
			+ " JOIN plan pl ON pl.plan_id = g.plan_id";
	private static final String BY_NAME = " ORDER BY c.name, g.group_id";

	/** The rows in "parameters", or success 0 with the message when there are none. */
	static JSONObject list(String none, String sql, Object... args) {
		JSONArray rows = Db.query(sql, args);
		return rows.length() == 0 ? fail(none) : ok(rows);
	}

	static JSONObject done(int changed, String yes, String no) {
		return changed > 0 ? ok(yes) : fail(no);
	}

	/** "7,9," or "7" -> the ids, empty pieces dropped. */
	static List<String> ids(String s) {
		List<String> ids = new ArrayList<String>();
		for (String id : (s == null ? "" : s).split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	static JSONObject login(Map<String, String> p) {
		return list("Invalid Credentials", "SELECT access_type_id, employee_id FROM employee"
				+ " WHERE name = ? AND password = ?", p.get("username"), p.get("password"));
	}

	static JSONObject addLocation(Map<String, String> p) {
		Db.insert("INSERT INTO location(employee_id, latitude, longitude, date_time) VALUES (?, ?, ?, ?)",
				p.get("employeeId"), p.get("latitude"), p.get("longitude"), Timestamp.valueOf(p.get("dateTime").trim()));
		return ok("Location Saved");
	}

	/** The spinner label: "Admin" is type 1, "Collection Agent" type 2. */
	static int accessType(String label) {
		return "Admin".equalsIgnoreCase(label) ? 1 : 2;
	}

	static JSONObject addEmployee(Map<String, String> p) {
		if (Db.one("SELECT employee_id FROM employee WHERE name = ?", p.get("username")) != null)
			return fail("An Employee named " + p.get("username") + " already exists");
		Db.insert("INSERT INTO employee(name, password, designation, access_type_id, mobile, email, address)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", p.get("username"), p.get("password"), p.get("designation"),
				accessType(p.get("accessType")), p.get("mobile"), p.get("email"), p.get("address"));
		return ok("Employee Added");
	}

	static JSONObject updateEmployee(Map<String, String> p) {
		if (Db.one("SELECT employee_id FROM employee WHERE name = ? AND employee_id <> ?", p.get("name"),
				p.get("employeeId")) != null)
			return fail("An Employee named " + p.get("name") + " already exists");
		return done(Db.update("UPDATE employee SET name = ?, designation = ?, access_type_id = ?, mobile = ?,"
				+ " email = ?, address = ? WHERE employee_id = ?", p.get("name"), p.get("designation"),
				accessType(p.get("accessType")), p.get("mobile"), p.get("email"), p.get("address"),
				p.get("employeeId")), "Employee Updated", "No such Employee");
	}

	static JSONObject changePassword(Map<String, String> p) {
		return done(Db.update("UPDATE employee SET password = ? WHERE name = ? AND password = ?",
				p.get("newPassword"), p.get("username"), p.get("oldPassword")), "Password Changed",
				"Wrong Employee Name or Old Password");
	}

	/** Installment k's auction on the start date plus k-1 months; later installments are dropped. */
	static void schedule(Object groupId, java.sql.Date start, int duration) {
		for (int k = 1; k <= duration; k++) {
			java.sql.Date d = java.sql.Date.valueOf(start.toLocalDate().plusMonths(k - 1));
			if (Db.update("UPDATE auction SET auction_date = ? WHERE group_id = ? AND installment = ?", d, groupId,
					k) == 0)
				Db.insert("INSERT INTO auction(group_id, installment, auction_date) VALUES (?, ?, ?)", groupId, k, d);
		}
		Db.update("DELETE FROM auction WHERE group_id = ? AND installment > ?", groupId, duration);
	}

	static JSONObject addGroup(Map<String, String> p) {
		java.sql.Date start = date(p.get("date"));
		long id = Db.insert("INSERT INTO chit_group(plan_id, name, date_of_creation, no_of_member, duration,"
				+ " commission, per_day_collection) VALUES (?, ?, ?, ?, ?, ?, ?)", p.get("planId"), p.get("name"), start,
				p.get("noOfMembers"), p.get("duration"), p.get("commission"), p.get("per_day_collection"));
		schedule(id, start, Integer.parseInt(p.get("duration").trim()));
		return ok("Group Added");
	}

	static JSONObject updateGroup(Map<String, String> p) {
		java.sql.Date start = date(p.get("dateOfCreation"));
		if (Db.update("UPDATE chit_group SET name = ?, date_of_creation = ?, no_of_member = ?, duration = ?,"
				+ " commission = ?, per_day_collection = ? WHERE group_id = ?", p.get("name"), start,
				p.get("noOfMembers"), p.get("duration"), p.get("commission"), p.get("perDayCollection"),
				p.get("groupId")) == 0)
			return fail("No such Group");
		schedule(p.get("groupId"), start, Integer.parseInt(p.get("duration").trim()));
		return ok("Group Updated");
	}

	static JSONObject deleteGroup(Map<String, String> p) {
		List<String> ids = ids(p.get("groupId"));
		for (String id : ids)
			for (String table : new String[] { "member", "auction", "collection", "chit_group" })
				Db.update("DELETE FROM " + table + " WHERE group_id = ?", id);
		return ids.isEmpty() ? fail("No Groups selected") : ok("Groups Deleted");
	}

	static JSONObject updateCustomer(Map<String, String> p) {
		if (Db.update("UPDATE customer SET name = ?, mobile = ?, email_id = ?, address = ? WHERE customer_id = ?",
				p.get("name"), p.get("mobile"), p.get("email"), p.get("address"), p.get("customerId")) == 0)
			return fail("No such Customer");
		Db.update("UPDATE member SET mode_of_payment = ? WHERE customer_id = ? AND group_id = ?",
				p.get("modeOfPayment"), p.get("customerId"), p.get("groupId"));
		return ok("Customer Updated");
	}

	/** Removes the customer, their memberships and payments; auctions they won lose their result. */
	static JSONObject deleteCustomer(Map<String, String> p) {
		String id = p.get("customerId");
		Db.update("DELETE FROM member WHERE customer_id = ?", id);
		Db.update("DELETE FROM collection WHERE customer_id = ?", id);
		Db.update("UPDATE auction SET customer_id = NULL, auction_amount = NULL WHERE customer_id = ?", id);
		return done(Db.update("DELETE FROM customer WHERE customer_id = ?", id), "Customer Deleted",
				"No such Customer");
	}

	static JSONObject customersWithWinners(Map<String, String> p) throws Exception {
		JSONObject reply = list("No Customers found", "SELECT c.name, c.customer_id, CASE WHEN EXISTS(SELECT 1"
				+ " FROM auction a WHERE a.group_id = m.group_id AND a.customer_id = c.customer_id) THEN 1 ELSE 0 END"
				+ " AS winner FROM member m JOIN customer c ON c.customer_id = m.customer_id WHERE m.group_id = ?"
				+ " ORDER BY c.name", p.get("groupId"));
		JSONArray rows = reply.optJSONArray("parameters");
		for (int i = 0; rows != null && i < rows.length(); i++)
			rows.getJSONObject(i).put("isWinner", rows.getJSONObject(i).remove("winner"));
		return reply;
	}

	static JSONObject addCustomerToGroup(Map<String, String> p) {
		JSONObject g = Db.one("SELECT no_of_member, (SELECT COUNT(*) FROM member m WHERE m.group_id = g.group_id)"
				+ " AS members FROM chit_group g WHERE group_id = ?", p.get("groupId"));
		if (g == null)
			return fail("No such Group");
		if (Db.one("SELECT member_id FROM member WHERE customer_id = ? AND group_id = ?", p.get("customerId"),
				p.get("groupId")) != null)
			return fail("Customer is already in this Group");
		if (g.optLong("members") >= g.optLong("no_of_member"))
			return fail("Group is full");
		Db.insert("INSERT INTO member(customer_id, group_id, mode_of_payment) VALUES (?, ?, ?)", p.get("customerId"),
				p.get("groupId"), p.get("modeOfPayment"));
		return ok("Customer Added to Group");
	}

	static JSONObject deleteCustomerFromGroup(Map<String, String> p) {
		List<String> ids = ids(p.get("customerId"));
		for (String id : ids)
			Db.update("DELETE FROM member WHERE customer_id = ? AND group_id = ?", id, p.get("groupId"));
		return ids.isEmpty() ? fail("No Customers selected") : ok("Customers Removed from Group");
	}

	/** The mobile number is the plain string value of "parameters". */
	static JSONObject phone(Map<String, String> p) throws Exception {
		JSONObject c = Db.one("SELECT mobile FROM customer WHERE customer_id = ?", p.get("customerId"));
		return c == null ? fail("No such Customer") : ok("").put("parameters", c.getString("mobile"));
	}
}
