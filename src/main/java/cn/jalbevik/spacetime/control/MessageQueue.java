/*
 * Buffers received game packets in a first-in, first-out Vector and hands each one, by its numeric
 * type, to the matching part of the GameControl singleton: the client, menu, map, scene, the many
 * screens and panels, or a static handler. enqueue appends a packet and records the queue size and
 * the time. processMessages takes packets from the head, dispatches them, releases them and
 * decrements a shared processing budget, so one call handles at most as many packets as the budget
 * allows. resetBudget restores that budget to 30, and no other code here raises it. Many branches
 * also clear the static GameControl.waiting flag, change the screen state or open a dialog after
 * reading the result bytes.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Packet;

import java.util.Vector;

import unnamed.NoticeQueue;
import unnamed.FriendList;
import unnamed.InventoryScreen;
import unnamed.MailScreen;
import unnamed.Actor;
import unnamed.MapTravelScreen;
import unnamed.Player;
import unnamed.PlayerListScreen;
import unnamed.ChatPanel;
import unnamed.GuildStanding;
import unnamed.StoragePanel;

/**
 * Message queue for buffering and processing received game packets.
 * Packets are queued as they arrive and dispatched in batches.
 */
public final class MessageQueue {

    /** Stores incoming packets waiting to be processed */
    private Vector messages = new Vector();

    /** Number of messages in the queue after the last enqueue */
    public int pendingCount = 0;

    /** Timestamp of the most recent enqueue operation */
    public long lastEnqueueTime = 0;

    /** Number of packets that may still be processed until the budget is reset */
    private int processBudget = 30;

    /**
     * Adds a packet to the end of the queue and updates the pending count.
     *
     * @param packet the incoming packet to enqueue
     */
    public final void enqueue(Packet packet) {
        // New packets go to the tail, and processMessages takes from index 0, so packets are
        // handled in arrival order.
        messages.addElement(packet);
        // The count is taken after the append and is never lowered when processMessages removes
        // packets, so it can be larger than the real queue size. For example, three enqueues set
        // it to 3, and it stays 3 after all three are processed.
        pendingCount = messages.size();
        // Wall-clock milliseconds of the latest enqueue, kept whether or not the queue is
        // processed afterwards.
        lastEnqueueTime = System.currentTimeMillis();
    }

