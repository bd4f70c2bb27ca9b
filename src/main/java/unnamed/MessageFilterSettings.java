/*
 * Holds a collection of key/value entries plus two flags, and converts them to and from a Message2
 * node named 'm'. restore replaces the whole state from a node, and save builds a fresh node from
 * the current state. The four one-line methods at the end simply delegate to those two.
 */
package unnamed;

import java.util.List;

/**
 * Represents the message filter collection.
 */
public final class MessageFilterSettings
	extends
		ElementCollection
{
	//*************************************************************************
	// VARIABLES
	//*************************************************************************
	
	private boolean enabled;
	
	private boolean privateAllowed;
	
	//*************************************************************************
	// CONSTRUCTORS
	//*************************************************************************
	
	public MessageFilterSettings(ChatRoom2 master)
	{
		this.enabled = false;
		this.privateAllowed = false;
	}
	
	//*************************************************************************
	// CUSTOM ACCESSOR & MUTATOR
	//*************************************************************************
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	//*************************************************************************
	// PUBLIC METHODS
	//*************************************************************************
	
	public final void restore(final Message2 obj)
	{
		// Cleared first, so restoring twice replaces entries instead of adding to them.
		this.clear();
		// Only the value "1" sets a flag; any other text, such as "0" or an empty string, clears
		// it.
		this.enabled = obj.getParam("e").getValue().equalsIgnoreCase("1");
		this.privateAllowed = obj.getParam("ap").getValue().equalsIgnoreCase("1");
		List children = obj.getChildren();
		for (Message2 child : (List<Message2>)children)
		{
			// An exception while reading one child drops only that child; the remaining children
			// still load.
			try
			{
				String id = child.getParam("n").getValue();
				String filter = child.getParam("s").getValue();
				KeyValuePair pair = new KeyValuePair();
				pair.setKey(id);
				pair.setValue(filter);
				this.add(pair);
			}
			catch (Exception e)
			{
				// ignore this exception.
			}
		}
	}
	
	public final Message2 save()
	{
		Message2 container = new Message2("m");
		container.addParam("ap",(this.privateAllowed) ? "1" : "0");
		container.addParam("e",(this.enabled) ? "1" : "0");
		KeyValuePair[] items = this.getItems();
		for (int i = 0 ; i < items.length ; i++)
		{
			// buildInfoElement can return null for an item, and such items are left out of the
			// node.
			final Message2 content = this.buildInfoElement(items[i]);
			if (content != null)
			{
				container.addChild(content);
			}
		}
		return container;
	}

	// The room music ("m": e = enable, ap = autoPlay, "i" items n/s) under the names the
	// room stores and handlers use: load/setMediaData = restore, getMediaData and
	// buildMusicElement = save.
	public final void load(final Message2 obj) { restore(obj); }
	public final void setMediaData(final Message2 obj) { restore(obj); }
	public final Message2 getMediaData() { return save(); }
	public final Message2 buildMusicElement() { return save(); }
}
