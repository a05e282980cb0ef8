/*
 * Reverses dash-separated parts: "a-b-c" becomes "c-b-a".
 */
package com.ixbeto.global;

public class DateFormatter {
	
	public static String formatDate(String oldFormat) {
		// Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] splitDate = oldFormat.split("-");
		return splitDate[2] + "-" + splitDate[1] + "-"
				+ splitDate[0];
	}
}
