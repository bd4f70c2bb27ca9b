package com.alsara.core.util;

import org.apache.log4j.PatternLayout;

/**
 * The text layout of the room message logs and group logs (DataFileManager configures it by
 * name with a ConversionPattern): log4j's pattern layout.
 */
public class AlsaraPatternLayout extends PatternLayout {
}
