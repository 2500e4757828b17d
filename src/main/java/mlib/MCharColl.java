/*
 * A growable char buffer with two read orders: Stack pops the most recently pushed char first, and
 * Queue pops the earliest pushed char first. Both use one array that is filled from its end
 * towards its start. iPos marks the newest char, iFirstPush the oldest and iCount how many remain;
 * push keeps these three consistent, and pop in each subclass moves one of the two indices. coming
 * and toString look ahead by popping and then restoring the saved indices, which works because pop
 * never overwrites array contents.
 */
package mlib;

import java.util.Collection;

import utilt.Utility;

//-----
// abstract char collection class
//-----
public abstract class MCharColl implements Cloneable {
    //-----
    //attributes
    //-----
    protected char[]  iChars     = new     char[INCREMENT];
    protected int     iCount     = 0;
    /**
     * Index of the newest char; NONE until the first push.
     */
    protected int     iPos       = NONE;
    /**
     * Index of the oldest char still held; Queue.pop reads here and then moves it down.
     */
    protected int     iFirstPush = NONE;
    /**
     * Char returned by the latest pop of either subclass; neither clear nor restore resets it.
     */
    protected char    iLastPop   = (char) 0;
    protected boolean iSkipWhite = false;

    //-----
    //constants
    //-----
    protected static final int    NONE         = -1;
    protected static final int    INCREMENT    = 128;
    protected static final String EMPTY        = "empty collection";

    //-----
    //  state saved by coming and toString
    //-----
    private int iCountSave     = 0;
    private int iPosSave       = NONE;
    private int iFirstPushSave = NONE;

    public MCharColl(boolean skipWhitespace) {
        iSkipWhite = skipWhitespace;
    }
    public MCharColl(String str, boolean skipWhitespace) {
        this(skipWhitespace);
        push(str);
    }
    public MCharColl(MString str, boolean skipWhitespace)
         throws Exception
        {
        this(skipWhitespace);
        push(str);
    }
    public MCharColl(Collection<MString> strs, boolean skipWhitespace) {
        this(skipWhitespace);
        for (MString str : strs) {
            push(str);
        }
    }

    public void push(String str) {
        for (int i = 0; i < str.length(); i++) {
            push(str.charAt(i));
        }
    }
    public void push(MString str) {
        push(str.toString());
    }
    public boolean hasMore() {
        boolean more = false;
        if (iCount > 0) {
            more = true;
        }
        return(more);
    }
    /**
     * Only the array and the count are reset; the old indices are overwritten by the iCount == 0
     * branch of the next push.
     */
    public void clear() {
        iChars = new char[INCREMENT];
        iCount = 0;
    }
    public char lastPop() {
        return(iLastPop);
    }

    // chars are stored from the end of the array towards its start
    public void push(char chr) {
        // Skipped whitespace is not counted, so with skipping on, "a b" pushes two chars.
        if (iSkipWhite && Character.isWhitespace(chr)) {
            return;
        }
        // An empty collection starts again at the last slot, so space freed by earlier pops is
        // reused.
        if (iCount == 0) {
            iPos      = iChars.length - 1;
            iChars[iPos] = chr;
            iFirstPush   = iPos;
        }

        //-----
        // realloc if no more room
        //-----
        else if (iCount >= iChars.length || iPos <= 0) {
            char[] newChars =
              new char[iCount >= iChars.length ? iChars.length + INCREMENT : iChars.length];
            int start     = newChars.length - iCount;
            for (int i = 0; i < iCount; i++) {
                // Copies the live range in order, which puts the oldest char at the new last slot;
                // that is why iFirstPush becomes length - 1.
                newChars[start+i] = iChars[iPos+i];
            }
            iFirstPush = newChars.length - 1;
            iChars        = newChars;
            iPos          = start - 1;
            iChars[iPos]  = chr;
        }

        //-----
        // no realloc required
        //-----
        else if (iPos >= 0) {
            // The usual case: the new char goes one slot before the current newest. Pushing
            // "12345" into an empty array puts '1' at 127 and '5' at 123, leaving iPos 123 and
            // iFirstPush 127.
            iPos--;
            iChars[iPos] = chr;
        }
        iCount++;
        if (iCount == 1) {
            iFirstPush = iPos;
        }
    }
    /**
     * Pops ahead on saved indices until chr turns up and reports whether chr comes before any
     * occurrence of before. A Queue holding "123 45" asked coming('2','5') pops '1' and '2' and
     * returns true. If chr never appears, pop runs out, its exception is swallowed and the answer
     * is false. A collection with fewer than two chars always answers false.
     */
    public boolean coming(char chr, char before) {
        boolean coming = false;
        if (iCount > 1) {
            save();
            boolean charFound   = false;
            boolean beforeFound = false;
            coming = false;
            try {
                while (!charFound) {
                    char next = pop();
                    if (next == before) {
                        beforeFound = true;
                    }
                    else if (next == chr) {
                        charFound = true;
                        coming = (! beforeFound);
                    }
                }
            }
            catch (Exception xcp) {}
            // Restoring the indices puts back every char popped above, because pop only moves
            // indices.
            restore();
        }
        return(coming);
    }
    /**
     * Stops at the first non-whitespace char, which stays in the collection; on an empty
     * collection it does nothing.
     */
    public void popWhitespace() {
        boolean more = true;
        try {
            while ((hasMore()) && (more)) {
                char chr = peek();
                more = Character.isWhitespace(chr);
                if (more) {
                    pop();
                }
            }
        }
        catch (Exception xcp) {}
    }
    /**
     * Drains a lookahead copy in pop order, so a Stack lists its newest char first and a Queue its
     * oldest first, then restores the indices. The loop ends only when pop throws on empty.
     */
    public String toString() {
        save();
        MString str = new MString();
        try {
            while (true) {
                str.concat(pop());
            }
        }
        catch (Exception xcp) {}
        restore();
        return(str.toString());
    }

