/*
 * Serves files from a group's directory under dataPath over HTTP, with an optional JPEG preview
 * mode. The DownloadHandler hooks build the path from the g and fn params, grant access only when
 * the group exists and its chat stats are enabled, and accept only a single-segment group name
 * plus a filename passing isValidPath. sendFile then either sends the file as a download or, with
 * pv=1, decodes it, flattens transparency onto white, shrinks it to fit w by h and re-encodes it
 * as JPEG at quality q. Any failure in preview mode falls back to the plain download.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.util.JpegWriteParam;
import com.alsara.jchat.JChatServerConfig;

/**
 * <pre>
 * Class: ImageFileHandler
 *
 * Description: 群組檔案下載，pv=1 時回傳 JPEG 預覽縮圖
 * </pre>
 */
public final class ImageFileHandler extends DownloadHandler {

	public ImageFileHandler(String dataPath) {
		super(dataPath);
	}

	@Override
	protected final String resolvePath(HttpRequest request) {
		String group = request.getParameter("g").trim();
		String filename = request.getParameter("fn").trim();
		StringBuffer path = new StringBuffer();
		// Example: dataPath "data", g "room1" and fn "a.png" with separator "/" give
		// "data/room1/a.png".
		path.append(dataPath).append(JChatServerConfig.fileSeparator).append(group).append(JChatServerConfig.fileSeparator)
				.append(filename);
		return path.toString();
	}

	@Override
	protected final boolean checkAccess(HttpRequest request) {
		String group = request.getParameter("g").trim();
		ChatGroup room = ChatGroup.getGroup(group);
		if (room == null) {
			return false;
		}
		if (!room.getChatStats().isEnabled()) {
			return false;
		}
		return true;
	}

	@Override
	protected final boolean isValidFilename(HttpRequest request) {
		String filename = request.getParameter("fn").trim();
		String group = request.getParameter("g").trim();
		// Both checks must pass: the group name here, the filename through isValidPath.
		return isValidGroupDir(group) && isValidPath(filename);
	}

	// 群組名稱作為 dataPath 底下的單一目錄名稱
	private static boolean isValidGroupDir(String group) {
		// Checks both slash kinds and the configured separator, so "a/b", "a\b", "." and ".." are
		// all rejected.
		return group.indexOf('/') < 0 && group.indexOf('\\') < 0
				&& group.indexOf(JChatServerConfig.fileSeparator) < 0
				&& !group.equals(".") && !group.equals("..");
	}

	@Override
	protected final void sendFile(HttpRequest request, MutableHttpResponse response, final File file) {
		IoBuffer content = null;
		String p = request.getParameter("pv");
		if (p != null && p.equalsIgnoreCase("1")) {
			try {
				// Defaults are 200 by 200 at quality 0.5; a non-numeric w, h or q throws and lands
				// in the download fallback.
				int w = 200;
				int h = 200;
				float q = 0.5f;
				if (request.getParameter("w") != null) {
					w = Integer.parseInt(request.getParameter("w"));
				}
				if (request.getParameter("h") != null) {
					h = Integer.parseInt(request.getParameter("h"));
				}
				if (request.getParameter("q") != null) {
					q = Float.parseFloat(request.getParameter("q"));
				}
				BufferedImage image = ImageIO.read(file);
				// 非不透明的圖先鋪上白底
				if (image.getColorModel().getTransparency() != Transparency.OPAQUE) {
					int width = image.getWidth();
					int height = image.getHeight();
					BufferedImage opaque = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = opaque.createGraphics();
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, width, height);
					g.drawRenderedImage(image, null);
					g.dispose();
					image = opaque;
				}
				// 超過限制尺寸時等比例縮小
				if (image.getWidth() > w || image.getHeight() > h) {
					int width = image.getWidth();
					int height = image.getHeight();
					// The ratio is the larger overshoot plus 0.1, which keeps the result inside
					// the box. Example: 800x400 with w=h=200 gives 4.1 and 2.1, ratio 4.1, so the
					// thumbnail is 195x97.
					double widthRatio = (double) width / w + 0.1;
					double heightRatio = (double) height / h + 0.1;
					double ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
					int scaledWidth = (int) (width / ratio);
					int scaledHeight = (int) (height / ratio);
					BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
					scaled.getGraphics().drawImage(image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH), 0, 0, null);
					image = scaled;
				}
				content = encodeJpeg(q, image);
				// Without a content cache the preview is marked uncacheable; otherwise the cache
				// sets headers for the source file.
				if (contentCache == null) {
					response.setHeader("Pragma", "no-cache");
					response.setHeader("Cache-Control", "no-cache");
				} else {
					contentCache.setCacheHeaders(file, response);
				}
				response.setHeader("Content-Type", "image/jpeg");
				// The length is the encoded JPEG's byte count, not the source file's size.
				response.setHeader("Content-Length", String.valueOf(content.limit()));
				response.setStatus(HttpResponseStatus.OK);
			} catch (Exception e) {
				// Clears any preview headers already set so the download headers start from empty.
				response.clearHeaders();
				content = loadBuffer(file);
				setDownloadHeaders(request, response, file, content);
			}
		} else {
			content = loadBuffer(file);
			setDownloadHeaders(request, response, file, content);
		}
		setResponseContent(response, content);
	}

	private static IoBuffer encodeJpeg(float quality, BufferedImage image) throws IOException {
		ByteArrayOutputStream out = null;
		ImageOutputStream ios = null;
		IoBuffer wbuf = null;
		ImageWriter writer = null;
		try {
			out = new ByteArrayOutputStream();
			Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
			// Uses the first registered JPEG writer; if none is registered, next() throws and
			// sendFile falls back to the download.
			writer = iter.next();
			ios = ImageIO.createImageOutputStream(out);
			writer.setOutput(ios);
			JpegWriteParam param = new JpegWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			writer.write(null, new IIOImage(image, null, null), param);
			// Flushed before toByteArray so all encoded bytes have reached the byte array.
			ios.flush();
			wbuf = IoBuffer.wrap(out.toByteArray());
		} finally {
			// The finally block releases the writer and both streams even if encoding throws;
			// close errors are ignored so they cannot hide the result.
			if (writer != null) {
				writer.dispose();
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (ios != null) {
				try {
					ios.close();
				} catch (Exception e) {
				}
			}
		}
		return wbuf;
	}
}
