/*
 * Parses XML with SAX into an EmsNode tree and returns its root, or null when the input cannot be
 * read or parsed. Every file, path, string, stream and reader entry point wraps its input in an
 * InputSource and ends in readXmlFromInputSource. A caller may pass its own root node. The handler
 * then renames that node to the document element and builds children through its createChild, so
 * the root's class decides the node types of the tree. Errors are printed rather than thrown.
 */
package com.zalteno.eform.base;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * EmsNode XML Reader
 */

public final class EmsReader {

	/**
	 * SAX XML Content Handler Class
	 */
	private static class XmlContentHandler implements ContentHandler {

		/**
		 * Node whose element is currently open; null before the root element and after the
		 * document ends.
		 */
		EmsNode mNode = null;
		/**
		 * Root to fill. It is set before parsing when the caller supplies one, and kept after
		 * parsing as the result.
		 */
		EmsNode mRootNode = null;

		@Override
		public void characters(char[] data, int offset, int length) throws SAXException {
			// SAX may split one text run into several calls, so each chunk is appended to the
			// node's value. Text that follows a closed child is appended to its parent's value
			// too.
			if (mNode != null) {
				String value = new String(data, offset, length);
				String old_value = mNode.getValue();
				if (old_value != null) {
					value = old_value + value;
				}
				mNode.setValue(value);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			mNode = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Trims the collected text once the element closes, runs the node's read hook, then
			// steps back to the parent.
			if (mNode != null) {
				String value = mNode.getValue();
				if (value != null) {
					value = value.trim();
					mNode.setValue(value);
				}
				mNode.onReadFinished();
				mNode = mNode.getParent();
			}
		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
		}

		@Override
		public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
		}

		@Override
		public void setDocumentLocator(Locator locator) {
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
		}

		@Override
		public void startDocument() throws SAXException {
			mNode = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// The first element becomes the root: a new EmsNode, or the supplied root renamed to
			// the element's name.
			if (mNode == null) {
				if (mRootNode == null) {
					mRootNode = new EmsNode(qName);
				} else {
					mRootNode.setName(qName);
				}
				mNode = mRootNode;
			} else {
				EmsNode new_node = mNode.createChild(qName, atts);
				mNode = new_node;
			}
			// Clearing the value lets characters start fresh, which matters for a reused root.
			// onReadStart runs before the attributes are applied.
			mNode.setValue(null);
			mNode.onReadStart();
			mNode.setAllAttributes(atts);
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
		}

		public EmsNode getEmsRootRow() {
			return mRootNode;
		}
	}

	public static EmsNode readXmlFromFile(File aFile) {
		return readXmlFromFile(aFile, null);
	}

	public static EmsNode readXmlFromFile(File aFile, EmsNode aRootNode) {
		EmsNode node = null;
		// Returns null without reading when the file is null or missing.
		if (aFile != null && aFile.exists()) {
			try {
				InputStream is = new FileInputStream(aFile);
				node = readXmlFromStream(is, aRootNode);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return node;
	}

	public static EmsNode readXmlFromFilePath(String aFilePath) {
		return readXmlFromFilePath(aFilePath, null);
	}

	public static EmsNode readXmlFromFilePath(String aFilePath, EmsNode aRootNode) {
		File file = new File(aFilePath);
		if (!file.exists()) {
			return null;
		}
		EmsNode node = null;
		try {
			InputStream is = new FileInputStream(file);
			node = readXmlFromStream(is, aRootNode);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return node;
	}

	public static EmsNode readXmlFromString(String aString) {
		return readXmlFromString(aString, null);
	}

	public static EmsNode readXmlFromString(String aString, EmsNode aRootNode) {
		EmsNode node = null;
		try {
			// The string is encoded as UTF-8 bytes, so the parser decodes it from a byte stream.
			InputStream is = new ByteArrayInputStream(aString.getBytes("utf8"));
			node = readXmlFromStream(is, aRootNode);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return node;
	}

	public static EmsNode readXmlFromStream(InputStream aStream) {
		return readXmlFromStream(aStream, null);
	}

	public static EmsNode readXmlFromStream(InputStream aStream, EmsNode aRootNode) {
		return readXmlFromInputSource(new InputSource(aStream), aRootNode);
	}

	public static EmsNode readXmlFromReader(Reader aReader) {
		return readXmlFromReader(aReader, null);
	}

	public static EmsNode readXmlFromReader(Reader aReader, EmsNode aRootNode) {
		return readXmlFromInputSource(new InputSource(aReader), aRootNode);
	}

	public static EmsNode readXmlFromInputSource(InputSource aInputSource) {
		return readXmlFromInputSource(aInputSource, null);
	}

	public static EmsNode readXmlFromInputSource(InputSource aInputSource, EmsNode aRootNode) {
		EmsNode row;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Never resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			XmlContentHandler content_handler = new XmlContentHandler();
			// A null aRootNode makes the handler create a plain EmsNode root.
			content_handler.mRootNode = aRootNode;
			reader.setContentHandler(content_handler);
			reader.parse(aInputSource);
			row = content_handler.getEmsRootRow();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			row = null;
		} catch (SAXException e) {
			e.printStackTrace();
			row = null;
		} catch (IOException e) {
			e.printStackTrace();
			row = null;
		}
		return row;
	}
}
