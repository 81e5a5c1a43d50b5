/*
 * Runs CacheFilter in an embedded Jetty server in front of a servlet that answers every request
 * with an empty 200, then checks the Cache-Control header it sets. Each test calls start with the
 * filter's init parameters, and stop shuts the server down afterwards.
 */
package hs.plugin.cachefilter;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

public class CacheFilterTest {
	/**
	 * Port 0 lets the system choose a free port, and cacheControl reads the bound port back.
	 */
	private Server server = new Server(0);

	private void start(String... params) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder filter = context.addFilter(CacheFilter.class, "/*", null);
		// params alternates names and values, so it needs an even length.
		for (int i = 0; i < params.length; i += 2)
			filter.setInitParameter(params[i], params[i + 1]);
		// answers 200: on an error response Jetty's error handler replaces Cache-Control
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {}
		}), "/*");
		server.setHandler(context);
		server.start();
	}

	private String cacheControl(String path) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		assertEquals(200, conn.getResponseCode());
		return conn.getHeaderField("Cache-Control");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void setsMaxAgeForConfiguredSuffixes() throws Exception {
		// Expected max-age is the timeout times 60, so 10 gives 600. The .gif suffix has no
		// timeout3, so no header is expected.
		start("file-type1", ".css, .js", "timeout1", "10", "file-type2", ".png", "timeout2", "1", "file-type3", ".gif");
		assertEquals("max-age=600", cacheControl("/a.css"));
		assertEquals("max-age=600", cacheControl("/a.js"));
		assertEquals("max-age=60", cacheControl("/a.png"));
		assertNull(cacheControl("/a.gif"));
		assertNull(cacheControl("/a.html"));
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericTimeoutKeepsServerFromStarting() throws Exception {
		// The test expects start to fail with NumberFormatException when a timeout is not an
		// integer.
		start("file-type1", ".css", "timeout1", "ten");
	}
}
