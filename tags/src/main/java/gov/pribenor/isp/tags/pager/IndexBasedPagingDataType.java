/*
 * Describes offset-style paging. The link parameter holds the zero-based position of a page's
 * first result, so PagerUtil moves it by the page size rather than by one.
 */
package gov.pribenor.isp.tags.pager;

public class IndexBasedPagingDataType implements PagingDataType{
	private String indexParameterName;
	/**
	 * Defaults to 0, the first result, so a new instance points at page 1.
	 */
	private Integer index = 0;
	
	
	public String getIndexParameterName() {
		return indexParameterName;
	}
	public void setIndexParameterName(String indexParameterName) {
		this.indexParameterName = indexParameterName;
	}


	/**
	 * index is zero-based
	 * @return
	 */
	public Integer getIndex() {
		return index;
	}
	/**
	 * index is zero-based
	 * @param index
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}
	
	@Override
	public String getParameterName() {
		return indexParameterName;
	}
	@Override
	public Integer getParameterValue() {
		return index;
	}
	@Override
	public boolean isZeroBased() {
		return true;
	}
	
	
}
