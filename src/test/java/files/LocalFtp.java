package files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on 127.0.0.1:21 (the port FtpServer.Parms implies) with one user whose
 * home folder is a local folder. If the port is busy (another test's server), start waits for it.
 */
public class LocalFtp {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 21;

	private final org.apache.ftpserver.FtpServer iServer;

	private LocalFtp(org.apache.ftpserver.FtpServer server) {
		iServer = server;
	}

	/**
	 * Starts a server whose user may read and write below root (made if missing).
	 */
	public static LocalFtp start(File root, String user, String password) throws Exception {
		root.mkdirs();
		// Tries for up to two minutes (120000 ms), once every 200 ms.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			// Each try builds a new server; a failed one is stopped before the next.
			org.apache.ftpserver.FtpServer server = create(root, user, password);
			try {
				server.start();
				return new LocalFtp(server);
			} catch (Exception xcp) { // port busy
				server.stop();
				if (System.currentTimeMillis() > end) {
					// Past the deadline, the last start failure is thrown as it is.
					throw xcp;
				}
				Thread.sleep(200);
			}
		}
	}

	private static org.apache.ftpserver.FtpServer create(File root, String user, String password)
			throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(PORT);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// Passwords are kept and compared as given, so the plain password passed in logs in.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		factory.setUserManager(users.createUserManager());
		BaseUser base = new BaseUser();
		base.setName(user);
		base.setPassword(password);
		// An absolute path, so the home folder does not depend on the server's working folder.
		base.setHomeDirectory(root.getAbsolutePath());
		List<Authority> auths = new ArrayList<Authority>();
		// Without this authority the user could only read below root.
		auths.add(new WritePermission());
		base.setAuthorities(auths);
		factory.getUserManager().save(base);
		return factory.createServer();
	}

	public void stop() {
		iServer.stop();
	}
}
