/*
 * Tests the UploadFile client against an UploadServlet HTTP server, both by calling TransferFile
 * in this JVM and by running UploadFile's main in a child JVM. Each test gets its own server on a
 * free port, a fresh receive folder and a 9,000,000-byte file of random bytes. System.out is
 * swapped for a buffer that collects the in-process messages and the child's merged output alike,
 * so each test asserts on that one buffer; tearDown puts stdout back and deletes everything it
 * made.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UploadFileTest {
	private File dir, file;
	private HttpServer server;
	private String url;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout = System.out;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("received").toFile();
		file = File.createTempFile("upload", ".bin");
		byte[] data = new byte[9000000];
		// The fixed seed gives every run the same file content.
		new Random(1).nextBytes(data);
		Files.write(file.toPath(), data);
		// Port 0 lets the system pick a free port; the port actually bound is read back for the
		// URL.
		server = UploadServlet.start(0, dir);
		url = "http://localhost:" + server.getAddress().getPort() + UploadServlet.PATH;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		server.stop(0);
		// File.delete fails on a folder that still holds files, so the received files go first.
		for (File received : dir.listFiles())
			received.delete();
		dir.delete();
		file.delete();
	}

	/**
	 * Runs UploadFile with this JVM's java and classpath and returns its exit code. The child's
	 * stderr is merged into stdout and copied to the buffer until the child closes it, before
	 * waitFor.
	 */
	private int runMain(String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "UploadFile";
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().transferTo(out);
		return p.waitFor();
	}

	@Test
	public void uploadsAFileOfThreeChunksByteForByte() throws Exception {
		assertTrue(UploadFile.TransferFile(file.getPath(), url, UploadFile.VERBOSE_NONE, UploadFile.RETRY_NONE, 0, 0));
		// The server stores the upload under the sent file's own name, so the two files are
		// compared byte for byte.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(dir, file.getName()).toPath()));
	}

	@Test
	public void failedUploadRetriesAndReportsTheTries() {
		// Appending "x" gives a path the server does not serve, so each try fails.
		assertFalse(UploadFile.TransferFile(file.getPath(), url + "x", UploadFile.VERBOSE_MIN, UploadFile.RETRY_NB, 2, 0));
		assertTrue(out.toString(), out.toString().contains("Upload failed") && out.toString().contains("3 tries"));
	}

	@Test
	public void mainUploadsWithTheClientIdAndExitsZero() throws Exception {
		assertEquals(0, runMain(file.getPath(), url, "v2", "n1", "0", "Id:ABC"));
		// (?s) lets .* cross line breaks, so the id line and "Upload done" may be on different
		// lines.
		assertTrue(out.toString(), out.toString().matches("(?s).*ABC:[0-9a-f]+ " + file.getName() + " chunk 2.*Upload done.*"));
	}

	@Test
	public void wrongArgumentsPrintTheUsageAndExitTwo() throws Exception {
		assertEquals(2, runMain(file.getPath()));
		assertEquals(2, runMain(file.getPath(), url, "v1", "nx"));
		assertTrue(out.toString().contains("UploadFile usage"));
	}
}
