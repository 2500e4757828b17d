package utilt;

import java.util.Collection;

/**
 * An object that can give itself as lines of XML.
 */
public interface XmlAble {
	/**
	 * The object as XML lines.
	 * @param curIndent Indent of the enclosing element.
	 */
	public Collection<String> toXML(String curIndent);
}
