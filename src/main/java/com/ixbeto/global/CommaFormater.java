package com.ixbeto.global;

import java.text.DecimalFormat;

public class CommaFormater {

	public static String IndianNumberFormat(int amt) {
		// DecimalFormat uses only the last group size, 3. Example: 1234567 gives "1,234,567", and
		// fractions are rounded away.
		DecimalFormat myFormatter = new DecimalFormat("#,##,###");
		String output = myFormatter.format(amt);
		return output;
	}

	public static String IndianNumberFormat(String amt) {
		DecimalFormat myFormatter = new DecimalFormat("#,##,###");
		// A non-numeric string throws NumberFormatException.
		String output = myFormatter.format(Double.parseDouble(amt));
		return output;
	}
	
	public static String IndianNumberFormat(Double amt) {
		DecimalFormat myFormatter = new DecimalFormat("#,##,###");
		String output = myFormatter.format(amt);
		return output;
	}
}
