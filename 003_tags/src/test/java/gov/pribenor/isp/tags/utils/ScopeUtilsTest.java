package gov.pribenor.isp.tags.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.servlet.jsp.PageContext;

import org.junit.jupiter.api.Test;

class ScopeUtilsTest {

	@Test
	void getScopeMapsNamesToScopes() {
		assertEquals(PageContext.REQUEST_SCOPE, ScopeUtils.getScope("javax.servlet.jsp.jspRequest"));
		assertEquals(PageContext.SESSION_SCOPE, ScopeUtils.getScope("JAVAX.SERVLET.JSP.JSPSESSION"));
		assertEquals(PageContext.APPLICATION_SCOPE, ScopeUtils.getScope("javax.servlet.jsp.jspApplication"));
		assertEquals(PageContext.PAGE_SCOPE, ScopeUtils.getScope("request"));
		assertEquals(PageContext.PAGE_SCOPE, ScopeUtils.getScope(null));
	}
}
