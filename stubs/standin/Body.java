// Part of the stand-in for the game's server (see GameServer).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A message body, written in the client's encoding (see cn.jalbevik.mgup.client.Packet). */
public final class Body {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(bytes);

	public Body b(int v) throws IOException {
		out.writeByte(v);
		return this;
	}

	public Body z(boolean v) throws IOException {
		out.writeBoolean(v);
		return this;
	}

	public Body s(int v) throws IOException {
		out.writeShort(v);
		return this;
	}

	public Body i(int v) throws IOException {
		out.writeInt(v);
		return this;
	}

	public Body l(long v) throws IOException {
		out.writeLong(v);
		return this;
	}

	public Body str(String v) throws IOException {
		out.writeUTF(v == null ? "" : v);
		return this;
	}

	public Body bytes(byte[] v) throws IOException {
		out.writeInt(v.length);
		out.write(v);
		return this;
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
