/*
 * Stand-in for the caller-ID lookup web service, which can't be had here: a small SOAP 1.1 server
 * on the JDK alone. It answers GetAllPurPoseData(Xml) on any path of 127.0.0.1:PORT and keeps the
 * reports it is sent in memory while it runs.
 * Start: java stubs/lookup/LookupService.java PORT
 */
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class LookupService implements HttpHandler {

	/** Leading digits of a number and the place or carrier they stand for. */
	private static final String[][] LOCATIONS = { { "010", "北京" }, { "021", "上海" },
			{ "020", "广州" }, { "0755", "深圳" }, { "138", "中国移动" }, { "139", "中国移动" },
			{ "130", "中国联通" }, { "133", "中国电信" } };
	private static final String COMMENT_ONLY = "只评论";

	private final HttpServer server;
	private final Map<String, Integer> queries = new HashMap<String, Integer>();
	/** Reports by number, each {r_type, r_content, r_time}. */
	private final Map<String, List<String[]>> reports = new HashMap<String, List<String[]>>();

	public LookupService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		LookupService service = new LookupService(Integer.parseInt(args[0]));
		System.out.println("lookup service on 127.0.0.1:" + service.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			Element method = child(child(parse(new InputSource(exchange.getRequestBody())), "Body"), null);
			String name = method.getLocalName();
			String result = answer(parse(new InputSource(new StringReader(text(method, "Xml")))));
			reply = "<" + name + "Response xmlns=\"" + escape(method.getNamespaceURI()) + "\"><" + name
					+ "Result>" + escape(result) + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers one request document, DocumentElement/DataTable with MethodName. */
	private String answer(Element request) {
		Element table = child(request, "DataTable");
		String method = text(table, "MethodName");
		String number = text(table, method.startsWith("GetPhoneInfo") ? "keyword" : "object");
		List<String[]> numberReports = reports.containsKey(number) ? reports.get(number)
				: new ArrayList<String[]>();
		StringBuilder result = new StringBuilder("<DocumentElement>");
		if (method.equals("GetPhoneInfoWhenCallIn") || method.equals("GetPhoneInfoWithOutLog")) {
			if (method.equals("GetPhoneInfoWhenCallIn")) {
				queries.put(number, queries.containsKey(number) ? queries.get(number) + 1 : 1);
			}
			row(result, "location", location(number), "S_times",
					String.valueOf(queries.containsKey(number) ? queries.get(number) : 0), "R_times",
					String.valueOf(numberReports.size()), "summary", summary(numberReports));
		} else if (method.equals("ImportReportFromWeb")) {
			numberReports.add(new String[] { text(table, "r_type"), text(table, "r_content"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) });
			reports.put(number, numberReports);
			row(result, "R_times", String.valueOf(numberReports.size()));
		} else if (method.equals("GetReportRecord")) {
			for (String[] report : numberReports) {
				row(result, "r_type", report[0], "r_content", report[1], "r_time", report[2]);
			}
		} else {
			throw new IllegalArgumentException("unknown MethodName " + method);
		}
		return result.append("</DocumentElement>").toString();
	}

	private static String location(String number) {
		for (String[] location : LOCATIONS) {
			if (number.startsWith(location[0])) {
				return location[1];
			}
		}
		return "未知";
	}

	/** The type reported most often, comments left out; empty when there is none. */
	private static String summary(List<String[]> numberReports) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		String summary = "";
		for (String[] report : numberReports) {
			if (!report[0].equals(COMMENT_ONLY)) {
				counts.put(report[0], counts.containsKey(report[0]) ? counts.get(report[0]) + 1 : 1);
				if (summary.isEmpty() || counts.get(report[0]) > counts.get(summary)) {
					summary = report[0];
				}
			}
		}
		return summary;
	}

	private static void row(StringBuilder result, String... namesAndValues) {
		result.append("<DataTable>");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			result.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1]))
					.append("</").append(namesAndValues[i]).append('>');
		}
		result.append("</DataTable>");
	}

	/** A reader's source keeps the request document's own encoding declaration (gb2312) out of play. */
	private static Element parse(InputSource xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(xml).getDocumentElement();
	}

	/** The first child element with that local name, or the first child element when name is null. */
	private static Element child(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("no " + (name == null ? "element" : name) + " in "
				+ parent.getLocalName());
	}

	private static String text(Element parent, String name) {
		return child(parent, name).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
