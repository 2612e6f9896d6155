/*
 * Replacement for the point server that IdentifyPoint calls (the hosts in getOpenAPI_URL), which
 * can't be had here. A small working server on the JDK's com.sun.net.httpserver, on 127.0.0.1:
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the SDK's URLs stay as written.
 * It runs the services it is given (an id, its reward and an optional notice), answers a check of
 * one of them with 0 (MSGVIEW YES and the notice where it has one) and any other with 3001, and
 * records each device's join: the first answers 0 with the reward, a repeat 4000.
 */
package pointserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PointServer implements HttpHandler
{
	private final Map<Integer, String[]> services = new HashMap<Integer, String[]>();
	private final Set<String> joined = new HashSet<String>();
	private HttpServer server;

	/** Runs a service: its id, the reward a join earns, and a notice shown before the join, or null. */
	public PointServer service(int id, String reward, String notice)
	{
		services.put(id, new String[] { reward, notice });
		return this;
	}

	public int start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/evneLixAPI/serviceIdentifyPoint.action", this);
		server.createContext("/evneLixAPI/ServiceIdentifyPointUpdate.action", this);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String[] service = services.get(Integer.valueOf(params.get("service_id")));
		String xml;
		if (service == null) {
			xml = result("3001", "진행중인 이벤트가 없습니다.");
		} else if (exchange.getRequestURI().getPath().endsWith("/serviceIdentifyPoint.action")) {
			xml = result("0", "정상처리되었습니다.") + (service[1] == null ? "<MSGVIEW>NO</MSGVIEW>"
					: "<MSGVIEW>YES</MSGVIEW><NOTIMSG>" + service[1] + "</NOTIMSG>");
		} else if (joined.add(params.get("service_id") + " " + params.get("device_id"))) {
			xml = result("0", "정상처리되었습니다.") + "<REWARD>" + service[0] + "</REWARD>";
		} else {
			xml = result("4000", "이미 참여한 서비스 입니다.");
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>" + xml + "</RESPONSE>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String result(String code, String message)
	{
		return "<RESULT_CODE>" + code + "</RESULT_CODE><RESULT_message>" + message + "</RESULT_message>";
	}
}