    /**
     * Processes queued packets while the processing budget lasts.
     * Routes each packet to the appropriate handler based on its type,
     * then releases the packet.
     */
    public final void processMessages() {
        // A do-while means the body runs at least once per call, even when processBudget is
        // already zero or below. With a budget of 0 and packets waiting, one packet is handled,
        // the budget drops to -1 and the loop stops. A spent budget therefore slows processing to
        // one packet per call until resetBudget is called.
        do {
            // An empty queue returns at once, before anything is removed or the budget is touched,
            // so calling this often on an idle queue costs nothing.
            if (messages.size() == 0) {
                return;
            }

            // The singleton is fetched again for every packet, so a handler that replaces
            // GameControl state is seen by the next packet in the same batch.
            GameControl control = GameControl.getInstance();
            // The head packet is removed before it is dispatched. If a handler throws, the packet
            // has already left the queue, and the release and budget decrement at the end of the
            // loop are skipped.
            Packet packet = (Packet) messages.elementAt(0);
            messages.removeElementAt(0);

            // Each case reads from the packet in its own order, and that order must match the
            // layout the server sends for that type. Reading one byte too few or too many shifts
            // every later field of the same packet.
            switch (packet.getType()) {
                // The two negative types are the only ones that go straight to methods of
                // GameControl itself rather than to one of its screens or panels.
                case -1:
                    control.onConnectionLost(packet);
                    break;

                case -2:
                    control.onConnected(packet);
                    break;

                // The login result is the only type handled by the client object.
                case 2501:
                    control.client.onLoginResult(packet);
                    break;

                // Codes 2520 to 2522 and 20001 to 20003 all go to menuScreen, the screen used
                // before a character is in the world.
                case 2520:
                    control.menuScreen.onRecoverPasswordResult(packet);
                    break;

                case 2521:
                    control.menuScreen.onBindResult(packet);
                    break;

                case 2522:
                    control.menuScreen.onActivateResult(packet);
                    break;

                // These two types are consumed without reading the packet. They still pass through
                // the release and budget decrement after the switch, so each one uses up one unit
                // of the budget.
                case 2523:
                case 21037:
                    break;

                case 20001:
                    control.menuScreen.loadCharacterList(packet);
                    break;

                case 20002:
                    control.menuScreen.onCreateResult(packet);
                    break;

                case 20003:
                    control.menuScreen.onDeleteResult(packet);
                    break;

                // Codes in the 20004 to 20010 range change the map's actor list. 20007 reads only
                // one short, the id of the actor to remove.
                case 20004:
                    control.map.addActorsFromPacket(packet);
                    break;

                case 20006:
                    control.map.replaceActor(packet);
                    break;

                case 20007:
                    control.map.removeActorById(packet.readShort());
                    break;

                case 20008:
                    control.map.addMonstersFromPacket(packet);
                    break;

                case 20010:
                    control.map.addCorpsesFromPacket(packet);
                    break;

                case 20012:
                    control.menuScreen.onFeatureResult(packet);
                    break;

                case 20013:
                    control.scene.onRenameResult(packet);
                    break;

                case 20014:
                    control.scene.onRenamePrompt(packet);
                    break;

                case 20015:
                    control.scene.onNameUpdate(packet);
                    break;

                // Several handlers here are reached through getters such as getNpcDialog or
                // getHandler20106, while others use fields such as control.map directly. The
                // field-based cases assume the field is already set when the packet arrives.
                case 20101:
                    control.getNpcDialog().handle20101(packet);
                    break;

                case 20102:
                    control.map.updateNpcInfo(packet);
                    break;

                case 20103:
                    control.map.updateNpcStates(packet);
                    break;

                case 20104:
                    control.getTeamScreen().loadTeams(packet);
                    // The screen switches only after loadTeams has read the packet.
                    control.setState((byte) 65);
                    break;

                // This code only switches the screen state to 59 and never reads the packet body.
                case 20105:
                    control.setState((byte) 59);
                    break;

                case 20106:
                    control.getHandler20106().handle20106(packet);
                    break;

                case 20107:
                    control.scene.onInstanceResult(packet);
                    break;

                case 20109:
                    control.getHandler20109().handle20109(packet);
                    break;

                // The handlers for 20110, 20112 and 20113 take no packet, so any body these
                // packets carry is left unread before release.
                case 20110:
                    control.getScreen68().handle20110();
                    break;

                case 20111:
                    // Any existing storage panel is dropped and replaced with a fresh one built with
                    // mode 0.
                    control.storagePanel = null;
                    // Codes 20477, 20482, 20719 to 20724, 21017 and the fallback of 20902 all call
                    // control.storagePanel without a null check, so they expect a panel that was
                    // set earlier.
                    control.storagePanel = new StoragePanel((byte) 0);
                    break;

                case 20112:
                    control.getScreen69().handle20112();
                    break;

                case 20113:
                    control.getScreen71().handle20113();
                    break;

                case 20115:
                    control.scene.handleGuildResponse(packet);
                    break;

                case 20116:
                    control.scene.handleCityWarResult(packet);
                    break;

                /* --- city control war registration result --- */
                case 20117: {
                    // The result of getGuildScreen is discarded. Only the call itself and the
                    // following waiting reset matter here, and waiting is cleared before the
                    // result byte is read.
                    control.getGuildScreen();
                    GameControl.waiting = false;
                    String msg = null;

                    // A single result byte picks one of seven fixed messages for codes 0 to 6. Any
                    // other value leaves msg null, so no dialog is shown, yet waiting has already
                    // been cleared above.
                    switch (packet.readByte()) {
                        case 0:
                            msg = "\u5df2\u7ecf\u8fc7\u4e86\u62a5\u540d\u65f6\u95f4...";
                            break;
                        case 1:
                            msg = "\u60a8\u672a\u52a0\u5165\u4efb\u4f55\u5e2e\u6d3e";
                            break;
                        case 2:
                            msg = "\u60a8\u4e0d\u662f\u5e2e\u4e3b\u4e0d\u80fd\u6267\u884c\u6b64\u64cd\u4f5c";
                            break;
                        case 3:
                            msg = "\u60a8\u5df2\u7ecf\u62a5\u540d\u53c2\u52a0\u4e86\u5176\u4ed6\u57ce\u5e02\u63a7\u5236\u6218,\u4e0d\u5141\u8bb8\u540c\u65f6\u53c2\u52a0\u591a\u4e2a";
                            break;
                        case 4:
                            msg = "\u5df2\u7ecf\u6709\u4eba\u62a2\u5148\u62a5\u540d\u4e86,\u4e0b\u6b21\u518d\u6765\u5427.";
                            break;
                        case 5:
                            msg = "\u5f88\u9057\u61be,\u8d35\u5e2e\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1\u53c2\u52a0\u63a7\u5236\u6218.";
                            break;
                        case 6:
                            msg = "\u606d\u559c,\u62a5\u540d\u6210\u529f,\u8bf7\u7559\u610f\u6700\u65b0\u6218\u4e8b\u901a\u77e5.";
                            break;
                        default:
                            break;
                    }

                    // The title argument is null, so only the body text is passed. Dialog type 11
                    // is used for every outcome of this code.
                    if (msg != null) {
                        GameControl.getInstance().dialog.show(null, msg, (byte) 11);
                    }
                    break;
                }

                case 20118:
                    control.scene.handleRewardResult(packet);
                    break;

                case 20119:
                    control.scene.handleScores(packet);
                    break;

                case 20120:
                    control.scene.readFog(packet);
                    break;

                case 20121:
                    control.map.updateNpcVisibility(packet);
                    break;

                case 20122:
                    control.getMapTravelScreen().handle20122(packet);
                    break;

                case 20123:
                    control.map.updateNpcAppearance(packet);
                    break;

                case 20124:
                    control.getTournamentScreen().handle20124(packet);
                    break;

                case 20125:
                    control.getTournamentScreen().handle20125(packet);
                    break;

                // Registration results for the tournament screen. waiting is cleared before the
                // result byte is read, so it is reset even when a later read fails.
                case 20126: {
                    control.getTournamentScreen();
                    GameControl.waiting = false;
                    GameControl gc = GameControl.getInstance();
                    byte errCode;
                    String body;

                    // The byte is kept in errCode so the default branch can append it to the
                    // message. There is no case 3, so a value of 3 goes to default and its message
                    // ends with 3, just like 7 or -1.
                    switch (errCode = packet.readByte()) {
                        case 0:
                            gc.dialog.show("\u6e29\u99a8\u63d0\u793a",
                                    "\u76ee\u524d\u8fd8\u672a\u5230\u62a5\u540d\u65f6\u95f4,\u8bf7\u60a8\u7a0d\u540e\u518d\u6765\u5427.", (byte) 11);
                            break;
                        case 1:
                            gc.dialog.show("\u62a5\u540d\u5931\u8d25",
                                    "\u5f88\u62b1\u6b49\u60a8\u7684\u7b49\u7ea7\u4e0d\u80fd\u53c2\u52a0\u672c\u7ec4\u8d5b\u4e8b.", (byte) 11);
                            break;
                        case 2:
                            gc.dialog.show("\u62a5\u540d\u5931\u8d25",
                                    "\u5f88\u62b1\u6b49\u76ee\u524d\u672c\u7ec4\u7684\u62a5\u540d\u4eba\u6570\u5df2\u6ee1,\u4e0b\u6b21\u65e9\u70b9\u54e6!", (byte) 11);
                            break;
                        // Results 4 and 5 read one more byte from the packet and concatenate it
                        // into the message. The other results read only the result byte.
                        case 4:
                            body = "\u8bf7\u7262\u8bb0\u60a8\u7684\u5206\u7ec4\u53f7\u5e76\u7559\u610f\u6700\u65b0\u516c\u544a,\u60a8\u7684\u7ec4\u53f7\u662f:\u042f6" + packet.readByte() + "\u03a8.";
                            gc.dialog.show("\u62a5\u540d\u6210\u529f", body, (byte) 11);
                            break;
                        case 5:
                            body = "\u60a8\u5df2\u7ecf\u62a5\u8fc7\u540d\u4e86\u4e0d\u80fd\u91cd\u590d\u62a5\u540d,\u60a8\u4e4b\u524d\u7684\u62a5\u540d\u53f7\u662f:\u042f6" + packet.readByte() + "\u03a8.";
                            gc.dialog.show("\u6e29\u99a8\u63d0\u793a", body, (byte) 11);
                            break;
                        default:
                            body = "\u5f88\u62b1\u6b49\u5728\u5904\u7406\u60a8\u7684\u62a5\u540d\u6570\u636e\u65f6\u51fa\u73b0\u9519\u8bef,\u8bf7\u8054\u7cfbGm,\u9519\u8bef\u7c7b\u578b=" + errCode;
                            gc.dialog.show("\u62a5\u540d\u5931\u8d25", body, (byte) 11);
                            break;
                    }
                    break;
                }

                case 20127:
                    control.getTournamentScreen().handle20127(packet);
                    break;

                case 20128:
                    control.scene.handleCooldown(packet);
                    break;

                // This reset case consumes the one result byte so the packet is fully read, and
                // its value has no effect.
                case 20129: {
                    control.getTournamentScreen();
                    GameControl.waiting = false;
                    packet.readByte(); /* result code, not used */
                    break;
                }

                case 20201:
                    control.getHandler20201().handle20201(packet);
                    break;

                case 20202:
                    control.scene.onPathStart(packet);
                    break;

                case 20203:
                    control.getMapTravelScreen().readNpcList(packet);
                    break;

                case 20204:
                    control.getMapTravelScreen().readMonsterSpots(packet);
                    break;

                case 20205:
                    control.scene.onMoveEnd(packet);
                    break;

                case 20206:
                    control.getMapTravelScreen().handle20206(packet);
                    break;

                // A result of 0 shows a dialog and then still falls through to finishTravel. A
                // result of 2 shows a dialog and breaks without finishing travel. Any other value
                // finishes travel with no dialog.
                case 20207: {
                    control.getMapTravelScreen();
                    GameControl.waiting = false;
                    byte result;

                    if ((result = packet.readByte()) == 0) {
                        GameControl.getInstance().dialog.show(null, "您已经在本地图了.", (byte) 11);
                    }

                    if (result == 2) {
                        GameControl.getInstance().dialog.show(null, "时空之门尚未开启\u0021", (byte) 11);
                        break;
                    }

                    MapTravelScreen.finishTravel();
                    break;
                }

                case 20208:
                    control.getHandler20109().handle20208(packet);
                    break;

                case 20209:
                    control.scene.handleMoveCommand(packet);
                    break;

                case 20210: {
                    // A fresh list screen in mode 3 replaces any earlier playerList. It is the one
                    // case here that sets waiting to true instead of clearing it.
                    control.playerList = new PlayerListScreen((byte) 3);
                    GameControl.waiting = true;
                    control.playerList.readWickedList(packet);
                    break;
                }

                // The calls for 20211, 20215, 20423, 20425 and 20483 to 20485 use
                // control.playerList without a null check, so they expect a list screen created
                // earlier, for example by 20210.
                case 20211:
                    control.playerList.showPenaltyValue(packet);
                    break;

                case 20213: {
                    // This code opens a text input screen with a fixed title and mode 14, and
                    // reads nothing from the packet.
                    control.client.inputScreen.open("创建战队", (byte) 14, null);
                    break;
                }

                case 20214: {
                    control.getMapTravelScreen();
                    GameControl.waiting = false;
                    byte result;
                    // Only result 0 reads a further int and puts that number into the success
                    // message. Result 1 has its own fixed text, and any other result is appended
                    // to a generic failure text.
                    switch (result = packet.readByte()) {
                        case 0: {
                            GameControl.getInstance().dialog.show(null, "\u9001\u793c\u6210\u529f,\u60a8\u83b7\u5f97" + packet.readInt() + "\u7ecf\u9a8c\u56de\u793c.", (byte) 11);
                            break;
                        }
                        case 1: {
                            GameControl.getInstance().dialog.show(null, "\u9001\u793c\u5931\u8d25:\u60a8\u6ca1\u6709\u53ef\u4ee5\u76f8\u9001\u7684\u793c\u54c1.", (byte) 11);
                            break;
                        }
                        default: {
                            GameControl.getInstance().dialog.show(null, "\u9001\u793c\u5931\u8d25,\u9519\u8bef\u7c7b\u578b:" + result, (byte) 11);
                            break;
                        }
                    }
                    break;
                }

                case 20215:
                    control.playerList.readPlayerListShort(packet);
                    break;

                // The four map-building codes 20304 to 20307 each hand the packet to one apply
                // method on control.map. The map data that later packets rely on must arrive in
                // this form.
                case 20304:
                    control.map.applyBaseTiles(packet);
                    break;

                case 20305:
                    control.map.applyMapLayout(packet);
                    break;

                case 20306:
                    control.map.applyDecoImages(packet);
                    break;

                case 20307:
                    control.map.applyDecoIndex(packet);
                    break;

                case 20309:
                    control.onMapNotice(packet);
                    break;

                // Codes 20401/20503, 20402/20504 and 20604/20606 come in pairs that call the same
                // scene method with mode 0 or 1. The mode byte is the only difference between the
                // two codes of a pair.
                case 20401:
                    control.scene.readStepCommands(packet, (byte) 0);
                    break;

                case 20402:
                    control.scene.readPositions(packet, (byte) 0);
                    break;

                // This code passes false to onMapChange. The death-return path in 20613 passes
                // true after rewinding the packet.
                case 20403:
                    control.scene.onMapChange(packet, false);
                    break;

                case 20405:
                    control.scene.onHeroLevelUp(packet);
                    break;

                case 20406:
                    control.scene.onPlayerLevelUp(packet);
                    break;

                case 20407:
                    // The packet is ignored when no attributeScreen is set.
                    if (control.attributeScreen != null) {
                        control.attributeScreen.handle20407(packet);
                    }
                    break;

                // Unlike 20407, this path calls attributeScreen without a null check, so a screen
                // must already be set when 20408 arrives.
                case 20408:
                    control.attributeScreen.handle20408(packet);
                    break;

                // Each pair of codes here, 20409/21032 and 20410/21033, reaches the same
                // skill-screen handler with no difference in arguments.
                case 20409:
                case 21032:
                    control.getSkillScreen().handle20409(packet);
                    break;

                case 20410:
                case 21033:
                    control.getSkillScreen().handle20410(packet);
                    break;

                case 20411:
                    control.getSkillScreen().handle20411(packet);
                    break;

                case 20412:
                    control.getShortcutScreen().loadData(packet);
                    break;

                case 20413:
                    // Codes 20413 to 20415 are ignored when equipPanel is null.
                    if (control.equipPanel != null) {
                        control.equipPanel.loadEquipment(packet);
                    }
                    break;

                case 20414:
                    if (control.equipPanel != null) {
                        control.equipPanel.loadItems(packet);
                    }
                    break;

                case 20415:
                    if (control.equipPanel != null) {
                        control.equipPanel.onEquipResult(packet);
                    }
                    break;

                case 20417:
                    FriendList.handleResult(packet);
                    break;

                case 20418:
                    control.scene.onStatUpdate(packet, 0);
                    break;

                case 20419:
                    control.scene.onStatUpdate(packet, 1);
                    break;

                // The body text comes straight from the packet string. Dialog type 19 is used
                // here, while most fixed-text results in this method use 11.
                case 20420: {
                    control.dialog.show("\u6e29\u99a8\u63d0\u793a", packet.readString(), (byte) 19);
                    break;
                }

                case 20421:
                    control.getFriendList().handleMessage(packet, 1);
                    break;

                case 20422: {
                    GameControl gc = GameControl.getInstance();

                    // Only result values 0, 1 and 2 show a dialog, and any other value is read and
                    // ignored. waiting is not changed by this code.
                    switch (packet.readByte()) {
                        case 0:
                            gc.dialog.show(null, "屏蔽玩家失败:角色不存在.", (byte) 11);
                            break;
                        case 1:
                            gc.dialog.show("温馨提示", "您已经对此人执行过屏蔽操作了.", (byte) 11);
                            break;
                        case 2:
                            gc.dialog.show("屏蔽成功", "您已将此人添加到黑名单!", (byte) 11);
                            break;
                    }
                    break;
                }

                case 20423:
                    control.playerList.removePlayer(packet);
                    break;

                case 20424:
                    control.getFriendList().handleMessage(packet, 2);
                    break;

                case 20425:
                    control.playerList.readBlacklist(packet);
                    break;

                // Codes 20426, 20428 and 20429 all call onTeamResult with no extra argument, so
                // that method must tell the three apart from the packet contents.
                case 20426:
                    control.scene.onTeamResult(packet);
                    break;

                case 20428:
                    control.scene.onTeamResult(packet);
                    break;

                case 20429:
                    control.scene.onTeamResult(packet);
                    break;

                case 20430:
                    control.getTeamPanel().handle20430(packet);
                    break;

                // Many team codes share handle20431 and differ only in the mode byte. Codes 20431
                // to 20436 pass 1, 2, 8, 10, 9 and 3, and codes 20438, 20440, 20441 and 20442 pass
                // 5, 6, 7 and 0. Mode 4 is not passed by any code here.
                case 20431:
                    control.getTeamPanel().handle20431(packet, (byte) 1);
                    break;

                case 20432:
                    control.getTeamPanel().handle20431(packet, (byte) 2);
                    break;

                case 20433:
                    control.getTeamPanel().handle20431(packet, (byte) 8);
                    break;

                case 20434:
                    control.getTeamPanel().handle20431(packet, (byte) 10);
                    break;

                case 20435:
                    control.getTeamPanel().handle20431(packet, (byte) 9);
                    break;

                case 20436:
                    control.getTeamPanel().handle20431(packet, (byte) 3);
                    break;

                case 20437:
                    control.scene.onKickedFromTeam();
                    break;

                case 20438:
                    control.getTeamPanel().handle20431(packet, (byte) 5);
                    break;

                case 20439:
                    control.getTeamPanel().handle20439(packet);
                    break;

                case 20440:
                    control.getTeamPanel().handle20431(packet, (byte) 6);
                    break;

                case 20441:
                    control.getTeamPanel().handle20431(packet, (byte) 7);
                    break;

                case 20442:
                    control.getTeamPanel().handle20431(packet, (byte) 0);
                    break;

                case 20443:
                    control.getEquipPanel().loadInfo(packet);
                    break;

                case 20445:
                    control.scene.handleMemberStatus(packet);
                    break;

                case 20446:
                    control.getMasterPanel().handleList(packet);
                    break;

                case 20447:
                    control.getMasterPanel().handleApplyResult(packet);
                    break;

                case 20448:
                    control.getMasterPanel().handleRecruitResult(packet);
                    break;

                case 20449:
                    control.getMasterPanel().handleLeaveMaster(packet);
                    break;

                case 20450:
                    control.getMasterPanel().handleExpelApprentice(packet);
                    break;

                case 20451:
                    control.scene.updateEquipment(packet);
                    break;

                case 20452:
                    control.getMasterPanel().handleRecruitReply(packet);
                    break;

                case 20453:
                    control.getMasterPanel().handleRecruitNotice(packet);
                    break;

                case 20454:
                    control.getMasterPanel().handleApplyReply(packet);
                    break;

                case 20455:
                    control.getMasterPanel().handleApplyNotice(packet);
                    break;

                case 20457:
                    control.getTeamScreen().handleJoinResult(packet);
                    break;

                case 20458: {
                    control.getTeamScreen();
                    // Results 0, 1 and 2 each show a fixed text through scene.showMessage with
                    // 40430. Any other value is only printed to standard output, and the scene
                    // shows nothing.
                    byte result;
                    if ((result = packet.readByte()) == 0) {
                        GameControl.getInstance().scene.showMessage(40430, "队长已经同意了你的请求");
                        break;
                    }
                    if (result == 1) {
                        GameControl.getInstance().scene.showMessage(40430, "队长已经拒绝了你的请求");
                        break;
                    }
                    if (result == 2) {
                        GameControl.getInstance().scene.showMessage(40430, "对方拒绝加入你的队伍");
                        break;
                    }
                    System.out.println("未知类型返回结果");
                    break;
                }

                case 20459: {
                    // A zero byte means the packet goes on with a reason string, which is read and
                    // shown. Any non-zero byte needs no further read and shows the fixed success
                    // text with dialog type 19.
                    if (packet.readByte() == 0) {
                        control.dialog.show("创建帮派失败", packet.readString(), (byte) 11);
                    } else {
                        control.dialog.show(null, "恭喜:创建帮派成功!", (byte) 19);
                    }
                    break;
                }

                case 20461:
                    control.getGuildScreen().onListPage(packet, 1);
                    break;

                case 20462:
                    control.getGuildScreen().onDescriptionResult(packet);
                    break;

                case 20463: {
                    control.getGuildScreen();
                    GameControl gc = GameControl.getInstance();
                    // Result codes 0 to 3 show failure dialogs with type 11, and code 4 uses type
                    // 19. Any other code shows nothing, but waiting is cleared after the switch in
                    // every case.
                    switch (packet.readByte()) {
                        case 0:
                            gc.dialog.show("加入帮派失败", "您已经加入其它帮派了.", (byte) 11);
                            break;
                        case 1:
                            gc.dialog.show("加入帮派失败", "此帮派不存在或已经解散.", (byte) 11);
                            break;
                        case 2:
                            gc.dialog.show("加入帮派失败", "该帮派目前已经满员了.", (byte) 11);
                            break;
                        case 3:
                            gc.dialog.show("加入帮派失败", "该帮帮主和副帮主不在线,请稍后再试", (byte) 11);
                            break;
                        case 4:
                            gc.dialog.show(null, "申请已经发出,等待帮主的审核.", (byte) 19);
                            break;
                    }
                    GameControl.waiting = false;
                    break;
                }

                case 20464:
                    control.scene.handleGuildInviteResult(packet);
                    break;

                case 20465:
                    control.getGuildScreen().onDemoteResult(packet);
                    break;

                case 20466:
                    control.getGuildScreen().onPromoteResult(packet);
                    break;

                case 20467:
                    control.getGuildScreen().onKickResult(packet);
                    break;

                case 20468: {
                    control.getGuildScreen();
                    GameControl gc = GameControl.getInstance();
                    // On success the screen is set to 30 and guildScreen is cleared. On failure the
                    // state is left unchanged.
                    if (packet.readBoolean()) {
                        gc.dialog.show(null, "你已经成功退出所在帮派.", (byte) 19);
                        gc.setState((byte) 30);
                        gc.guildScreen = null;
                    } else {
                        gc.dialog.show(null, "对不起,操作失败,请稍后再试.", (byte) 19);
                    }
                    break;
                }

                case 20469:
                    control.getGuildScreen().onListPage(packet, 2);
                    break;

                case 20470:
                    control.getGuildScreen().onVoteResult(packet);
                    break;

                case 20471: {
                    // guildStanding is used directly, so it must be non-null. The fields below are
                    // overwritten on every packet of this type.
                    GuildStanding standing = control.guildStanding;
                    // When the player is not in a guild, the packet holds only this boolean, and
                    // the other fields are reset to 0 and false, not read.
                    standing.inGuild = packet.readBoolean();
                    if (standing.inGuild) {
                        standing.position = packet.readByte();
                        standing.privileged = packet.readBoolean();
                        // The mask turns the signed short into the range 0 to 65535. For example,
                        // a raw value of -1 is shown as 65535 and 300 stays 300.
                        standing.contributionText = "您对帮派的贡献值是\u042f6" + (packet.readShort() & 0xFFFF) + "\u03A8";
                    } else {
                        standing.position = 0;
                        standing.privileged = false;
                    }
                    String[] menuItems = {
                        "(1)贡　　献",
                        "(2)帮派列表",
                        "(3)帮派成员",
                        "(4)帮派管理",
                        "(5)选举投票"
                    };
                    // The five fixed entries open as choice menu 34 only after the standing has
                    // been updated. Handlers for that menu therefore see the fresh values for this
                    // packet.
                    GameControl.getInstance().choiceMenu.open(menuItems, (byte) 34, true, false);
                    GameControl.waiting = false;
                    break;
                }

                case 20472:
                    control.getGuildScreen().onRoleResult(packet);
                    break;

                case 20475:
                    control.getGuildScreen().onCandidatesLoaded(packet);
                    break;

                case 20476:
                    control.scene.updateActorFlags(packet);
                    break;

                case 20477:
                    control.storagePanel.handle20477(packet);
                    break;

                case 20478:
                    control.scene.handleDonateResult(packet);
                    break;

                case 20479:
                    control.scene.setActorFlag(packet);
                    break;

                case 20480:
                    control.getGuildScreen().onSearchResult(packet);
                    break;

                case 20482:
                    control.storagePanel.handle20482(packet);
                    break;

                case 20483:
                    control.playerList.readEnemyList(packet);
                    break;

                case 20484:
                    control.playerList.removePlayer(packet);
                    break;

                case 20485:
                    control.playerList.showEyeUseResult(packet);
                    break;

                case 20488:
                    control.scene.handleScreenResult(packet);
                    break;

                case 20489:
                    control.scene.onTomb(packet);
                    break;

                case 20491:
                    control.scene.onFollowReply(packet);
                    break;

                case 20492:
                    control.onPlayerNotice(packet);
                    break;

                case 20494:
                    control.scene.handleIllusion(packet);
                    break;

                case 20495:
                    control.scene.handleIllusionLevel(packet);
                    break;

                case 20497:
                    control.onPasswordChangeResult(packet);
                    break;

                case 20499:
                    control.inventoryScreen.handleFeedResult(packet);
                    break;

                case 20501:
                    control.map.applyMonsterImages(packet);
                    break;

                case 20502:
                    control.map.addMonsterFromPacket(packet);
                    break;

                case 20503:
                    control.scene.readStepCommands(packet, (byte) 1);
                    break;

                case 20504:
                    control.scene.readPositions(packet, (byte) 1);
                    break;

                case 20505:
                    control.scene.onCollectResult(packet);
                    break;

                case 20506:
                    control.scene.onGetItem(packet);
                    break;

                case 20507:
                    control.map.addMonsterDef(packet);
                    break;

                case 20508:
                    control.scene.onTargetResult(packet);
                    break;

                case 20509:
                    control.scene.onNamesUpdate(packet);
                    break;

                case 20601:
                    // Round-trip time is measured from control.requestTime to the arrival of this
                    // packet. It is taken before onDamage runs, so the handler's own work is not
                    // counted. If requestTime was 250 ms ago, ping becomes 250.
                    control.ping = (int) (System.currentTimeMillis() - control.requestTime);
                    control.scene.onDamage(packet, false);
                    break;

                case 20602:
                    control.scene.onSkillUse(packet);
                    break;

                case 20603:
                    control.scene.onMoveReply(packet);
                    break;

                case 20604:
                    control.scene.readAttackCommands(packet, (byte) 0);
                    break;

                case 20605:
                    control.scene.onDamageEvents(packet);
                    break;

                case 20606:
                    control.scene.readAttackCommands(packet, (byte) 1);
                    break;

                case 20607:
                    control.scene.onKillTarget(packet);
                    break;

                case 20608:
                    control.scene.onDeath(packet);
                    break;

                case 20609:
                    control.scene.onTargetLost(packet);
                    break;

                case 20610:
                    control.scene.onPlayerRemoved(packet);
                    break;

                case 20611:
                    control.scene.onAttackEffect(packet);
                    break;

                case 20612:
                    control.scene.onAddEffects(packet);
                    break;

                case 20613: {
                    // control is fetched again here. The fields below are always reset, whatever
                    // the rest of the packet holds.
                    control = GameControl.getInstance();
                    control.currentTarget = null;
                    control.scene.playerDead = false;
                    GameControl.waiting = false;

                    // On an instance map only the reset fields above are changed. The rest of the
                    // packet is not read.
                    if (control.map.isInstanceMap()) {
                        break;
                    }

                    // Past this point the player is set to state 0, a copy is left behind as a
                    // marker, and the screen switches to 30 before any more of the packet is read.
                    control.scene.loadGhostImages();
                    control.player.state = 0;
                    /* a copy of the player, with negated code, stays behind as a marker */
                    Actor corpse = GameControl.copyActor(control.player);
                    // The negated code keeps the marker's id apart from the live player's. A
                    // player with code 12 leaves a marker with code -12, while code -32768 stays
                    // -32768 after the short cast.
                    corpse.code = (short) -control.player.code;
                    corpse.state = 4;
                    control.scene.corpse = corpse;
                    // The map id is stored with the marker, so the scene can tell which map the
                    // marker belongs to once the player has moved elsewhere.
                    control.scene.corpseMapId = control.map.mapId;
                    control.setState((byte) 30);

                    // The leading boolean is read only to skip it. The target map id that follows
                    // decides between placing the player on the current map and running a full map
                    // change.
                    packet.readBoolean();
                    short targetMapId = packet.readShort();

                    // Only on the same map does the marker go into the map's actor list. On the
                    // other path it stays only in scene.corpse.
                    if (control.map.mapId == targetMapId) {
                        control.map.addActorEntry(corpse);

                        control.player.row = packet.readByte();
                        control.player.column = packet.readByte();
                        control.player.refreshSprite();

                        control.scene.centerView();
                        // One byte between the position and the cooldown is skipped. The cooldown
                        // short is in seconds and is widened to long before the multiplication.
                        // For example, 5 seconds sets cooldown to the current time plus 5000 ms,
                        // and a negative short gives a time already past.
                        packet.readByte();
                        long seconds = packet.readShort();
                        control.scene.cooldown = System.currentTimeMillis() + seconds * 1000;
                        break;
                    }

                    System.out.println("---按地图跳转处理---");
                    // The fields above have already been read from the packet, so it is reset
                    // before being handed to onMapChange with true.
                    packet.reset();
                    control.scene.onMapChange(packet, true);
                    break;
                }

                case 20614:
                    control.scene.onPlayerInfo(packet);
                    break;

                case 20615: {
                    // The code read first names the player. The flag byte that follows decides
                    // whether the rest of the packet, with row, column, name and level, is present
                    // at all.
                    short playerCode = packet.readShort();

                    // A zero flag byte adds a player marker; any other value removes it. Both
                    // paths use the negated id, so the same id added here is the one removed.
                    if (packet.readByte() == 0) {
                        Actor corpse = new Player();
                        corpse.code = (short) -playerCode;
                        corpse.row = packet.readByte();
                        corpse.column = packet.readByte();
                        corpse.name = packet.readString();
                        corpse.level = packet.readByte();
                        // The level is appended to the stored name after the string is read. A
                        // name "abc" at level 7 becomes "abc Lv7". The level is a signed byte, so
                        // a raw value above 127 shows as a negative number.
                        corpse.name = new StringBuffer(String.valueOf(corpse.name)).append(" Lv").append(corpse.level).toString();
                        corpse.refreshSprite();
                        // State 4 matches the marker made for the local player in 20613, so both
                        // kinds of marker share one state value.
                        corpse.state = 4;
                        control.map.addActorEntry(corpse);
                    } else {
                        control.map.removeActorById((short) -playerCode);
                    }
                    break;
                }

                case 20616:
                    control.scene.onInviteResult(packet);
                    break;

                case 20617:
                    control.scene.onChallengeResult(packet);
                    break;

                case 20618:
                    control.scene.onDuelEvent(packet);
                    break;

                // handler20619 and handler21016 are fields used without a getter, so they expect
                // an instance that was set earlier.
                case 20619:
                    control.handler20619.handle20619(packet);
                    break;

                case 20620:
                    control.scene.onAutoBattleEnd(packet);
                    break;

                case 20701:
                    control.map.addLootDrop(packet);
                    break;

                case 20702:
                    control.map.updateLootDrop(packet);
                    break;

                case 20703:
                    control.map.removeActorPacket(packet);
                    break;

                // Codes 20704 and 20707 share handle20704 and differ only in the boolean, false
                // for 20704 and true for 20707.
                case 20704:
                    control.lootBag.handle20704(packet, false);
                    break;

                case 20705:
                    control.lootBag.handle20705(packet);
                    break;

                case 20706:
                    control.map.addLootDrops(packet);
                    break;

                case 20707:
                    control.lootBag.handle20704(packet, true);
                    break;

                case 20708:
                    control.lootBag.handle20708(packet);
                    break;

                // inventoryScreen is used directly by 20499, 20709 to 20711, 20725 and 21018. Only
                // 20902 creates it when it is missing.
                case 20709:
                    control.inventoryScreen.readInventory(packet);
                    break;

                case 20710:
                    control.inventoryScreen.readEffects(packet);
                    break;

                case 20711:
                    control.inventoryScreen.handleUseResult(packet);
                    break;

                case 20712:
                    control.scene.onUseItemReply(packet);
                    break;

                case 20713:
                    control.scene.updateBuffIcons(packet);
                    break;

                case 20714:
                    control.lootBag.handle20714(packet);
                    break;

                case 20715:
                    control.scene.readItemList(packet);
                    break;

                case 20716:
                    control.scene.readSkillData(packet);
                    break;

                /* --- dispatched by the active screen --- */
                case 20717: {
                    // The same type means different things depending on the current screen state.
                    // States 34, 44, 50, 62, 68, 69 and 71 each have their own reader. In any
                    // other state the packet is not read at all but is still released.
                    switch (control.getState()) {
                        case 34:
                            control.inventoryScreen.handleUpdate(packet);
                            break;
                        case 44:
                            control.getItemList().handle20717(packet);
                            break;
                        case 50:
                            control.tradeScreen.handleItemInfo(packet);
                            break;
                        case 62:
                            control.getAuctionScreen().updateDescription(packet);
                            break;
                        case 68:
                            control.getScreen68().handle20717(packet);
                            break;
                        case 69:
                            control.getScreen69().handle20717(packet);
                            break;
                        case 71:
                            control.getScreen71().handle20717(packet);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                case 20718:
                    control.getHandler20109().handle20718(packet);
                    break;

                case 20719:
                    control.storagePanel.handle20719(packet);
                    break;

                case 20720:
                    control.storagePanel.handle20720(packet);
                    break;

                case 20721:
                    control.storagePanel.handle20721(packet);
                    break;

                case 20722:
                    control.storagePanel.handle20722(packet);
                    break;

                case 20723:
                    control.storagePanel.handle20723(packet);
                    break;

                case 20724:
                    control.storagePanel.handle20724(packet);
                    break;

                case 20725:
                    control.inventoryScreen.handleResponse(packet);
                    break;

                // A failed send on any channel goes to a static method that needs no chat panel
                // instance.
                case 20801:
                    ChatPanel.handleSendFailure(packet);
                    break;

                case 20802:
                    // Each of these codes passes its own channel number to addChatLines. 20801, 20804
                    // and 20806 all go to ChatPanel.handleSendFailure.
                    control.chatPanel.addChatLines(2, packet);
                    break;

                case 20803:
                    control.chatPanel.addChatLines(1, packet);
                    break;

                case 20804:
                    ChatPanel.handleSendFailure(packet);
                    break;

                case 20805:
                    control.chatPanel.addChatLines(3, packet);
                    break;

                case 20806:
                    ChatPanel.handleSendFailure(packet);
                    break;

                case 20807:
                    control.chatPanel.addChatLines(4, packet);
                    break;

                case 20808: {
                    control.getMailScreen();
                    GameControl gc = GameControl.getInstance();

                    // Results 1 and 2 are successes. Both switch to state 30 and call onMailSent
                    // after the dialog. Codes 6 to 10 show specific errors and stay on the current
                    // screen. All other codes, including 0 and 3 to 5, show the generic failure
                    // text.
                    switch (packet.readByte()) {
                        case 1:
                            gc.dialog.show("温馨提示", "发送信件成功,对方在线.", (byte) 19);
                            gc.setState((byte) 30);
                            gc.onMailSent();
                            break;
                        case 2:
                            gc.dialog.show("温馨提示", "发送离线信件成功.", (byte) 19);
                            gc.setState((byte) 30);
                            gc.onMailSent();
                            break;
                        case 6:
                            gc.dialog.show("发送错误", "金钱不足", (byte) 19);
                            break;
                        case 7:
                            gc.dialog.show("发送错误", "指定的附件不存在.", (byte) 19);
                            break;
                        case 8:
                            gc.dialog.show("发送错误", "系统找不到信件收件人.", (byte) 19);
                            break;
                        case 9:
                            gc.dialog.show("发送错误", "您不能给自己发信件.", (byte) 19);
                            break;
                        case 10:
                            gc.dialog.show("发送错误", "您没有邮箱附件扩容道具,不能发送多个附件.", (byte) 19);
                            break;
                        default:
                            gc.dialog.show(null, "发送邮件失败!请稍后重试.", (byte) 19);
                            break;
                    }
                    break;
                }

                case 20810:
                    control.getMailScreen().onListResponse(packet);
                    break;

                case 20811:
                    // The three codes that share onActionResponse pass mode 2, 0 and 1 in that order.
                    control.getMailScreen().onActionResponse(packet, (byte) 2);
                    break;

                case 20812:
                    control.getMailScreen().onActionResponse(packet, (byte) 0);
                    break;

                case 20813:
                    control.getMailScreen().onActionResponse(packet, (byte) 1);
                    break;

                case 20814:
                    control.chatPanel.addChatLines(5, packet);
                    break;

                // Across all chat codes, channels 0 to 5 come from 20815, 20803, 20802, 20805,
                // 20807 and 20814 in that order.
                case 20815:
                    control.chatPanel.addChatLines(0, packet);
                    break;

                // Codes 20816 to 20818 go to static NoticeQueue handlers, so no GameControl field
                // is needed for them.
                case 20816:
                    NoticeQueue.handle20816(packet);
                    break;

                case 20817:
                    NoticeQueue.handle20817(packet);
                    break;

                case 20818:
                    NoticeQueue.handle20818(packet);
                    break;

                case 20820:
                    control.onSystemMenuReply(packet);
                    break;

                // A fixed confirmation is shown and waiting is cleared without reading anything
                // from the packet.
                case 20821: {
                    control.dialog.show(null, "修改成功", (byte) 19);
                    GameControl.waiting = false;
                    break;
                }

                case 20822: {
                    String message = packet.readString();
                    byte dialogType;
                    // The dialog type depends on whether a scene exists: 19 without one, 11
                    // with one.
                    if (control.scene == null) {
                        dialogType = 19;
                    } else {
                        dialogType = 11;
                    }
                    control.dialog.show(null, message, dialogType);
                    GameControl.waiting = false;
                    break;
                }

                case 20901:
                    control.getItemList().handle20901(packet);
                    break;

                case 20902: {
                    // Routing depends on the active screen: screen 44 goes to the item list, 34 to
                    // the inventory. Any other screen goes to the storage panel.
                    if (control.getState() == 44) {
                        control.getItemList().handle20902(packet);
                    } else if (control.getState() == 34) {
                        // Only this branch creates an InventoryScreen when none exists, with mode
                        // 0, so a buy result is never lost on screen 34.
                        if (control.inventoryScreen == null) {
                            control.inventoryScreen = new InventoryScreen((byte) 0);
                        }
                        control.inventoryScreen.handleBuyResult(packet);
                    } else {
                        control.storagePanel.handle20902(packet);
                    }
                    break;
                }

                case 20903:
                    control.getItemList().handle20903(packet);
                    break;

                case 20904:
                    control.getItemList().handle20904(packet);
                    break;

                case 20905:
                    control.getItemList().handle20905(packet);
                    break;

                case 20906:
                    control.getItemList().handle20906(packet);
                    break;

                case 20907:
                    control.getItemList().handle20907(packet);
                    break;

                case 20908:
                    control.getTradeScreen().handleTradeReply(packet);
                    break;

                case 20909:
                    control.getTradeScreen().handleTradeInvite(packet);
                    break;

                case 20910:
                    control.getTradeScreen().handleTradeUpdate(packet);
                    break;

                case 20911:
                    control.getTradeScreen().handleBagContents(packet);
                    break;

                case 20912:
                    control.getAuctionScreen().loadShelf(packet);
                    break;

                case 20913:
                    control.getAuctionScreen().onSaleResult(packet);
                    break;

                case 20914:
                    control.getAuctionScreen().onShelfResult(packet);
                    break;

                case 20915:
                    control.getAuctionScreen().loadItems(packet);
                    break;

                case 20916:
                    control.getAuctionScreen().loadAuctionItems(packet);
                    break;

                case 20917:
                    control.getAuctionScreen().onAuctionResult(packet);
                    break;

                case 20918:
                    control.getAuctionScreen().updateLotDescription(packet);
                    break;

                case 20920:
                    control.getItemList().handle20920(packet);
                    break;

                case 20921:
                    control.getPaymentPanel().handle20921(packet);
                    break;

                case 20922:
                    control.getPaymentPanel().handle20922(packet);
                    break;

                case 20925:
                    control.scene.onWelcome(packet);
                    break;

                case 20926:
                    control.getPaymentPanel().handle20926(packet);
                    break;

                // The balance is read as an int and inserted into the text. waiting is cleared
                // after the dialog is shown.
                case 20927: {
                    String body = "您当前的点数余额为:\u042f6" + packet.readInt() + "\u03A8点.";
                    control.dialog.show("余额查询", body, (byte) 11);
                    GameControl.waiting = false;
                    break;
                }

                case 21001:
                    control.scene.onChatMessage(packet);
                    break;

                // 21002 and 21003 share handle21002 and pass mode 4 and 5.
                case 21002:
                    control.getHandler21002().handle21002(packet, (byte) 4);
                    break;

                case 21003:
                    control.getHandler21002().handle21002(packet, (byte) 5);
                    break;

                case 21004:
                    control.scene.onJoinResult(packet);
                    break;

                case 21005:
                    control.scene.addEnergy(packet);
                    break;

                // The scene sends the player's info in reply, and the packet body is not read.
                case 21006:
                    control.scene.sendPlayerInfo();
                    break;

                // This code shows a fixed notice only. It does not change state and does not clear
                // waiting.
                case 21007: {
                    control.dialog.show("系统公告", "亲爱的玩家,系统出现故障将在2分钟后自动关闭,请先退出游戏以免出现异常.", (byte) 11);
                    break;
                }

                case 21008:
                    control.getHandler21008().handle21008(packet);
                    break;

                case 21009:
                    control.onCallGmResult(packet);
                    break;

                case 21010: {
                    // 21010 and 21011 use dialog type 30, which no other case here uses.
                    control.dialog.show(null, "对不起,您已经被游戏管理员踢下线.请遵守游戏规定,规范自己的行为.", (byte) 30);
                    break;
                }

                // The number in the text is the one byte read from the packet, inserted as is. A
                // value of 3 appears as 3 in the body.
                case 21011: {
                    control.dialog.show(null, "系统检查到您的帐号出现异常,您的帐号\u042f6" + packet.readByte() + "\u03A8天之内将处于锁定状态!", (byte) 30);
                    break;
                }

                case 21012:
                    control.scene.setActorState(packet);
                    break;

                case 21013:
                    control.scene.handleMountResult(packet);
                    break;

                case 21014:
                    control.scene.handleDismountResult(packet);
                    break;

                case 21015:
                    control.onSystemNotice(packet);
                    break;

                case 21016:
                    control.handler21016.handle21016(packet);
                    break;

                case 21017:
                    control.storagePanel.handle21017(packet);
                    break;

                case 21018:
                    control.inventoryScreen.readHorses(packet);
                    break;

                /* --- teleport result --- */
                case 21019: {
                    control.getMapTravelScreen();
                    GameControl.waiting = false;
                    GameControl gc = GameControl.getInstance();
                    // Codes 1 to 4 show failure dialogs with type 11, and code 5 shows one with
                    // type 29. Any other value, including 0, counts as success and calls
                    // finishTravel.
                    switch (packet.readByte()) {
                        case 1: {
                            gc.dialog.show("瞬移失败", "类型错误,请稍后重试.", (byte) 11);
                            break;
                        }
                        case 2: {
                            gc.dialog.show("瞬移失败", "地图不存在,请稍后重试.", (byte) 11);
                            break;
                        }
                        case 3: {
                            gc.dialog.show("瞬移失败", "Npc不存在,请稍后重试.", (byte) 11);
                            break;
                        }
                        case 4: {
                            gc.dialog.show("瞬移失败", "怪物地点不存在,请稍后重试.", (byte) 11);
                            break;
                        }
                        case 5: {
                            gc.dialog.show("瞬移失败", "您没有合适的卷轴,立刻前往商城购买吗?", (byte) 29);
                            break;
                        }
                        default: {
                            MapTravelScreen.finishTravel();
                            break;
                        }
                    }
                    break;
                }

                case 21020:
                    control.scene.handleTeleport(packet);
                    break;

                case 21029:
                    control.scene.onAddEffect(packet);
                    break;

                case 21030:
                    control.scene.onTeamMessage(packet);
                    break;

                case 21031:
                    control.getGuildScreen().onListPage(packet, 3);
                    break;

                case 21034: {
                    MailScreen mailScreen = control.getMailScreen();
                    GameControl.waiting = false;
                    // The stored count is one more than the byte read, cast back to byte. A read
                    // of 3 gives 4, -1 gives 0, and 127 wraps to -128.
                    mailScreen.slotCount = (byte) (packet.readByte() + 1);
                    break;
                }

                /* --- dispatched by the active screen --- */
                case 22001: {
                    // Unlike 20717, this code is handled only in states 68, 69 and 71, and is
                    // ignored everywhere else.
                    switch (control.getState()) {
                        case 68:
                            control.getScreen68().handle22001(packet);
                            break;
                        case 69:
                            control.getScreen69().handle22001(packet);
                            break;
                        case 71:
                            control.getScreen71().handle22001(packet);
                            break;
                        default:
                            break;
                    }
                    break;
                }

                // Codes 22002 to 22005 go to a fixed screen through its getter, whatever the
                // current state is.
                case 22002:
                    control.getScreen68().handle22002(packet);
                    break;

                case 22003:
                    control.getScreen69().handle22003(packet);
                    break;

                case 22004:
                    control.getScreen69().handle22004(packet);
                    break;

                case 22005:
                    control.getScreen71().handle22005(packet);
                    break;

                default:
                    // An unknown type is only logged with its number. The packet is still released
                    // and still uses up one unit of the budget below.
                    System.out.println(new StringBuffer("\u672a\u77e5\u6d88\u606f,\u7c7b\u578b:").append(packet.getType()).toString());
                    break;
            }

            // release runs after every case that returns normally, including the ignored and
            // unknown types. A handler must not keep using the packet after it returns.
            packet.release();
            // The budget is lowered once per handled packet and is never raised inside the loop.
            // Starting at 30 with 50 packets queued, one call handles 30 of them and leaves 20 for
            // later calls.
            processBudget--;

        } while (messages.size() > 0 && processBudget > 0);
    }

    /**
     * Resets the processing budget to its initial value.
     */
    public final void resetBudget() {
        // Sets the budget back to exactly 30, whatever value it had, even a negative one left by
        // one-packet calls made while it was spent.
        processBudget = 30;
    }
}
