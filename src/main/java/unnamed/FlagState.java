/*
 * A mutable flag that starts false; the base isReady returns the same value as isEnabled.
 */
package unnamed;

public class FlagState implements Flag {

	private boolean enabled = false ;
	
	public final boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean ok ) {
		this.enabled = ok ;
	}

	public boolean isReady() {
		return enabled;
	}
}
