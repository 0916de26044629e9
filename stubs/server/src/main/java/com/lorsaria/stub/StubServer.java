// Stand-in for the app's backend, which can't be had: starts the /mobi API (port 8844) and the
// upload server (port 8080) on 127.0.0.1, state in memory.
package com.lorsaria.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

/**
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java
 *
 * System properties (all optional): stub.mobiPort (8844), stub.uploadPort (8080), stub.dataDir
 * (uploaded files; default a new temp directory), stub.publicBase (base of the file URLs handed
 * out, e.g. http://api.example:8080; default the request's host name with the upload port),
 * stub.minAppVersion (1.0), stub.newVersion (""), stub.smsInterval (60 seconds).
 *
 * Log lines on stdout: "REQ <req_code> -> <return_code> <msg>", "UPLOAD ...", "ADMIN ...",
 * and "SMS <phone> <type> <code>" for each SMS code sent.
 */
public class StubServer {

	static int uploadPort = 8080;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int mobiPort = Integer.parseInt(System.getProperty("stub.mobiPort", "8844"));
		uploadPort = Integer.parseInt(System.getProperty("stub.uploadPort", "8080"));
		String dir = System.getProperty("stub.dataDir", "");
		File dataDir = dir.isEmpty() ? Files.createTempDirectory("mpos-stub").toFile() : new File(dir);
		dataDir.mkdirs();
		drawAds(dataDir);

		State state = new State();
		HttpServer mobi = HttpServer.create(new InetSocketAddress("127.0.0.1", mobiPort), 0);
		mobi.createContext("/mobi", new MobiHandler(state));
		mobi.createContext("/admin/review", new AdminHandler(state));
		mobi.setExecutor(Executors.newFixedThreadPool(4));
		HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", uploadPort), 0);
		upload.createContext("/MposUploadServer/", new UploadHandler(state, dataDir));
		upload.setExecutor(Executors.newFixedThreadPool(4));
		mobi.start();
		upload.start();
		System.out.println("STUB ready: /mobi on 127.0.0.1:" + mobiPort + ", uploads on 127.0.0.1:"
				+ uploadPort + ", files in " + dataDir.getAbsolutePath());
		Thread.currentThread().join();
	}

	/** Base URL of the stored files, ending in "/". */
	static String filesBase(String host) {
		String base = System.getProperty("stub.publicBase", "");
		if (base.isEmpty()) {
			String name = host == null || host.isEmpty() ? "127.0.0.1" : host;
			int colon = name.lastIndexOf(':');
			if (colon > name.lastIndexOf(']')) {
				name = name.substring(0, colon);
			}
			base = "http://" + name + ":" + uploadPort;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + UploadHandler.FILES;
	}

	/** The seeded banner images of K101 (State.ADS): plain coloured panels. */
	static void drawAds(File dataDir) throws IOException {
		Color[] colors = {new Color(0xE5, 0x39, 0x35), new Color(0x1E, 0x88, 0xE5)};
		for (int i = 0; i < State.ADS.length; i++) {
			BufferedImage img = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(colors[i % colors.length]);
			g.fillRect(0, 0, 640, 240);
			g.setColor(Color.WHITE);
			g.fillRect(40, 90, 560, 60);
			g.dispose();
			ImageIO.write(img, "png", new File(dataDir, State.ADS[i][0]));
		}
	}
}
