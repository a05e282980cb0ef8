package com.ixbeto.global;

import java.text.DecimalFormat;

public class CommaFormater {

	/** A digit followed by pairs of digits and then the last three: a comma goes after it. */
	private static final String LAKH = "(\\d)(?=(\\d\\d)*\\d{3}$)";

	public static String IndianNumberFormat(int amt) {
		// DecimalFormat knows one group size only, so the commas go in after: the last three digits,
		// then pairs. Example: 1234567 gives "12,34,567", and fractions are rounded away.
		DecimalFormat myFormatter = new DecimalFormat("#");
		return myFormatter.format(amt).replaceAll(LAKH, "$1,");
	}

	public static String IndianNumberFormat(String amt) {
		DecimalFormat myFormatter = new DecimalFormat("#");
		// A non-numeric string throws NumberFormatException.
		return myFormatter.format(Double.parseDouble(amt)).replaceAll(LAKH, "$1,");
	}
	
	public static String IndianNumberFormat(Double amt) {
		DecimalFormat myFormatter = new DecimalFormat("#");
		return myFormatter.format(amt).replaceAll(LAKH, "$1,");
	}
}
