/*
 * Shows a character's equipment in two modes: a read-only info view filled by loadInfo, and an
 * equip view filled by loadEquipment in which a nine-cell slot grid can be browsed and a
 * replacement list, filled by loadItems, can be picked from. draw paints the grid around a
 * character preview, the label or stat column and the lower box, and records the touch rectangles
 * that onPointer later tests. Key input goes to onCommand, and onPointer turns taps into the same
 * commands or direct cursor moves. Requests set GameControl.waiting, which blocks input until a
 * load method or onEquipResult clears it. slotToIndex turns server slot types into array indexes,
 * slotCode turns the grid cell into a type and slotOrder turns screen positions into indexes, and
 * the three agree cell for cell.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every frame, draw reads the panel state held here. A null items array means the slot grid has
 * focus, and a non-null one means the replacement list has focus.
 */
public final class EquipPanel
{
    // Data
    private int[]    stats           = new int[7];
    /**
     * Lines for the text column: seven stat names in equip mode, four character lines in info
     * mode.
     */
    private String[] labels          = null;
    /**
     * Strip of 20-pixel-wide slot backgrounds; drawSlot picks the frame at slot index times 20.
     */
    private Image    slotBlank       = null;

    // Equip
    private int      slotColumn      = 1;
    /**
     * Grid cursor together with slotColumn: columns 1 to 4 and rows 1 to 3. Only nine cells map to
     * a slot type in slotCode, because rows 1 and 2 have no column 4 and row 2 has no column 2,
     * and the move commands skip those gaps.
     */
    private int      slotRow         = 1;
    /**
     * Equipped items indexed by slotToIndex of their type, so index 0 holds type 3 and index 5
     * holds type 2. A null entry is an empty slot.
     */
    private ItemEntry[]     slots    = new ItemEntry[9];

    // Item Change
    private ItemEntry[]     items    = null;
    /**
     * For each list item, seven stat rows of sign, base and delta in that order. Rows the packet
     * does not name stay zero, and a row whose base equals its delta draws no change marker.
     */
    private int[][][] itemStats     = null;
    /**
     * side is the list column (0 or 1), scrollPos the cursor row, scrollOffset the cursor's row
     * inside the visible window, rowsPerPage the window height (-1 until draw measures it) and
     * rowCount the number of two-item rows.
     */
    private int      side, scrollPos, scrollOffset, rowsPerPage = -1, rowCount;
    /**
     * Touch rectangles of the visible list cells as x, y, width and height, in drawing order. draw
     * rebuilds them only after they have been set to null.
     */
    private int[][]  hitBoxes       = null;

    /**
     * Character drawn in the preview frame: the local player in equip mode, or a looked-up or
     * newly built Player in info mode.
     */
    private Player    preview         = null;
    private GameControl   controller     = GameControl.getInstance();
    /**
     * Confirm commands act only in mode 1, and stat values are drawn only in mode 1.
     */
    private byte     mode            = 0;  // 0: info, 1: equipment

    // Equip slot order
    private byte[] slotOrder = new byte[] { 0, 5, 2, 3, 4, 1, 7, 6, 8 };
    /**
     * Text shown in the lower box while no list is open. drawSlot replaces it with the highlighted
     * slot's description, and each grid move resets it to the empty-slot text.
     */
    private String hint = null;


    /**
     * Only the slot strip is loaded here; all other data arrives later through the load methods.
     */
    public EquipPanel()
    {
        slotBlank = ImageCache.loadImage("/image/equipblank.png");
    }

    // =================================================================
    // Init Data
    // =================================================================

    public final void loadEquipment(Packet inPacket)
    {
        // Equip mode previews the local player and labels the seven stat lines that stats fills at
        // the end of this method.
        mode = 1;
        preview = controller.player;
        labels  = new String[] { "Trong cuộc tấn công", "Anti-Matter", "Mogong", "Mofang", "Lượt", "Tra\u0341nh", "Thổi" };
        // waiting is cleared before parsing, so input is accepted again once this reply is
        // handled.
        GameControl.waiting = false;

        // Clear
        for (int i = 0; i < slots.length; i++)
            slots[i] = null;

        // Packet layout: a count byte, then for each slot a type byte, an item id long, an icon
        // byte and a description string, then seven shorts of stats. The fields must be read in
        // this order to stay aligned.
        byte size = inPacket.readByte();

        // A count of 0 or less reads no slots, because the post-decrement test fails at once; a
        // count byte above 127 reads as negative.
        while (size-- > 0)
        {
            ItemEntry slot = new ItemEntry();
            slot.type = inPacket.readByte();
            slot.id = inPacket.readLong();
            slot.iconId  = inPacket.readByte();
            // The icon byte is masked to 0 to 255, so a byte above 127 still names a positive file
            // number.
            slot.icon  = ImageCache.loadImage("/image/item/" + (slot.iconId & 0xFF) + ".png");
            slot.description= inPacket.readString();
            // An empty or missing description is replaced, so the hint box has text for this
            // filled slot.
            if (slot.description == null || "".equals(slot.description) || "" == slot.description)
                slot.description = "Không";

            // A type outside 1 to 9 maps to index 0 and overwrites that slot; a repeated type
            // keeps the last entry read.
            slots[slotToIndex(slot.type)] = slot;
        }

        // Masking reads each short as unsigned, so a raw value of -1 becomes 65535.
        for (int i = 0; i < stats.length; i++)
            stats[i] = inPacket.readShort() & 0xFFFF;
    }

