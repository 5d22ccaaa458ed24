package unnamed;

/**
 * Receiver of menu type 45. No screen opens that menu, so a choice changes nothing.
 */
public final class RankScreen {

	public final void onRankChoice(int index) {
	}
}
