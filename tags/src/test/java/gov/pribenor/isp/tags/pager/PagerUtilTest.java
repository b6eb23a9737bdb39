/*
 * Checks the HTML paging control that PagerUtil builds from a PagingData, and its helpers that
 * read values from a servlet request and rebuild the search URI. pageBased and pagingData fix the
 * search URI to /search?q=smith, ten results per page and the rpp parameter, so the expected links
 * differ only by page, page type, total and window size. window reduces rendered HTML to its
 * numbered links, so the sliding-window tests compare short lists rather than markup.
 */
package gov.pribenor.isp.tags.pager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class PagerUtilTest {

	/**
	 * page is the raw value of the page parameter, counted from 0 when zeroBased is set, so
	 * zero-based page 1 is shown as page 2.
	 */
	private static PagingData pageBased(int page, boolean zeroBased, int total, Integer groupSize) {
		PageBasedPagingDataType type = new PageBasedPagingDataType();
		type.setPageParameterName("page");
		type.setPage(page);
		type.setZeroBased(zeroBased);
		return pagingData(type, total, groupSize);
	}

	/**
	 * groupSize is the number of numbered links in the window; with null the control has only Prev
	 * and Next, as the first test shows.
	 */
	private static PagingData pagingData(PagingDataType type, int total, Integer groupSize) {
		PagingData pagingData = new PagingData();
		pagingData.setType(type);
		pagingData.setSearchUri("/search?q=smith");
		pagingData.setResultsPerPage(10);
		pagingData.setResultsPerPageParameterName("rpp");
		pagingData.setTotalListSize(total);
		pagingData.setResultsGroupSize(groupSize);
		return pagingData;
	}

	/** The numbered links of the window, the current page marked with a star. */
	private static List<String> window(String html) {
		List<String> pages = new ArrayList<>();
		// Group 2 is set only when the li class starts with active, and group 3 is the link text;
		// Prev and Next never match because their text is not digits.
		Matcher m = Pattern.compile("<li( class=\"(active)?[^\"]*\")?><a href=\"[^\"]*\">(\\d+)</a>").matcher(html);
		while (m.find()) {
			pages.add(m.group(3) + (m.group(2) != null ? "*" : ""));
		}
		return pages;
	}

	@Test
	void buildPagingControlRendersPrevAndNextLinks() {
		// 25 results at 10 per page make 3 pages, so page 2 links back to 1 and on to 3, with each
		// ampersand written as &amp;.
		assertEquals("<div class=\"paging-container\"><ul id=\"pagination-clean\">"
				+ "<li class=\"previous\"><a href=\"/search?q=smith&amp;page=1&amp;rpp=10\">&#171;Prev</a></li>"
				+ "<li class=\"next\"><a href=\"/search?q=smith&amp;page=3&amp;rpp=10\">Next&#187;</a></li>"
				+ "</ul></div>", PagerUtil.buildPagingControl(pageBased(2, false, 25, null)));
	}

	@Test
	void prevAndNextAreOffAtTheEndsAndAbsentForOnePage() {
		String first = PagerUtil.buildPagingControl(pageBased(1, false, 25, null));
		assertTrue(first.contains("<li class=\"previous-off\"><a href=\"javascript://nop/\">&#171;Prev</a></li>"));
		assertTrue(first.contains("<li class=\"next\">"));
		String last = PagerUtil.buildPagingControl(pageBased(3, false, 25, 5));
		assertTrue(last.contains("<li class=\"previous\">"));
		assertTrue(last.contains("<li class=\"next-off\"><a href=\"javascript://nop/\">Next&#187;</a></li>"));
		// 10 results fill one page, leaving an empty list; with 0 results the list is dropped
		// entirely.
		assertEquals("<div class=\"paging-container\"><ul id=\"pagination-clean\"></ul></div>",
				PagerUtil.buildPagingControl(pageBased(1, false, 10, null)));
		assertEquals("<div class=\"paging-container\"></div>", PagerUtil.buildPagingControl(pageBased(1, false, 0, 5)));
	}

	@Test
	void theNumberedWindowFollowsTheCurrentPage() {
		// With 200 results there are 20 pages; page 2 cannot centre its window below 1, page 10
		// sits in 8 to 12, and page 19 is pushed to 16 to 20 so the window never passes the last
		// page.
		assertEquals(List.of("1", "2*", "3", "4", "5"), window(PagerUtil.buildPagingControl(pageBased(2, false, 200, 5))));
		assertEquals(List.of("8", "9", "10*", "11", "12"), window(PagerUtil.buildPagingControl(pageBased(10, false, 200,
				5))));
		assertEquals(List.of("16", "17", "18", "19*", "20"), window(PagerUtil.buildPagingControl(pageBased(19, false,
				200, 5))));
		// Zero-based page 4 is displayed as 5; with a window of 4 it gets one link before it and
		// two after.
		assertEquals(List.of("4", "5*", "6", "7"), window(PagerUtil.buildPagingControl(pageBased(4, true, 200, 4))));
		assertEquals(List.of("1", "2", "3*"), window(PagerUtil.buildPagingControl(pageBased(3, false, 25, 5))));
		String html = PagerUtil.buildPagingControl(pageBased(5, false, 50, 5));
		// The current page gets a no-op link, plus the class last when it is the final page.
		assertTrue(html.contains("<li class=\"active last\"><a href=\"javascript://nop/\">5</a></li>"));
		assertTrue(html.contains("<li><a href=\"/search?q=smith&amp;page=4&amp;rpp=10\">4</a></li>"));
	}

	@Test
	void linksSendZeroBasedPagesOrIndexes() {
		String zeroBased = PagerUtil.buildPagingControl(pageBased(1, true, 50, 5));
		assertTrue(zeroBased.contains("page=0&amp;rpp=10\">&#171;Prev"));
		assertTrue(zeroBased.contains("page=2&amp;rpp=10\">Next"));
		assertTrue(zeroBased.contains("page=4&amp;rpp=10\">5</a>"));
		assertEquals(List.of("1", "2*", "3", "4", "5"), window(zeroBased));

		IndexBasedPagingDataType type = new IndexBasedPagingDataType();
		type.setIndexParameterName("start");
		// Index 10 at 10 per page is page 2; the links carry result offsets, so page 5 becomes
		// start=40.
		type.setIndex(10);
		PagingData indexBased = pagingData(type, 50, 5);
		// With no results-per-page parameter name, rpp is left out of the URLs.
		indexBased.setResultsPerPageParameterName(null);
		indexBased.setSearchUri("/search");
		String html = PagerUtil.buildPagingControl(indexBased);
		assertTrue(html.contains("<a href=\"/search?start=0\">&#171;Prev"));
		assertTrue(html.contains("<a href=\"/search?start=20\">Next"));
		assertTrue(html.contains("<a href=\"/search?start=40\">5</a>"));
		assertEquals(List.of("1", "2*", "3", "4", "5"), window(html));
	}

	@Test
	void theHeaderCountsResultsAndPages() {
		PagingData pagingData = pageBased(1, false, 25, 5);
		pagingData.setDisplayHeader(true);
		// 25 results at 10 per page give 3 pages.
		assertTrue(PagerUtil.buildPagingControl(pagingData).endsWith(
				"</ul><div class=\"paging-info\">25 results found in 3 pages.</div></div>"));
		pagingData.setTotalListSize(1);
		// A single result uses the singular and gives no page count, and 10 results, one full
		// page, also give no page count.
		assertTrue(PagerUtil.buildPagingControl(pagingData).endsWith(">1 result found.</div></div>"));
		pagingData.setTotalListSize(10);
		assertTrue(PagerUtil.buildPagingControl(pagingData).endsWith(">10 results found.</div></div>"));
		pagingData.setDisplayHeader(false);
		assertFalse(PagerUtil.buildPagingControl(pagingData).contains("paging-info"));
	}

	@Test
	void getObjectFromRequestReadsAnAttributeOrWalksGetters() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		PagingData pagingData = pageBased(3, false, 25, null);
		request.setAttribute("pager", pagingData);
		request.setAttribute("pager.totalListSize", "literal");
		assertSame(pagingData, PagerUtil.getObjectFromRequest(request, "pager"));
		// The dotted path walks getters, getType and then its parameter name, giving the page
		// parameter name.
		assertEquals("page", PagerUtil.getObjectFromRequest(request, "pager.type.parameterName"));
		// An attribute named by the full dotted path is returned as is, ahead of walking getters,
		// so the string comes back rather than the int total.
		assertEquals("literal", PagerUtil.getObjectFromRequest(request, "pager.totalListSize"));
		// An unknown first segment gives null rather than an exception.
		assertNull(PagerUtil.getObjectFromRequest(request, "missing.type"));
		assertNull(PagerUtil.getObjectFromRequest(request, "missing"));
	}

	@Test
	void getSearchUriAddsTheRequestsParametersLessTheExcluded() {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/search");
		request.addParameter("q", "smith jr");
		request.addParameter("dept", "IT", "R&D");
		request.addParameter("page", "3");
		List<String> exclude = List.of("page", "rpp");
		// The excluded page parameter is dropped, and values are form-encoded: the space becomes +
		// and & becomes %26, while a repeated parameter appears once for each value. A null base
		// falls back to the request URI.
		assertEquals("/app/search?q=smith+jr&dept=IT&dept=R%26D", PagerUtil.getSearchUri(null, request, exclude));
		assertEquals("/people?q=smith+jr&dept=IT&dept=R%26D", PagerUtil.getSearchUri("/people", request, exclude));

		request.setAttribute("javax.servlet.forward.request_uri", "/app/find");
		// A blank base falls back to the forwarded request URI, which is preferred over the
		// request URI when that attribute is set.
		assertEquals("/app/find?q=smith+jr&dept=IT&dept=R%26D", PagerUtil.getSearchUri(" ", request, exclude));
	}
}
