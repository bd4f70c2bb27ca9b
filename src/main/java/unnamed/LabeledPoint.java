/*
 * Mutable holder pairing an x, y coordinate with a text label.
 */
package unnamed;

final class LabeledPoint {

	public double x;
	public double y;
	public String label;

	public LabeledPoint(final double x, final double y, final String label) {
		this.x = x;
		this.y = y;
		this.label = label;
	}

}
