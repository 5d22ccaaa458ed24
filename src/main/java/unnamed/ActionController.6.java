package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.spacetime.control.GameControl;
import cn.jalbevik.spacetime.control.InputScreen;

public final class ActionController
{
    private static boolean loaded = false;
    private GameControl game = null;
    public MapObject2 actor = null;
    public MapObject2 target = null;
    public boolean finished = false;
    public short selectedId = -1;
    public MapObject2 activeSkill;
    private int tick = 0;
    private byte phase = 0;
    private short count = 0;
    private short subCount = 0;
    private long lastUpdate;
    public boolean attacking;
    public long elapsed = 0L;
    public short crowdLimit = 20;
    private Image backImage;
    private Image frameImage;
    private Image arrowImage;
    private Animation menuPanel;
    private Animation bannerPanel;
    public Image icon;
    public Animation leftPanel;
    public Animation rightPanel;
    int index = 0;
    private Vector enemies = null;
    private boolean[] cellFlags = null;
    private boolean autoAttack = false;
    public ItemNode[][] itemGrid = null;
    private Item2[] slotItems = null;
    private Item2 curitem = null;
    public long cooldown;
    public Skill[] skills;
    private short mode = 0;
    public String title;
    public Animation swordIcon;
    public short bonusLevel = 0;
    private boolean haveCooldown = false;
    private boolean busy = false;
    public int[][] cellIds = null;
    public String selectedName = null;
    public byte[] pathData;
    public byte[] pathMask;
    public final byte[] directionCodes = { -1, -2, -3, -4, -5 };
    private boolean autoAttacking;
    private boolean combatLocked = false;
    private boolean skipQueue = false;
    private boolean pendingCombo = false;
    private Vector byteQueue = new Vector();
    private boolean inCombat = false;
    private Vector dropQueue = new Vector();
    private Command2 autoAttackDelay = null;
    private boolean autoMoving;

