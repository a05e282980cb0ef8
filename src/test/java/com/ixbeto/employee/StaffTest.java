/*
 * Checks the admin's employee screens and the agent's password change, reading each result from
 * the employee table after its success toast. The employee table starts with two rows, one of them
 * the signed-in agent as employee 2. Two tests leave a screen with backTwice() while its request
 * is still out. They then wait for the screen shown next to load its list, which only happens once
 * that request has ended, before checking the table.
 */
package com.ixbeto.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;
import com.ixbeto.main.MainActivity;
import com.ixbeto.main.TabActivity;

import stubserver.Db;

/** The admin's staff jobs (add, manage, update) and changing a password. */
public class StaffTest extends AppTest {

	/**
	 * Fills every field of the new-employee form; the shared designation, mobile, email and
	 * address let each test change just the field it checks.
	 */
	private static void fillNewEmployee(TabActivity t, String name, String pass, String confirm) {
		type(t, R.id.etNewEmpName, name);
		type(t, R.id.etNewEmpPass, pass);
		type(t, R.id.etNewEmpCnfPass, confirm);
		type(t, R.id.etDesignation, "Field Agent");
		type(t, R.id.etPhone, "9876543210");
		type(t, R.id.etEmail, "ravi@example.com");
		type(t, R.id.etAddress, "Main Road");
	}

	@Test
	public void addEmployeeSavesACollectionAgent() throws Exception {
		TabActivity t = admin();
		drawer(t, "Add Employee");
		shown(t, AddNewEmployee.class);
		fillNewEmployee(t, "ravi", "pw", "pw");
		((Spinner) t.findViewById(R.id.spAccType)).setSelection(1);
		// Account type index 1 is stored as access_type_id 2.
		click(t, R.id.btAddNewEmp);
		waitToast("New Employee Added Successfully!!");
		// The form clears after a successful save.
		assertEquals("", text(t, R.id.etNewEmpName));
		// The password is matched in the WHERE clause, so finding the row shows it was stored as
		// typed.
		JSONObject row = Db.one("SELECT designation, access_type_id, mobile, email, address FROM employee"
				+ " WHERE name = 'ravi' AND password = 'pw'");
		assertEquals("{\"designation\":\"Field Agent\",\"access_type_id\":2,\"mobile\":\"9876543210\","
				+ "\"email\":\"ravi@example.com\",\"address\":\"Main Road\"}", row.toString());
	}

	@Test
	public void addEmployeeRefusesMismatchEmptyFieldAndTakenName() {
		TabActivity t = admin();
		drawer(t, "Add Employee");
		shown(t, AddNewEmployee.class);
		fillNewEmployee(t, "ravi", "pw", "px");
		click(t, R.id.btAddNewEmp);
		// A mismatch is refused at once, before any request, so the toast is read without waiting.
		assertEquals("Passwords did not match", lastToast());

		fillNewEmployee(t, "ravi", "pw", "pw");
		type(t, R.id.etEmail, "");
		click(t, R.id.btAddNewEmp);
		// An emptied email is reported on its field.
		assertEquals("Email Cannot be empty", error(t, R.id.etEmail));

		fillNewEmployee(t, "agent", "pw", "pw");
		click(t, R.id.btAddNewEmp);
		// The name agent already belongs to an employee, so the server refuses it and the form
		// keeps its values.
		waitToast("An Employee named agent already exists");
		assertEquals("agent", text(t, R.id.etNewEmpName));
		// Still only the two starting employees, so none of the three attempts added a row.
		assertEquals(2, Db.query("SELECT * FROM employee").length());
	}

