/*
 * Keeps a page cursor over a list: the page count bounds next and previous, so the cursor stays
 * between 1 and the total, and getPageItems copies the current page's slice.
 */
package com.evleria.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页: splits a list into pages of pageSize items; pages count from 1.
 */
public class Paginator {

	private List items;
	private int pageSize;
	private int currentPage = 1;

	public Paginator(List items, int pageSize) {
		this.items = items;
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		// Rounds up: 25 items of 10 per page gives (25 + 9) / 10 = 3 pages.
		int total = (items.size() + pageSize - 1) / pageSize;
		// An empty list still counts as one page.
		return total < 1 ? 1 : total;
	}

	public boolean isHasNext() {
		return currentPage < getTotalPages();
	}

	public boolean isHasPrevious() {
		return currentPage > 1;
	}

	public void toNextPage() {
		if (isHasNext()) {
			currentPage++;
		}
	}

	public void toPreviousPage() {
		if (isHasPrevious()) {
			currentPage--;
		}
	}

	/** The items of the current page. */
	public List getPageItems() {
		int start = pageSize * (currentPage - 1);
		// Page 3 of 25 items: start 20, end min(30, 25) = 25, so 5 items.
		return new ArrayList(items.subList(start, Math.min(start + pageSize, items.size())));
	}
}
