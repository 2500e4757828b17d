/*
 * Abstract base for an FTP client that knows one host's quirks. Subclasses supply connect, object
 * and file transfer, listing and folder operations, while this class keeps the state they share.
 * That state is the connection Parms, a logger, a connected flag that subclasses set, registered
 * Listeners, a retry count, and a hold count with a transfer budget. The hold count decides when
 * the link may drop: setting it to zero disconnects a live connection, and disconnectIfNotHeld
 * disconnects only at zero. Parms stores host, folder, user and password as MString values that
 * can be ciphered with one shared MEncrypter.
 */
package files;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

import mlib.MEncrypter;
import mlib.MLogger;
import mlib.MLogging;
import mlib.MString;
import mlib.MWildcard;

/**
 * A FtpServer "knows how" to use and idiosyncrasies of a particular FTP host to
 * which you are connecting.
 */
abstract public class FtpServer {

   // connection parms
   private Parms iParms = new Parms();
   /**
    * Starts as a no-op logger so log calls work before setLogger is called.
    */
   private MLogging iLogger = new MLogger.Empty();
   private boolean iConnected = false;
   private int iHoldCount = 0;
   /**
    * Transfers counted against iHoldCount by incTransferCount; only resetTransferCount sets it
    * back to zero.
    */
   private int iTransferCount = 0;
   /**
    * Retry count handed to subclasses through numTries; this class does not loop on it.
    */
   private int iNumTries = 3;
   /**
    * Subclasses can reach this list directly to fire connected and disconnected; adding and
    * removing go through addListener and removeListener.
    */
   protected LinkedList<Listener> iListeners = new LinkedList<Listener>();

   /**
    * One cipher instance shared by every Parms, used when ciphering on write and on read.
    */
   private static final MEncrypter Enc = new MEncrypter(192829837423991L);

   protected static final String NOCONN = "Unable to connect to server";
   protected static final String TEMPFILE = "ftptemp.dat";
   protected static final int TIMEOUTMS = 10000; // 10 sec

   /**
    * Static, so putDefaultHoldCount changes the value that defaultHoldCount returns to every
    * caller in the program.
    */
   private static int DefHoldCount = 50;

   public static int defaultHoldCount() {
      return DefHoldCount;
   }

   public static void putDefaultHoldCount(int count) {
      DefHoldCount = count;
   }

   /**
    * Listener to notify when connection status changes
    */
   public static interface Listener {

      void connected();

      void disconnected();
   }

   /**
    * Parms for connecting to an ftp host. This is a convenience class (struct).
    */
   public static class Parms implements Serializable {

      private MString iHostName = null;
      private MString iFolder = null;
      private MString iUserName = null;
      private MString iPassword = null;

      static final long serialVersionUID = -6008256252585756980L;

      public static Parms stuParms() {

         Parms parms = new Parms("ftp.school.example", "student1@school.example",
                 "STUDENT_PASSWORD", "coursefolder");
         return parms;
      }

      public static Parms instrParms() {

         Parms parms = new Parms("ftp.school.example", "instructor@school.example",
                 "INSTRUCTOR_PASSWORD", "coursefolder");
         return parms;
      }

      /**
       * An 8-character password is shifted before it is stored: the first character's code drops
       * by 3 and every other character's code drops by 1. Passwords of any other length are kept
       * as given.
       */
      public Parms(String hostName, String userName, String password,
              String folder) {

         iUserName = new MString(userName);
         iHostName = new MString(hostName);

         if (password.length() == 8) {
            MString work = new MString();
            for (int i = 0; i < password.length(); i++) {
               int offset = 1;
               if (i == 0) {
                  offset = 3;
               }
               int chr = password.charAt(i);
               chr = chr - offset;
               work.concat((char) chr);
            }
            password = work.toString();
         }
         iPassword = new MString(password);
         iFolder = new MString(folder);
      }

      public String folder() {
         return iFolder.toString();
      }

      public String hostName() {
         return iHostName.toString();
      }

      public String password() {
         return iPassword.toString();
      }

      public String userName() {
         return iUserName.toString();
      }

      public void setUserName(String name) {
         iUserName = new MString(name);
      }

