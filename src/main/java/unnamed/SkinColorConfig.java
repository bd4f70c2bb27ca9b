package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import com.alsara.jchat.metadata.DefaultXML;

/**
 * The color settings of the group's skins (skin/<name>/color.xml, a SkinColor element holding the
 * colors as attributes). Colors are read through the handler's findElementByName, written through
 * canEditNamed, and kept in a cache keyed by skin name.
 */
public final class SkinColorConfig {
	private final ChatSessionBase handler;
	private final ConcurrentHashMap cache = new ConcurrentHashMap();

	public SkinColorConfig(ChatSessionBase handler) {
		this.handler = handler;
	}

	/** The colors of a skin read from storage, or null. */
	public final Message2 findColor(String skinName) {
		return handler.findElementByName(skinName);
	}

	/** With useCache false the colors are read again and the cache entry replaced. */
	public final Message2 getElement(String skinName, boolean useCache) {
		Message2 color = useCache ? (Message2) cache.get(skinName) : null;
		if (color == null && (color = findColor(skinName)) != null) {
			cache.put(skinName, color);
		}
		return color;
	}

	public final Message2 find(String skinName, boolean useCache) {
		return getElement(skinName, useCache);
	}

	/** An empty element named tag, or the default color template when tag names it. */
	public final Message2 getColor(String tag) {
		Message2 template = DefaultXML.getDefaultColorXml();
		if (template != null && template.getName().equals(tag)) {
			return template.clone();
		}
		return new Message2(tag);
	}

	/** The first child of message with the attributes of message (but msqid) copied onto it. */
	public final Message2 saveColor(Message2 message) {
		Message2 color = message.getChildren().isEmpty() ? new Message2("SkinColor")
				: (Message2) message.getChildren().get(0);
		for (Iterator it = message.getParams().iterator(); it.hasNext();) {
			Attribute2 param = (Attribute2) it.next();
			if (!"msqid".equals(param.getName())) {
				color.addParam(param.getName(), param.getValue());
			}
		}
		return color;
	}

	/** Attributes of old that color lacks are added to color, which is returned. */
	public final Message2 mergeColor(Message2 color, Message2 old) {
		if (old != null) {
			for (Iterator it = old.getParams().iterator(); it.hasNext();) {
				Attribute2 param = (Attribute2) it.next();
				if (color.getParam(param.getName()) == null) {
					color.addParam(param.getName(), param.getValue());
				}
			}
		}
		return color;
	}

	public final boolean updateColor(String skinName, Message2 color) {
		return handler.canEditNamed(skinName, color);
	}

	/**
	 * true reloads the skin's colors into the cache and returns them; false drops the cache entry
	 * (the next read loads it again) and returns the dropped element.
	 */
	public final Message2 setActive(String skinName, boolean reload) {
		if (reload) {
			return getElement(skinName, false);
		}
		return (Message2) cache.remove(skinName);
	}

	public final Message2 setEnabled(String skinName, boolean reload) {
		return setActive(skinName, reload);
	}
}
