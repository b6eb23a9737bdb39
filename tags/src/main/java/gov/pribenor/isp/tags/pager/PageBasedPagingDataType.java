/*
 * Describes page-number paging. The link parameter holds a page number that PagerUtil moves by
 * one, and treats 0 as the first page when zeroBased is set.
 */
package gov.pribenor.isp.tags.pager;

public class PageBasedPagingDataType implements PagingDataType{
	private String pageParameterName;
	/**
	 * There is no default, and PagerUtil unboxes this value in arithmetic, so it must be set
	 * before rendering.
	 */
	private Integer page;
	/**
	 * Defaults to false, so pages count from 1 unless set.
	 */
	private boolean zeroBased;
	
	
	
	public String getPageParameterName() {
		return pageParameterName;
	}
	public void setPageParameterName(String pageParameterName) {
		this.pageParameterName = pageParameterName;
	}
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	@Override
	public String getParameterName() {
		return pageParameterName;
	}
	@Override
	public Integer getParameterValue() {
		return page;
	}
	
	public void setZeroBased(boolean zeroBased) {
		this.zeroBased = zeroBased;
	}
	@Override
	public boolean isZeroBased() {
		return zeroBased;
	}
}
