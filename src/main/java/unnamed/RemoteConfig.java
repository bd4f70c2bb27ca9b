package unnamed;

public final class RemoteConfig extends FlagState {

	public RemoteConfig() {
		super();
	}

}
