/*
 * Holds sixteen unread counters for one card and derives three grouped sums, a grand total and a
 * JSON fragment from them. The groups share no counter, and c2, c5 to c8, c13 and c16 belong to
 * none of them, so they count only in getTotal.
 */
package com.fennonor.app.entity;

/**
 * Unread counters of one card, c1 to c16, as bizmessage/checkmsg sends them. toString gives
 * the same shape, "<cardid>":{"c1":n,...,"c16":n}, which callers wrap in braces for checkmsgupdate.
 */
public class CheckMsgResp {

	/**
	 * Key of the fragment; it is written as is, without escaping, and a null id prints as the word
	 * null.
	 */
	private String cardid;
	private int c1;
	private int c2;
	private int c3;
	private int c4;
	private int c5;
	private int c6;
	private int c7;
	private int c8;
	private int c9;
	private int c10;
	private int c11;
	private int c12;
	private int c13;
	private int c14;
	private int c15;
	private int c16;
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public int getC1() {
		return c1;
	}
	public void setC1(int c1) {
		this.c1 = c1;
	}
	/**
	 * c2, c6 and c8 have setters but no getters; they are read only through getTotal and toString.
	 */
	public void setC2(int c2) {
		this.c2 = c2;
	}
	public int getC3() {
		return c3;
	}
	public void setC3(int c3) {
		this.c3 = c3;
	}
	public int getC4() {
		return c4;
	}
	public void setC4(int c4) {
		this.c4 = c4;
	}
	public int getC5() {
		return c5;
	}
	public void setC5(int c5) {
		this.c5 = c5;
	}
	public void setC6(int c6) {
		this.c6 = c6;
	}
	public int getC7() {
		return c7;
	}
	public void setC7(int c7) {
		this.c7 = c7;
	}
	public void setC8(int c8) {
		this.c8 = c8;
	}
	public int getC9() {
		return c9;
	}
	public void setC9(int c9) {
		this.c9 = c9;
	}
	public int getC10() {
		return c10;
	}
	public void setC10(int c10) {
		this.c10 = c10;
	}
	public int getC11() {
		return c11;
	}
	public void setC11(int c11) {
		this.c11 = c11;
	}
	public int getC12() {
		return c12;
	}
	public void setC12(int c12) {
		this.c12 = c12;
	}
	public int getC13() {
		return c13;
	}
	public void setC13(int c13) {
		this.c13 = c13;
	}
	public int getC14() {
		return c14;
	}
	public void setC14(int c14) {
		this.c14 = c14;
	}
	public int getC15() {
		return c15;
	}
	public void setC15(int c15) {
		this.c15 = c15;
	}
	public int getC16() {
		return c16;
	}
	public void setC16(int c16) {
		this.c16 = c16;
	}

	/** Promotions: messages, votes and events. */
	public int getMsgCount() {
		// Example: c1 = 2, c14 = 1, c15 = 0 gives 3.
		return c1 + c14 + c15;
	}
	/** Points records. */
	public int getPointCount() {
		return c9 + c10 + c12;
	}
	/** Consume records. */
	public int getBalanceCount() {
		return c3 + c4 + c11;
	}
	/**
	 * Can exceed the three grouped sums together: c2 = 4 alone adds 4 here and 0 to each group.
	 */
	public int getTotal() {
		return c1 + c2 + c3 + c4 + c5 + c6 + c7 + c8 + c9 + c10 + c11 + c12 + c13 + c14 + c15 + c16;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('"').append(cardid).append("\":{");
		// Array order fixes the key numbers: index i is written as c followed by i + 1.
		int[] counts = { c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16 };
		for (int i = 0; i < counts.length; i++) {
			// Comma only between entries, never before the first, so none trails. Example: card 7
			// with c1 = 2 and the rest 0 gives "7":{"c1":2,"c2":0,...,"c16":0}.
			if (i > 0) {
				sb.append(',');
			}
			sb.append("\"c").append(i + 1).append("\":").append(counts[i]);
		}
		return sb.append('}').toString();
	}
}
