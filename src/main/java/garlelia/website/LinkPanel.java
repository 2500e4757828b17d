/*
 * Tracks a page count and the current page, and renders navigation links between album pages. Page
 * 0 is named bpm.html and page n is pagen.html.
 */
package garlelia.website;

import java.util.Collection;
import java.util.LinkedList;

import mlib.MString;

public class LinkPanel {

	private int iNumLinks = 0;
	private int iCurLink = 0;

	public static final String PAGEFILENAME = "page";
	
	public LinkPanel (int numLinks) {
		iNumLinks = numLinks;
	}
	
	public int numLinks () {return iNumLinks;}
	
	public int curLink () {return iCurLink;}
	
	public void setCurLink (int linkNum) {
		iCurLink = linkNum;
	}
	
	/**
	 * E.g. linkPageName(0) gives "bpm.html" and linkPageName(3) gives "page3.html".
	 */
	public String linkPageName (int linkNum) {
		String name = "bpm.html";
		if (linkNum > 0)
			name = PAGEFILENAME + linkNum + ".html";
		return name;
	}

	/**
	 * For 3 pages with current page 1: prev to bpm.html, numbered links 1 to 3, then next to
	 * page2.html. Prev is left out on the first page and next on the last.
	 */
	public Collection<String> html () {
		LinkedList<String> lines = new LinkedList<String>();
		if (iCurLink > 0) {
			int prev = iCurLink - 1;
			lines.add("<a href=\"" + linkPageName(prev) + "\">prev</a>");
		}
		for (int i = 0; i < iNumLinks; i++)
			lines.add("<a href=\"" + linkPageName(i) + "\">" + (i+1) + "</a>");
		if (iCurLink < iNumLinks-1) {
			int next = iCurLink + 1;
			lines.add("<a href=\"" + linkPageName(next) + "\">next</a>");
		}
		return lines;
	}

	/**
	 * The same links as html(), joined into one string with CRLF after every link except the final
	 * next link.
	 */
	public MString htmlx () {
		MString html = new MString();
		if (iCurLink > 0) {
			int prev = iCurLink - 1;
			html.concat("<a href=\"" + linkPageName(prev) + "\">prev</a>" + "\r\n");
		}
		for (int i = 0; i < iNumLinks; i++) {
			html.concat("<a href=\"" + linkPageName(i) + "\">" + (i+1) + "</a>" + "\r\n");
		}
		if (iCurLink < iNumLinks-1) {
			int next = iCurLink + 1;
			html.concat("<a href=\"" + linkPageName(next) + "\">next</a>");
		}
		return html;
	}
}
