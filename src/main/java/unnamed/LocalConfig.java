package unnamed;

public class LocalConfig extends FlagState {

	public LocalConfig() {
		super();
	}

}
