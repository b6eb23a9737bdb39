/*
 * Holds the inputs that PagerUtil.buildPagingControl reads. resultsPerPage and totalListSize are
 * unboxed in arithmetic, so both need values. searchUri is the base that every link extends, and
 * type supplies the paging parameter.
 */
package gov.pribenor.isp.tags.pager;

public class PagingData {
	private String searchUri;
	private PagingDataType type;
	private Integer resultsPerPage;
	/**
	 * When null, links omit the page-size parameter.
	 */
	private String resultsPerPageParameterName;
	private Integer totalListSize;
	/**
	 * Null selects bare Prev/Next links; a number sets how many numbered page links appear at
	 * once.
	 */
	private Integer resultsGroupSize;
	/**
	 * Only Boolean.TRUE adds the result-count header.
	 */
	private Boolean displayHeader;
	
	public PagingDataType getType() {
		return type;
	}
	public void setType(PagingDataType type) {
		this.type = type;
	}
	public Integer getResultsGroupSize() {
		return resultsGroupSize;
	}
	public void setResultsGroupSize(Integer resultsGroupSize) {
		this.resultsGroupSize = resultsGroupSize;
	}
	public Integer getResultsPerPage() {
		return resultsPerPage;
	}
	public void setResultsPerPage(Integer resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}
	public String getResultsPerPageParameterName() {
		return resultsPerPageParameterName;
	}
	public void setResultsPerPageParameterName(String resultsPerPageParameterName) {
		this.resultsPerPageParameterName = resultsPerPageParameterName;
	}
	public String getSearchUri() {
		return searchUri;
	}
	public void setSearchUri(String searchUri) {
		this.searchUri = searchUri;
	}
	public Integer getTotalListSize() {
		return totalListSize;
	}
	public void setTotalListSize(Integer totalListSize) {
		this.totalListSize = totalListSize;
	}
	public Boolean getDisplayHeader() {
		return displayHeader;
	}
	public void setDisplayHeader(Boolean displayHeader) {
		this.displayHeader = displayHeader;
	}
	
}
