package unnamed;

/**
 * Work that runs on its own while the hero is on the map and is stopped before he leaves for the
 * character list. Nothing in the client starts one.
 */
public final class BackgroundTask {

	private boolean running;

	public final boolean isRunning() {
		return this.running;
	}

	public final void stop() {
		this.running = false;
	}
}
