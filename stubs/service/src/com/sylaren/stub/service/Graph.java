/*
 * Part of the stand-in for the SylaRen web service and Facebook's Graph API (see SylaRenService):
 * the Graph API replacement. The user's albums are the subfolders of a photos folder, their
 * photos the image files inside; ids are derived from the folder and file names.
 */
package com.sylaren.stub.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Graph {

	private final File mFolder;
	private final String mUserId, mFirstName, mLastName, mBase;
	/** Posts by user id, newest first. */
	private final Map<String, List<JSONObject>> mFeeds = new HashMap<String, List<JSONObject>>();

	Graph(File folder, String userId, String firstName, String lastName, String base) {
		mFolder = folder;
		mUserId = userId;
		mFirstName = firstName;
		mLastName = lastName;
		mBase = base;
	}

	/** Adds a post to a user's feed. */
	void post(String userId, String message, String link) throws JSONException {
		List<JSONObject> feed = mFeeds.computeIfAbsent(userId, k -> new ArrayList<JSONObject>());
		feed.add(0, new JSONObject().put("id", userId + "_" + (feed.size() + 1)).put("message", message).put("link", link));
	}

	/** GET /graph/{path}?fields=...&access_token=... */
	void handle(HttpExchange ex, String path, Map<String, String> query) throws IOException, JSONException {
		String fields = query.containsKey("fields") ? query.get("fields") : "";
		Map<String, File> albums = albums();
		JSONObject reply;
		// Any non-empty token is accepted; Graph checks the token.
		if (query.get("access_token") == null || query.get("access_token").isEmpty()) {
			reply = error("An active access token must be used to query information about the current user.", "OAuthException", 2500);
		} else if (path.equals("me") || path.equals(mUserId)) {
			reply = new JSONObject().put("id", mUserId);
			// Albums are only listed when fields starts with albums; Graph accepts them anywhere
			// in the list.
			if (fields.startsWith("albums")) {
				JSONArray data = new JSONArray();
				for (Map.Entry<String, File> album : albums.entrySet()) {
					List<File> photos = photos(album.getValue());
					// An empty album has no cover: a null put leaves cover_photo out, as Graph does (its
					// picture URL then names no photo; the app fetches no cover without a cover id).
					String cover = photos.isEmpty() ? null : id(photos.get(0));
					data.put(new JSONObject().put("id", album.getKey()).put("name", album.getValue().getName())
							.put("count", photos.size()).put("cover_photo", cover)
							.put("picture", new JSONObject().put("data", new JSONObject().put("url", url(cover, true)))));
				}
				// Graph leaves the field out for a user with no albums.
				if (data.length() > 0)
					reply.put("albums", new JSONObject().put("data", data));
			} else {
				reply.put("name", mFirstName + " " + mLastName).put("first_name", mFirstName).put("last_name", mLastName);
			}
		} else if (path.equals("me/feed") || path.equals(mUserId + "/feed")) {
			List<JSONObject> feed = mFeeds.get(mUserId);
			reply = new JSONObject().put("data", new JSONArray(feed == null ? new ArrayList<JSONObject>() : feed));
		} else if (albums.containsKey(path)) {
			File album = albums.get(path);
			reply = new JSONObject().put("id", path).put("name", album.getName());
			if (fields.startsWith("photos")) {
				List<File> photos = photos(album);
				int limit = number(fields, "limit", 25), offset = number(fields, "offset", 0);
				JSONArray data = new JSONArray();
				for (int i = offset; i < photos.size() && i < offset + limit; i++)
					data.put(photo(photos.get(i)));
				// No paging object is sent, unlike Graph, so a client has no next link to follow.
				reply.put("photos", new JSONObject().put("data", data));
			}
		} else {
			reply = error("Unsupported get request. Object with ID '" + path + "' does not exist", "GraphMethodException", 100);
		}
		Web.send(ex, reply.has("error") ? 400 : 200, "application/json; charset=utf-8", reply.toString());
	}

	/** The bytes of a Facebook photo by its id, or null. */
	byte[] photoBytes(String id) throws IOException {
		for (File album : albums().values())
			for (File photo : photos(album))
				if (id(photo).equals(id))
					return Files.readAllBytes(photo.toPath());
		return null;
	}

	private JSONObject photo(File file) throws IOException, JSONException {
		String id = id(file);
		int[] size = Web.size(Files.readAllBytes(file.toPath()));
		int[] thumb = Web.thumbSize(size[0], size[1]);
		JSONArray images = new JSONArray()
				.put(new JSONObject().put("source", url(id, false)).put("width", size[0]).put("height", size[1]))
				.put(new JSONObject().put("source", url(id, true)).put("width", thumb[0]).put("height", thumb[1]));
		return new JSONObject().put("id", id).put("source", url(id, false)).put("width", size[0])
				.put("height", size[1]).put("images", images);
	}

	private String url(String photoId, boolean thumb) {
		return mBase + (thumb ? "/fb/thumb/" : "/fb/photo/") + photoId + ".jpg";
	}

	/** Albums by id: the subfolders, empty ones too, by name. */
	private Map<String, File> albums() {
		Map<String, File> albums = new LinkedHashMap<String, File>();
		File[] dirs = mFolder.listFiles(File::isDirectory);
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs)
				albums.put(crc(dir.getName()), dir);
		}
		return albums;
	}

	private static List<File> photos(File album) {
		File[] files = album.listFiles((dir, name) -> name.matches("(?i).+\\.(jpe?g|png|gif|bmp)"));
		if (files == null)
			return new ArrayList<File>();
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	private static String id(File photo) {
		return crc(photo.getParentFile().getName() + "/" + photo.getName());
	}

	private static String crc(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return String.valueOf(crc.getValue());
	}

	/** The n of "name(n)" in a fields text, e.g. limit(20). */
	private static int number(String fields, String name, int fallback) {
		Matcher m = Pattern.compile(name + "\\((\\d+)\\)").matcher(fields);
		return m.find() ? Integer.parseInt(m.group(1)) : fallback;
	}

	private static JSONObject error(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}
}
