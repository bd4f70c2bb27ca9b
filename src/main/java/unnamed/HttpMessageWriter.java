/*
 * Writes parts of an HTTP message into a MINA IoBuffer: header lines, the blank line that ends
 * them, and the body. writeHeaders emits one line per header value and then the closing CRLF
 * through writeCrlf. writeHeaderValue writes a single value byte by byte and reads the
 * controlChars table, which the static block fills when the class is initialized, before any of
 * these methods can run.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.List;
import java.util.Map;

import org.apache.asyncweb.common.HttpMessage;
import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;

class HttpMessageWriter {
	static final Charset asciiCharset;

    private static final byte[] crlfBytes = new byte[] { '\r', '\n' };

    private static boolean[] separatorChars = new boolean[128];

    private static boolean[] controlChars = new boolean[128];

    static void writeHeaderValue(IoBuffer buf, String value) {
        if (value == null) {
            return;
        }

        for (int i = 0, len = value.length(); i < len; i++) {
            byte ch = (byte) value.charAt(i);
            // Chars from 0x80 to 0xFF become negative bytes; the ch >= 0 test keeps them out of
            // the 128-entry table, and they are written unchanged.
            if (ch >= 0 && controlChars[ch] && ch != '\t') {
                ch = ' ';
            }
            buf.put(ch);
        }
    }
    
    static void writeCrlf(IoBuffer buf) {
        buf.put(HttpMessageWriter.crlfBytes);
    }    

    static void writeHeaders(HttpMessage hr, IoBuffer buf, CharsetEncoder encoder)
            throws CharacterCodingException {
        try {
            // Each value in a header's list gets its own "Name: value" line, and a name whose list
            // is empty writes nothing.
            for (Map.Entry<String, List<String>> e : hr.getHeaders().entrySet()) {
                String key = e.getKey();
                byte[] keyBytes = key.getBytes("US-ASCII");

                for (String v : e.getValue()) {
                    buf.put(keyBytes);
                    // TODO Should validate header value here.
                    buf.put((byte) ':');
                    buf.put((byte) ' ');
                    // Values are encoded with the caller's encoder, while names are always written
                    // as US-ASCII bytes.
                    buf.putString(v, encoder);
                    writeCrlf(buf);
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // This should never occur.
            throw new InternalError("US-ASCII should be available.");
        }

        // This second CRLF ends the header block and is written even when the message has no
        // headers.
        writeCrlf(buf);
    }

    static void writeContent(HttpMessage hr, IoBuffer buf) {
        // The content must be an IoBuffer, or this cast throws ClassCastException.
        IoBuffer content = (IoBuffer) hr.getContent();

        buf.put(content);
    }

    static {
    	Charset.forName("UTF-8");
        asciiCharset = Charset.forName("US-ASCII");

        // Hex digit values (-1 for non-digits); built but not kept
        int[] hexValues = new int[256];
        for (int i = 0; i < hexValues.length; i++) {
            hexValues[i] = -1;
        }
        for (int i = 0; i <= 9; i++) {
            hexValues['0' + i] = i;
        }
        for (int i = 0; i < 6; i++) {
            hexValues['A' + i] = 10 + i;
            hexValues['a' + i] = 10 + i;
        }

        Logger.getLogger(HttpMessageWriter.class);

        separatorChars['('] = true;
        separatorChars[')'] = true;
        separatorChars['<'] = true;
        separatorChars['>'] = true;
        separatorChars['@'] = true;
        separatorChars[','] = true;
        separatorChars[';'] = true;
        separatorChars[':'] = true;
        separatorChars['\\'] = true;
        separatorChars['"'] = true;
        separatorChars['/'] = true;
        separatorChars['['] = true;
        separatorChars[']'] = true;
        separatorChars['?'] = true;
        separatorChars['='] = true;
        separatorChars['{'] = true;
        separatorChars['}'] = true;

        // Bytes 0x00 to 0x1F and 127 are marked as control characters for writeHeaderValue.
        for (int i = 0; i <= 0x1F; i++) {
            controlChars[i] = true;
        }
        controlChars[127] = true;
    }
}