    /**
     * super.clone copies the index fields; the array is copied here so that pushes and pops on the
     * clone do not change this collection's chars.
     */
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
            char newChars[] = new char[iChars.length];
            for (int i = 0; i < iChars.length; i++) {
                newChars[i] = iChars[i];
            }
            ((MCharColl) clone).iChars = newChars;
        }
        catch (CloneNotSupportedException xcp) {}
        return(clone);

    }
    //-----
    //abstract methods
    //-----
    public abstract char pop()  throws Exception;
    public abstract char peek() throws Exception;

    //-----
    //private methods
    //-----
    private void save()
      { iCountSave = iCount;
        iPosSave   = iPos;
        iFirstPushSave = iFirstPush;
    }
    private void restore()
      { iCount = iCountSave;
        iPos   = iPosSave;
        iFirstPush = iFirstPushSave; }


    //-----
    // char stack
    //-----
    public static class Stack extends MCharColl {
        public static void main(String[] args) {
            try {
                Stack stack = new Stack("12345", false);
                stack.push("6789");
                for (int i = 0; i < 9; i++) {
                    System.out.println(stack.pop());
                }
                stack.push("12345");
                for (int i = 0; i < 15; i++) {
                    System.out.println(stack.pop());
                }
            }
            catch (Exception xcp) {
                System.out.println(xcp);
            }
        }

        public Stack(boolean skipWhitespace)
          {super(skipWhitespace);}
        public Stack(String str, boolean skipWhitespace) {
            super(skipWhitespace);
            push(str);
        }
        public Stack(MString str, boolean skipWhitespace)
             throws Exception
            {
            super(skipWhitespace);
            push(str);
        }
        public Stack(Collection<MString> strs, boolean skipWhitespace) {
            super(skipWhitespace);
            for (MString str : strs) {
                push(str);
            }
        }

        /**
         * Reads the newest char and moves iPos up towards the oldest; after pushing "12345", the
         * first pop yields '5'.
         */
        public char pop() throws Exception {
            if (iCount <= 0) {
                Utility.throwError(EMPTY);
            }
            char chr = iChars[iPos];
            iPos++;
            iCount--;
            iLastPop = chr;
            return(chr);
        }
        public char peek() throws Exception {
            if (iCount <= 0) {
                Utility.throwError(EMPTY);
            }
            // Returns the same char the next pop would, without moving any index.
            char chr = iChars[iPos];
            return(chr);
        }
    }

    //-----
    // char queue
    //-----
    public static class Queue extends MCharColl {
        public static void main(String[] args) {
            try {
                Queue queue = new Queue("12345", false);
                queue.push("6789");
                for (int i = 0; i < 9; i++) {
                    System.out.println(queue.pop());
                }
                queue.push("123 45");
                boolean coming = queue.coming('2', '5');
                System.out.println(coming);
                for (int i = 0; i < 15; i++) {
                    System.out.println(queue.pop());
                }
            }
            catch (Exception xcp) {
                System.out.println(xcp);
            }
        }

        public Queue(boolean skipWhitespace)
          {super(skipWhitespace);}
        public Queue(String str, boolean skipWhitespace) {
            super(skipWhitespace);
            push(str);
        }
        public Queue(MString str, boolean skipWhitespace)
             throws Exception
            {
            super(skipWhitespace);
            push(str);
        }
        public Queue(Collection<MString> strs, boolean skipWhitespace) {
            super(skipWhitespace);
            for (MString str : strs) {
                push(str);
            }
        }

        /**
         * Reads the oldest char and moves iFirstPush down towards the newest; after pushing
         * "12345", the first pop yields '1'. The slots above iFirstPush become free for the
         * compaction in push.
         */
        public char pop() throws Exception {
            if (iCount <= 0) {
                Utility.throwError(EMPTY);
            }
            char chr = iChars[iFirstPush];
            iFirstPush--;
            iCount--;
            iLastPop = chr;
            return(chr);
        }
        public char peek() throws Exception {
            if (iCount <= 0) {
                Utility.throwError(EMPTY);
            }
            return(iChars[iFirstPush]);
        }
    }
}
