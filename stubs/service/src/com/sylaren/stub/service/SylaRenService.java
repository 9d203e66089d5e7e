/*
 * Stands in for the SylaRen web service (its SOAP methods, the photo upload, the photo and
 * thumbnail URLs and the preview and arrange pages) and for Facebook's Graph API, so the app can
 * run on this machine. Plain JDK HTTP server on localhost; all data is kept in memory and every
 * reply is computed from what the app sent.
 *
 * In-process: new SylaRenService(18080, photosDir, "100001", "Alex", "Tester").start(); ... stop().
 * Alone: mvn -q test-compile; mvn -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test
 *        -Dexec.args="-cp %classpath com.sylaren.stub.service.SylaRenService --photos DIR"
 */
package com.sylaren.stub.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SylaRenService {

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final List<String> PRIVACY = Arrays.asList("Public", "FacebookFriends", "Private");
	/** The app draws each collage photo inside a box this size, centred on the matrix origin. */
	private static final float BOX = 220f;

	private static class Canvas {
		int id;
		String owner, title = "", description = "", category = "", privacy = "";
		boolean listed;
		List<Photo> photos = new ArrayList<Photo>();
		JSONArray saved;
	}

	private static class Photo {
		int id;
		byte[] data;
		String title, description;
	}

	private final int mPort;
	private final String mBase;
	private final Graph mGraph;
	private HttpServer mServer;
	private final Map<String, String> mUsers = new HashMap<String, String>();
	private final TreeMap<Integer, Canvas> mCanvases = new TreeMap<Integer, Canvas>();
	private final List<Photo> mPhotos = new ArrayList<Photo>();
	private int mLastCanvas;

	public SylaRenService(int port, File facebookPhotosDir, String userId, String firstName, String lastName) {
		mPort = port;
		mBase = "http://localhost:" + port;
		mGraph = new Graph(facebookPhotosDir, userId, firstName, lastName, mBase);
	}

	public void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort), 0);
		// No executor: requests are handled one at a time, so the data needs no locking.
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		if (mServer != null)
			mServer.stop(0);
		mServer = null;
	}

	public static void main(String[] args) throws Exception {
		int port = 18080;
		String photos = "facebook-photos", userId = "100001", firstName = "Alex", lastName = "Tester";
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--photos": photos = args[i + 1]; break;
			case "--user-id": userId = args[i + 1]; break;
			case "--first-name": firstName = args[i + 1]; break;
			case "--last-name": lastName = args[i + 1]; break;
			default:
				System.err.println("options: --port N --photos DIR --user-id ID --first-name NAME --last-name NAME");
				System.exit(2);
			}
		}
		new SylaRenService(port, new File(photos), userId, firstName, lastName).start();
		System.out.println("SylaRen service stand-in on http://localhost:" + port + "/ (Facebook photos: " + photos + ")");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = Web.form(ex.getRequestURI().getRawQuery());
			if (path.equals("/Service/ServiceForAndroid.asmx"))
				soap(ex);
			else if (path.equals("/Upload.aspx"))
				upload(ex);
			else if (path.equals("/Preview.aspx") || path.equals("/PreviewHtml5.aspx"))
				preview(ex, query);
			else if (path.equals("/Arrange.aspx"))
				arrange(ex, query);
			else if (path.startsWith("/photo/") || path.startsWith("/thumb_"))
				Web.image(ex, photo(path).data, path.startsWith("/thumb_"));
			else if (path.startsWith("/fb/photo/") || path.startsWith("/fb/thumb/"))
				Web.image(ex, mGraph.photoBytes(path.replaceAll("^.*/|\\.jpg$", "")), path.startsWith("/fb/thumb/"));
			else if (path.startsWith("/graph/"))
				mGraph.handle(ex, path.substring(7), query);
			else
				Web.send(ex, 404, "text/plain", "Not found");
		} catch (Exception e) {
			e.printStackTrace();
			Web.send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- SOAP ----

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		Node body = factory.newDocumentBuilder().parse(ex.getRequestBody())
				.getElementsByTagNameNS("*", "Body").item(0);
		Element call = child(body);
		Map<String, String> params = new HashMap<String, String>();
		for (Element p = child(call); p != null; p = next(p))
			params.put(p.getLocalName(), p.getTextContent());
		String method = call == null ? "" : call.getLocalName();
		String result = call(method, params);
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
		if (result == null)
			xml += "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method: " + Web.html(method)
					+ "</faultstring></soap:Fault>";
		else
			xml += "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					+ "</" + method + "Result></" + method + "Response>";
		Web.send(ex, result == null ? 500 : 200, "text/xml; charset=utf-8", xml + "</soap:Body></soap:Envelope>");
	}

	private static Element child(Node node) {
		Node n = node == null ? null : node.getFirstChild();
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element next(Node node) {
		Node n = node.getNextSibling();
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	/** The text of the method's Result, or null for an unknown method. */
	private String call(String method, Map<String, String> p) throws JSONException {
		String uid = p.get("facebookUID");
		Canvas c = mCanvases.get(number(p.containsKey("canvasID") ? p.get("canvasID") : p.get("canvasid"), -1));
		boolean own = c != null && c.owner.equals(uid);
		String success = "{\"result\":\"SUCCESS\"}", failure = "{\"result\":\"FAILURE\"}";
		switch (method) {
		case "IsOnline":
			return "true";
		case "CreateAccount":
			if (uid == null || uid.isEmpty())
				return "-1";
			mUsers.put(uid, p.get("firstname") + " " + p.get("lastname"));
			Canvas n = new Canvas();
			n.id = ++mLastCanvas;
			n.owner = uid;
			mCanvases.put(n.id, n);
			return String.valueOf(n.id);
		case "CreateGallery":
		case "UpdateGalleryDetail":
			if (!own || !PRIVACY.contains(p.get("privacy")))
				return method.equals("CreateGallery") ? "FAILURE" : failure;
			c.title = p.get("title");
			c.description = p.get("description");
			c.category = p.get("category");
			c.privacy = p.get("privacy");
			c.listed = true;
			return method.equals("CreateGallery") ? "SUCCESS" : success;
		case "GetFeaturedPhotoGalleries":
		case "GetMyPhotoGalleries":
			JSONArray list = new JSONArray();
			for (Canvas g : mCanvases.descendingMap().values()) {
				boolean featured = g.privacy.equals("Public") && !g.photos.isEmpty();
				if (g.listed && (method.equals("GetFeaturedPhotoGalleries") ? featured : g.owner.equals(p.get("facebookuid"))))
					list.put(new JSONObject().put("canvasID", g.id).put("title", g.title)
							.put("fullURL", g.photos.isEmpty() ? "" : url(g.photos.get(0), true)));
			}
			return list.toString();
		case "GetGalleryDetail":
			if (!own)
				return failure;
			return new JSONObject().put("canvasTitle", c.title).put("canvasDescription", c.description)
					.put("category", c.category).put("privacy", c.privacy).toString();
		case "DeleteGallery":
			if (!own)
				return failure;
			mCanvases.remove(c.id);
			return success;
		case "PostGallery":
			String token = p.get("accessToken");
			if (!own || token == null || token.isEmpty())
				return failure;
			if (c.privacy.equals("Private"))
				return "{\"result\":\"ONLYME\"}";
			mGraph.post(uid, c.title, mBase + "/Preview.aspx?cid=" + c.id + "&fid=" + uid + "&kid=android");
			return success;
		case "GetNewCollageData":
			return c == null ? "[]" : layout(c, number(p.get("width"), 630), number(p.get("height"), 630)).toString();
		case "GetCollageData":
			if (c == null)
				return "[]";
			if (c.saved == null)
				return layout(c, number(p.get("width"), 630), number(p.get("height"), 630)).toString();
			// The saved array lacks the canvas keys the app reads back, so they are added.
			for (int i = 0; i < c.saved.length(); i++)
				c.saved.getJSONObject(i).put("canvasTitle", c.title).put("canvasDescription", c.description);
			return c.saved.toString();
		case "SaveCollageData":
			return String.valueOf(save(c, p.get("json")));
		case "GetGridData":
			JSONArray grid = new JSONArray();
			for (Photo ph : c == null ? new ArrayList<Photo>() : c.photos)
				grid.put(details(c, ph).put("fullURL", url(ph, false)).put("thumbnailURL", url(ph, true)));
			return grid.toString();
		default:
			return null;
		}
	}

	/** Starting collage: the photos side by side across width×height, in upload order. */
	private JSONArray layout(Canvas c, double width, double height) throws JSONException {
		JSONArray a = new JSONArray();
		int n = c.photos.size();
		for (int i = 0; i < n; i++) {
			double cell = width / n, scale = Math.min(cell, height) / BOX;
			a.put(details(c, c.photos.get(i)).put("fullResolutionURL", url(c.photos.get(i), false))
					.put("m11", scale).put("m12", 0).put("m21", 0).put("m22", scale)
					.put("tx", cell * (i + 0.5)).put("ty", height / 2));
		}
		return a;
	}

	private static JSONObject details(Canvas c, Photo ph) throws JSONException {
		return new JSONObject().put("title", ph.title).put("description", ph.description)
				.put("canvasTitle", c.title).put("canvasDescription", c.description);
	}

	/** Stores a collage arrangement (a JSON array of objects); false for bad JSON or no canvas. */
	private static boolean save(Canvas c, String json) {
		try {
			JSONArray a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++)
				a.getJSONObject(i);
			if (c != null)
				c.saved = a;
			return c != null;
		} catch (Exception e) {
			return false;
		}
	}

	// ---- HTTP: upload, images, pages ----

	private void upload(HttpExchange ex) throws IOException {
		Map<String, byte[]> form = Web.multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
		Canvas c = mCanvases.get(number(text(form, "canvasID"), -1));
		String uid = text(form, "FacebookUID");
		byte[] file = form.get("user-file");
		boolean ok = c != null && (uid == null || uid.equals(c.owner)) && file != null && Web.imageType(file) != null;
		if (ok) {
			Photo ph = new Photo();
			ph.id = mPhotos.size() + 1;
			ph.data = file;
			ph.title = text(form, "title") == null ? "" : text(form, "title");
			ph.description = text(form, "description") == null ? "" : text(form, "description");
			mPhotos.add(ph);
			c.photos.add(ph);
		}
		Web.send(ex, 200, "text/plain; charset=utf-8", String.valueOf(ok));
	}

	private static String text(Map<String, byte[]> form, String name) {
		return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : null;
	}

	/** A thumbnail's path is one file name: the app's thumbnail cache names its files after it. */
	private String url(Photo ph, boolean thumb) {
		return mBase + (thumb ? "/thumb_" : "/photo/") + ph.id + ".jpg";
	}

	private Photo photo(String path) {
		int id = number(path.replaceAll("^\\D*|\\.jpg$", ""), 0);
		return id >= 1 && id <= mPhotos.size() ? mPhotos.get(id - 1) : new Photo();
	}

	/** Preview.aspx / PreviewHtml5.aspx?cid&fid&kid&ds: the gallery sized to ds pixels wide. */
	private void preview(HttpExchange ex, Map<String, String> q) throws IOException {
		Canvas c = mCanvases.get(number(q.get("cid"), -1));
		if (c == null) {
			Web.send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>404 Not Found</title></head>"
					+ "<body><h1>404 Not Found</h1><p>No gallery " + Web.html(q.get("cid")) + ".</p></body></html>");
			return;
		}
		int ds = number(q.get("ds"), 480);
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(Web.html(c.title)).append("</title></head><body style=\"margin:0;width:").append(ds).append("px\">")
				.append("<h1>").append(Web.html(c.title)).append("</h1><p>").append(Web.html(c.description)).append("</p>")
				.append("<p>by ").append(Web.html(mUsers.get(c.owner))).append("</p>");
		for (Photo ph : c.photos)
			h.append("<figure style=\"margin:0\"><img src=\"").append(url(ph, false)).append("\" width=\"").append(ds)
					.append("\" alt=\"").append(Web.html(ph.title)).append("\"><figcaption>").append(Web.html(ph.title))
					.append(" ").append(Web.html(ph.description)).append("</figcaption></figure>");
		Web.send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString());
	}

	/**
	 * Arrange.aspx?cid&fid&kid: the photos in their arrangement; Submit() posts the arrangement
	 * back here, which stores it and redirects to the same URL with result=success (or failure).
	 */
	private void arrange(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
		Canvas c = mCanvases.get(number(q.get("cid"), -1));
		String self = "/Arrange.aspx?cid=" + Web.html(q.get("cid")) + "&amp;fid=" + Web.html(q.get("fid")) + "&amp;kid=" + Web.html(q.get("kid"));
		if (ex.getRequestMethod().equals("POST")) {
			String json = Web.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("json");
			ex.getResponseHeaders().set("Location", self.replace("&amp;", "&") + "&result=" + (save(c, json) ? "success" : "failure"));
			Web.send(ex, 303, "text/plain", "");
			return;
		}
		if (c == null) {
			Web.send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>404 Not Found</h1></body></html>");
			return;
		}
		JSONArray layout = c.saved != null ? c.saved : layout(c, 630, 630);
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(Web.html(c.title)).append("</title><script>var layout = ").append(layout)
				.append(";\nfunction Submit() { document.getElementById('json').value = JSON.stringify(layout);"
						+ " document.getElementById('arrangement').submit(); }</script></head><body>")
				.append(q.containsKey("result") ? "<p>Saved: " + Web.html(q.get("result")) + "</p>" : "")
				.append("<div style=\"position:relative;width:630px;height:630px\">");
		for (int i = 0; i < layout.length(); i++) {
			JSONObject o = layout.getJSONObject(i);
			double size = BOX * o.optDouble("m11", 1);
			h.append("<img src=\"").append(Web.html(o.optString("fullResolutionURL"))).append("\" style=\"position:absolute;left:")
					.append(o.optDouble("tx") - size / 2).append("px;top:").append(o.optDouble("ty") - size / 2)
					.append("px;max-width:").append(size).append("px;max-height:").append(size).append("px\">");
		}
		h.append("</div><form id=\"arrangement\" method=\"post\" action=\"").append(self)
				.append("\"><input type=\"hidden\" name=\"json\" id=\"json\"></form></body></html>");
		Web.send(ex, 200, "text/html; charset=utf-8", h.toString());
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
