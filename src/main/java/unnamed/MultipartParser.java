/*
 * Extracts one uploaded file from a multipart/form-data request. The body is decoded as ISO-8859-1
 * and split into CRLF lines, and the first line is taken as the boundary. The file name comes from
 * a filename line and is re-read as UTF-8. Lines after an application/octet-stream Content-Type
 * are collected as content. A non-empty fn parameter overrides the name, and any failure is
 * returned inside the envelope.
 */
package unnamed;

import java.nio.charset.Charset;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.mina.common.IoBuffer;

/**
 * multipart/form-data 解析工具类
 *
 */
public final class MultipartParser {

	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	public final ResultEnvelope parseMultipart( HttpRequest request ) {

		try {

			String contentType = request.getHeader("Content-Type");
			if (contentType == null) {
				throw new Exception("content type is null");
			} else if (!contentType.startsWith("multipart/form-data")) {
				throw new Exception("content type "+contentType+" not equals the multipart/form-data");
			}

			String startBoundary = "";
			String fileName = "";
			StringBuffer content = new StringBuffer();

			IoBuffer httpBody = (IoBuffer) request.getContent();

			// ISO-8859-1 maps each byte to exactly one char, so binary file bytes survive as chars
			// in content.
			String[] abodys = ISO_8859_1.decode( httpBody.buf() ).toString().split("\r\n");

			int len = abodys.length;

			for ( int i=0; i < len; i++ ) {
				if (i == 0) {
					startBoundary = abodys[i];
				}
				String line = abodys[i];
				int index = line.indexOf("filename=\"");
				if (index != -1) {
					// Takes everything after filename=" except the last character, so the line
					// must end with the closing quote. For example, filename="a.txt" gives a.txt.
					String prefileName = line.substring(index+10, line.length()-1);
					try{
						fileName = new String(prefileName.getBytes("ISO-8859-1"), "utf-8");
					}catch(Exception e){
						fileName = prefileName;
					}
				}
				if (line.startsWith("Content-Type:")) {
					String contentTypeVal = line.split(":")[1].trim();
					if (contentTypeVal.equals("application/octet-stream")) {
						// Steps past the line after Content-Type, the blank separator, to reach
						// the first data line. The outer loop's i++ then skips the boundary line
						// that ended the collection.
						i = i + 2;
						while (i<len && !abodys[i].startsWith(startBoundary)) {
							content.append(abodys[i]).append("\r\n");
							i++;
						}
						// the CRLF before the boundary belongs to the boundary, not to the file
						content.setLength(Math.max(0, content.length() - 2));
					}
				}
			}

			// An fn request parameter replaces any name read from the body.
			String fn = request.getParameter("fn");
			if (fn!=null && fn.length()>0) {
				fileName = fn;
			}

			return new ResultEnvelope(fileName, content.toString(), null);

		} catch (Exception e) {
			return new ResultEnvelope(null, null, e);
		}

	}
}
