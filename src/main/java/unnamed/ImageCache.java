/*
 * Holds the game's images in static fields. loadAllImages loads the fixed interface images and 14
 * face images and allocates the 256-slot cachedImages and frameData tables. It must run before
 * cacheImage, cacheImageFile or getFaceImage, which index those arrays. Bundled files go through
 * loadImage, which reads a compressed ".d" resource, decompresses it and decodes it with
 * imageFromBytes, while cacheImage and cacheImageFile fill cachedImages on demand.
 */
package unnamed;

import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static Image arrow;
    public static Image titleBlank;
    public static Image messageBlank;
    public static Image selectBlank;
    public static Image menuBlank;
    public static Image menuWord;
    public static Image skillBlank;
    public static Image arrow5;
    public static Image messageBlank4;
    public static Image mapPoint;
    public static Image menuSelect;
    public static Image itemSelect;
    public static Image itemBlank;
    public static Image digits;
    public static Image smallDigits;
    public static Image gainDigits;
    public static Image lossDigits;
    public static Image emptyImage;
    public static Image money;
    public static Image buttonIcons = null;
    public static Image littleStar;
    public static Image bannerImage;
    public static Image loading;
    public static Image redItem;
    public static Image spareImage;
    public static Image extraImage;
    public static Image skillCooldownImage;
    public static Image skillGrayImage;
    public static Image markerImage;
    public static Image dialogFrame;
    public static Image panelFrame;
    public static Image bottomBar;
    // 14 x 14 marker of a locked attachment slot
    public static Image lockImage;
    /**
     * Null until loadAllImages fills it.
     */
    public static Image[] faceImages = null;
    public static Image[] skillIcons;
    public static Image[] cachedImages = null;
    public static short[][] frameData = null;

    public static void loadAllImages() {
        messageBlank = loadImage("/image/messageblank.png");
        selectBlank = loadImage("/image/selectblank-1.png");
        menuBlank = loadImage("/image/menublank.png");
        itemSelect = loadImage("/image/itemselect.png");
        itemBlank = loadImage("/image/itemblank.png");
        menuSelect = loadImage("/image/menu-select.png");
        menuWord = loadImage("/image/menu-word2.png");
        arrow = loadImage("/image/arrow2.png");
        titleBlank = loadImage("/image/tittleblank.png");
        buttonIcons = loadImage("/image/deleteTask.png");
        mapPoint = loadImage("/image/mappoint2.png");
        littleStar = loadImage("/image/littlestar.png");
        loading = loadImage("/image/loading_s.png");
        redItem = loadImage("/image/reditem.png");
        money = loadImage("/image/money.png");
        messageBlank4 = loadImage("/image/messageblank4.png");
        arrow5 = loadImage("/image/arrow5.png");
        digits = loadImage("/image/no01.png");
        smallDigits = loadImage("/image/no02.png");
        gainDigits = loadImage("/image/no05.png");
        lossDigits = loadImage("/image/no06.png");
        skillBlank = loadImage("/image/skillblank.png");
        bannerImage = loadImage("/image/banner.png");
        emptyImage = loadImage("/image/empty.png");
        markerImage = loadImage("/image/marker.png");
        dialogFrame = loadImage("/image/dialogframe.png");
        panelFrame = loadImage("/image/panelframe.png");
        bottomBar = loadImage("/image/bottombar.png");
        lockImage = loadImage("/image/lock.png");
        // character part images, filled by cacheImage, and their offsets {dx, dy, srcX, srcY, w, h},
        // which nothing fills (they stay 0)
        cachedImages = new Image[256];
        frameData = new short[256][6];


        faceImages = new Image[14];

        // face-1 through face-14 land at indices 0 to 13, so getFaceImage(0) returns face-1.
        for (int index = 0; index < faceImages.length; index++) {
            faceImages[index] = loadImage("/image/face/face-" + (index + 1) + ".png");
        }

    }

    public static void cacheImage(int index, byte[] data) {
        // Slots 1 and 2 are reloaded from bundled files on every call and ignore data. Any other
        // slot decodes data only while empty, so later data for a filled slot is dropped.
        if (index == 1) {
            cachedImages[1] = loadImage("/image/1.png");
        } else if (index == 2) {
            cachedImages[2] = loadImage("/image/2.png");
        } else if (cachedImages[index] == null) {
            cachedImages[index] = imageFromBytes(data);
        }
    }

    public static void cacheImageFile(int index, String path) {
        // Same first-load rule as cacheImage, but taking a resource path instead of bytes.
        if (!(cachedImages[index] != null)) {
            cachedImages[index] = loadImage(path);
        }
    }

    public static Image loadImage(String path) {
        // Lowercasing comes first, so "/image/Face/face-3.png" is read as "/image/face/face-3.d".
        // The path must contain ".png", since indexOf would give -1 and substring would throw
        // before the try.
        path = path.toLowerCase();
        // images are stored compressed under the same name with a ".d" extension
        String compressedPath = path.substring(0, path.indexOf(".png")) + ".d";
        Image image = null;
        try {
            byte[] data = Decompressor.decompress(GameControl.resources.read(compressedPath));
            image = imageFromBytes(data);
        } catch (Exception e) {
            System.out.println("~~~~~~~~~~读图错误:"+compressedPath);
            e.printStackTrace();
            // Exceptions from reading or decompressing fall back to item image 0. A decode failure
            // is caught inside imageFromBytes, which returns null, so that case yields null with
            // no fallback.
            image = loadImage("/image/item/0.png");
        }
        return image;
    }

    public static Image imageFromBytes(byte[] data) {
        Image image = null;
        try {
            // Any exception, including one from null data, is caught and leaves null as the
            // result.
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("---读图错误---");
            e.printStackTrace();
        }
        return image;
    }

    public static Image getFaceImage(int index) {
        // Out-of-range indices give null instead of throwing, but faceImages must already be
        // loaded.
        if (index >= 0 && index < faceImages.length) {
            return faceImages[index];
        }
        return null;
    }
}
