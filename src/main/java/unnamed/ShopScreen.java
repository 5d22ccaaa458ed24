package unnamed;

/**
 * Receiver of menu types 31 and 32. No screen opens those menus, so a choice changes nothing.
 */
public final class ShopScreen {

	public final void onShopChoice(int index) {
	}

	public final void onShopSubChoice(int index) {
	}
}
