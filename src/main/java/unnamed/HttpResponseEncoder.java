package unnamed;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import com.alsara.core.http.SequencedHttpResponse;

import org.apache.asyncweb.common.HttpResponse;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * {@link ProtocolEncoder} implementation for encoding HTTP responses.
 * 
 * @see HttpMessageWriter
 */
public final class HttpResponseEncoder implements ProtocolEncoder {

  /**
   * One encoder per instance, reset on each call. A CharsetEncoder keeps state, so one instance
   * must not encode on several threads at once.
   */
  private final CharsetEncoder encoder = HttpMessageWriter.asciiCharset.newEncoder();

  public final void encode(IoSession session, Object message, ProtocolEncoderOutput out)
      throws CharacterCodingException {
    encoder.reset();
    HttpResponse resp = (HttpResponse) message;
    // Starts at 512 bytes and grows as the headers and content need.
    IoBuffer buf = IoBuffer.allocate(512);
    buf.setAutoExpand(true);

    // A sequenced response with a nonzero sequence is a continuation. Only its content is written,
    // with no status line or headers.
    if (!(resp instanceof SequencedHttpResponse) || ((SequencedHttpResponse) resp).getSequence() == 0) {

      /** Status line */
      buf.putString(resp.getProtocolVersion().toString(), encoder);
      // After status line contains at least 1 space and then Status-Code
      // then 1 space too
      // after status-code contains at least 1 space then Reason-Phrase,
      // after end of 'Reason-Phrase' we must write CRLF
      buf.put((byte) ' ');

      HttpMessageWriter.writeHeaderValue(buf, String.valueOf(resp.getStatus().getCode()));
      buf.put((byte) ' ');

      HttpMessageWriter.writeHeaderValue(buf, resp.getStatusReasonPhrase());
      HttpMessageWriter.writeCrlf(buf);

      HttpMessageWriter.writeHeaders(resp, buf, encoder);
    }
    HttpMessageWriter.writeContent(resp, buf);

    // flip makes the bytes just written readable from position zero before they are handed to the
    // output.
    buf.flip();

    out.write(buf);
  }

  public final void dispose(IoSession session) {
    // do nothing since we have no state to dispose
  }
}
