package unnamed;

/**
 * Panel of the main menu entries "(4) Event" (open(false)) and "(6)" tasks (open(true)). The
 * client holds neither its lists nor its requests, so opening it shows nothing.
 */
public final class SubPanel {

	public final void open(boolean tasks) {
	}
}