	/**
	 * Index 0 also drops queued moves, the lock and the current action after opening its menu.
	 */
	public void openMenu(final int i) {
        switch (i) {
            case 0: {
                final String[] show = { "(1)T\u00ecm NPC", "(2) B\u1ea3n \u0111\u1ed3", "(3)T\u00ecm qu\u00e1i" };
                this.game.choiceMenu.open(show, (byte)16, true, true);
                this.clearMoves();
                this.clearLock();
                this.cancelAction();
                break;
            }
            case 2: {
                final String[] show2 = { "(1) t\u00ecnh y\u00eau", "(2) Ph\u00e2n chia", "(3) g\u1ea7n", "(4) \u0110\u1ed9i b\u1ea1n b\u00e8", "(5) B\u1ea1n t\u1ed1t", "(6) Gi\u00fap tr\u01b0\u1eddng h\u1ecdc", "(7) Qiu ng\u01b0\u1eddi", "(8) S\u1ed5 \u0111en" };
                this.game.choiceMenu.open(show2, (byte)11, true, true);
                break;
            }
            case 1: {
                final String[] show3 = { "(1) k\u1ef9 n\u0103ng th\u1ef1c h\u00e0nh", "(2) K\u1ef9 n\u0103ng v\u1ee3 ch\u1ed3ng" };
                ChoiceMenu te = this.game.choiceMenu;
                te.open(show3, (byte)3, true, true);
                break;
            }
            case 3: {
                this.game.getSubPanel().open(false);
                break;
            }
            case 5: {
                this.game.getSubPanel().open(true);
                break;
            }
            case 6: {
                final String[] show4 = { "(1) T\u00e0i s\u1ea3n", "(2) thi\u1ebft b\u1ecb" };
                ChoiceMenu n2 = this.game.choiceMenu;
                n2.open(show4, (byte)2, true, true);
                break;
            }
            case 7: {
                this.game.inventoryScreen = new InventoryScreen((byte)0);
                this.game.setState((byte)34);
                break;
            }
            case 8: {
                this.game.taskPanel.show();
                break;
            }
            case 9: {
                final String[] show5 = { "(1) Vi\u1ebft Tin nh\u1eafn", "(2) e-mail" };
                ChoiceMenu n21 = this.game.choiceMenu;
                n21.open(show5, (byte)22, true, true);
                break;
            }
            // Without a selected name the server is asked first. Otherwise the next state opens
            // directly.
            case 4: {
                if (this.selectedName == null) {
                    final Packet packet2 = PacketFactory.create(10925);
                    this.game.client.send(packet2);
                    GameControl.waitingPacket = true;
                    break;
                }
                this.game.setState((byte)79);
                break;
            }
            case 10: {
                final String[] show6 = { "(1) G\u1ecdi GM", "(2) Bug", "(3) ch\u1ebft t\u1eeb th\u1ebb", "(4) Thay nh\u00e2n v\u1eadt", "(5) PK", "(6) HI\u1ec3n th\u1ecb cao", "(7) Thi\u1ebft l\u1eadp", "(8) Th\u1eddi gian", "(9) C\u00e1c tr\u00f2 ch\u01a1i" };
                ChoiceMenu n22 = this.game.choiceMenu;
                n22.open(show6, (byte)17, true, false);
                break;
            }
            default: {
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
            }
        }
    }
	/**
	 * Channel 1019 gets its own mapping of indexes to actions. An index outside the listed cases
	 * does nothing on either channel.
	 */
	public void openPaymentMenu(final int i) {
        if (this.game.client.getChannelId() == 1019) {
            switch (i) {
                case 0: {
                    final InputScreen j = this.game.client.inputScreen;
                    j.configure("T\u00e0i kho\u1ea3n n\u1ea1p ti\u1ec1n", (byte)19, null);
                    break;
                }
                case 1: {
                    final Packet packet = PacketFactory.create(10927);
                    this.game.client.send(packet);
                    GameControl.waitingPacket = true;
                    break;
                }
                case 2: {
                    this.title = "Props si\u00eau th\u1ecb";
                    final Packet packet2 = PacketFactory.create(10920);
                    this.game.client.send(packet2);
                    GameControl.waitingPacket = true;
                    break;
                }
            }
        }
        else {
            switch (i) {
                case 0: {
                	title = "N\u1ea1p ti\u1ec1n cho ng\u01b0\u1eddi kh\u00e1c";
                    final Packet packet3 = PacketFactory.create(10921);
                    this.game.client.send(packet3);
                    GameControl.waitingPacket = true;
                    break;
                }
                case 1: {
                    this.title = "T\u00e0i kho\u1ea3n n\u00e0y n\u1ea1p ti\u1ec1n";
                    final Packet packet4 = PacketFactory.create(10921);
                    this.game.client.send(packet4);
                    GameControl.waitingPacket = true;
                    break;
                }
                case 2: {
                    this.title = "Props si\u00eau th\u1ecb";
                    final Packet packet5 = PacketFactory.create(10920);
                    this.game.client.send(packet5);
                    GameControl.waitingPacket = true;
                    break;
                }
                case 3: {
                    this.title = "Th\u1eddi gian th\u1ef1c trao \u0111\u1ed5i t\u1ef7 l\u1ec7";
                    this.game.setState((byte)30);
                    this.game.cachedList = null;
                    this.sendItemRequest((short)3000, (byte)0);
                    break;
                }
                case 4: {
                    title = "N\u1ea1p ti\u1ec1n Tr\u1ee3 gi\u00fap";
                    this.game.setState((byte)30);
                    this.game.cachedList = null;
                    this.sendItemRequest((short)3000, (byte)9);
                    break;
                }
            }
        }
    }
	 /**
	  * The short is stored in bonusLevel before it is written, so bonusLevel keeps the last
	  * requested value. The payload is the short, the byte, then an empty string.
	  */
	 public void sendItemRequest(final short b, final byte b2) {
	        final Packet packet = PacketFactory.create(10101);
	        this.bonusLevel = b;
	        packet.write(this.bonusLevel);
	        packet.write(b2);
	        packet.write("");
	        this.game.client.send(packet);
	        GameControl.waitingPacket = true;
	    }

