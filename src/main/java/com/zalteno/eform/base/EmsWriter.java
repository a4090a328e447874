/*
 * Serialises an EmsNode tree depth first, either as XML text to a writer, stream or file, or as
 * JSON appended to a StringBuilder. In both forms a non-empty value wins over children: such a
 * node writes its value, and its children are not written. XML output calls each node's
 * onWriteStart and onWriteFinished around it, so a parent's finish hook runs after all of its
 * children's.
 */
package com.zalteno.eform.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Set;

/**
 * EmsNode XML Writer
 */

public final class EmsWriter {

	private static final boolean VALUE_CDATA = true;

	/**
	 * Each node becomes an object with a name key, one key per attribute, and a value key holding
	 * either a string or an array of child objects. The node name itself is not escaped.
	 */
	public static final void writeJSONToStringBuffer(StringBuilder aStringBuffer, EmsNode aNode) {
		// Node Name
		aStringBuffer.append(String.format("{\"name\":\"%s\"", aNode.getName()));
		// Attribute
		if (aNode.getAttributeSize() > 0) {
			Set<String> keys = aNode.getAllAttributeNames();
			for (String key : keys) {
				String value = aNode.getAttribute(key);
				aStringBuffer.append(String.format(",\"%s\":\"%s\"", escapeJson(key), escapeJson(value)));
			}
		}
		// Value
		String value = aNode.getValue();
		if (value != null && value.length() > 0) {
			// This node has a value
			aStringBuffer.append(String.format(",\"value\":\"%s\"", escapeJson(value)));
		} else if (aNode.getChildSize() > 0) {
			// This node has sub nodes
			aStringBuffer.append(",\"value\":[");
			int len = aNode.getChildSize();
			for (int i = 0; i < len; i++) {
				if (i > 0) {
					aStringBuffer.append(",");
				}
				EmsNode child_node = aNode.getChild(i);
				writeJSONToStringBuffer(aStringBuffer, child_node);
			}
			aStringBuffer.append("]");
		}
		aStringBuffer.append("}");
	}

	public static final boolean writeXmlToFilePath(String aFilePath, EmsNode aNode, boolean isRoot) throws IOException {
		boolean result = false;
		if (aFilePath != null && aNode != null) {
			File file = new File(aFilePath);
			// An existing file is overwritten. False is returned only when the path or node is
			// null or the file cannot be created.
			if (file.exists() || file.createNewFile()) {
				OutputStream stream = new FileOutputStream(file);
				try {
					writeXmlToStream(stream, aNode, isRoot);
				} finally {
					stream.close();
				}
				result = true;
			}
		}
		return result;
	}

	public static final boolean writeXmlToFile(File aFile, EmsNode aNode, boolean isRoot) throws IOException {
		if (!aFile.exists() && aFile.createNewFile() == false) {
			return false;
		}
		OutputStream stream = new FileOutputStream(aFile);
		try {
			writeXmlToStream(stream, aNode, isRoot);
		} finally {
			stream.close();
		}
		return true;
	}

	public static final void writeXmlToStream(OutputStream aStream, EmsNode aNode, boolean isRoot) throws IOException {
		// Closing the writer also closes aStream, so the stream cannot be used after this call.
		Writer writer = new OutputStreamWriter(aStream, "UTF-8");
		writeXmlToWriter(writer, aNode, isRoot);
		writer.close();
	}

	public static final void writeXmlToWriter(Writer aWriter, EmsNode aNode, boolean isRoot) throws IOException {
		if (aWriter == null || aNode == null) {
			return;
		}
		// Only the top call passes isRoot, so the declaration appears once; children are written
		// with false.
		if (isRoot) {
			aWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}
		aNode.onWriteStart();
		String name = aNode.getName();
		aWriter.append('<');
		aWriter.append(name);
		Set<String> attribute_names = aNode.getAllAttributeNames();
		for (String attribute_name : attribute_names) {
			String attribute_value = aNode.getAttribute(attribute_name);
			// Attribute names are written as they are; only values are entity-encoded.
			aWriter.append(String.format(" %s=\"%s\"", attribute_name, encodeAttributeValue(attribute_value)));
		}
		String value = aNode.getValue();
		if (value != null && value.length() > 0) {
			aWriter.append("><![CDATA[");
			// A "]]>" inside the value would end the section early, so it is split across two
			// sections: a]]>b becomes a]]]]><![CDATA[>b.
			aWriter.append(value.replace("]]>", "]]]]><![CDATA[>"));
			aWriter.append("]]></");
			aWriter.append(name);
			aWriter.append('>');
		} else if (aNode.getChildSize() > 0) {
			aWriter.append(">");
			for (EmsNode child_node : aNode) {
				writeXmlToWriter(aWriter, child_node, false);
			}
			aWriter.append("</");
			aWriter.append(name);
			aWriter.append('>');
		} else {
			// Nodes with neither a value nor children are self-closed.
			aWriter.append(" />");
		}
		aNode.onWriteFinished();
	}

	/**
	 * Ampersands must be replaced first, so the entities added by later replacements are not
	 * escaped again. For example, "<" becomes "&lt;", not "&amp;lt;".
	 */
	public static String encodeAttributeValue(String aString) {
		return aString.replace("&", "&amp;") // MUST FIRST
				.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String escapeJson(String aString) {
		if (aString == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(aString.length());
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
