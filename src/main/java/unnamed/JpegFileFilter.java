package unnamed;

import java.util.ArrayList;

/**
 * Accepts the images of the image transfer: JPEG files (.jpg, .jpeg) of at most kind KB, as
 * ExtensionFilter counts.
 */
public final class JpegFileFilter extends ExtensionFilter {

	public JpegFileFilter(int kind) {
		super(kind, jpegExtensions());
	}

	private static ArrayList jpegExtensions() {
		ArrayList list = new ArrayList();
		list.add("*.jpg");
		list.add("*.jpeg");
		return list;
	}
}
