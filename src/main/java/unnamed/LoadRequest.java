package unnamed;

/**
 * One resource load through an AbstractLoader: the name of the resource asked for.
 */
public class LoadRequest {
	private final String resource;

	public LoadRequest(String resource) {
		this.resource = resource;
	}

	public final String getResource() {
		return resource;
	}
}
