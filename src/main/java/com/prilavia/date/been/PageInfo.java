/*
 * Holds three int counters, count, countPage and currentPage, that start at 0; nothing checks that
 * currentPage stays within countPage.
 */
package com.prilavia.date.been;

public class PageInfo {
	private int count;
	private int countPage;
	private int currentPage;

	public int getCount() {
		return this.count;
	}

	public int getCountPage() {
		return this.countPage;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