    public final void loadInfo(Packet inPacket)
    {
        // Info mode disables confirm commands and hides stat values; only the labels are drawn.
        mode = 0;

        // Status byte: 0 closes the panel with an error dialog and 1 carries character data. Any
        // other value changes nothing but mode and waiting.
        switch (inPacket.readByte())
        {
            case 0:
                controller.dialog.show(null, "Xem thông tin cầu thủ không thành công: họ không đường", (byte)19);
                controller.setState((byte)30);
                // After switching to state 30, the controller's reference to this panel is
                // dropped.
                controller.equipPanel = null;
                break;

            case 1:
                labels = new String[4];

                // Field order is fixed: id short, name, level, job, guild and gender, then the
                // slot list.
                short charID   = inPacket.readShort();
                String name    = inPacket.readString();
                byte   level   = inPacket.readByte();
                byte   job     = inPacket.readByte();
                String guild   = inPacket.readString();
                byte   gender  = inPacket.readByte();

                labels[0] = "Biệt danh:" + name;
                labels[1] = "Lớp:"       + level;
                // job indexes controller.jobNames directly, so it must lie within that array.
                labels[2] = "Nghề Nghiệp:"   + controller.jobNames[job];
                labels[3] = "Guild:"     + guild;

                // Clear Equipments
                for (int i = 0; i < slots.length; i++)
                    slots[i] = null;

                ItemEntry slot;
                // Info slots carry a look byte where equip-mode slots carry an item id, and no
                // stats follow the list.
                byte    size = inPacket.readByte();

                while (size-- > 0)
                {
                    slot = new ItemEntry();
                    slot.type = inPacket.readByte();
                    // look is read unsigned, so a byte of 200 stays 200 rather than -56.
                    slot.look    = (short)(inPacket.readByte() & 0xFF);
                    slot.iconId  = inPacket.readByte();

                    // Image
                    slot.icon = ImageCache.loadImage("/image/item/" + (slot.iconId & 0xFF) + ".png");
                    slot.description = inPacket.readString();

                    slots[slotToIndex(slot.type)] = slot;
                }

                // Reuse an already loaded character if there is one
                preview = (Player)GameControl.getInstance().map.actorMap.get(new StringBuffer(String.valueOf(charID)).toString());
                // Characters on the map are keyed by their id as text, or by the id with a leading
                // minus sign; for id 42 the keys tried are "42" and then "-42".
                if (preview == null)
                    preview = (Player)GameControl.getInstance().map.actorMap.get((new StringBuffer(String.valueOf('-'))).append(charID).toString());
                if (preview == null)
                {
                    // A new Player takes its look from slot types 1, 2, 3, 5 and 9. Its animation
                    // arrays must exist before loadAnimations.
                    preview = new Player();
                    preview.name = name;
                    preview.level = level;
                    preview.gender = gender;
                    preview.job = job;

                    for (int i = 0; slots != null && i < slots.length; i++) {
                        if (slots[i] == null) continue;

                        switch (slots[i].type) {
                            // Type 1 sets only weaponId; weaponEffectId is not set here.
                            case 1: preview.weaponId = slots[i].look; break;
                            case 2: preview.headId = slots[i].look; break;
                            case 3: preview.bodyId = slots[i].look; break;
                            case 5: preview.legId = slots[i].look; break;
                            case 9: preview.emblemId = slots[i].look; break;
                        }
                    }
                    preview.baseAnimations = new Animation[3][4];
                    preview.bodyAnimations = new Animation[3][4];
                    preview.headAnimations = new Animation[3][4];
                    preview.legAnimations = new Animation[3][4];
                    preview.weaponAnimations = new Animation[3][4];
                    preview.weaponEffectAnimations = new Animation[4];
                    preview.emblemAnimations = new Animation[3][4];
                    preview.loadAnimations();
                }
                break;
        }

        // Cleared for every status byte, including the failure path.
        GameControl.waiting = false;
    }