    /**
     * Only index 0 marks the client as waiting for a reply. Other indexes do nothing.
     */
    public void openShop(int index) {
    	switch (index) {
        case 0:
            game.shopView = new ShopView();
            Packet packet = PacketFactory.create(10407);
            game.client.send(packet);
            game.setState((byte)32);
            GameControl.waitingPacket = true;
            break;

        case 1:
            game.equipPanel = new EquipPanel();
            Packet packet2 = PacketFactory.create(10413);
            game.client.send(packet2);
            game.setState((byte)37);
            break;
       
	    }
    }

    /**
     * Index 1 shows a dialog and returns before any flag, state or packet is set.
     */
    public void openTrade(final int i) {
        if (i == 1) {
            DialogBox m = this.game.dialog;
            m.show(null, "T\u00ednh n\u0103ng n\u00e0y ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf!", (byte)19);
            return;
        }
        Packet packet = null;
        // The waiting flag and state 33 are set before the packet is built.
        GameControl.waitingPacket = true;
        this.game.setState((byte)33);
        switch (i) {
            case 0: {
                this.game.tradeMode = new TradeMode(0);
                packet = PacketFactory.create(10409);
                break;
            }
            case 1: {
                this.game.tradeMode = new TradeMode(2);
                packet = PacketFactory.create(11032);
                break;
            }
        }
        this.game.client.send(packet);
    }
    /**
     * Cached path data and mask are discarded only when the mode actually changes. This makes
     * sendPathRequest fetch them again for the new mode.
     */
    public void setMode(final short i) {
        if (this.mode != i) {
            this.pathData = null;
            this.pathMask = null;
        }
        this.mode = i;
    }

    /**
     * Types 0 and 2 replay cached bytes as a packet with id 0 when they are present, and only ask
     * the server otherwise. Type 1 always asks. The state change to 49 happens in every case,
     * including unknown types.
     */
    public void sendPathRequest(final int i) {
        Packet packet = null;
        switch (i) {
            case 2: {
                if (this.pathMask == null) {
                    packet = PacketFactory.create(10204);
                    break;
                }
                this.game.getStorePanel().readDetail(new Packet(0, this.pathMask));
                break;
            }
            case 0: {
                if (this.pathData == null) {
                    packet = PacketFactory.create(10203);
                    break;
                }
                this.game.getStorePanel().readList(new Packet(0, this.pathData));
                break;
            }
            case 1: {
                packet = PacketFactory.create(10206);
                packet.write((short)0);
                break;
            }
            default: {
                System.out.println("\n\n\n\noh fuck,what is the type is ?");
                break;
            }
        }
        if (packet != null) {
            this.game.client.send(packet);
            GameControl.waitingPacket = true;
        }
        this.game.setState((byte)49);
    }

    /**
     * The field order is an int for hp, then an unsigned word for mp (0 to 65535). The player
     * state returns to 0 only when no skill is active.
     */
    public void onPlayerInfo(final Packet packet) {
        this.game.player.hp = packet.readInt();
        this.game.player.mp = (packet.readWord() & 0xFFFF);
        this.game.player.hpBar.refresh();
        this.game.player.mpBar.refresh();
        if (this.activeSkill == null) {
            this.game.player.state = 0;
        }
        this.reset();
        GameControl.waitingPacket = false;
    }

    public void onMoveReply(final Packet packet) {
    	loaded = false;
        this.readMoveList(packet);
    }

    /**
     * After the new list is read, the last queued step is dropped. The only exception is attack
     * mode with skipQueue set, where the queue is kept whole.
     */
    public void onMoveEnd(final Packet packet) {
    	loaded = false;
        this.readMoveList(packet);
        if (this.byteQueue.size() > 0) {
            if (!GameControl.inAttackMode) {
                this.byteQueue.removeElementAt(this.byteQueue.size() - 1);
                return;
            }
            if (!this.skipQueue) {
                this.byteQueue.removeElementAt(this.byteQueue.size() - 1);
            }
        }
    }

