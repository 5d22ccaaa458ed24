package unnamed;

/**
 * Receiver of dialog type 39. No screen shows that type, so a submission changes nothing.
 */
public final class FormView {

	public final void submit() {
	}
}
