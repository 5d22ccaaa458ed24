/*
 * Shows a popup list of option strings and turns a confirmed choice into an action picked by the
 * menu's type code. open measures the strings, sizes and places the panel, and starts the
 * selection mid-window. paint draws the rows, highlight and scroll arrows, and on touch screens
 * records hit boxes once per open. handlePointer turns taps into key codes sent through
 * GameControl.keyPressed. handleKey moves the selection, cancels, or closes the menu and hands the
 * selected index to the screen matching type. isEnabled greys entries when painting and refuses
 * them when confirming.
 */
package unnamed;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu {
    /**
     * Picks the handler in handleKey and the rules in isEnabled. It is -1 until the first open and
     * keeps its last value after close.
     */
    private byte type;
    private boolean active;
    private String[] options;
    /**
     * selected indexes options, while scrollOffset is the selected row's place inside the visible
     * window, so the first visible option is selected - scrollOffset.
     */
    private int selected;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private byte rowHeight;
    private int visibleCount;
    private int scrollOffset;
    /**
     * One {x, y, width, height} rectangle per visible row plus two edge strips, null until paint
     * builds them after an open.
     */
    private int[][] hitBoxes;
    private boolean textCentered;
    /**
     * Starts at 0, so the three-minute lockout in isEnabled does not apply until type 17 entry 2
     * has been chosen once.
     */
    private long lastChosenAt;

    public ChoiceMenu() {
        active = false;
        options = null;
        visibleCount = 0;
        hitBoxes = null;
        type = -1;
    }

    public final boolean isActive() {
        return active;
    }

    public final byte getType() {
        return type;
    }

    public final void close() {
        options = null;
        active = false;
    }

    public final void open(String[] options, byte type, boolean centered, boolean textCentered) {
        // Rows start at the font line height and shrink by 3 pixels on small screens when all rows
        // plus 6 pixels of padding exceed the screen height less 10. Example: line height 18, 12
        // options and a 208-pixel screen give 222 > 198, so rows become 15 pixels.
        rowHeight = Layout.lineHeight;

        if (((rowHeight * options.length) + 6) > (GameControl.screenHeight() - 10)) {
            rowHeight = (byte) (GameControl.largeScreen ? Layout.lineHeight : Layout.lineHeight - 3);
        }

        // Dropping old hit boxes makes the next paint rebuild them for the new size and position.
        hitBoxes = null;
        // The centered parameter only places the panel. Text alignment comes from textCentered.
        this.textCentered = textCentered;

        this.type = type;
        this.options = options;
        active = true;
        this.panelWidth = 0;

        for (int optionIndex = 0; optionIndex < this.options.length; ++optionIndex) {
            // The width comes from the widest option as measured by Layout.font.
            this.panelWidth = Math.max(this.panelWidth, Layout.font.stringWidth(this.options[optionIndex]));
        }

        // The widest string gets 16 pixels of padding, and the max below keeps the panel at least
        // 73 pixels wide on large screens or 58 on small ones.
        this.panelWidth += 16;
        this.panelWidth = Math.max(this.panelWidth, GameControl.largeScreen ? 73 : 58);

        if (centered) {
            // The height is capped with a 20-pixel margin when centered (10 when docked), cut down
            // to whole rows, then given 6 pixels of padding. Example: 15-pixel rows, 20 options,
            // 208-pixel screen: min(300, 188) = 188, 12 visible rows, panel height 186, panelY
            // (208 - 186) >> 1 = 11.
            this.panelHeight = Math.min(rowHeight * this.options.length, GameControl.screenHeight() - 20);
            this.visibleCount = this.panelHeight / rowHeight;
            this.panelHeight = (this.visibleCount * rowHeight) + 6;
            this.panelX = (GameControl.screenWidth() - this.panelWidth) >> 1;
            this.panelY = (GameControl.screenHeight() - this.panelHeight) >> 1;

        } else {
            this.panelHeight = Math.min(rowHeight * this.options.length, GameControl.screenHeight() - 10);
            this.visibleCount = this.panelHeight / rowHeight;
            this.panelHeight = (this.visibleCount * rowHeight) + 6;
            // Docked panels sit in the bottom-left corner, flush with the screen's bottom edge.
            this.panelX = 0;
            this.panelY = GameControl.screenHeight() - this.panelHeight;

        }

        // With more than two visible rows the selection starts mid-window, so 5 visible rows start
        // with selected and scrollOffset at 2. visibleCount cannot exceed options.length, so that
        // index exists.
        if (this.visibleCount > 2) {
            this.selected = scrollOffset = this.visibleCount >> 1;
        } else {
            this.selected = scrollOffset = 0;
        }

    }

    /**
     * Key codes handled: -7 cancels, -6 and -5 confirm, -1 moves up, -2 moves down, and #, 0 and 1
     * to 9 pick an entry by number. Any other key is ignored.
     */
    public final void handleKey(int key) {
        GameControl game = GameControl.getInstance();
        switch (key) {
            case -7:
                close();
                return;
            case -6:
            case -5:
                // A disabled entry swallows the confirm and leaves the menu open and unchanged.
                if (isEnabled(selected)) {
                    // close clears only options and active, so type and selected stay valid for
                    // the handler below. A handler that opens a new menu is not undone afterwards,
                    // since nothing after it touches options or active.
                    close();
                    switch (type) {
                        case 0:
                            // Type 0 hands the index to the scene's menu, and isEnabled type 0 has
                            // already decided which entries can arrive here.
                            game.scene.openMenu(this.selected);
                            return;
                        case 1:
                            game.clearTouchAreas();
                            // While a request is pending, type 1 choices do nothing beyond the
                            // close and touch-area clear above.
                            if (!GameControl.waiting) {
                                switch (this.selected) {
                                    case 0:
                                        // Entry 0 switches to state 35 and clears touch areas
                                        // again after the switch.
                                        game.setState((byte) 35);
                                        game.clearTouchAreas();
                                        return;
                                    case 1:
                                        // Entry 1 only raises a confirmation dialog with id 12, so
                                        // the action itself is left to that dialog.
                                        game.dialog.show(null,
                                                "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n t\u00e1i canh t\u00e1c c\u1ee7a t\u1ea5t c\u1ea3 c\u00e1c k\u1ef9 n\u0103ng?",
                                                (byte) 12);
                                        return;
                                    default:
                                        System.out.println("\n\n\n\noh fuck,what is the type is ? menu_Key");
                                        return;
                                }
                            }
                            return;
                        case 2:
                            game.scene.openCharacterScreen(this.selected);
                            return;
                        case 3:
                            game.scene.openSkillScreen(this.selected);
                            return;
                        case 4:
                            game.inventoryScreen.onBuyOption(this.selected);
                            return;
                        case 5:
                            game.inventoryScreen.onEquippedOption(this.selected);
                            return;
                        case 6:
                            game.inventoryScreen.onUnequippedOption(this.selected);
                            return;
                        case 7:
                            game.inventoryScreen.onUsableOption(this.selected);
                            return;
                        case 8: {
                            // Entry 0 asks for confirmation through dialog id 13. Entry 1 switches
                            // to state 35 and drops the inventory screen.
                            InventoryScreen bag = game.inventoryScreen;
                            switch (this.selected) {
                                case 0:
                                    bag.game.dialog.show("C\u1ea3nh b\u00e1o",
                                            "B\u1ea1n c\u00f3 ch\u1eafc b\u1ea1n mu\u1ed1n b\u1ecf \u0111\u1ed3 v\u1eadt \u0111\u00f3?",
                                            (byte) 13);
                                    return;
                                case 1:
                                    bag.game.setState((byte) 35);
                                    bag.game.inventoryScreen = null;
                                    return;
                                default:
                                    return;
                            }
                        }
                        case 9:
                            game.chatPanel.executeAction(this.selected);
                            return;
                        case 10:
                            // Types 10 and 25 share onActorMenuChoice and differ only in the
                            // second argument, 1 or 2.
                            game.scene.onActorMenuChoice(this.selected, 1);
                            return;
                        case 11:
                            switch (selected) {
                                case 0:
                                    game.dialog.show(null, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf!", (byte) 19);
                                    return;
                                case 1: {
                                    // Entry 1 sends its request and then switches to state 52.
                                    Packet packet = PacketFactory.create(10446);
                                    GameControl.getInstance().client.send(packet);
                                    GameControl.getInstance().setState((byte) 52);
                                    // Every packet sent from these choices sets waiting, the
                                    // same flag that blocks type 1 choices.
                                    GameControl.waiting = true;
                                    return;
                                }
                                case 2: {
                                    // The scene is reset before the list is built from the actor
                                    // slots the map currently holds.
                                    game.scene.reset();
                                    game.playerList = new PlayerListScreen((byte) 0);
                                    PlayerListScreen list = game.playerList;
                                    // Kind 3 is never listed. Kind 2 is listed only when
                                    // attackable, named, and not carrying the excluded name. Every
                                    // other kind is cast to Player and kept if not inactive,
                                    // so those objects must be Player instances.
                                    Actor[] objects = list.game.map.actorSlots;
                                    // Vector keeps insertion order, so the list below follows slot
                                    // order.
                                    Vector candidates = new Vector();
                                    for (int index = 0; index < objects.length; index++) {
                                        if (objects[index] != null && objects[index].kind != 3) {
                                            if (objects[index].kind == 2) {
                                                if (objects[index].attackable && objects[index].name != null
                                                        && !objects[index].name.equals("C\u1eeda")) {
                                                    candidates.addElement(objects[index]);
                                                }
                                            } else if (!((Player) objects[index]).isInactive()) {
                                                candidates.addElement(objects[index]);
                                            }
                                        }
                                    }
                                    // players holds exactly the collected candidates, in map
                                    // order. Kind 1 entries are used as they are.
                                    list.players = new Player[candidates.size()];
                                    for (int index = 0; index < list.players.length; index++) {
                                        Actor object = (Actor) candidates.elementAt(index);
                                        if (object.kind == 1) {
                                            list.players[index] = (Player) object;
                                        } else {
                                            // other objects are listed through a placeholder character
                                            list.players[index] = new Player();
                                            list.players[index].name = object.name;
                                            list.players[index].level = -1;
                                            list.players[index].code = object.code;
                                        }
                                    }
                                    game.setState((byte) 47);
                                    return;
                                }
                                case 3: {
                                    // Entries 3 to 7 follow one pattern: send a request, set
                                    // waiting, and switch state, except entry 5, which stays in
                                    // the current state.
                                    Packet packet = PacketFactory.create(10430);
                                    game.client.send(packet);
                                    GameControl.waiting = true;
                                    game.setState((byte) 42);
                                    return;
                                }
                                case 4: {
                                    Packet packet = PacketFactory.create(10424);
                                    game.client.send(packet);
                                    GameControl.waiting = true;
                                    game.setState((byte) 45);
                                    return;
                                }
                                case 5: {
                                    Packet packet = PacketFactory.create(10471);
                                    game.client.send(packet);
                                    GameControl.waiting = true;
                                    return;
                                }
                                case 6: {
                                    // Unlike entry 2, this list and the one for entry 7 get no
                                    // players here. Only the request is sent before the switch to
                                    // state 47.
                                    game.playerList = new PlayerListScreen((byte) 1);
                                    Packet packet = PacketFactory.create(10483);
                                    game.client.send(packet);
                                    GameControl.waiting = true;
                                    game.setState((byte) 47);
                                    return;
                                }
                                case 7: {
                                    game.playerList = new PlayerListScreen((byte) 2);
                                    Packet packet = PacketFactory.create(10425);
                                    game.client.send(packet);
                                    GameControl.waiting = true;
                                    game.setState((byte) 47);
                                    return;
                                }
                                default:
                                    return;
                            }
                        case 12:
                            game.chatPanel.sendQuickMessage(this.selected);
                            return;
                        case 13:
                            game.getTargetPanel().onTargetChoice(this.selected);
                            return;
                        case 14:
                            game.getFriendList().performAction(this.selected);
                            return;
                        case 15:
                            game.playerList.handleNearbyAction(this.selected);
                            return;
                        case 16:
                            game.scene.openFinderList(this.selected);
                            return;
                        case 17:
                            game.scene.onMenuChoice(this.selected);
                            // Choosing entry 2 stamps lastChosenAt after its handler runs. That starts
                            // the lockout isEnabled applies to the same entry.
                            if (this.selected == 2) {
                                this.lastChosenAt = System.currentTimeMillis();
                            }
                            return;
                        case 18:
                            game.getMailScreen().handleCommand(this.selected);
                            return;
                        case 19:
                            game.getMasterPanel().masterMenuSelected(this.selected);
                            return;
                        case 20:
                            game.getMasterPanel().apprenticeMenuSelected(this.selected);
                            return;
                        case 21:
                            game.getSystemMenu().choosePkMode(this.selected);
                            return;
                        case 22:
                            game.guildStanding.onMessageChoice(this.selected);
                            return;
                        case 23:
                            game.guildStanding.onMessageSubChoice(this.selected);
                            return;
                        case 25:
                            game.scene.onActorMenuChoice(this.selected, 2);
                            return;
                        case 26:
                            game.getMailMenu().onMailChoice(this.selected);
                            return;
                        case 27:
                            game.getMailMenu().onMailSubChoice(this.selected);
                            return;
                        case 28:
                            game.getFriendScreen().onFriendChoice(this.selected);
                            return;
                        case 29:
                            game.getFriendScreen().onFriendSubChoice(this.selected);
                            return;
                        case 30:
                            game.auctionScreen.startBid(this.selected);
                            return;
                        case 31:
                            game.getShopScreen().onShopChoice(this.selected);
                            return;
                        case 32:
                            game.getShopScreen().onShopSubChoice(this.selected);
                            return;
                        case 34: {
                            // Entries 0 to 3 set guild modes 1 to 4 directly, and entry 4 sends a
                            // request before setting mode 5. isEnabled type 34 decides which of
                            // these can be reached.
                            GuildScreen guild = game.getGuildScreen();
                            switch (this.selected) {
                                case 0:
                                    guild.setMode((byte) 1);
                                    return;
                                case 1:
                                    guild.setMode((byte) 2);
                                    return;
                                case 2:
                                    guild.setMode((byte) 3);
                                    return;
                                case 3:
                                    guild.setMode((byte) 4);
                                    return;
                                case 4: {
                                    Packet packet = PacketFactory.create(10475);
                                    GameControl.getInstance().client.send(packet);
                                    GameControl.waiting = true;
                                    guild.setMode((byte) 5);
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        case 35: {
                            // Entry 0 opens a new inventory screen with mode 6 in state 34, and
                            // entry 1 only sends a request.
                            StoragePanel fund = game.storagePanel;
                            switch (this.selected) {
                                case 0:
                                    fund.game.inventoryScreen = new InventoryScreen((byte) 6);
                                    fund.game.setState((byte) 34);
                                    return;
                                case 1: {
                                    Packet packet = PacketFactory.create(10723);
                                    GameControl.getInstance().client.send(packet);
                                    GameControl.waiting = true;
                                    return;
                                }
                                default:
                                    return;
                            }
                        }
                        case 36:
                            game.getGuildScreen().onListChoice(this.selected);
                            return;
                        case 37:
                            game.storagePanel.onGuildMenuChoice(this.selected);
                            return;
                        case 38:
                            game.getGuildScreen().onMemberCommand(this.selected);
                            return;
                        case 39:
                            game.getGuildScreen().onRoleCommand(this.selected);
                            return;
                        case 40:
                            game.playerList.handleEnemyAction(this.selected);
                            return;
                        case 41:
                            game.playerList.handleBlacklistAction(this.selected);
                            return;
                        case 42: {
                            StoragePanel fund = game.storagePanel;
                            switch (this.selected) {
                                case 0:
                                    // Both entries open the fund's input box, distinguished by ids
                                    // 8 and 9.
                                    fund.getInputBox().show("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n quy\u00ean g\u00f3p",
                                            (byte) 8, true);
                                    return;
                                case 1:
                                    fund.getInputBox().show("Xin vui l\u00f2ng nh\u1eadp s\u1ed1 ti\u1ec1n cho vay", (byte) 9,
                                            true);
                                    return;
                                default:
                                    return;
                            }
                        }
                        case 43:
                            game.storagePanel.onFundSubChoice(this.selected);
                            return;
                        case 44:
                            game.storagePanel.onFundExtraChoice(this.selected);
                            return;
                        case 45:
                            game.rankScreen.onRankChoice(this.selected);
                            return;
                        case 46:
                            game.inventoryScreen.onEquippedMountOption(this.selected);
                            return;
                        case 47:
                            game.inventoryScreen.onUnequippedMountOption(this.selected);
                            return;
                        case 48:
                            game.getMailScreen().onSelect(this.selected);
                            return;
                        case 49:
                            game.playerList.handleWickedAction(this.selected);
                            return;
                        case 50:
                            game.playerList.handleCoupleAction(this.selected);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case -2:
                // Down stops at the last option. scrollOffset grows until the bottom visible row,
                // after which the window scrolls. Example: 5 visible rows, 8 options, selected and
                // offset at 2. Two presses give 4 and 4, and the next gives selected 5 with offset
                // 4, so the window starts at option 1.
                if (selected < options.length - 1) {

                    ++selected;

                    if (scrollOffset < this.visibleCount - 1) {
                        ++scrollOffset;
                    }
                }
                return;
            case -1:

                // Up mirrors down: the highlight climbs to the top visible row, then the window
                // scrolls back.
                if (selected > 0) {

                    --selected;

                    if (scrollOffset > 0) {
                        --scrollOffset;
                    }

                }
                return;
            case Canvas.KEY_POUND:
                // # picks entry 10 and 0 picks entry 9, the entries after those reached by 1 to 9.
                // The enabled check happens inside the recursive confirm, after selected has
                // already moved.
                if (10 < options.length) {
                    selected = 10;
                    handleKey(-5);
                }
                return;
            case Canvas.KEY_NUM0:
                if (9 < options.length) {
                    selected = 9;
                    handleKey(-5);
                }
                return;
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: {
                // keys 1-9 pick the matching entry directly
                int index = key - Canvas.KEY_NUM0 - 1;
                // index runs 0 to 8 for keys 1 to 9, so KEY_NUM3 - KEY_NUM0 - 1 = 2 is the third
                // entry. Unlike # and 0, the enabled check runs before selected moves.
                if (index < options.length && index >= 0 && isEnabled(index)) {
                    selected = index;
                    handleKey(-5);
                }
                return;
            }
            default:
        }
    }

    /**
     * Only types 0, 13, 17, 34 and 39 restrict entries, and every other type allows any index.
     */
    private boolean isEnabled(int index) {
        if (type == 0 || type == 13 || type == 17 || type == 34 || type == 39) {
            GameControl game = GameControl.getInstance();
            if (type == 0) {

                // With a saved scene state only entries 1, 6, 8 and 10 are available.
                if (game.scene.hasSavedState()) {

                    if (index != 1 && index != 8 && index != 6 && index != 10) {
                        return false;
                    } else {
                        return true;
                    }
                } else {

                    // With a corpse in the scene or the player in state 3 or 4, only the even
                    // entries 0 to 10 are available.
                    if (game.scene.corpse != null || game.player.state == 4 || game.player.state == 3) {
                        if (index != 6 && index != 2 && index != 8 && index != 4 && index != 0 && index != 10) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        // Otherwise every entry works, except entry 0 on an instance map.
                        if (game.map.isInstanceMap() && index == 0) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            } else if (type == 13) {

                // Without a selected target every entry is disabled. A target whose enabled flag
                // is off leaves entries 0, 1, 3, 4, 6 and 7.
                if (game.getTargetPanel().selection != null) {
                    if (!game.getTargetPanel().selection.enabled) {
                        if (index != 0 && index != 1 && index != 3 && index != 4 && index != 6 && index != 7) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else if (type == 17) {

                // entry 2 stays disabled for three minutes after it was chosen
                if (index == 2 && System.currentTimeMillis() - lastChosenAt < 180000) {
                    return false;
                } else {
                    return true;
                }
            } else if (type == 34) {
                // Entries 0 and 2 need guildStanding.inGuild, 3 needs a positive position and 4 needs privileged.
                // Entry 1 and any higher entry always work.
                switch (index) {
                    case 0:
                    case 2:
                        return game.guildStanding.inGuild ? true : false;
                    case 1:
                        return true;
                    case 3:
                        return game.guildStanding.position > 0 ? true : false;
                    case 4:
                        return game.guildStanding.privileged ? true : false;
                    default:
                        return true;
                }
            } else if (type == 39) {
                // Entries 2 and 4 need a position of exactly one. Every other entry needs a position of
                // at least one.
                switch (index) {
                    case 2:
                    case 4:
                        return game.guildStanding.position == 1 ? true : false;
                }
                return game.guildStanding.position > 0 ? true : false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Draws nothing while inactive. Hit boxes are built only with touchScreen on, and only on the
     * first paint after open, which clears them. Box 0 is the top padding strip and box 1 the
     * bottom one. The row boxes follow.
     */
    public final void paint(Graphics g) {
        if (!active) ; else {
            // makeHitBoxes holds only on the first paint after open, since open nulls hitBoxes and
            // this paint fills them.
            boolean makeHitBoxes = hitBoxes == null && GameControl.touchScreen;

            if (makeHitBoxes) {
                // Two edge strips plus one slot per visible row.
                hitBoxes = new int[2 + this.visibleCount][4];
            }

            Painter.drawFrame(panelX, panelY, panelWidth, panelHeight, ImageCache.menuBlank, 0, 0, ImageCache.menuBlank.getWidth(), ImageCache.menuBlank.getHeight(), g);
            // Centered text is anchored at the panel's middle, and left-aligned text starts 5
            // pixels in.
            int textX = textCentered ? this.panelX + (this.panelWidth >> 1) : this.panelX + 5;
            // panelHeight is visibleCount rows plus 6, so the remainder is 6 whenever rows are
            // taller than 6 pixels. Rows then start 3 pixels below the panel top, and each edge
            // strip is those same 3 pixels high.
            int rowY = this.panelY + this.panelHeight % rowHeight / 2;
            if (makeHitBoxes) {
                hitBoxes[0][0] = panelX;
                hitBoxes[0][1] = panelY;
                hitBoxes[0][2] = panelWidth;
                hitBoxes[0][3] = this.panelHeight % rowHeight / 2;
                hitBoxes[1][0] = panelX;
                hitBoxes[1][1] = this.panelY + this.panelHeight - hitBoxes[0][3];
                hitBoxes[1][2] = panelWidth;
                hitBoxes[1][3] = hitBoxes[0][3];
            }

            // Clamping at 0 keeps the loop in range if scrollOffset ever exceeds selected.
            int firstRow = this.selected - this.scrollOffset;
            if (firstRow < 0) {
                firstRow = 0;
            }

            // Drawing stops at the window size or the end of options, whichever comes first.
            for (int row = firstRow; row < firstRow + this.visibleCount && row < this.options.length; ++row) {
                if (makeHitBoxes) {
                    hitBoxes[2 + row][0] = this.panelX;
                    hitBoxes[2 + row][1] = rowY;
                    hitBoxes[2 + row][2] = this.panelWidth;
                    hitBoxes[2 + row][3] = this.rowHeight;
                }

                // The selected row gets no colour of its own here. It is drawn in whatever colour
                // is current, then redrawn in white over the highlight frame below.
                if (row != this.selected) {
                    if (isEnabled(row)) {
                        g.setColor(0x143BFF);// RGB 20,59,255
                    } else {
                        g.setColor(0x5D5D5D);// RGB 93,93,93
                    }
                }

                // The anchor matches the x chosen in textX.
                g.drawString(this.options[row], textX, rowY, textCentered ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                rowY += rowHeight;
            }

            // The highlight uses the same 3-pixel top margin as the rows, moved down by
            // scrollOffset rows.
            int selectedY = this.panelY + this.panelHeight % rowHeight / 2 + scrollOffset * rowHeight;
            Painter.drawFrame(panelX, selectedY, panelWidth - 1, rowHeight, ImageCache.menuSelect, 0, 0, ImageCache.menuSelect.getWidth(), ImageCache.menuSelect.getHeight(), g);
            g.setColor(0xffffff);
            g.drawString(this.options[this.selected], textX, selectedY + 1, textCentered ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
            // Scroll arrows appear only when the options do not all fit in the window.
            if (this.visibleCount >= this.options.length) {
                return;
            }

            if (selected != 0) {
                int arrowY = this.panelY + 3;
                g.setColor(0x2EF6FF);//RGB(46, 246, 255)
                int arrowOffset = GameControl.getInstance().getArrowOffset();

                for (int line = 0; line < 3; ++line) {
                    g.drawLine(textX - (line + 1), arrowY + line - arrowOffset, textX + (line + 1), arrowY + line - arrowOffset);
                }
            }

            if (selected < options.length - 1) {
                int arrowY = this.panelY + this.panelHeight - 6;
                g.setColor(0x2EF6FF);//RGB(46, 246, 255)
                int arrowOffset = GameControl.getInstance().getArrowOffset();

                for (int line = 0; line < 3; ++line) {
                    // The down arrow mirrors it: 7, 5 and 3 pixels wide, pointing down, starting 6
                    // pixels above the panel bottom.
                    g.drawLine(textX - 3 + line, arrowY + line + arrowOffset, textX + 3 - line, arrowY + line + arrowOffset);
                }

                return;
            }

        }
    }

    /**
     * Needs hitBoxes built by paint, which happens only with touchScreen on. The first box
     * containing the point wins. The top strip acts as up, the bottom strip as down, and a point
     * outside every box cancels.
     */
    public final void handlePointer(int pointerX, int pointerY) {
        // The search stops at the first box containing the point, and index ends at
        // hitBoxes.length when none does.
        int index = 0;
        while (true) {
            if (index < hitBoxes.length) {
                if (!Painter.hitTest(pointerX, pointerY, hitBoxes[index][0], hitBoxes[index][1], hitBoxes[index][2], hitBoxes[index][3])) {
                    ++index;
                    continue;
                }
            }
            break;
        }
        switch (index) {
            case 0:
                // Taps go through GameControl.keyPressed rather than handleKey, so they follow the
                // same route as real keys.
                GameControl.getInstance().keyPressed(-1);
                return;
            case 1:
                GameControl.getInstance().keyPressed(-2);
                return;
            default:
                if (index >= hitBoxes.length) {
                    GameControl.getInstance().keyPressed(-7);
                    return;
                } else {
                    // Row boxes start at 2, so index - 2 is the tapped row. The gap between it and
                    // scrollOffset is crossed with one up or down key per step, so row 4 with
                    // offset 1 sends three down keys. A tap on the row equal to scrollOffset
                    // confirms it.
                    index -= 2;
                    int offset = this.scrollOffset;
                    if (index < offset) {
                        for (int step = 0; step < offset - index; ++step) {
                            GameControl.getInstance().keyPressed(-1);
                        }

                        return;
                    } else if (index > offset) {
                        for (int step = 0; step < index - offset; ++step) {
                            GameControl.getInstance().keyPressed(-2);
                        }

                        return;
                    } else {
                        GameControl.getInstance().keyPressed(-5);
                    }
                    return;
                }
        }
    }
}
