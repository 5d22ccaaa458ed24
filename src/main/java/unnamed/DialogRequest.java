package unnamed;

/**
 * A dialog waiting while another one is shown. kind 0 is a message (show), 1 a list of options
 * (showOptions), 2 a countdown question (showCountdown).
 */
public class DialogRequest {
    public byte kind;
    public String message;
    public String text;
    public String[] options;
    public byte type;
    public byte code;
    public int seconds;
    public String rightText;
    public boolean defaultYes;

    public DialogRequest(String title, String text, byte type) {
        this.kind = 0;
        this.message = title;
        this.text = text;
        this.type = type;
    }

    public DialogRequest(String title, String[] options, byte type) {
        this.kind = 1;
        this.message = title;
        this.options = options;
        this.type = type;
    }

    public DialogRequest(byte code, int seconds, String message, String left, String right, boolean defaultYes, byte type) {
        this.kind = 2;
        this.code = code;
        this.seconds = seconds;
        this.message = message;
        this.text = left;
        this.rightText = right;
        this.defaultYes = defaultYes;
        this.type = type;
    }
}
