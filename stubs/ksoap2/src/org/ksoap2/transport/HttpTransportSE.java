// Stands in for kSOAP2 (org.ksoap2.transport.HttpTransportSE): posts a SOAP 1.1 envelope with
// HttpURLConnection and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	/** Accepted; nothing is dumped. */
	public boolean debug;

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	/** timeout: connect and read timeout in milliseconds. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Throws IOException on a refused connection, an HTTP error status or a SOAP Fault. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer serializer = factory.newSerializer();
		serializer.setOutput(request, "UTF-8");
		envelope.write(serializer);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.size());
			OutputStream out = connection.getOutputStream();
			request.writeTo(out);
			out.close();

			int status = connection.getResponseCode();
			// A 500 reply is thrown here unread, so a SOAP Fault sent with HTTP 500 becomes a
			// plain HTTP IOException. kSOAP2 instead parses a 500 reply's body and throws the
			// fault it carries.
			if (status >= 400)
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			InputStream in = connection.getInputStream();
			try {
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(in, null);
				envelope.parse(parser);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
