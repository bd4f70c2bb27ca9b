package com.alsara.core.util;

import java.util.Locale;

import javax.imageio.plugins.jpeg.JPEGImageWriteParam;

/**
 * JPEG write settings in the default locale.
 */
public class JpegWriteParam extends JPEGImageWriteParam {

	public JpegWriteParam() {
		super(Locale.getDefault());
	}
}
