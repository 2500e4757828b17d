/*
 * Holds a tree of HelpNode objects wrapped in Swing DefaultMutableTreeNodes, plus a title-keyed
 * map that add and node use to reach tree nodes directly. The constructor and repeated add calls
 * build the tree, and each parent must be added before its children. readZip restores the tree by
 * Java deserialization from the TREEFILENAME entry of a zip. It then reads each node's image from
 * the entry named by that node's imageFileName, which are the names writeZip lists. byDepth and
 * byBreadth flatten the tree into lists that the search, count and image-loading methods walk.
 */
package help;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import mlib.MLogging;

import utilt.Showable;
import utilt.Utility;
import utilt.ZipHandler;

/**
 Represents a set of nodes, which can be zipped and unzipped.
 Required for contents listing.
 */
public class HelpTree implements Serializable, Showable {
/**
 Percent width or height of image panel vs. full panel.
 */
public static int imagePc(){
	// Gives 50, or 40 when Utility.widescreen() is true.
	int pc = 50;
	if(Utility.widescreen())pc -= 10;
	return pc;}

public static HelpTree readZip(File zipPath) throws Exception {
	// The zip stays open until loadImages has read each image from its entries, and is closed only
	// after that.
	ZipFile zipFile = new ZipFile(zipPath);
	ZipEntry entry = zipFile.getEntry(TREEFILENAME);
	InputStream stream = zipFile.getInputStream(entry);
	ObjectInputStream in = new ObjectInputStream(stream);
	HelpTree tree = (HelpTree)in.readObject();
	in.close();
	tree.loadImages(zipFile);
	zipFile.close();
	return tree;
	}

/**
 * Tries path first as given, which getResourceAsStream resolves relative to toUse's package, then
 * with a leading slash from the classpath root. For example, "help/helptree.dat" becomes
 * "/help/helptree.dat". Any exception is printed and null is returned, and no images are loaded
 * here.
 */
public static HelpTree readResource(Class<?> toUse, String path)throws Exception{
	HelpTree tree= null;
	InputStream in = null;
	try{
		System.out.println(path);
		in = toUse.getResourceAsStream(path);
		if(in==null){
			path = "/"+path;
			System.out.println(path);
			in = toUse.getResourceAsStream(path);
			}
		ObjectInputStream objIn = new ObjectInputStream(in);
		tree = (HelpTree)objIn.readObject(); }
	catch(Exception xcp){ System.out.println(xcp);}
	finally{
		if(in != null) in.close();
		}
	return tree;
	}

public HelpTree(HelpNode root) {
	iRoot = new DefaultMutableTreeNode(root);
	iNodes.put(root.title(), iRoot);
	}

public DefaultMutableTreeNode root() { return iRoot; }

/**
 * Loads the node's image, then finds the parent by title; an unknown parent throws an error. A
 * repeated title replaces the earlier map entry, so later children attach to the newer node while
 * the older one stays in the tree.
 */
public void add(HelpNode parent, HelpNode node) throws Exception {
	node.loadImage();
	DefaultMutableTreeNode pNode = iNodes.get(parent.title());
	if(pNode == null)
		Utility.throwError("Parent node not found: " + parent.title());
	else {
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(node);
		pNode.add(child);
		iNodes.put(node.title(), child);
		}
	}

/**
 * The title must have been registered by the constructor or add; otherwise there is no tree node
 * to read.
 */
public HelpNode node(String title) {
	DefaultMutableTreeNode node = iNodes.get(title);
	HelpNode helpNode = (HelpNode)node.getUserObject();
	return helpNode;
	}

/**
 * Gives the image to the first node in byDepth order whose image name matches ignoring case, so
 * "Map.PNG" matches "map.png". Later matches are untouched, and no match throws an error.
 */
public void putImage(String imageFileName, Image image) throws Exception {
	LinkedList<HelpNode> nodes = byDepth();
	boolean done = false;
	Iterator<HelpNode> iter = nodes.iterator();
	while(!done && iter.hasNext()) {
		HelpNode node = iter.next();
		String name = node.imageFileName();
		if(name != null) {
			done = name.equalsIgnoreCase(imageFileName);
			if(done) node.putImage(image);
			}
		}
	if(!done) Utility.throwError("Matching HelpNode not found: " + imageFileName);
	}

/**
 * DefaultMutableTreeNode's depth-first enumeration is postorder, so children come before their
 * parent and the root is last.
 */
public LinkedList<HelpNode> byDepth() {
	LinkedList<HelpNode> byDepth = new LinkedList<HelpNode>();
	Enumeration<TreeNode> en = iRoot.depthFirstEnumeration();
	while(en.hasMoreElements()) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
		byDepth.add((HelpNode)node.getUserObject());
		}
	return byDepth;
	}

public LinkedList<HelpNode> byBreadth() {
	LinkedList<HelpNode> byBreadth = new LinkedList<HelpNode>();
	Enumeration<TreeNode> en = iRoot.breadthFirstEnumeration();
	while(en.hasMoreElements()) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
		byBreadth.add((HelpNode)node.getUserObject());
		}
	return byBreadth;
	}

/**
 * The order is byDepth; readZip's image loading expects zip entries with exactly these names.
 */
