/*
 * Reads text content and attributes from DOM nodes and converts values between raw text and a
 * "#name;" escape scheme for &, quote, apostrophe, < and >. Each getter returns null when the
 * node, child or attribute is missing, and each overload taking a default returns that default
 * instead of null.
 */
package sg.vallavio.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLUtils {
	public static String ResolveEntities(String val) {
		if (StringUtils.IsNullOrEmpty(val)) { return ""; }
		// "#amp;" is resolved first, so "#amp;lt;" becomes "&lt;" and then stays as it is, because
		// "#lt;" no longer appears.
		val = val.replace("#amp;", "&");
		val = val.replace("#quot;", "\"");
		val = val.replace("#apos;", "'");
		val = val.replace("#lt;", "<");
		val = val.replace("#gt;", ">");
		return val;
	}

	public static String EscapeEntities(String val) {
		if (StringUtils.IsNullOrEmpty(val)) { return ""; }
		// The replacements insert '#' rather than '&', so no later step re-escapes an earlier
		// one's output, and ResolveEntities reverses each mapping.
		val = val.replace("&", "#amp;");
		val = val.replace("\"", "#quot;");
		val = val.replace("'", "#apos;");
		val = val.replace("<", "#lt;");
		val = val.replace(">", "#gt;");
		return val;
	}

	public static String GetXMLHeaders() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	}

	public static String GetCDATA(Node node) {
		String result = null;
		if (node != null) {
			// Only the first child node is read, so for content split over several children only
			// the first part is returned, and an element with no children gives null.
			Node text = node.getChildNodes().item(0);
			if (text != null) { result = ResolveEntities(text.getNodeValue()); }
		}
		return result;
	}

	public static String GetCDATA(Node node, String def_value) {
		String ret = GetCDATA(node);
		return ret != null? ret : def_value;
	}

	public static String GetAttribute(Node node, String att_name) {
		String result = null;
		if (node != null && att_name != null) {
			NamedNodeMap att = node.getAttributes();
			if (att != null) {
				Node att_node = att.getNamedItem(att_name);
				if (att_node != null) { result = ResolveEntities(att_node.getNodeValue()); }
			}
		}
		return result;
	}

	public static String GetAttribute(Node node, String att_name, String def_value) {
		String ret = GetAttribute(node, att_name);
		return ret != null? ret : def_value;
	}

	public static Integer GetAttributeInt(Node node, String att_name) {
		Integer result = null;
		String att_value = GetAttribute(node, att_name);
		if (att_value != null) {
			try {
				// For example, "12" gives 12, while "12px" or an empty attribute throws here and
				// gives null, which the overload below turns into its default.
				int val = Integer.parseInt(att_value);
				result = Integer.valueOf(val);
			} catch (NumberFormatException e) {
				// Not a number, leave result unset
			}
		}
		return result;
	}

	public static Integer GetAttributeInt(Node node, String att_name, Integer def_value) {
		Integer ret = GetAttributeInt(node, att_name);
		return ret != null? ret : def_value;
	}
}
