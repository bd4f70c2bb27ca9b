package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public final class ConfigStore {
	
	private static final Charset utf8;
	static {
		utf8 = Charset.forName("utf-8");
	}
	
	
	/**
	 * CR LF separates the decimal length header from the body in frame.
	 */
	private static final byte[] crlf = new byte[] { 13, 10 };
	
	/**
	 * This method will escape the xml string to regular string. For example, it
	 * will translate '<' to '&lt;' and '&' to '&amp;'.
	 * 
	 * @param rawText
	 *            The raw text needed an escape operation.
	 * @return The escaped text.
	 */
	private static String escapeXml(String rawText) {
		// Single quotes are not escaped, so values must stay inside double quotes, as toXmlString
		// writes them. CR and LF are copied unchanged. A null rawText throws.
		StringBuffer escapedTxt = new StringBuffer();
		char ch;
		for (int i = 0, len = rawText.length(); i < len; i++) {
			ch = rawText.charAt(i);
			switch (ch) {
			case '&': // ampersand
				escapedTxt.append("&amp;");
				break;
			case '<': // less than
				escapedTxt.append("&lt;");
				break;
			case '>': // greater than
				escapedTxt.append("&gt;");
				break;
			case '\"': // double quote
				escapedTxt.append("&quot;");
				break;

			case '\r':
				escapedTxt.append('\r');
				break;
			case '\n':
				escapedTxt.append('\n');
				break;
			default:
				escapedTxt.append(ch);
			}
		}
		return escapedTxt.toString();
	}
	

	/**
     * Decode the buffer as UTF-8 text.
     */
    public static String decode(ByteBuffer b) {
        // Decodes the remaining bytes and moves the position to the limit. Malformed input becomes
        // replacement characters rather than an exception.
        return utf8.decode(b).toString();
    }

	public static  ByteBuffer appendNul(ByteBuffer buffer){
		// Copies only the remaining bytes, then adds one 0 byte. The result is not flipped: for a
		// limit of 5 and position 0 it holds 6 bytes with position 6.
		ByteBuffer b2 = ByteBuffer.allocate(buffer.limit()+1);
		b2.put(buffer);
		b2.put((byte)0);
		return b2;
	}

	public static ByteBuffer frame(ByteBuffer buffer){
		// array() takes the whole backing array and ignores position and limit. A buffer without
		// an accessible array throws.
		byte[] bufferBytes = com.alsara.core.util.CompressionUtil.compress(buffer.array());		
		// The header is the compressed length in decimal digits. Example: 1234 compressed bytes
		// give "1234", CR LF, then the body, 1240 bytes in all.
		byte[] head = String.valueOf(bufferBytes.length).getBytes();
		int length = head.length + crlf.length + bufferBytes.length;
		ByteBuffer b = ByteBuffer.allocate(length);
		b.put(head);
		b.put(crlf);
		b.put(bufferBytes);		
		// Returned unflipped, with the position at capacity.
		return b;
		
	}
	
    /**
     * Encode the message as UTF-8 xml text.
     *
     * @param message The message to be encoded.
     */
    public final ByteBuffer encode(Message2 message) {
		// toXmlString returns a StringBuffer. Charset.encode needs the String.
		ByteBuffer b = utf8.encode(toXmlString(message).toString());
		return b;
    }
         
	/**
	 * Build the xml text of a message and its children.
	 *
	 * @param msg The message to write.
	 * @return The xml text of the message.
	 */
	private StringBuffer toXmlString(Message2 msg) {
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append("<");
		// Element and attribute names are written raw. Only values pass through escapeXml.
		xmlBuf.append(msg.getName());
		// output params
		for (Attribute2 param : (List<Attribute2>) msg.getParams()) {
			xmlBuf.append(" ");
			xmlBuf.append(param.getName());
			xmlBuf.append("=\"");
			xmlBuf.append(escapeXml(param.getValue()));
			xmlBuf.append("\"");
		}
		xmlBuf.append(">");
		// if the message has value, output it first.
		if (msg.getValue().length() > 0) {
			xmlBuf.append(escapeXml(msg.getValue()));
		}

		// recursively scan through children collections to output
		// whole message information.
		Message2 child = null;
		for (Iterator iter = msg.getChildren().iterator(); iter.hasNext();) {
			child = (Message2) iter.next();
			// Recursion depth equals the nesting depth of the message.
			xmlBuf.append(toXmlString(child));
		}

		// output closure tag of message xml fragment.
		xmlBuf.append("</");
		xmlBuf.append(msg.getName());
		xmlBuf.append(">");

		return xmlBuf;
	}

	/**
	 * Retrieve a JDOM element instance for this message.
	 * 
	 * @return The corresponding JDOM element instance for this message.
	 */
	public final Element toElement(Message2 _this) {

		// JDOM escapes on output, so raw values are passed here, unlike toXmlString. An invalid
		// element name makes JDOM throw.
		Element element = new Element(_this.getName());

		// If the message has value, then set it first.
		String value = _this.getValue();
		if (value.length() > 0) {
			element.setText(value);
		}

		// Set all attributes for this element.
		List attributes = _this.getParams();
		int attributeCount = attributes.size();
		for (int i = 0; i < attributeCount; i++) {
			Attribute2 attr = (Attribute2) attributes.get(i);
			// setAttribute replaces an attribute with the same name, so duplicate params keep only
			// the last value here. toXmlString writes them all.
			element.setAttribute(attr.getName(), attr.getValue());
		}

		/*
		 * Recursively build element instance for the children of message,
		 * finally construct the xml tree.
		 */
		Iterator iterator = _this.getChildren().iterator();
		while (iterator.hasNext()) {
			Message2 child = (Message2) iterator.next();
			Element childElement = toElement(child);
			element.addContent(childElement);
		}

		return element;
	}	
}
