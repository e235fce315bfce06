/*
 * Decodes the game server's binary messages and applies them to client state kept in static
 * GameScreen fields and the shared game screen object. step drains queued network frames and
 * splits each into typed entries. Text entries go to handleTextPacket and binary ones to
 * handlePacket, which switches on the type code and either updates state inline or hands the body
 * to a private reader. Each reader consumes its fields in a fixed wire order, so it must match the
 * server field by field. Several cases answer the server through beginPacket, field writers and
 * sendPacket, and many readers end by switching the screen with changeState.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.compat.holder.CompatControlsHolder;
import app.compat.holder.CompatPlaceholder;
import app.compat.state.CompatControls;
import app.compat.state.CompatGlobals;

import javax.microedition.io.Connection;

/**
 * Keeps per-connection login data; the socket, queues, game, session id and send helpers used
 * throughout are inherited.
 */
public final class GameClient extends GameConnection {
  /**
   * Account name and password stored by message 2005; handleLogin shows them and saves them as the
   * remembered login only while GameConnection.justRegistered is set.
   */
  private String accountName = "";
  private String password = "";

  static {
    Static.regClass(16);
    touchClock();
  }

  public GameClient(String host, int port, int timeout) {
    super(host, 0);
  }

  /**
   * Dispatches one binary message body by its type code; being synchronized, it handles one
   * message at a time per connection. step gives each body its own stream, so a case that reads
   * fewer fields than were sent leaves no bytes behind for the next message. Any Throwable,
   * checked IOException from a read included, leaves through rethrow unchanged.
   */
  private synchronized void handlePacket(int type, DataInputStream stream) {
    try {
      // Every type except the heartbeat 9104 is traced.
      if (type != 9104) {
        new StringBuffer("\u5ba2\u6237\u7aef\u6536\u5230\u4fe1\u606f:   ").append(type).toString();
        GameScreen.logDebug();
      }
      // lastPacketType and packetCount record every binary message, the heartbeat included.
      GameScreen.lastPacketType = type;
      GameScreen.packetCount++;
      // Packets 2001 and 2005 leave this block and go on to read the server list.
      readServerList: {
        // A plain break inside this switch lands on the return after it, so only the labelled
        // breaks in 2001 and 2005 reach the server-list read; the breaks taken in 2502, 2806, 3480
        // and 8310 also end at that return.
        switch (type) {
          case 1000: {
            // Server redirect: the body holds a new host and a key. The old socket is closed and
            // both queues emptied before reconnecting, so nothing queued for the previous server
            // is handled on the new one; failures while closing are swallowed so the reconnect
            // still runs.
            String host = stream.readUTF();
            String key = stream.readUTF();
            try {
              if (socket != null) {
                ((Connection) socket).close();
              }
              socket = null;
              resetStreams();
              if (this.incoming != null) {
                this.incoming.removeAllElements();
              }
              if (this.outgoing != null) {
                this.outgoing.removeAllElements();
              }
            } catch (Exception e) {
            }
            // After reconnecting the client waits 100 ms, then sends message 2206 carrying the key
            // as S:12100&<key>; with key abc the text is S:12100&abc.
            reconnect(host);
            GameClient session = GameScreen.session;
            GameConnection.sleep(100L);
            ByteArrayOutputStream out = beginPacket(2206);
            writeString(out, new StringBuffer("S:12100&").append(key).toString());
            sendPacket(out);
            return;
          }
          case 2000:
            handleLogin(stream);
            return;
          case 2001:
            break readServerList;
          case 2002:
            game.changeState(1);
            return;
          case 2004:
          case 2101:
          case 2102:
            new StringBuffer("---- \u6210\u529f-----").append(type).toString();
            GameScreen.logDebug();
            // 2004, 2101 and 2102 share one handler: the server's text is shown as a type 0 dialog
            // and the loading scene is closed.
            game.showDialog(stream.readUTF(), (byte) 0);
            SceneState.finishScene();
            return;
          case 2005:
            // 2005 marks the client waiting and keeps the account and password for handleLogin,
            // then takes the labelled exit to read the session id and refresh flag exactly as 2001
            // does.
            GameScreen.waiting = true;
            this.accountName = stream.readUTF();
            this.password = stream.readUTF();
            break readServerList;
          case 2007:
            // The SID goes into a static holder field, so it outlives this connection object.
            CompatControlsHolder.sid = stream.readUTF();
            new StringBuffer("SID=").append(CompatControlsHolder.sid).toString();
            GameScreen.logDebug();
            return;
          case 2100:
            readRoles(stream);
            return;
          case 2104:
            // The session string comes first in the body, then the profile fields read by the
            // player object.
            SceneState.pendingText = "\u0110ang t\u1ea3i th\u00f4ng tin ng\u01b0\u1eddi ch\u01a1i";
            this.sessionId = stream.readUTF();
            GameScreen.player.readProfile(stream);
            GameScreen.instance.onProfileLoaded();
            return;
          case 2107:
            readConfig(stream);
            return;
          case 2112:
            GameScreen.player.readInfo(stream, true);
            return;
          case 2130:
          case 2135:
            GameScreen.waiting = false;
            game.pageIndex = stream.readShort();
            Hud.refresh();
            return;
          case 2134:
            readItemTypes(stream);
            return;
          case 2139:
            readSafePoints(stream);
            return;
          case 2153:
            GameScreen.player.readInfo(stream, false);
            return;
          case 2161:
            // A fresh ViewData replaces any earlier child before reading, so data from an earlier
            // child never mixes with the new body.
            game.view.child = new ViewData();
            game.view.child.read(game, stream);
            GameScreen.waiting = false;
            return;
          case 2162:
            // Notice text, position and colour are read in this order; colour arrives as a short.
            UiPainter.noticeText = stream.readUTF();
            UiPainter.noticeX = stream.readShort();
            UiPainter.noticeY = stream.readShort();
            UiPainter.noticeColor = stream.readShort();
            return;
          case 2200:
          case 3005: {
            // Entering a map: the scene starts, the old level is cleaned up and a new buffer
            // created before any field is read. The wire order is map id, tile image name,
            // direction, random seed, tile size, one skipped byte, busy flag, offset, level and
            // greeting.
            SceneState.startScene(true);
            GameScreen.mapLoading = true;
            SceneState.pendingText = "T\u1ea3i b\u1ea3n \u0111\u1ed3...";
            this.game.cleanupLevel();
            GameScreen.map.createBuffer();
            GameScreen.mapId = stream.readInt();
            new StringBuffer("\u63a5\u6536\u5230\u7684\u5730\u56fe\uff1a ").append(GameScreen.mapId).toString();
            GameScreen.logDebug();
            GameScreen.mapData = null;
            GameScreen.map.tileImage = UiPainter.loadImage(stream.readUTF());
            GameScreen.mapDirection = stream.readByte();
            // The seed comes from the server, so Random2 restarts from the value chosen there.
            Random2.setSeed(stream.readLong());
            GameScreen.map.tileSize = stream.readShort();
            stream.skipBytes(1);
            GameScreen.map.busy = stream.readByte() == 1;
            GameScreen.map.offsetX = stream.readShort();
            GameScreen.map.level = stream.readByte();
            GameScreen.map.greeting = stream.readUTF();
            // The map id is mapped to a file id before loading; only a successful load runs the
            // tile-size reduction and the first map-change notice.
            int mapFile = TileMap.remapId(GameScreen.mapId);
            if (GameScreen.map.loadMap(GameScreen.session, mapFile, GameMIDlet.mapPath, GameMIDlet.tilePath)) {
              // tileSize is reduced modulo the cell count: with tileSize 130 and a 10 by 12 map it
              // becomes 130 % 120 = 10. loadMap must leave cols and rows non-zero or this throws
              // ArithmeticException. The 0 sent next is the first of two map-change steps;
              // readMapLoad sends 1 once the scene data has arrived.
              GameScreen.map.tileSize %= GameScreen.map.cols * GameScreen.map.rows;
              GameScreen.session.sendMapChange((byte) 0);
            }
            return;
          }
          case 2201:
            readMapLoad(stream);
            return;
          case 2206:
            // 2206 shows a server view: the view object is created on first use and reused
            // afterwards, the current state is saved in previousState, and the screen moves to
            // state 21.
            if (game.view == null) {
              game.view = new ViewData();
            }
            GameScreen.previousState = GameScreen.gameState;
            game.view.read(game, stream);
            game.changeState(21);
            GameScreen.logDebug();
            SceneState.finishScene();
            return;
          case 2209:
            game.friendList.readAll(stream);
            return;
          case 2210:
            readTradeSlots(stream);
            return;
          case 2213:
            game.friendList.readUpdate(stream);
            return;
          case 2215:
            readView(stream);
            return;
          case 2222: {
            // 2222 requests a state change. Waiting is cleared and the scene finished first; if
            // the state is already current nothing else happens. -2 starts a scene with true and
            // -3 with false, -1 does nothing, 4 exits to the menu, 36 opens an empty input, and
            // any other value goes to changeState.
            int state = stream.readInt();
            GameScreen.waiting = false;
            SceneState.finishScene();
            if (state == GameScreen.gameState) {
              return;
            }
            switch (state) {
              case -3:
              case -2:
                SceneState.startScene(state == -2);
                break;
              case -1:
                break;
              case 4:
                game.exitToMenu();
                break;
              case 36:
                game.openInput("", false);
                break;
              default:
                game.changeState(state);
                break;
            }
            new StringBuffer("2222..changeState=").append(state).toString();
            GameScreen.logDebug();
            return;
          }
          case 2223: {
            byte mode = stream.readByte();
            GameScreen.instance.applyMode(mode);
            return;
          }
          case 2300:
            GameScreen.player.readState(stream);
            return;
          case 2301:
            readMonsterInfo(stream);
            return;
          case 2302: {
            // Position sync for another player: column and row are cell indices scaled by
            // GameMIDlet.soundVolume, plus a random offset inside the cell. With soundVolume 16
            // and column 3, baseX is 48 and x lands between 48 and 63. Messages about the local
            // player are ignored.
            int actorId = stream.readInt();
            short col = (short) stream.readByte();
            short row = (short) stream.readByte();
            byte hp = stream.readByte();
            long flags = stream.readLong();
            if (actorId != GameScreen.player.actorId) {
              new StringBuffer("\u540c\u6b65\u5176\u4ed6\u73a9\u5bb6\u5bf9\u8c61: ").append(actorId)
                  .append(", ").append(hp).append(", ").append(flags).toString();
              GameScreen.logDebug();
              short baseX = (short) (col * GameMIDlet.soundVolume);
              short baseY = (short) (row * GameMIDlet.soundVolume);
              short x = (short) (baseX + MathUtil.randomInt(0, GameMIDlet.soundVolume - 1));
              short y = (short) (baseY + MathUtil.randomInt(0, GameMIDlet.soundVolume - 1));
              Player2 other;
              if ((other = GameScreen.getOrCreatePlayer(actorId, x, y, flags)) != null) {
                // A drop from positive health to zero or less runs onDeath instead of storing the
                // new hp; if that player is the trade partner while in state 35, the trade screen
                // is left and a cancel notice shown.
                if (other.hp > 0 && hp <= 0) {
                  other.onDeath();
                  if (GameScreen.gameState == 35 && game.tradeTarget == other.actorId) {
                    game.exitToMenu();
                    game.showDialog("\u5bf9\u65b9\u4ea4\u6613\u53d6\u6d88.", (byte) 0);
                  }
                } else {
                  other.hp = hp;
                }
                // Flags and position are applied whether or not the player just died.
                other.stateFlags = flags;
                other.moveTo(x, y);
              }
            }
            return;
          }
          case 2303: {
            int targetMap;
            // Switch points are read only for the current map; a body for another map stays
            // unread, which is harmless because each body is its own stream.
            if ((targetMap = stream.readInt()) == GameScreen.mapId) {
              GameScreen.map.readSwitchPoints(stream);
            }
            new StringBuffer("\u5207\u6362\u70b9\uff1a ").append(targetMap).append(", ").append(GameScreen.mapId)
                .append(", ").append(GameScreen.map.switchPoints).toString();
            GameScreen.logDebug();
            return;
          }
          case 2304:
            readNpcRemove(stream);
            return;
          case 2306:
            readTeam(stream);
            return;
          case 2307:
            readMiscData(stream);
            return;
          case 2308: {
            GameScreen.waiting = false;
            short raw;
            // One byte packs a gatherable: the low seven bits are its index and bit 7 its state.
            // The byte is sign-extended, so 0x85 reads as -123, masks to index 5 and shifts to
            // state 1.
            byte index = (byte) ((raw = (short) stream.readByte()) & 0x7f);
            byte state = (byte) (raw >> 7 & 1);
            Gatherable gatherable;
            // The lookup's second argument is true when the new state is 0; a found object takes
            // the new state.
            if ((gatherable = GameScreen.findGatherable(index, state == 0)) != null) {
              gatherable.state = state;
            }
            new StringBuffer("\u91c7\u96c6\u7269:  ").append(index).append(", ").append(state).toString();
            GameScreen.logDebug();
            return;
          }
          case 2309:
            readItemEffect(stream);
            return;
          case 2310:
            Monster.readUpdate(stream);
            return;
          case 2402: {
            int actorId;
            if ((actorId = stream.readInt()) != GameScreen.player.actorId) {
              new StringBuffer("REMOVE PLAYER...").append(actorId).toString();
              GameScreen.logDebug();
              // Actors are stored in a map keyed by the decimal string of their id; the local
              // player is never removed this way.
              GameScreen.actors.remove(new StringBuffer().append(actorId).toString());
            }
            return;
          }
          case 2502: {
            // Action message: kind 2 names a monster by its index into Monster.monsters, checked
            // against the array bounds and skipped when dead; any other kind is a player other
            // than the local one, created at 0,0 with empty flags if not yet known.
            byte kind = stream.readByte();
            int actorId = stream.readInt();
            if (kind == 2) {
              if (Monster.monsters != null && actorId < Monster.monsters.length) {
                Actor actor;
                if ((actor = Monster.monsters[actorId]) != null && actor.hp > 0) {
                  actor.readAction(stream);
                }
                break;
              }
            } else if (actorId != GameScreen.player.actorId) {
              Player2 other;
              (other = GameScreen.getOrCreatePlayer(actorId, 0, 0, 0L)).readAction(stream);
            }
            return;
          }
          case 2503: {
            // Effect or damage on a target. Kind 0, or the local player's id, targets the local
            // player; kind 1 looks the player up by id string; other kinds index Monster.monsters
            // with a bounds check. An unknown target skips both steps, effect 6 skips playEffect,
            // and only positive damage is shown.
            byte kind = stream.readByte();
            int actorId = stream.readInt();
            byte effect = stream.readByte();
            short value = stream.readShort();
            int damage = stream.readInt();
            Actor target = null;
            if (kind != 0 && actorId != GameScreen.player.actorId) {
              if (kind == 1) {
                target = (Player2) GameScreen.actors.get(new StringBuffer().append(actorId).toString());
              } else if (Monster.monsters != null && actorId < Monster.monsters.length) {
                target = Monster.monsters[actorId];
              }
            } else {
              target = GameScreen.player;
            }
            if (target != null) {
              if (effect != 6) {
                target.playEffect(effect, (int) value);
              }
              if (damage > 0) {
                target.showDamage(damage);
              }
            }
            return;
          }
          case 2600:
            handleAuth(stream);
            return;
          case 2601:
            game.guildInfo.read(stream);
            return;
          case 2602: {
            String text = stream.readUTF();
            game.showDialog(text, (byte) 0);
            return;
          }
          case 2603: {
            // Question from the server. When the dialog test passes, its sense flipped by
            // CompatControlsHolder.invertCheck, the client answers at once with
            // S:1<step>&3&<questId>; step 5 and quest 42 give S:15&3&42. Otherwise state 4 shows
            // the text as type 3, state 35 with step 3103 and state 1 show type 2, and other
            // states send the same answer.
            game.questId = stream.readInt();
            game.questStep = stream.readInt();
            String text = stream.readUTF();
            if (CompatControlsHolder.invertCheck ? GameScreen.dialog.isOpen() : !GameScreen.dialog.isOpen()) {
              this.sendCommand(this, new StringBuffer("S:1").append(game.questStep).append("&3").append("&")
                  .append(game.questId).toString());
              GameScreen.waiting = false;
            } else if (GameScreen.gameState == 4) {
              game.showDialog(text, (byte) 3);
            } else if (GameScreen.gameState == 35 && game.questStep == 3103) {
              game.showDialog(text, (byte) 2);
            } else if (GameScreen.gameState == 1) {
              SceneState.finishScene();
              game.showDialog(text, (byte) 2);
            } else {
              this.sendCommand(this, new StringBuffer("S:1").append(game.questStep).append("&3").append("&")
                  .append(game.questId).toString());
              GameScreen.waiting = false;
            }
            new StringBuffer("\u63d0\u95ee\u662f\u5426\uff1a   ").append(text).toString();
            GameScreen.logDebug();
            return;
          }
          case 2604: {
            GameScreen.waiting = false;
            game.inputText = "";
            // Mode 0 opens a confirm with true and 2 with false, 1 a choice with no title; other
            // modes only clear the input text and the waiting flag.
            byte mode = stream.readByte();
            String text = stream.readUTF();
            switch (mode) {
              case 0:
                game.showConfirm(text, true);
                return;
              case 1:
                game.showChoice(null, text);
                break;
              case 2:
                game.showConfirm(text, false);
                return;
              default:
                break;
            }
            return;
          }
          case 2605:
            readSlotCollection2(stream);
            return;
          case 2606:
            readMapInfo(stream);
            return;
          case 2607: {
            // The quest id arrives as a byte here but as an int in 2603 and 2606; the dialog type
            // arrives as an int and is cast to byte.
            game.questId = stream.readByte();
            game.questTitle = stream.readUTF();
            game.questStep = stream.readInt();
            int mode = stream.readInt();
            String text = stream.readUTF();
            game.showDialog(text, (byte) mode);
            new StringBuffer("\u662f\u5426\uff1a ").append(text).append(", ").append(game.questStep).append(", ")
                .append(game.questTitle).toString();
            GameScreen.logDebug();
            return;
          }
          case 2608:
            game.optionFlag = stream.readBoolean();
            return;
          case 2609: {
            GameScreen.waiting = false;
            String text = stream.readUTF();
            game.inputText = stream.readUTF();
            game.showDialog(text, (byte) 0);
            return;
          }
          case 2610:
            game.vipLevel = stream.readByte();
            GameScreen.flagUpdated = true;
            return;
          case 2611: {
            String message = stream.readUTF();
            game.guildInfo.messages.addElement(message);
            return;
          }
          case 2713:
            readStoryTasks(stream);
            return;
          case 2802: {
            GameScreen.waiting = false;
            // Consumes one unit of a list 1 item, only in screen state 44 and only if the item at
            // that slot still has the same id and slot. When its count reaches zero the slot is
            // emptied and the non-empty counter for list 1 drops by one.
            int itemId = stream.readInt();
            byte slot = stream.readByte();
            Item item;
            if (GameScreen.gameState == 44 && (item = Item.getFromVector(game.slotLists[1], slot)) != null
                && item.value == itemId && item.slot == slot) {
              item.count--;
              if (item.count <= 0) {
                Item.setAt(game.slotLists[1], slot, null);
                game.slotCounts[1]--;
              }
            }
            return;
          }
          case 2804:
            readBagSlots(stream);
            return;
          case 2805: {
            GameScreen.waiting = false;
            short slot = stream.readShort();
            Item.setAt(game.slotLists[1], slot, null);
            return;
          }
          case 2806: {
            // Moves an item from list 1 at sourceSlot into list 0 at targetSlot; a target of -1
            // ends the message with nothing else read. A moved or replaced item in state 1 becomes
            // state 3. If list 0 already held an item there, one more short names the list 1 slot
            // that receives it, keeping list 1's count; otherwise list 1 holds one item fewer.
            GameScreen.waiting = false;
            short targetSlot;
            if ((targetSlot = stream.readShort()) != -1) {
              int itemId = stream.readInt();
              short sourceSlot = stream.readShort();
              Item moved = Item.getFromVector(game.slotLists[1], sourceSlot);
              Item replaced = Item.getFromVector(game.slotLists[0], targetSlot);
              if (moved != null && moved.value == itemId) {
                if (moved.state == 1) {
                  moved.state = 3;
                }
                Item.setAt(game.slotLists[0], targetSlot, moved);
                Item.setAt(game.slotLists[1], sourceSlot, null);
                if (replaced != null) {
                  if (replaced.state == 1) {
                    replaced.state = 3;
                  }
                  short backSlot = stream.readShort();
                  Item.setAt(game.slotLists[1], backSlot, replaced);
                  break;
                }
                game.slotCounts[1]--;
              }
            }
            return;
          }
          case 2807:
            readSlotEvent(stream);
            return;
          case 2904:
            game.closeAll();
            return;
          case 3003:
            return;
          case 3004:
          case 3007:
          case 3016:
            GameScreen.player.readEquipment(stream);
            return;
          case 3100:
            readTradeObject(stream);
            return;
          case 3102:
            readTradeLock(stream);
            return;
          case 3202:
            GameScreen.waiting = false;
            // Reward screen: the fields arrive as byte, int, text, text, int and fill the value
            // and text arrays in that order; the selected item is dropped when readFull reports no
            // item, then state 37 opens.
            game.rewardValues = new int[3];
            game.rewardTexts = new String[2];
            game.rewardValues[0] = stream.readByte();
            game.rewardValues[1] = stream.readInt();
            game.rewardTexts[0] = stream.readUTF();
            game.rewardTexts[1] = stream.readUTF();
            game.rewardValues[2] = stream.readInt();
            game.selectedItem = new Item();
            if (!game.selectedItem.readFull(stream)) {
              game.selectedItem = null;
            }
            game.changeState(37);
            return;
          case 3213:
            GameScreen.waiting = false;
            GameScreen.instance.view.child = null;
            // Clears the screen's child view and reads a full item into selectedItem.
            GameScreen.instance.selectedItem = new Item();
            GameScreen.instance.selectedItem.readFull(stream);
            return;
          case 3300:
          case 8261:
            readInventory(stream);
            return;
          case 3301:
            readInventoryPartial(stream);
            return;
          case 3302:
            readSkillCooldown(stream);
            return;
          case 3354: {
            // Quest dialog: title, text, a value, step, quest title, page index sent as an int,
            // and one tab name, then the dialog flags are set before showQuest runs.
            String title = stream.readUTF();
            String text = stream.readUTF();
            int value = stream.readInt();
            game.questStep = stream.readInt();
            game.questTitle = stream.readUTF();
            game.pageIndex = (short) stream.readInt();
            game.tabNames = new String[1];
            game.tabNames[0] = stream.readUTF();
            GameScreen.waiting = false;
            game.dialogOffset = 0;
            game.dialogMode = 5;
            GameScreen.questDialog = true;
            GameScreen.questActive = true;
            game.showQuest(title, text, value);
            return;
          }
          case 3400:
            GameScreen.waiting = false;
            // Sub-code 0 reads a UI state byte, a trade-confirm list and a dirty flag; codes 1 to
            // 5 read five sections in a fixed order. Each of those readers replaces selectedItem,
            // so the item read last, by readSecondItem, is the one left selected.
            switch (stream.readByte()) {
              case 0:
                UiPainter.state = stream.readByte();
                readTradeConfirm(stream);
                UiPainter.dirty = stream.readByte() != 0;
                return;
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
                UiPainter.dirty = false;
                readTradeBegin(stream);
                readTradeSlots2(stream);
                readExtra(stream);
                readGemList(stream);
                readSecondItem(stream);
                break;
              default:
                break;
            }
            return;
          case 3403:
            readGemList(stream);
            return;
          case 3407:
          case 3409:
            return;
          case 3408:
            readTradeBegin(stream);
            return;
          case 3450:
            // readKeyView stores names at the index sent, so the names array is grown to 16
            // entries before any view is read; a longer array is kept.
            if (game.keyNames.length < 16) {
              game.keyNames = new String[16];
            }
            readKeyViews(stream);
            return;
          case 3451:
            readStorage(stream);
            return;
          case 3452:
          case 3454:
            if (game.keyNames.length < 16) {
              game.keyNames = new String[16];
            }
            readKeyView(stream.readByte(), stream);
            return;
          case 3463:
            readExtra(stream);
            return;
          case 3464:
          case 3465:
            readTradeSlots2(stream);
            readTradeConfirm(stream);
            return;
          case 3480: {
            String text;
            // A non-empty text opens a type 2 dialog and state 118; an empty one changes nothing.
            if (!(text = stream.readUTF()).equals("")) {
              game.showDialog(text, (byte) 2);
              game.changeState(118);
              return;
            }
            break;
          }
          case 3521:
            readSkills(stream);
            return;
          case 3524:
            readChatMode(stream);
            return;
          case 3800:
            // Reseeds Random2 from the server before switching to state 2.
            Random2.setSeed(stream.readLong());
            game.changeState(2);
            return;
          case 4200:
            GameScreen.refreshScreen();
            return;
          case 4210:
          case 4211:
          case 4212:
          case 4213:
          case 4214:
          case 4215:
          case 4216:
          case 4220: {
            CompatControls controls = CompatGlobals.controls;
            return;
          }
          case 4304: {
            CompatPlaceholder placeholder = CompatControlsHolder.placeholder;
            stream.readUTF();
            return;
          }
          case 4403:
            readPlayerStats(stream);
            return;
          case 4404:
            readBattleStats(stream);
            return;
          case 4501:
            readBagList(stream);
            return;
          case 4580:
            readStatsGroup(stream);
            return;
          case 4824:
            game.showDialog(stream.readUTF(), (byte) 0);
            GameScreen.waiting = false;
            return;
          case 5000:
            ActivityData.read(stream);
            return;
          case 5005: {
            CompatControls controls = CompatGlobals.controls;
            return;
          }
          case 6001:
            game.storageMode = 0;
            readStorageList(stream);
            return;
          case 6002:
            readSlotMoveBack(stream);
            return;
          case 6003:
            readSlotMove2(stream);
            return;
          case 6010:
            // Six text lines fill the login form before screen 34 opens.
            game.loginForm.line1 = stream.readUTF();
            game.loginForm.line2 = stream.readUTF();
            game.loginForm.line3 = stream.readUTF();
            game.loginForm.line4 = stream.readUTF();
            game.loginForm.line5 = stream.readUTF();
            game.loginForm.line6 = stream.readUTF();
            game.openScreen((byte) 34);
            return;
          case 6020: {
            short targetX = stream.readShort();
            short targetY = stream.readShort();
            // Sets the player's target point, moves the camera to it and marks the map not ready.
            GameScreen.player.targetX = targetX;
            GameScreen.player.targetY = targetY;
            GameScreen.player.updateCamera();
            GameScreen.map.ready = false;
            return;
          }
          case 8106:
            readNpcMove(stream);
            return;
          case 8121:
          case 8124:
          case 8126:
          case 8130:
            readSceneInfo(stream);
            return;
          case 8122: {
            // Marks one soul item equipped and one removed, matched by id against soulIds. The
            // removed test comes first, so an id sent as both ends up not equipped.
            long equippedId = stream.readLong();
            long removedId = stream.readLong();
            for (int n = 0; n < game.soulIds.length; n++) {
              if (removedId == game.soulIds[n]) {
                game.soulEquipped[n] = false;
              } else if (equippedId == game.soulIds[n]) {
                game.soulEquipped[n] = true;
              }
            }
            return;
          }
          case 8125: {
            GameScreen.waiting = false;
            // Removes the first list 0 item whose value matches the id; any later match stays.
            int itemId = stream.readInt();
            for (int n = 0; n < game.slotLists[0].size(); n++) {
              Item item;
              if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == itemId) {
                game.slotLists[0].removeElement(item);
                return;
              }
            }
            return;
          }
          case 8241:
            readViewStates(stream);
            return;
          case 8243:
            game.storageMode = 1;
            readStorageList(stream);
            return;
          case 8310:
            readSkillSlots(stream);
            break;
          case 9003: {
            // Cleans up the level and returns to server selection before showing the server's
            // text.
            game.cleanupLevel();
            String text = stream.readUTF();
            GameScreen screen = game;
            GameScreen.resetToServer();
            game.showDialog(text, (byte) 0);
            return;
          }
          case 9100: {
            // A length-prefixed block is read in full and passed to BlobHandler.handle; the length
            // is a signed short, so it must lie between 0 and 32767, and readFully throws
            // EOFException if the body is shorter.
            byte[] data = new byte[stream.readShort()];
            stream.readFully(data);
            BlobHandler.handle(data);
            return;
          }
          case 9104:
            // Any positive byte sets the heartbeat flag; zero or negative clears it.
            GameScreen.heartbeat = stream.readByte() > 0;
            return;
          case 9120:
            GameScreen.logDebug();
            return;
          case 9200: {
            // Replies with the value of the system property named in the body, writing the request
            // byte first so the reply carries it back.
            byte requestId = stream.readByte();
            String property = System.getProperty(stream.readUTF());
            ByteArrayOutputStream out;
            GameConnection.writeByte(out = beginPacket(9200), requestId);
            writeString(out, property);
            sendPacket(out);
            return;
          }
          case 9201: {
            byte requestId = stream.readByte();
            // Checks class names in order with lib.Class.borName. The reply is 1 when every name
            // was found and 0 as soon as one lookup throws; names after the first failure are not
            // read. With three names where the second fails, checked stops at 1 and the reply is
            // 0.
            int found = 1;
            int checked = 0;
            byte total = stream.readByte();
            while (checked < total) {
              String className = stream.readUTF();
              try {
                lib.Class.borName(className);
                checked++;
                continue;
              } catch (Exception e) {
                found = 0;
              }
              break;
            }
            ByteArrayOutputStream out;
            GameConnection.writeByte(out = beginPacket(9201), requestId);
            GameConnection.writeByte(out, found != 0 ? 1 : 0);
            sendPacket(out);
            return;
          }
          case 9202: {
            byte kind = stream.readByte();
            long memory = 0L;
            // Kind 0 reports total memory and kind 2 free memory, both from Runtime; any other
            // kind replies with 0. The kind byte is echoed before the long value.
            switch (kind) {
              case 0:
                memory = Runtime.getRuntime().totalMemory();
                break;
              case 2:
                memory = Runtime.getRuntime().freeMemory();
                break;
              default:
                break;
            }
            ByteArrayOutputStream out;
            GameConnection.writeByte(out = beginPacket(9202), kind);
            GameConnection.writeLong(out, memory);
            sendPacket(out);
            return;
          }
          case 9203:
            this.sessionId = stream.readUTF();
            new StringBuffer("SESSIONID=").append(this.sessionId).toString();
            GameScreen.logDebug();
            return;
          case 9204:
            return;
          case 9205:
            GameScreen.sleepTime = stream.readByte();
            GameScreen.instance.useSleep = stream.readByte() == 0;
            new StringBuffer("SLEEP=").append(GameScreen.sleepTime).append(", USE=")
                .append(GameScreen.instance.useSleep).toString();
            GameScreen.logDebug();
            return;
          case 9206: {
            ByteArrayOutputStream out;
            // Reply fields in order: channel id as int, then the player's base speed and attrs[5]
            // as bytes.
            GameConnection.writeInt(out = beginPacket(9206), GameScreen.channelId);
            GameConnection.writeByte(out, GameScreen.player.baseSpeed);
            GameConnection.writeByte(out, GameScreen.player.attrs[5]);
            sendPacket(out);
            return;
          }
          case 9207: {
            // Reply fields in order: client name, a fixed device string, a fixed version string
            // and the build number as int.
            ByteArrayOutputStream out = beginPacket(9207);
            writeString(out, GameScreen.clientName);
            writeString(out, "Nokia/6300");
            writeString(out, "1.50");
            GameConnection.writeInt(out, GameScreen.buildNumber);
            sendPacket(out);
            return;
          }
          case 9208: {
            // For each requested path the client loads the resource, checksums all its bytes and
            // writes path, length and checksum. The count byte echoes the server's count; a path
            // whose load or checksum throws prints the stack trace and writes nothing.
            byte count = stream.readByte();
            ByteArrayOutputStream out;
            GameConnection.writeByte(out = beginPacket(9208), count);
            for (int n = 0; n < count; n++) {
              try {
                String path;
                byte[] data;
                long checksum = Checksum.compute(data = Resources.load(path = stream.readUTF()), 0, data.length);
                writeString(out, path);
                GameConnection.writeInt(out, data.length);
                GameConnection.writeLong(out, checksum);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            sendPacket(out);
            return;
          }
          default:
            break;
        }
        return;
      }
      // Reached only from 2001 and 2005: a session id and a refresh flag; the server list is
      // requested only when the flag is true.
      GameScreen.session.sessionId = stream.readUTF();
      boolean refresh = stream.readBoolean();
      SceneState.pendingText = "\u83b7\u53d6\u670d\u52a1\u5668\u5217\u8868";
      if (refresh) {
        this.requestServerList();
      }
    } catch (Throwable thrown) {
      // rethrow lets checked exceptions leave this method, which declares none, without wrapping
      // them.
      throw rethrow(thrown);
    }
  }

  /**
   * Guild-related sub-messages chosen by a leading byte: 21 reads id and name, 22 a list of cached
   * names, 23 rank and title; other codes read nothing more.
   */
  private void handleAuth(DataInputStream stream) throws IOException {
    switch (stream.readByte()) {
      case 21:
        game.guildInfo.guildId = stream.readInt();
        game.guildInfo.guildName = stream.readUTF();
        return;
      case 22: {
        byte count = stream.readByte();
        // The names array is reused when its length matches the count, otherwise replaced; every
        // entry is then overwritten from the stream.
        if (GameScreen.instance.cachedNames == null || GameScreen.instance.cachedNames.length != count) {
          GameScreen.instance.cachedNames = new String[count];
        }
        for (int n = 0; n < count; n++) {
          GameScreen.instance.cachedNames[n] = stream.readUTF();
          new StringBuffer("size:").append(GameScreen.instance.cachedNames[n]).append(",").append(count).toString();
          GameScreen.logDebug();
        }
        break;
      }
      case 23:
        game.guildInfo.guildRank = stream.readInt();
        game.guildInfo.guildTitle = stream.readUTF();
        return;
      default:
        break;
    }
  }

  /**
   * Processes at most 15 queued frames per call, oldest first, removing each from the head of
   * incoming; with 20 queued, 15 are handled and 5 wait for the next call. While skipFrames is
   * positive and sendCount is under sendLimit, a call only decrements skipFrames.
   */
  public final void step() throws IOException {
    if (GameScreen.skipFrames > 0 && GameScreen.sendCount < GameScreen.sendLimit) {
      GameScreen.skipFrames--;
      return;
    }
    if (this.incoming.isEmpty()) {
      return;
    }
    int limit = this.incoming.size() > 15 ? 15 : this.incoming.size();
    for (int index = 0; index < limit && this.incoming.size() > 0; index++) {
      Object entry;
      // A null entry is simply removed at the bottom of the loop.
      if ((entry = this.incoming.elementAt(0)) != null) {
        ByteArrayInputStream bytes = new ByteArrayInputStream((byte[]) entry);
        DataInputStream in;
        // Frame layout: a packet count, then per packet an unsigned short type, a mode byte that
        // is 0 for binary, for text packets a short plus title and text strings, and finally an
        // unsigned short body length followed by that many bytes.
        short packetCount = (in = new DataInputStream(bytes)).readShort();
        for (int n = 0; n < packetCount; n++) {
          int type;
          // Only types 1 to 32766 are parsed; for any other type nothing further of that entry is
          // read.
          if ((type = in.readUnsignedShort()) > 0 && type < 32767) {
            boolean binary = in.readByte() == 0;
            String title = "";
            String text = "";
            if (!binary) {
              try {
                in.readShort();
                title = in.readUTF();
                text = in.readUTF();
                // A text packet arriving in state 1 returns to server selection when serverPrefix
                // does not start with the session's user name.
                if (GameScreen.gameState == 1 && !GameScreen.serverPrefix.startsWith(GameScreen.session.userName)) {
                  GameScreen screen = GameScreen.instance;
                  GameScreen.resetToServer();
                }
              } catch (Exception e) {
                e.printStackTrace();
                handleTextPacket(type,
                    new StringBuffer("\u6307\u4ee4").append(type).append("\u51fa\u9519:").append(e.getMessage())
                        .toString(),
                    e.getMessage(), true);
                break;
              }
            }
            byte[] body = null;
            int length;
            // A length of zero leaves body null, so a binary packet without a body is never
            // dispatched.
            if ((length = in.readUnsignedShort()) > 0) {
              body = new byte[length];
              in.readFully(body);
            }
            if (!binary) {
              handleTextPacket(type, title, text, false);
            } else if (body != null) {
              ByteArrayInputStream bodyBytes = new ByteArrayInputStream(body);
              DataInputStream bodyIn = new DataInputStream(bodyBytes);
              try {
                // Closing a ByteArrayInputStream has no effect, so in.close() after each packet
                // does not stop the outer loop from reading the frame's next packet.
                handlePacket(type, bodyIn);
              } catch (Exception e) {
                try {
                  bodyIn.close();
                  bodyBytes.close();
                  in.close();
                  continue;
                } catch (Exception closeError) {
                  continue;
                }
              } catch (Throwable e) {
                try {
                  bodyIn.close();
                  bodyBytes.close();
                  in.close();
                  if (this.incoming.size() > 0) {
                    this.incoming.removeElementAt(0);
                  }
                } catch (Exception closeError) {
                }
                throw e;
              }
              try {
                bodyIn.close();
                bodyBytes.close();
                in.close();
              } catch (Exception e) {
              }
            }
          }
        }
      }
      // The head frame is removed once its packets are processed or abandoned.
      if (this.incoming.size() > 0) {
        this.incoming.removeElementAt(0);
      }
    }
  }

  /**
   * Fills lists 0 and 1 from the stream with eight fields per item: id, name, slot, description,
   * count, level, quality and state. List 2 is then rebuilt from GameTexts without reading the
   * stream.
   */
  private void readStorage(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    game.screenMode = 1;
    for (int list = 0; list < 2; list++) {
      game.slotLists[list].removeAllElements();
      // The count is a signed byte, so at most 127 items per list are read.
      byte count = stream.readByte();
      for (int n = 0; n < count; n++) {
        Item item = new Item();
        item.value = stream.readShort();
        item.name = stream.readUTF();
        item.slot = stream.readShort();
        item.description = stream.readUTF();
        item.count = stream.readShort();
        item.level = stream.readByte();
        item.quality = stream.readByte();
        item.state = stream.readByte();
        game.slotLists[list].addElement(item);
      }
    }
    game.slotLists[2].removeAllElements();
    // List 2 gets one entry per GameTexts.entryValues element after the first: with four values it
    // holds items 1 to 3, item n+1 taking entryTexts[n] and quality entryValues[n+1].
    for (int n = 0; n < GameTexts.entryValues.length - 1; n++) {
      Item item;
      (item = new Item()).value = n + 1;
      item.name = GameTexts.entryTexts[n][0];
      item.description = GameTexts.entryTexts[n][1];
      item.level = 0;
      item.quality = GameTexts.entryValues[n + 1];
      item.state = 2;
      game.slotLists[2].addElement(item);
    }
  }

  /**
   * Reads a counted run of key views, each prefixed by its index, then a mode byte; unless the
   * mode is -1 it becomes screenMode and a quest id follows.
   */
  private void readKeyViews(DataInputStream stream) throws IOException {
    byte count = stream.readByte();
    for (int n = 0; n < count; n++) {
      readKeyView(stream.readByte(), stream);
    }
    byte mode;
    if ((mode = stream.readByte()) != -1) {
      game.screenMode = mode;
      game.questId = stream.readInt();
    }
  }

  /**
   * Reads one key slot at index, which must be below the length of every key array. Outside states
   * 39 and 300 the texts array is grown to 16. In state 39 the name and text are read but
   * discarded, keeping stored values. Field order: type, two bytes, id, name, text, icon id, flag,
   * x, y, a byte and a short.
   */
  private void readKeyView(int index, DataInputStream stream) throws IOException {
    if (GameScreen.gameState != 39 && GameScreen.gameState != 300
        && (game.keyTexts == null || game.keyTexts.length < 16)) {
      game.keyTexts = new String[16];
    }
    GameScreen.waiting = false;
    if (GameScreen.gameState == 40) {
      game.screenMode = 2;
    }
    game.keyTypes[index] = stream.readByte();
    game.keyA[index] = stream.readByte();
    game.keyB[index] = stream.readByte();
    game.keyIds[index] = stream.readShort();
    if (GameScreen.gameState != 39) {
      game.keyNames[index] = stream.readUTF();
      game.keyTexts[index] = stream.readUTF();
    } else {
      stream.readUTF();
      stream.readUTF();
    }
    game.keyCooldown[index] = GameScreen.loadIcon(stream.readShort());
    SkillUpdate skill;
    // Type 4 keys with a positive id take their delay from the player's skill of that id, looked
    // up by decimal string; otherwise keyDelay keeps its old value.
    if (game.keyIds[index] > 0 && game.keyTypes[index] == 4
        && (skill = (SkillUpdate) GameScreen.player.skills.get(new StringBuffer().append(game.keyIds[index]).toString())) != null) {
      game.keyDelay[index] = skill.delay;
    }
    game.keyFlagsB[index] = stream.readByte();
    game.keyX[index] = stream.readShort();
    game.keyY[index] = stream.readShort();
    game.keyC[index] = stream.readByte();
    game.keyZ[index] = stream.readShort();
    new StringBuffer("RecvKeyView, i=").append(index).append(", ").append(game.keyTypes[index]).append(",")
        .append(game.keyNames[index]).append(", ").append(game.keyA[index]).append(", ").append(game.keyB[index])
        .append(",\u51b7\u5374\u65f6\u95f4 ").append(game.keyCooldown[index]).toString();
    GameScreen.logDebug();
  }

  /**
   * Replaces safePoints with count pairs of shorts; a count of zero leaves an empty array.
   */
  private void readSafePoints(DataInputStream stream) throws IOException {
    byte count = stream.readByte();
    game.safePoints = new short[count][2];
    for (int n = 0; n < count; n++) {
      game.safePoints[n][0] = stream.readShort();
      game.safePoints[n][1] = stream.readShort();
      new StringBuffer("\u5b89\u5168\u70b9: ").append(n).append(" , ").append(game.safePoints[n][0]).append("-")
          .append(game.safePoints[n][1]).toString();
      GameScreen.logDebug();
    }
  }

  /**
   * Reads the selected role index and the role list, sizing the arrays to the count and passing
   * count and selection to Random2 before the entries are read. Only the first three entries are
   * read from the stream; with a count of four the fourth stays null or zero. Ends in state 9.
   */
  private void readRoles(DataInputStream stream) throws IOException {
    GameScreen.session.roleIndex = stream.readByte();
    byte count = stream.readByte();
    game.roleNames = new String[count];
    game.roleJobs = new byte[count];
    game.roleLevels = new byte[count];
    game.roleIds = new short[count];
    Random2.slotCount = count;
    Random2.slotIndex = GameScreen.session.roleIndex;
    Random2.prepareSlots();
    for (int n = 0; n < count; n++) {
      if (n < 3) {
        game.roleNames[n] = stream.readUTF();
        game.roleJobs[n] = stream.readByte();
        game.roleLevels[n] = stream.readByte();
        game.roleIds[n] = stream.readShort();
        new StringBuffer("\u89d2\u8272\u5217\u8868:  ").append(game.roleNames[n]).append(",").append(game.roleJobs[n])
            .append(", ").append(game.roleLevels[n]).append(",").toString();
        GameScreen.logDebug();
      }
    }
    game.changeState(9);
  }

  /**
   * Reads 19 shorts into statValues, two ints and two labels; statShorts is reset to eight zeros,
   * not read.
   */
  private void readConfig(DataInputStream stream) throws IOException {
    game.statValues = new int[19];
    game.statShorts = new short[8];
    for (int n = 0; n < 19; n++) {
      game.statValues[n] = stream.readShort();
    }
    game.statInts = new int[2];
    for (int n = 0; n < 2; n++) {
      game.statInts[n] = stream.readInt();
    }
    game.statLabelA = stream.readUTF();
    game.statLabelB = stream.readUTF();
  }

  /**
   * Reads six ints into statValues, resets statShorts to three zeros and opens state 46.
   */
  private void readStatsGroup(DataInputStream stream) throws IOException {
    game.statValues = new int[6];
    game.statShorts = new short[3];
    for (int n = 0; n < 6; n++) {
      game.statValues[n] = stream.readInt();
    }
    game.changeState(46);
  }

  /**
   * Reads count tabs as size then name, then one flag per GameTexts category plus one; that flag
   * count comes from the local table, not the stream, so both sides must agree on it. Opens state
   * 320.
   */
  private void readItemTypes(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    byte count = stream.readByte();
    game.tabFlags = new byte[GameTexts.categories.length + 1];
    game.tabNames = new String[count];
    game.tabSizes = new short[count];
    for (int n = 0; n < count; n++) {
      game.tabSizes[n] = stream.readShort();
      game.tabNames[n] = stream.readUTF();
    }
    for (int n = 0; n < game.tabFlags.length; n++) {
      game.tabFlags[n] = stream.readByte();
    }
    game.changeState(320);
  }

  /**
   * Second phase of entering a map. Sub-code 0 places the player, reads monster kinds, monsters,
   * NPCs and map effects, then sends map change 1; sub-code 1 may refresh the screen and ask for
   * map data.
   */
  private void readMapLoad(DataInputStream stream) throws IOException {
    switch (stream.readByte()) {
      case 0: {
        SceneState.pendingText = "\u52a0\u8f7d\u573a\u666f\u4fe1\u606f...";
        if (GameScreen.player != null) {
          // offsetX holds a cell index: x is its column centre and y the bottom of its row. With
          // offsetX 25, 10 columns and soundVolume 16, x = 5*16 + 8 = 88 and y = 2*16 + 16 = 48.
          if (GameScreen.map.offsetX > 0) {
            short x = (short) (GameScreen.map.offsetX % GameScreen.map.cols * GameMIDlet.soundVolume
                + (GameMIDlet.soundVolume >> 1));
            short y = (short) (GameScreen.map.offsetX / GameScreen.map.cols * GameMIDlet.soundVolume
                + GameMIDlet.soundVolume);
            GameScreen.player.setPos(x, y);
            GameScreen.player.updateCamera();
          }
          // A failed route restart exits to the menu; a success finishes the scene.
          if (!GameScreen.player.restartRoute()) {
            game.exitToMenu();
          } else {
            SceneState.finishScene();
          }
        }
        GameScreen.map.ready = false;
        byte kindCount = stream.readByte();
        game.allocateMonsters(kindCount);
        for (int n = 0; n < kindCount; n++) {
          Monster.monsterIds[n] = stream.readShort();
          // Offsets below 1 are raised to 1.
          Monster.monsterOffsets[n] = (byte) Math.max(1, stream.readByte());
          Monster.monsterNames[n] = stream.readUTF();
          Monster.monsterSpeeds[n] = stream.readShort();
          Monster.monsterWidths[n] = stream.readShort();
          Monster.monsterHeights[n] = stream.readShort();
          new StringBuffer().append(Monster.monsterNames[n]).append(":  ").append(Monster.monsterSpeeds[n]).append(":")
              .append(Monster.monsterHeights[n]).toString();
          GameScreen.logDebug();
        }
        byte monsterCount = stream.readByte();
        new StringBuffer("\u602a\uff1a ").append(kindCount).append(", ").append(monsterCount).toString();
        GameScreen.logDebug();
        Monster.monsters = new Monster[monsterCount];
        for (byte n = 0; n < monsterCount; n++) {
          Monster.monsters[n] = new Monster();
          short monsterId = stream.readShort();
          short x = (short) (stream.readByte() * GameMIDlet.soundVolume);
          short y = (short) (stream.readByte() * GameMIDlet.soundVolume);
          // Each monster is matched to its kind by id; the first match spawns it and stores the id
          // in baseX. A monster without a matching kind is created but not spawned. Its status
          // follows in the same body and is read either way.
          for (byte kind = 0; kind < Monster.monsterIds.length; kind++) {
            if (monsterId == Monster.monsterIds[kind]) {
              Monster.monsters[n].spawn(n, kind, x, y);
              Monster.monsters[n].baseX = monsterId;
              break;
            }
          }
          readMonsterInfo(stream);
        }
        byte npcCount;
        // Each Npc reads its own fields from the stream in its constructor, which fixes their wire
        // order.
        GameScreen.npcs = new Npc[npcCount = stream.readByte()];
        new StringBuffer("\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u52a0\u8f7dNPC\u6570\u636e\u3002\u3002\u3002\u3002\u3002\u3002\u3002")
            .append(npcCount).toString();
        GameScreen.logDebug();
        for (byte n = 0; n < npcCount; n++) {
          GameScreen.npcs[n] = new Npc(stream, n);
        }
        byte effectCount = stream.readByte();
        // Each effect is two shorts and one byte, stored as a row of three shorts.
        GameScreen.map.effects = new short[effectCount][3];
        for (int n = 0; n < effectCount; n++) {
          GameScreen.map.effects[n][0] = stream.readShort();
          GameScreen.map.effects[n][1] = stream.readShort();
          GameScreen.map.effects[n][2] = (short) stream.readByte();
        }
        // Effects are always consumed from the stream but dropped when canPlay is false.
        if (!GameScreen.canPlay()) {
          GameScreen.map.effects = null;
        }
        SceneState.active = true;
        GameScreen.session.sendMapChange((byte) 1);
        break;
      }
      case 1:
        // On a random one-in-two roll the screen is refreshed, and if no map data is held yet a
        // 4200 request with a 0 byte is sent.
        if (Random2.nextInt(2) == 0) {
          GameScreen.refreshScreen();
          if (GameScreen.mapData == null) {
            ByteArrayOutputStream out = GameScreen.session.beginPacket(4200);
            GameClient session = GameScreen.session;
            GameConnection.writeByte(out, 0);
            GameScreen.session.sendPacket(out);
            return;
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads a bonus and count skills; the array is replaced only when its length differs. Each item
   * goes to index slot - 1, so slots are 1-based and must lie between 1 and the count. Item.count
   * holds the skill level. Opens state 45 if not already there.
   */
  private void readSkills(DataInputStream stream) throws IOException {
    game.cardBonus = stream.readShort();
    byte count = stream.readByte();
    if (game.skillItems == null || game.skillItems.length != count) {
      game.skillItems = new Item[count];
    }
    for (int n = 0; n < count; n++) {
      Item item = new Item();
      item.value = stream.readShort();
      item.name = stream.readUTF();
      item.level = 4;
      item.quality = stream.readByte();
      item.count = (short) stream.readByte();
      item.slot = (short) stream.readByte();
      System.out.println(new StringBuffer("\u6280\u80fd: id=").append(item.value).append(", name=").append(item.name)
          .append(", level=").append(item.count).append(", grid=").append(item.slot).toString());
      game.skillItems[item.slot - 1] = item;
    }
    if (GameScreen.gameState != 45) {
      game.changeState(45);
    }
  }

  /**
   * In state 60 the text replaces the description of the first list 0 item with the given id,
   * searching from element 1 so element 0 is never matched, and shows a choice; in other states
   * the text is shown as an untitled choice.
   */
  private void readChatMode(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    int itemId = stream.readInt();
    String text = stream.readUTF();
    switch (GameScreen.gameState) {
      case 60:
        for (int n = 0; n < GameScreen.instance.slotLists[0].size() - 1; n++) {
          Item item;
          if ((item = (Item) GameScreen.instance.slotLists[0].elementAt(n + 1)).value == itemId) {
            item.description = text;
            game.showChoice("Thay \u0111\u1ed5i", item.description);
            return;
          }
        }
        return;
      default:
        game.showChoice(null, text);
        break;
    }
  }

  /**
   * Shows a server view chosen by mode after clearing the previous view state. Modes 0, 3 and 6
   * update the last chat entry, falling through to a plain notice when there is none; 1 and 4 read
   * a key and text for a choice; 2 and 12 fill list 0 and the view flags and open state 28; others
   * show a notice.
   */
  private void readView(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    byte mode = stream.readByte();
    String title = stream.readUTF();
    String text = stream.readUTF();
    game.clearViewState();
    switch (mode) {
      case 0:
      case 3:
      case 6:
        if (GameScreen.lastChat != null) {
          GameScreen.lastChat.description = text;
          game.showChoice(game.viewKey, GameScreen.lastChat.description);
          break;
        }
      default:
        game.showNotice(title, text);
        break;
      case 1:
        game.viewKey = stream.readUTF();
        game.viewText = stream.readUTF();
        game.showChoice(game.viewKey, text);
        break;
      case 2:
      case 12: {
        game.viewKey = title;
        game.statLabelB = text;
        game.slotLists[0].removeAllElements();
        byte count = stream.readByte();
        // Entries rejected by readFull are stored as null, keeping list positions in the server's
        // order.
        for (int n = 0; n < count; n++) {
          Item item;
          if (!(item = new Item()).readFull(stream)) {
            item = null;
          }
          game.slotLists[0].addElement(item);
        }
        // The flag count is the existing viewFlags length, so that array must match what the
        // server sends.
        for (int n = 0; n < game.viewFlags.length; n++) {
          game.viewFlags[n] = stream.readByte();
        }
        GameScreen.refreshView();
        game.changeState(28);
        break;
      }
      case 4:
        game.viewKey = stream.readUTF();
        game.viewText = stream.readUTF();
        game.showChoice(game.viewKey, text);
        try {
          // Mode 4 also parses the title as an int; a non-numeric title leaves viewIndex
          // unchanged.
          game.viewIndex = Integer.parseInt(title);
          break;
        } catch (Exception e) {
          break;
        }
    }
    new StringBuffer("\u6536\u5230VIEW: ").append(title).append(": ").append(text).toString();
    GameScreen.logDebug();
  }

  /**
   * Rebuilds list 0 with five fields per entry; the index of the entry whose value equals the
   * player's attrs[6] goes to UiPainter.frameCount. Capacity, money, page, battle stats, player
   * stats and two UI bytes follow in that order, then state 60 opens.
   */
  private void readBagList(DataInputStream stream) throws IOException {
    game.slotLists[0].removeAllElements();
    byte count = stream.readByte();
    for (int n = 0; n < count; n++) {
      Item item;
      (item = new Item()).value = stream.readByte();
      item.level = 1;
      item.quality = stream.readByte();
      item.name = stream.readUTF();
      item.state = stream.readByte();
      item.type = stream.readByte();
      game.slotLists[0].addElement(item);
      if (item.value == GameScreen.player.attrs[6]) {
        UiPainter.frameCount = n;
      }
    }
    game.bagCapacity = stream.readShort();
    game.bagMoney = stream.readInt();
    game.bagPage = stream.readByte();
    readBattleStats(stream);
    readPlayerStats(stream);
    UiPainter.state = stream.readByte();
    UiPainter.dirty = stream.readByte() == 1;
    if (GameScreen.gameState != 60) {
      game.changeState(60);
    }
  }

  /**
   * Replaces battleStats with nine shorts, then reads power and rank; also clears waiting.
   */
  private void readBattleStats(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    game.battleStats = new short[9];
    for (int n = 0; n < 9; n++) {
      game.battleStats[n] = stream.readShort();
    }
    game.battlePower = stream.readInt();
    game.battleRank = stream.readByte();
  }

  /**
   * Reads two full items into fresh trade slots, then forge level, cost, a short kept as decimal
   * text, and four stat point bytes.
   */
  private void readPlayerStats(DataInputStream stream) throws IOException {
    game.tradeSlots = new Item[2];
    for (int n = 0; n < 2; n++) {
      game.tradeSlots[n] = new Item();
      game.tradeSlots[n].readFull(stream);
    }
    game.forgeLevel = stream.readByte();
    game.forgeCost = stream.readInt();
    game.forgeText = new StringBuffer().append(stream.readShort()).toString();
    game.statPoint1 = stream.readByte();
    game.statPoint2 = stream.readByte();
    game.statPoint3 = stream.readByte();
    game.statPoint4 = stream.readByte();
  }

  /**
   * Clears lists 0 to 2 while reading one card level per list, then reads each list's items as id
   * byte, name and price. Opens state 59.
   */
  private void readSkillSlots(DataInputStream stream) throws IOException {
    game.cardLevels = new byte[3];
    for (int list = 0; list < 3; list++) {
      game.slotLists[list].removeAllElements();
      game.cardLevels[list] = stream.readByte();
    }
    for (int list = 0; list < 3; list++) {
      byte count = stream.readByte();
      for (int n = 0; n < count; n++) {
        Item item;
        (item = new Item()).value = stream.readByte();
        item.name = stream.readUTF();
        item.price = stream.readShort();
        game.slotLists[list].addElement(item);
      }
    }
    if (GameScreen.gameState != 59) {
      game.changeState(59);
    }
  }

  /**
   * Replaces task titles and texts with count pairs.
   */
  private void readStoryTasks(DataInputStream stream) throws IOException {
    byte count = stream.readByte();
    game.taskTitles = new String[count];
    game.taskTexts = new String[count];
    for (int n = 0; n < count; n++) {
      game.taskTitles[n] = stream.readUTF();
      game.taskTexts[n] = stream.readUTF();
      new StringBuffer("\u6f2b\u6e38\u4efb\u52a1\uff1a ").append(n).append(": ").append(game.taskTitles[n]).append(", ")
          .append(game.taskTexts[n]).toString();
      GameScreen.logDebug();
    }
  }

  /**
   * Stores quest id and step, then offers count options; a title equal to the fixed marker literal
   * is passed as null.
   */
  private void readMapInfo(DataInputStream stream) throws IOException {
    game.questId = stream.readInt();
    game.questStep = stream.readInt();
    String title = stream.readUTF();
    byte count;
    String[] options = new String[count = stream.readByte()];
    for (int n = 0; n < count; n++) {
      options[n] = stream.readUTF();
    }
    game.showOptions(title.equals("\u65e0") ? null : title, options);
  }

  /**
   * Rebuilds list 0 from full items, storing null for empty ones, and shows it under viewKey.
   */
  private void readSlotCollection2(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    game.slotLists[0].removeAllElements();
    // The count is unsigned here, allowing up to 255 entries.
    int count = stream.readUnsignedByte();
    for (int n = 0; n < count; n++) {
      Item item;
      if (!(item = new Item()).readFull(stream)) {
        item = null;
      }
      game.slotLists[0].addElement(item);
    }
    game.showList(game.viewKey, game.slotLists[0]);
    GameScreen.logDebug();
  }

  /**
   * Rebuilds lists 0 and 1; slotCounts counts only non-null entries, so three entries with one
   * empty give a count of 2. Opens state 44.
   */
  private void readTradeSlots(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    for (int list = 0; list < 2; list++) {
      game.slotLists[list].removeAllElements();
      game.slotCounts[list] = 0;
      int count = stream.readUnsignedByte();
      for (int n = 0; n < count; n++) {
        Item item;
        if (!(item = new Item()).readFull(stream)) {
          item = null;
        } else {
          game.slotCounts[list]++;
        }
        game.slotLists[list].addElement(item);
      }
    }
    if (GameScreen.gameState != 44) {
      game.changeState(44);
    }
  }

  /**
   * On status 1, moves the list 0 item at the cursor index into the first null position of list 1
   * and leaves null at its old place; remove then insert keeps both list sizes unchanged.
   */
  private void readSlotMove2(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    if (stream.readByte() != 1) {
      return;
    }
    // The cursor index is UiPainter.menuColumns * cellMargin + menuRows; with 2, 5 and 3 it is 13.
    int index = UiPainter.menuColumns * UiPainter.cellMargin + UiPainter.menuRows;
    Item item;
    if ((item = (Item) game.slotLists[0].elementAt(index)) == null) {
      return;
    }
    for (int n = 0; n < game.slotLists[1].size(); n++) {
      if (game.slotLists[1].elementAt(n) == null) {
        game.slotLists[1].removeElementAt(n);
        game.slotLists[1].insertElementAt(item, n);
        break;
      }
    }
    game.slotLists[0].removeElementAt(index);
    game.slotLists[0].insertElementAt(null, index);
  }

  /**
   * Rebuilds list 0 from count full items, keeping every item object whatever readFull returns,
   * and opens state 54.
   */
  private void readTradeConfirm(DataInputStream stream) throws IOException {
    byte count = stream.readByte();
    game.slotLists[0].removeAllElements();
    for (int n = 0; n < count; n++) {
      Item item;
      (item = new Item()).readFull(stream);
      game.slotLists[0].addElement(item);
    }
    game.changeState(54);
  }

  /**
   * Reads the selected item, two trade slot items and forge details, resets forgeStep and
   * forgeDone, then puts the selected item in place of the first list 0 entry with the same value.
   */
  private void readTradeBegin(DataInputStream stream) throws IOException {
    game.selectedItem = new Item();
    game.selectedItem.readFull(stream);
    game.tradeSlots = new Item[2];
    for (int n = 0; n < 2; n++) {
      game.tradeSlots[n] = new Item();
      game.tradeSlots[n].readFull(stream);
    }
    game.forgeStep = 0;
    game.forgeLevel = stream.readByte();
    game.forgeCost = stream.readInt();
    game.forgeText = stream.readUTF();
    game.forgeNote = stream.readUTF();
    game.forgeRate = stream.readShort();
    game.forgeDone = false;
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == game.selectedItem.value) {
        Item.setAt(game.slotLists[0], n, game.selectedItem);
        return;
      }
    }
  }

  /**
   * Reads the selected item and three skill items; an item with value 0 becomes null and carries
   * no description, otherwise a description string follows it, so the wire layout depends on each
   * value. Three card levels and an int bonus come last.
   */
  private void readTradeSlots2(DataInputStream stream) throws IOException {
    game.selectedItem = new Item();
    game.selectedItem.readFull(stream);
    game.skillItems = new Item[3];
    for (int n = 0; n < 3; n++) {
      game.skillItems[n] = new Item();
      game.skillItems[n].readFull(stream);
      if (game.skillItems[n].value == 0) {
        game.skillItems[n] = null;
      } else {
        game.skillItems[n].description = stream.readUTF();
      }
    }
    game.cardLevels = new byte[3];
    for (int n = 0; n < 3; n++) {
      game.cardLevels[n] = stream.readByte();
    }
    game.cardBonus = stream.readInt();
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == game.selectedItem.value) {
        Item.setAt(game.slotLists[0], n, item);
        return;
      }
    }
  }

  /**
   * Reads the selected and extra items, a count and three names, in that order.
   */
  private void readExtra(DataInputStream stream) throws IOException {
    game.selectedItem = new Item();
    game.selectedItem.readFull(stream);
    game.extraItem = new Item();
    game.extraItem.readFull(stream);
    game.extraCount = stream.readInt();
    game.extraNames = new String[3];
    for (int n = 0; n < 3; n++) {
      game.extraNames[n] = stream.readUTF();
    }
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == game.selectedItem.value) {
        Item.setAt(game.slotLists[0], n, item);
        return;
      }
    }
  }

  /**
   * Reads the selected item, a counted gem list, the gem count and kind, and counted names.
   */
  private void readGemList(DataInputStream stream) throws IOException {
    game.selectedItem = new Item();
    game.selectedItem.readFull(stream);
    byte count = stream.readByte();
    game.gemItems = new Item[count];
    for (int n = 0; n < count; n++) {
      game.gemItems[n] = new Item();
      game.gemItems[n].readFull(stream);
    }
    game.gemCount = stream.readInt();
    game.gemKind = stream.readByte();
    byte nameCount = stream.readByte();
    game.gemNames = new String[nameCount];
    for (int n = 0; n < nameCount; n++) {
      game.gemNames[n] = stream.readUTF();
    }
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == game.selectedItem.value) {
        Item.setAt(game.slotLists[0], n, item);
        return;
      }
    }
  }

  /**
   * Reads the selected item and a count, clearing secondItem.
   */
  private void readSecondItem(DataInputStream stream) throws IOException {
    game.selectedItem = new Item();
    game.selectedItem.readFull(stream);
    game.secondItem = null;
    game.secondCount = stream.readInt();
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == game.selectedItem.value) {
        Item.setAt(game.slotLists[0], n, item);
      }
    }
  }

  /**
   * Reads position, count and list 0 items in partial form, then the soul entries. soulNames
   * always has five slots preset to a default text, so soulCount must not exceed five. A soul id
   * of 0 carries no further fields and leaves that slot at its defaults. Opens state 80.
   */
  private void readSceneInfo(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    game.slotLists[0].removeAllElements();
    game.soulX = stream.readShort();
    game.soulY = stream.readShort();
    game.soulCount = stream.readByte();
    byte count = stream.readByte();
    for (int n = 0; n < count; n++) {
      Item item;
      if (!(item = new Item()).readPartial(stream)) {
        item = null;
      }
      game.slotLists[0].addElement(item);
    }
    byte soulCount = stream.readByte();
    game.soulIds = new long[soulCount];
    game.soulNames = new String[5];
    for (int n = 0; n < 5; n++) {
      game.soulNames[n] = "Kh\u00f4ng";
    }
    game.soulEquipped = new boolean[soulCount];
    game.soulLevels = new byte[soulCount];
    game.soulTexts = new String[soulCount];
    game.soulItems = new Item[soulCount][];
    for (byte soul = 0; soul < soulCount; soul++) {
      game.soulIds[soul] = stream.readLong();
      new StringBuffer("\u9b42\u5668ID:  ").append(game.soulIds[soul]).toString();
      GameScreen.logDebug();
      if (game.soulIds[soul] != 0L) {
        game.soulNames[soul] = stream.readUTF();
        game.soulEquipped[soul] = stream.readByte() == 1;
        game.soulLevels[soul] = stream.readByte();
        game.soulTexts[soul] = stream.readUTF();
        byte itemCount = stream.readByte();
        game.soulItems[soul] = new Item[itemCount];
        for (int n = 0; n < itemCount; n++) {
          game.soulItems[soul][n] = new Item();
          if (!game.soulItems[soul][n].readPartial(stream)) {
            game.soulItems[soul][n] = null;
          }
        }
      }
    }
    if (GameScreen.gameState != 80) {
      game.changeState(80);
    }
  }

  /**
   * Mirror of readSlotMove2: on status 1 the list 1 item at the cursor index goes to the first
   * null in list 0, and its old slot becomes null.
   */
  private void readSlotMoveBack(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    if (stream.readByte() != 1) {
      return;
    }
    int index = UiPainter.menuColumns * UiPainter.cellMargin + UiPainter.menuRows;
    Item item;
    if ((item = (Item) game.slotLists[1].elementAt(index)) == null) {
      return;
    }
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      if (game.slotLists[0].elementAt(n) == null) {
        Item.setAt(game.slotLists[0], n, item);
        break;
      }
    }
    Item.setAt(game.slotLists[1], index, null);
  }

  /**
   * Same layout as readTradeSlots but opens state 300; 6001 and 8243 set storageMode to 0 and 1
   * before calling.
   */
  private void readStorageList(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    for (int list = 0; list < 2; list++) {
      game.slotLists[list].removeAllElements();
      game.slotCounts[list] = 0;
      int count = stream.readUnsignedByte();
      new StringBuffer().append(list).append(" \u4ed3\u5e93\u6570\u91cf :  ").append(count).toString();
      GameScreen.logDebug();
      for (int n = 0; n < count; n++) {
        Item item;
        if (!(item = new Item()).readFull(stream)) {
          item = null;
        } else {
          game.slotCounts[list]++;
        }
        game.slotLists[list].addElement(item);
      }
    }
    if (GameScreen.gameState != 300) {
      game.changeState(300);
    }
  }

  /**
   * Moves the first list 0 item with the given id into the given list 1 slot, leaving null behind,
   * and counts one more item in list 1; without a match nothing changes.
   */
  private void readSlotEvent(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    int itemId = stream.readInt();
    short slot = stream.readShort();
    for (int n = 0; n < game.slotLists[0].size(); n++) {
      Item item;
      if ((item = Item.getFromVector(game.slotLists[0], n)) != null && item.value == itemId) {
        Item.setAt(game.slotLists[0], n, null);
        Item.setAt(game.slotLists[1], slot, item);
        game.slotCounts[1]++;
        return;
      }
    }
  }

  /**
   * Side 0 refills list 1 and side 1 refills list 0; any other side, or a count of zero, leaves
   * both lists untouched.
   */
  private void readBagSlots(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    byte side;
    int count;
    if (((side = stream.readByte()) == 0 || side == 1) && (count = stream.readUnsignedByte()) > 0) {
      game.slotLists[1 - side].removeAllElements();
      game.slotCounts[1 - side] = 0;
      for (int n = 0; n < count; n++) {
        Item item;
        if (!(item = new Item()).readFull(stream)) {
          item = null;
        } else {
          game.slotCounts[1 - side]++;
        }
        game.slotLists[1 - side].addElement(item);
      }
    }
  }

  /**
   * Reads nine shorts, then exactly 18 entries for each of lists 0 to 2. A value of 0 marks an
   * empty entry with no further fields; others carry name, quality and type. Opens state 214.
   */
  private void readViewStates(DataInputStream stream) throws IOException {
    game.statValues = new int[9];
    for (int n = 0; n < 9; n++) {
      game.statValues[n] = stream.readShort();
    }
    for (int list = 0; list < 3; list++) {
      game.slotLists[list].removeAllElements();
      for (int n = 0; n < 18; n++) {
        Item item = new Item();
        item.value = stream.readInt();
        boolean present;
        if (item.value == 0) {
          present = false;
        } else {
          item.name = stream.readUTF();
          item.quality = stream.readByte();
          item.type = stream.readByte();
          item.level = 1;
          item.state = 2;
          new StringBuffer().append(item.name).append(": ").append(item.description).toString();
          GameScreen.logDebug();
          present = true;
        }
        if (!present) {
          item = null;
        }
        game.slotLists[list].addElement(item);
      }
    }
    if (GameScreen.gameState != 214) {
      game.changeState(214);
    }
  }

  /**
   * Reads owner and kind, then count compact items into list 0; a following count of -1 leaves
   * list 1 as it was, otherwise list 1 is rebuilt with full items. Opens state 39.
   */
  private void readInventory(DataInputStream stream) throws IOException {
    game.screenMode = 0;
    game.bagOwner = stream.readInt();
    game.bagKind = stream.readByte();
    short count = stream.readShort();
    game.slotLists[0].removeAllElements();
    for (int n = 0; n < count; n++) {
      Item item;
      (item = new Item()).readCompact(stream);
      game.slotLists[0].addElement(item);
    }
    byte extraCount;
    if ((extraCount = stream.readByte()) != -1) {
      game.slotLists[1].removeAllElements();
      for (int n = 0; n < extraCount; n++) {
        Item item;
        (item = new Item()).readFull(stream);
        game.slotLists[1].addElement(item);
      }
    }
    if (GameScreen.gameState != 39) {
      game.changeState(39);
    }
  }

  /**
   * Like readInventory, but an owner of -1 skips the list 0 section and the screen state is not
   * changed.
   */
  private void readInventoryPartial(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    if (stream.readInt() != -1) {
      stream.readByte();
      short count = stream.readShort();
      game.slotLists[0].removeAllElements();
      for (int n = 0; n < count; n++) {
        Item item;
        (item = new Item()).readCompact(stream);
        game.slotLists[0].addElement(item);
      }
    }
    byte extraCount;
    if ((extraCount = stream.readByte()) != -1) {
      game.slotLists[1].removeAllElements();
      for (int n = 0; n < extraCount; n++) {
        Item item;
        (item = new Item()).readFull(stream);
        game.slotLists[1].addElement(item);
      }
    }
  }

  /**
   * Finds the list 1 item at the given slot; a positive remaining value replaces its count and
   * zero or less removes it. Only the first match is touched.
   */
  private void readSkillCooldown(DataInputStream stream) throws IOException {
    short slot = stream.readShort();
    short remaining = stream.readShort();
    for (int n = 0; n < game.slotLists[1].size(); n++) {
      Item item;
      if ((item = (Item) game.slotLists[1].elementAt(n)).slot == slot) {
        if (remaining > 0) {
          item.count = remaining;
          return;
        }
        game.slotLists[1].removeElementAt(n);
        return;
      }
    }
  }

  /**
   * Records the trade partner, rebuilds list 0 and opens state 35, the state message 2302 checks
   * when a partner dies.
   */
  private void readTradeObject(DataInputStream stream) throws IOException {
    game.tradeTarget = stream.readInt();
    byte count = stream.readByte();
    game.slotLists[0].removeAllElements();
    for (int n = 0; n < count; n++) {
      Item item;
      (item = new Item()).readFull(stream);
      game.slotLists[0].addElement(item);
    }
    game.changeState(35);
    new StringBuffer("\u4ea4\u6613\u5bf9\u8c61ID:   ").append(game.tradeTarget).toString();
    GameScreen.logDebug();
  }

  /**
   * tradeStatus packs two digits: ones digit 1 carries values and items for slots 0 and 1, tens
   * digit 1 for slots 2 and 3. With 11 both are read, with 1 only the first pair and slots 2 and 3
   * are cleared, with 10 only the second pair. The tens test holds only for 10 to 19.
   */
  private void readTradeLock(DataInputStream stream) throws IOException {
    GameScreen.waiting = false;
    game.tradeStatus = stream.readByte();
    new StringBuffer("view.tradeLock:   ").append(game.tradeStatus).toString();
    GameScreen.logDebug();
    if (game.tradeStatus % 10 == 1) {
      game.tradeValues[0] = stream.readInt();
      game.tradeValues[1] = stream.readInt();
      for (int n = 0; n < 2; n++) {
        Item item;
        // A slot keeps its old item when readFull reports none.
        if ((item = new Item()).readFull(stream)) {
          game.tradeSlots[n] = item;
        }
      }
    }
    if (game.tradeStatus / 10 == 1) {
      game.tradeValues[2] = stream.readInt();
      game.tradeValues[3] = stream.readInt();
      for (int n = 2; n < 4; n++) {
        Item item;
        if ((item = new Item()).readFull(stream)) {
          game.tradeSlots[n] = item;
        }
      }
      return;
    }
    game.tradeValues[2] = 0;
    game.tradeValues[3] = 0;
    for (int n = 2; n < 4; n++) {
      game.tradeSlots[n] = null;
    }
  }

  /**
   * The short packs the monster index in bits 0 to 6, with a cleared bit 15 meaning visible and a
   * cleared bit 14 meaning alive; 0x4003 gives index 3, visible, not alive. All fields are read
   * before the lookup, so an unknown monster still consumes them.
   */
  private static void readMonsterInfo(DataInputStream stream) throws IOException {
    short raw;
    byte index = (byte) ((raw = stream.readShort()) & 0x7f);
    boolean visible = (raw >> 15 & 1) == 0;
    boolean alive = (raw >> 14 & 1) == 0;
    byte hitState = stream.readByte();
    byte hitKind = stream.readByte();
    String label = stream.readUTF();
    Monster monster;
    if ((monster = GameScreen.findMonster((int) index)) != null) {
      monster.setHitState(hitState, visible, alive, hitKind);
      monster.label = label;
    }
    new StringBuffer("\u602a: ").append(index).append(",,").append(visible).append(",").append(alive).append(",")
        .append(hitState).append(",").append(hitKind).append(",").append(label).toString();
    GameScreen.logDebug();
  }

  /**
   * Reads one state byte for each NPC with the id whose state is 1; NPCs in other states read
   * nothing, and nothing is read while no NPCs are loaded.
   */
  private static void readNpcMove(DataInputStream stream) throws IOException {
    if (GameScreen.npcs == null) {
      return;
    }
    short actorId = stream.readShort();
    for (int n = 0; n < GameScreen.npcs.length; n++) {
      if (actorId == GameScreen.npcs[n].actorId && GameScreen.npcs[n].state == 1) {
        GameScreen.npcs[n].state = stream.readByte();
      }
    }
  }

  /**
   * Sets the kind on every NPC matching each id; nothing is read while no NPCs are loaded.
   */
  private static void readNpcRemove(DataInputStream stream) throws IOException {
    if (GameScreen.npcs == null) {
      return;
    }
    byte count = stream.readByte();
    for (int n = 0; n < count; n++) {
      short actorId = stream.readShort();
      byte kind = stream.readByte();
      for (int k = 0; k < GameScreen.npcs.length; k++) {
        if (actorId == GameScreen.npcs[k].actorId) {
          GameScreen.npcs[k].kind = kind;
        }
      }
    }
  }

  /**
   * Updates one field of another player chosen by the field code; an unknown player returns before
   * the value is read. Code 0 consumes one byte; code 8 reads one byte per attrs entry.
   */
  private static void readItemEffect(DataInputStream stream) throws IOException {
    byte field = stream.readByte();
    int actorId = stream.readInt();
    Player2 other;
    if ((other = (Player2) GameScreen.actors.get(new StringBuffer().append(actorId).toString())) == null) {
      return;
    }
    switch (field) {
      case 0:
        stream.readByte();
        break;
      case 2:
        other.title = stream.readUTF();
        return;
      case 3:
        other.guild = stream.readUTF();
        return;
      case 8:
        for (int n = 0; n < other.attrs.length; n++) {
          other.attrs[n] = stream.readByte();
        }
        return;
      case 11:
        other.label = stream.readUTF();
        return;
      case 13:
        other.baseSpeed = stream.readByte();
        return;
      case 14:
        other.combo = stream.readByte();
        return;
      default:
        break;
    }
  }

  /**
   * Updates one part of the local player or account, chosen by the leading byte; codes without a
   * case read nothing more.
   */
  private void readMiscData(DataInputStream stream) throws IOException {
    switch (stream.readByte()) {
      case 0:
        GameScreen.player.readStats(stream);
        return;
      case 1:
        // Currency values arrive in the order gold, silver, coupon, bonus, point.
        game.gold = stream.readInt();
        game.silver = stream.readInt();
        game.coupon = stream.readInt();
        game.bonus = stream.readInt();
        game.point = stream.readInt();
        new StringBuffer("\u91d1\u94b1\u6570\uff1a").append(game.gold).append(", ").append(game.coupon).append(", ")
            .append(game.bonus).append(", ").append(game.point).toString();
        GameScreen.logDebug();
        return;
      case 2: {
        String title = stream.readUTF();
        GameScreen.player.setTitle(title);
        return;
      }
      case 3: {
        String guild = stream.readUTF();
        GameScreen.player.setGuild(guild);
        return;
      }
      case 4:
        GameScreen.player.expPercent = stream.readByte();
        new StringBuffer("exp_cur:  ").append(GameScreen.player.expPercent).toString();
        GameScreen.logDebug();
        return;
      case 5: {
        // Column and row indices become pixel centres through TileMap.centerOfIndex; the camera
        // follows and the map is marked not ready.
        short x = TileMap.centerOfIndex(stream.readByte());
        short y = TileMap.centerOfIndex(stream.readByte());
        GameScreen.player.setPos(x, y);
        GameScreen.player.updateCamera();
        GameScreen.map.ready = false;
        return;
      }
      case 6:
        return;
      case 7:
        GameScreen.player.experience = stream.readInt();
        return;
      case 8:
        for (int n = 0; n < GameScreen.player.attrs.length; n++) {
          GameScreen.player.attrs[n] = stream.readByte();
        }
        return;
      case 11:
        GameScreen.player.label = stream.readUTF();
        return;
      case 12:
        Random2.setSeed(stream.readLong());
        return;
      case 13: {
        byte speed = stream.readByte();
        GameScreen.player.baseSpeed = speed;
        return;
      }
      case 14:
        GameScreen.player.combo = stream.readByte();
        return;
      case 15:
        // Unblocks the player and stops its movement.
        GameScreen.player.blocked = false;
        GameScreen.player.stop();
        return;
      case 16:
        GameScreen.player.readSkills(stream);
        return;
      case 17:
        GameScreen.map.tileImage = UiPainter.loadImage(stream.readUTF());
        return;
      case 19: {
        // Fills hint rows, each text wrapped to half the screen width; when canPlay is false a
        // fixed help line is appended before wrapping. The frame counter restarts at 0.
        byte count = stream.readByte();
        game.hintRows = new String[count][];
        for (int n = 0; n < count; n++) {
          String text = stream.readUTF();
          if (!GameScreen.canPlay()) {
            text = new StringBuffer().append(text)
                .append("/n\u1ea4n ph\u00edm \uff03 m\u1edf giao di\u1ec7n gi\u00fap \u0111\u1ee1!")
                .toString();
          }
          game.hintRows[n] = TextUtil.wrapLines(text, GameScreen.screenWidth / 2);
        }
        game.hintCount = stream.readByte();
        game.hintImage = GameScreen.loadIcon(30);
        GameScreen.frameCounter = 0;
        GameScreen.logDebug();
        break;
      }
      case 20: {
        SkillUpdate skill = new SkillUpdate(stream);
        // Skills are stored in player.skills under the decimal text of their id, the key
        // readKeyView uses for type 4 keys.
        GameScreen.player.skills.put(new StringBuffer().append(skill.id).toString(), skill);
        return;
      }
      case 21:
        game.flagOn = stream.readShort() > 0;
        return;
      case 22: {
        CompatControls controls = CompatGlobals.controls;
        return;
      }
      case 23:
        GameScreen.player.blockedX = stream.readShort();
        return;
      default:
        break;
    }
  }

  /**
   * Rebuilds team slots in order. A slot's name, health and icon are refreshed unless its id
   * equals the first id and its stored health is non-zero; data comes from the live actor when it
   * exists with positive health, otherwise it is requested with requestPlayerInfo(9, id).
   * teamIds[0] is overwritten in the first pass, so later slots compare against the new first id.
   */
  private void readTeam(DataInputStream stream) throws IOException {
    game.teamSize = stream.readByte();
    for (int n = 0; n < game.teamSize; n++) {
      int actorId = stream.readInt();
      byte state = stream.readByte();
      if (actorId != game.teamIds[0] || game.teamHp[n] == 0) {
        Player2 member;
        if ((member = (Player2) GameScreen.actors.get(new StringBuffer().append(actorId).toString())) != null
            && member.health > 0) {
          game.teamNames[n] = member.displayName;
          game.teamHp[n] = member.health;
          game.teamIcons[n] = (byte) Actor.jobIcon(member.attrs[0]);
        } else {
          GameScreen.session.requestPlayerInfo(9, actorId);
        }
      }
      game.teamIds[n] = actorId;
      game.teamStates[n] = state;
    }
  }

  /**
   * Handles the login answer. Right after registration it saves the credentials from message 2005,
   * shows them, clears the flag and reads nothing. Otherwise a non-zero status byte shows the
   * failure text with result 0; zero saves the typed credentials, selects the first server whose
   * state is 0 and shows the text with result 1.
   */
  private void handleLogin(DataInputStream stream) {
    try {
      if (GameConnection.justRegistered) {
        Random2.account = accountName.trim();
        Random2.password = password.trim();
        Random2.remember = true;
        GameScreen.loginPending = false;
        game.showMessage(new StringBuffer("\u8bf7\u4fdd\u7ba1\u597d\u8d26\u53f7\u5bc6\u7801\uff0c\u8d26\u53f7\u4e3a\uff1a")
            .append(accountName).append(";\u5bc6\u7801\u4e3a\uff1a").append(password).toString());
        GameConnection.justRegistered = false;
        return;
      }
      GameScreen.waiting = true;
      if (stream.readByte() != 0) {
        String message = stream.readUTF();
        game.loginForm.result = 0;
        game.showDialog(message, (byte) 11);
        return;
      }
      String message = stream.readUTF();
      Random2.account = game.loginForm.accountField.getString().trim();
      Random2.password = game.loginForm.passwordField.getString().trim();
      Random2.remember = true;
      // serverIndex keeps its old value when no server has state 0.
      if (GameScreen.serverStates != null && GameScreen.serverStates.length > 0) {
        for (byte n = 0; n < GameScreen.serverStates.length; n++) {
          if (GameScreen.serverStates[n] == 0) {
            Random2.serverIndex = n;
            break;
          }
        }
      }
      GameScreen.loginPending = false;
      game.loginForm.result = 1;
      game.showDialog(message, (byte) 11);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Reads the system clock and discards the value; runs once from the static initializer.
   */
  public static void touchClock() {
    System.currentTimeMillis();
  }

  public static void clearState() {
  }

  /**
   * Throws its argument unchanged; the unchecked cast lets a checked exception pass without a
   * throws clause, and the RuntimeException return type lets callers write throw rethrow(x) so the
   * compiler sees that path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
