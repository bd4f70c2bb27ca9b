package unnamed;

/**
 * Reloads the channel tags and the server sessions of a ChannelRouter every hour.
 */
final class ChannelRouterThread extends Thread {

	private final ChannelRouter router;

	ChannelRouterThread(ChannelRouter router) {
		super("ChannelRouterThread");
		this.router = router;
	}

	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(3600000L);
				router.loadChannels();
				router.resolveChannels();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
