package com.zalvavex.cpb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * Runs the ad server stand-in, stubs/CpbAdServer.java, on a copy of stubs/data as the host's proxy
 * for each test, and keeps the URLs that it was asked for.
 */
class AdServer extends ExternalResource {

	/**
	 * Copy-on-write because the reader thread adds while await() iterates on the test thread.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	private Process process;
	private Path data;

	@Override
	protected void before() throws Exception {
		int port;
		// Port 0 lets the system choose a free port. The socket closes at once so that the child
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// A fresh copy for each test, so answer() can rewrite or delete files without touching
		// stubs/data.
		data = Files.createTempDirectory("cpb-data");
		for (Path file : Files.newDirectoryStream(Paths.get("stubs/data"))) {
			Files.copy(file, data.resolve(file.getFileName()));
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/CpbAdServer.java", String.valueOf(port), data.toString()).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the child prints its first line, so the proxy is set only once the server
		// listens.
		String started = out.readLine();
		assertTrue(started, started != null && started.startsWith("cpb ad server"));
		// A daemon thread, so it never keeps the JVM alive. It ends when the child's output
		// closes.
		Thread reader = new Thread(() -> {
			try {
				for (String line = out.readLine(); line != null; line = out.readLine()) {
					requests.add(line);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		proxyTo(port);
	}

	/**
	 * From now on the stand-in answers with this content for the data file, or 404 for null.
	 */
	void answer(String file, String content) throws Exception {
		// Deleting first makes a null content give 404.
		Files.deleteIfExists(data.resolve(file));
		if (content != null) {
			Files.write(data.resolve(file), content.getBytes("UTF-8"));
		}
	}

	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Waits for a request whose URL holds every part, then for Cpbelex's synchronized call that may
	 * have sent it to end, so that what it does with the answer is done.
	 */
	String await(String... parts) throws Exception {
		final String[] found = new String[1];
		waitFor(() -> {
			for (String url : requests) {
				boolean all = true;
				for (String part : parts) {
					all &= url.contains(part);
				}
				if (all) {
					found[0] = url;
					return true;
				}
			}
			return false;
		});
		synchronized (Cpbelex.class) {
			return found[0];
		}
	}

	@Override
	protected void after() {
		process.destroy();
		try {
			for (Path file : Files.newDirectoryStream(data)) {
				Files.delete(file);
			}
			Files.delete(data);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the main looper until the condition holds, failing after 15 s.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Lets work posted to the main looper run, so that callbacks can meet the condition.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
