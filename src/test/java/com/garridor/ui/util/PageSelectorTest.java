/*
 * Checks the HTML that PageSelector builds. It has a row summary, Prev and Next links that call
 * gotoPage, and a page option list. With one page or no rows, only the summary is written.
 */
package com.garridor.ui.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PageSelectorTest {

	@Test
	public void rendersRowsAndPagerLinks() {
		// 45 rows at 20 a page make 3 pages, and page 3 shows rows 41-45.
		String html = new PageSelector(45, 3, 20).rowsName("users").toString();
		assertTrue(html.startsWith("41-45 of 45 users&nbsp;&nbsp;"));
		assertTrue(html.contains("href=\"javascript:gotoPage('1')\"  >"));
		assertTrue(html.contains("href=\"javascript:gotoPage('2')\"  >&lt;Prev</a>"));
		// On the last page Next has no href, and the option list ends at page 3.
		assertTrue(html.contains("<a >Next&gt;</a>"));
		assertTrue(html.contains("<option value=\"3\" selected >3</option>"));
		assertFalse(html.contains("value=\"4\""));
	}

	@Test
	public void firstPageAndSinglePage() {
		String html = new PageSelector(new PageSelector.IPagerSettings() {
			public int getTotalRows() { return 40; }
			public int getPageNo() { return 1; }
			public int getPageSize() { return 20; }
		}).toString();
		assertTrue(html.startsWith("1-20 of 40 rows"));
		assertTrue(html.contains("<a >&lt;Prev</a>"));
		assertTrue(html.contains("gotoPage('2')\"  >Next&gt;</a>"));
		// Zero rows give "0-0" and no pager, and 5 rows fit on one page, so again only the summary
		// is written.
		assertEquals("0-0 of 0 rows&nbsp;&nbsp;", new PageSelector(0, 1, 20).toString());
		assertEquals("1-5 of 5 rows&nbsp;&nbsp;", new PageSelector(5, 1, 20).toString());
	}
}
