/*
 * Holds one row's customer name, group name and plan name, set once by the constructor and read
 * through getters.
 */
package com.ixbeto.collection;

public class SingleRow {
	String name;
	String group;
	String plan;

	public SingleRow(String n, String g, String p) {
		name = n;
		group = g;
		plan = p;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}
	
	public String getPlan() {
		return plan;
	}
}
