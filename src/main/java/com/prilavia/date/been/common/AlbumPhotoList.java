/*
 * Carries an album across a Parcel. The two URL strings come first, then the photos as a typed
 * list whose entries AlbumItem flattens itself. CREATOR reads them back in that order into a new
 * instance.
 */
package com.prilavia.date.been.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's album: the main (avatar) and cover photo URLs and the photos. Parcelable, so it can be
 * handed to UserPhotoBrowseActivity in the Intent extras.
 */
public class AlbumPhotoList implements Parcelable {
	private String main_photo_url;
	private String cover_photo_url;
	/**
	 * Starts as an empty list that the class never reassigns, so readTypedList in CREATOR fills it
	 * in place.
	 */
	private List<AlbumItem> item_list = new ArrayList<AlbumItem>();

	public static final Parcelable.Creator<AlbumPhotoList> CREATOR = new Parcelable.Creator<AlbumPhotoList>() {
		@Override
		public AlbumPhotoList createFromParcel(Parcel in) {
			AlbumPhotoList list = new AlbumPhotoList();
			list.main_photo_url = in.readString();
			list.cover_photo_url = in.readString();
			// Needs AlbumItem.CREATOR to rebuild each entry, and keeps the order that
			// writeTypedList wrote.
			in.readTypedList(list.item_list, AlbumItem.CREATOR);
			return list;
		}

		@Override
		public AlbumPhotoList[] newArray(int size) {
			return new AlbumPhotoList[size];
		}
	};

	public List<AlbumItem> getItem_list() {
		return item_list;
	}

	public String getMain_photo_url() {
		return main_photo_url;
	}

	public void setCover_photo_url(String cover_photo_url) {
		this.cover_photo_url = cover_photo_url;
	}

	public void setMain_photo_url(String main_photo_url) {
		this.main_photo_url = main_photo_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(main_photo_url);
		dest.writeString(cover_photo_url);
		dest.writeTypedList(item_list);
	}
}
