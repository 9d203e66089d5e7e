/*
 * Part of the stand-in for the SylaRen web service and Facebook's Graph API (see SylaRenService):
 * small HTTP, form and image helpers.
 */
package com.sylaren.stub.service;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

final class Web {

	/** Thumbnails fit in this square, so they stay under the 250×250 the app looks for. */
	static final int THUMB = 240;

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private Web() {}

	/** Decodes an application/x-www-form-urlencoded text (a query or a form body). */
	static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The parts of a multipart/form-data body by field name. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0)
			return parts;
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 1 < data.length && data[pos + delimiter.length] != '-') {
			int head = pos + delimiter.length;
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
			if (next < 0)
				break;
			Matcher m = NAME.matcher(new String(data, head, headEnd - head, StandardCharsets.ISO_8859_1));
			if (m.find())
				parts.put(m.group(1), Arrays.copyOfRange(data, headEnd + 4, next));
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Every reply carries its Content-Length. */
	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String html(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** The image format ("jpeg", "png", ...) of the bytes, or null when they are no image. */
	static String imageType(byte[] data) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			reader.setInput(in);
			reader.getWidth(0);
			return reader.getFormatName().toLowerCase();
		} catch (Exception e) {
			return null;
		}
	}

	/** Width and height of an image without decoding its pixels. */
	static int[] size(byte[] data) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		return new int[] { reader.getWidth(0), reader.getHeight(0) };
	}

	/** The size a THUMB×THUMB box scales an image of w×h down to (never up). */
	static int[] thumbSize(int w, int h) {
		double s = Math.min(1.0, (double) THUMB / Math.max(w, h));
		return new int[] { Math.max(1, (int) Math.round(w * s)), Math.max(1, (int) Math.round(h * s)) };
	}

	/** A JPEG of the image scaled to thumbSize. */
	static byte[] thumbnail(byte[] data) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		int[] size = thumbSize(src.getWidth(), src.getHeight());
		BufferedImage dst = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, size[0], size[1], Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", out);
		return out.toByteArray();
	}

	/** Serves an image full size or as a thumbnail; 404 when there is none. */
	static void image(HttpExchange ex, byte[] data, boolean thumb) throws IOException {
		if (data == null)
			send(ex, 404, "text/plain", "Not found");
		else if (thumb)
			send(ex, 200, "image/jpeg", thumbnail(data));
		else
			send(ex, 200, "image/" + imageType(data), data);
	}
}