    /**
     * Rebuilds the step queue from scratch. The count is read as an unsigned byte (0 to 255), so a
     * count of 0 also drops the waypoint list and the current waypoint through clearMoves. For
     * example, with the player's frame at 1 and directions 2,2,3, the queue becomes 2,2,2,3,3.
     */
    private void readMoveList(final Packet packet) {
        if (this.byteQueue.size() > 0) {
            this.byteQueue.removeAllElements();
        }
        final int n = packet.readByte() & 0xFF;
        if (n == 0) {
            this.clearMoves();
        }
        byte previous = -1;
        for (int step = 0; step < n; ++step) {
            final byte direction = packet.readByte();
            // An extra copy of the first step is queued when it differs from the player's current
            // facing.
            if (step == 0 && direction != this.game.player.frame) {
                this.byteQueue.addElement(new Byte(direction));
            }
            this.byteQueue.addElement(new Byte(direction));
            // a change of direction is queued twice
            if (previous != -1 && previous != direction) {
                this.byteQueue.addElement(new Byte(direction));
            }
            previous = direction;
        }
    }

    /**
     * Clears the waiting flag first, so the reply ends the wait even when the move is refused
     * below.
     */
    public void onPathStart(final Packet packet) {
        GameControl.waitingPacket = false;
        if (packet.readFlag()) {
            final DialogBox m = this.game.dialog;
            m.show(null, "b\u1ea3n \u0111\u1ed3 kh\u00f4ng ph\u1ea3i l\u00e0 th\u1eddi gian v\u00e0 kh\u00f4ng gian, th\u1eddi gian s\u1ebd t\u1ef1 \u0111\u1ed9ng t\u00ecm \u0111\u1ebfn c\u00e1c \u0111i\u1ec3m giao h\u00e0ng.", (byte)19);
        }
        // A frozen player returns here before the step count and waypoints are read, so the rest
        // of the packet is left unread.
        if (this.game.player.isFrozen()) {
            final DialogBox m2 = this.game.dialog;
            m2.show(null, "T\u00ecnh tr\u1ea1ng c\u01a1 th\u1ec3 s\u1ebd kh\u00f4ng thang m\u00e1y, kh\u00f4ng th\u1ec3 di chuy\u1ec3n!", (byte)19);
            return;
        }
        // The count is a signed byte. Zero returns before any state is reset.
        final byte stepCount;
        if ((stepCount = packet.readByte()) == 0) {
            return;
        }
        if (this.autoMoving) {
            this.autoMoving = false;
        }
        if (this.inCombat) {
            this.target = null;
            this.inCombat = false;
            this.combatLocked = false;
        }
        // Every move, attack and lock state is reset before the new waypoints are queued.
        // clearMoves also empties dropQueue, so it has to run before the loop fills it.
        this.autoAttack = false;
        this.clearMoves();
        this.cancelAttack();
        this.clearLock();
        if (this.dropQueue.size() != 0) {
            this.dropQueue.removeAllElements();
        }
        // Each waypoint is read as word, byte, byte, word, in this order. Changing that order
        // shifts every later field in the packet.
        for (int i = 0; i < stepCount; ++i) {
            this.dropQueue.addElement(new Command2(packet.readWord(), packet.readByte(), packet.readByte(), packet.readWord()));
        }
        // Only the first waypoint is started here.
        advanceMove();
    }

    /**
     * Always removes the head waypoint. A path is requested only when its map matches the current
     * map; otherwise autoAttackDelay is left null and no move is sent.
     */
    public void advanceMove() {
        if (this.dropQueue.size() != 0) {
            this.autoAttackDelay = (Command2)this.dropQueue.elementAt(0);
            if (autoAttackDelay.mapId == game.map.mapId) {
                requestPath(autoAttackDelay.row, autoAttackDelay.column, directionCodes);
            }
            else {
               autoAttackDelay = null;
            }
            dropQueue.removeElementAt(0);
        }
    }

    /**
     * Empties both the step queue and the waypoint queue and drops the current waypoint. Callers
     * rely on this to stop any automatic movement.
     */
    public void clearMoves() {
        if(autoAttacking){
            autoAttacking = false;
        }
        if(byteQueue.size()>0){
            byteQueue.removeAllElements();
        }
        if(dropQueue.size()>0){
            dropQueue.removeAllElements();
        }
        autoAttackDelay = null;
    }

    /**
     * The loaded and autoAttacking flags are set before the send. sendPathToTarget clears them
     * again on a failed search while attacking.
     */
    private void startPath(MapObject2 target){
        loaded = true;
        autoAttacking = true;
        sendPathToTarget(target);
    }

