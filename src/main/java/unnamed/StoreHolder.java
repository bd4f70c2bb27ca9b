/*
 * Picks the store once at construction: ZipTemplateData for room level 6, a plain KeyCipher
 * otherwise.
 */
package unnamed;

public final class StoreHolder {
	private final KeyCipher store;

	public StoreHolder(final RoomInfo roomInfo) {
		if (roomInfo.getLevel() == 6) {
			this.store = new ZipTemplateData();
		} else {
			this.store = new KeyCipher();
		}
	}

	public final KeyCipher getStore() {
		return this.store;
	}
}
