/*
 * Supplies the name, current value and numbering base of the paging link parameter.
 */
package gov.pribenor.isp.tags.pager;

public interface PagingDataType {
	public String getParameterName();
	public Integer getParameterValue();
	public boolean isZeroBased();
}
