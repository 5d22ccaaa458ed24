package cn.jalbevik.mgup.client;

/** A game server of the login reply: reached on a connection of its own. */
public final class ServerInfo {

	private final String name;
	private final String status;
	private final byte connectionType;
	final String address;

	ServerInfo(String name, String status, byte connectionType, String address) {
		this.name = name;
		this.status = status;
		this.connectionType = connectionType;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public byte getConnectionType() {
		return connectionType;
	}
}
