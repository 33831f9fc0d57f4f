/*
 * Plain holder of four Strings: id, tag_str, tagCount and tagCountDone, each with a getter and
 * setter. Both counts are stored as text, not numbers.
 */
package com.prilavia.date.been.discover;

public class Categary {
	private String id;
	private String tag_str;
	private String tagCount;
	private String tagCountDone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag_str() {
		return tag_str;
	}

	public void setTag_str(String tag_str) {
		this.tag_str = tag_str;
	}

	public String getTagCountDone() {
		return tagCountDone;
	}

	public void setTagCountDone(String tagCountDone) {
		this.tagCountDone = tagCountDone;
	}

	public String getTagCount() {
		return tagCount;
	}

	public void setTagCount(String tagCount) {
		this.tagCount = tagCount;
	}
}
