package unnamed;

/**
 * Holds one text style: bold, italic, underline, colour, size, font name and an enabled flag. Two
 * sets of accessors read the same fields.
 */
public final class TextStyle {
  private boolean bold;
  private boolean italic;
  private boolean underline;
  private String color;
  private int fontSize;
  private String fontName;
  private boolean enabled;

  /**
   * The arguments run bold, underline, italic, so underline comes before italic. The defaults
   * assigned first are all overwritten, so a null colour or font name stays null.
   */
  public TextStyle(boolean b, boolean u, boolean i, String txtColor, int textSize,
      String fontFamily, boolean e) {
    this.bold = false;
    this.italic = false;
    this.underline = false;
    this.color = "0x000000";
    this.fontSize = 12;
    this.fontName = "";
    this.enabled = true;

    this.bold = b;
    this.underline = u;
    this.italic = i;
    this.color = txtColor;
    this.fontSize = textSize;
    this.fontName = fontFamily;
    this.enabled = e;
  }

  /**
   * Both accessor sets read the same fields, and nothing can change them after construction.
   */
  public final boolean getBold() {
    return bold;
  }

  public final boolean getItalic() {
    return italic;
  }

  public final boolean getUnderline() {
    return underline;
  }

  public final String getColor() {
    return color;
  }

  public final String getFontName() {
    return fontName;
  }

  public final int getFontSize() {
    return fontSize;
  }

  public final boolean getEnabled() {
    return enabled;
  }

  // The rotating-message names (RotatingRuleSet "rtm" rules): the text of a rule is held in
  // fontName, its size in fontSize.
  public final boolean isBold() { return bold; }
  public final boolean isItalic() { return italic; }
  public final boolean isUnderline() { return underline; }
  public final int getSize() { return fontSize; }
  public final String getText() { return fontName; }
  public final boolean isEnabled() { return enabled; }
}
