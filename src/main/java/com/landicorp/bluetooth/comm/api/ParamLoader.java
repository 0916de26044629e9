/*
 * Picks this phone's parameter set from an XML resource. Entries with the given tag are scanned:
 * an exact model match wins at once, otherwise the model="default" entry is used. Every failure
 * surfaces as IllegalStateException.
 */
package com.landicorp.bluetooth.comm.api;

import android.os.Build;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

/**
 * Reads one section of a parameters file shipped on the class path (BluetoothCommParams.xml): each
 * entry of the section is a BluetoothCommParam, for the phone model it names or, with
 * model="default", for every other phone.
 */
class ParamLoader {
	private final String section;

	ParamLoader(String section) {
		this.section = section;
	}

	/**
	 * @param resourcePath the file's path on the class path
	 * @return the BluetoothCommParam for this phone's model (Build.MODEL), else the default entry
	 * @throws IllegalStateException when the file is missing, unreadable or has no entry that fits
	 */
	Object load(String resourcePath) {
		InputStream in = ParamLoader.class.getClassLoader().getResourceAsStream(resourcePath);
		if (in == null) {
			throw new IllegalStateException("missing parameters file " + resourcePath);
		}
		try {
			NodeList entries = CommParamXmlFile.parse(in).getElementsByTagName(section);
			Element fallback = null;
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				String model = entry.getAttribute("model");
				// Exact, case-sensitive match against Build.MODEL; the first matching entry
				// returns without looking further.
				if (model.equals(Build.MODEL)) {
					return CommParamXmlFile.readParam(entry);
				}
				if (model.equals("default")) {
					// If several default entries exist, the last one seen is kept.
					fallback = entry;
				}
			}
			if (fallback == null) {
				throw new IllegalStateException("no " + section + " entry for " + Build.MODEL + " in " + resourcePath);
			}
			return CommParamXmlFile.readParam(fallback);
		} catch (IllegalStateException e) {
			// Rethrown as is, so the missing-entry message is not rewrapped as an unreadable file.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("unreadable parameters file " + resourcePath, e);
		} finally {
			// Runs on every path, including the early return, so the stream is always closed.
			try {
				in.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
	}
}