      /**
       * Ciphers all four fields in place, replacing each MString's contents.
       */
      public void cipher(MEncrypter enc) {
         iHostName.cipher(enc);
         iFolder.cipher(enc);
         iPassword.cipher(enc);
         iUserName.cipher(enc);
      }

      /**
       * Ciphers this object's own fields before writing them, so the object still holds the
       * ciphered values after the call.
       */
      public void writeObject(ObjectOutputStream out) throws IOException {
         cipher(Enc);
         out.defaultWriteObject();
      }

      /**
       * Reads the default fields first, then runs the same cipher over them.
       */
      public void readObject(ObjectInputStream in) throws IOException,
              ClassNotFoundException {
         in.defaultReadObject();
         cipher(Enc);
      }

      public void clearCache() {
      }

      public String toString() {
         String str = folder() + "," + hostName() + "," + password() + ","
                 + userName();
         return str;
      }

      private Parms() {
      }
   }

   /**
    * A null logger is ignored, so iLogger is never null.
    */
   public void setLogger(MLogging logger) {
      if (logger != null) {
         iLogger = logger;
      }
   }

   public MLogging logger() {
      return iLogger;
   }

   public void setParms(Parms parms) {
      iParms = parms;
   }

   public Parms parms() {
      return iParms;
   }

   public boolean isConnected() {
      return iConnected;
   }

   public void setConnected(boolean conn) {
      iConnected = conn;
   }

   /**
    * Returns hold count. The connection will be maintained unless the hold
    * count has been released.
    */
   public int holdCount() {
      return iHoldCount;
   }

   /**
    * Sets hold count. If the connection is held, a connection will be
    * maintained until a holds are released (count == 0)
    */
   public void setHoldCount(int count) throws Exception {
      // A non-zero count only stores the value and logs nothing. Zero disconnects and logs
      // "Released hold" when connected; otherwise it logs the new count.
      iHoldCount = count;
      if (iHoldCount == 0) {
         if (isConnected()) {
            disconnect();
            iLogger.writeln("Released hold", false);
         } else {
            iLogger.writeln("Set connection hold to " + count, false);
         }
      }
   }

   public void resetTransferCount() {
      iTransferCount = 0;
   }

   public boolean incTransferCount(int increment) {
      // Adds only if the total stays within the hold count. For example, with a hold of 50 and 48
      // transfers done, an increment of 3 gives 51, so it returns false and the count stays at 48.
      boolean result = (iTransferCount + increment) <= iHoldCount;
      if (result) {
         iTransferCount += increment;
      }
      return result;
   }

   public int numTries() {
      return iNumTries;
   }

   public void setNumTries(int numTries) {
      iNumTries = numTries;
   }

   /**
    * Disconnects unless the connection is held
    */
   public void disconnectIfNotHeld() {

      if (holdCount() == 0) {
         try {
            disconnect();
         } catch (Exception e) { // already disconnected
         }
      }
   }

   public void addListener(Listener lis) {
      iListeners.add(lis);
   }

   public void removeListener(Listener lis) {
      iListeners.remove(lis);
   }

   public abstract void connect() throws Exception;

   public abstract Object readObj(String path, boolean compressed)
           throws Exception;

   public abstract Object readGzipObjHttp(String url) throws Exception;

   public abstract void uploadObj(String path, Object obj, boolean compressed) throws Exception;

   public abstract void downloadFile(String hostPath, String localPath)
           throws Exception;

   /**
    * @return number of files successfully downloaded
    */
   public abstract int downloadFolder(String hostPath, String localPath)
           throws Exception;

   public abstract void uploadFile(String hostPath, String localPath)
           throws Exception;

   /**
    * @return number of files successfully uploaded
    */
   public abstract int uploadFolder(String hostPath, String localPath)
           throws Exception;

   /**
    * Returns null if file does not exist
    */
   public abstract FileInfo fileExists(String path) throws Exception;

   public abstract LinkedList<FileInfo> files(Filesystem.ApacheFtp fs,
           String folder, LinkedList<MWildcard> excludes) throws Exception;

   public abstract void mkdir(String path) throws Exception;

   public abstract void renameFile(String oldName, String newName)
           throws Exception;

   public abstract void deleteFile(String path) throws Exception;

   public abstract void deleteFolder(String path) throws Exception;

   public abstract long fileSize(String path) throws Exception;

   public abstract void disconnect();
}
