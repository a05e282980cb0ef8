/*
 * Maps codes "2", "1" and "0" to Daily, Weekly and Monthly.
 */
package com.ixbeto.global;

public class ModeOfPaymentSelector {
	
	public static String getMode(String type) {
		// The match ignores case, and any other string gives "Not in Group".
		return type.equalsIgnoreCase("2")?"Daily":type.equalsIgnoreCase("1")?"Weekly":type.equalsIgnoreCase("0")?"Monthly":"Not in Group"  ;
	}

}
