/*
 * Builds an msnobj XML element for a file. SHA1D is the SHA-1 of the file bytes and SHA1C is the
 * SHA-1 of the descriptor fields concatenated; both are Base64-encoded through Base64Encoder. The
 * element also carries the creator, size, type and file name. The instance fields only hold values
 * while the static method assembles the string.
 */
package com.alsara.core.msn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the <code>msnobj</code> descriptor of a file.
 */
public final class MsnObject {
	private String sha1c;
	private String location;
	private String creator;
	private String type;
	private String sha1d;
	private int size;

	public static final String buildMsnObject(String creator, String type, String filename) throws IOException, NoSuchAlgorithmException {
		File f = new File(filename);
		if(!f.exists()) throw new FileNotFoundException(filename);

		MsnObject msnObj = new MsnObject();
		msnObj.creator = creator;
		msnObj.type = type;
		// Only the last path component is used as the Location.
		msnObj.location = f.getName();

		FileInputStream fi = new FileInputStream(f);
		// The buffer is sized from available() and filled by a single read. Size and SHA1D both
		// come from this array.
		byte[] rawBytes = new byte[fi.available()];
		fi.read(rawBytes, 0, rawBytes.length);
		fi.close();
		
		msnObj.size = rawBytes.length;

		MessageDigest shaD = MessageDigest.getInstance("SHA1");
		byte[] encodedBytes = shaD.digest(rawBytes);
		msnObj.sha1d = new String(Base64Encoder.encode(encodedBytes));
		
		StringBuffer sb = new StringBuffer();
		// SHA1C covers each field name followed by its value, with no separators, in the same
		// order as the element below and with Friendly fixed at AAA=. Changing either the order or
		// any value changes SHA1C.
		sb.append("Creator").append(msnObj.creator);
		sb.append("Size").append(msnObj.size);
		sb.append("Type").append(msnObj.type);
		sb.append("Location").append(msnObj.location);
		sb.append("FriendlyAAA=SHA1D").append(msnObj.sha1d);

		// digest() resets the MessageDigest, so the same instance can hash this second input.
		encodedBytes = shaD.digest(sb.toString().getBytes());
		msnObj.sha1c = new String(Base64Encoder.encode(encodedBytes));
		
		sb = new StringBuffer();
		sb.append("<msnobj Creator=\"");
		sb.append(msnObj.creator);
		sb.append("\" Size=\"");
		sb.append(msnObj.size);
		sb.append("\" Type=\"");
		sb.append(msnObj.type);
		sb.append("\" Location=\"");
		sb.append(msnObj.location);
		sb.append("\" Friendly=\"AAA=\" SHA1D=\"");
		sb.append(msnObj.sha1d);
		sb.append("\" SHA1C=\"");
		sb.append(msnObj.sha1c);
		sb.append("\"/>");
		
		return sb.toString();
	}
}
