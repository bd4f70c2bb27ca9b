/*
 * Turns free search text into an SQL LIKE pattern.
 */
package unnamed;

public abstract class LikePatternBuilder extends AbstractRequestHandler {
  /**
   * Spaces become % between words and the result is wrapped in %. For example, "  foo  bar " trims
   * to "foo  bar", splits to foo, "" and bar, and gives "%foo%bar%". Empty or blank text returns
   * "".
   */
  protected static String toLikePattern(String searchText) {
    String text = searchText.trim();
    String tmp = text;
    String[] pieces = text.split(" ");
    for (int loop = 0; loop < pieces.length; ++loop) {
      String s = pieces[loop].trim();
      if (s.trim().equals("")) {
        continue;
      } else {
        if (loop == 0) {
          tmp = s;
        } else {
          if (!tmp.endsWith("%")) {
            tmp = tmp + "%" + s;
          } else {
            tmp = tmp + s;
          }
        }
      }
    }
    if (tmp.length() > 0) {
      if (!tmp.startsWith("%")) {
        tmp = "%" + tmp;
      }
      if (!tmp.endsWith("%")) {
        tmp = tmp + "%";
      }
    }
    return tmp;
  }
}