    // Slot mapping
    private static byte slotToIndex(byte slotId)
    {
        // Types outside 1 to 9 fall through the switch and return index 0, the same slot as type
        // 3.
        int index = 0;

        switch (slotId)
        {
            // For example, type 1 goes to index 3, which slotOrder places at the lower left beside
            // the preview.
            case 1: index = 3; break;

            case 2: index = 5; break;

            case 3: index = 0; break;

            case 4: index = 2; break;

            case 5: index = 4; break;

            case 6: index = 7; break;

            case 7: index = 6; break;

            case 8: index = 1; break;

            case 9: index = 8; break;
        }

        return (byte)index;
    }

    // =================================================================
    // Equip Items
    // =================================================================

    private int currentIndex()
    {
        // Each list row holds two items, so scrollPos 3 with side 1 gives index 7.
        return (scrollPos * 2) + side;
    }

    public final void onEquipResult(Packet inPacket)
    {
        // On failure only waiting is cleared, and nothing further is read from the packet.
        if (inPacket.readBoolean())
        {
            // currentIndex still reflects the list selection, because scrollPos and side are not
            // reset when the equip request is sent. Entry 0 gets its own success message.
            if (currentIndex() == 0)
            {
                controller.dialog.show(null, "Hủy bỏ sự thành công", (byte)19);
            }
            else
            {
                controller.dialog.show(null, "Thiết bị thành công", (byte)19);
            }

            // Update player appearance
            byte type = inPacket.readByte();
            // The type byte decides how many shorts follow: two for type 1 (weapon, then its
            // effect), one for types 2, 3, 5 and 9, and none for any other type.
            switch (type)
            {
                case 1:
                    controller.player.weaponId = inPacket.readShort();
                    controller.player.weaponEffectId = inPacket.readShort();
                    break;

                case 2:
                    controller.player.headId = inPacket.readShort();
                    break;

                case 3:
                    controller.player.bodyId = inPacket.readShort();
                    break;

                case 5:
                    controller.player.legId = inPacket.readShort();
                    break;

                case 9:
                    controller.player.emblemId = inPacket.readShort();
                    break;
            }

            // Animations are reloaded after the look ids change. In equip mode the preview is this
            // same player object, so it shows the new part too.
            controller.player.loadAnimations();

            // Packet 10413 carries no fields.
            Packet packet = PacketFactory.create(10413);
            controller.client.send(packet);

            GameControl.waiting = false;
        }
        else
        {
            GameControl.waiting = false;
        }

    }

    // =================================================================
    // Item Changer
    // =================================================================

    public final void loadItems(Packet inPacket)
    {
        // The count is read unsigned, 0 to 255, and rowCount rounds up to whole rows: 5 items give
        // 2 plus 1, so 3 rows.
        int size = inPacket.readByte() & 0xFF;
        rowCount = (size >> 1);
        if (size % 2 != 0) rowCount++;

        items = null;
        itemStats = null;
        // Both arrays are rebuilt for the new count, so no data from a previous list carries over.
        items = new ItemEntry[size];
        itemStats = new int[size][7][3];

        for (int i = 0; i < size; i++)
        {
            ItemEntry slot = new ItemEntry();
            // Every item takes the type of the grid cell selected at load time, not a type from
            // the packet.
            slot.type   = slotCode();
            slot.id      = inPacket.readLong();
            slot.iconId    = inPacket.readByte();
            // An entry with id 0 gets no icon, so draw shows it as plain black text.
            if (slot.id != 0)
                slot.icon = ImageCache.loadImage("/image/item/" + (slot.iconId & 0xFF) + ".png");
            slot.name     = inPacket.readString();
            slot.quality      = inPacket.readByte();
            items[i] = slot;

            byte statSize = inPacket.readByte();
            for (int j = 0; j < statSize; j++)
            {
                // Each stat entry is an index, a sign, a base and a delta. All four are read
                // before the range check, so an out-of-range index skips its values without
                // breaking alignment.
                byte k = inPacket.readByte();
                int sign  = inPacket.readByte();
                int base  = inPacket.readShort();
                int delta = inPacket.readShort();
                if (k < 0 || k >= itemStats[i].length)
                    continue;
                itemStats[i][k][0] = sign;
                itemStats[i][k][1] = base;
                itemStats[i][k][2] = delta;
            }
        }

        GameControl.waiting = false;
    }

    // =================================================================
    // Drawing
    // =================================================================

    public final void draw(Graphics g)
    {
        // wide switches between two layouts. The wide one splits the status box and centres the
        // preview in its left half; the narrow one uses one full-width box with the preview at a
        // fixed x of 31.
        boolean wide = GameControl.largeScreen;
        int boxStartY = 0;

        // Background
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameControl.screenWidth(), GameControl.screenHeight());

        // Title
        Painter.drawTitle(mode == 0 ? "Xem" : "Thiết bị", 0, 0, g);

