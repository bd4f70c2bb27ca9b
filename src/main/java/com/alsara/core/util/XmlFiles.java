package com.alsara.core.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes XML documents with JDOM; a document that can't be read is null.
 */
public final class XmlFiles {

	private static final Logger logger = Logger.getLogger(XmlFiles.class);

	private XmlFiles() {
	}

	public static Document read(File file) {
		try {
			return new SAXBuilder().build(file);
		} catch (JDOMException | IOException e) {
			logger.error("read " + file + ": " + e);
			return null;
		}
	}

	public static Document readDocument(URL url) {
		try {
			return url == null ? null : new SAXBuilder().build(url);
		} catch (JDOMException | IOException e) {
			logger.error("read " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Parses XML text.
	 */
	public static Document load(String text) {
		try {
			return new SAXBuilder().build(new StringReader(text));
		} catch (JDOMException | IOException e) {
			return null;
		}
	}

	public static Document parseDocument(byte[] bytes) {
		try {
			return new SAXBuilder().build(new ByteArrayInputStream(bytes));
		} catch (JDOMException | IOException e) {
			return null;
		}
	}

	/**
	 * Writes the document to the path as UTF-8; false when it can't.
	 */
	public static boolean write(Document document, String path) {
		try (OutputStream out = new FileOutputStream(path)) {
			new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(document, out);
			return true;
		} catch (IOException e) {
			logger.error("write " + path + ": " + e);
			return false;
		}
	}

	/**
	 * Whether token is one of the comma-separated items of list.
	 */
	public static boolean containsToken(String list, String token) {
		for (String item : list.split(",")) {
			if (item.trim().equals(token)) {
				return true;
			}
		}
		return false;
	}
}
