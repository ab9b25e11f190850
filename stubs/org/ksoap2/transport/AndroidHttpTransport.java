/*
 * Stand-in for the ksoap2 library, which no package registry serves: only the members this app
 * calls, written for it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 over HTTP: posts the envelope's bodyOut and parses the reply's body into bodyIn.
 */
public class AndroidHttpTransport {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope
				&& ((SoapSerializationEnvelope) envelope).dotNet;
		String method = dotNet ? request.getName() : "n0:" + request.getName();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body><")
				.append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo info = new PropertyInfo();
			request.getPropertyInfo(i, info);
			String name = info.getName();
			// Properties are written without the xsi type attributes that ksoap2 adds unless
			// implicitTypes is set.
			xml.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(name).append('>');
		}
		xml.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + status);
		}
		Element reply;
		try (InputStream body = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(body).getDocumentElement();
			reply = firstChild(firstChild(root));
		} catch (Exception e) {
			// Parse errors come out as IOException here; ksoap2 lets XmlPullParserException
			// through.
			throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
		}
		if (reply == null) {
			throw new IOException("empty SOAP body, HTTP " + status);
		}
		if ("Fault".equals(reply.getLocalName())) {
			Node fault = reply.getElementsByTagName("faultstring").item(0);
			// ksoap2 throws SoapFault, an IOException carrying the fault code and detail, where
			// this throws a plain IOException with only the faultstring.
			throw new IOException("SOAP fault: " + (fault == null ? "" : fault.getTextContent()));
		}
		envelope.bodyIn = toSoapObject(reply);
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element child = firstChild(element); child != null; child = next(child)) {
			String text = child.getTextContent();
			// Leaves become plain Strings here, where ksoap2 gives SoapPrimitive objects, so a
			// cast to SoapPrimitive fails.
			object.addProperty(child.getLocalName(), firstChild(child) != null ? toSoapObject(child)
					: text.isEmpty() ? "anyType{}" : text);
		}
		return object;
	}

	private static Element firstChild(Node node) {
		return node == null ? null : element(node.getFirstChild());
	}

	private static Element next(Node node) {
		return element(node.getNextSibling());
	}

	private static Element element(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
