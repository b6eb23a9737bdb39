package gov.pribenor.isp.tags.utils;

import javax.servlet.jsp.PageContext;

public class ScopeUtils {

    public static int getScope(String scopeName) {
        if ("javax.servlet.jsp.jspRequest".equalsIgnoreCase(scopeName)) {
            return PageContext.REQUEST_SCOPE;
        } else if ("javax.servlet.jsp.jspSession".equalsIgnoreCase(scopeName)) {
            return PageContext.SESSION_SCOPE;
        } else if ("javax.servlet.jsp.jspApplication".equalsIgnoreCase(scopeName)) {
            return PageContext.APPLICATION_SCOPE;
        } else {
            return PageContext.PAGE_SCOPE;
        }
    }
}
