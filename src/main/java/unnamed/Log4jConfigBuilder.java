/*
 * Builds a Log4j XML configuration as text for one appender, with an optional layout param and
 * optional File settings, and one non-additive logger that uses it. It then parses that text into
 * a DOM and applies it through DOMConfigurator. Any failure escapes unchanged, including checked
 * exceptions.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * configure the Log4j.
 * 
 */
public final class Log4jConfigBuilder {

    /**
     * configure the Log4j settings
     * 
     * @param loggerName
     * @param appenderName
     * @param className
     * @param layoutClass
     * @param paramName
     * @param paramValue
     * @param fileName
     * @param optionName
     * @param optionValue
     * @param loggerLevel
     */
    public static void configureLogger(String loggerName, String appenderName, String className,
            String layoutClass, String paramName, String paramValue, String fileName,
            String optionName, String optionValue, String loggerLevel) {
        try {
            // Backslashes become forward slashes; for example, C:\logs\m.log becomes
            // C:/logs/m.log. An empty name skips the file params below. A null name throws at
            // once.
            if (fileName.length() > 0) {
                fileName = fileName.replace('\\', '/');
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xml
                    .append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">");
            xml.append("<appender name=\"" + appenderName + "\" class=\"" + className + "\">");
            xml.append("<layout class=\"" + layoutClass + "\">");
            // The layout param is written only when paramName is non-empty; otherwise paramValue
            // is ignored.
            if (paramName.length() > 0) {
                xml.append("<param name=\"" + paramName + "\" value=\"" + paramValue + "\"/>");
            }
            xml.append("</layout>");
            // optionName and optionValue are written only together with the File param, so an
            // empty fileName drops them too.
            if (fileName.length() > 0) {
                xml.append("<param name=\"File\" value=\"" + fileName + "\"/>");
                xml.append("<param name=\"" + optionName + "\" value=\"" + optionValue + "\"/>");
            }
            xml.append("</appender>");
            // Message and group logs go to their own files only, not also up to the root's error.log.
            xml.append("<logger name=\"" + loggerName + "\" additivity=\"false\">");
            // loggerLevel goes in verbatim, so Log4j decides how an unknown level name is handled.
            xml.append("<level value=\"" + loggerLevel + "\"/>");
            xml.append("<appender-ref ref=\"" + appenderName + "\"/>");
            xml.append("</logger>");
            xml.append("</log4j:configuration>");

            // The text is parsed back into a DOM because DOMConfigurator.configure takes an
            // Element. The bytes are UTF-8, matching the declared encoding.
            Document doc = db
                    .parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
            Element element = doc.getDocumentElement();
            DOMConfigurator.configure(element);
        } catch (Throwable e) {
            // Parser and configurator errors reach the caller as their original type, with no
            // wrapping.
            throw rethrowUnchecked(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
