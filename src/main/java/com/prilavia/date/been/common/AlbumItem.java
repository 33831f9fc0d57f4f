/*
 * Holds one album photo and flattens it to a Parcel and back. writeToParcel writes id, photoUrl,
 * status, title and userid in that order, and CREATOR reads them back in the same order. A Parcel
 * carries no field names, so the two sequences must stay in step.
 */
package com.prilavia.date.been.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a user's album. Parcelable so an AlbumPhotoList can travel in an Intent to the
 * photo browser.
 */
public class AlbumItem implements Parcelable {
	private String id;
	private String photoUrl;
	private int status;
	private String title;
	private int userid;

	public static final Parcelable.Creator<AlbumItem> CREATOR = new Parcelable.Creator<AlbumItem>() {
		@Override
		public AlbumItem createFromParcel(Parcel in) {
			// Built through the no-arg constructor, with fields assigned straight from the parcel
			// rather than through the setters.
			AlbumItem item = new AlbumItem();
			item.id = in.readString();
			item.photoUrl = in.readString();
			item.status = in.readInt();
			item.title = in.readString();
			item.userid = in.readInt();
			return item;
		}

		@Override
		public AlbumItem[] newArray(int size) {
			return new AlbumItem[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getStatus() {
		return status;
	}

	public int getUserid() {
		return userid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field added here must be read at the same point in createFromParcel, or every later
		// value is read out of place.
		dest.writeString(id);
		dest.writeString(photoUrl);
		dest.writeInt(status);
		dest.writeString(title);
		dest.writeInt(userid);
	}
}
