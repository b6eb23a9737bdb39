/*
 * Starts embedded Jetty on the loopback address and maps SearchServlet to /search, on the port in
 * the first argument or 8080. main blocks in join until the server stops. Each GET builds a
 * PagingData for a fixed result count, takes the current page from the page parameter and stores
 * the PagingData as a request attribute. It then reads that attribute back and writes the HTML
 * that PagerUtil builds from it.
 */
package gov.pribenor.isp.examples;

import gov.pribenor.isp.tags.pager.PageBasedPagingDataType;
import gov.pribenor.isp.tags.pager.PagerUtil;
import gov.pribenor.isp.tags.pager.PagingData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves /search in embedded Jetty, doing what a caller's JSP page would: it pages a result list of
 * fixed size by the request's page parameter and writes the paging control. Usage: PagerExample
 * [port], 8080 by default.
 */
public class PagerExample {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(SearchServlet.class, "/search");
        server.setHandler(context);
        server.start();
        System.out.println("Pager example at http://127.0.0.1:" + port + "/search?q=smith&page=3");
        server.join();
    }

    public static class SearchServlet extends HttpServlet {

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            PageBasedPagingDataType type = new PageBasedPagingDataType();
            type.setPageParameterName("page");
            String page = request.getParameter("page");
            // A request without a page parameter is shown page 1.
            type.setPage(page != null ? Integer.parseInt(page) : 1);
            PagingData pagingData = new PagingData();
            pagingData.setType(type);
            pagingData.setResultsPerPage(10);
            pagingData.setResultsPerPageParameterName("rpp");
            // At 10 results per page, 137 results make 14 pages, and the last page holds 7.
            pagingData.setTotalListSize(137);
            pagingData.setResultsGroupSize(5);
            pagingData.setDisplayHeader(true);
            // The list holds the page and results-per-page parameter names configured above, so it
            // has to change whenever either of those names does.
            pagingData.setSearchUri(PagerUtil.getSearchUri(null, request, List.of("page", "rpp")));
            request.setAttribute("pagingData", pagingData);

            response.setContentType("text/html");
            // The PagingData is fetched by the same attribute key it was stored under just above,
            // the way a page tag would find it, so both keys must stay equal.
            response.getWriter().println(PagerUtil.buildPagingControl((PagingData) PagerUtil.getObjectFromRequest(
                    request, "pagingData")));
        }
    }
}
