/*
 * Holds named collections of comparable values that keep a running minimum and maximum as values
 * arrive. Two nested classes implement the interface: Set keeps values sorted and distinct in a
 * TreeSet, while List keeps insertion order and duplicates in a LinkedList. In both, every add
 * overload goes through add(T), which updates the bounds before storing the value. Both can
 * intersect with another Dataset by equality and print themselves line by line to an MLogging
 * logger.
 */
package math;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import mlib.MLogging;

import utilt.Utility;

public interface Dataset<T extends Comparable<T>> {
    public String name();

    public void add(T obj);

    public void add(Collection<T> o);

    public void add(Dataset<T> o);

    public int size();

    public T min();

    public T max();

    public Collection<T> intersection(Dataset<T> set);

    public Collection<T> objects();

    public Iterator<T> iterator();

    public void write(MLogging logger);

    /**
     * Sorted, distinct variant: the TreeSet orders by compareTo and drops a value that compares
     * equal to one it already holds, so size() counts distinct values.
     */
    public static class Set<T extends Comparable<T>>
            implements Dataset<T>, Serializable {
        private String iName = null;
        /**
         * Both bounds stay null until the first add, so an empty set returns null from min() and
         * max().
         */
        private T iMin = null;
        private T iMax = null;
        private TreeSet<T> iObjects = new TreeSet<T>();
        private static final long serialVersionUID = -1178043256306022831L;

        public Set(String name) {
            iName = name;
        }

        public String name() {
            return iName;
        }

        /**
         * The first object sets both min and max, and later ones move only the bound they cross.
         */
        public void add(T obj) {
            if (iMin == null) {
                iMin = obj;
                iMax = obj;
            } else if (obj.compareTo(iMin) < 0)
                iMin = obj;
            else if (obj.compareTo(iMax) > 0)
                iMax = obj;
            iObjects.add(obj);
        }

        /**
         * Bulk adds pass each object through add(T), so min() and max() stay current.
         */
        public void add(Collection<T> objs) {
            Iterator<T> iter = objs.iterator();
            while (iter.hasNext())
                add(iter.next());
        }

        public void add(Dataset<T> dataset) {
            Iterator<T> iter = dataset.iterator();
            while (iter.hasNext())
                add(iter.next());
        }

        public int size() {
            return iObjects.size();
        }

        public T min() {
            return iMin;
        }

        public T max() {
            return iMax;
        }

        public Iterator<T> iterator() {
            return iObjects.iterator();
        }

        public Collection<T> objects() {
            // Returns the backing TreeSet itself, so values added through it skip the min and max
            // update in add(T).
            return iObjects;
        }

        /**
         * Keeps each value of this set that equals some value of the other dataset, checked with
         * equals rather than compareTo. The inner loop stops at the first match, so each value
         * here appears at most once, and the cost grows with the product of both sizes.
         */
        public Collection<T> intersection(Dataset<T> set) {
            LinkedList<T> inter = new LinkedList<T>();
            for (T thisObj : iObjects) {
                for (T setObj : set.objects()) {
                    if (thisObj.equals(setObj)) {
                        inter.add(thisObj);
                        break;
                    }
                }
            }
            return inter;
        }

        /**
         * Skips size/2 values in sorted order and returns the next one: for 5 values it returns
         * the third, and for 4 values the third smallest, the upper of the middle pair. On an
         * empty set the final next() throws NoSuchElementException.
         */
        public T median() {
            int count = iObjects.size() / 2;
            Iterator<T> iter = iterator();
            while (iter.hasNext() && (count-- > 0))
                iter.next();
            T median = iter.next();
            return median;
        }

        /**
         * Writes one header line with the name and count, then each value on its own line in
         * sorted order.
         */
        public void write(MLogging logger) {
            String msg = Utility.objPrefix(this) +
                    name() + ", " + size() + " points";
            logger.writeln(msg, false);
            for (T thisObj : iObjects) {
                logger.writeln(thisObj.toString(), false);
            }
        }
    }

    /**
     * Insertion-ordered variant that keeps duplicates, so size() counts every add.
     */
    public static class List<T extends Comparable<T>>
            implements Dataset<T>, Serializable {
        private String iName = null;
        private T iMin = null;
        private T iMax = null;
        private LinkedList<T> iObjects = new LinkedList<T>();
        private static final long serialVersionUID = -1178043256306022831L;

        public List(String name) {
            iName = name;
        }

        public String name() {
            return iName;
        }

        public void add(T obj) {
            if (iMin == null) {
                iMin = obj;
                iMax = obj;
            } else if (obj.compareTo(iMin) < 0)
                iMin = obj;
            else if (obj.compareTo(iMax) > 0)
                iMax = obj;
            iObjects.add(obj);
        }

        /**
         * As in Set, bulk adds go through add(T) for the min and max tracking.
         */
        public void add(Collection<T> objs) {
            Iterator<T> iter = objs.iterator();
            while (iter.hasNext())
                add(iter.next());
        }

        public void add(Dataset<T> dataset) {
            Iterator<T> iter = dataset.iterator();
            while (iter.hasNext())
                add(iter.next());
        }

        public int size() {
            return iObjects.size();
        }

        public T min() {
            return iMin;
        }

        public T max() {
            return iMax;
        }

        public Iterator<T> iterator() {
            return iObjects.iterator();
        }

        public Collection<T> objects() {
            // Returns the backing LinkedList itself, so adding through it bypasses the bounds
            // tracking.
            return iObjects;
        }

        /**
         * Uses the same equals-based matching as Set, but each duplicate here matches on its own:
         * this list [a, a, b] against [a, a] yields [a, a], because break only ends the scan of
         * the other dataset.
         */
        public Collection<T> intersection(Dataset<T> set) {
            LinkedList<T> inter = new LinkedList<T>();
            for (T thisObj : iObjects) {
                for (T setObj : set.objects()) {
                    if (thisObj.equals(setObj)) {
                        inter.add(thisObj);
                        break;
                    }
                }
            }
            return inter;
        }

        public void write(MLogging logger) {
            String msg = Utility.objPrefix(this) +
                    name() + ", " + size() + " points";
            logger.writeln(msg, false);
            for (T thisObj : iObjects) {
                logger.writeln(thisObj.toString(), false);
            }
        }
    }
}
