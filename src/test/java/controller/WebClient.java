/*
 * Starts the webapp from src/main/webapp under Jetty on a free port, once per JVM, then acts as a
 * small browser. Each instance keeps its own session cookie. Each request records the status, the
 * Location header and the body for the test to read. Redirects are not followed, so tests see the
 * 302 itself.
 */
package controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the webapp under Jetty, started once per JVM, and a browser-like client keeping its own session.
 */
public class WebClient {

	/**
	 * Base URL shared by all instances; it stays null until the first constructor has started the
	 * server.
	 */
	private static String base;

	private String cookie;

	public int status;

	public String location;

	public String body;

	public WebClient() throws Exception {
		// The class lock stops two constructors from starting two servers.
		synchronized (WebClient.class) {
			if (base == null) {
				// Port 0 asks for any free port; the port actually bound is read after start.
				Server server = new Server(0);
				// Annotation scanning is added before the jetty-web.xml step so the webapp's
				// annotated classes are found.
				Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
						AnnotationConfiguration.class.getName());
				WebAppContext webapp = new WebAppContext("src/main/webapp", "/dif");
				// Parent-first loading lets the webapp and the tests share classes and their
				// statics, such as the configuration the tests change.
				webapp.setParentLoaderPriority(true);
				server.setHandler(webapp);
				server.start();
				base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dif/";
			}
		}
	}

	/**
	 * Requests the path (relative to the context root), with the session cookie, and keeps the answer.
	 */
	public String get(String path) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setInstanceFollowRedirects(false);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		status = con.getResponseCode();
		location = con.getHeaderField("Location");
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only the name=value part is kept, and a later Set-Cookie replaces it.
			cookie = setCookie.split(";")[0];
		}
		// For error statuses the body is on the error stream, which may be null.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
		}
		// ISO-8859-1 maps each byte to one char, so any body decodes without failing.
		body = out.toString("ISO-8859-1");
		return body;
	}

	/**
	 * Requests the group editor stage with more parameters.
	 */
	public String stage(String parameters) throws IOException {
		// Stage 1 of service grupos with provider, application and media 1 is the group editor.
		return get("DIFTasks?_PR_=1&_AP_=1&_MD_=1&_SR_=grupos&_ST_=1" + parameters);
	}
}
