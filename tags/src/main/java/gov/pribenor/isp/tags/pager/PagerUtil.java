/*
 * Renders a pager as HTML and helps callers build the URI that its links extend.
 * buildPagingControl wraps either bare Prev/Next links or Prev/Next around a window of numbered
 * page links, plus an optional result count. Each builder turns the PagingDataType value into a
 * one-based current page, then turns target pages back into the parameter's own form (page number,
 * zero-based page or result offset) for buildLink. getSearchUri rebuilds the current query string
 * minus excluded names. getObjectFromRequest resolves a request attribute, following dotted paths
 * through getters.
 */
package gov.pribenor.isp.tags.pager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PagerUtil {
	public static String buildPagingControl(PagingData pagingData){
		StringBuilder pagingControl = new StringBuilder("<div class=\"paging-container\">"); 

		// A group size selects the numbered-link layout; without one, only Prev/Next are rendered.
		if(pagingData.getResultsGroupSize() == null){
			pagingControl.append(buildSimplePagingControls(pagingData));
		}else{
			pagingControl.append(buildAdvancedPagingControls(pagingData));
		}
		
		// Boolean.TRUE.equals treats null as false, so the header appears only when explicitly
		// requested.
		if(Boolean.TRUE.equals(pagingData.getDisplayHeader())){
			pagingControl.append(buildHeaderInformation(pagingData));
		}
		
		pagingControl.append("</div>");
		
		return pagingControl.toString();
	}

	private static String buildSimplePagingControls(PagingData pagingData) {
		// With 45 results at 10 per page this gives 5 pages; zero results give 0 pages and an
		// empty list.
		int pages = calculatePages(pagingData.getTotalListSize(), pagingData.getResultsPerPage());
		int currentPage =getCurrentPageStartingAtPage1(pagingData);
		int nextValue = getNextPageOrIndexValue(pagingData);
		int previousValue = getPreviousPageOrIndexValue(pagingData);
		
		StringBuilder sb = new StringBuilder("<ul id=\"pagination-clean\">");
		
		if(pages <= 1){
			//do nothing.  Only one page.
		}else{
			// When there are several pages, both Prev and Next are emitted; on the first or last
			// page the matching one becomes a dead link.
			if(currentPage > 1){
				sb.append("<li class=\"previous\">").append(buildLink(pagingData, previousValue, "&#171;Prev")).append("</li>");
			}else{
				sb.append("<li class=\"previous-off\">").append(buildEmptyLink("&#171;Prev")).append("</li>");
			}
			
			if(currentPage < pages){
				sb.append("<li class=\"next\">").append(buildLink(pagingData, nextValue, "Next&#187;")).append("</li>");
			}else{
				sb.append("<li class=\"next-off\">").append(buildEmptyLink("Next&#187;")).append("</li>");
			}
		}
		
		sb.append("</ul>");
		return sb.toString();
	}

	/**
	 * Normalises the current position to a page number counting from 1. Index-based offset 20 at
	 * 10 per page gives 20/10+1 = 3, and offset 25 also gives 3. A zero-based page 2 gives 3 as
	 * well.
	 */
	private static int getCurrentPageStartingAtPage1(PagingData pagingData) {
		if(pagingData.getType() instanceof PageBasedPagingDataType){
			if(pagingData.getType().isZeroBased()){
				return pagingData.getType().getParameterValue() + 1;
			}else{
				return pagingData.getType().getParameterValue();
			}
		}else{
			return pagingData.getType().getParameterValue() / pagingData.getResultsPerPage() + 1;
		}
	}

	/**
	 * Steps forward in the parameter's own units: one page for page-based types, or resultsPerPage
	 * results for index-based ones (offset 20 at 10 per page becomes 30).
	 */
	private static int getNextPageOrIndexValue(PagingData pagingData) {
		if(pagingData.getType() instanceof PageBasedPagingDataType){
			return pagingData.getType().getParameterValue()+1;
		}else{
			return pagingData.getType().getParameterValue() + pagingData.getResultsPerPage();
		}
	}
	
	/**
	 * Callers use this only when the current page is past 1, so for an index-based offset of 15 at
	 * 10 per page it yields 5, not a negative offset.
	 */
	private static int getPreviousPageOrIndexValue(PagingData pagingData) {
		if(pagingData.getType() instanceof PageBasedPagingDataType){
			return pagingData.getType().getParameterValue()-1;
		}else{
			return pagingData.getType().getParameterValue() - pagingData.getResultsPerPage();
		}
	}

	/**
	 * Rounds up so a partial last page still counts: 45 at 10 per page is ceil(4.5) = 5.
	 */
	private static int calculatePages(int totalListSize, int resultsPerPage) {
		return (int) Math.ceil((double) totalListSize / resultsPerPage);
	}
	
	/**
	 * Keeps the same anchor markup as a real link, but the link goes nowhere; used for disabled
	 * Prev/Next and the current page.
	 */
	private static String buildEmptyLink(String linkBody){
		StringBuilder link = new StringBuilder();
		
		link.append("<a href=\"javascript://nop/\">")
			.append(linkBody).append("</a>");
		
		return link.toString();
	}
	
	/**
	 * Adds the paging parameter with ? or &, depending on whether searchUri already has a query,
	 * then the page-size parameter if one is named. For example, /search?q=x with parameter start
	 * and value 20 becomes /search?q=x&start=20. Only the href is HTML-escaped. linkBody is
	 * inserted as is because callers pass entity text such as &#171;.
	 */
	private static String buildLink(PagingData  pagingData, int value, String linkBody){
		StringBuilder link = new StringBuilder();
		StringBuilder href = new StringBuilder();
		
		href.append(pagingData.getSearchUri()).append(pagingData.getSearchUri().contains("?") ? "&" : "?")
				.append(pagingData.getType().getParameterName()).append("=").append(value);
		if(pagingData.getResultsPerPageParameterName() != null){
			href.append("&").append(pagingData.getResultsPerPageParameterName()).append("=").append(pagingData.getResultsPerPage());
		}
		link.append("<a href=\"")
				.append(escapeHtmlAttribute(href.toString()))
				.append("\">")
				.append(linkBody)
				.append("</a>");			
		
		return link.toString();
	}
	
	/**
	 * & becomes &amp; so the query separators reach the browser intact. Quotes are escaped so the
	 * value cannot end the attribute.
	 */
	private static String escapeHtmlAttribute(String s){
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string, not an empty list, when there is at most one page.
	 */
	private static String buildAdvancedPagingControls(PagingData pagingData) {
		int pages = calculatePages(pagingData.getTotalListSize(), pagingData.getResultsPerPage());
		int currentPage =getCurrentPageStartingAtPage1(pagingData);
		int next = getNextPageOrIndexValue(pagingData);
		int previous = getPreviousPageOrIndexValue(pagingData);
		
		int firstPageInCurrentGroup = calculateFirstPageInCurrentGroup(currentPage, pagingData.getResultsGroupSize(), pages);
		int lastPageInCurrentGroup = calculateLastPageInCurrentGroup(firstPageInCurrentGroup, pagingData.getResultsGroupSize(), pages);
		
		StringBuilder sb = new StringBuilder();
		
		if(pages > 1){
			sb.append("<ul id=\"pagination-clean\">");
			if(currentPage > 1){
				sb.append("<li class=\"previous\">").append(buildLink(pagingData, previous, "&#171;Prev")).append("</li>");
			}else{
				sb.append("<li class=\"previous-off\">").append(buildEmptyLink("&#171;Prev")).append("</li>");
			}
			
			// The current page is shown as a dead link with class active. The last page in the
			// window also gets class last.
			for(int page = firstPageInCurrentGroup; page <= lastPageInCurrentGroup; page++){
				if(page == currentPage){
					sb.append("<li class=\"active").append((page == lastPageInCurrentGroup ? " last\">" : "\">"))
					  .append(buildEmptyLink(String.valueOf(page)))
					  .append("</li>");
				}else{
					sb.append("<li").append((page == lastPageInCurrentGroup ? " class=\"last\">" : ">"));
					sb.append(buildLink(pagingData, getGroupPagesPageOrIndexLinkValue(pagingData, page), String.valueOf(page)))
					.append("</li>");
				}
			}
			
			if(currentPage < pages){
			sb.append("<li class=\"next\">").append(buildLink(pagingData, next, "Next&#187;")).append("</li>");
			}else{
				sb.append("<li class=\"next-off\">").append(buildEmptyLink("Next&#187;")).append("</li>");
			}
			
			sb.append("</ul>");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Turns a one-based page number back into the link parameter. Page 3 becomes 2 for zero-based
	 * pages, 3 for one-based pages, and offset (3-1)*10 = 20 for index-based paging at 10 per
	 * page.
	 */
	private static int getGroupPagesPageOrIndexLinkValue(PagingData pagingData, int page) {
		if(pagingData.getType() instanceof PageBasedPagingDataType){
			return pagingData.getType().isZeroBased() ? page -1 : page;
		}else{
			return (page-1) * pagingData.getResultsPerPage();
		}
	}

	/**
	 * Finds the first page of the group of page links shown around the current page.
	 * @param currentPage
	 * @param resultsGroupSize
	 * @param pages
	 * @return
	 */
	private static int calculateFirstPageInCurrentGroup(int currentPage, int resultsGroupSize, int pages){
		// halfRoundedUp is groupSize/2 rounded up: 5 gives 3, 4 gives 2. With a group of 5 and 20
		// pages: page 2 gives window start 1; page 19 gives 20-19 = 1 < 3, so start 16; page 10
		// gives 10-3+1 = 8, centring it in 8 to 12.
		int half = resultsGroupSize / 2;
		int halfRoundedUp = half + ((resultsGroupSize % 2 != 0) ? 1 : 0);
		
		//1st case: currentPage is within the first half of a group
		if(currentPage <= halfRoundedUp ){
			return 1;
		}
		
		//2nd case: currentPage is within half a group of the last page
		else if(pages - currentPage < halfRoundedUp){
			int firstPage = pages - (resultsGroupSize-1);
			// Clamps to 1 when there are fewer pages than the group size, e.g. 3 pages with a
			// group of 5.
			return (firstPage > 0) ? firstPage : 1;
		}
		
		//3rd case: currentPage is "somewhere in the middle"
		else{
			return currentPage - halfRoundedUp + 1;
		}
		
	}
	
	private static int calculateLastPageInCurrentGroup(int firstPageInGroup, int  resultsGroupSize, int pages){
		// The window spans groupSize pages, cut off at the last page: start 8, size 5, 20 pages
		// ends at 12; start 1, size 5, 3 pages ends at 3.
		int lastPageInCurrentGroup = firstPageInGroup + (resultsGroupSize-1);
		if(lastPageInCurrentGroup > pages){
			lastPageInCurrentGroup = pages;
		}
		return lastPageInCurrentGroup;
	}
	
	private static String buildHeaderInformation(PagingData pagingData){
		int pages = calculatePages(pagingData.getTotalListSize(), pagingData.getResultsPerPage());
		StringBuilder sb = new StringBuilder("<div class=\"paging-info\">");
		
		// Exactly one result uses the singular. Pages are mentioned only when results exceed one
		// page, e.g. "45 results found in 5 pages."
		if(pagingData.getTotalListSize() == 1){
			sb.append("1 result found");
		}else{
			sb.append(pagingData.getTotalListSize()).append(" results found");
		}
		
		if(pagingData.getTotalListSize() > pagingData.getResultsPerPage()){
			sb.append(" in ").append(pages).append(" pages.");
		}else{
			sb.append(".");
		}
		
		sb.append("</div>");
		
		return sb.toString();
	}
	
	
	/**
	 * This method allows users to convert a string, reference a java bean in the request scope, to its associated java bean.
	 * 
	 * @param req HttpServletRequest that allows you to lookup objects from request scope 'req.getAttribute("object")'.
	 * @param key This is the string version of the object.  
	 * @return If a string version of the object had a '.' in it then it had associated properties, which are
	 * looked up one after another through their getters.
	 * 
	 * For example, "searchDomainResults.beans" resolves to the "beans" property of "searchDomainResults".
	 */
	public static Object getObjectFromRequest(HttpServletRequest req, String key){
		Object o = req.getAttribute(key);
		// An attribute whose full key matches is returned before any dotted resolution, so an
		// attribute literally named "a.b" wins over property b of a.
		if(o != null){
			return o;
		} else if(hasDotProperty(key)){
			Object rootObject = req.getAttribute(getRootObjectName(key));
			String[] propertyNames = getPropertyNames(key);
			
			// A missing root gives null. A getter that returns null partway along the path makes
			// the next lookup throw a RuntimeException.
			if(rootObject != null){
				Object nextObject = rootObject;
				for(String propertyName : propertyNames){
					nextObject = lookupProperty(nextObject, propertyName);
				}
				return nextObject;
			}
			
		}
		return null;
	}
	
	private static boolean hasDotProperty(String s){
		return s.contains(".");
	}
	
	private static String getRootObjectName(String key){
		return key.substring(0, key.indexOf("."));
	}
	
	/**
	 * Drops the root segment and splits the rest on literal dots, so "results.page.items" gives
	 * [page, items].
	 */
	private static String[] getPropertyNames(String key){
		if(key.startsWith(".")){
			key = key.substring(1);
		}else{
			key = key.substring(key.indexOf(".") + 1);
		}
		return key.split("[.]");
	}
	
	
	/**
	 * Capitalises the name and calls the public no-argument getter through reflection. Any
	 * failure, such as a missing getter or an empty name from a double dot, is rethrown as an
	 * unchecked RuntimeException.
	 */
	private static Object lookupProperty(Object object, String propertyName){
		try{
			//uppercase first letter
			propertyName = String.format("%s%s", Character.toUpperCase(propertyName.charAt(0)), propertyName.substring(1));
			Method m = object.getClass().getMethod("get" + propertyName);
			if(!m.isAccessible()){
				m.setAccessible(true);
			}
			return m.invoke(object);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static String getSearchUri(String searchLink, HttpServletRequest req, List<String> exclude){
		// A null or blank searchLink falls back to the request's own URI. The current parameters,
		// minus the excluded names, are then appended.
		String uri = (searchLink == null || "".equals(searchLink.trim())) ? getRequestUri(req) : searchLink;
		String parameters = getParamsForGetRequest(req, exclude);
		
		return uri + parameters;
	}
	
	private static String getRequestUri(HttpServletRequest req) {
		// After a forward, the servlet container stores the URI the client requested under this
		// attribute, so links point at that URI rather than at the forwarded resource.
		String requestUri = (String)req.getAttribute("javax.servlet.forward.request_uri");
		if (requestUri == null) {
			return req.getRequestURI();
		} else {
			return requestUri;
		}
	}
	
	/**
	 * Repeats a name once for each of its values, so q="a b" and tag=[x,y] give
	 * ?q=a+b&tag=x&tag=y. Returns an empty string when no parameters remain. exclude must not be
	 * null.
	 */
	private static String getParamsForGetRequest(HttpServletRequest req, List<String> exclude) {
		StringBuilder sb = new StringBuilder();
		boolean firstParam = true;
		for(Enumeration<String> parameterNames = req.getParameterNames();parameterNames.hasMoreElements();) {
			String parameterName = parameterNames.nextElement();
			if(exclude.contains(parameterName)) {
				continue;
			}
			
			String encodedParameterName = parameterName;
			try {
				// Every JVM supports UTF-8, so this catch is not expected to run; if it did, the
				// raw name would be used.
				encodedParameterName = URLEncoder.encode(parameterName, "UTF-8");
			}
			catch(UnsupportedEncodingException e) {
				//swallow
			}
			
			for(String value : req.getParameterValues(parameterName)) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				}
				catch(UnsupportedEncodingException e) {
					//swallow
				}
				if(firstParam) {
					sb.append("?");
					firstParam = false;
				} else {
					sb.append("&");
				}
				sb.append(encodedParameterName).append("=").append(value);
			}
		}
		return sb.toString();
	}
	
	
}
