package bpv;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import files.LocalFtp;
import garlelia.db.Database;
import garlelia.db.Query;
import garlelia.db.Website;
import garlelia.gui.FirstStart;
import garlelia.website.WebMgr;
import testutil.Fixture;

/**
 * What the viewer tests stand on: a photo manager database with two albums whose web sites were
 * built and uploaded to an FTP server on this machine, made in a JVM of its own (main).
 */
public class BpvSupport {
	static final String SAMPLE = "Sample Album";
	static final String WARTIME = "Wartime Photos";
	static final String USER = "web";
	static final String PASSWORD = "secret";

	/** The FTP server's folder, below the working folder. */
	static File ftpRoot() {
		return new File(Fixture.work(), "ftp");
	}

	/**
	 * Writes the viewer's release zip as the README makes it: bpv-latest.jar (the compiled
	 * classes, Main-Class bpv.Main), pref.ini (viewer/pref.ini) and help.dat.
	 */
	static void viewerZip(File zip) throws Exception {
		// Needs the install.src system property; pref.ini comes from viewer/ beside that folder,
		// help.dat from inside it.
		File install = new File(System.getProperty("install.src"));
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("bpv-latest.jar"));
			// Each putNextEntry closes the previous entry; try-with-resources finishes the last
			// one and the zip.
			out.write(viewerJar());
			out.putNextEntry(new ZipEntry("pref.ini"));
			out.write(Files.readAllBytes(new File(install.getParentFile(), "viewer/pref.ini").toPath()));
			out.putNextEntry(new ZipEntry("help.dat"));
			out.write(Files.readAllBytes(new File(install, "help.dat").toPath()));
		}
	}

	private static byte[] viewerJar() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "bpv.Main");
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// Every regular file under the suite.classes folder goes into the jar, not only the
		// viewer's classes.
		Path classes = new File(System.getProperty("suite.classes")).toPath();
		try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
				Stream<Path> files = Files.walk(classes)) {
			// The cast lets the stream's iterator serve a for loop, so readAllBytes can throw out
			// of it.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Jar entry names must use '/', whatever the platform's separator.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
				jar.write(Files.readAllBytes(file));
			}
		}
		return bytes.toByteArray();
	}

	/** A JVM hosts file that points host at this machine, as the JVM option that names it. */
	static String hostsOption(String host) throws Exception {
		File hosts = new File(Fixture.work(), "hosts");
		// With jdk.net.hosts.file the JVM resolves names only from this file, so other names fail
		// to resolve.
		Files.write(hosts.toPath(), ("127.0.0.1 " + host + "\n").getBytes());
		return "-Djdk.net.hosts.file=" + hosts;
	}

	/** The paths the server below answered 404 for. */
	static final List<String> NotFound = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/** An HTTP server on 127.0.0.1 (a free port) serving the files below root. */
	static com.sun.net.httpserver.HttpServer serve(File root) throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getPath is already decoded, so "%20" in a request matches a space in a file name.
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				NotFound.add(exchange.getRequestURI().getPath());
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(404, -1);
			}
			// Closing ends the exchange; without it the client waits for the response to finish.
			exchange.close();
		});
		// Four threads, so requests made at the same time are answered together.
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	/** Makes the installation, database and upload (main, in a JVM of its own); gives its output. */
	static String makeUpload() throws Exception {
		// Runs main in a JVM of its own, passing install.src on to it.
		String out = Fixture.runJava(240, null,
				new String[] { "-Dinstall.src=" + System.getProperty("install.src") }, BpvSupport.class.getName());
		// main always exits 0, even on failure, so success is judged by the last upload's file
		// instead.
		if (!new File(ftpRoot(), "wartime/images.dat").exists()) {
			throw new IllegalStateException("no upload:\n" + out);
		}
		return out;
	}

	/**
	 * The photo manager's first start (sample album), a second album of the 1942 photos, and for
	 * both a web site built and uploaded to folders sample/ and wartime/ of the FTP server, as the
	 * website dialog's Build and Upload buttons do.
	 */
	public static void main(String[] args) {
		try {
			FirstStart.start();
			Database db = Database.singleton();
			Query wartime = new Query(db.nextObjNum());
			wartime.setName(WARTIME);
			wartime.setCategory("*");
			wartime.picInfo().setYear(1942);
			// Stored before the uploads so that the album exists when its site is built.
			db.putQuery(wartime, true);
			LocalFtp ftp = LocalFtp.start(ftpRoot(), USER, PASSWORD);
			try {
				upload(SAMPLE, "sample");
				upload(WARTIME, "wartime");
			} finally {
				// In finally, so the FTP server stops even when an upload fails.
				ftp.stop();
			}
		} catch (Throwable xcp) {
			// Errors are only printed; the caller checks for the uploaded files.
			xcp.printStackTrace();
		}
		// Ends the JVM even when threads started by the photo manager are still running.
		System.exit(0);
	}

	private static void upload(String album, String ftpDir) throws Exception {
		Website site = new Website(album);
		site.def().setFtpHost(LocalFtp.HOST);
		site.def().setFtpDir(ftpDir);
		site.def().setFtpUserid(USER);
		site.def().setFtpPassword(PASSWORD);
		site.def().setNumCols(2);
		// The site is put in the web database before the WebMgr runs.
		Database.singleton().webDb().put(site);
		new WebMgr(site, true).run();
		new WebMgr(site, false).run();
	}
}
