/*
 * Collects text input for account, character, mail, chat, guild, team and recharge actions on a
 * single reusable LCDUI form. open() stores a mode byte, clears the form, builds the fields for
 * that mode and shows the form. The two commandAction callbacks later read the same mode and
 * fields to check the entries, update the shared game profile, or build and send a numbered
 * packet. A failed check calls showError and returns before restoreDisplay, so the form stays up
 * for correction; every other path, including the back command, ends by restoring the display.
 * Chat mode adds a lazily built set of emoji items whose item command appends a code for the
 * chosen face to the chat text.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.PacketFactory;
import cn.jalbevik.mgup.client.Packet;
import cn.jalbevik.mgup.client.PasswordEncoder;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import unnamed.ImageCache;

/**
 * One form is reused for every text-input dialog. The mode chosen in open() decides which fields are
 * built and how commandAction reacts to the same commands.
 */
public final class InputScreen extends Form implements CommandListener, ItemCommandListener {

  /**
   * Set by the constructor; open() uses it to show the form, and the command handlers use it for
   * the profile, the screens and packet sending.
   */
  private PacketFactory game = null;

  /**
   * Rebuilt by open() for each mode, so a handler reads only the fields that the same mode's
   * branch in open() created.
   */
  private TextField inputField; // 主要输入框
  private TextField secondField; // 辅助输入框
  private TextField thirdField; // 辅助输入框
  
  // 聊天频道与表情选择
  private ChoiceGroup channelGroup;
  /**
   * Built once on the first chat open and reused afterwards; the item command handler finds a face
   * by its position in this array, so the order must match ImageCache.faceImages.
   */
  private ImageItem [] emojiItems = null;
  /**
   * Attached to each emoji item rather than to the form, so it arrives through the item listener.
   */
  private static final Command selectCommand = new Command("选择", Command.ITEM, 10);

  private static final Command okCommand = new Command("确定", Command.ITEM, 1);
  private static final Command backCommand = new Command("返回", Command.EXIT, 2);
  private static final Command sendCommand = new Command("发送", Command.ITEM, 11);

  /**
   * Holds the mode of the last open() call and picks the branch in both handlers; -1 matches no
   * case, so a command before any open() only restores the display.
   */
  private byte mode = -1;

  /**
   * True while item 0 of the form is an error line inserted by showError; open() clears it along
   * with deleteAll, so a stale flag never deletes a real field.
   */
  private boolean hasNotice = false;
  
  /**
   * Set only by the mail and chat branches of open() and cleared on every open, so other modes see
   * null.
   */
  private String targetId;
  private String targetName;
  /**
   * Substrings rejected in character names by hasForbiddenChar; each entry is looked up with
   * indexOf.
   */
  private final String [] forbiddenChars = {" ", "'", "*", "%", "$", "?"};

  public InputScreen(PacketFactory game) {
    super("请输入:");
    this.game = game;
  }

