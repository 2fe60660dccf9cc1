/*
 * Builds an HTML pager fragment from a total row count, a one-based page number and a page size.
 * The constructor computes the displayed row range. toString renders that range and, when rows
 * exceed one page, First/Prev links, a page dropdown and Next/Last links that call page-level
 * gotoPage and onClickPager scripts. rowsName returns this so it can be chained after
 * construction.
 */
package com.garridor.ui.util;

public class PageSelector {
	private int totalRows, topRow, bottomRow;
	private String rowsName;
	private int pageSize, pageNo;
	
	
	
	public PageSelector(int total, int pageNo, int rows) {
		this.totalRows = total;
		this.pageSize = rows;
		this.pageNo = pageNo;
		
		// Example: total 45, page 2 and 20 rows give currentTopRow 20, topRow 21 and bottomRow 40;
		// page 3 gives 41 to 45. With no rows, both ends are 0.
		int currentTopRow = (this.pageNo - 1) * this.pageSize;
		if (totalRows == 0) {
			topRow = 0;
			bottomRow = 0;
		} else {
			topRow = currentTopRow + 1;
			bottomRow = Math.min(currentTopRow + rows, total);
		}
		rowsName = "rows";
	}
	
	public PageSelector(IPagerSettings settings) {
		this(settings.getTotalRows(), settings.getPageNo(), settings.getPageSize());
	}
	
	public String toString() {
		String html = topRow + "-" + bottomRow + " of " + totalRows + " " + rowsName + "&nbsp;&nbsp;";
		
		if(totalRows > pageSize ) {
			int curPageNo = pageNo;
			// Rounds up: 45 rows at 20 per page is 2 full pages plus a partial one, so lastPageNo
			// becomes 3.
			int lastPageNo = totalRows/pageSize;
			if(totalRows % pageSize != 0)
				lastPageNo++;
			
			int destPage = -1;
			if(curPageNo > 1)
				destPage = 1;
			
			html += createPagerLink(destPage, "<b>\ufffd </b>First");
			html += "&nbsp;&nbsp;";
			
			if(curPageNo > 1)
				destPage = curPageNo - 1;
			else
				destPage = -1;
			
			html += createPagerLink(destPage, "&lt;Prev");
			html += "&nbsp;";
			html += "<select class='formfield' name='pageSelectList' onchange ='if (self.onClickPager) onClickPager(this);gotoPage(this.value)'>";
			for(int i = 1; i <= lastPageNo; i++)
				html += "<br><option value=\"" + i + "\" " + (curPageNo == i ? "selected" : "") + " >" + i + "</option>";
			html += "</select>";
			html += "&nbsp;";
			
			if(curPageNo < lastPageNo)
				destPage = curPageNo + 1;
			else
				destPage = -1;
			
			html += createPagerLink(destPage, "Next&gt;");
			html += "&nbsp;&nbsp;";
			
			if(curPageNo < lastPageNo)
				destPage =  lastPageNo;
			else
				destPage = -1;
			
			html += createPagerLink(destPage, "Last <b>\ufffd</b>");
			html += "&nbsp;";
		}
		return html;
	}
	
	private String createPagerLink(int pageNo, String text) {
		String html = "<a ";
		// A pageNo of -1 renders an anchor with no href or click handler, giving a dead link on
		// the first or last page.
		if(pageNo != -1) {
			html += "onclick=\"onClickPager(this)\"  href=\"javascript:gotoPage('" +  pageNo + "')\"  ";
		} 
		html += ">" + text + "</a>";
		return html;
	}
	
	protected void setRowsName(String _rowsName) {
		this.rowsName = _rowsName;
	}
	
	public PageSelector rowsName(String rowsName) {
		this.setRowsName(rowsName);
		return this;
	}
	
	public static interface IPagerSettings {
		
		public int getTotalRows();
		public int getPageNo();
		public int getPageSize();
	}
}
