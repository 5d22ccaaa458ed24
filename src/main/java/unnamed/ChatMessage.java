package unnamed;

/**
 * One chat line: who sent it, the text and the channel (0 world, 1 near, 2 private, 3 team,
 * 4 guild, 5 system).
 */
public class ChatMessage {
    public long senderId;
    public String senderName;
    public String text;
    public byte channel;

    public ChatMessage() {
    }
}
