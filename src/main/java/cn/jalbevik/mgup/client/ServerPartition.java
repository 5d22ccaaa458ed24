package cn.jalbevik.mgup.client;

/** A partition of the login reply: entered on the login connection. */
public final class ServerPartition {

	private final int id;
	private final String name;
	private final int roleCount;
	private final String status;

	ServerPartition(int id, String name, int roleCount, String status) {
		this.id = id;
		this.name = name;
		this.roleCount = roleCount;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRoleCount() {
		return roleCount;
	}

	public String getStatus() {
		return status;
	}
}
