/*
 * Holds one installment number and its amount string as a package-private value pair.
 */
package com.ixbeto.reports;

class CustomerSingleRow {
	
	int installmentNo;
	String amount;
	
	CustomerSingleRow(int in,String amt){
		this.installmentNo = in;
		this.amount = amt;
	}
}
