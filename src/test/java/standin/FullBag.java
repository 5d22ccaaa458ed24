package standin;

/** A hero's bag filled up on the stand-in, put there directly for the tests of a full bag. */
public final class FullBag {

	/** Fills the named hero's bag with coats up to its size. */
	public static void fill(GameServer server, String name) {
		synchronized (server) {
			Hero h = server.hero(name);
			while (h.bag.size() < Bag.SIZE) {
				h.bag.add(Item.make(server.newId(), 6, 1));
			}
		}
	}
}
