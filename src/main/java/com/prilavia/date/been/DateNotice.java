/*
 * Holds one record with an id, text, an int count, status and type, and three time strings, dtime,
 * starttime and endtime, each read and written directly.
 */
package com.prilavia.date.been;

public final class DateNotice {
	/**
	 * count, status and type are primitives, so an unset one reads as 0, not null.
	 */
	private int count;
	private String dtime;
	/**
	 * starttime and endtime are plain strings; nothing here checks that one precedes the other or
	 * that either parses.
	 */
	private String endtime;
	private String id;
	private String starttime;
	private int status;
	private String text;
	private int type;

	public final int getCount() {
		return this.count;
	}

	public final String getDtime() {
		return this.dtime;
	}

	public final String getEndtime() {
		return this.endtime;
	}

	public final String getId() {
		return this.id;
	}

	public final String getStarttime() {
		return this.starttime;
	}

	public final int getStatus() {
		return this.status;
	}

	public final String getText() {
		return this.text;
	}

	public final int getType() {
		return this.type;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public final void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setType(int type) {
		this.type = type;
	}
}
