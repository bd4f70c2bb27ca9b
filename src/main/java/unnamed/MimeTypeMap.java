/*
 * Maps file names or URIs to MIME types by extension, as a java.net.FileNameMap. getContentTypeFor
 * takes the text after the last dot, ignoring anything after the last #. lookup then checks the
 * per-instance customTypes table with a lower-cased key before the shared static table with the
 * key as given. An unknown or missing extension gives null.
 */
package unnamed;

import java.net.FileNameMap;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

public final class MimeTypeMap implements FileNameMap {
   /**
    * Shared by all instances and filled once in the static block; 101 is only the initial
    * capacity.
    */
   private static ConcurrentHashMap MIME_TYPES = new ConcurrentHashMap(101);
   /**
    * Checked first by lookup with lower-cased keys, so an entry here wins over the static table
    * for the same extension.
    */
   private Hashtable customTypes = new Hashtable();

   public final String lookup(String content) {
      // content must not be null, since toLowerCase is called on it.
      String mime = (String) customTypes.get(content.toLowerCase());
      if (mime == null) {
         // Case matters in this fallback: jpg matches but JPG does not.
         mime = (String) MIME_TYPES.get(content);
      }
      return mime;
   }

   static {
      MIME_TYPES.put("txt", "text/plain");
      MIME_TYPES.put("html", "text/html");
      MIME_TYPES.put("htm", "text/html");
      MIME_TYPES.put("gif", "image/gif");
      MIME_TYPES.put("jpg", "image/jpeg");
      MIME_TYPES.put("jpe", "image/jpeg");
      MIME_TYPES.put("jpeg", "image/jpeg");
      MIME_TYPES.put("png", "image/png");
      MIME_TYPES.put("java", "text/plain");
      MIME_TYPES.put("body", "text/html");
      MIME_TYPES.put("rtx", "text/richtext");
      MIME_TYPES.put("tsv", "text/tab-separated-values");
      MIME_TYPES.put("etx", "text/x-setext");
      MIME_TYPES.put("ps", "application/x-postscript");
      MIME_TYPES.put("class", "application/java");
      MIME_TYPES.put("csh", "application/x-csh");
      MIME_TYPES.put("sh", "application/x-sh");
      MIME_TYPES.put("tcl", "application/x-tcl");
      MIME_TYPES.put("tex", "application/x-tex");
      MIME_TYPES.put("texinfo", "application/x-texinfo");
      MIME_TYPES.put("texi", "application/x-texinfo");
      MIME_TYPES.put("t", "application/x-troff");
      MIME_TYPES.put("tr", "application/x-troff");
      MIME_TYPES.put("roff", "application/x-troff");
      MIME_TYPES.put("man", "application/x-troff-man");
      MIME_TYPES.put("me", "application/x-troff-me");
      MIME_TYPES.put("ms", "application/x-troff-ms");
      MIME_TYPES.put("src", "application/x-wais-source");
      MIME_TYPES.put("zip", "application/zip");
      MIME_TYPES.put("bcpio", "application/x-bcpio");
      MIME_TYPES.put("cpio", "application/x-cpio");
      MIME_TYPES.put("gtar", "application/x-gtar");
      MIME_TYPES.put("shar", "application/x-shar");
      MIME_TYPES.put("swf", "application/x-shockwave-flash");
      MIME_TYPES.put("sv4cpio", "application/x-sv4cpio");
      MIME_TYPES.put("sv4crc", "application/x-sv4crc");
      MIME_TYPES.put("tar", "application/x-tar");
      MIME_TYPES.put("ustar", "application/x-ustar");
      MIME_TYPES.put("dvi", "application/x-dvi");
      MIME_TYPES.put("hdf", "application/x-hdf");
      MIME_TYPES.put("latex", "application/x-latex");
      MIME_TYPES.put("bin", "application/octet-stream");
      MIME_TYPES.put("oda", "application/oda");
      MIME_TYPES.put("pdf", "application/pdf");
      // ps was already put above; this second put replaces it, so ps maps to
      // application/postscript.
      MIME_TYPES.put("ps", "application/postscript");
      MIME_TYPES.put("eps", "application/postscript");
      MIME_TYPES.put("ai", "application/postscript");
      MIME_TYPES.put("rtf", "application/rtf");
      MIME_TYPES.put("nc", "application/x-netcdf");
      MIME_TYPES.put("cdf", "application/x-netcdf");
      MIME_TYPES.put("cer", "application/x-x509-ca-cert");
      MIME_TYPES.put("exe", "application/octet-stream");
      MIME_TYPES.put("gz", "application/x-gzip");
      // Both Z and z are present, so either resolves despite the case-sensitive lookup.
      MIME_TYPES.put("Z", "application/x-compress");
      MIME_TYPES.put("z", "application/x-compress");
      MIME_TYPES.put("hqx", "application/mac-binhex40");
      MIME_TYPES.put("mif", "application/x-mif");
      MIME_TYPES.put("ief", "image/ief");
      MIME_TYPES.put("tiff", "image/tiff");
      MIME_TYPES.put("tif", "image/tiff");
      MIME_TYPES.put("ras", "image/x-cmu-raster");
      MIME_TYPES.put("pnm", "image/x-portable-anymap");
      MIME_TYPES.put("pbm", "image/x-portable-bitmap");
      MIME_TYPES.put("pgm", "image/x-portable-graymap");
      MIME_TYPES.put("ppm", "image/x-portable-pixmap");
      MIME_TYPES.put("rgb", "image/x-rgb");
      MIME_TYPES.put("xbm", "image/x-xbitmap");
      MIME_TYPES.put("xpm", "image/x-xpixmap");
      MIME_TYPES.put("xwd", "image/x-xwindowdump");
      MIME_TYPES.put("au", "audio/basic");
      MIME_TYPES.put("snd", "audio/basic");
      MIME_TYPES.put("aif", "audio/x-aiff");
      MIME_TYPES.put("aiff", "audio/x-aiff");
      MIME_TYPES.put("aifc", "audio/x-aiff");
      MIME_TYPES.put("wav", "audio/x-wav");
      MIME_TYPES.put("mpeg", "video/mpeg");
      MIME_TYPES.put("mpg", "video/mpeg");
      MIME_TYPES.put("mpe", "video/mpeg");
      MIME_TYPES.put("qt", "video/quicktime");
      MIME_TYPES.put("mov", "video/quicktime");
      MIME_TYPES.put("avi", "video/x-msvideo");
      MIME_TYPES.put("movie", "video/x-sgi-movie");
      MIME_TYPES.put("avx", "video/x-rad-screenplay");
      MIME_TYPES.put("wrl", "x-world/x-vrml");
      MIME_TYPES.put("mpv2", "video/mpeg2");
      MIME_TYPES.put("mpga", "audio/mpeg");
      MIME_TYPES.put("mp2", "audio/mpeg");
      MIME_TYPES.put("mp3", "audio/mpeg");
      MIME_TYPES.put("xml", "text/xml");
      MIME_TYPES.put("xsl", "text/xml");
      MIME_TYPES.put("svg", "image/svg+xml");
      MIME_TYPES.put("svgz", "image/svg+xml");
      MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
      MIME_TYPES.put("wml", "text/vnd.wap.wml");
      MIME_TYPES.put("wmlc", "application/vnd.wap.wmlc");
      MIME_TYPES.put("wmls", "text/vnd.wap.wmlscript");
      MIME_TYPES.put("wmlscriptc", "application/vnd.wap.wmlscriptc");
      MIME_TYPES.put("js", "application/x-javascript");
      MIME_TYPES.put("flv", "application/octet-stream");
      MIME_TYPES.put("css", "text/css");
   }

   /**
    * Returns the text between the last dot and either the last # or the end, or null if there is
    * no dot before that point. For a/b.txt#top, the # at index 7 bounds the search, the dot at
    * index 3 is found, and substring(4, 7) gives txt.
    */
   public static String getExtension(String contentType) {
      String subtype = contentType;
      int slash = subtype.length();
      int semicolon = subtype.lastIndexOf('#');
      if (semicolon != -1) {
         // ignore the fragment part
         slash = semicolon;
      }
      // The search does not stop at / or ?, so dir.v2/file gives v2/file and a.png?x=1 gives
      // png?x=1, neither of which is in the table.
      int dot = subtype.lastIndexOf('.', slash);
      if (dot != -1) {
         subtype = subtype.substring(dot + 1, slash);
      } else {
         subtype = null;
      }
      return subtype;
   }
   /**
    * Delegates to getExtension and then lookup; a null from either step is returned as is.
    */
   public final String getContentTypeFor(String uri) {
      String contentType = null;

      String extension = getExtension(uri);
      if (extension != null) {
         contentType = lookup(extension);
      }
      return contentType;
   }
}
