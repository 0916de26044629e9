/*
 * Reads and writes one BluetoothCommParam as XML. load parses the file with DOM and takes the
 * first bluetooth element, and save writes the whole document as text; both return false on
 * failure and always close their stream.
 */
package com.landicorp.bluetooth.comm.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A BluetoothCommParam kept in an XML file of the phone, in the form of the shipped parameters
 * file: {@code <commParams><bluetooth rfCommMethod=".." sleepTime=".." needPair=".."/></commParams>}.
 */
class CommParamXmlFile {
	static final String ROOT = "commParams";
	static final String SECTION = "bluetooth";
	/**
	 * Null after the no-argument constructor until load succeeds; save needs it set, since only
	 * IOException is caught there.
	 */
	private BluetoothCommParam param;

	CommParamXmlFile() {
	}

	CommParamXmlFile(BluetoothCommParam param) {
		this.param = param;
	}

	BluetoothCommParam getParam() {
		return param;
	}

	/** Reads the first entry of the file at path; false when it is missing or not readable. */
	boolean load(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// Only the first bluetooth element anywhere in the document is read, even if it is not
			// directly under commParams; later ones are ignored.
			NodeList entries = parse(in).getElementsByTagName(SECTION);
			if (entries.getLength() == 0) {
				return false;
			}
			param = readParam((Element) entries.item(0));
			return true;
		} catch (Exception e) {
			Logger.e("CommParamXmlFile", "load " + path + " failed: " + e);
			return false;
		} finally {
			close(in);
		}
	}

	/** Writes the parameter to the file at path, replacing it; false when it cannot be written. */
	boolean save(String path) {
		Writer out = null;
		try {
			// The file is created or truncated, so a write that fails midway can leave a partial
			// document that load then rejects.
			out = new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + ROOT + ">\n\t<" + SECTION
					+ " rfCommMethod=\"" + param.XCP_getRfCommMethod() + "\" sleepTime=\"" + param.XCP_getSleepTime()
					+ "\" needPair=\"" + param.XCP_getNeedPair() + "\"/>\n</" + ROOT + ">\n");
			return true;
		} catch (IOException e) {
			Logger.e("CommParamXmlFile", "save " + path + " failed: " + e);
			return false;
		} finally {
			close(out);
		}
	}

	static Document parse(InputStream in) throws Exception {
		// A new factory and builder are made on each call; nothing is cached between parses.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	static BluetoothCommParam readParam(Element entry) {
		// Short.parseShort rejects values outside -32768 to 32767 with NumberFormatException.
		return new BluetoothCommParam(Short.parseShort(entry.getAttribute("rfCommMethod")),
				Short.parseShort(entry.getAttribute("sleepTime")), Short.parseShort(entry.getAttribute("needPair")));
	}

	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
