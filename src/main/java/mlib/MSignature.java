package mlib;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The signature class is for holding a command signature.  This is something
 * like the string in your program ", filter clean", and so on.  It's used
 * mainly for looking up objects based on signatures that contain multiple
 * words that should not be delimited, for example "elevators off", and 
 * "lighting off" vs just "off".<BR>
 */
public class MSignature implements Cloneable {
	/**
	 * Tokens are the key words in the signature.  
	 */
	private LinkedList<String> iTokens = new LinkedList<String>();

	public MSignature() { }
	
	public MSignature(String cmdStr) {
		add(cmdStr);
	}
	
	//-----------
	// Methods
	//-----------
	
	/**
	 * Adds tokens to the signature.
	 * @param cmdStr the tokens to add, space-delimited; so you can say "a b c" and
	 * "a", "b", and "c" will be added.
	 */
	public void add(String cmdStr) {
		// Tokens are stored in lower case, so hasToken and remove also match case-insensitively.
		mlib.MString work = new mlib.MString(cmdStr.toLowerCase());
		// Now we can fetch the tokens
		LinkedList<MString> tokens = work.tokenize(" ", false);
		for (MString aToken : tokens) {
			iTokens.add(aToken.toString());
		}
	}
	
	/**
	 * Adds all the tokens in the sig object to this object.
	 */
	public void add(MSignature sig) {
		// Duplicates are kept; adding the same word twice stores it twice.
		iTokens.addAll(sig.iTokens);
	}
	
	/**
	 * Returns true if the passed in token exists in this signature object.
	 */
	public boolean hasToken(String text) {
		boolean has = false;
		Iterator<String> iter = iTokens.iterator();
		while (!has && iter.hasNext()) {
			String token = iter.next();
			if (token.equalsIgnoreCase(text))
				has = true;
		}
		return has;
	}
	
	/**
	 * Removes the token specified from the signature.
	 */
	public boolean remove(String text) {
		boolean removed = false;
		Iterator<String> iter = iTokens.iterator();
		while (!removed && iter.hasNext()) {
			String token = iter.next();
			removed = token.equalsIgnoreCase(text);
			if (removed)
				iter.remove();
		}
		return removed;
	}
	
	/**
	 * Tests whether the object is the same as another
	 */
	public boolean equals(MSignature otherSig) {
		boolean equals = false;
		// Must have same number of tokens
		if (this.numTokens() == otherSig.numTokens()) {
			// Go through all of them, and see if each is present in the other object
			equals = true;
			Iterator<String> iter = otherSig.iTokens.iterator();
			while (equals && iter.hasNext()) {
				equals = this.hasToken(iter.next());
			}
		}		
		return equals;
	}
	
	/**
	 * Returns the number of tokens.
	 */
	public int numTokens() {
		return iTokens.size();
	}
	
	public String[] tokens() {
		String tokens [] = iTokens.toArray(new String [0]);
		return tokens;
	}
	
	// Clone
	public Object clone()
	{
		MSignature copy = null;
		try
		{
			copy = (MSignature)super.clone();
			// A new list is made so the clone and the original do not share tokens; the strings
			// themselves are shared.
			copy.iTokens = new LinkedList<String>();
			Iterator<String> iter = iTokens.iterator();
			while (iter.hasNext()) {
				String token = iter.next();
				copy.iTokens.add(token);
			}
			return copy;
			}
		catch(CloneNotSupportedException e)
		{
			return copy;
		}
	}

	public String toString() {
		mlib.MString str = new mlib.MString();
		Iterator<String> iter = iTokens.iterator();
		while (iter.hasNext()) {
			String token = iter.next();
			str.concat(token + ' ');
		}
		// Removes the trailing space added after the last token; an empty signature gives "".
		str.trimWhitespaceTail();
		return str.toString();
	}
}
