package com.alsara.core.msn;

import java.util.UUID;

/**
 * A group of the contact list, as listed by LSG: its GUID and its name.
 */
public class ContactGroup {
	private final UUID id;
	private final String name;

	public ContactGroup(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
