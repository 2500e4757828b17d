/*
 * Tracks how many times each album has been viewed, kept separately for each user. UserData holds
 * one user's per-album counts and orders itself by total viewings. The nested Database maps user
 * ids to UserData records and sums their counts. Both are Serializable, and Database's main writes
 * an empty database to bpv.dat in the user's home directory.
 */
package bpv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.TreeMap;

import minstall.Installation;

import mlib.MLogging;

class UserData
implements Comparable<UserData>, Serializable
{
    private String iUserId = null;
    private Date iLastUse = null;
    /**
     * Maps album name to its viewing count; an album never viewed has no entry rather than a zero.
     */
    private TreeMap<String,Integer> iViewings = new TreeMap<String,Integer>();


    /**
     * Stores the given date's string form as the user id and stamps last use with the current
     * time.
     */
    UserData(Date userId)
    {
        iUserId = userId.toString();
        iLastUse = new Date();
    }


    void setLastUse(Date date)
    {
        iLastUse = date;
    }


    /**
     * A missing album counts as 0, so the first call for an album stores and returns 1.
     */
    int incViewings(String album)
    {
        Integer count = iViewings.get(album);
        int newCount = ((count == null ? 0 : count) + 1);
        iViewings.put(album, newCount);
        return newCount;
    }


    boolean equals(UserData data)
    {
        if (compareTo(data) == 0)
            return true;
        return false;
    }


    int albumViewings(String name)
    {
        return iViewings.get(name);
    }


    int totalViewings()
    {
        int total = 0;
        for (String album : iViewings.keySet())
            total += albumViewings(album);
        return total;
    }


    /**
     * Orders records by total viewings across all albums; totals 5 and 3 give 2, so this record
     * sorts after the other.
     */
    public int compareTo(UserData data)
    {
        return totalViewings() - data.totalViewings();
    }


    public String toString()
    {
        String str = iUserId+","+iLastUse+","+totalViewings();
        return str;
    }



    public static class Database 
    implements Serializable
    {
        /**
         * Keyed by user id, so records are kept in id order.
         */
        private TreeMap<String,UserData> iDb = 
            new TreeMap<String,UserData>();
        static final String FILENAME = "bpv.dat";


        // Writes an empty database file to the user's home directory.
        public static void main(String[] args)
        {
            ObjectOutputStream out = null;
            try {
                Database db = new Database();
                String path = (System.getProperty("user.home")+
                               File.separator+FILENAME);
                out = new ObjectOutputStream(new FileOutputStream(path));
                out.writeObject(db);
            }
            catch(Exception xcp) { 
                System.out.println(xcp); 
            }
            finally {
                try { out.close(); }
                catch(Exception xcp) { 
                }
            }
        }


        void add(String userId)
        {
            Installation install = Installation.singleton();
            UserData data = new UserData(install.date());
            // Putting an id already present replaces its record, which starts its counts over.
            iDb.put(userId, data);
        }


        int numUsers()
        {
            return iDb.keySet().size();
        }


        UserData userData(String userId)
        {
            return iDb.get(userId);
        }


        int totalViewings()
        {
            int total = 0;
            for (UserData data : iDb.values())
                total += data.totalViewings();
            return total;
        }
        

        /**
         * Expects userId to have been added first; returns that user's new count for the album.
         */
        int incCount(String userId, String album)
        {
            UserData data = iDb.get(userId);
            int newCount = data.incViewings(album);
            return newCount;
        }


        void list(MLogging logger)
        {
        }


        /**
         * Both figures are recomputed on each call by walking every user's album counts.
         */
        public String toString()
        {
            String str = (numUsers()+" users, "+
                          totalViewings()+" viewings");
            return str;
        }

    }

}
