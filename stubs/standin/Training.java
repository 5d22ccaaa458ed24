// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hero's attributes (unnamed.AttributeScreen) and skills (unnamed.SkillScreen, the skill data 20716),
 * and what the shortcut setup offers (unnamed.ShortcutScreen).
 */
final class Training extends Part {

	static final String[] ATTRIBUTES = { "Sức mạnh", "Thân pháp", "Trí tuệ", "Thể chất" };
	/** The first skills of each job's block (name, description); a level costs one skill point. */
	static final String[][] SKILLS = {
		{ "Nhất kích", "Một đòn mạnh vào một kẻ địch." },
		{ "Liên hoàn", "Ba đòn liền vào một kẻ địch." },
		{ "Hộ thể", "Tăng phòng thủ trong một lúc." },
		{ "Cuồng phong", "Đánh mọi kẻ địch quanh mình." },
	};
	static final int MAX_LEVEL = 10;

	Training(GameServer server) {
		super(server);
	}

	boolean handle(GameServer.Client c, int code, DataInputStream p) throws IOException {
		Hero h = c.hero;
		switch (code) {
		case 10407: {
			// 20407: b n, n × (str name, i value, z raisable), s free points.
			Body body = new Body().b(ATTRIBUTES.length + 2 + 7);
			for (int k = 0; k < ATTRIBUTES.length; ++k) {
				body.str(ATTRIBUTES[k]).i(h.attributes[k]).z(true);
			}
			body.str("Sinh lực").i(h.maxHp).z(false).str("Nội lực").i(h.maxMp).z(false);
			int[] stats = Equipment.stats(h, 0, null);
			for (int k = 0; k < 7; ++k) {
				body.str(Equipment.STATS[k]).i(stats[k]).z(false);
			}
			c.send(20407, body.s(h.points));
			return true;
		}
		case 10408: {
			// b n, n × b points added to that row: only the attributes take points.
			int[] added = new int[p.readByte()];
			int sum = 0;
			boolean ok = true;
			for (int k = 0; k < added.length; ++k) {
				added[k] = p.readByte();
				sum += added[k];
				ok &= added[k] >= 0 && (added[k] == 0 || k < ATTRIBUTES.length);
			}
			ok &= sum <= h.points;
			for (int k = 0; ok && k < ATTRIBUTES.length && k < added.length; ++k) {
				h.attributes[k] += added[k];
			}
			h.points -= ok ? sum : 0;
			c.send(20408, new Body().z(ok).str(ok ? "Phân phối điểm thành công!" : "Không đủ điểm thuộc tính."));
			return true;
		}
		case 10409: {
			// 20409: s free points, b n, n × (b id, str name, b level, b max level, str description).
			Body body = new Body().s(h.skillPoints).b(SKILLS.length);
			for (int k = 0; k < SKILLS.length; ++k) {
				body.b(first(h) + k).str(SKILLS[k][0]).b(h.skills[k]).b(MAX_LEVEL).str(SKILLS[k][1]);
			}
			c.send(20409, body);
			return true;
		}
		case 10410: {
			int k = p.readByte() - first(h);
			String refused = k < 0 || k >= SKILLS.length ? "Không có kỹ năng này."
					: h.skills[k] >= MAX_LEVEL ? "Kỹ năng đã đạt cấp cao nhất."
					: h.skillPoints <= 0 ? "Không đủ điểm kỹ năng." : null;
			if (refused == null) {
				++h.skills[k];
				--h.skillPoints;
			}
			c.send(20410, new Body().z(refused == null).str(refused == null ? SKILLS[k][0] + " lên cấp " + h.skills[k] + "." : refused));
			return true;
		}
		case 10411: {
			// Every level but the first skill's first comes back as a point.
			int spent = -1;
			for (int k = 0; k < h.skills.length; ++k) {
				spent += h.skills[k];
				h.skills[k] = (byte) (k == 0 ? 1 : 0);
			}
			h.skillPoints += spent;
			c.send(20411, new Body().z(spent > 0).str(spent > 0 ? "Đã hoàn lại " + spent + " điểm kỹ năng." : "Chưa học kỹ năng nào để tái canh tác."));
			return true;
		}
		case 10412:
			c.send(20412, shortcuts(h));
			return true;
		default:
			return false;
		}
	}

	/** The index of the job's first skill in the client's skill table. */
	static int first(Hero h) {
		return 1 + (h.job << 4);
	}

	/** 20716: b n learned skills × (b index, s cooldown in 100 ms, s mana, b level needed), the job's 16 levels, the 4 shared ones. */
	static Body skillData(Hero h) throws IOException {
		int n = 0;
		for (byte level : h.skills) {
			n += level > 0 ? 1 : 0;
		}
		Body body = new Body().b(n);
		for (int k = 0; k < h.skills.length; ++k) {
			if (h.skills[k] > 0) {
				body.b(k < 16 ? first(h) + k : 49 + k - 16).s(10).s(5).b(1);
			}
		}
		for (byte level : h.skills) {
			body.b(level);
		}
		return body;
	}

	/**
	 * 20412: the learned skills (b n × b index), the bag's usable items by kind (b n × (i serial,
	 * b icon, s cooldown in 100 ms, str name, b cooldown channel)), its mounts (b n × (l id, str name)).
	 */
	static Body shortcuts(Hero h) throws IOException {
		List<Integer> skills = new ArrayList<Integer>();
		for (int k = 0; k < h.skills.length; ++k) {
			if (h.skills[k] > 0) {
				skills.add(k < 16 ? first(h) + k : 49 + k - 16);
			}
		}
		List<Item> items = new ArrayList<Item>();
		List<Item> mounts = new ArrayList<Item>();
		for (Item item : h.bag) {
			boolean listed = false;
			for (Item other : items) {
				listed |= other.serial == item.serial;
			}
			if (item.usable && !listed) {
				items.add(item);
			} else if (item.slotType == 9) {
				mounts.add(item);
			}
		}
		Body body = new Body().b(skills.size());
		for (int index : skills) {
			body.b(index);
		}
		body.b(items.size());
		for (Item item : items) {
			body.i(item.serial).b(item.icon).s(Item.COOLDOWN).str(item.name).b(item.channel());
		}
		body.b(mounts.size());
		for (Item item : mounts) {
			body.l(item.id).str(item.name);
		}
		return body;
	}
}
