/*
 * Part of the replacement server (see ReplacementServer): the files it hands out by URL, card
 * images uploaded as base64 and the event's snapshot files, images and attachment, served without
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
import java.nio.charset.StandardCharsets;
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

	/** A minimal valid PDF of one empty page, for a schedule attachment. */
	JsonObject addPdf(String id, String filename) {
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return add(id, filename, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
	}
}
