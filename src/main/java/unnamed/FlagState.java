package unnamed;

public class FlagState implements Flag {

	private boolean enabled = false ;
	
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled( boolean ok ) {
		this.enabled = ok ;
	}
}