    private void sendPathToTarget(MapObject2 target) {
        Packet p ;
        if(game.player.isFrozen()){
            return;
        }
        // isWalkable takes column before row, while findPath takes row before column.
        if(!game.map.isWalkable(target.column, target.row)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(attacking){
                loaded = false;
                autoAttacking = false;
                actor = game.player;
            }
            return;
        }
        loaded = true;
        byte[] paths = null;
        // the block grid has half the resolution of the walk grid
        if(game.player.blocked){
            paths = PathFinder.findPath(game.map.blockGrid, directionCodes, game.player.row>>1, game.player.column>>1, target.row>>1, target.column>>1);
        } else {
            paths = PathFinder.findPath(game.map.walkGrid, directionCodes, game.player.row, game.player.column, target.row, target.column);
        }
        // A missing or empty path shows the failure message and clears loaded. When attacking, it
        // also stops auto attack and hands control back to the player.
        if((paths == null)||(paths.length<=0)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(attacking){
                loaded = false;
                autoAttacking = false;
                actor = game.player;
            }
            loaded = false;
            return;
        }
        // The payload is one count byte followed by one byte per step. It goes out through
        // sendDirect, unlike the request packets above, which use send.
        p = PacketFactory.create(20603);
        p.write((byte)paths.length);
        for(int i=0 ;i<paths.length;i++){
            p.write(paths[i]);
        }
        p.end();
        game.client.sendDirect(p);
    }

    /**
     * Returns true only when a path was found and sent. Frozen players, unwalkable cells and
     * failed searches return false without sending anything.
     */
    public boolean requestPath(byte row, byte column, byte[] targetDirs) {
        Packet p;
        
        if(game.player.isFrozen()){
            return false;
        }
        
        if(!game.map.isWalkable(column, row)){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(attacking){
                loaded = false;
                autoAttacking = false;
                actor = game.player;
            }
            return false;
        }
        loaded = true;
        // Cleared so that onMoveEnd trims the last queued step for this new path.
        skipQueue = false;
        
        byte[] paths = null;
        if(game.player.blocked){
            paths = PathFinder.findPath(game.map.blockGrid, targetDirs, game.player.row>>1, game.player.column>>1, row>>1, column>>1);
        }
        else{
            paths = PathFinder.findPath(game.map.walkGrid, targetDirs, game.player.row, game.player.column, row, column);
        }
        if(((paths == null)||(paths.length<=0))){
            setMessage("T\u00ecm \u0111\u01b0\u1eddng kh\u00f4ng th\u00e0nh c\u00f4ng");
            if(attacking){
                loaded = false;
                autoAttacking = false;
                actor = game.player;
            }
            loaded = false;
            return false;
        }
        // Set only on success, just before the path is sent.
        pendingCombo=true;
        p = PacketFactory.create(20205);
        p.write((byte)paths.length);
        for(int i=0;i<paths.length;i++){
            p.write(paths[i]);
        }
        p.end();
        game.client.sendDirect(p);
        return true;
    }


    public void sendMoveAction(short command, byte direction, byte frame){
        Packet p;
        p = PacketFactory.create(10202);
        p.write(game.player.row);
        p.write(game.player.column);
        p.write(command);
        p.write(direction);
        p.write(frame);
        game.client.send(p);
        GameControl.waitingPacket = true;
    }

    private void sendUseSkill(short skillId){
        Packet p;
        game.setState((byte)1);
        p = PacketFactory.create(10403);
        p.write(skillId);
        game.client.send(p);
    }

