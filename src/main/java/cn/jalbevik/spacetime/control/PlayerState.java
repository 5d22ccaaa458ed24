package cn.jalbevik.spacetime.control;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The stored profile: account, options, the last character and the shortcut grids of up to four
 * characters. Kept in one record of the record store "profile".
 */
public final class PlayerState {

	private static final String STORE = "profile";

	public String userName = "";
	public String password = "";
	public boolean remember;
	public byte loginType;
	/**
	 * [0] names, [1] show players, [2] minimap, [7] equipment effect, [8] full screen, [9] sound
	 * off. A new profile starts in full screen, which the touch tip offers to leave.
	 */
	public boolean[] options = { false, false, false, false, false, false, false, false, true, false };
	public long lastCharacterId;
	public long lastSaveTime;
	public int partitionId;
	public long[] slotIds = new long[4];
	public int[][][] slotShortcuts = new int[4][3][8];
	public int tipCount;
	public String extraInfo = "";
	private long mountId;

	public void load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() < 1) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			userName = in.readUTF();
			password = in.readUTF();
			remember = in.readBoolean();
			loginType = in.readByte();
			for (int i = 0; i < options.length; ++i) {
				options[i] = in.readBoolean();
			}
			lastCharacterId = in.readLong();
			lastSaveTime = in.readLong();
			partitionId = in.readInt();
			for (int k = 0; k < slotIds.length; ++k) {
				slotIds[k] = in.readLong();
				for (int iy = 0; iy < 3; ++iy) {
					for (int ix = 0; ix < 8; ++ix) {
						slotShortcuts[k][iy][ix] = in.readInt();
					}
				}
			}
			tipCount = in.readInt();
			extraInfo = in.readUTF();
			mountId = in.readLong();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close(store);
		}
	}

	public void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(remember ? userName : "");
			out.writeUTF(remember ? password : "");
			out.writeBoolean(remember);
			out.writeByte(loginType);
			for (int i = 0; i < options.length; ++i) {
				out.writeBoolean(options[i]);
			}
			out.writeLong(lastCharacterId);
			out.writeLong(lastSaveTime);
			out.writeInt(partitionId);
			for (int k = 0; k < slotIds.length; ++k) {
				out.writeLong(slotIds[k]);
				for (int iy = 0; iy < 3; ++iy) {
					for (int ix = 0; ix < 8; ++ix) {
						out.writeInt(slotShortcuts[k][iy][ix]);
					}
				}
			}
			out.writeInt(tipCount);
			out.writeUTF(extraInfo == null ? "" : extraInfo);
			out.writeLong(mountId);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() < 1) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
				// already closed
			}
		}
	}

	/** Another account: forget what belonged to the previous one's characters. */
	public void reset() {
		lastCharacterId = 0L;
		mountId = 0L;
		for (int k = 0; k < slotIds.length; ++k) {
			slotIds[k] = 0L;
			slotShortcuts[k] = new int[3][8];
		}
	}

	/**
	 * The shortcut grid of the character at index of ids (the account's characters): its own
	 * stored grid, or a cleared one taken from a slot that no character of ids owns.
	 */
	public int[][] shortcutGrid(int index, long[] ids) {
		long id = ids[index];
		for (int k = 0; k < slotIds.length; ++k) {
			if (slotIds[k] == id) {
				return slotShortcuts[k];
			}
		}
		int free = 0;
		for (int k = slotIds.length - 1; k >= 0; --k) {
			boolean owned = false;
			for (int i = 0; i < ids.length; ++i) {
				if (ids[i] == slotIds[k]) {
					owned = true;
				}
			}
			if (!owned) {
				free = k;
			}
		}
		slotIds[free] = id;
		slotShortcuts[free] = new int[3][8];
		return slotShortcuts[free];
	}

	/** The item id of the mount put on the shortcut bar (0 = none). */
	public long getMountId() {
		return mountId;
	}

	public void setMountId(long itemId) {
		mountId = itemId;
	}
}
