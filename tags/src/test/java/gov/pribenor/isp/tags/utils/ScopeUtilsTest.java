/*
 * Checks that ScopeUtils.getScope maps scope names to PageContext constants without regard to
 * case, and that null gives page scope.
 */
package gov.pribenor.isp.tags.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.servlet.jsp.PageContext;

import org.junit.jupiter.api.Test;

class ScopeUtilsTest {

	@Test
	void getScopeMapsNamesToScopes() {
		assertEquals(PageContext.REQUEST_SCOPE, ScopeUtils.getScope("request"));
		assertEquals(PageContext.SESSION_SCOPE, ScopeUtils.getScope("SESSION"));
		assertEquals(PageContext.APPLICATION_SCOPE, ScopeUtils.getScope("application"));
		assertEquals(PageContext.PAGE_SCOPE, ScopeUtils.getScope("page"));
		assertEquals(PageContext.PAGE_SCOPE, ScopeUtils.getScope(null));
	}
}
