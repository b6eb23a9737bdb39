/*
 * Maps a scope name, matched without regard to case, to the matching JSP PageContext scope
 * constant.
 */
package gov.pribenor.isp.tags.utils;

import javax.servlet.jsp.PageContext;

public class ScopeUtils {

    public static int getScope(String scopeName) {
        if ("request".equalsIgnoreCase(scopeName)) {
            return PageContext.REQUEST_SCOPE;
        } else if ("session".equalsIgnoreCase(scopeName)) {
            return PageContext.SESSION_SCOPE;
        } else if ("application".equalsIgnoreCase(scopeName)) {
            return PageContext.APPLICATION_SCOPE;
        } else {
            // Null, empty or unrecognised names fall through to page scope.
            return PageContext.PAGE_SCOPE;
        }
    }
}
