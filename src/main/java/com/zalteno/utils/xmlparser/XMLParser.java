/*
 * Parses XML from a reader, stream, gzip stream, byte array or string with a SAX reader, and
 * forwards element start and end events to the current receiver. Receivers sit on a stack held by
 * the root parser. Pushing one sets its parent link, and from then on getValue, push, pop and
 * getReceiver called on it climb to the root. Element text is kept by the parser that runs the
 * parse and read through getValue. Pushes and pops must be paired.
 */
package com.zalteno.utils.xmlparser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public abstract class XMLParser implements ContentHandler {
    public static final String defaultEncode = "utf8";

    /**
     * Points into the buffer passed to the latest characters() call; a later call replaces it
     * rather than appending to it.
     */
    private char[] _char_data = null;
    private int _char_start = 0;
    private int _char_length = 0;

    private XMLParser _parent = null;
    private XMLReader _parser = null;

    /**
     * Only used while this parser is the root; a child forwards every stack operation to its
     * parent.
     */
    private Stack<XMLParser> _receivers = new Stack<XMLParser>();

    public XMLParser() {
        // Sets a JVM-wide property that picks the XmlPull SAX2 driver for createXMLReader.
        System.setProperty("org.xml.sax.driver",
                "org.xmlpull.v1.sax2.Driver");

        try {
            // If creation fails, _parser stays null, and every parse method then returns without
            // reading its input.
            _parser = XMLReaderFactory.createXMLReader();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        if (_parser != null) {
            _parser.setContentHandler(this);
        }
    }

    public void parseReader(Reader aReader) throws IOException, SAXException {
        if (aReader != null) {
            if (_parser != null) {
                InputSource input_source = new InputSource(aReader);
                _parser.parse(input_source);
            }
        }
    }

    public void parseInputStream(InputStream aStream)
            throws UnsupportedEncodingException, IOException, SAXException {
        parseInputStream(aStream, defaultEncode);
    }

    public void parseInputStream(InputStream aStream, String encode)
            throws UnsupportedEncodingException, IOException, SAXException {
        if (aStream != null) {
            Reader reader = new InputStreamReader(aStream, encode);
            parseReader(reader);
            // Closing the reader also closes the stream it wraps; if the parse throws, this line
            // is skipped.
            reader.close();
        }
    }

    public void parseGZInputStream(InputStream aStream) throws IOException,
            SAXException {
        if (aStream != null) {
            // The gzip header is read in this constructor, so input that is not gzip fails here
            // with an IOException.
            InputStream gz_stream = new GZIPInputStream(aStream);
            parseInputStream(gz_stream);
            gz_stream.close();
        }
    }

    public void parseBytes(byte[] aData) throws UnsupportedEncodingException,
            IOException, SAXException {
        if (aData != null) {
            InputStream stream = new ByteArrayInputStream(aData);
            parseInputStream(stream);
            stream.close();
        }
    }

    public void parseBytes(byte[] aData, String encode)
            throws UnsupportedEncodingException, IOException, SAXException {
        if (aData != null) {
            InputStream stream = new ByteArrayInputStream(aData);
            parseInputStream(stream, encode);
            stream.close();
        }
    }

    public void parseString(String aStr) throws UnsupportedEncodingException,
            IOException, SAXException {
        if (aStr != null) {
            // Encoded with defaultEncode and decoded again with the same charset by
            // parseInputStream, so the text comes back unchanged.
            parseBytes(aStr.getBytes(defaultEncode));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        _char_data = ch;
        _char_start = start;
        _char_length = length;
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
        onReceiveDocumentStart();
    }

    @Override
    public void endDocument() throws SAXException {
        onReceiveDocumentFinished();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes atts) throws SAXException {
        // Clearing here makes getValue return only the text after the last tag. For <a>x<b/></a>,
        // starting b drops "x", so a's finish handler reads "".
        _char_data = null;
        this.getReceiver().onReceiveElementStart(qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        this.getReceiver().onReceiveElementFinished(qName);
        // Cleared only after the callback, so the finishing element's handler can still read its
        // text.
        _char_data = null;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    /**
     * A child reads its parent's text. With no text it returns "", and otherwise the text trimmed
     * of surrounding whitespace.
     */
    public String getValue() {
        return _parent != null ? _parent.getValue() : _char_data == null ? ""
                : new String(_char_data, _char_start, _char_length).trim();
    }

    /**
     * With root R and child C already pushed, C.push(D) reaches R. D's parent becomes R and the
     * stack becomes [C, D].
     */
    public void push(XMLParser aReceiver) {
        if (aReceiver != null) {
            if (_parent != null) {
                _parent.push(aReceiver);
            } else {
                aReceiver._parent = this;
                _receivers.push(aReceiver);
            }
        }
    }

    public void pop() {
        if (_parent != null) {
            _parent.pop();
        } else {
            // Calling this on an empty stack throws EmptyStackException.
            _receivers.pop()._parent = null;
        }
    }

    public XMLParser getReceiver() {
        // Returns the last pushed receiver, or the root itself when nothing is pushed.
        return _parent != null ? _parent.getReceiver()
                : _receivers.size() > 0 ? _receivers.lastElement() : this;
    }

    public boolean isRootParser() {
        return _parent == null;
    }

    /**
     * Called on the current receiver, not necessarily on the parser running the parse.
     */
    public abstract void onReceiveElementStart(String qName, Attributes atts);

    public abstract void onReceiveElementFinished(String qName);

    public void onReceiveDocumentStart() {
    }

    public void onReceiveDocumentFinished() {
    }
}
