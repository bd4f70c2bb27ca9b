/*
 * Mutable holder for three strings: title, url and description. Each starts as an empty string
 * rather than null, so callers can read any of them before a setter has run.
 */
package unnamed;

/**
 * Represents contact information.
 */
public final class ContactInfo
{
	// **************************************************************************************************************
	// VARIABLES
	// **************************************************************************************************************

	private String title;

	private String url;

	private String description;

	// **************************************************************************************************************
	// CONSTRUCTORS
	// **************************************************************************************************************

	public ContactInfo()
	{
		// Empty defaults keep the getters from returning null until a setter runs. The setters
		// store whatever they are given, null included, so a null can still appear later.
		this.title = "";
		this.url = "";
		this.description = "";
	}

	// **************************************************************************************************************
	// ACCESSORS
	// **************************************************************************************************************

	/**
	 * Return the <b>title</b> property.
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * Set the <b>title</b> property.
	 */
	public final void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Return the <b>url</b> property.
	 */
	public final String getUrl()
	{
		return url;
	}

	/**
	 * Set the <b>url</b> property.
	 */
	public final void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Return the <b>description</b> property.
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * Set the <b>description</b> property.
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}
}
