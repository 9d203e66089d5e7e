// Stands in for kSOAP2 (org.ksoap2.serialization.SoapSerializationEnvelope): writes a SOAP 1.1
// request in the .NET (.asmx) style and reads the result out of the reply.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Accepted; parameters are always plain elements in the method's namespace (.NET style). */
	public boolean dotNet;
	/** Accepted; no xsi:type is ever written. */
	public boolean implicitTypes;

	private SoapObject bodyOut;
	private SoapPrimitive bodyIn;

	/** Only SoapEnvelope.VER11 is used. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** Accepted; no type attributes are written. */
	public void setAddAdornments(boolean addAdornments) {
	}

	/**
	 * The text of the first child of the &lt;method&gt;Response element, or null when the reply
	 * has none.
	 */
	public Object getResponse() {
		return bodyIn;
	}

	/** Writes soap:Envelope/soap:Body/&lt;method xmlns="namespace"&gt; with one child per parameter. */
	public void write(XmlSerializer xml) throws IOException {
		xml.startDocument("UTF-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Body");
		xml.setPrefix("", bodyOut.namespace);
		xml.startTag(bodyOut.namespace, bodyOut.name);
		for (PropertyInfo property : bodyOut.properties) {
			String namespace = property.namespace != null ? property.namespace : bodyOut.namespace;
			xml.startTag(namespace, property.name);
			if (property.value != null)
				xml.text(property.value.toString());
			xml.endTag(namespace, property.name);
		}
		xml.endTag(bodyOut.namespace, bodyOut.name);
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
	}

	/** Reads the reply; a soap:Fault throws IOException with its faultstring. */
	public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
		bodyIn = null;
		if (!moveTo(xml, ENV, "Body"))
			throw new XmlPullParserException("No soap:Body in the reply");
		xml.nextTag();
		// kSOAP2 throws a SoapFault, an IOException subclass; here it is a plain IOException.
		if (ENV.equals(xml.getNamespace()) && "Fault".equals(xml.getName()))
			throw new IOException("SOAP Fault: " + (moveTo(xml, null, "faultstring") ? xml.nextText() : ""));
		// A result with child elements makes nextText throw here; kSOAP2 would return a
		// SoapObject.
		if (xml.nextTag() == XmlPullParser.START_TAG)
			bodyIn = new SoapPrimitive(xml.nextText());
	}

	/** Moves to the next start tag with that name (and namespace, unless null). */
	private static boolean moveTo(XmlPullParser xml, String namespace, String name)
			throws IOException, XmlPullParserException {
		for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
			if (type == XmlPullParser.START_TAG && name.equals(xml.getName())
					&& (namespace == null || namespace.equals(xml.getNamespace())))
				return true;
		}
		return false;
	}
}
