/*
 * Turns XML, given as bytes or as a JDOM document, into a tree of Message2. Each element becomes a
 * Message2 named after it, with its trimmed text as the value, its attributes as params and its
 * child elements as children, built recursively. A null document gives null. An exception while
 * building an element is logged and gives null for that element, which its parent then passes to
 * addChild.
 */
package unnamed;

import java.util.Iterator;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.XmlFiles;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class MessageDecoder {
	private static final Logger logger = Logger
			.getLogger(MessageDecoder.class);

	public final Message2 decode(byte[] bytes) {
		// A null document from parsing yields null rather than an exception.
		return this.decode(XmlFiles.parseDocument(bytes));
	}

	public final Message2 decode(Document document) {
		Message2 getRoot = null;
		if (document != null) {
			getRoot = this.decodeElement(document.getRootElement());
		}
		return getRoot;
	}

	private Message2 decodeElement(Element element) {
		Message2 element2 = null;
		try {
			element2 = new Message2(element.getName());
			String textTrim;
			// Text that is empty or only whitespace leaves the value unset.
			if ((textTrim = element.getTextTrim()).length() > 0) {
				element2.setValue(textTrim);
			}
			final Iterator iterator = element.getAttributes().iterator();
			while (iterator.hasNext()) {
				final Attribute attribute = (Attribute) iterator.next();
				element2.addParam(attribute.getName(), attribute.getValue());
			}
			final Iterator<Element> iterator3 = element.getChildren()
					.iterator();
			while (iterator3.hasNext()) {
				element2.addChild(this.decodeElement(iterator3.next()));
			}

			return element2;
		} catch (Exception e) {
			TaskExecutor
					.getInstance()
					.execute(
							new DelayLoggerTask(new LogSource(logger),
									"decode message error: " + e, 2));
			element2 = null;
		}
		return element2;
	}
}
