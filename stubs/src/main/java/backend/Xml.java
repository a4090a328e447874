/*
 * Part of the back-end stand-in (see BackendServer): small helpers to read SOAP requests and write replies.
 */
package backend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Xml {

	/** Text of the first element with this local name, unescaped, or null when there is none. */
	public static String field(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?(?:/>|>(.*?)</(?:\\w+:)?" + name + ">)", Pattern.DOTALL).matcher(xml);
		return m.find() ? unescape(m.group(1) == null ? "" : m.group(1).trim()) : null;
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String unescape(String s) {
		if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
			return s.substring(9, s.length() - 3);
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** An element holding escaped text. */
	public static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	/** A SOAP 1.1 envelope around the body content. */
	public static String soap(String bodyContent) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ bodyContent + "</soap:Body></soap:Envelope>";
	}

	/** The usual .asmx reply: &lt;OpResponse&gt;&lt;OpResult&gt;result&lt;/OpResult&gt;&lt;/OpResponse&gt;, result already XML. */
	public static String soapResult(String op, String resultContent) {
		return soap("<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + resultContent + "</" + op + "Result></" + op + "Response>");
	}
}
