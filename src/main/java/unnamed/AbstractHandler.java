package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the XML configuration sections (client, server, skin, language). It keeps the alias
 * tables that shorten element names (nameAliases) and attribute names (attributeAliases) in what
 * the Flash client receives, and the key sets the subclasses register: protected keys (sections
 * the admin client's edits never replace, copied verbatim), ignored keys (repeated list entries
 * that the default merge does not descend into) and known keys. onInit fills the tables once,
 * on first use, after the subclass constructor has run.
 */
public abstract class AbstractHandler {

	private final Map<String, String> nameAliases = new ConcurrentHashMap<String, String>();
	private final Map<String, String> attributeAliases = new ConcurrentHashMap<String, String>();
	private final Set<String> protectedKeys = ConcurrentHashMap.newKeySet();
	private final Set<String> ignoredKeys = ConcurrentHashMap.newKeySet();
	private final Set<String> knownKeys = ConcurrentHashMap.newKeySet();
	private volatile boolean initialized = false;

	/** Registers the aliases; called once before the first transform or key lookup. */
	protected void onInit() {
	}

	private void init() {
		if (!initialized) {
			synchronized (this) {
				if (!initialized) {
					onInit();
					initialized = true;
				}
			}
		}
	}

	protected final Map<String, String> nameAliases() {
		return nameAliases;
	}

	protected final Map<String, String> getNameAliases() {
		return nameAliases;
	}

	/** The language key-to-code table is the name-alias table. */
	protected final Map<String, String> getLanguageMap() {
		return nameAliases;
	}

	protected final Map<String, String> attributeAliases() {
		return attributeAliases;
	}

	protected final Map<String, String> getValueAliases() {
		return attributeAliases;
	}

	protected final Set<String> protectedKeys() {
		return protectedKeys;
	}

	protected final Set<String> getProtectedKeys() {
		return protectedKeys;
	}

	protected final Set<String> ignoredKeys() {
		return ignoredKeys;
	}

	protected final Set<String> knownKeys() {
		return knownKeys;
	}

	/** The alias of an element name, or the name itself when it has none. */
	public final String getLanguageKey(String name) {
		init();
		String alias = nameAliases.get(name);
		return alias == null ? name : alias;
	}

	/**
	 * Copies into target every child and attribute of defaults that target lacks (attributes
	 * also overwritten when overwrite is true), descending into children of the same name except
	 * ignored keys. Returns true when target changed, so the caller saves it back.
	 */
	public final boolean mergeInto(Message2 defaults, Message2 target, boolean overwrite) {
		if (defaults == null || target == null) {
			return false;
		}
		boolean changed = false;
		for (Iterator it = defaults.getParams().iterator(); it.hasNext();) {
			Attribute2 param = (Attribute2) it.next();
			Attribute2 own = target.getParam(param.getName());
			if (own == null || (overwrite && !String.valueOf(param.getValue()).equals(own.getValue()))) {
				target.addParam(param.getName(), param.getValue());
				changed = true;
			}
		}
		for (Iterator it = defaults.getChildren().iterator(); it.hasNext();) {
			Message2 child = (Message2) it.next();
			Message2 own = target.getChild(child.getName());
			if (own == null) {
				target.addChild(child.clone());
				changed = true;
			} else if (!ignoredKeys.contains(child.getName())) {
				changed |= mergeInto(child, own, overwrite);
			}
		}
		return changed;
	}

	/**
	 * Copy of xml with element and attribute names replaced by their aliases, the form sent to
	 * the Flash client. Below a protected key the content is copied unchanged.
	 */
	public final Message2 transform(Message2 xml) {
		init();
		if (xml == null) {
			return null;
		}
		if (protectedKeys.contains(xml.getName())) {
			Message2 copy = xml.clone();
			copy.setName(getLanguageKey(xml.getName()));
			return copy;
		}
		Message2 out = new Message2(getLanguageKey(xml.getName()));
		out.setValue(xml.getValue());
		for (Iterator it = xml.getParams().iterator(); it.hasNext();) {
			Attribute2 param = (Attribute2) it.next();
			String alias = attributeAliases.get(param.getName());
			out.addParam(alias == null ? param.getName() : alias, param.getValue());
		}
		for (Iterator it = xml.getChildren().iterator(); it.hasNext();) {
			out.addChild(transform((Message2) it.next()));
		}
		return out;
	}

	/** Reverse of transform: aliases back to element and attribute names. */
	public final Message2 restore(Message2 xml) {
		init();
		if (xml == null) {
			return null;
		}
		Message2 out = new Message2(reverse(nameAliases, xml.getName()));
		out.setValue(xml.getValue());
		for (Iterator it = xml.getParams().iterator(); it.hasNext();) {
			Attribute2 param = (Attribute2) it.next();
			out.addParam(reverse(attributeAliases, param.getName()), param.getValue());
		}
		for (Iterator it = xml.getChildren().iterator(); it.hasNext();) {
			out.addChild(restore((Message2) it.next()));
		}
		return out;
	}

	private static String reverse(Map<String, String> aliases, String alias) {
		for (Map.Entry<String, String> e : aliases.entrySet()) {
			if (e.getValue().equals(alias)) {
				return e.getKey();
			}
		}
		return alias;
	}
}
