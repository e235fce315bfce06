/*
 * Turns batches of server messages into changes to the client's shared game state. The
 * NetworkClient base queues raw batches in `incoming`; onTick takes up to 15 of them per call,
 * splits each into messages, and sends text messages to notifyCommand and binary bodies to
 * handleMessage. handleMessage switches on the message code and either reads the body inline or
 * passes the same DataInputStream to a private reader. Each reader writes into static holders such
 * as GameScreen, Scene, Painter, Monster and SaveSettings, or into the `game` object, and often
 * ends by calling game.setState. Every reader must take fields in exactly the order the server
 * wrote them, because several readers are chained on one stream. A few codes reply at once through
 * newPacket, the write helpers and flushPacket.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;

import unnamed.Static;

import app.holder.ControlsHolder;
import app.holder.SettingsEvent;
import app.state.Controls;
import app.state.Globals;

public final class GamePacketHandler extends NetworkClient
{
  /**
   * Hold the credentials carried by a 2005 message until handleLoginResult copies them into
   * SaveSettings on the handshake path. Both start as empty strings, so the trim() calls there
   * never meet null.
   */
  private String accountName = "";
  private String password = "";

  static
  {
    Static.regClass(16);
    cinitclone();
  }

  /**
   * Only the address reaches the superclass, with port 0. Code 1000 can later point the client at
   * another server through setAddress.
   */
  public GamePacketHandler(String address, int port, int mode)
  {
    super(address, 0);
  }

  /**
   * Handles one message whose body is already isolated in `stream` by onTick, so a case that reads
   * too little or too much affects only this message. The method is synchronized on this client
   * instance. Unknown codes reach the default branch and return without reading. Any Throwable,
   * including checked IOExceptions from the reads, is rethrown unchecked through rethrow, and
   * onTick's handlers catch it.
   */
  private synchronized void handleMessage(int code, DataInputStream stream)
  {
    try
    {
      if (code != 9104)
      {
        new StringBuffer("\u5ba2\u6237\u7aef\u6536\u5230\u4fe1\u606f:   ").append(code).toString();
        GameScreen.noop();
      }
      // Every handled code, including 9104, updates the last-command and packet counters before
      // the switch runs.
      GameScreen.lastCommand = code;
      GameScreen.packetCount++;
      switch (code)
      {
      case 1000:
      {
        // A redirect message carries the new address and a ticket string, and both are read before
        // the old connection is torn down.
        String address = stream.readUTF();
        String ticket = stream.readUTF();
        try
        {
          // The socket is closed, the reader thread stopped and both queues emptied, so messages
          // and packets still queued for the old connection are dropped. Because all the steps sit
          // in one try with an empty catch, a failure in any of them still lets the redirect go
          // on.
          if (socket != null)
            ((Connection) socket).close();
          socket = null;
          stopThread();
          if (this.incoming != null)
            this.incoming.removeAllElements();
          if (this.outgoing != null)
            this.outgoing.removeAllElements();
        }
        catch (Exception ex)
        {
        }
        setAddress(address);
        // The client waits 100 ms after switching address before it builds the first packet for
        // the new server.
        NetworkClient.sleepQuietly(100L);
        ByteArrayOutputStream packet = newPacket(2206);
        // The payload is a text command: the prefix "S:12100&" followed by the ticket. Its form
        // matches the "S:1..." replies built in case 2603.
        writeString(packet, new StringBuffer("S:12100&").append(ticket).toString());
        flushPacket(packet);
        return;
      }
      case 2000:
        handleLoginResult(stream);
        return;
      case 2005:
        // The credentials are stored here, and then control falls through into 2001. A 2005 body
        // therefore carries two strings in front of the usual 2001 fields: player name, then a
        // server flag.
        GameScreen.waiting = true;
        this.accountName = stream.readUTF();
        this.password = stream.readUTF();
        // continues with the server list request below
      case 2001:
      {
        GameScreen.client.playerName = stream.readUTF();
        boolean hasServers = stream.readBoolean();
        Scene.label = "\u83b7\u53d6\u670d\u52a1\u5668\u5217\u8868";
        // The hello is sent only when the server reports that it has servers. Otherwise only the
        // player name and the scene label change.
        if (hasServers)
          sendHello();
        return;
      }
      case 2002:
        game.setState(1);
        return;
      case 2004:
      case 2101:
      case 2102:
        new StringBuffer("---- \u6210\u529f-----").append(code).toString();
        GameScreen.noop();
        // Codes 2004, 2101 and 2102 share one handler: a plain type-0 dialog with the server's
        // text, then Scene.leave to close any loading scene.
        game.showDialog(stream.readUTF(), (byte) 0);
        Scene.leave();
        return;
      case 2007:
        Globals.label = stream.readUTF();
        new StringBuffer("SID=").append(Globals.label).toString();
        GameScreen.noop();
        return;
      case 2100:
        loadRoleList(stream);
        return;
      case 2104:
        Scene.label = "\u0110ang t\u1ea3i th\u00f4ng tin ng\u01b0\u1eddi ch\u01a1i";
        this.playerName = stream.readUTF();
        GameScreen.player.loadPlayer(stream);
        GameScreen.instance.prepareWorld();
        return;
      case 2107:
        loadPlayerStats(stream);
        return;
      case 2112:
        GameScreen.player.loadAppearance(stream, true);
        return;
      case 2130:
      case 2135:
        GameScreen.waiting = false;
        // Both codes read a short into game.serverCount, clear the waiting flag and drop the
        // hero's current target.
        game.serverCount = stream.readShort();
        Hero.clearTarget();
        return;
      case 2134:
        loadShopItems(stream);
        return;
      case 2139:
        loadSafePoints(stream);
        return;
      case 2153:
        GameScreen.player.loadAppearance(stream, false);
        return;
      case 2161:
        // Unlike 2206, this case does not create game.menuScreen first, so it depends on a menu
        // screen already existing. The new MenuScreen is hung off it as `parent` and filled from
        // the stream.
        game.menuScreen.parent = new MenuScreen();
        game.menuScreen.parent.loadFrom(game, stream);
        GameScreen.waiting = false;
        return;
      case 2162:
        Painter.tipText = stream.readUTF();
        Painter.tipX = stream.readShort();
        Painter.tipY = stream.readShort();
        Painter.tipArrowX = stream.readShort();
        return;
      case 2200:
      case 3005:
      {
        // Map change. The scene is entered and the old map is unloaded and reset before any field
        // is read, so nothing from the previous map survives. The wire order is: int map id, UTF
        // background text, byte loginStep, long permission bits, short cellSpan, one skipped byte,
        // byte initialized flag, short startTile, byte layer index and UTF welcome text.
        Scene.enter(true);
        GameScreen.inGame = true;
        Scene.label = "T\u1ea3i b\u1ea3n \u0111\u1ed3...";
        game.unloadMap();
        GameScreen.map.reset();
        GameScreen.currentMap = stream.readInt();
        new StringBuffer("\u63a5\u6536\u5230\u7684\u5730\u56fe\uff1a ").append(GameScreen.currentMap).toString();
        GameScreen.noop();
        GameScreen.background = null;
        GameScreen.map.backImage = Painter.loadTextImage(stream.readUTF());
        GameScreen.loginStep = stream.readByte();
        SaveSettings.setPermissionBits(stream.readLong());
        GameScreen.map.cellSpan = stream.readShort();
        // One byte between cellSpan and the initialized flag is skipped without being stored. The
        // skip must stay, or every later field would shift by one byte.
        stream.skipBytes(1);
        GameScreen.map.initialized = (stream.readByte() == 1);
        GameScreen.map.startTile = stream.readShort();
        GameScreen.map.layerIndex = stream.readByte();
        GameScreen.map.welcomeText = stream.readUTF();
        // Map resources are loaded by the normalized id, not the raw map id. Only when loadMapById
        // succeeds does the client wrap cellSpan and send action 0.
        int imageId = TileMap.normalizeImageId(GameScreen.currentMap);
        if (GameScreen.map.loadMapById(GameScreen.client, imageId, GameMIDlet.mapPath, GameMIDlet.tilePath))
        {
          // cellSpan is reduced modulo the map's cell count. For example, on a 20x15 map there are
          // 300 cells, so a cellSpan of 305 becomes 5.
          GameScreen.map.cellSpan %= GameScreen.map.mapWidth * GameScreen.map.mapHeight;
          GameScreen.client.sendAction((byte) 0);
        }
        return;
      }
      case 2201:
        loadSceneInfo(stream);
        return;
      case 2206:
        // The menu screen is created on first use. previousState is saved before setState(21), so
        // the earlier state is still recorded after the switch.
        if (game.menuScreen == null)
          game.menuScreen = new MenuScreen();
        GameScreen.previousState = GameScreen.gameState;
        game.menuScreen.loadFrom(game, stream);
        game.setState(21);
        GameScreen.noop();
        Scene.leave();
        return;
      case 2209:
        game.menu.readMenu(stream);
        return;
      case 2210:
        loadTradeSlots(stream);
        return;
      case 2213:
        game.menu.readButtons(stream);
        return;
      case 2215:
        loadTradeView(stream);
        return;
      case 2222:
      {
        // A server-requested state change. The waiting flag and the scene are always cleared
        // first. If the requested state is already current, nothing else happens.
        int state = stream.readInt();
        GameScreen.waiting = false;
        Scene.leave();
        if (state == GameScreen.gameState)
          return;
        switch (state)
        {
        // -3 and -2 enter the scene, passing true only for -2. -1 changes nothing. 4 cancels the
        // current action, and 36 opens an empty mail composer. Every other value goes straight to
        // setState.
        case -3:
        case -2:
          Scene.enter(state == -2);
          break;
        case -1:
          break;
        case 4:
          game.cancelAction();
          break;
        case 36:
          game.composeMail("", false);
          break;
        default:
          game.setState(state);
          break;
        }
        new StringBuffer("2222..changeState=").append(state).toString();
        GameScreen.noop();
        return;
      }
      case 2223:
      {
        byte screenId = stream.readByte();
        GameScreen.instance.openScreen(screenId);
        return;
      }
      case 2300:
        GameScreen.player.readSync(stream);
        return;
      case 2301:
        handleMonster(stream);
        return;
      case 2302:
      {
        // Sync of another player: int id, cell x byte, cell y byte, life byte and long status. All
        // of them are read before the own-id check, so the body is fully consumed even when the
        // message is skipped.
        int id = stream.readInt();
        short cellX = (short) stream.readByte();
        short cellY = (short) stream.readByte();
        byte life = stream.readByte();
        long seen = stream.readLong();
        if (id != GameScreen.player.playerId)
        {
          new StringBuffer("\u540c\u6b65\u5176\u4ed6\u73a9\u5bb6\u5bf9\u8c61: ").append(id).append(", ").append(life).append(", ").append(seen).toString();
          GameScreen.noop();
          // Cell coordinates become pixels, and each axis gets an offset from randomInRange(0,
          // tileSize - 1), so several players on one cell land at scattered points. With a tile
          // size of 16, for example, cell (3, 4) has its base at (48, 64) and the offset is added
          // to that.
          short baseX = (short) (cellX * GameMIDlet.tileSize);
          short baseY = (short) (cellY * GameMIDlet.tileSize);
          short x = (short) (baseX + ByteUtil.randomInRange(0, GameMIDlet.tileSize - 1));
          short y = (short) (baseY + ByteUtil.randomInRange(0, GameMIDlet.tileSize - 1));
          Player2 other;
          // getMonster receives the id together with the computed position and status. A null
          // result skips the whole update.
          if ((other = GameScreen.getMonster(id, x, y, seen)) != null)
          {
            // Only a change from alive (health > 0) to dead (life <= 0) calls reinit. If that
            // player is the current trade partner while the state is 35, the trade is also
            // cancelled and a dialog is shown. In every other case the new life value is simply
            // stored.
            if ((other.health > 0) && (life <= 0))
            {
              other.reinit();
              if ((GameScreen.gameState == 35) && (game.tradePartnerId == other.playerId))
              {
                game.cancelAction();
                game.showDialog("\u5bf9\u65b9\u4ea4\u6613\u53d6\u6d88.", (byte) 0);
              }
            }
            else
            {
              other.health = life;
            }
            other.statusFlags = seen;
            other.setTarget(x, y);
          }
        }
        return;
      }
      case 2303:
      {
        int mapId;
        // Switch-point objects are read only when the message is for the map now loaded. For any
        // other map the rest of the body is ignored.
        if ((mapId = stream.readInt()) == GameScreen.currentMap)
          GameScreen.map.readObjects(stream);
        new StringBuffer("\u5207\u6362\u70b9\uff1a ").append(mapId).append(", ").append(GameScreen.currentMap).append(", ").append(GameScreen.map.objectCells).toString();
        GameScreen.noop();
        return;
      }
      case 2304:
        handleNpcAttrs(stream);
        return;
      case 2306:
        loadRepoList(stream);
        return;
      case 2307:
        handleGameData(stream);
        return;
      case 2308:
      {
        GameScreen.waiting = false;
        short raw;
        // One byte packs two values: the id in the low 7 bits and a state in bit 7. For example,
        // raw 0x85 is read as -123; -123 & 0x7F gives id 5, and (-123 >> 7) & 1 gives state 1.
        byte itemId = (byte) ((raw = (short) stream.readByte()) & 0x7F);
        byte state = (byte) (raw >> 7 & 0x1);
        ItemSlot slot;
        // getNpc receives whether the state is 0, and the returned slot's flag is set to the
        // decoded state.
        if ((slot = GameScreen.getNpc(itemId, state == 0)) != null)
          slot.flag = state;
        new StringBuffer("\u91c7\u96c6\u7269:  ").append(itemId).append(", ").append(state).toString();
        GameScreen.noop();
        return;
      }
      case 2309:
        handleItemAttr(stream);
        return;
      case 2310:
        Monster.parseUpdate(stream);
        return;
      case 2402:
      {
        int id;
        if ((id = stream.readInt()) != GameScreen.player.playerId)
        {
          new StringBuffer("REMOVE PLAYER...").append(id).toString();
          GameScreen.noop();
          // monsterTable is keyed by the decimal string form of the player id. Cases 2503 and
          // 2502's player branch, handleItemAttr and loadRepoList use the same key form. The
          // client's own id is never removed.
          GameScreen.monsterTable.remove(new StringBuffer().append(id).toString());
        }
        return;
      }
      case 2502:
      {
        byte kind = stream.readByte();
        int id = stream.readInt();
        // Kind 2 addresses a monster by array index. The monster is loaded only when the array
        // exists, the index is below its length and the monster is still alive. If any check
        // fails, the update fields are left unread. Any other kind loads another player through
        // getMonster with a zero position and status, and the own id is skipped.
        if (kind == 2)
        {
          if ((Monster.monsters != null) && (id < Monster.monsters.length))
          {
            Unit unit;
            if (((unit = Monster.monsters[id]) != null) && (unit.health > 0))
              unit.load(stream);
            // This break leaves the outer switch, and the method then returns after it.
            break;
          }
        }
        else if (id != GameScreen.player.playerId)
        {
          Player2 other;
          (other = GameScreen.getMonster(id, 0, 0, 0L)).load(stream);
        }
        return;
      }
      case 2503:
      {
        byte kind = stream.readByte();
        int id = stream.readInt();
        byte effect = stream.readByte();
        short value = stream.readShort();
        int marker = stream.readInt();
        Unit unit = null;
        // Kind 0, or the client's own id, targets the local player. Kind 1 looks up another player
        // by id string, and any other kind indexes the monster array. An unknown id leaves unit
        // null, and nothing is applied.
        if ((kind != 0) && (id != GameScreen.player.playerId))
        {
          if (kind == 1)
            unit = (Player2) GameScreen.monsterTable.get(new StringBuffer().append(id).toString());
          else if ((Monster.monsters != null) && (id < Monster.monsters.length))
            unit = Monster.monsters[id];
        }
        else
        {
          unit = GameScreen.player;
        }
        if (unit != null)
        {
          // Effect 6 is never added as an effect, but a positive marker is still spawned for it.
          if (effect != 6)
            unit.addEffect(effect, (int) value);
          if (marker > 0)
            unit.spawnMarker(marker);
        }
        return;
      }
      case 2600:
        loadChatInfo(stream);
        return;
      case 2601:
        game.chatManager.receive(stream);
        return;
      case 2602:
      {
        String text = stream.readUTF();
        game.showDialog(text, (byte) 0);
        return;
      }
      case 2603:
      {
        game.requestId = stream.readInt();
        game.requestCode = stream.readInt();
        String question = stream.readUTF();
        // This condition is true exactly when Globals.paused equals canCancel(): paused while
        // cancel is possible, or not paused while it is not. In that case the question is answered
        // automatically with "S:1" + code + "&3&" + id. For example, code 3103 and id 7 give
        // "S:13103&3&7".
        if (Globals.paused ? GameScreen.midlet.canCancel() : !GameScreen.midlet.canCancel())
        {
          send(this, new StringBuffer("S:1").append(game.requestCode).append("&3").append("&").append(game.requestId).toString());
          GameScreen.waiting = false;
        }
        else if (GameScreen.gameState == 4)
        {
          game.showDialog(question, (byte) 3);
        }
        else if ((GameScreen.gameState == 35) && (game.requestCode == 3103))
        {
          game.showDialog(question, (byte) 2);
        }
        else if (GameScreen.gameState == 1)
        {
          Scene.leave();
          game.showDialog(question, (byte) 2);
        }
        else
        {
          send(this, new StringBuffer("S:1").append(game.requestCode).append("&3").append("&").append(game.requestId).toString());
          GameScreen.waiting = false;
        }
        new StringBuffer("\u63d0\u95ee\u662f\u5426\uff1a   ").append(question).toString();
        GameScreen.noop();
        return;
      }
      case 2604:
      {
        GameScreen.waiting = false;
        // The pending input text is cleared before the notice is read. Kind 0 shows a notice with
        // true and kind 2 with false; kind 1 opens a talk dialog without a title. Other kinds show
        // nothing.
        game.inputText = "";
        byte kind = stream.readByte();
        String text = stream.readUTF();
        switch (kind)
        {
        case 0:
          game.showNotice(text, true);
          return;
        case 1:
          game.showTalkDialog(null, text);
          break;
        case 2:
          game.showNotice(text, false);
          return;
        default:
          break;
        }
        return;
      }
      case 2605:
        loadTradeObject(stream);
        return;
      case 2606:
        handleQuestDialog(stream);
        return;
      case 2607:
      {
        // Unlike 2603, the request id here comes from a single byte. The int that follows is the
        // dialog type, cast to byte for showDialog.
        game.requestId = stream.readByte();
        game.requestArg = stream.readUTF();
        game.requestCode = stream.readInt();
        int type = stream.readInt();
        String text = stream.readUTF();
        game.showDialog(text, (byte) type);
        new StringBuffer("\u662f\u5426\uff1a ").append(text).append(", ").append(game.requestCode).append(", ").append(game.requestArg).toString();
        GameScreen.noop();
        return;
      }
      case 2608:
        game.verbose = stream.readBoolean();
        return;
      case 2609:
      {
        GameScreen.waiting = false;
        String text = stream.readUTF();
        game.inputText = stream.readUTF();
        game.showDialog(text, (byte) 0);
        return;
      }
      case 2610:
        game.vipLevel = stream.readByte();
        game.dirty = true;
        return;
      case 2611:
      {
        String line = stream.readUTF();
        game.chatManager.lines.addElement(line);
        return;
      }
      case 2713:
        loadQuestList(stream);
        return;
      case 2802:
      {
        GameScreen.waiting = false;
        int id = stream.readInt();
        byte slot = stream.readByte();
        Item item;
        // This applies only in state 44, and only when the item at that slot of list 1 matches
        // both id and slot. The item's value is decremented. At zero or below the slot is emptied
        // and the list-1 count drops by one.
        if ((GameScreen.gameState == 44) && ((item = Item.getFromList(game.itemLists[1], slot)) != null) && (item.id == id) && (item.slot == slot))
        {
          item.value--;
          if (item.value <= 0)
          {
            Item.setAt(game.itemLists[1], slot, null);
            game.itemCounts[1]--;
          }
        }
        return;
      }
      case 2804:
        loadStorage(stream);
        return;
      case 2805:
      {
        GameScreen.waiting = false;
        short slot = stream.readShort();
        // The slot is emptied with setAt, but itemCounts[1] is not changed here.
        Item.setAt(game.itemLists[1], slot, null);
        return;
      }
      case 2806:
      {
        GameScreen.waiting = false;
        short target;
        // A target of -1 ends the message, and nothing more is read. Otherwise the item at
        // `source` in list 1 moves to `target` in list 0, but only if its id matches.
        if ((target = stream.readShort()) != -1)
        {
          int id = stream.readInt();
          short source = stream.readShort();
          Item moved = Item.getFromList(game.itemLists[1], source);
          Item replaced = Item.getFromList(game.itemLists[0], target);
          if ((moved != null) && (moved.id == id))
          {
            // A moved or displaced item in state 1 is set to state 3.
            if (moved.state == 1)
              moved.state = 3;
            Item.setAt(game.itemLists[0], target, moved);
            Item.setAt(game.itemLists[1], source, null);
            // When the target slot was occupied, the displaced item goes to list 1 at an extra
            // short slot read from the stream. The list-1 count stays the same in that case, since
            // one item left and one arrived. Only a move into an empty target slot lowers it.
            if (replaced != null)
            {
              if (replaced.state == 1)
                replaced.state = 3;
              short back = stream.readShort();
              Item.setAt(game.itemLists[1], back, replaced);
              break;
            }
            game.itemCounts[1]--;
          }
        }
        return;
      }
      case 2807:
        removeItem(stream);
        return;
      case 2904:
        game.cancelWithDelay();
        return;
      case 3003:
        return;
      case 3004:
      case 3007:
      case 3016:
        GameScreen.player.loadState(stream);
        return;
      case 3100:
        loadTradeStart(stream);
        return;
      case 3102:
        loadTradeLock(stream);
        return;
      case 3202:
        GameScreen.waiting = false;
        // Fields are read in this order: mailIds[0] byte, mailIds[1] int, two reply strings,
        // mailIds[2] int, then an item. The item is kept only when Item.read reports success.
        game.mailIds = new int[3];
        game.replyLines = new String[2];
        game.mailIds[0] = stream.readByte();
        game.mailIds[1] = stream.readInt();
        game.replyLines[0] = stream.readUTF();
        game.replyLines[1] = stream.readUTF();
        game.mailIds[2] = stream.readInt();
        game.targetItem = new Item();
        if (!game.targetItem.read(stream))
          game.targetItem = null;
        game.setState(37);
        return;
      case 3213:
        GameScreen.waiting = false;
        GameScreen.instance.menuScreen.parent = null;
        // The menu screen's parent is dropped and a new target item is read in its place.
        // Item.read's result is not checked here.
        GameScreen.instance.targetItem = new Item();
        GameScreen.instance.targetItem.read(stream);
        return;
      case 3300:
      case 8261:
        loadInventory(stream);
        return;
      case 3301:
        loadInventoryOptional(stream);
        return;
      case 3302:
        updateItemCount(stream);
        return;
      case 3354:
      {
        String title = stream.readUTF();
        String text = stream.readUTF();
        int value = stream.readInt();
        game.requestCode = stream.readInt();
        game.requestArg = stream.readUTF();
        // The callback code arrives as an int and is narrowed to short. Values outside the short
        // range wrap around.
        game.callbackCode = (short) stream.readInt();
        game.callbackArgs = new String[1];
        game.callbackArgs[0] = stream.readUTF();
        GameScreen.waiting = false;
        game.optionIndex = 0;
        game.dialogMode = 5;
        GameScreen.dialogOpen = true;
        // The dialog fields are set before showNumberInput opens the input with the title, the
        // text and the initial value.
        game.showNumberInput(title, text, value);
        return;
      }
      case 3400:
        GameScreen.waiting = false;
        // A sub-type byte chooses the layout. Sub-type 0 reads a page index, an item list (which
        // switches to state 54) and a tip flag. Sub-types 1 to 5 run five readers in a fixed
        // order, and each of them replaces game.targetItem, so loadSplitInfo's item is the one
        // left at the end.
        switch (stream.readByte())
        {
        case 0:
          Painter.pageIndex = stream.readByte();
          loadItemSlots(stream);
          Painter.tipVisible = (stream.readByte() != 0);
          return;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
          Painter.tipVisible = false;
          loadTradeObjectB(stream);
          loadTradeObjectC(stream);
          loadTradeSlotsB(stream);
          loadTradeOfferFull(stream);
          loadSplitInfo(stream);
          break;
        default:
          break;
        }
        return;
      case 3403:
        loadTradeOfferFull(stream);
        return;
      case 3407:
      case 3409:
        return;
      case 3408:
        loadTradeObjectB(stream);
        return;
      case 3450:
        // infoLines is grown to 16 entries before the key views are read, because loadKeyView
        // writes infoLines by the index it receives.
        if (game.infoLines.length < 16)
          game.infoLines = new String[16];
        loadKeyViews(stream);
        return;
      case 3451:
        loadTradeStateA(stream);
        return;
      case 3452:
      case 3454:
        if (game.infoLines.length < 16)
          game.infoLines = new String[16];
        loadKeyView(stream.readByte(), stream);
        return;
      case 3463:
        loadTradeSlotsB(stream);
        return;
      case 3464:
      case 3465:
        loadTradeObjectC(stream);
        loadItemSlots(stream);
        return;
      case 3480:
      {
        String text;
        // A non-empty text opens a type-2 dialog and switches to state 118. An empty text does
        // nothing.
        if (!(text = stream.readUTF()).equals(""))
        {
          game.showDialog(text, (byte) 2);
          game.setState(118);
          return;
        }
        break;
      }
      case 3521:
        updateSkillLevel(stream);
        return;
      case 3524:
        loadTradeMessage(stream);
        return;
      case 3800:
        SaveSettings.setPermissionBits(stream.readLong());
        game.setState(2);
        return;
      case 4200:
        GameScreen.clearTouch();
        return;
      case 4210:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4211:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4212:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4213:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4214:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4215:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4216:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4220:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 4304:
      {
        Controls controls = Globals.controls;
        // The string is read and discarded.
        stream.readUTF();
        return;
      }
      case 4403:
        loadSlotSwap(stream);
        return;
      case 4404:
        loadCounters(stream);
        return;
      case 4501:
        loadInventoryAll(stream);
        return;
      case 4580:
        loadStats(stream);
        return;
      case 4824:
        game.showDialog(stream.readUTF(), (byte) 0);
        GameScreen.waiting = false;
        return;
      case 5000:
        PacketDispatcher.dispatch(stream);
        return;
      case 5005:
      {
        SettingsEvent event = ControlsHolder.event;
        return;
      }
      case 6001:
        game.tabIndex = 0;
        loadRepository(stream);
        return;
      case 6002:
        moveItemFromRepo(stream);
        return;
      case 6003:
        moveItemToBag(stream);
        return;
      case 6010:
        // Six strings in fixed order fill the input manager: title, first label, extra text, code
        // prefix, initial value and second label. Screen 34 is then opened.
        game.inputManager.title = stream.readUTF();
        game.inputManager.label1 = stream.readUTF();
        game.inputManager.extraText = stream.readUTF();
        game.inputManager.codePrefix = stream.readUTF();
        game.inputManager.initialValue = stream.readUTF();
        game.inputManager.label2 = stream.readUTF();
        game.openScreen((byte) 34);
        return;
      case 6020:
      {
        short targetX = stream.readShort();
        short targetY = stream.readShort();
        // The player's target is set directly, and the camera follows. Clearing bufferValid makes
        // the map buffer invalid.
        GameScreen.player.targetX = targetX;
        GameScreen.player.targetY = targetY;
        GameScreen.player.updateCamera();
        GameScreen.map.bufferValid = false;
        return;
      }
      case 8106:
        handleNpcState(stream);
        return;
      case 8121:
      case 8124:
      case 8126:
      case 8130:
        loadRepoStateB(stream);
        return;
      case 8122:
      {
        long equipped = stream.readLong();
        long removed = stream.readLong();
        // Each stored soul id is compared with both values. The removed id is tested first, so if
        // both values name the same id, that entry ends up inactive.
        for (int i = 0; i < game.soulIds.length; i++)
        {
          if (removed == game.soulIds[i])
            game.soulActive[i] = false;
          else if (equipped == game.soulIds[i])
            game.soulActive[i] = true;
        }
        return;
      }
      case 8125:
      {
        GameScreen.waiting = false;
        int id = stream.readInt();
        // Only the first item in list 0 with the given id is removed. Removing it shortens the
        // list, unlike the setAt calls elsewhere that leave null slots.
        for (int i = 0; i < game.itemLists[0].size(); i++)
        {
          Item item;
          if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == id))
          {
            game.itemLists[0].removeElement(item);
            return;
          }
        }
        return;
      }
      case 8241:
        loadEquipSlots(stream);
        return;
      case 8243:
        game.tabIndex = 1;
        loadRepository(stream);
        return;
      case 8310:
        loadTradeSlotsC(stream);
        break;
      case 9003:
      {
        // The map is unloaded and the session logged out before the server's text is shown.
        game.unloadMap();
        String text = stream.readUTF();
        GameScreen.logout();
        game.showDialog(text, (byte) 0);
        return;
      }
      case 9100:
      {
        // The body is a short length followed by that many bytes, and the whole array goes to
        // DataPatch.apply. A negative length fails when the array is allocated, and the error is
        // rethrown like any other.
        byte[] data = new byte[stream.readShort()];
        stream.readFully(data);
        DataPatch.apply(data);
        return;
      }
      case 9104:
        // Any positive byte sets saveRequested, and zero or a negative byte clears it.
        GameScreen.saveRequested = stream.readByte() > 0;
        return;
      case 9120:
        GameScreen.noop();
        return;
      case 9200:
      {
        byte tag = stream.readByte();
        // The body names a system property, and the reply is packet 9200 with the request's tag
        // byte and that property's value.
        String property = System.getProperty(stream.readUTF());
        ByteArrayOutputStream packet;
        NetworkClient.writeByte(packet = newPacket(9200), tag);
        writeString(packet, property);
        flushPacket(packet);
        return;
      }
      case 9201:
      {
        // Answers whether every listed class can be loaded.
        byte tag = stream.readByte();
        int found = 1;
        int index = 0;
        byte count = stream.readByte();
        // The loop stops at the first class name that cannot be loaded, and the names after it are
        // left unread. For example, with three names where the second is missing, `found` becomes
        // 0 and the third name is never read. The reply carries 1 only if every name loaded or the
        // count was zero or less.
        while (index < count)
        {
          String className = stream.readUTF();
          try
          {
            Class.forName(className);
            index++;
            continue;
          }
          catch (Exception ex)
          {
            found = 0;
          }
          break;
        }
        ByteArrayOutputStream packet;
        NetworkClient.writeByte(packet = newPacket(9201), tag);
        NetworkClient.writeByte(packet, found != 0 ? 1 : 0);
        flushPacket(packet);
        return;
      }
      case 9202:
      {
        byte kind = stream.readByte();
        long memory = 0L;
        // Kind 0 reports total memory and kind 2 reports free memory. Any other kind gets 0, with
        // the kind echoed back.
        switch (kind)
        {
        case 0:
          memory = Runtime.getRuntime().totalMemory();
          break;
        case 2:
          memory = Runtime.getRuntime().freeMemory();
          break;
        default:
          break;
        }
        ByteArrayOutputStream packet;
        NetworkClient.writeByte(packet = newPacket(9202), kind);
        NetworkClient.writeLong(packet, memory);
        flushPacket(packet);
        return;
      }
      case 9203:
        this.playerName = stream.readUTF();
        new StringBuffer("SESSIONID=").append(this.playerName).toString();
        GameScreen.noop();
        return;
      case 9204:
        return;
      case 9205:
        GameScreen.frameDelay = stream.readByte();
        // The second byte chooses the clock: 0 means the calendar clock is used.
        GameScreen.instance.useCalendarClock = stream.readByte() == 0;
        new StringBuffer("SLEEP=").append(GameScreen.frameDelay).append(", USE=").append(GameScreen.instance.useCalendarClock).toString();
        GameScreen.noop();
        return;
      case 9206:
      {
        ByteArrayOutputStream packet;
        // The reply carries the build code, the player's base step and props[5], in that order.
        NetworkClient.writeInt(packet = newPacket(9206), GameScreen.buildCode);
        NetworkClient.writeByte(packet, GameScreen.player.baseStep);
        NetworkClient.writeByte(packet, GameScreen.player.props[5]);
        flushPacket(packet);
        return;
      }
      case 9207:
      {
        // The reply carries the game version, a fixed device string, a fixed "1.50" string and the
        // protocol version.
        ByteArrayOutputStream packet = newPacket(9207);
        writeString(packet, GameScreen.version);
        writeString(packet, "Nokia/6300");
        writeString(packet, "1.50");
        NetworkClient.writeInt(packet, GameScreen.protocolVersion);
        flushPacket(packet);
        return;
      }
      case 9208:
      {
        byte count = stream.readByte();
        ByteArrayOutputStream packet;
        NetworkClient.writeByte(packet = newPacket(9208), count);
        // For each named resource, the reply holds the name, its byte length and a CRC-32 over all
        // its bytes. If loading or checksumming one entry fails, the stack trace is printed and
        // nothing is written for that entry. The reply can then hold fewer entries than the count
        // byte written at its start.
        for (int i = 0; i < count; i++)
        {
          try
          {
            String name;
            byte[] bytes;
            long checksum = ImageBank.crc32(bytes = ResourceUtil.loadResource(name = stream.readUTF()), 0, bytes.length);
            writeString(packet, name);
            NetworkClient.writeInt(packet, bytes.length);
            NetworkClient.writeLong(packet, checksum);
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
        flushPacket(packet);
        return;
      }
      default:
        break;
      }
      return;
    }
    catch (Throwable thrown)
    {
      // rethrow lets checked exceptions such as IOException leave this method without being
      // declared. onTick receives them as ordinary exceptions.
      throw rethrow(thrown);
    }
  }

  private void loadChatInfo(DataInputStream stream)
    throws IOException
  {
    // Sub-type 21 stores a counter and a sender name, and 23 stores a counter and a receiver name.
    // Sub-type 22 replaces the channel names: the array is reallocated only when the count
    // differs, and otherwise it is overwritten in place.
    switch (stream.readByte())
    {
    case 21:
      game.chatManager.histA = stream.readInt();
      game.chatManager.lastSender = stream.readUTF();
      return;
    case 22:
    {
      byte count = stream.readByte();
      if ((GameScreen.instance.channelNames == null) || (GameScreen.instance.channelNames.length != count))
        GameScreen.instance.channelNames = new String[count];
      for (int i = 0; i < count; i++)
      {
        GameScreen.instance.channelNames[i] = stream.readUTF();
        new StringBuffer("size:").append(GameScreen.instance.channelNames[i]).append(",").append(count).toString();
        GameScreen.noop();
      }
      break;
    }
    case 23:
      game.chatManager.histB = stream.readInt();
      game.chatManager.lastReceiver = stream.readUTF();
      return;
    default:
      break;
    }
  }

  /**
   * Called once per tick to drain server input. While progressExtra is positive and progress is
   * still below progressMax, each call uses up one unit of progressExtra and processes nothing. At
   * most 15 batches are handled per call, and each is taken from the front of `incoming` and
   * removed afterwards.
   */
  public final void onTick()
    throws IOException
  {
    if ((GameScreen.progressExtra > 0) && (GameScreen.progress < GameScreen.progressMax))
    {
      GameScreen.progressExtra -= 1;
      return;
    }
    if (this.incoming.isEmpty())
      return;
    // The cap is fixed at the start. The loop also stops early if a handler empties the queue, as
    // code 1000 does.
    int limit = this.incoming.size() > 15 ? 15 : this.incoming.size();
    for (int i = 0; i < limit && this.incoming.size() > 0; i++)
    {
      Object entry;
      if ((entry = this.incoming.elementAt(0)) != null)
      {
        ByteArrayInputStream byteIn = new ByteArrayInputStream((byte[]) entry);
        DataInputStream dataIn;
        // A batch starts with a short message count. Each message then has an unsigned-short code,
        // a marker byte, optional text fields and an unsigned-short length with that many body
        // bytes.
        short count = (dataIn = new DataInputStream(byteIn)).readShort();
        for (int j = 0; j < count; j++)
        {
          int code;
          // Only codes from 1 to 32766 are parsed.
          if (((code = dataIn.readUnsignedShort()) > 0) && (code < 32767))
          {
            // A zero marker means a binary body follows; otherwise the frame carries text.
            boolean binary = dataIn.readByte() == 0;
            String title = "";
            String text = "";
            if (!binary)
            {
              try
              {
                // A text message carries an unused short, then a title and a text. While the state
                // is 1, a server host that the default host does not start with logs the session
                // out.
                dataIn.readShort();
                title = dataIn.readUTF();
                text = dataIn.readUTF();
                if ((GameScreen.gameState == 1) && (!GameScreen.defaultHost.startsWith(GameScreen.client.serverHost)))
                  GameScreen.logout();
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                // If the text fields cannot be read, the command is reported with an error text
                // and the flag true, and the rest of this batch is abandoned.
                notifyCommand(code, new StringBuffer("\u6307\u4ee4").append(code).append("\u51fa\u9519:").append(ex.getMessage()).toString(), ex.getMessage(), true);
                break;
              }
            }
            byte[] body = null;
            int length;
            // The body is read for both kinds of message, so the stream stays aligned with the
            // next message. A length of 0 leaves body null, and a binary message with no body is
            // not dispatched.
            if ((length = dataIn.readUnsignedShort()) > 0)
            {
              body = new byte[length];
              dataIn.readFully(body);
            }
            if (!binary)
            {
              notifyCommand(code, title, text, false);
            }
            else if (body != null)
            {
              ByteArrayInputStream bodyBytes = new ByteArrayInputStream(body);
              DataInputStream bodyIn = new DataInputStream(bodyBytes);
              try
              {
                // handleMessage gets its own stream over just this body. An Exception closes the
                // streams and moves on to the next message. Any other Throwable closes them,
                // removes the batch from the queue so it is not handled again, and is rethrown.
                handleMessage(code, bodyIn);
              }
              catch (Exception ex)
              {
                try
                {
                  bodyIn.close();
                  bodyBytes.close();
                  dataIn.close();
                  continue;
                }
                catch (Exception closeError)
                {
                  continue;
                }
              }
              catch (Throwable thrown)
              {
                try
                {
                  bodyIn.close();
                  bodyBytes.close();
                  dataIn.close();
                  if (this.incoming.size() > 0)
                    this.incoming.removeElementAt(0);
                }
                catch (Exception closeError)
                {
                }
                throw thrown;
              }
              try
              {
                bodyIn.close();
                bodyBytes.close();
                dataIn.close();
              }
              catch (Exception closeError)
              {
              }
            }
          }
        }
      }
      // The batch at the front is removed after processing, including a null entry, so the next
      // pass always looks at index 0.
      if (this.incoming.size() > 0)
        this.incoming.removeElementAt(0);
    }
  }

  /**
   * Fills lists 0 and 1 from the stream. Each item is short id, name, short slot, description,
   * short value, quality byte, level byte and state byte. List 2 is then built locally from
   * GameText and has no wire data.
   */
  private void loadTradeStateA(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    game.shortcutMode = 1;
    for (int i = 0; i < 2; i++)
    {
      game.itemLists[i].removeAllElements();
      byte count = stream.readByte();
      for (int j = 0; j < count; j++)
      {
        Item item = new Item();
        item.id = stream.readShort();
        item.name = stream.readUTF();
        item.slot = stream.readShort();
        item.description = stream.readUTF();
        item.value = stream.readShort();
        item.quality = stream.readByte();
        item.level = stream.readByte();
        item.state = stream.readByte();
        game.itemLists[i].addElement(item);
      }
    }
    game.itemLists[2].removeAllElements();
    // List 2 gets one entry fewer than itemIdCodes, with ids from 1 and levels taken from
    // itemIdCodes starting at index 1. For example, with 5 codes, items 1 to 4 get codes 1 to 4 as
    // levels.
    for (int i = 0; i < GameText.itemIdCodes.length - 1; i++)
    {
      Item item;
      (item = new Item()).id = i + 1;
      item.name = GameText.keyBindingHelp[i][0];
      item.description = GameText.keyBindingHelp[i][1];
      item.quality = 0;
      item.level = GameText.itemIdCodes[i + 1];
      item.state = 2;
      game.itemLists[2].addElement(item);
    }
  }

  /**
   * A count byte precedes the entries, and each entry starts with its slot index byte. A trailing
   * mode byte of -1 ends the message. Any other value sets shortcutMode and is followed by an int
   * request id.
   */
  private void loadKeyViews(DataInputStream stream)
    throws IOException
  {
    byte count = stream.readByte();
    for (int i = 0; i < count; i++)
      loadKeyView(stream.readByte(), stream);
    byte mode;
    if ((mode = stream.readByte()) != -1)
    {
      game.shortcutMode = mode;
      game.requestId = stream.readInt();
    }
  }

  /**
   * Reads one shortcut slot at `index`: type, flag, level, short id, two strings, short cooldown
   * in seconds, icon byte, short cost, short range, target byte and short extra. The options array
   * is allocated at 16 entries unless the state is 39 or 300.
   */
  private void loadKeyView(int index, DataInputStream stream)
    throws IOException
  {
    if ((GameScreen.gameState != 39) && (GameScreen.gameState != 300) && ((game.options == null) || (game.options.length < 16)))
      game.options = new String[16];
    GameScreen.waiting = false;
    if (GameScreen.gameState == 40)
      game.shortcutMode = 2;
    game.shortcutTypes[index] = stream.readByte();
    game.shortcutFlags[index] = stream.readByte();
    game.shortcutLevels[index] = stream.readByte();
    game.shortcutIds[index] = stream.readShort();
    // In state 39 the two strings are read and discarded, so the slot's info and option text are
    // left as they were.
    if (GameScreen.gameState != 39)
    {
      game.infoLines[index] = stream.readUTF();
      game.options[index] = stream.readUTF();
    }
    else
    {
      stream.readUTF();
      stream.readUTF();
    }
    // The cooldown arrives in seconds and is stored in frames through secondsToFrames.
    game.cooldownMax[index] = GameScreen.secondsToFrames(stream.readShort());
    SkillUpdate skill;
    // For a type-4 shortcut whose id matches a known skill, the current cooldown starts at that
    // skill's cost. Skills are keyed by the decimal string of the id, as case 20 of handleGameData
    // stores them.
    if ((game.shortcutIds[index] > 0) && (game.shortcutTypes[index] == 4)
        && ((skill = (SkillUpdate) GameScreen.player.skills.get(new StringBuffer().append(game.shortcutIds[index]).toString())) != null))
      game.cooldowns[index] = skill.cost;
    game.shortcutIcons[index] = stream.readByte();
    game.shortcutCosts[index] = stream.readShort();
    game.shortcutRanges[index] = stream.readShort();
    game.shortcutTargets[index] = stream.readByte();
    game.shortcutExtra[index] = stream.readShort();
    new StringBuffer("RecvKeyView, i=").append(index).append(", ").append(game.shortcutTypes[index]).append(",").append(game.infoLines[index]).append(", ").append(game.shortcutFlags[index]).append(", ").append(game.shortcutLevels[index]).append(",\u51b7\u5374\u65f6\u95f4 ").append(game.cooldownMax[index]).toString();
    GameScreen.noop();
  }

  private void loadSafePoints(DataInputStream stream)
    throws IOException
  {
    byte count = stream.readByte();
    // Each barrier zone is a pair of shorts, and the array is rebuilt at the received count.
    game.barrierZones = new short[count][2];
    for (int i = 0; i < count; i++)
    {
      game.barrierZones[i][0] = stream.readShort();
      game.barrierZones[i][1] = stream.readShort();
      new StringBuffer("\u5b89\u5168\u70b9: ").append(i).append(" , ").append(game.barrierZones[i][0]).append("-").append(game.barrierZones[i][1]).toString();
      GameScreen.noop();
    }
  }

  private void loadRoleList(DataInputStream stream)
    throws IOException
  {
    GameScreen.client.clientLevel = stream.readByte();
    byte count = stream.readByte();
    game.roleNames = new String[count];
    game.roleJobs = new byte[count];
    game.roleLevels = new byte[count];
    game.roleMaps = new short[count];
    // The role count and client level are saved before the roles themselves are read.
    SaveSettings.region = count;
    SaveSettings.rank = GameScreen.client.clientLevel;
    SaveSettings.savePlayer();
    for (int i = 0; i < count; i++)
    {
      // The arrays are sized by the received count, but only the first three entries are read from
      // the stream. Any slots past three stay null or zero.
      if (i < 3)
      {
        game.roleNames[i] = stream.readUTF();
        game.roleJobs[i] = stream.readByte();
        game.roleLevels[i] = stream.readByte();
        game.roleMaps[i] = stream.readShort();
        new StringBuffer("\u89d2\u8272\u5217\u8868:  ").append(game.roleNames[i]).append(",").append(game.roleJobs[i]).append(", ").append(game.roleLevels[i]).append(",").toString();
        GameScreen.noop();
      }
    }
    game.setState(9);
  }

  private void loadPlayerStats(DataInputStream stream)
    throws IOException
  {
    // A fresh pointDeltas array of 8 zeros is created with each update. The stream holds 19 short
    // attributes, 2 int stats and then the guild name and title.
    game.attributes = new int[19];
    game.pointDeltas = new short[8];
    for (int i = 0; i < 19; i++)
      game.attributes[i] = stream.readShort();
    game.stats = new int[2];
    for (int i = 0; i < 2; i++)
      game.stats[i] = stream.readInt();
    game.guildName = stream.readUTF();
    game.guildTitle = stream.readUTF();
  }

  private void loadStats(DataInputStream stream)
    throws IOException
  {
    // Holds 6 int attributes, then switches to state 46. pointDeltas is reset to 3 zeros.
    game.attributes = new int[6];
    game.pointDeltas = new short[3];
    for (int i = 0; i < 6; i++)
      game.attributes[i] = stream.readInt();
    game.setState(46);
  }

  private void loadShopItems(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    byte count = stream.readByte();
    // The choice index array is sized from GameText.recoverActions plus one, not from the wire.
    // That many bytes are read after the id and name pairs.
    game.choiceIndexes = new byte[GameText.recoverActions.length + 1];
    game.nameChoices = new String[count];
    game.callbackIds = new short[count];
    for (int i = 0; i < count; i++)
    {
      game.callbackIds[i] = stream.readShort();
      game.nameChoices[i] = stream.readUTF();
    }
    for (int i = 0; i < game.choiceIndexes.length; i++)
      game.choiceIndexes[i] = stream.readByte();
    game.setState(320);
  }

  private void loadSceneInfo(DataInputStream stream)
    throws IOException
  {
    // Sub-type 0 carries the full scene: player placement, monster types, monsters, NPCs and
    // animation routes, in that order. Sub-type 1 reads nothing more.
    switch (stream.readByte())
    {
    case 0:
    {
      Scene.label = "\u52a0\u8f7d\u573a\u666f\u4fe1\u606f...";
      if (GameScreen.player != null)
      {
        if (GameScreen.map.startTile > 0)
        {
          // The player is placed at the centre of the start tile horizontally and at its lower
          // edge vertically. For example, with a map width of 20 and a tile size of 16, start tile
          // 45 is column 5 and row 2, which gives x = 88 and y = 48.
          short x = (short) (GameScreen.map.startTile % GameScreen.map.mapWidth * GameMIDlet.tileSize + (GameMIDlet.tileSize >> 1));
          short y = (short) (GameScreen.map.startTile / GameScreen.map.mapWidth * GameMIDlet.tileSize + GameMIDlet.tileSize);
          GameScreen.player.setPosition(x, y);
          GameScreen.player.updateCamera();
        }
        // If auto-pathing cannot start, the current action is cancelled. Otherwise the loading
        // scene is left.
        if (!GameScreen.player.startAutoPath())
          game.cancelAction();
        else
          Scene.leave();
      }
      GameScreen.map.bufferValid = false;
      byte typeCount = stream.readByte();
      game.allocateTowers(typeCount);
      for (int i = 0; i < typeCount; i++)
      {
        Monster.typeIds[i] = stream.readShort();
        // A level below 1 from the server is raised to 1.
        Monster.levels[i] = (byte) Math.max(1, stream.readByte());
        Monster.names[i] = stream.readUTF();
        Monster.hps[i] = stream.readShort();
        Monster.widths[i] = stream.readShort();
        Monster.heights[i] = stream.readShort();
        new StringBuffer().append(Monster.names[i]).append(":  ").append(Monster.hps[i]).append(":").append(Monster.heights[i]).toString();
        GameScreen.noop();
      }
      byte monsterCount = stream.readByte();
      new StringBuffer("\u602a\uff1a ").append(typeCount).append(", ").append(monsterCount).toString();
      GameScreen.noop();
      Monster.monsters = new Monster[monsterCount];
      for (byte m = 0; m < monsterCount; m++)
      {
        Monster.monsters[m] = new Monster();
        short typeId = stream.readShort();
        short x = (short) (stream.readByte() * GameMIDlet.tileSize);
        short y = (short) (stream.readByte() * GameMIDlet.tileSize);
        // Each monster's type id is matched against the type table. An unmatched id leaves the
        // monster created but not spawned. Each monster's type block is followed by its state,
        // read by handleMonster.
        for (byte t = 0; t < Monster.typeIds.length; t++)
        {
          if (typeId == Monster.typeIds[t])
          {
            Monster.monsters[m].spawn(m, t, x, y);
            // maxLife receives the type id.
            Monster.monsters[m].maxLife = typeId;
            break;
          }
        }
        handleMonster(stream);
      }
      byte npcCount;
      GameScreen.tiles = new Npc[npcCount = stream.readByte()];
      new StringBuffer("\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u52a0\u8f7dNPC\u6570\u636e\u3002\u3002\u3002\u3002\u3002\u3002\u3002").append(npcCount).toString();
      GameScreen.noop();
      for (byte n = 0; n < npcCount; n++)
        GameScreen.tiles[n] = new Npc(stream, n);
      byte routeCount = stream.readByte();
      GameScreen.map.animationEntries = new short[routeCount][3];
      for (int i = 0; i < routeCount; i++)
      {
        GameScreen.map.animationEntries[i][0] = stream.readShort();
        GameScreen.map.animationEntries[i][1] = stream.readShort();
        GameScreen.map.animationEntries[i][2] = (short) stream.readByte();
      }
      // The route entries are always read, but they are kept only when GameScreen.alwaysFalse()
      // returns true.
      if (!GameScreen.alwaysFalse())
        GameScreen.map.animationEntries = null;
      Scene.active = true;
      // Action 1 is sent once the whole scene has been read.
      GameScreen.client.sendAction((byte) 1);
      break;
    }
    case 1:
      // When permission 2 is 0, touch input is cleared. If no background is loaded either, packet
      // 4200 with a zero byte is sent.
      if (SaveSettings.getPermission(2) == 0)
      {
        GameScreen.clearTouch();
        if (GameScreen.background == null)
        {
          ByteArrayOutputStream packet = GameScreen.client.newPacket(4200);
          NetworkClient.writeByte(packet, 0);
          GameScreen.client.flushPacket(packet);
          return;
        }
      }
      break;
    default:
      break;
    }
  }

  private void updateSkillLevel(DataInputStream stream)
    throws IOException
  {
    game.cost = stream.readShort();
    byte count = stream.readByte();
    // The forge list is reused when its length already matches the count.
    if ((game.forgeList == null) || (game.forgeList.length != count))
      game.forgeList = new Item[count];
    for (int i = 0; i < count; i++)
    {
      Item item = new Item();
      item.id = stream.readShort();
      item.name = stream.readUTF();
      item.quality = 4;
      item.level = stream.readByte();
      item.value = (short) stream.readByte();
      item.slot = (short) stream.readByte();
      System.out.println(new StringBuffer("\u6280\u80fd: id=").append(item.id).append(", name=").append(item.name).append(", level=").append(item.value).append(", grid=").append(item.slot).toString());
      // The slot from the wire is 1-based: slot 1 fills index 0.
      game.forgeList[item.slot - 1] = item;
    }
    if (GameScreen.gameState != 45)
      game.setState(45);
  }

  private void loadTradeMessage(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    int id = stream.readInt();
    String text = stream.readUTF();
    switch (GameScreen.gameState)
    {
    case 60:
      // In state 60 the search starts at list index 1 and skips element 0. The first item with a
      // matching id gets the new description, and it is shown under a fixed title.
      for (int i = 0; i < GameScreen.instance.itemLists[0].size() - 1; i++)
      {
        Item item;
        if ((item = (Item) GameScreen.instance.itemLists[0].elementAt(i + 1)).id == id)
        {
          item.description = text;
          game.showTalkDialog("Thay \u0111\u1ed5i", item.description);
          return;
        }
      }
      return;
    default:
      game.showTalkDialog(null, text);
      break;
    }
  }

  private void loadTradeView(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // The kind byte chooses how the title and text are shown. Kinds 1 and 4 carry two more
    // strings: the dialog title and action. Pending output is flushed before anything is shown.
    byte kind = stream.readByte();
    String title = stream.readUTF();
    String text = stream.readUTF();
    game.flushPending();
    switch (kind)
    {
    case 0:
    case 3:
    case 6:
      // For kinds 0, 3 and 6, a selected item takes the text as its description. Without a
      // selected item these kinds fall through to the buy dialog.
      if (GameScreen.selectedItem != null)
      {
        GameScreen.selectedItem.description = text;
        game.showTalkDialog(game.dialogTitle, GameScreen.selectedItem.description);
        break;
      }
      // without a selected item the view is shown as usual
    default:
      game.showBuyDialog(title, text);
      break;
    case 1:
      game.dialogTitle = stream.readUTF();
      game.dialogAction = stream.readUTF();
      game.showTalkDialog(game.dialogTitle, text);
      break;
    case 2:
    case 12:
    {
      game.dialogTitle = title;
      game.guildTitle = text;
      // Kinds 2 and 12 carry an item list followed by one byte for each avatar part. Items that
      // fail to read are stored as null, which keeps their positions.
      game.itemLists[0].removeAllElements();
      byte count = stream.readByte();
      for (int i = 0; i < count; i++)
      {
        Item item;
        if (!(item = new Item()).read(stream))
          item = null;
        game.itemLists[0].addElement(item);
      }
      for (int i = 0; i < game.avatarParts.length; i++)
        game.avatarParts[i] = stream.readByte();
      GameScreen.alwaysTrue();
      game.setState(28);
      break;
    }
    case 4:
      game.dialogTitle = stream.readUTF();
      game.dialogAction = stream.readUTF();
      game.showTalkDialog(game.dialogTitle, text);
      try
      {
        // For kind 4 the title holds the pending count as a decimal number. Text that is not a
        // number leaves pendingCount unchanged.
        game.pendingCount = Integer.parseInt(title);
        break;
      }
      catch (Exception ex)
      {
        break;
      }
    }
    new StringBuffer("\u6536\u5230VIEW: ").append(title).append(": ").append(text).toString();
    GameScreen.noop();
  }

  private void loadInventoryAll(DataInputStream stream)
    throws IOException
  {
    game.itemLists[0].removeAllElements();
    byte count = stream.readByte();
    for (int i = 0; i < count; i++)
    {
      Item item;
      (item = new Item()).id = stream.readByte();
      item.quality = 1;
      item.level = stream.readByte();
      item.name = stream.readUTF();
      item.state = stream.readByte();
      item.category = stream.readByte();
      game.itemLists[0].addElement(item);
      if (item.id == GameScreen.player.props[6])
        Painter.score = i;
    }
    game.petLevel = stream.readShort();
    game.petExp = stream.readInt();
    game.petType = stream.readByte();
    // After the list come the pet fields, then loadCounters' and loadSlotSwap's fields, a page
    // index and a tip flag. That order must match what the server writes.
    loadCounters(stream);
    loadSlotSwap(stream);
    Painter.pageIndex = stream.readByte();
    Painter.tipVisible = (stream.readByte() == 1);
    if (GameScreen.gameState != 60)
      game.setState(60);
  }

  private void loadCounters(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // Holds 9 short pet stats, an int experience cap and a mood byte. Code 4404 also uses this
    // reader on its own.
    game.petStats = new short[9];
    for (int i = 0; i < 9; i++)
      game.petStats[i] = stream.readShort();
    game.petExpMax = stream.readInt();
    game.petMood = stream.readByte();
  }

  private void loadSlotSwap(DataInputStream stream)
    throws IOException
  {
    game.tradeSlots = new Item[2];
    for (int i = 0; i < 2; i++)
    {
      game.tradeSlots[i] = new Item();
      game.tradeSlots[i].read(stream);
    }
    game.forgeRate = stream.readByte();
    game.forgeCost = stream.readInt();
    // The short is stored as its decimal text. For example, 25 becomes "25".
    game.forgeText = new StringBuffer().append(stream.readShort()).toString();
    game.mailTab = stream.readByte();
    game.mailPage = stream.readByte();
    game.mailCount = stream.readByte();
    game.mailFlag = stream.readByte();
  }

  private void loadTradeSlotsC(DataInputStream stream)
    throws IOException
  {
    // The three tag bytes all come first. Only after them does each list's count and entries
    // follow, each entry being a byte id, a name and a short price.
    game.slotTags = new byte[3];
    for (int i = 0; i < 3; i++)
    {
      game.itemLists[i].removeAllElements();
      game.slotTags[i] = stream.readByte();
    }
    for (int i = 0; i < 3; i++)
    {
      byte count = stream.readByte();
      for (int j = 0; j < count; j++)
      {
        Item item;
        (item = new Item()).id = stream.readByte();
        item.name = stream.readUTF();
        item.price = stream.readShort();
        game.itemLists[i].addElement(item);
      }
    }
    if (GameScreen.gameState != 59)
      game.setState(59);
  }

  private void loadQuestList(DataInputStream stream)
    throws IOException
  {
    byte count = stream.readByte();
    game.friendNames = new String[count];
    game.friendInfo = new String[count];
    for (int i = 0; i < count; i++)
    {
      game.friendNames[i] = stream.readUTF();
      game.friendInfo[i] = stream.readUTF();
      new StringBuffer("\u6f2b\u6e38\u4efb\u52a1\uff1a ").append(i).append(": ").append(game.friendNames[i]).append(", ").append(game.friendInfo[i]).toString();
      GameScreen.noop();
    }
  }

  private void handleQuestDialog(DataInputStream stream)
    throws IOException
  {
    game.requestId = stream.readInt();
    game.requestCode = stream.readInt();
    String title = stream.readUTF();
    byte count;
    // The options are read in order after a count byte. A title equal to a fixed marker string is
    // passed as null, so the list is shown without a title.
    String[] options = new String[count = stream.readByte()];
    for (int i = 0; i < count; i++)
      options[i] = stream.readUTF();
    game.showOptionList(title.equals("\u65e0") ? null : title, options);
  }

  private void loadTradeObject(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    game.itemLists[0].removeAllElements();
    // The count is unsigned, so values up to 255 are accepted. Failed reads become null entries.
    int count = stream.readUnsignedByte();
    for (int i = 0; i < count; i++)
    {
      Item item;
      if (!(item = new Item()).read(stream))
        item = null;
      game.itemLists[0].addElement(item);
    }
    game.showItemPicker(game.dialogTitle, game.itemLists[0]);
    GameScreen.noop();
  }

  private void loadTradeSlots(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    for (int i = 0; i < 2; i++)
    {
      game.itemLists[i].removeAllElements();
      game.itemCounts[i] = 0;
      // itemCounts counts only entries that read successfully, while null placeholders still take
      // a position in the list.
      int count = stream.readUnsignedByte();
      for (int j = 0; j < count; j++)
      {
        Item item;
        if (!(item = new Item()).read(stream))
          item = null;
        else
          game.itemCounts[i]++;
        game.itemLists[i].addElement(item);
      }
    }
    if (GameScreen.gameState != 44)
      game.setState(44);
  }

  private void moveItemToBag(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // Only a result byte of 1 moves anything.
    if (stream.readByte() != 1)
      return;
    // The source index comes from Painter state. For example, alpha 2, maxItems 10 and guideStage
    // 3 give index 23.
    int index = Painter.alpha * Painter.maxItems + Painter.guideStage;
    Item moved;
    if ((moved = (Item) game.itemLists[0].elementAt(index)) == null)
      return;
    for (int i = 0; i < game.itemLists[1].size(); i++)
    {
      // The item goes into the first empty (null) slot of list 1. Removing and then inserting
      // keeps the list's size unchanged.
      if ((Item) game.itemLists[1].elementAt(i) == null)
      {
        game.itemLists[1].removeElementAt(i);
        game.itemLists[1].insertElementAt(moved, i);
        break;
      }
    }
    // The source slot is set to null rather than removed, so later indexes in list 0 keep their
    // positions.
    game.itemLists[0].removeElementAt(index);
    game.itemLists[0].insertElementAt(null, index);
  }

  private void loadItemSlots(DataInputStream stream)
    throws IOException
  {
    byte count = stream.readByte();
    game.itemLists[0].removeAllElements();
    for (int i = 0; i < count; i++)
    {
      Item item;
      (item = new Item()).read(stream);
      game.itemLists[0].addElement(item);
    }
    game.setState(54);
  }

  private void loadTradeObjectB(DataInputStream stream)
    throws IOException
  {
    // The newly read target item replaces the list-0 entry with the same id, if there is one. Of
    // the forge fields, only forgeProtect is cleared without reading the stream.
    game.targetItem = new Item();
    game.targetItem.read(stream);
    game.tradeSlots = new Item[2];
    for (int i = 0; i < 2; i++)
    {
      game.tradeSlots[i] = new Item();
      game.tradeSlots[i].read(stream);
    }
    game.subChoice = 0;
    game.forgeRate = stream.readByte();
    game.forgeCost = stream.readInt();
    game.forgeText = stream.readUTF();
    game.forgeHint = stream.readUTF();
    game.forgeCount = stream.readShort();
    game.forgeProtect = false;
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == game.targetItem.id))
      {
        Item.setAt(game.itemLists[0], i, game.targetItem);
        return;
      }
    }
  }

  private void loadTradeObjectC(DataInputStream stream)
    throws IOException
  {
    game.targetItem = new Item();
    game.targetItem.read(stream);
    game.forgeList = new Item[3];
    for (int i = 0; i < 3; i++)
    {
      game.forgeList[i] = new Item();
      game.forgeList[i].read(stream);
      // A forge entry with id 0 is stored as null, and no description is read for it. Only entries
      // with a non-zero id are followed by a description string.
      if (game.forgeList[i].id == 0)
        game.forgeList[i] = null;
      else
        game.forgeList[i].description = stream.readUTF();
    }
    game.slotTags = new byte[3];
    for (int i = 0; i < 3; i++)
      game.slotTags[i] = stream.readByte();
    game.cost = stream.readInt();
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == game.targetItem.id))
      {
        Item.setAt(game.itemLists[0], i, item);
        return;
      }
    }
  }

  private void loadTradeSlotsB(DataInputStream stream)
    throws IOException
  {
    game.targetItem = new Item();
    game.targetItem.read(stream);
    game.forgeResult = new Item();
    game.forgeResult.read(stream);
    // Holds the target item, the forge result item, an int chance and exactly three name strings.
    game.forgeChance = stream.readInt();
    game.forgeNames = new String[3];
    for (int i = 0; i < 3; i++)
      game.forgeNames[i] = stream.readUTF();
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == game.targetItem.id))
      {
        Item.setAt(game.itemLists[0], i, item);
        return;
      }
    }
  }

  private void loadTradeOfferFull(DataInputStream stream)
    throws IOException
  {
    game.targetItem = new Item();
    game.targetItem.read(stream);
    // A count byte precedes the gem items. After them come an int selection, a hole count byte,
    // and a count byte followed by that many hole names.
    byte count = stream.readByte();
    game.gemSlots = new Item[count];
    for (int i = 0; i < count; i++)
    {
      game.gemSlots[i] = new Item();
      game.gemSlots[i].read(stream);
    }
    game.selection = stream.readInt();
    game.holeCount = stream.readByte();
    byte textCount = stream.readByte();
    game.holeNames = new String[textCount];
    for (int i = 0; i < textCount; i++)
      game.holeNames[i] = stream.readUTF();
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == game.targetItem.id))
      {
        Item.setAt(game.itemLists[0], i, item);
        return;
      }
    }
  }

  private void loadSplitInfo(DataInputStream stream)
    throws IOException
  {
    game.targetItem = new Item();
    game.targetItem.read(stream);
    game.gem = null;
    // The gem is cleared and only the cost is read, after the target item.
    game.gemCost = stream.readInt();
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == game.targetItem.id))
        Item.setAt(game.itemLists[0], i, item);
    }
  }

  private void loadRepoStateB(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // Holds rank, honor, VIP level and compact items, then the soul entries. Failed compact reads
    // become null entries.
    game.itemLists[0].removeAllElements();
    game.rank = stream.readShort();
    game.honor = stream.readShort();
    game.vipLevel = stream.readByte();
    byte count = stream.readByte();
    for (int i = 0; i < count; i++)
    {
      Item item;
      if (!(item = new Item()).readCompact(stream))
        item = null;
      game.itemLists[0].addElement(item);
    }
    byte soulCount = stream.readByte();
    game.soulIds = new long[soulCount];
    // Soul names always take five default entries, while the other soul arrays are sized by
    // soulCount.
    game.soulNames = new String[5];
    for (int i = 0; i < 5; i++)
      game.soulNames[i] = "Kh\u00f4ng";
    game.soulActive = new boolean[soulCount];
    game.soulGrades = new byte[soulCount];
    game.soulTexts = new String[soulCount];
    game.soulSkills = new Item[soulCount][];
    for (byte k = 0; k < soulCount; k++)
    {
      game.soulIds[k] = stream.readLong();
      new StringBuffer("\u9b42\u5668ID:  ").append(game.soulIds[k]).toString();
      GameScreen.noop();
      // A soul id of 0 marks an empty soul, and nothing more is read for it. A non-zero id is
      // followed by name, active byte, grade byte, text and a counted list of compact items.
      if (game.soulIds[k] != 0L)
      {
        game.soulNames[k] = stream.readUTF();
        game.soulActive[k] = (stream.readByte() == 1);
        game.soulGrades[k] = stream.readByte();
        game.soulTexts[k] = stream.readUTF();
        byte itemCount = stream.readByte();
        game.soulSkills[k] = new Item[itemCount];
        for (int n = 0; n < itemCount; n++)
        {
          game.soulSkills[k][n] = new Item();
          if (!game.soulSkills[k][n].readCompact(stream))
            game.soulSkills[k][n] = null;
        }
      }
    }
    if (GameScreen.gameState != 80)
      game.setState(80);
  }

  private void moveItemFromRepo(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // This mirrors moveItemToBag in the other direction. On result 1, the item at the
    // Painter-derived index in list 1 goes to the first null slot of list 0, and its source slot
    // is set to null.
    if (stream.readByte() != 1)
      return;
    int index = Painter.alpha * Painter.maxItems + Painter.guideStage;
    Item moved;
    if ((moved = (Item) game.itemLists[1].elementAt(index)) == null)
      return;
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      if ((Item) game.itemLists[0].elementAt(i) == null)
      {
        Item.setAt(game.itemLists[0], i, moved);
        break;
      }
    }
    Item.setAt(game.itemLists[1], index, null);
  }

  private void loadRepository(DataInputStream stream)
    throws IOException
  {
    // Lists 0 and 1 are rebuilt from unsigned counts. The caller sets game.tabIndex first: 6001
    // sets 0 and 8243 sets 1.
    GameScreen.waiting = false;
    for (int i = 0; i < 2; i++)
    {
      game.itemLists[i].removeAllElements();
      game.itemCounts[i] = 0;
      int count = stream.readUnsignedByte();
      new StringBuffer().append(i).append(" \u4ed3\u5e93\u6570\u91cf :  ").append(count).toString();
      GameScreen.noop();
      for (int k = 0; k < count; k++)
      {
        Item item;
        if (!(item = new Item()).read(stream))
          item = null;
        else
          game.itemCounts[i]++;
        game.itemLists[i].addElement(item);
      }
    }
    if (GameScreen.gameState != 300)
      game.setState(300);
  }

  private void removeItem(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    int id = stream.readInt();
    short slot = stream.readShort();
    for (int i = 0; i < game.itemLists[0].size(); i++)
    {
      Item item;
      // The first item in list 0 with the given id is moved into list 1 at the given slot, and the
      // list-1 count is raised.
      if (((item = Item.getFromList(game.itemLists[0], i)) != null) && (item.id == id))
      {
        Item.setAt(game.itemLists[0], i, null);
        Item.setAt(game.itemLists[1], slot, item);
        game.itemCounts[1]++;
        return;
      }
    }
  }

  private void loadStorage(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    byte side;
    int count;
    // Side 0 refills list 1 and side 1 refills list 0. A count of 0, or any other side value,
    // leaves both lists untouched.
    if ((((side = stream.readByte()) == 0) || (side == 1)) && ((count = stream.readUnsignedByte()) > 0))
    {
      game.itemLists[1 - side].removeAllElements();
      game.itemCounts[1 - side] = 0;
      for (int i = 0; i < count; i++)
      {
        Item item;
        if (!(item = new Item()).read(stream))
          item = null;
        else
          game.itemCounts[1 - side]++;
        game.itemLists[1 - side].addElement(item);
      }
    }
  }

  private void loadEquipSlots(DataInputStream stream)
    throws IOException
  {
    // Holds 9 short attributes, then three lists of exactly 18 slots each.
    game.attributes = new int[9];
    for (int i = 0; i < 9; i++)
      game.attributes[i] = stream.readShort();
    for (int i = 0; i < 3; i++)
    {
      game.itemLists[i].removeAllElements();
      for (int j = 0; j < 18; j++)
      {
        Item item;
        (item = new Item()).id = stream.readInt();
        // An id of 0 marks an empty slot and carries no further fields. Filled slots carry name,
        // level byte and category byte.
        if (item.id == 0)
        {
          item = null;
        }
        else
        {
          item.name = stream.readUTF();
          item.level = stream.readByte();
          item.category = stream.readByte();
          item.quality = 1;
          item.state = 2;
          new StringBuffer().append(item.name).append(": ").append(item.description).toString();
          GameScreen.noop();
        }
        game.itemLists[i].addElement(item);
      }
    }
    if (GameScreen.gameState != 214)
      game.setState(214);
  }

  private void loadInventory(DataInputStream stream)
    throws IOException
  {
    // Holds shop id, currency byte, a short count of brief items and then the owned items. An
    // owned count of -1 leaves list 1 as it is. Code 8261 uses this reader as well.
    game.shortcutMode = 0;
    game.shopId = stream.readInt();
    game.currency = stream.readByte();
    short count = stream.readShort();
    game.itemLists[0].removeAllElements();
    for (int i = 0; i < count; i++)
    {
      Item item;
      (item = new Item()).readBrief(stream);
      game.itemLists[0].addElement(item);
    }
    byte ownCount;
    if ((ownCount = stream.readByte()) != -1)
    {
      game.itemLists[1].removeAllElements();
      for (int i = 0; i < ownCount; i++)
      {
        Item item;
        (item = new Item()).read(stream);
        game.itemLists[1].addElement(item);
      }
    }
    if (GameScreen.gameState != 39)
      game.setState(39);
  }

  private void loadInventoryOptional(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    // A leading int of -1 skips the whole shop part. Otherwise a byte is read and discarded, and
    // then the brief item list follows.
    if (stream.readInt() != -1)
    {
      stream.readByte();
      short count = stream.readShort();
      game.itemLists[0].removeAllElements();
      for (int i = 0; i < count; i++)
      {
        Item item;
        (item = new Item()).readBrief(stream);
        game.itemLists[0].addElement(item);
      }
    }
    byte ownCount;
    if ((ownCount = stream.readByte()) != -1)
    {
      game.itemLists[1].removeAllElements();
      for (int i = 0; i < ownCount; i++)
      {
        Item item;
        (item = new Item()).read(stream);
        game.itemLists[1].addElement(item);
      }
    }
  }

  private void updateItemCount(DataInputStream stream)
    throws IOException
  {
    short slot = stream.readShort();
    short count = stream.readShort();
    for (int i = 0; i < game.itemLists[1].size(); i++)
    {
      Item item;
      // The first list-1 item whose slot matches gets the new count. A count of zero or below
      // removes it from the list entirely.
      if ((item = (Item) game.itemLists[1].elementAt(i)).slot == slot)
      {
        if (count > 0)
        {
          item.value = count;
          return;
        }
        game.itemLists[1].removeElementAt(i);
        return;
      }
    }
  }

  private void loadTradeStart(DataInputStream stream)
    throws IOException
  {
    // The partner id stored here is checked in case 2302, which cancels the trade when this
    // partner dies.
    game.tradePartnerId = stream.readInt();
    byte count = stream.readByte();
    game.itemLists[0].removeAllElements();
    for (int i = 0; i < count; i++)
    {
      Item item;
      (item = new Item()).read(stream);
      game.itemLists[0].addElement(item);
    }
    game.setState(35);
    new StringBuffer("\u4ea4\u6613\u5bf9\u8c61ID:   ").append(game.tradePartnerId).toString();
    GameScreen.noop();
  }

  private void loadTradeLock(DataInputStream stream)
    throws IOException
  {
    GameScreen.waiting = false;
    game.tradeLock = stream.readByte();
    new StringBuffer("view.tradeLock:   ").append(game.tradeLock).toString();
    GameScreen.noop();
    // tradeLock holds two decimal digits. A ones digit of 1 means the first side's two amounts and
    // two items follow, and a tens digit of 1 means the second side's do. For example, 11 carries
    // both sides, 10 carries only the second, and 1 carries the first and clears the second.
    if (game.tradeLock % 10 == 1)
    {
      game.tradeMoney[0] = stream.readInt();
      game.tradeMoney[1] = stream.readInt();
      for (int i = 0; i < 2; i++)
      {
        Item item;
        // Only items that read successfully replace a trade slot.
        if ((item = new Item()).read(stream))
          game.tradeSlots[i] = item;
      }
    }
    if (game.tradeLock / 10 == 1)
    {
      game.tradeMoney[2] = stream.readInt();
      game.tradeMoney[3] = stream.readInt();
      for (int i = 2; i < 4; i++)
      {
        Item item;
        if ((item = new Item()).read(stream))
          game.tradeSlots[i] = item;
      }
      return;
    }
    game.tradeMoney[2] = 0;
    game.tradeMoney[3] = 0;
    for (int i = 2; i < 4; i++)
      game.tradeSlots[i] = null;
  }

  /**
   * Reads one monster state: a flag short, hp byte, state byte and label. Bits 0 to 6 give the id,
   * a clear bit 15 means visible, and a clear bit 14 means alive. For example, 0x4003 gives id 3,
   * visible and not alive. It is also called once per monster from loadSceneInfo.
   */
  private static void handleMonster(DataInputStream stream)
    throws IOException
  {
    short flags;
    byte id = (byte) ((flags = stream.readShort()) & 0x7F);
    boolean visible = (flags >> 15 & 0x1) == 0;
    boolean alive = (flags >> 14 & 0x1) == 0;
    byte hp = stream.readByte();
    byte state = stream.readByte();
    String label = stream.readUTF();
    Monster monster;
    if ((monster = GameScreen.getTower((int) id)) != null)
    {
      monster.setHpState(hp, visible, alive, state);
      monster.name2 = label;
    }
    new StringBuffer("\u602a: ").append(id).append(",,").append(visible).append(",").append(alive).append(",").append(hp).append(",").append(state).append(",").append(label).toString();
    GameScreen.noop();
  }

  private static void handleNpcState(DataInputStream stream)
    throws IOException
  {
    if (GameScreen.tiles == null)
      return;
    short id = stream.readShort();
    // Each NPC with the id whose visibility is 1 takes one more byte from the stream. The byte is
    // read inside the loop, so it is consumed only when such an NPC exists.
    for (int i = 0; i < GameScreen.tiles.length; i++)
      if ((id == GameScreen.tiles[i].playerId) && (GameScreen.tiles[i].visibility == 1))
        GameScreen.tiles[i].visibility = stream.readByte();
  }

  private static void handleNpcAttrs(DataInputStream stream)
    throws IOException
  {
    if (GameScreen.tiles == null)
      return;
    // Holds id and value pairs. Every NPC with a matching id gets the value as its index.
    byte count = stream.readByte();
    for (int i = 0; i < count; i++)
    {
      short id = stream.readShort();
      byte value = stream.readByte();
      for (int k = 0; k < GameScreen.tiles.length; k++)
        if (id == GameScreen.tiles[k].playerId)
          GameScreen.tiles[k].index = value;
    }
  }

  private static void handleItemAttr(DataInputStream stream)
    throws IOException
  {
    byte kind = stream.readByte();
    int id = stream.readInt();
    Player2 other;
    // For an id that is not in the player table, the method returns before any kind-specific
    // fields are read.
    if ((other = (Player2) GameScreen.monsterTable.get(new StringBuffer().append(id).toString())) == null)
      return;
    switch (kind)
    {
    case 0:
      stream.readByte();
      break;
    case 2:
      other.damage = stream.readUTF();
      return;
    case 3:
      other.guild = stream.readUTF();
      return;
    case 8:
      for (int k = 0; k < other.props.length; k++)
        other.props[k] = stream.readByte();
      return;
    case 11:
      other.name2 = stream.readUTF();
      return;
    case 13:
      other.baseStep = stream.readByte();
      return;
    case 14:
      other.rank = stream.readByte();
      return;
    default:
      break;
    }
  }

  private void handleGameData(DataInputStream stream)
    throws IOException
  {
    // The sub-type byte chooses which part of the local player or the game to update.
    switch (stream.readByte())
    {
    case 0:
      GameScreen.player.readStatus(stream);
      return;
    case 1:
      game.gold = stream.readInt();
      game.silver = stream.readInt();
      game.crystals = stream.readInt();
      game.honorPoints = stream.readInt();
      game.credits = stream.readInt();
      new StringBuffer("\u91d1\u94b1\u6570\uff1a").append(game.gold).append(", ").append(game.crystals).append(", ").append(game.honorPoints).append(", ").append(game.credits).toString();
      GameScreen.noop();
      return;
    case 2:
    {
      String title = stream.readUTF();
      GameScreen.player.setTitle(title);
      return;
    }
    case 3:
    {
      String note = stream.readUTF();
      GameScreen.player.setNote(note);
      return;
    }
    case 4:
      GameScreen.player.manaRegen = stream.readByte();
      new StringBuffer("exp_cur:  ").append(GameScreen.player.manaRegen).toString();
      GameScreen.noop();
      return;
    case 5:
    {
      // The cell bytes are turned into pixel centres by TileMap.cellCenter. The camera follows,
      // and the map buffer is made invalid.
      short x = TileMap.cellCenter(stream.readByte());
      short y = TileMap.cellCenter(stream.readByte());
      GameScreen.player.setPosition(x, y);
      GameScreen.player.updateCamera();
      GameScreen.map.bufferValid = false;
      return;
    }
    case 6:
      return;
    case 7:
      GameScreen.player.repeatCount = stream.readInt();
      return;
    case 8:
      for (int k = 0; k < GameScreen.player.props.length; k++)
        GameScreen.player.props[k] = stream.readByte();
      return;
    case 11:
      GameScreen.player.name2 = stream.readUTF();
      return;
    case 12:
      SaveSettings.setPermissionBits(stream.readLong());
      return;
    case 13:
    {
      byte step = stream.readByte();
      GameScreen.player.baseStep = step;
      return;
    }
    case 14:
      GameScreen.player.rank = stream.readByte();
      return;
    case 15:
      GameScreen.player.blocked = false;
      GameScreen.player.finishAction();
      return;
    case 16:
      GameScreen.player.readSkills(stream);
      return;
    case 17:
      GameScreen.map.backImage = Painter.loadTextImage(stream.readUTF());
      return;
    case 19:
    {
      byte count = stream.readByte();
      game.announcements = new String[count][];
      for (int i = 0; i < count; i++)
      {
        String line = stream.readUTF();
        // Each line gets a fixed suffix unless GameScreen.alwaysFalse() returns true. It is then
        // wrapped to half the screen width.
        if (!GameScreen.alwaysFalse())
          line = new StringBuffer().append(line).append("/n\u1ea4n ph\u00edm \uff03 m\u1edf giao di\u1ec7n gi\u00fap \u0111\u1ee1!").toString();
        game.announcements[i] = TextUtil.wrap(line, GameScreen.screenWidth / 2);
      }
      game.noticeIndex = stream.readByte();
      // The notice cooldown is set to 30 seconds in frames.
      game.cooldown = GameScreen.secondsToFrames(30);
      GameScreen.pendingKeyCode = 0;
      GameScreen.noop();
      break;
    }
    case 20:
    {
      SkillUpdate skill = new SkillUpdate(stream);
      // Skills are stored under the decimal string of their id, which is the key that loadKeyView
      // looks up.
      GameScreen.player.skills.put(new StringBuffer().append(skill.skillId).toString(), skill);
      return;
    }
    case 21:
      game.mailSent = stream.readShort() > 0;
      return;
    case 22:
    {
      SettingsEvent event = ControlsHolder.event;
      return;
    }
    case 23:
      GameScreen.player.maxLife = stream.readShort();
      return;
    default:
      break;
    }
  }

  private void loadRepoList(DataInputStream stream)
    throws IOException
  {
    // Reads one int id and one state byte for each team member.
    game.teamSize = stream.readByte();
    for (int k = 0; k < game.teamSize; k++)
    {
      int id = stream.readInt();
      byte state = stream.readByte();
      // A member is refreshed when its id differs from the current first entry (the previously
      // stored one, when k is 0), or when its hp slot is 0. A living entry in the player table
      // supplies name, hp and tier. Otherwise sendIfChanged(9, id) is called.
      if ((id != game.offsets[0]) || (game.teamHp[k] == 0))
      {
        Player2 member;
        if (((member = (Player2) GameScreen.monsterTable.get(new StringBuffer().append(id).toString())) != null) && (member.health > 0))
        {
          game.teamNames[k] = member.name;
          game.teamHp[k] = member.health;
          game.teamFlags[k] = (byte) Unit.getTier(member.props[0]);
        }
        else
        {
          GameScreen.client.sendIfChanged(9, id);
        }
      }
      game.offsets[k] = id;
      game.teamLevels[k] = state;
    }
  }

  private void handleLoginResult(DataInputStream stream)
  {
    try
    {
      // When NetworkClient.handshakeSent is set, the credentials from message 2005 are saved and
      // shown in a popup, and the flag is cleared. On this path the stream is not read at all.
      if (NetworkClient.handshakeSent)
      {
        SaveSettings.playerName = this.accountName.trim();
        SaveSettings.accountId = this.password.trim();
        SaveSettings.pkEnabled = true;
        GameScreen.quickLogin = false;
        game.showPopupText(new StringBuffer("\u8bf7\u4fdd\u7ba1\u597d\u8d26\u53f7\u5bc6\u7801\uff0c\u8d26\u53f7\u4e3a\uff1a").append(this.accountName).append(";\u5bc6\u7801\u4e3a\uff1a").append(this.password).toString());
        NetworkClient.handshakeSent = false;
        return;
      }
      GameScreen.waiting = true;
      // A zero result byte means the login succeeded.
      boolean failed = stream.readByte() != 0;
      if (failed)
      {
        String message = stream.readUTF();
        game.inputManager.mode = 0;
        game.showDialog(message, (byte) 11);
        return;
      }
      String message = stream.readUTF();
      // On success the credentials come from the input fields and not from the 2005 fields.
      SaveSettings.playerName = game.inputManager.accountField.getString().trim();
      SaveSettings.accountId = game.inputManager.passwordField.getString().trim();
      SaveSettings.pkEnabled = true;
      if ((GameScreen.byteBuffer != null) && (GameScreen.byteBuffer.length > 0))
      {
        // SaveSettings.mode becomes the index of the first zero byte in byteBuffer. If there is
        // none, it is left unchanged.
        for (byte b = 0; b < GameScreen.byteBuffer.length; b++)
        {
          if (GameScreen.byteBuffer[b] == 0)
          {
            SaveSettings.mode = b;
            break;
          }
        }
      }
      GameScreen.quickLogin = false;
      game.inputManager.mode = 1;
      game.showDialog(message, (byte) 11);
    }
    catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  public static void cinitclone()
  {
    System.currentTimeMillis();
  }

  public static void clears()
  {
  }

  /**
   * A generic cast lets any Throwable be thrown without a throws clause for checked types. Callers
   * write `throw rethrow(t)`, so the compiler sees a thrown expression at that point.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T) thrown;
  }
}