    // 1: the skill can't be used, 2: it can be used on the target, 3: it is used without the target
    private int checkSkillTarget(Skill mySkill, MapObject2 target, boolean shouldShowMessage) {
        if(!mySkill.ready){
            if(shouldShowMessage){
                setMessage("K\u1ef9 n\u0103ng l\u00e0m m\u00e1t th\u1eddi gian ch\u01b0a \u0111\u1ebfn!");
            }
            return 1;
        }
        if(game.player.mp < mySkill.manaCost){
            if(shouldShowMessage){
                setMessage("Kh\u00f4ng \u0111\u1ee7 mana");
            }
            return 1;
        }
        int result = 2;
        String useMsg = null;
        // A null target or a target of kind 2 counts as unusable, and the final check below may
        // still turn that into 3.
        if ((target != null) && (target.kind != 2)) {
            switch(mySkill.targetType) {
                case 0:
                    if(target.objectId != game.player.objectId){
                        result = 1;
                    }
                    break;
                case 1:
                    // A hostile monster that is not the player stays usable only when
                    // isWalkableFor is false for the two factions.
                    if((target.kind == 1)&&(target.objectId != game.player.objectId)&&!((Monster)target).isFriendly()){
                        if((target.kind == 1)&&isWalkableFor(game.player.faction, ((Monster)target).faction)){
                            result = 1;
                        }
                        break;
                    }
                    result = 1;
                    break;
                case 2:
                	if (game.player.isMarried() && game.player.spouseFlag == 0) {
                		useMsg = "Yeah \n c\u00f4 g\u00e1i b\u1ea1n!";
                    }
                	if(target.objectId == game.player.objectId){
                		result = 1;
                	}else if((game.player.lockedId != 0 && game.player.lockedId == target.objectId)||!isBusy(target.objectId)){
                		result = 2;
                	}else{
                		result = 1;
                	}
                	// On a battle map only the immune check applies, and the break skips the level
                	// and faction checks below.
                	if (result == 2 && target.kind == 1 && target.objectId != game.player.objectId && (game.player.lockedId == 0 || game.player.lockedId != target.objectId)) {
                		if (game.map.isBattleMap()) {
                			if (target.immune) {
                                useMsg = "H\u00ecnh th\u1ee9c t\u1ea5n c\u00f4ng l\u1ed7i!";
                				result = 1;
                            }
                			break;
                		}
                		// Each failing check overwrites useMsg, so the last one to fail decides
                		// the message. clearLock runs even when no message is shown.
                		if (!((Monster)target).isFriendly()) {
                			if (game.map.needsRedraw) {
                                useMsg = "An ninh kh\u00f4ng cho ph\u00e9p c\u00e1c c\u1ea7u th\u1ee7 t\u1ea5n c\u00f4ng!";
                				result = 1;
                                clearLock();
                            }
                			// The limit is inclusive at 20, so level 19 is rejected.
                			if (game.player.level < 20) {
                                useMsg = "B\u1ea1n \u0111ang qu\u00e1 y\u1ebfu, \u00edt nh\u1ea5t l\u00e0 20!";
                				result = 1;
                                clearLock();
                            }
                			if (target.level < 20) {
                                useMsg = "\u654c\u4eba\u8fc7\u4e8e\u5f31\u5c0f,\u81f3\u5c11\u898120\u7ea7!";
                				result = 1;
                                clearLock();
                            }
                			if (!isWalkableFor(game.player.faction, ((Monster)target).faction)) {
                                useMsg = "H\u00ecnh th\u1ee9c t\u1ea5n c\u00f4ng l\u1ed7i!";
                				result = 1;
                                clearLock();
                            }
                        }
                    }
                	break;                	
                case 3:
                    if(isBusy(target.objectId)){
                    	result = 2;
                    	break;
                    }
                    result = 1;
                    break;
                case 4:
                    if(target.kind != 1){
                    	result = 1;
                    }
                    if((target.kind == 1)&&(((Monster)target).isFriendly()||isWalkableFor(game.player.faction, ((Monster)target).faction))){
                    	result = 1;
                    }
                    // A locked target overrides both earlier results with 3.
                    if(game.player.lockedId == target.objectId){
                    	result = 3;
                    }
                    break;
            }
        } else {
            result = 1;
        }
      // For target types other than 1 and 2, a result of 1 becomes 3. Those types therefore return
      // 1 only from the cooldown and mana checks, and only types 1 and 2 show a message here.
      if (result == 1) {
      	if (mySkill.targetType != 1 && mySkill.targetType != 2) {
            result = 3;
        } else if (shouldShowMessage) {
      		setMessage( (useMsg == null ? "Ch\u1ecdn \u0111\u01a1n v\u1ecb kh\u00f4ng c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng n\u00e0y!" : useMsg));
        }
      }
        return result;
    }


}
