/*
 * Holds one vote option as read-only text that can be serialized or written to and rebuilt from an
 * Android Parcel.
 */
package com.fennonor.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One vote option; votes is a number as text. Parcelable because the vote screen returns the
 * new counts as a parcelable list.
 */
public class VoteItem implements Serializable, Parcelable {

	private static final long serialVersionUID = -2730398624460939125L;
	private String id;
	private String item_name;
	private String votes;
	public String getId() {
		return id;
	}
	public String getItem_name() {
		return item_name;
	}
	public String getVotes() {
		return votes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, item_name and votes in this order; createFromParcel must read them back in
	 * exactly this order or the fields swap.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(item_name);
		dest.writeString(votes);
	}

	/**
	 * Android finds this creator by its public static name CREATOR; renaming it breaks
	 * unparcelling.
	 */
	public static final Parcelable.Creator<VoteItem> CREATOR = new Parcelable.Creator<VoteItem>() {
		@Override
		public VoteItem createFromParcel(Parcel source) {
			VoteItem item = new VoteItem();
			item.id = source.readString();
			item.item_name = source.readString();
			item.votes = source.readString();
			return item;
		}

		@Override
		public VoteItem[] newArray(int size) {
			return new VoteItem[size];
		}
	};
}
