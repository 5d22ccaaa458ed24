package unnamed;

/**
 * Told when dialog type 15 closes, by a key or by its own timeout.
 */
public interface CloseListener {

	void onClosed();
}
