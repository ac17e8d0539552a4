package com.obleno.utils;

import com.obleno.debug.Awp;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Reads the VAST DOM. Element lookups search all descendants in document order, the way
 * getElementsByTagName does, and accept a null parent (nothing is found). A mustHave flag only
 * logs an error when the node or attribute is missing.
 */
public class XmlUtil {

	public static final String ERROR_MUSTHAVE_THEATTR = "Missing mandatory attribute! ";
	private static final String ERROR_MUSTHAVE_THENODE = "Missing mandatory node! ";

	/**
	 * An empty list, returned when there is no parent to search.
	 */
	private static final NodeList EMPTY_NODELIST = new NodeList() {
		public Node item(int index) {
			return null;
		}

		public int getLength() {
			return 0;
		}
	};

	/**
	 * Returns the first descendant element with this tag, or null.
	 */
	public static Element getNodeXMLContent(Element parent, String tagName) {
		return getNodeXMLContent(parent, tagName, false);
	}

	public static Element getNodeXMLContent(Element parent, String tagName, boolean mustHave) {
		NodeList nodes = getNodesXMLContent(parent, tagName, mustHave);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	/**
	 * Returns all descendant elements with this tag; never null.
	 */
	public static NodeList getNodesXMLContent(Element parent, String tagName) {
		return getNodesXMLContent(parent, tagName, false);
	}

	public static NodeList getNodesXMLContent(Element parent, String tagName, boolean mustHave) {
		NodeList nodes = parent != null ? parent.getElementsByTagName(tagName) : EMPTY_NODELIST;
		if (mustHave && nodes.getLength() == 0) {
			Awp.error(ERROR_MUSTHAVE_THENODE + "NodeName: " + tagName);
		}
		return nodes;
	}

	/**
	 * Returns the trimmed text of the first descendant element with this tag: null when there is
	 * no such element, "" when it is empty.
	 */
	public static String getNodeSimpleValue(Element parent, String tagName) {
		return getNodeSimpleValue(parent, tagName, false);
	}

	public static String getNodeSimpleValue(Element parent, String tagName, boolean mustHave) {
		Element node = getNodeXMLContent(parent, tagName, mustHave);
		return node != null ? getCharacterDataFromElement(node) : null;
	}

	/**
	 * Returns the trimmed texts of all descendant elements with this tag, in document order.
	 */
	public static ArrayList<String> getNodesSimpleContent(Element parent, String tagName, boolean mustHave) {
		ArrayList<String> values = new ArrayList<String>();
		NodeList nodes = getNodesXMLContent(parent, tagName, mustHave);
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(getCharacterDataFromElement((Element) nodes.item(i)));
		}
		return values;
	}

	/**
	 * Returns the element's own text and CDATA joined and trimmed (comments and child elements are
	 * left out), so whitespace around a CDATA section does not hide it; "" for a null element.
	 */
	public static String getCharacterDataFromElement(Element element) {
		if (element == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// CDATA sections are Text nodes too
			if (child instanceof Text) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}

	/**
	 * Returns the name, out of the given ones, of the first child element carrying one of them;
	 * "" when there is none.
	 */
	public static String childNodeIs(Element parent, boolean mustHave, String... tagNames) {
		if (parent != null) {
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					for (String tagName : tagNames) {
						if (tagName.equals(child.getNodeName())) {
							return tagName;
						}
					}
				}
			}
		}
		if (mustHave) {
			Awp.error(ERROR_MUSTHAVE_THENODE + "one of the child nodes: " + Arrays.toString(tagNames));
		}
		return "";
	}

	/**
	 * Returns the attribute's value, or null when the element does not carry it.
	 */
	public static String checkForAttribute(Element element, String attributeName) {
		return checkForAttribute(element, attributeName, false);
	}

	public static String checkForAttribute(Element element, String attributeName, boolean mustHave) {
		if (element != null && element.hasAttribute(attributeName)) {
			return element.getAttribute(attributeName);
		}
		if (mustHave) {
			Awp.error(ERROR_MUSTHAVE_THEATTR + "NodeName: " + (element != null ? element.getNodeName() : null) + " -> attribute: " + attributeName);
		}
		return null;
	}

	/**
	 * Reads a whole number; null, blank or unreadable text gives 0.
	 */
	public static int getInt(String value) {
		if (!Util.isNotEmptyText(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the Extension elements under the given Extensions element whose type attribute is
	 * the given one (any case); empty when extensions is null.
	 */
	public static ArrayList<Node> getExtenstions(Element extensions, String type) {
		ArrayList<Node> result = new ArrayList<Node>();
		NodeList nodes = getNodesXMLContent(extensions, "Extension");
		for (int i = 0; i < nodes.getLength(); i++) {
			if (((Element) nodes.item(i)).getAttribute("type").equalsIgnoreCase(type)) {
				result.add(nodes.item(i));
			}
		}
		return result;
	}
}
