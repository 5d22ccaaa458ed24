package unnamed;

/**
 * Receiver of menu type 13. No screen opens that menu, so there is never a selection and a
 * choice changes nothing.
 */
public final class TargetPanel {

	/** The entry the menu acts on; a disabled one limits the menu to some entries. */
	public static final class Selection {

		public boolean enabled;
	}

	public Selection selection;

	public final void onTargetChoice(int index) {
	}
}
