package cn.jalbevik.mgup.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message: an int code and a body. A packet is either built for sending (PacketFactory.create)
 * and grows as it is written, or made over received bytes (or a data file) and read in order.
 * Body encoding: big-endian; boolean one byte (0/1); String as writeUTF/readUTF; a byte block as an
 * int length followed by the bytes.
 */
public final class Packet {

	private final int type;
	private byte[] body;
	private DataInputStream in;
	private ByteArrayOutputStream buffer;
	private DataOutputStream out;

	/** A packet to read body from offset 0. */
	public Packet(int type, byte[] body) {
		this.type = type;
		this.body = body == null ? new byte[0] : body;
		reset();
	}

	/** An empty packet to write. */
	Packet(int type) {
		this.type = type;
		this.buffer = new ByteArrayOutputStream();
		this.out = new DataOutputStream(buffer);
	}

	public int getType() {
		return type;
	}

	private DataInputStream input() {
		if (in == null) {
			end();
		}
		return in;
	}

	private IllegalStateException pastEnd(IOException ex) {
		return new IllegalStateException("packet " + type + " read past its end: " + ex);
	}

	public byte readByte() {
		try {
			return input().readByte();
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	public int readUnsignedByte() {
		return readByte() & 0xFF;
	}

	public short readShort() {
		try {
			return input().readShort();
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	public int readInt() {
		try {
			return input().readInt();
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	public long readLong() {
		try {
			return input().readLong();
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public String readString() {
		try {
			return input().readUTF();
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	public byte[] readBytes() {
		try {
			byte[] data = new byte[input().readInt()];
			input().readFully(data);
			return data;
		} catch (IOException ex) {
			throw pastEnd(ex);
		}
	}

	private DataOutputStream output() {
		if (out == null) {
			buffer = new ByteArrayOutputStream();
			buffer.write(body, 0, body.length);
			out = new DataOutputStream(buffer);
		}
		return out;
	}

	public void writeByte(byte value) {
		try {
			output().writeByte(value);
		} catch (IOException ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	public void writeBoolean(boolean value) {
		writeByte((byte) (value ? 1 : 0));
	}

	public void writeShort(short value) {
		try {
			output().writeShort(value);
		} catch (IOException ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	public void writeInt(int value) {
		try {
			output().writeInt(value);
		} catch (IOException ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	public void writeLong(long value) {
		try {
			output().writeLong(value);
		} catch (IOException ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	public void writeString(String value) {
		try {
			output().writeUTF(value == null ? "" : value);
		} catch (IOException ex) {
			throw new IllegalStateException(ex.toString());
		}
	}

	/** The whole body, whatever has been read of it. */
	public byte[] toByteArray() {
		if (buffer != null) {
			return buffer.toByteArray();
		}
		return body;
	}

	/** Read position back to the start. */
	public void reset() {
		in = new DataInputStream(new ByteArrayInputStream(body));
	}

	/** Closes a built packet: what was written becomes the body, to be read from the start. */
	public void end() {
		if (buffer != null) {
			body = buffer.toByteArray();
		}
		reset();
	}

	/** Nothing is kept of a packet once it has been handled. */
	public void release() {
	}
}
