package cn.jalbevik.mgup.client;

/** One notice of the login reply, shown on the server list. */
public final class Notice {

	private final String title;
	private final String text;
	private final String link;

	Notice(String title, String text, String link) {
		this.title = title;
		this.text = text;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getLink() {
		return link;
	}
}