        // Body
        int boxH = ImageCache.titleBlank.getHeight(), boxW = GameControl.screenWidth();
        // boxEndY is the body height available below the title: screen height less the softkey
        // word height, a 6-pixel gap and the title height.
        int boxEndY = GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 6 - boxH;
        // Stat rows use the text line height less 2 or 7 pixels, but never less than 14 pixels.
        int cellHeight = (Layout.lineHeight - (wide ? 2 : 7));
        if (cellHeight < 14) cellHeight = 14;
        boxStartY = boxH;

        // Status box
        int fontH = Layout.font.getHeight();
        // digitOffset centres the digit images within a text line: half of the font height minus
        // the digit image height.
        int digitOffset = fontH - ImageCache.digits.getHeight();
        digitOffset >>= 1;

        if (wide)
        {
            // The status box fits seven rows plus 14 pixels of padding, with a floor of 125 pixels
            // on wide screens. With cellHeight 14 that is 112, raised to 125.
            boxH = cellHeight * stats.length + 14;
            if (boxH < 125) boxH = 125;
            Painter.drawFrame(0, boxStartY, (boxW >> 1), boxH, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
            Painter.drawFrame((boxW >> 1), boxStartY, boxW >> 1, boxH, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
        }
        else
        {
            // On narrow screens the floor is 110, so 112 from cellHeight 14 is kept.
            boxH = cellHeight * stats.length + 14;
            if (boxH < 110) boxH = 110;
            Painter.drawFrame(0, boxStartY, boxW, boxH, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
        }

        // Items box
        boxStartY += boxH;
        // The item box fills the rest of the body: the available height minus the status box
        // height.
        Painter.drawFrame(0, boxStartY, boxW, boxEndY - boxH, ImageCache.messageBlank, 0, 0, ImageCache.messageBlank.getWidth(), ImageCache.messageBlank.getHeight(), g);
        // End body

        if (controller.popup.isVisible() || mode == 0)
            Painter.drawSoftKeys(null, "Quay trở lại", g);
        else
        {
            // The left label depends on whether the replacement list is open.
            if (items == null)
                Painter.drawSoftKeys("Thay \u0111\u00f4\u0309i", "Quay trở lại", g);
            else
                Painter.drawSoftKeys("Thiết bị", "Quay trở lại", g);
        }

        // The preview frame is 46 by 65 on wide screens and 36 by 50 on narrow ones, where it sits
        // 31 pixels in from the status box's top-left corner.
        int previewW = (wide)? 46 : 36;
        int previewX = (wide)? (GameControl.screenWidth() >> 2) - (previewW >> 1) : 31;
        int previewH = (wide)? 65 : 50;
        // boxStartY has already moved past the status box, so subtracting boxH gets back to its
        // top edge.
        int previewY = boxStartY - boxH + ((wide)? (boxH >> 1) - (previewH >> 1) : 31);

        Painter.drawFrame(previewX, previewY, previewW, previewH, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), g);
        if (preview != null)
            Painter.drawCharacter(preview, previewX + (previewW >> 1), previewY + previewH - ((wide)? 6 : 3), g);

        boolean createSlotHit = false;
        // Slot touch rectangles are recorded only on a draw that finds controller.touchRects null
        // on a touch screen. Later draws reuse them, so they keep the layout of that draw.
        if (controller.touchRects == null && GameControl.touchScreen)
        {
            controller.touchRects = new int[9][4];
            createSlotHit = true;
        }

        // Each drawSlot call places screen position n and draws slot index slotOrder[n], and
        // touchRects[n] uses the same position index for onPointer.
        drawSlot(previewX + ((previewW-20) >> 1), previewY - 20 - 3, slotOrder[0], (byte)20, g);
        if (createSlotHit)
        {
            controller.touchRects[0][0] = previewX + ((previewW-20) >> 1);
            controller.touchRects[0][1] = previewY - 20 - 3;
            controller.touchRects[0][2] = 20; controller.touchRects[0][3] = 20;
        }
        // Side slots sit 3 pixels outside the frame. The upper pair starts 10 pixels above the
        // frame top and the lower pair 14 pixels below it.
        drawSlot(previewX - 3 - 20, previewY - 10, slotOrder[1], (byte)20, g);
        if (createSlotHit)
        {
            controller.touchRects[1][0] = previewX - 3 - 20;
            controller.touchRects[1][1] = previewY - 10;
            controller.touchRects[1][2] = 20; controller.touchRects[1][3] = 20;
        }
        drawSlot(previewX + previewW + 3, previewY - 10, slotOrder[2], (byte)20, g);
        if (createSlotHit)
        {
            controller.touchRects[2][0] = previewX + previewW + 3;
            controller.touchRects[2][1] = previewY - 10;
            controller.touchRects[2][2] = 20; controller.touchRects[2][3] = 20;
        }
        drawSlot(previewX - 3 - 20, previewY + 14, slotOrder[3], (byte)20, g);
        if (createSlotHit)
        {
            controller.touchRects[3][0] = previewX - 3 - 20;
            controller.touchRects[3][1] = previewY + 14;
            controller.touchRects[3][2] = 20; controller.touchRects[3][3] = 20;
        }
        drawSlot(previewX + previewW + 3, previewY + 14, slotOrder[4], (byte)20, g);
        if (createSlotHit)
        {
            controller.touchRects[4][0] = previewX + previewW + 3;
            controller.touchRects[4][1] = previewY + 14;
            controller.touchRects[4][2] = 20; controller.touchRects[4][3] = 20;
        }

        // The bottom row holds positions 5 to 8. It starts at the left slot column and steps 21 or
        // 23 pixels, leaving a 1- or 3-pixel gap between the 20-pixel slots.
        for (int i = 0; i < 4; i++)
        {
            drawSlot(previewX - 3 - 20 + ((wide)?23:21) * i, previewY + previewH + 3, slotOrder[i + 5], (byte)20, g);
            if (createSlotHit)
            {
                controller.touchRects[i + 5][0] = previewX - 3 - 20 + ((wide)?23:21) * i;
                controller.touchRects[i + 5][1] = previewY + previewH + 3;
                controller.touchRects[i + 5][2] = 20; controller.touchRects[i + 5][3] = 20;
            }
        }

        // On narrow screens the text starts right of the widest slot. With previewX 31 and previewW 36,
        // max(91, 90) + 3 gives 94.
        int lx = (wide)? (GameControl.screenWidth() >> 1) + 10 : Math.max((previewX - 3 - 20 + ((wide)?23:21) * 3 + 20), (previewX + previewW + 23)) + 3;
        // ly centres all seven stat rows vertically in the status box, even in info mode, where
        // only four labels are drawn.
        int ly = boxStartY - boxH + (boxH - (cellHeight * stats.length)) / 2;
        g.setColor(0x5D1188);
        if (mode == 0)
        {
            for (int i = 0; labels != null && i < labels.length; i++)
                g.drawString(labels[i], lx, ly + cellHeight * i, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            for (int i = 0; labels != null && i < labels.length; i++)
            {
                g.drawString(labels[i], lx, ly + cellHeight * i, Graphics.TOP | Graphics.LEFT);

                // Stat value
                int tx = lx + (Layout.charWidth << 1) + 3;
                int ty = ly + cellHeight * i + digitOffset;

                // Values start two character widths plus 3 pixels right of the label's x. st, the
                // value drawNumber returns, is later scaled by 9 or 7 pixels to step past the
                // drawn number.
                int st = Painter.drawNumber(stats[i], tx, ty, ImageCache.digits, (wide)? 8 : 6, g, Graphics.TOP | Graphics.LEFT);

                if (items != null && items.length > 0)
                {
                    // The deltas come from the highlighted list item, so moving the list cursor
                    // changes the comparison shown.
                    int selected = currentIndex();
                    // A stat line gets the change marker only when base and delta differ. A sign
                    // above 0 selects gainDigits, otherwise lossDigits.
                    if (itemStats[selected][i][1] != itemStats[selected][i][2])
                    {
                        // The marker, the delta number and a trailing glyph are drawn left to
                        // right after the stat value. The marker is a fixed region of gainDigits
                        // at x 90 or 67.
                        ty = ly + cellHeight * i + digitOffset;
                        tx = tx + st * ((wide)? 9 : 7);
                        Painter.drawRegion(tx, ty, ImageCache.gainDigits, ((wide)? 90 : 67), 0, (wide)? 10 : 7, ImageCache.gainDigits.getHeight(), g);
                        tx = tx + ((wide)? 10 : 7);

                        // Chenh lech
                        st = Painter.drawNumber(itemStats[selected][i][2], tx, ty, ((itemStats[selected][i][0] > 0)? ImageCache.gainDigits : ImageCache.lossDigits), (wide)? 8 : 6, g, Graphics.TOP | Graphics.LEFT) * ( (wide)? 9 : 7);
                        // The trailing glyph comes from the same image as the delta number, so
                        // both follow the sign.
                        Painter.drawRegion(tx + st, ty, (itemStats[selected][i][0] > 0)? ImageCache.gainDigits : ImageCache.lossDigits, (wide)? 80 : 60, 0, (wide)? 10 : 7, ImageCache.gainDigits.getHeight(), g);
                    }
                }
            }
        }

        // Second layout pass, for the item list: a margin of 19 or 14 pixels on each side,
        // starting 12 or 10 pixels below the status box.
        lx = (wide)? 19 : 14;
        boxW = GameControl.screenWidth() - (lx << 1);
        boxStartY = ImageCache.titleBlank.getHeight() + boxH + ((wide)? 12 : 10);
        // boxEndY now holds the list height rather than a y position. rowsPerPage is that height
        // divided by the line height, measured once until the next slot request resets it to -1;
        // 100 pixels with 20-pixel lines give 5 rows.
        boxEndY =  GameControl.screenHeight() - ImageCache.menuWord.getHeight() - 16 - boxStartY;

        // Inventory items
        if (rowsPerPage == -1)
            rowsPerPage = (boxEndY / Layout.lineHeight);
        if (items != null)
        {
            boolean itemHit = false;
            // hitBoxes are sized for two per visible row and filled during this same draw, so 5
            // rows give 10 boxes.
            if (hitBoxes == null && GameControl.touchScreen)
            {
                itemHit = true;
                hitBoxes = new int[rowsPerPage << 1][4];
            }

            // Narrow screens widen the list by 5 pixels on each side.
            if (!wide)
            {
                lx -= 5;
                boxW += 10;
            }

            // The first visible row is scrollPos minus scrollOffset. With rowsPerPage 4, scrollPos 6
            // and scrollOffset 3, rows 3 to 6 are drawn.
            int start = (scrollPos - scrollOffset);
            if (start < 0) start = 0;
            int index = 0, row = 0, selected = currentIndex(), j, k, rowY;
            // Each half of the width is one item column, and column k starts at lx plus k halves.
            boxW = (boxW >> 1);
            // The loop stops at the window height or at the last row, whichever comes first.
            for (int i = start; i < start + rowsPerPage && i < rowCount; i++)
            {
                rowY = Layout.lineHeight * row;
                for (k = 0; k < 2; k++)
                {
                    j = (i << 1) + k;
                    // An odd count leaves the right cell of the last row empty: with 5 items, row
                    // 2 holds only index 4.
                    if (j >= items.length) continue;

                    if (selected == j)
                        Painter.drawCursor(lx + (boxW * k), boxStartY + 3 + rowY, g);
                    // With an icon, the name moves 23 pixels right to clear it; without one, it is
                    // drawn in black where the icon would be.
                    if (items[j].icon != null)
                    {
                        // Item
                        g.drawImage(items[j].icon, lx + (boxW * k) + 15, boxStartY + rowY, Graphics.TOP | Graphics.LEFT);

                        // Rarity
                        switch (items[j].quality)
                        {
                            // A quality outside 1 to 5 sets no colour, so the name uses whichever
                            // colour was set last.
                            case 1: g.setColor(0xFFFFFF); break;
                            case 2: g.setColor(0xC317);   break;
                            case 3: g.setColor(0x9DEE);   break;
                            case 4: g.setColor(0xFB7600); break;
                            case 5: g.setColor(0xAE00FF); break;
                        }
                        g.drawString(items[j].name, lx + (boxW * k) + 38, boxStartY + rowY, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setColor(0x000000);
                        g.drawString(items[j].name, lx + (boxW * k) + 15, boxStartY + rowY, Graphics.TOP | Graphics.LEFT);
                    }

                    if (itemHit)
                    {
                        // Each box starts at the icon's x and spans half the list width and one
                        // line height.
                        hitBoxes[index][0] = lx + (boxW * k) + 15;
                        hitBoxes[index][1] = boxStartY + rowY;
                        hitBoxes[index][2] = boxW;
                        hitBoxes[index++][3] = Layout.lineHeight;
                    }
                }

                row++;
            }

            // Scroll bar
            if (rowsPerPage < rowCount)
                Painter.drawScrollBar(GameControl.screenWidth() - 8, boxStartY, 7, boxEndY, scrollPos, rowCount, g);
        }
        else
        {
            // With the list closed, the lower box shows hint, which drawSlot set earlier in this
            // draw if the highlighted slot is filled.
            if (hint != null)
            {
                g.setColor(0);
                Painter.drawWrappedText(hint, lx, boxStartY, boxW, boxEndY, g);
            }
        }

        // The popup and the waiting overlay are painted last, so they cover the panel.
        controller.popup.paint(g);

        if (GameControl.waiting)
            Painter.drawWaiting(null, g);
    }

    private void drawSlot(int x, int y, int slot, byte size, Graphics g)
    {
        // The background frame is chosen by slot index, at 20 pixels per frame.
        Painter.drawRegion(x, y, slotBlank, slot * 20, 0, 20, 20, g);
        // The slot whose index matches slotToIndex of the cursor's slotCode is highlighted. If it
        // is filled, drawing it also sets hint to its description.
        if (slotToIndex(slotCode()) == slot)
        {
            Painter.drawHighlight(x, y, 20, 20, g);

            if (slots[slot] != null)
                hint = slots[slot].description;
        }
        if (slots[slot] != null && slots[slot].icon != null)
        {
            // The icon is inset 2 pixels inside the 20-pixel frame.
            g.drawImage(slots[slot].icon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void onPointer(int x, int y)
    {
        // Taps are ignored while a request is outstanding.
        if (GameControl.waiting) return;

        if (items == null)
        {
            int slot = 0, column = 0, row = 0, index;
            // Slot rectangles are searched in position order and the first hit wins. touchRects
            // must already have been built by draw.
            for (index = 0; index < controller.touchRects.length; index++)
            {
                if (Painter.hitTest(x, y, controller.touchRects[index][0], controller.touchRects[index][1], controller.touchRects[index][2], controller.touchRects[index][3]))
                {
                    slot = index;
                    break;
                }
            }

            // Nothing hit
            if (index == controller.touchRects.length)
                return;

            // Screen positions map back to grid cells, matching slotOrder and slotCode: position
            // 0, the slot above the preview, is column 2, row 1.
            switch (slot)
            {
                case 0: column = 2; row = 1; break;
                case 1: column = 1; row = 1; break;
                case 2: column = 3; row = 1; break;
                case 3: column = 1; row = 2; break;
                case 4: column = 3; row = 2; break;
                case 5: column = 1; row = 3; break;
                case 6: column = 2; row = 3; break;
                case 7: column = 3; row = 3; break;
                case 8: column = 4; row = 3; break;
            }

            // A second tap on the selected cell confirms it as command -6; a first tap only moves
            // the cursor and resets the hint.
            if (slotColumn == column && slotRow == row)
                onCommand(-6);
            else
            {
                hint = "Không có thiết bị.";
                slotColumn = column; slotRow = row;
            }
        }
        else
        {
            for (int i = 0; hitBoxes != null && i < hitBoxes.length; i++)
            {
                if (Painter.hitTest(x, y, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3]))
                {
                    // Hit boxes are filled two per visible row in drawing order, so i>>1 is the
                    // visible row and i%2 the column. The cursor moves row by row through
                    // onCommand so scrollPos and scrollOffset stay consistent, and only then is the
                    // column set.
                    int row = (i >> 1);
                    // scrollOffset is the cursor's visible row. With scrollOffset 1, a tap on box
                    // 6 (row 3) sends two move-down commands.
                    int start = scrollOffset;
                    if (row < start)
                    {
                        for (int j = 0; j < (start - row); j++)
                            onCommand(-1);

                        side = (i % 2);
                    }
                    else if (row > start)
                    {
                        for (int j = 0; j < (row - start); j++)
                            onCommand(-2);

                        side = (i % 2);
                    }
                    else
                    {
                        // Tapping the already selected item confirms it with command -5.
                        if (side != (i % 2))
                            side = (i % 2);
                        else
                            onCommand(-5);
                    }
                    break;
                }
            }
        }
    }

    public final void onCommand(int cmd)
    {
        // Every command is ignored while waiting. -1 to -4 move, -5 and -6 confirm, and -7 goes
        // back.
        if (GameControl.waiting) return;

        switch (cmd)
        {
            case -2:
                // Move down
                if (items == null)
                {
                    // Reset hint
                    hint = "Không có thiết bị.";
                    // The grid skips its gaps: column 2 jumps from row 1 to row 3, and cell (3,2)
                    // moves down to (4,3).
                    if (slotRow < 3)
                    {
                        if (slotColumn == 3 && slotRow == 2)
                        {
                            slotRow++; slotColumn++;
                        }
                        else if (slotColumn != 2)
                            slotRow++;
                        else slotRow += 2;
                    }
                }
                else
                {
                    // Down stops at the last row. With 5 items, moving down from index 3 (row 1,
                    // right) lands on index 4 in row 2, because side is reset to the left column
                    // first.
                    if (scrollPos < this.rowCount - 1)
                    {
                        // The last row may hold a single item
                        if (currentIndex() == (items.length - 2))
                            this.side = 0;
                        scrollPos++;
                        // scrollOffset is the cursor's row within the visible window, capped at
                        // rowsPerPage-1. Once capped, the window scrolls instead.
                        if (scrollOffset < (rowsPerPage - 1))
                            scrollOffset++;
                    }
                }
                break;

            case -1:
                // Move Up
                if (items == null)
                {
                    // Reset hint
                    hint = "Không có thiết bị.";
                    if (slotRow > 1)
                    {
                        // Up reverses the down jumps: (4,3) returns to (3,2), and column 2 goes
                        // from row 3 to row 1.
                        if (slotRow == 3 && slotColumn == 4)
                        {
                            slotRow--; slotColumn--;
                        }
                        else if (slotColumn != 2)
                            slotRow--;
                        else slotRow -= 2;
                    }
                }
                else
                {
                    // Up stops at row 0. scrollOffset drops first, and the window itself scrolls
                    // back only once scrollOffset is 0.
                    if (scrollPos > 0)
                    {
                        scrollPos--;
                        if (scrollOffset > 0)
                            scrollOffset--;
                    }
                }
                break;

            case -3:
                // Move Left
                if (items == null)
                {
                    // Reset hint
                    hint = "Không có thiết bị.";
                    if (slotColumn > 1)
                    {
                        // In row 2, left jumps over the missing column 2, from 3 to 1; from (4,3)
                        // it reaches (3,3).
                        if (slotRow != 2)
                            slotColumn--;
                        else slotColumn -= 2;
                    }
                }
                else
                {
                    // Left toggles the column, except on the lone item in the last row of an
                    // odd-length list: with 5 items, index 4 stays put.
                    if (items.length % 2 != 0 && currentIndex() >= (items.length - 1))
                        return;
                    side = (side + 1) % 2;
                }
                break;

            case -4:
                // Move Right
                if (items == null)
                {
                    // Reset hint
                    hint = "Không có thiết bị.";
                    // Right moves along row 3 up to column 4 and along row 1 up to column 3, and
                    // in row 2 it jumps from column 1 to column 3; other cells stay put.
                    if (slotColumn <= 3)
                    {
                        if (slotRow == 3 && slotColumn != 4)
                            slotColumn++;
                        else if (slotRow == 1 && slotColumn < 3)
                            slotColumn++;
                        else if (slotRow == 2 && slotColumn < 3)
                            slotColumn += 2;
                    }
                }
                else
                {
                    // Right toggles the column only while a later item exists, so it also moves
                    // from the right column back to the left.
                    if (currentIndex() < (items.length - 1))
                        side = (side + 1) % 2;
                }
                break;

            case -6:
            case -5:
                // Confirm acts only in equip mode and only while no popup is open.
                if (!controller.popup.isVisible() && mode != 0)
                {
                    // Send request
                    if (items == null)
                    {
                        // Packet 10414 carries the selected slot type. The list cursor, window
                        // height and touch boxes are reset before the list arrives, and waiting
                        // blocks input meanwhile.
                        Packet packet = PacketFactory.create(10414);
                        packet.writeByte(slotCode());
                        controller.client.send(packet);

                        scrollOffset    = 0;
                        scrollPos    = 0;
                        side = 0;
                        rowsPerPage  = -1;
                        hitBoxes    = null;
                        GameControl.waiting = true;
                    }
                    else
                    {

                        // An empty list shows a tip and leaves the list open.
                        if (items.length <= 0)
                        {
                            controller.dialog.show("Mẹo", "Bạn không có loại thiết bị, hãy truy cập vào trung tâm mua", (byte)11);
                            break;
                        }

                        int selected = currentIndex();
                        // An id-0 entry is refused with a tip while the slot is empty, and the
                        // list stays open.
                        if (items[selected].id == 0 && slots[slotToIndex(slotCode())] == null)
                        {
                            controller.dialog.show("Mẹo", "Bạn hiện không được trang bị các đạo cụ như vậy.", (byte)11);
                            break;
                        }

                        // Type 9 into an empty slot opens the popup with the item id instead of
                        // sending a request; every list item has type 9 only when cell (4,3) is
                        // selected.
                        if (items[selected].type == 9 && slots[slotToIndex(slotCode())] == null)
                        {
                            controller.popup.open(items[selected].id);
                        }
                        else
                        {
                            // Send equipping request!
                            Packet packet = PacketFactory.create(10415);
                            // The request carries the slot type and the chosen item id.
                            packet.writeByte(slotCode());
                            packet.writeLong(items[selected].id);
                            controller.client.send(packet);

                            GameControl.waiting = true;
                        }

                        // Both the popup path and the request path close the list and drop its
                        // touch boxes, which gives focus back to the grid.
                        items = null;
                        hitBoxes = null;
                    }
                }
                break;

            case -7:
                // Back closes the list if it is open; otherwise it leaves the panel by switching
                // to state 30 and dropping the controller's reference.
                if (items != null)
                {
                    hitBoxes = null;
                    items = null;
                }
                else
                {
                    controller.setState((byte)30);
                    controller.equipPanel = null;
                }
                break;
        }
    }

    // Slot type of the selected grid cell
    private byte slotCode()
    {
        // Cells (2,2), (4,1) and (4,2) have no type and fall through to 0. Cell (1,2) gives type
        // 1, which slotToIndex places at index 3.
        if (slotColumn == 1 && slotRow == 1)
            return 2;
        else if (slotColumn == 1 && slotRow == 2)
            return 1;
        else if (slotColumn == 1 && slotRow == 3)
            return 8;
        else if (slotColumn == 2 && slotRow == 1)
            return 3;
        else if (slotColumn == 2 && slotRow == 3)
            return 6;
        else if (slotColumn == 3 && slotRow == 1)
            return 4;
        else if (slotColumn == 3 && slotRow == 2)
            return 5;
        else if (slotColumn == 3 && slotRow == 3)
            return 7;
        else if (slotColumn == 4 && slotRow == 3)
            return 9;

        return 0;
    }
}
