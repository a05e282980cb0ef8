/*
 * Holds one row's date, winner, withdraw amount and chit number, all set by the constructor.
 */
package com.ixbeto.auction;

class SingleRow{
	String date;
	String winner;
	String withdrawAmt;
	int chitNo;
	SingleRow(String date, String winner, String WithdrawAmt, int chitNo){
		this.date = date;
		this.winner = winner;
		this.withdrawAmt = WithdrawAmt;
		this.chitNo = chitNo;
	}
}
