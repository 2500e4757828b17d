package unoofc;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.Desktop;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
* The LibreOffice office process used by this package. On first use a headless office is started
* (program "soffice" found in $UNO_PATH, on the PATH or in the usual install folders) with a private
* user profile, and connected to through a local socket. It is terminated when the JVM exits.
*/
final class OOffice
{
	/** Seconds to wait for a started office to accept the connection. */
	static final int START_TIMEOUT = 90;


	/**
	 * synchronized so that concurrent first calls cannot start two offices.
	 */
	static synchronized OOffice singleton()
		throws Exception
	{
		if (Singleton != null)
			{
			try
				{
				// A call over a closed bridge throws DisposedException, and a new office is then
				// started.
				Singleton.iDesktop.getCurrentComponent();	// still connected?
				}
			catch (DisposedException e)
				{
				Singleton = null;
				}
			}
		if (Singleton == null)
			Singleton = new OOffice();
		return Singleton;
	}


	/** The remote component context of the office. */
	XComponentContext context()
	{
		return iContext;
	}


	/**
	* Loads url into a new hidden document. With asTemplate the document is an untitled copy.
	*/
	XComponent load(String url, boolean asTemplate)
		throws Exception
	{
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, iDesktop);
		XComponent doc = loader.loadComponentFromURL(url, "_blank", 0,
			OUtil.props("AsTemplate", asTemplate, "Hidden", true));
		if (doc == null)
			throw new Exception("LibreOffice could not load " + url);
		return doc;
	}


	private OOffice()
		throws Exception
	{
		String soffice = findOffice();
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the office can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0))
			{
			port = socket.getLocalPort();
			}
		// The profile is private per OS user, so the user's own office settings are not used or
		// locked.
		String profile = new File(System.getProperty("java.io.tmpdir"),
			"unoofc-profile-" + System.getProperty("user.name")).getAbsolutePath();
		ProcessBuilder builder = new ProcessBuilder(soffice,
			"-env:UserInstallation=" + OUtil.urlFromPath(profile),
			"--headless", "--invisible", "--nologo", "--nodefault", "--norestore", "--nolockcheck",
			"--accept=socket,host=127.0.0.1,port=" + port + ";urp;");
		builder.redirectErrorStream(true);
		// The output is discarded, so a full pipe can never block the office.
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		iProcess = builder.start();

		// Connect in a daemon thread: the bridge threads it starts inherit the daemon state and do
		// not keep the JVM from exiting.
		Object[] result = new Object[1];
		Thread thread = new Thread(() ->
			{
			try
				{
				result[0] = connect(soffice, port);
				}
			catch (Throwable e)
				{
				result[0] = e;
				}
			}, "unoofc connect");
		thread.setDaemon(true);
		thread.start();
		// The thread exists only for its daemon state; the caller still waits for the result.
		thread.join();
		// Exception is tested first, since every Exception is also a Throwable; other Throwables
		// are wrapped.
		if (result[0] instanceof Exception)
			{
			// The process is stopped before throwing, so a failed start does not leave it running.
			stop();
			throw (Exception)result[0];
			}
		if (result[0] instanceof Throwable)
			{
			stop();
			throw new Exception((Throwable)result[0]);
			}
		Object context = result[0];
		iContext = UnoRuntime.queryInterface(XComponentContext.class, context);
		iDesktop = Desktop.create(iContext);
		// The office is terminated when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
	}


	/** Connects to the started office, retrying while it starts up. */
	private Object connect(String soffice, int port)
		throws Exception
	{
		XComponentContext local = Bootstrap.createInitialComponentContext(null);
		XUnoUrlResolver resolver = UnoUrlResolver.create(local);
		String unoUrl = "uno:socket,host=127.0.0.1,port=" + port + ";urp;StarOffice.ComponentContext";
		// Polling every 250 ms gives about 360 attempts before the deadline.
		long end = System.currentTimeMillis() + (START_TIMEOUT * 1000L);
		while (true)
			{
			try
				{
				return resolver.resolve(unoUrl);
				}
			catch (NoConnectException e)
				{
				// Exit code 0 means the request was handed to an office already running on the
				// same profile, which then accepts the connection.
				if (!iProcess.isAlive() && iProcess.exitValue() != 0)
					throw new Exception(soffice + " ended with exit code " + iProcess.exitValue());
				if (System.currentTimeMillis() > end)
					throw new Exception("LibreOffice (" + soffice + ") did not start within "
						+ START_TIMEOUT + " seconds");
				Thread.sleep(250);
				}
			}
	}


	/** Terminates the office process. */
	private void stop()
	{
		try
			{
			if (iDesktop != null)
				iDesktop.terminate();
			}
		catch (Exception e)
			{
			// The connection closes while the office terminates.
			}
		try
			{
			// destroyForcibly alone does not end child processes, so the descendants are killed as
			// well.
			if (!iProcess.waitFor(10, TimeUnit.SECONDS))
				{
				iProcess.descendants().forEach(ProcessHandle::destroyForcibly);
				iProcess.destroyForcibly();
				}
			}
		catch (InterruptedException e)
			{
			iProcess.destroyForcibly();
			}
	}


	/** Returns the path of the office program. */
	private static String findOffice()
		throws Exception
	{
		boolean windows = System.getProperty("os.name").startsWith("Windows");
		String name = windows ? "soffice.exe" : "soffice";
		ArrayList<String> dirs = new ArrayList<>();
		String unoPath = System.getenv("UNO_PATH");
		// UNO_PATH is searched first, then PATH, then the usual install folders; the first
		// executable match wins.
		if (unoPath != null)
			dirs.add(unoPath);
		String path = System.getenv("PATH");
		if (path != null)
			for (String dir : path.split(File.pathSeparator))
				dirs.add(dir);
		if (windows)
			{
			dirs.add("C:\\Program Files\\LibreOffice\\program");
			dirs.add("C:\\Program Files (x86)\\LibreOffice\\program");
			}
		else
			{
			dirs.add("/Applications/LibreOffice.app/Contents/MacOS");
			dirs.add("/usr/lib/libreoffice/program");
			dirs.add("/usr/lib64/libreoffice/program");
			dirs.add("/opt/libreoffice/program");
			dirs.add("/usr/local/lib/libreoffice/program");
			dirs.add("/snap/bin");
			}
		for (String dir : dirs)
			{
			File file = new File(dir, name);
			// This skips folders named soffice and files that cannot be run.
			if (file.isFile() && file.canExecute())
				return file.getAbsolutePath();
			}
		throw new Exception("LibreOffice not found: install it and put " + name
			+ " on the PATH or set UNO_PATH to its program folder");
	}


	private static OOffice Singleton = null;

	private final Process iProcess;
	/**
	 * These stay null until connected; stop() relies on that.
	 */
	private XComponentContext iContext = null;
	private XDesktop iDesktop = null;
}
