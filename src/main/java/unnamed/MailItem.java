package unnamed;

/**
 * One mail. readFlag 0 is unread; attachmentFlag above 0 means an attachment. Mail from the
 * game masters carries a negative id and is answered by calling a GM instead of a reply.
 */
public class MailItem {
    public long id;
    public long senderId;
    public String sender;
    public String title;
    public String content;
    public byte readFlag;
    public byte attachmentFlag;

    public MailItem() {
    }

    public final boolean isFromGm() {
        return this.id < 0L;
    }
}
