/*
 * Tests the report server both in this JVM and as child JVMs started through AlmaServer's main.
 * The in-process tests call AlmaReportRunner, AlmaThread and AlmaClient directly against a local
 * socket. The child-process tests cover running a server, the client reaching it, generating
 * without a server, local mode and the port check. Every report renders hello.rptdesign to a fresh
 * temporary PDF with a title parameter, and each test checks that the title appears in the text of
 * the first page.
 */
package fr.welsalor.birttools.pdf;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class AlmaServerTest {
	/**
	 * Resolved against the working folder, so the tests expect an alma folder there.
	 */
	private static final String ALMA_PATH = new File("alma").getAbsolutePath();
	private static final String DESIGN = ALMA_PATH + "/modeles/hello.rptdesign";

	private static File pdf() throws IOException {
		File pdf = File.createTempFile("report", ".pdf");
		// Only the name is kept, so the existence check in text() proves that the report wrote the
		// file.
		pdf.delete();
		pdf.deleteOnExit();
		return pdf;
	}

	private static String[] command(File pdf, String title) {
		// The design path comes last, after the mode, format, output and parameter options.
		return new String[] { "-m", "runrender", "-f", "pdf", "-o", pdf.getPath(), "-p", "title=" + title, DESIGN };
	}

	private static String text(File pdf) throws IOException {
		assertTrue(pdf + " missing", pdf.exists());
		return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
	}

	/**
	 * Binding port 0 and closing the socket gives a port the system saw as free, released again
	 * for a child to bind.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * The child gets ALMA_PATH as a system property. Its merged output is discarded, so nothing
	 * has to read it while the child runs.
	 */
	private static Process alma(String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-DALMA_PATH=" + ALMA_PATH, "-cp", System.getProperty("java.class.path"), AlmaServer.class.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}

	/**
	 * For example, join("8080", "-m", "runrender") gives ["8080", "-m", "runrender"].
	 */
	private static String[] join(String first, String... rest) {
		List<String> all = new ArrayList<String>(Arrays.asList(rest));
		all.add(0, first);
		return all.toArray(new String[0]);
	}

	/**
	 * Polls with a client carrying an empty command until launched() is true: up to 100 tries 100
	 * ms apart, about 10 seconds. The process is returned either way.
	 */
	private static Process startServer(int port) throws Exception {
		Process server = alma(String.valueOf(port));
		for (int i = 0; i < 100 && !new AlmaClient(port, "").launched(); i++)
			Thread.sleep(100);
		return server;
	}

	@Test
	public void runnerWritesThePdfWithTheParameterAndTheResources() throws Exception {
		File pdf = pdf();
		// Outside modeles, the design finds its hello.properties only through the resource path.
		File design = new File(pdf.getParentFile(), "elsewhere.rptdesign");
		design.deleteOnExit();
		Files.copy(new File(DESIGN).toPath(), design.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The runner is built with an empty command; setCommand supplies the one execute() runs,
		// and the quoted title keeps its space.
		AlmaReportRunner runner = new AlmaReportRunner("");
		runner.setResourcePath(ALMA_PATH + "/modeles");
		runner.setCommand("-m runrender -f pdf -o " + pdf + " -p \"title=Sales 2026\" " + design);
		runner.execute();
		String text = text(pdf);
		assertTrue(text.contains("Sales 2026"));
		assertTrue(text.contains("Printed by AlmaServer"));
	}

	@Test
	public void quotedArgumentStaysWhole() {
		// The two spaces inside the quotes stay, while the doubled and trailing spaces outside
		// them only separate tokens.
		assertArrayEquals(new String[] { "-p", "title=A  B", "-o", "x.pdf" },
				AlmaReportRunner.split("-p \"title=A  B\"  -o x.pdf "));
	}

	@Test
	public void threadGeneratesTheReportAndAnswersTheClient() throws Exception {
		// accept() blocks, so a second thread hands the accepted socket to AlmaThread while this
		// thread acts as the client.
		final ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final AlmaServer server = new AlmaServer();
		new Thread(() -> {
			try {
				new AlmaThread(s.accept(), server);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		File pdf = pdf();
		AlmaClient client = new AlmaClient(s.getLocalPort(), "-m runrender -f pdf -o " + pdf + " -p \"title=From thread\" " + DESIGN);
		s.close();
		assertTrue(client.launched());
		assertTrue(text(pdf).contains("From thread"));
	}

	@Test(timeout = 20000)
	public void clientGivesUpWhenTheServerClosesWithoutTerminated() throws Exception {
		final ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket c = s.accept()) {
				new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
				c.getOutputStream().write("error\n".getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		assertFalse(new AlmaClient(s.getLocalPort(), "bad command").launched());
		s.close();
	}

	@Test
	public void launchServerRunsTheBatchFileOfAPathWithASpace() throws Exception {
		// The space in the folder name checks that the path reaches the script in one piece. The
		// .bat file is a shell script that touches a marker named after itself, so its running
		// shows up as that file.
		File bin = new File(Files.createTempDirectory("alma home").toFile(), "bin");
		bin.mkdir();
		File bat = new File(bin, "launchServer.bat");
		Files.write(bat.toPath(), "#!/bin/sh\ntouch \"$0.ran\"\n".getBytes());
		bat.setExecutable(true);
		System.setProperty("ALMA_PATH", bin.getParent());
		try {
			AlmaServer.launchServer();
			File ran = new File(bin, "launchServer.bat.ran");
			for (int i = 0; i < 100 && !ran.exists(); i++)
				Thread.sleep(100);
			assertTrue(ran.exists());
		} finally {
			// Cleared in finally so that later tests in this JVM do not see the temporary folder.
			System.clearProperty("ALMA_PATH");
		}
	}

	@Test
	public void clientUsesTheRunningServerAndQuitStopsIt() throws Exception {
		int port = freePort();
		Process server = startServer(port);
		File pdf = pdf();
		// A client process with the port and a runner command has the running server make the PDF
		// and exits 0.
		assertEquals(0, alma(join(String.valueOf(port), command(pdf, "Via server"))).waitFor());
		assertTrue(text(pdf).contains("Via server"));
		// "quit" in place of a runner command stops the server, which must then end within 20
		// seconds.
		assertEquals(0, alma(String.valueOf(port), "quit").waitFor());
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
	}

	@Test
	public void quitOnTheConsoleEndsTheServer() throws Exception {
		Process server = startServer(freePort());
		// "quit" on the server's standard input reaches its console thread; flush pushes it
		// through the pipe.
		server.getOutputStream().write("quit\n".getBytes());
		server.getOutputStream().flush();
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
	}

	@Test
	public void withoutServerTheClientGeneratesTheReportItself() throws Exception {
		File pdf = pdf();
		// Nothing listens on this port, so the client must make the report itself and still exit
		// 0.
		assertEquals(0, alma(join(String.valueOf(freePort()), command(pdf, "No server"))).waitFor());
		assertTrue(text(pdf).contains("No server"));
	}

	@Test
	public void localModeGeneratesTheReport() throws Exception {
		File pdf = pdf();
		assertEquals(0, alma(join("-1", command(pdf, "Local run"))).waitFor());
		assertTrue(text(pdf).contains("Local run"));
	}

	@Test
	public void portCheckOpensAndClosesThePort() throws Exception {
		int port = freePort();
		// After INSTPORT exits, binding the same port here throws if the child has not released
		// it.
		assertEquals(0, alma(String.valueOf(port), "INSTPORT").waitFor());
		new ServerSocket(port).close();
	}
}