  /**
   * Rebuilds the form for the mode and shows it. Modes 6 and 8 read params[0..2] and mode 10 with
   * the "修改描述" title reads params[0] without a null check, so callers must pass an array for them.
   * Other modes accept null params and start with empty fields.
   */
  public final void open(String title, byte mode, String[] params) {
    this.mode = mode;
    targetId = null;
    targetName = null;
    hasNotice = false;
    // Removes every item, including an earlier error line, so no field from the previous mode is
    // left behind.
    deleteAll();

    setTitle(title);

    switch (mode) {
    case 1:
    case 4:
    case 16: // 帐号绑定
    case 18:
      // params[0] and params[1] prefill the account and the password; with null params both start
      // empty.
      inputField = new TextField("您的帐号:", params == null ? "" : params[0], 10,
          TextField.ANY);
      secondField = new TextField("您的密码:", params == null ? "" : params[1], 10,
          TextField.ANY);
      append(inputField);
      append(secondField);
      // Mode 4 adds a new-password field and mode 16 an 11-character phone field; modes 1 and 18
      // keep only account and password, and the handler reads thirdField only in modes 4 and 16.
      if (mode == 4) {
        thirdField = new TextField("新的密码:", "", 10, TextField.ANY);
        append(thirdField);
      } else if (mode == 16) {
        // 帐户绑定
        thirdField = new TextField("绑定手机:", "", 11, TextField.ANY);
        append(thirdField);
      }
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 2:
    case 5:
      inputField = new TextField((mode == 2) ? "您的帐号:" : "您的密码:",
          (params == null) ? ""
              : params[0], 10,
          TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 3:
      inputField = new TextField("角色名称:", params == null ? "" : params[0], 12,
          TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 6:
      // 玩家发邮件
      targetId = params[1] == null ? "0" : params[1];
      targetName = params[0] == null ? "" : params[0];

      inputField = new TextField("收件人:", params[0] == null ? "" : params[0], 20, TextField.ANY);
      secondField = new TextField("标题", params[2] == null ? "" : params[2], 50, TextField.ANY);
      thirdField = new TextField("信件内容:", null, 200, TextField.ANY);
      append(inputField);
      append(secondField);
      append(thirdField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 7:
      inputField = new TextField("内容:", (params == null) ? ""
          : params[0], 100, TextField.ANY);
      append(inputField);
      addCommand(sendCommand);
      addCommand(backCommand);
      break;
    case 8:
      // 聊天发言
      createEmojiItems(); // 初始化表情

      int nChannel;
      // params[0] is a chat index (0 world, 1 nearby, 2 private, 3 team, 4 guild) and is mapped
      // below to that channel's position in channelGroup, which uses a different order. For
      // example, index 0 maps to position 4, the last entry, 世界; any value outside 0 to 4 maps to
      // private, position 0.
      int nIndex = params == null ? 10 : Integer.parseInt(params[0]);
      switch (nIndex) {
      case 0:
        nChannel = 4; // 世界
        break;
      case 1:
        nChannel = 1; // 近聊
        break;
      case 2:
        nChannel = 0; // 私聊
        break;
      case 3:
        nChannel = 2; // 队聊
        break;
      case 4:
        nChannel = 3; // 帮聊
        break;
      default:
        nChannel = 0; // 私聊
      }
      targetId = params[1] == null ? "" : params[1];
      targetName = params[2] == null ? "" : params[2];
      // A private channel shows the target's name in the label and any other channel shows a
      // generic label; the label is not changed if the user later picks another channel.
      if (nChannel == 0) {
        secondField = new TextField("玩家昵称:" + targetName, "", 60, TextField.ANY);
      } else {
        secondField = new TextField("频道发言:", "", 60, TextField.ANY);
      }
      channelGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
      channelGroup.append("私聊", null);
      channelGroup.append("近聊", null);
      channelGroup.append("队聊", null);
      channelGroup.append("帮聊", null);
      channelGroup.append("世界", null);

      // The selected position is what commandAction reads back, so the append order above fixes
      // the channel codes used when sending.
      channelGroup.setSelectedIndex(nChannel, true);

      append(secondField);
      append(channelGroup);
      
      // 追加表情
      for (int i = 0; i < emojiItems.length; i++) {
        append(emojiItems[i]);
      }
      
      // Chat offers only send and back; okCommand is removed in case an earlier mode added it to
      // this reused form.
      removeCommand(okCommand);
      addCommand(sendCommand);
      addCommand(backCommand);
      break;
    case 9:
      // 创建帮会
      inputField = new TextField("帮派名称:", params == null ? "" : params[0], 12,
          TextField.ANY);
      secondField = new TextField("帮派描述:", params == null ? "" : params[1], 30,
          TextField.ANY);
      append(inputField);
      append(secondField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 10:
      // 编辑公会
      if (getTitle().equals("修改描述")) {
        inputField = new TextField("帮派描述:", params[0], 30, TextField.ANY);
      } else {
        inputField = new TextField("邮件内容:", "", 30, TextField.ANY);
      }
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 11:
      inputField = new TextField("帮派名称:", params == null ? "" : params[0], 12,
          TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 12:
      inputField = new TextField("请输入新密码:", params == null ? "" : params[0], 10,
          TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 13:
      inputField = new TextField("请输入新名称:", params == null ? "" : params[0], 12,
          TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 14:
      // 创建战队
      inputField = new TextField("战队名称:", "", 12, TextField.ANY);
      append(inputField);
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 15:
        inputField = new TextField("请输入对方账号:", params == null ? "" : params[0], 12,
                TextField.ANY);
            append(inputField);
            addCommand(okCommand);
            addCommand(backCommand);
    	break;
    case 17:
      inputField = new TextField("您的帐号:", params == null ? "" : params[0], 10,
          TextField.ANY);
      append(inputField);
      append("温馨提示:执行此操作之前请确认您已经成功进行过帐号绑定操作.");
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    case 19: // 充值
      // Numeric input of at most 3 characters; commandAction still checks the range, because
      // values such as 0 or 999 fit in the field.
      inputField = new TextField("请输入0-100任意整数金额:", "", 3, TextField.NUMERIC);
      append(inputField);
      append("提示:1元钱可充值100点点数.游戏点数是中国电信天翼游戏的统一支付方式,用户可以使用游戏点数来购买游戏或消费游戏道具.");
      addCommand(okCommand);
      addCommand(backCommand);
      break;
    default:
      append("出错啦~~~");
      addCommand(okCommand);
      addCommand(backCommand);
    }

    setCommandListener(this);

    game.getDisplay().setCurrent(this);
    game.formShowing = true;
  }

  // 为空、长度不在3-12之间或含有字母数字以外的字符时返回true
  private static boolean isInvalidInput(String str) {
    // For example, "abc12" gives false because its length is 5 and every character is a digit or
    // an ASCII letter; "ab" fails on length and "ab_c" on the underscore. Non-ASCII letters, such
    // as Chinese characters, count as invalid.
    if (str != null && str.length() >= 3 && str.length() <= 12) {
      for (int i = 0; i < str.length(); i++) {
        if ((str.charAt(i) < '0' || str.charAt(i) > '9') && (str.charAt(i) < 'a' || str.charAt(i) > 'z')
            && (str.charAt(i) < 'A' || str.charAt(i) > 'Z')) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Expects a non-null string; the name check calls it only after the null test and the trim.
   */
  private boolean hasForbiddenChar(String str) {
    for (int i = 0; i < forbiddenChars.length; i++) {
      if (str.indexOf(forbiddenChars[i]) != -1) {
        return true;
      }
    }
    return false;
  }

  public final void commandAction(Command command, Displayable displayable) {
    switch (mode) {
    case 1:
    case 4:
    case 16:
    case 18:
      if (command == okCommand) {
        // Account and password pass the same isInvalidInput check before anything is stored, so
        // the profile only gets values that pass it.
        String account = inputField.getString();
        String password = secondField.getString();

        if (isInvalidInput(account)) {
          showError("输入有误:账号只能是3-10位数字和字母");
          return;
        } else if (isInvalidInput(password)) {
          showError("输入有误:密码只能是3-10位数字和字母");
          return;
        }
        game.profile.userName = account;
        game.profile.password = password;
        if (mode == 1) {
          // 进入游戏
          game.profile.reset();
          if (mode == 1) {
            game.login(account,
                password, true,
                game.profile.loginType,
                game.screen.platformAccount,
                game.screen.platformSession);
            game.showProgress("正在连接服务器...");
          }
        } else if (mode == 4) {
          // 修改密码
          password = secondField.getString();
          String newPassword = thirdField.getString();
          if (isInvalidInput(newPassword)) {
            showError("输入有误:密码只能是3-10位数字和字母");
            return;
          }

          
          // Both the current and the new password are encoded before packet 2019 is built; the
          // packet carries account, old password and new password in that order.
          PasswordEncoder encoder = new PasswordEncoder();
          PacketFactory client = GameControl.getInstance().client;
          password = encoder.encode(password);
          newPassword = encoder.encode(newPassword);
          
          Packet packet = PacketFactory.create(2019);
          packet.writeString(account);
          packet.writeString(password);
          packet.writeString(newPassword);
          client.send(packet);
          
          GameControl.waiting = true;
        } else if (mode == 16) {
          // 帐号绑定
          String phone = thirdField.getString();
          boolean isPhoneInvalid = true;
          // A number passes only if it has 11 characters, all digits, with a leading 1, and it is
          // still rejected when every character from index 1 on is the same. For example,
          // 13800000000 is accepted because index 2 differs from index 1, while 18888888888 is
          // rejected.
          if (phone != null && phone.length() == 11 && phone.charAt(0) == '1') {
            boolean allDigits = true;
            for (int i = 0; i < phone.length(); i++) {
              if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
                allDigits = false;
                break;
              }
            }
            if (allDigits) {
              // 从第二位起全部相同的号码视为不合法
              boolean allSame = true;
              for (int i = 2; i < phone.length(); i++) {
                if (phone.charAt(i) != phone.charAt(i - 1)) {
                  allSame = false;
                  break;
                }
              }
              isPhoneInvalid = allSame;
            }
          }
          
          if (isPhoneInvalid) {
            showError("输入有误:不合法的手机号码");
            return;
          } else {
            // 绑定帐号
            Packet packet = PacketFactory.create(2021);
            packet.writeString(account);
            password = new PasswordEncoder().encode(secondField.getString());
            packet.writeString(password);
            packet.writeString(thirdField.getString());
            game.send(packet);

            GameControl.waiting = true;
          }
        } else if (mode == 18) {
          // Packet 2022 carries only the account and the encoded password.
          Packet packet = PacketFactory.create(2022);
          packet.writeString(account);
          password = new PasswordEncoder().encode(secondField.getString());
          packet.writeString(password);
          game.send(packet);

          GameControl.waiting = true;
        }
      }
      break;
    case 2:
      if (command == okCommand) {
        String accountName = inputField.getString();
        if (isInvalidInput(accountName)) {
          showError("输入有误:账号只能是3-10位数字和字母");
          return;
        } else {
          // A different account name calls profile.reset() before the new name is saved, while
          // retyping the same name skips the reset; game.profile.userName must be non-null here.
          if (!game.profile.userName.equals(accountName)) {
            game.profile.reset();
          }
          game.profile.userName = accountName;
        }
      }
      break;
    case 5:
      if (command == okCommand) {
        String password = inputField.getString();
        if (isInvalidInput(password)) {
          showError("输入有误:密码只能是3-10位数字和字母");
          return;
        } else {
          game.profile.password = password;
        }
      }
      break;
    case 3:
    case 13: // 修改名称
      if (command == okCommand) {
        // Names are trimmed, then need at least 2 characters, at most 12 GBK bytes and none of the
        // forbidden substrings. For example, "张三abc" is 7 bytes and passes, while seven Chinese
        // characters make 14 bytes and fail.
        String playerName = inputField.getString();
        if (playerName == null) {
          showError("名称不能为空!");
          return;
        } else {
          playerName = playerName.trim();
          if (playerName.length() < 2) {
            showError("名称有误:不能少于2位!");
            return;
          } else if (isTooLong(playerName, 12)) {
            showError("名称过长:中文字符最多6位,英文字符最多12位.");
            return;
          } else if (hasForbiddenChar(playerName)) {
            showError("名称有误:不能包含空格和'$?&*等特殊字符.");
            return;
          }
        }

        // Renaming sends packet 10013 with the trimmed name; creating a character only stores the
        // name on the menu screen.
        if (mode == 13) {
          Packet packet = PacketFactory.create(10013);
          packet.writeString(playerName);
          game.send(packet);
          GameControl.waiting = true;
        } else {
          // 创建角色时只在本地记录名称
          game.screen.menuScreen.playerName = playerName;
        }
      }
      break;

    case 6:
      // 发邮件
      if (command == okCommand) {

        String[] mailArgs = new String[3];
        // The recipient is trimmed but the title is not, so a title made only of spaces passes the
        // empty check.
        mailArgs[0] = inputField.getString().trim();
        mailArgs[1] = secondField.getString();
        mailArgs[2] = targetId;

        if (mailArgs[0] == null || mailArgs[0].equals("")
            || mailArgs[1] == null
            || mailArgs[1]
                .equals("")) {
          showError("名字和标题不能为空!");
          return;
        } else {
          game.screen.getMailScreen().open(mailArgs);
          // 0 means the recipient field still holds the name passed in params[0], after trimming.
          // Any edit sets 1, while mailArgs[2] keeps the original targetId.
          game.screen.getMailScreen().mode = (byte) (targetName.equals(inputField
              .getString()
              .trim()) ? 0
              : 1);
          // The body is read as typed and may be empty; only recipient and title are required.
          game.screen.getMailScreen().body = thirdField
              .getString();
          game.screen.setState(
              (byte) 51);
        }
      }
      break;
    case 7:
      if (command == sendCommand || command == okCommand) {
        // Content is sent unchanged as packet 11009; only an empty string is rejected.
        String content = inputField.getString();
        if (content == null || content.equals("")) {
          showError("内容不能为空!");
          return;
        } else {
          Packet packet = PacketFactory.create(11009);
          packet.writeString(content);
          game.send(packet);
        }

      }
      break;
    case 8:
      // 聊天发言
      if (command == sendCommand) {
        // The text is trimmed before the empty check, so input made only of whitespace is
        // rejected.
        String text = secondField.getString().trim();
        if (text == null || text.equals("")) {
          showError("内容不能为空!");
          return;
        } else {
          // Each branch below picks the packet code and also echoes the message into chatPanel
          // with a channel tag before the packet is sent.
          int nChannel = channelGroup.getSelectedIndex();

          Packet packet = null;
          switch (nChannel) {
          case 1:
            // 近聊
            packet = PacketFactory.create(10803);
            // 加入本地聊天记录
            game.screen.chatPanel.addMessage(game.screen.player.timer, game.screen.player.name,
                    "[近聊]" + "[" + game.screen.player.name + "]:" + text,
                    1);
            break;
          case 2:
            // 队聊
            packet = PacketFactory.create(10804);

            // 加入本地聊天记录
            game.screen.chatPanel.addMessage(game.screen.player.timer, game.screen.player.name,
                    "[队聊]" + "[" + game.screen.player.name + "]:" + text,
                    3);
            break;
          case 3:
            // 帮聊
            packet = PacketFactory.create(10806);

            // 加入本地聊天记录
            game.screen.chatPanel.addMessage(game.screen.player.timer, game.screen.player.name,
                    "[帮聊]" + "[" + game.screen.player.name + "]:" + text,
                    4);
            break;
          case 4:
            // 世界
            packet = PacketFactory.create(10815);

            // 加入本地聊天记录
            game.screen.chatPanel.addMessage(game.screen.player.timer, game.screen.player.name,
                    "[综合]" + "[" + game.screen.player.name + "]:" + text,
                    0);
            break;
          case 0:
            // 私聊
            if (targetId == null
                || targetId.length() < 1) {
              showError("需要先指定私聊对象!");
              return;
            }

            long nPlayerId = Long
                .parseLong(targetId);
            packet = PacketFactory.create(10801);
            packet.writeLong(nPlayerId);

            game.screen.chatPanel
                .addMessage(
                    game.screen.player.timer,
                    game.screen.player.name,
                    "对[" + targetName
                        + "]说:" + text,
                    2);

            break;
          }
          // Each position 0 to 4 assigns packet above, and an exclusive group with items always
          // has a selection, so packet is set before this write.
          packet.writeString(text);
          // Chat goes out through GameControl's client rather than game.send.
          GameControl.getInstance().client.send(packet);
        }
      }
      break;
    case 9:
      // 创建公会
      if (command == okCommand) {
        String guildName = inputField.getString();
        String desc = secondField.getString();
        // The guild name must be non-empty and at most 12 GBK bytes; a missing description is sent
        // as an empty string.
        if (guildName == null || guildName.length() < 1) {
          showError("帮派名称不能为空!");
          return;
        } else {
          if (isTooLong(guildName, 12)) {
            showError("名称过长:中文字符最多6位,英文字符最多12位.");
            return;
          }
        }
        desc = (desc == null ? "" : desc);

        Packet packet = PacketFactory.create(10459);
        packet.writeString(guildName);
        packet.writeString(desc);
        game.send(packet);
      }
      break;
    case 10:
      // 编辑公会
      if (command == okCommand) {
        Packet packet;
        String guildDesc = inputField.getString();
        // The description branch sends whatever was typed, even if empty, while guild mail
        // requires content.
        if (getTitle().equals("修改描述")) {
          // 更新描述
          packet = PacketFactory.create(10474);
        } else {
          // 发公会邮件
          packet = PacketFactory.create(10473);

          if (guildDesc == null || guildDesc.length() < 1) {
            showError("邮件内容不能为空!");
            return;
          }
        }

        packet.writeString(guildDesc);
        game.send(packet);
      }
      break;
    case 11:
      if (command == okCommand) {
        // The typed name goes to the guild screen's search without any check.
        game.screen.getGuildScreen()
            .searchGuild(inputField.getString());
      }
      break;
    case 12:
      // 修改密码
      if (command == okCommand) {
        // The new password is stored in the profile as typed and sent encoded in packet 10497.
        String newPassword = inputField.getString();
        if (isInvalidInput(newPassword)) {
          showError("输入有误:密码只能是3-10位数字和字母");
          return;
        } else {
          if (command == okCommand) {
            game.profile.password = newPassword;
            Packet packet = PacketFactory.create(10497);
            packet.writeString(new PasswordEncoder().encode(newPassword));
            GameControl.getInstance().client.send(packet);
            GameControl.waiting = true;
          }
        }
      }
      break;
    case 14:
      // 创建战队
      if (command == okCommand) {
        // Team names follow the guild-name rules: non-empty and at most 12 GBK bytes.
        String teamName = inputField.getString();
        if (teamName == null || teamName.length() < 1) {
          showError("战队名称不能为空!");
          return;
        } else {
          if (isTooLong(teamName, 12)) {
            showError("名称过长:中文字符最多6位,英文字符最多12位.");
            return;
          }
        }

        Packet packet = PacketFactory.create(11028);
        packet.writeString(teamName);
        game.send(packet);
      }
      break;
    case 15:
      // Stores the typed account on the peer request for any command, back included, without a
      // check.
      GameControl.getInstance().getPeerRequest().account = inputField.getString();
      break;
    case 17:
      if (command == okCommand) {
        // Packet 2020 carries only the account, which is also saved to the profile.
        String account = inputField.getString();
        if (isInvalidInput(account)) {
          showError("输入有误:账号只能是3-10位数字和字母");
          return;
        } else {
          game.profile.userName = account;

          Packet packet = PacketFactory.create(2020);
          packet.writeString(account);
          game.send(packet);

          GameControl.waiting = true;
        }
      }
      break;
    case 19:
      // 充值
      if (command == okCommand) {
        // Byte.parseByte rejects empty text and anything above 127; each failure becomes 0, which
        // the range check then reports. For example, "50" sends 50, "150" throws and shows the
        // error, and "100" is the largest value accepted.
        byte nInputNum = 0;
        try {
          nInputNum = Byte.parseByte(inputField
              .getString());
        } catch (Exception x) {
          nInputNum = 0;
        }
        if (nInputNum < 1 || nInputNum > 100) {
          showError("输入有误,只能是1-100之间整数.");
          return;
        }

        // 通知服务器充值
        Packet packet = PacketFactory.create(10926);
        // The amount fits in one signed byte because it is at most 100.
        packet.writeByte(nInputNum);
        game.send(packet);

        GameControl.waiting = true;
      }
      break;
    }
    game.screen.restoreDisplay();
  }

  /**
   * Counts bytes in GBK, where a Chinese character takes 2 bytes and an ASCII character 1, so a
   * limit of 12 allows 6 Chinese or 12 ASCII characters. If the device does not support GBK, the
   * bytes in the platform default encoding are counted instead. Null counts as not too long.
   */
  private static boolean isTooLong(String str, int limit) {
    if (str == null) {
      return false;
    }

    try {
      if (str.getBytes("GBK").length > limit) {
        return true;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();

      if (str.getBytes().length > limit) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only one error line is kept: an earlier one at index 0 is deleted before the new one is
   * inserted there, above the fields. The message is both the label and the alternate text of an
   * ImageItem with no image.
   */
  private void showError(String errorMsg) {

    if (hasNotice) {
      delete(0);// 只保留当前错误信息
    }
    insert(0, new ImageItem(errorMsg, null,
        ImageItem.LAYOUT_LEFT, errorMsg));
    hasNotice = true;
  }

  /**
   * Builds one ImageItem per face image, each with selectCommand and this form as its item
   * listener, so picking a face reaches commandAction(Command, Item).
   */
  private void createEmojiItems() {
	    if (emojiItems == null) {
	      emojiItems = new ImageItem[ImageCache.faceImages.length];
	      for(int i = 0; i < ImageCache.faceImages.length; i++) {
	        ImageItem item = new ImageItem(null,
	            ImageCache.faceImages[i], ImageItem.LAYOUT_LEFT, null);
	        item.addCommand(selectCommand);
	        item.setItemCommandListener(this);
	        emojiItems[i] = item;
	      }
	    }
	  }


  @Override
  public final void commandAction(Command command, Item item) {
    // Finds the item by identity; an item not in the array leaves -1 and changes nothing. A match
    // appends μ and a two-digit index to the chat text; for example, face 3 gives μ03 and face 12
    // gives μ12.
    int nIndex = -1;
    for (int i = 0; i < ImageCache.faceImages.length; i++) {
      if (item == emojiItems[i]) {
        nIndex = i;
        break;
      }
    }
    if (nIndex != -1) {
      String text = secondField.getString();
      text += "μ";
      text += (nIndex < 10) ? ("0" + nIndex) : Integer.toString(nIndex);
      secondField.setString(text);
    }
  }
}
