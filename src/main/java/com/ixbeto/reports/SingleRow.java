/*
 * Holds one report row's date, amount, customer and employee strings for ReportByDateAdapter.
 */
package com.ixbeto.reports;

class SingleRow {
	String date,amt,customer,emp;
	SingleRow(String d,String a,String c,String e){
		
		date=d;
		amt=a;
		customer=c;
		emp=e;
	}

}
