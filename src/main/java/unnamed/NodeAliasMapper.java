/*
 * Translates Message2 trees between two naming schemes that a subclass defines by filling the
 * alias tables and key lists in onInit. nameAliases renames nodes and some parameters, and
 * valueAliases renames parameters. toServerNode applies these maps forward and turns
 * "true"/"false" into "1"/"0", while toClientNode applies the reverse maps and turns "1"/"0" into
 * "true"/"false". A node whose own name has no alias passes through unchanged as the same object.
 * copyInto overwrites values that already exist in a target tree, and mergeInto adds only what the
 * target lacks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

abstract class NodeAliasMapper {

	/**
	 * Forward tables; serverNames and serverValues hold their reverses, keyed by the alias.
	 */
	private ConcurrentHashMap nameAliases;
	private ConcurrentHashMap valueAliases;
	private ConcurrentHashMap serverNames;
	private ConcurrentHashMap serverValues;
	private ArrayList booleanKeys;
	private ArrayList ignoredKeys;
	private ArrayList protectedKeys;

	public NodeAliasMapper() {
		nameAliases = new ConcurrentHashMap();
		valueAliases = new ConcurrentHashMap();

		serverNames = new ConcurrentHashMap();
		serverValues = new ConcurrentHashMap();

		booleanKeys = new ArrayList();
		ignoredKeys = new ArrayList();
		protectedKeys = new ArrayList();

		// onInit runs before the reverse maps are built, so aliases it adds are reflected there;
		// entries added later through getNameAliases or getValueAliases never reach the reverse
		// maps.
		onInit();
		buildReverseMaps();
	}

	protected void onInit() {
	}

	private void buildReverseMaps() {
		for (Iterator i = nameAliases.keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String name = aliasName(key);
			// If two names share one alias, whichever is iterated last owns the reverse entry.
			serverNames.put(name, key);
		}

		for (Iterator i = valueAliases.keySet().iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String value = aliasValue(key);
			serverValues.put(value, key);
		}
	}

	/**
	 * Example: with nameAliases mapping "Sound" to "snd", a parameter snd="1" on an aliased node
	 * becomes a child Sound with value="true", and toServerNode folds it back into snd="1".
	 */
	public final Message2 toClientNode(Message2 src) {
		String name = src.getName();
		String newName = serverName(name);

		Message2 result = null;
		if (!name.equals(newName)) {
			result = new Message2(newName);

			String value = src.getValue();
			// A non-empty text value is carried over as a "value" parameter.
			if (value.length() > 0) {
				result.addParam("value", value);
			}

			List params = src.getParams();
			for (Iterator i = params.iterator(); i.hasNext(); ) {
				Attribute2 param = (Attribute2) i.next();
				String key = param.getName();
				String paramValue = param.getValue();

				// serverValues maps an aliased parameter name back to its valueAliases key.
				String attributeName = (String) serverValues.get(key);
				if (attributeName == null) {
					attributeName = key;
				}

				if (!key.equals(attributeName)) {
					// Names listed in ignoredKeys keep "1"/"0" as they are.
					if (!ignoredKeys.contains(attributeName)) {
						if (paramValue.equalsIgnoreCase(String.valueOf(1)) || paramValue.equalsIgnoreCase(String.valueOf(0))) {
							paramValue = paramValue.equalsIgnoreCase(String.valueOf(1)) ? "true" : "false";
						}
					}

					result.addParam(attributeName, paramValue);
				} else {
					// A parameter with no value alias but a name alias becomes a child node that
					// holds it as "value"; a parameter with neither alias is dropped.
					String valueName = serverName(key);
					if (!key.equals(valueName)) {
						if (!ignoredKeys.contains(valueName)) {
							if (paramValue.equalsIgnoreCase(String.valueOf(1)) || paramValue.equalsIgnoreCase(String.valueOf(0))) {
								paramValue = paramValue.equalsIgnoreCase(String.valueOf(1)) ? "true" : "false";
							}
						}

						Message2 child = new Message2(valueName);
						child.addParam("value", paramValue);
						result.addChild(child);
					}
				}
			}

			List children = src.getChildren();
			for (Iterator i = children.iterator(); i.hasNext(); ) {
				Message2 child = (Message2) i.next();
				// Children are converted recursively and cloned, so even unaliased children are
				// copied rather than shared.
				result.addChild(toClientNode(child).clone());
			}
		} else {
			result = src;
		}

		return result;
	}

	/**
	 * Reverse of toClientNode; unlike it, parameters without an alias are kept unchanged, and
	 * boolean text is converted only in renamed parameters.
	 */
	public final Message2 toServerNode(Message2 src) {
		String name = src.getName();
		String newName = aliasName(name);

		Message2 result = null;
		if (!name.equals(newName)) {
			result = new Message2(newName);

			List params = src.getParams();
			for (Iterator i = params.iterator(); i.hasNext(); ) {
				Attribute2 param = (Attribute2) i.next();
				String key = param.getName();
				String paramValue = param.getValue();

				String attributeName = aliasValue(key);

				if (!key.equals(attributeName)) {
					key = attributeName;

					if (paramValue.equalsIgnoreCase("true") || paramValue.equalsIgnoreCase("false")) {
						paramValue = paramValue.equalsIgnoreCase("true") ? String.valueOf(1) : String.valueOf(0);
					}
				}

				result.addParam(key, paramValue);
			}

			List children = src.getChildren();
			for (Iterator i = children.iterator(); i.hasNext(); ) {
				Message2 child = (Message2) i.next();

				Message2 childNode = child;
				String childName = childNode.getName();
				String valueName = aliasName(childName);

				// Children whose names have no alias are cloned unchanged.
				boolean exist = childName.equals(valueName);
				if (!exist) {
					int children2 = childNode.getChildren().size();
					int params2 = childNode.getParams().size();
					// A child with children of its own is converted recursively.
					if (children2 > 0) {
						result.addChild(toServerNode(childNode).clone());
					} else if (params2 > 1) {
						childNode = new Message2(valueName);
						childNode.setValue(child.getValue());

						for (int j = 0; j < params2; j++) {
							Attribute2 param = (Attribute2) child.getParams().get(j);

							String paramValue = param.getValue();
							if (paramValue.equalsIgnoreCase("true") || paramValue.equalsIgnoreCase("false")) {
								paramValue = paramValue.equalsIgnoreCase("true") ? String.valueOf(1) : String.valueOf(0);
							}
							childNode.addParam(aliasValue(param.getName()), paramValue);
						}

						result.addChild(childNode.clone());
					} else if (params2 == 1) {
						Attribute2 param = (Attribute2) childNode.getParams().get(0);
						String paramValue = param.getValue();

						if (paramValue.equalsIgnoreCase("true") || paramValue.equalsIgnoreCase("false")) {
							paramValue = paramValue.equalsIgnoreCase("true") ? String.valueOf(1) : String.valueOf(0);
						}

						if (booleanKeys.contains(childName)) {
							childNode = new Message2(valueName);
							childNode.setValue(paramValue);

							result.addChild(childNode);
						} else {
							result.addParam(valueName, paramValue);
						}
					} else {
						// Without parameters or children, the source child itself is renamed
						// before it is cloned.
						childNode.setName(valueName);

						result.addChild(childNode.clone());
					}
				} else {
					result.addChild(childNode.clone());
				}
			}
		} else {
			result = src;
		}

		return result;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public final ConcurrentHashMap getNameAliases() {
		return nameAliases;
	}

	public final ConcurrentHashMap getValueAliases() {
		return valueAliases;
	}

	public final String aliasName(String name) {
		String newName = (String) nameAliases.get(name);
		if (newName == null) {
			newName = name;
		}

		return newName;
	}

	private String aliasValue(String value) {
		String newValue = (String) valueAliases.get(value);
		if (newValue == null) {
			newValue = value;
		}

		return newValue;
	}

	private String serverName(String name) {
		String oldName = (String) serverNames.get(name);
		if (oldName == null) {
			oldName = name;
		}

		return oldName;
	}

	public final ArrayList getBooleanKeys() {
		return booleanKeys;
	}

	public final ArrayList getIgnoredKeys() {
		return ignoredKeys;
	}

	public final ArrayList getProtectedKeys() {
		return protectedKeys;
	}

	public final Message2 copyInto(Message2 src, Message2 dst) {
		return copyInto(src, dst, true);
	}

	/**
	 * Only parameters already present on dst are overwritten and none are added; src children with
	 * no same-named child in dst are skipped.
	 */
	public final Message2 copyInto(Message2 src, Message2 dst, boolean verify) {
		for (Iterator i = src.getParams().iterator(); i.hasNext(); ) {
			Attribute2 attr = (Attribute2) i.next();
			String key = attr.getName();
			String value = attr.getValue();
			if (dst.getParam(key) != null)
				dst.getParam(key).setValue(value);
		}

		// For names listed in protectedKeys, dst's children are replaced as a whole by src's
		// instead of being matched by name.
		if (verify && protectedKeys.contains(src.getName())) {
			dst.drainChildren();
			dst.addChildren(src.getChildren());
			return dst;
		}

		for (Iterator i = src.getChildren().iterator(); i.hasNext(); ) {
			Message2 srcChild = (Message2) i.next();
			Message2 dstChild = dst.getChild(srcChild.getName());
			if (dstChild != null)
				copyInto(srcChild, dstChild, verify);
		}

		return dst;
	}

	/**
	 * Adds the parameters and cloned children that dst lacks, recurses into children both trees
	 * share, and returns true if anything was added.
	 */
	private boolean mergeMissing(Message2 src, Message2 dst) {
		boolean result = false;
		try {
			for (Iterator j = src.getParams().iterator(); j.hasNext(); ) {
				Attribute2 attr = (Attribute2) j.next();
				Attribute2 attribute = dst.getParam(attr.getName());
				if (attribute == null) {
					dst.addParam(attr.getName(), attr.getValue());
					result = true;
				}
			}
			for (Iterator j = src.getChildren().iterator(); j.hasNext(); ) {
				Message2 srcChild = (Message2) j.next();
				Message2 dstChild = dst.getChild(srcChild.getName());
				if (dstChild == null) {
					dst.addChild(srcChild.clone());
					result = true;
				} else {
					// mergeMissing comes before ||, so every child is visited even after result is
					// already true.
					result = mergeMissing(srcChild, dstChild) || result;
				}
			}
		} catch (Exception e) {
			// Any exception yields false, even if dst was already partly changed.
			result = false;
		}
		return result;
	}

	/**
	 * verify is not consulted, so protectedKeys plays no part in this merge.
	 */
	protected final boolean mergeInto(Message2 src, Message2 dst, boolean verify) {
		return mergeMissing(src, dst);
	}

}