public LinkedList<String> imageFiles() {
	LinkedList<String> paths = new LinkedList<String>();
	LinkedList<HelpNode> byDepth = byDepth();
	for(HelpNode node : byDepth) {
		if(node.imageFileName() != null) paths.add(node.imageFileName());
		}
	return paths;
	}

/**
 * Linear search for an exact title, returning the first match in byDepth order or null, unlike
 * node's map lookup.
 */
public HelpNode find(String title) {
	HelpNode found = null;
	Iterator<HelpNode> iter = byDepth().iterator();
	while(found == null && iter.hasNext()) {
		HelpNode helpNode = iter.next();
		if(helpNode.title().equals(title)) found = helpNode;
		}
	return found;
	}

/**
 * Uses the first node of the postorder list, which is the root only when the root has no children.
 */
public String title() {
	LinkedList<HelpNode> byDepth = byDepth();
	String title = (byDepth.getFirst()).title();
	return title;
	}

public int numNodes() {
	LinkedList<HelpNode> byDepth = byDepth();
	return byDepth.size();
	}

public void list(MLogging logger) {
	logger.writeln(toString(), false);
	String indent = logger.prefix();
	logger.setPrefix(indent + "   ");
	LinkedList<HelpNode> nodes = byDepth();
	for(HelpNode node : nodes) {
		logger.writeln("   " + node.toString(), false);
		}
	logger.setPrefix(indent);
	}

/**
 * Only lists names: the tree file and then each image; ZipHandler.write builds HELPFILENAME from
 * them in the layout readZip reads.
 */
public void writeZip() throws Exception {
	LinkedList<String> files = new LinkedList<String>();
	files.add(TREEFILENAME);
	files.addAll(imageFiles());
	ZipHandler.write(new File(HELPFILENAME), files);
	}

/**
 * For example, 12 nodes with 5 image names give "HelpTree X, 12 nodes, 5 images".
 */
public String toString() {
	LinkedList<HelpNode> byDepth = byDepth();
	String title = (byDepth.getFirst()).title();
	String str = "HelpTree " + title.trim() + ", " + byDepth.size() + " nodes, "
		+ imageFiles().size() + " images";
	return str;
	}

public void showId(MLogging logger) {
	HelpNode root = (HelpNode)iRoot.getUserObject();
	logger.writeln(root.title(), false);
	}

public void showSummary(MLogging logger)throws Exception{
	logger.writeln(toString(), false);
	}

public void showDetails(MLogging logger)throws Exception {
	list(logger);
	}

public void showOther(String parm, MLogging logger) throws Exception {
	logger.writeln("show Other not defined", false);
	}

public void showHelp(MLogging logger) {
	String parms = "s,d";
	logger.writeln(parms, false);
	}

/**
 * Joins the trimmed relPath and each image name with the platform separator, so " pics " and
 * "a.png" give "pics/a.png" on Unix. A missing file throws, leaving earlier nodes with their
 * images.
 */
public void loadImagesFromFolder(String relPath) throws Exception {
	LinkedList<HelpNode> nodes = byDepth();
	for(HelpNode node : nodes) {
		String name = node.imageFileName();
		if(name != null) {
			InputStream is = null;
			try{
				relPath = relPath.trim();
				String filePath = relPath + File.separator + name;
				is = new BufferedInputStream(new FileInputStream(filePath));
				if((is == null) && !filePath.startsWith(File.separator)
					&& !filePath.startsWith("/"))
					{ // for windows
					filePath = File.separatorChar + filePath;
					}
				is.close();
				is = new BufferedInputStream(new FileInputStream(filePath));
				// ImageIO.read returns null when no reader handles the format, and the node then
				// receives that null.
				Image image = ImageIO.read(is);
				node.putImage(image); }
			finally { if(is != null) is.close(); }
			}
		}
	}

private void loadImages(ZipFile zipFile) throws Exception {
	LinkedList<HelpNode> nodes = byDepth();
	for(HelpNode node : nodes) {
		String name = node.imageFileName();
		if(name != null) {
			// An image name with no matching entry throws an error before any stream is opened.
			ZipEntry entry = zipFile.getEntry(node.imageFileName());
			if(entry == null)
				Utility.throwError("ZipEntry not found: " + name);
			InputStream is = null;
			try{
				is = new BufferedInputStream(zipFile.getInputStream(entry));
				Image image = ImageIO.read(is);
				node.putImage(image); }
			finally { if(is != null) is.close(); }
			}
		}
	}




private DefaultMutableTreeNode iRoot = null;
/**
 * Kept in step with the tree by the constructor and add, and serialized with it.
 */
private TreeMap<String, DefaultMutableTreeNode> iNodes = new TreeMap<String, DefaultMutableTreeNode>();
public static final String TREEFILENAME = "helptree.dat";
public static final String HELPFILENAME = "help.dat";
public static final String CLASSFILEOFFSET = "../";
public static final String CLASSFILEPATH = CLASSFILEOFFSET + "help/";

/**
 * A fixed value keeps serialized help trees readable after recompiling, as long as the fields stay
 * compatible.
 */
private static final long serialVersionUID = -4790980857775648971L;

}
