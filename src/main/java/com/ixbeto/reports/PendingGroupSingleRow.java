/*
 * Holds one name and amount pair for a PendingByGroupAdapter row.
 */
package com.ixbeto.reports;

class PendingGroupSingleRow{
	String name;
	String amount;
	
	PendingGroupSingleRow(String name, String amount){
		this.name = name;
		this.amount = amount;
	}
}
