/*
 * Part of the replacement server (see ReplacementServer): the files it hands out by URL, card
 * images uploaded as base64 and the event's snapshot files and images, served without
 * authorization at https://api.expo-platform.example/files/<id>/<filename>. The URLs carry no query
 * string, as the app re-parses the event's image objects from their text.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Files {

	private static class File {
		String filename;
		String mimetype;
		byte[] data;
	}

	private final Map<String, File> files = new HashMap<String, File>();

	Files(ReplacementServer server) {
		server.on(ReplacementServer.EXPO_PLATFORM, "GET", "/files/{}/{}", new ReplacementServer.Handler() {
			@Override
			public void handle(Call call) throws IOException {
				File file;
				synchronized (files) {
					file = files.get(call.segment(1));
				}
				if (file == null || !file.filename.equals(call.segment(2)))
					call.error(404, "not_found");
				else
					call.bytes(200, file.mimetype, file.data);
			}
		});
	}

	/** Keeps a file under its id and gives the media object that names it. */
	JsonObject add(String id, String filename, String mimetype, byte[] data) {
		File file = new File();
		file.filename = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		file.mimetype = mimetype;
		file.data = data;
		synchronized (files) {
			files.put(id, file);
		}
		JsonObject media = new JsonObject();
		media.addProperty("id", id);
		media.addProperty("url", "https://" + ReplacementServer.EXPO_PLATFORM + "/files/" + id + "/" + file.filename);
		media.addProperty("filename", file.filename);
		media.addProperty("mimetype", mimetype);
		media.addProperty("size", data.length);
		return media;
	}

	/** A plain image of one colour, for the event's pictures. */
	JsonObject addImage(String id, int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(rgb));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return add(id, id + ".png", "image/png", out.toByteArray());
	}
}
