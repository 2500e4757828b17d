package testutil;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: the working folder (target/testwork, see the pom) made a fresh copy of the
 * installation folder, with user.home an empty folder inside it.
 */
public class Fixture {
	public static File work() {
		// The JVM's current folder; the tests rely on the pom starting them in target/testwork.
		return new File("").getAbsoluteFile();
	}

	public static File home() {
		return new File(work(), "home");
	}

	/**
	 * Empties the working folder, copies the installation folder's files into it and points
	 * user.home at an empty home folder inside it.
	 */
	public static File freshInstall() throws IOException {
		File work = work();
		// The working folder must exist; listFiles gives null otherwise.
		for (File file : work.listFiles()) {
			deleteTree(file);
		}
		// Files.copy does not replace existing targets, so the folder is emptied first. Needs the
		// install.src property.
		copyTree(new File(System.getProperty("install.src")), work);
		home().mkdirs();
		// runJava passes this user.home on to child JVMs.
		System.setProperty("user.home", home().getPath());
		return work;
	}

	public static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File file : from.listFiles()) {
				copyTree(file, new File(to, file.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	public static void deleteTree(File file) {
		// listFiles is null for plain files, which ends the recursion; children go first because
		// File.delete fails on a non-empty folder.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	/**
	 * Starts a main class of the suite in its own JVM, in the working folder and with this
	 * user.home; gives its output once it ends (or is ended after the timeout).
	 */
	public static String runJava(int timeoutSecs, String input, String mainClass, String... args)
			throws Exception {
		return runJava(timeoutSecs, input, new String[0], mainClass, args);
	}

	public static String runJava(int timeoutSecs, String input, String[] jvmArgs, String mainClass,
			String... args) throws Exception {
		// Never done early: runs until the program exits or the timeout passes.
		return runUntil(() -> false, timeoutSecs, input, jvmArgs, mainClass, args);
	}

	/**
	 * As runJava, but ends the program (SIGTERM, so its shutdown hooks run) as soon as the
	 * condition holds.
	 */
	public static String runUntil(BooleanSupplier done, int timeoutSecs, String input,
			String[] jvmArgs, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Duser.home=" + System.getProperty("user.home"));
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Output goes to a file, not a pipe, since nothing reads while polling; stderr is merged
		// into it.
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(work()).redirectErrorStream(true);
		File out = File.createTempFile("run", ".txt");
		builder.redirectOutput(out);
		Process proc = builder.start();
		if (input != null) {
			proc.getOutputStream().write(input.getBytes());
		}
		// Closed even without input, so a child reading stdin sees end of input instead of
		// blocking.
		proc.getOutputStream().close();
		// 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + timeoutSecs * 1000L;
		while (proc.isAlive() && !done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		proc.destroy();
		// Waits so the output file is complete, and shutdown hooks have run, before it is read.
		proc.waitFor(30, TimeUnit.SECONDS);
		String text = read(out);
		out.delete();
		return text;
	}

	/**
	 * Waits until the event queue has handled what is queued now, and a little longer for work
	 * that other threads queue.
	 */
	public static void settle(long millis) throws Exception {
		// Must not run on the event dispatch thread, where invokeAndWait throws.
		EventQueue.invokeAndWait(() -> { });
		Thread.sleep(millis);
		EventQueue.invokeAndWait(() -> { });
	}
}
