package unnamed;

public final class DisplaySettings extends FlagState {

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final String getCodeOne() {
		return codeOne;
	}

	public final void setCodeOne(String codeOne) {
		this.codeOne = codeOne;
	}

	public final String getCodeTwo() {
		return codeTwo;
	}

	public final void setCodeTwo(String codeTwo) {
		this.codeTwo = codeTwo;
	}

	private String codeOne = "00000";
	private String codeTwo = "00000";
	private int width = 480;
	private int height = 400;

	public DisplaySettings() {
		super();
	}

	/** The whiteboard names: user draw permission = codeOne, user modify permission = codeTwo
	 * (wudp/wump in the init reply). */
	public final String getUserDrawPermission() { return codeOne; }
	public final void setUserDrawPermission(String value) { codeOne = value; }
	public final String getWudp() { return codeOne; }
	public final String getUserModifyPermission() { return codeTwo; }
	public final void setUserModifyPermission(String value) { codeTwo = value; }
	public final String getWump() { return codeTwo; }
}