	@Test
	public void manageEmployeesOpensTheChosenOneForUpdate() throws Exception {
		TabActivity t = admin();
		drawer(t, "Manage Employees");
		ListView list = (ListView) shown(t, ManageEmployees.class).getView().findViewById(R.id.lvEmployees);
		tapRow(list, "agent");
		shown(t, UpdateEmp.class);
		// The update form fills from the server after it shows.
		waitFor(() -> text(t, R.id.etNewEmpName).equals("agent"));
		Spinner type = (Spinner) t.findViewById(R.id.spAccType);
		// The agent's stored access type is shown as Collection Agent.
		assertEquals("Collection Agent", type.getSelectedItem());
		assertEquals("9000000002", text(t, R.id.etPhone));

		type(t, R.id.etPhone, "");
		click(t, R.id.btUpdateEmp);
		// An empty mobile is refused on its field.
		assertEquals("Mobile Number Cannot be empty", error(t, R.id.etPhone));

		type(t, R.id.etNewEmpName, "agent2");
		type(t, R.id.etPhone, "9111111111");
		// Index 0 saves access_type_id 1; with the add test, this shows the stored id is the index
		// plus one.
		type.setSelection(0);
		click(t, R.id.btUpdateEmp);
		waitToast("Employee Updated Successfully!!");
		JSONObject row = Db.one("SELECT name, access_type_id, mobile FROM employee WHERE employee_id = 2");
		// Name, type and mobile all change on the same row, found by its id.
		assertEquals("{\"name\":\"agent2\",\"access_type_id\":1,\"mobile\":\"9111111111\"}", row.toString());
	}

	/**
	 * Back on the progress dialog cancels it, and Back again leaves the screen before the reply,
	 * whose toast would then have no screen to be made on (on a device, a crash).
	 */
	private static void backTwice(Activity a) {
		ShadowDialog.getLatestDialog().onBackPressed();
		a.onBackPressed();
	}

	@Test
	public void updateEmployeeLeftBeforeTheReply() throws Exception {
		TabActivity t = admin();
		drawer(t, "Manage Employees");
		tapRow((ListView) shown(t, ManageEmployees.class).getView().findViewById(R.id.lvEmployees), "agent");
		shown(t, UpdateEmp.class);
		waitFor(() -> text(t, R.id.etNewEmpName).equals("agent"));
		type(t, R.id.etPhone, "9111111111");
		click(t, R.id.btUpdateEmp);
		// Leaves while the update request is still out.
		backTwice(t);
		// the list shown again loads after the update's task has ended
		ListView list = (ListView) shown(t, ManageEmployees.class).getView().findViewById(R.id.lvEmployees);
		waitFor(() -> list.getAdapter() != null);
		// The update still reaches the table.
		assertEquals("9111111111", Db.one("SELECT mobile FROM employee WHERE employee_id = 2").getString("mobile"));
		// Its success toast never shows, because the screen had gone.
		assertFalse(ShadowToast.showedToast("Employee Updated Successfully!!"));
	}

	/** Signs the agent in, opens Change Password and sends the agent's name, the given old password and "secret". */
	private static MainActivity changeAgentPassword(String oldPass) {
		MainActivity a = agent();
		drawer(a, "Change Password");
		shown(a, ChangeEmpPassword.class);
		type(a, R.id.etEmpName, "agent");
		type(a, R.id.etOldPass, oldPass);
		type(a, R.id.etNewPass, "secret");
		// Submitting starts the request; callers either leave at once or wait for its toast.
		click(a, R.id.btChangePass);
		return a;
	}

	@Test
	public void changePasswordLeftBeforeTheReply() {
		MainActivity a = changeAgentPassword("agent");
		backTwice(a);
		// the list shown again loads after the password's task has ended
		waitFor(() -> ((ListView) a.findViewById(R.id.lvPersons)).getAdapter() != null);
		// The new password is saved even though its screen was left.
		assertEquals(1, Db.query("SELECT * FROM employee WHERE password = 'secret'").length());
		assertFalse(ShadowToast.showedToast("New Employee Password Changed Successfully!!"));
	}

	@Test
	public void changePasswordRefusesWrongOldOneAndTheNewOneSignsIn() {
		MainActivity a = changeAgentPassword("wrong");
		// A wrong old password is refused with one message that covers both name and password.
		waitToast("Wrong Employee Name or Old Password");
		type(a, R.id.etOldPass, "agent");
		click(a, R.id.btChangePass);
		waitToast("New Employee Password Changed Successfully!!");

		drawer(a, "Logout");
		// Logout asks for confirmation and then opens the sign-in screen.
		yes();
		MainActivity login = next(a, MainActivity.class);
		signIn(login, "agent", "agent");
		// The old password no longer signs in.
		waitFor(() -> text(login, R.id.tvError).equals("Invalid Credentials"));
		signIn(login, "agent", "secret");
		// The new password does, and the agent's list screen appears.
		shown(login, SearchPersonsFragment.class);
	}
}
