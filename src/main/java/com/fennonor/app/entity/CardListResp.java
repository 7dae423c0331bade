/*
 * Carries one card entry as nineteen string properties with plain getters and setters, plus
 * value-based equals and hashCode over all nineteen fields. Both methods read the mutable fields,
 * so the hash changes whenever a setter changes any field, and an instance must not be modified
 * while it is in a HashSet or used as a HashMap key. Numeric-looking values such as amounts,
 * points and discounts stay text, so equality compares their exact spelling: "10" and "10.0"
 * differ.
 */
package com.fennonor.app.entity;

import java.io.Serializable;

public class CardListResp implements Serializable {

	/**
	 * Fixed serialization version: keeping it lets streams written before compatible field changes
	 * still deserialize, while changing it makes them fail to read.
	 */
	private static final long serialVersionUID = 5775507304841907377L;
	private String id;
	private String cid;
	private String cardid;
	private String cardname;
	private String expriationtime;
	private String frontimageurl;
	private String backimageurl;
	/**
	 * Held as text here, unlike CardResp, which stores the same-named value as an int.
	 */
	private String cardnum;
	private String updatetimes;
	private String barcodeurl;
	private String cardtypes;
	private String discounts;
	private String amounts;
	private String points;
	private String bid;
	private String isfav;
	private String tcid;
	private String clientname;
	private String bizmemo;
	public String getBizmemo() {
		return bizmemo;
	}
	public void setBizmemo(String bizmemo) {
		this.bizmemo = bizmemo;
	}
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	public String getTcid() {
		return tcid;
	}
	public void setTcid(String tcid) {
		this.tcid = tcid;
	}
	public String getAmounts() {
		return amounts;
	}
	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}
	public String getDiscounts() {
		return discounts;
	}
	public void setDiscounts(String discounts) {
		this.discounts = discounts;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getIsfav() {
		return isfav;
	}
	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}
	public String getCardname() {
		return cardname;
	}
	public void setCardname(String cardname) {
		this.cardname = cardname;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	public String getBackimageurl() {
		return backimageurl;
	}
	public void setBackimageurl(String backimageurl) {
		this.backimageurl = backimageurl;
	}
	public String getCardid() {
		return cardid;
	}
	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getExpriationtime() {
		return expriationtime;
	}
	public void setExpriationtime(String expriationtime) {
		this.expriationtime = expriationtime;
	}
	public String getFrontimageurl() {
		return frontimageurl;
	}
	public void setFrontimageurl(String frontimageurl) {
		this.frontimageurl = frontimageurl;
	}
	public String getUpdatetimes() {
		return updatetimes;
	}
	public void setUpdatetimes(String updatetimes) {
		this.updatetimes = updatetimes;
	}
	public String getBarcodeurl() {
		return barcodeurl;
	}
	public void setBarcodeurl(String barcodeurl) {
		this.barcodeurl = barcodeurl;
	}
	public String getCardtypes() {
		return cardtypes;
	}
	public void setCardtypes(String cardtypes) {
		this.cardtypes = cardtypes;
	}
	/**
	 * Folds the nineteen field hashes in the same alphabetical order that equals checks them. Each
	 * step computes 31 times the running result plus the field's hash, or 0 for null, and int
	 * overflow simply wraps. Example: with only amounts set to "a" (hash 97), the first step gives
	 * 31*1+97=128, and each of the remaining eighteen steps multiplies by 31 and adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((amounts == null) ? 0 : amounts.hashCode());
		result = prime * result
				+ ((backimageurl == null) ? 0 : backimageurl.hashCode());
		result = prime * result
				+ ((barcodeurl == null) ? 0 : barcodeurl.hashCode());
		result = prime * result + ((bid == null) ? 0 : bid.hashCode());
		result = prime * result + ((bizmemo == null) ? 0 : bizmemo.hashCode());
		result = prime * result + ((cardid == null) ? 0 : cardid.hashCode());
		result = prime * result + ((cardname == null) ? 0 : cardname.hashCode());
		result = prime * result + ((cardnum == null) ? 0 : cardnum.hashCode());
		result = prime * result
				+ ((cardtypes == null) ? 0 : cardtypes.hashCode());
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result
				+ ((clientname == null) ? 0 : clientname.hashCode());
		result = prime * result
				+ ((discounts == null) ? 0 : discounts.hashCode());
		result = prime * result
				+ ((expriationtime == null) ? 0 : expriationtime.hashCode());
		result = prime * result
				+ ((frontimageurl == null) ? 0 : frontimageurl.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((isfav == null) ? 0 : isfav.hashCode());
		result = prime * result + ((points == null) ? 0 : points.hashCode());
		result = prime * result + ((tcid == null) ? 0 : tcid.hashCode());
		result = prime * result
				+ ((updatetimes == null) ? 0 : updatetimes.hashCode());
		return result;
	}
	/**
	 * Returns true only when obj is this same instance, or an object of exactly the same runtime
	 * class whose nineteen fields each match, with null matching only null. The getClass test
	 * means a subclass instance never equals a CardListResp, even with identical fields. A new
	 * field added to hashCode must also be compared here, or two equal objects could hash
	 * differently.
	 */
	@Override
	public boolean equals(Object obj) {
		// The identity shortcut skips all nineteen comparisons when both references point to the
		// same object.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The exact-class check above guarantees this cast cannot throw ClassCastException.
		CardListResp other = (CardListResp) obj;
		// Each block below applies the same null-aware rule: two nulls match, null against a value
		// fails, and otherwise String.equals decides, case-sensitively, so "Y" and "y" differ.
		if (amounts == null) {
			if (other.amounts != null)
				return false;
		} else if (!amounts.equals(other.amounts))
			return false;
		// Comparison stops at the first mismatch; if amounts differ, none of the later eighteen
		// fields is read.
		if (backimageurl == null) {
			if (other.backimageurl != null)
				return false;
		} else if (!backimageurl.equals(other.backimageurl))
			return false;
		if (barcodeurl == null) {
			if (other.barcodeurl != null)
				return false;
		} else if (!barcodeurl.equals(other.barcodeurl))
			return false;
		if (bid == null) {
			if (other.bid != null)
				return false;
		} else if (!bid.equals(other.bid))
			return false;
		if (bizmemo == null) {
			if (other.bizmemo != null)
				return false;
		} else if (!bizmemo.equals(other.bizmemo))
			return false;
		if (cardid == null) {
			if (other.cardid != null)
				return false;
		} else if (!cardid.equals(other.cardid))
			return false;
		if (cardname == null) {
			if (other.cardname != null)
				return false;
		} else if (!cardname.equals(other.cardname))
			return false;
		if (cardnum == null) {
			if (other.cardnum != null)
				return false;
		} else if (!cardnum.equals(other.cardnum))
			return false;
		if (cardtypes == null) {
			if (other.cardtypes != null)
				return false;
		} else if (!cardtypes.equals(other.cardtypes))
			return false;
		if (cid == null) {
			if (other.cid != null)
				return false;
		} else if (!cid.equals(other.cid))
			return false;
		if (clientname == null) {
			if (other.clientname != null)
				return false;
		} else if (!clientname.equals(other.clientname))
			return false;
		if (discounts == null) {
			if (other.discounts != null)
				return false;
		} else if (!discounts.equals(other.discounts))
			return false;
		if (expriationtime == null) {
			if (other.expriationtime != null)
				return false;
		} else if (!expriationtime.equals(other.expriationtime))
			return false;
		if (frontimageurl == null) {
			if (other.frontimageurl != null)
				return false;
		} else if (!frontimageurl.equals(other.frontimageurl))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isfav == null) {
			if (other.isfav != null)
				return false;
		} else if (!isfav.equals(other.isfav))
			return false;
		if (points == null) {
			if (other.points != null)
				return false;
		} else if (!points.equals(other.points))
			return false;
		if (tcid == null) {
			if (other.tcid != null)
				return false;
		} else if (!tcid.equals(other.tcid))
			return false;
		if (updatetimes == null) {
			if (other.updatetimes != null)
				return false;
		} else if (!updatetimes.equals(other.updatetimes))
			return false;
		// Reached only when all nineteen fields matched.
		return true;
	}
	
}
