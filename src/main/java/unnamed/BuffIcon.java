package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A buff icon: it runs for duration ms from when it was made. cooldownStep 0 to 7 is the
 * remaining part drawn over the icon, 8 draws nothing.
 */
public class BuffIcon {
    public long id;
    public Image icon;
    public int iconIndex;
    public long duration;
    public int cooldownStep = 8;
    public boolean expired;
    private long startTime;

    public BuffIcon() {
        this.startTime = System.currentTimeMillis();
    }

    public final void update(long now) {
        if (this.expired) {
            return;
        }
        long elapsed = now - this.startTime;
        if (elapsed >= this.duration) {
            this.expired = true;
            this.cooldownStep = 8;
            return;
        }
        this.cooldownStep = (int) (elapsed * 8 / Math.max(1L, this.duration));
    }
}
