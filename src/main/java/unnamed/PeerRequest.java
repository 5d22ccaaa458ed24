package unnamed;

/**
 * Other party of a request: the account typed in input form mode 15. No screen opens that
 * mode, so nothing reads it.
 */
public final class PeerRequest {

	public String account;
}
