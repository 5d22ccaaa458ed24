// Part of the stand-in for the game's server (see GameServer).
package standin;

/**
 * An item in a hero's bag (or a store, a trade, a mail, a listing): kind 2 equipment (slotType 1-9,
 * 9 = mount), 3 consumable, 4 upgrade (see unnamed.ItemSlot). The catalogue below is the stand-in's.
 */
final class Item {
	/** serial, name, kind, icon, slotType, usable, price, hp, mp. */
	static final Object[][] CATALOG = {
		{ 1, "Kiếm gỗ", 2, 1, 1, false, 50, 0, 0 },
		{ 2, "Bình máu", 3, 2, 0, true, 10, 50, 0 },
		{ 3, "Ngựa non", 2, 3, 9, false, 200, 0, 0 },
		{ 4, "Cỏ khô", 3, 4, 0, false, 5, 0, 0 },
		{ 5, "Bình phép", 3, 5, 0, true, 10, 0, 30 },
		{ 6, "Áo vải", 2, 6, 3, false, 40, 0, 0 },
		{ 7, "Hộp quà", 3, 7, 0, false, 20, 0, 0 },
		{ 8, "Thẻ đổi tên", 3, 8, 0, true, 100, 0, 0 },
		{ 9, "Quyển dịch chuyển", 3, 9, 0, false, 30, 0, 0 },
		{ 10, "Bùa tự động", 3, 10, 0, true, 100, 0, 0 },
		{ 11, "Bùa theo dõi", 3, 11, 0, false, 20, 0, 0 },
	};
	/** Equipment: serial, look id, then what it adds to the seven stats (see Equipment.stats). */
	static final int[][] GEAR = {
		{ 1, 1, 5, 0, 0, 0, 2, 0, 0 },
		{ 3, 1, 0, 0, 0, 0, 0, 3, 0 },
		{ 6, 1, 0, 4, 0, 2, 0, 0, 0 },
	};

	long id;
	int serial;
	String name;
	byte kind;
	byte icon;
	byte slotType;
	boolean usable;
	boolean equipped;
	int price;
	int hp;
	int mp;
	int count = 1;
	short look;
	final int[] stats = new int[7];
	/** A mount's strength: each ride wears it, food restores it. */
	int durability = 100;

	/** The cooldown of a usable item on the shortcut bar, in 100 ms. */
	static final int COOLDOWN = 10;

	/** The item's info as the client's screens show it: its name in the colour markup ('Я', a digit, 'Ψ'). */
	String info() {
		return "Я3" + name + "Ψ";
	}

	/** The shortcut bar's cooldown channel: 1 HP potions, 2 MP potions, 0 the others. */
	int channel() {
		return hp > 0 ? 1 : mp > 0 ? 2 : 0;
	}

	/** A new item of the catalogue's serial. */
	static Item make(long id, int serial, int count) {
		for (Object[] c : CATALOG) {
			if ((Integer) c[0] == serial) {
				Item item = new Item();
				item.id = id;
				item.serial = serial;
				item.name = (String) c[1];
				item.kind = (byte) (int) (Integer) c[2];
				item.icon = (byte) (int) (Integer) c[3];
				item.slotType = (byte) (int) (Integer) c[4];
				item.usable = (Boolean) c[5];
				item.price = (Integer) c[6];
				item.hp = (Integer) c[7];
				item.mp = (Integer) c[8];
				item.count = count;
				for (int[] gear : GEAR) {
					if (gear[0] == serial) {
						item.look = (short) gear[1];
						System.arraycopy(gear, 2, item.stats, 0, 7);
					}
				}
				return item;
			}
		}
		throw new IllegalArgumentException("no item " + serial);
	}

	/** A copy of count units under a new id (a split stack, or what moves to another owner). */
	Item split(long newId, int units) {
		return make(newId, serial, units);
	}
}
