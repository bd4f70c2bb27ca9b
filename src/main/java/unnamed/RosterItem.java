package unnamed;

/**
 * Pojo of an item in roster list.
 */
public final class RosterItem
{
	// **************************************************************************************************************
	// VARIABLES
	// **************************************************************************************************************

	private String name;

	/**
	 * Holds the roster entry's user id, as JabberClient fills it.
	 */
	private String jid;

	// **************************************************************************************************************
	// CONSTRUCTORS
	// **************************************************************************************************************

	public RosterItem()
	{
		// Both fields start as empty strings, so a fresh item returns "" rather than null. The
		// setters store whatever is passed, null included.
		this.name = "";
		this.jid = "";
	}

	// **************************************************************************************************************
	// ACCESSORS
	// **************************************************************************************************************

	/**
	 * Return the <b>name</b> property.
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Set the <b>name</b> property.
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Return the <b>jid</b> property.
	 */
	public final String getJid()
	{
		return jid;
	}

	/**
	 * Set the <b>jid</b> property.
	 */
	public final void setJid(String jid)
	{
		this.jid = jid;
	}
}
