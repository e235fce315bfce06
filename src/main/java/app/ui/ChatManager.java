/*
 * Keeps the client's chat state. receive() parses a server chat record and routes it by type into
 * a centred notice queue, a bubble list, or a formatted ChatMessage. That message is stored
 * newest-first in the combined tab and in its own channel tab, and a wrapped copy is queued for
 * the on-screen overlay. update() runs once per frame to age those timers, and the paint methods
 * draw them. Key handlers move the selection in the tab list or in a 21-entry grid, compose
 * through open() and send(), and turn menu labels into server commands. cinitclone() must set
 * channelTypes and channelLimits before receive() runs.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.image.TransparentImage;
import unnamed.Static;

public final class ChatManager implements GameConstants {
   // message type shown in each channel tab; index 0 is the combined tab
   public static byte[] channelTypes;
   // maximum number of messages kept per channel tab
   private static byte[] channelLimits;
   /**
    * Six tabs, indexed like channelTypes and channelLimits; each holds ChatMessage objects with
    * the newest at index 0, trimmed from the end.
    */
   public Vector[] channels = new Vector[6];
   /**
    * Row and column in the 21-entry picker grid; the entry index is selRow * cols + selCol.
    */
   public int selRow;
   public int selCol;
   /**
    * Parallel to timeQueue: each notice text pairs with the remaining frame count at the same
    * index, and both are removed together.
    */
   private Vector textQueue = new Vector();
   private Vector timeQueue = new Vector();
   /**
    * Bubbles from type 11 records; receive() keeps at most six, and update() drops each one when
    * its ttl reaches zero.
    */
   private Vector bubbles = new Vector();
   /**
    * Overlay queue of wrapped messages, one String[] each; drawMessages() draws only element 0.
    */
   Vector lines = new Vector();
   /**
    * Ticker texts waiting for paintInput(), consumed from the front.
    */
   Vector pending = new Vector();
   private String pendingText;
   /**
    * Used as the horizontal draw position of pendingText in paintInput().
    */
   private int textY;
   String lastSender;
   String lastReceiver;
   int histA;
   int histB;
   /**
    * Frames left on the blinking warning drawn by drawWarning(); set through setCooldown().
    */
   private short cooldown;
   private GameScreen owner;
   ChatMessage selected;
   public String draft = "";
   /**
    * Frames since the last send, capped at 60 by update(); send() refuses while it is below 60
    * unless mode is 7.
    */
   private short sendTimer;
   /**
    * Chat mode written first in the send packet; open() never stores 0 or 2.
    */
   public byte mode = 3;
   /**
    * Text being typed; open() and trimInput() cap it at 100 characters.
    */
   String input = "";
   /**
    * Frames until update() thins the overlay queue.
    */
   private int lineTimer;
   /**
    * Columns in the picker grid; handleListKey() divides by it, so it must be above zero.
    */
   public byte cols;
   private TransparentImage textBox;

   static {
      Static.regClass(21);
      // Fills the static tables at class load; clears() undoes this.
      cinitclone();
   }

   public ChatManager(GameScreen canvas) {
      this.owner = canvas;

      for(int i = 0; i < this.channels.length; ++i) {
         this.channels[i] = new Vector();
      }

   }

   /**
    * Runs once per frame; every timer in this class counts frames, converted from seconds by
    * GameScreen.secondsToFrames.
    */
   public final void update() {
      ++this.sendTimer;
      if (this.sendTimer > 60) {
         this.sendTimer = 60;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      // When the overlay timer runs out, earlier entries are removed from the front so newer ones
      // show. The timer restarts at 5 seconds if one entry remains, or at 1 second otherwise, so a
      // backlog moves quickly.
      if (this.lines.size() > 0 && --this.lineTimer <= 0) {
         if (this.lines.size() == 1) {
            this.lines.removeElementAt(0);
         } else {
            for(int i = 0; i < this.lines.size() - 1; ++i) {
               this.lines.removeElementAt(0);
            }
         }

         this.lineTimer = GameScreen.secondsToFrames(this.lines.size() == 1 ? 5 : 1);
      }

      // Counts each bubble's ttl down; ChatBubble starts it at 2 seconds.
      for(int i = 0; i < this.bubbles.size(); ++i) {
         ChatBubble bubble = (ChatBubble)this.bubbles.elementAt(i);
         ChatBubble copy = bubble;
         --bubble.ttl;
         if (bubble.ttl <= 0) {
            this.bubbles.removeElementAt(i);
         }
      }

   }

   /**
    * Draws only the first overlay entry, in a light panel ending at y, and returns the panel's
    * top, or y unchanged when the queue is empty. With 3 lines and lineHeight 12 the panel is
    * 3*12+10 = 46 pixels, so y 200 returns 154. The text starts 10 pixels in, matching the
    * contentWidth - 20 wrap width in receive().
    */
   public final int drawMessages(int x, int y) {
      int count = 0;
      if (this.lines.size() > 0) {
         String[] entry;
         int height = (entry = (String[])this.lines.elementAt(0)).length * GameScreen.lineHeight + 10;
         y -= height;
         Painter.drawLightPanel(0, y, Painter.contentWidth, height);
         Painter.drawListPage(entry, 10, y + 5, entry.length, Painter.defaultColor);
      }

      return y;
   }

   /**
    * Reads one record in this order: type byte, sender UTF string, sender id int, text UTF string;
    * the reads must match the server's field order.
    */
   public final void receive(DataInputStream stream) throws IOException {
      byte type = stream.readByte();
      String sender = stream.readUTF();
      int id = stream.readInt();
      String text = stream.readUTF();
      // debug line, built but not used
      new StringBuffer("收到聊天信息:  ").append(type).append(", ").append(sender).append(": ").append(id).append("/").append(GameScreen.player.playerId).append(",").append(text).toString();
      GameScreen.noop();
      // A private message (type 1) from anyone but the local player counts as unread mail.
      if (type == 1 && id != GameScreen.player.playerId) {
         ++GameScreen.instance.mailUnread;
      }

      // Type 20 is a centred notice that paintMessages() draws on 17 calls; it also ends the
      // waiting state unless gameState is 4.
      if (type == 20) {
         this.textQueue.addElement(text);
         this.timeQueue.addElement(new Integer(16));
         if (GameScreen.waiting && GameScreen.gameState != 4) {
            GameScreen.waiting = false;
         }

      } else if (type == 11) {
         if (this.bubbles.size() > 5) {
            this.bubbles.removeElementAt(0);
         }

         ChatBubble bubble = new ChatBubble(this, text);
         this.bubbles.addElement(bubble);
      } else {
         // Types 10 and 12 are filed and coloured as type 2.
         if (type == 10 || type == 12) {
            type = 2;
         }

         // The prefix colours the whole line by type and adds the channel name from
         // GameText.channelPrefixes, so type must index that array.
         StringBuffer prefix = new StringBuffer().append(Painter.formatIndex(colorFor(type))).append("[").append(GameText.channelPrefixes[type]).append("]");
         String tag;
         // Type 2 lines carry no sender name. Other types get the sender in its own colour,
         // followed by the type colour again for the text.
         if (type == 2) {
            tag = "";
         } else {
            StringBuffer tagBuffer = new StringBuffer();
            byte channel = type;
            int colorCode;
            switch(type) {
            case 1:
               colorCode = 3;
               break;
            case 2:
               colorCode = 1;
               break;
            case 3:
               colorCode = 3;
               break;
            case 4:
            default:
               colorCode = 11;
               break;
            case 5:
               colorCode = 4;
               break;
            case 6:
               colorCode = 2;
               break;
            case 7:
               colorCode = 5;
            }

            tag = tagBuffer.append(Painter.formatIndex(colorCode)).append(sender).append(Painter.formatIndex(colorFor(type))).toString();
         }

         // fullText is the coloured, tagged string that is both stored in ChatMessage and wrapped
         // for the overlay.
         String fullText = prefix.append(tag).append("：").append(text).toString();
         int lineCount;
         // Overlay line budget is 3 minus settings slot 10; a budget of 0 or less keeps the
         // message out of the overlay.
         if ((lineCount = 3 - SaveSettings.getPermission(10)) > 0) {
            // The first toggleFont() switches the measuring font for wrapping and the second
            // restores it, so the calls must stay paired.
            GameScreen.toggleFont();
            String[] parts = TextUtil.wrap(fullText, Painter.contentWidth - 20);
            GameScreen.toggleFont();
            // Keeps only the first lineCount lines and appends "..." to the last one kept: a
            // 5-line message with a budget of 2 shows two lines, the second ending in "...".
            if (parts.length > lineCount) {
               String[] trimmed = new String[lineCount];

               for(int j = 0; j < lineCount; ++j) {
                  if (j == lineCount - 1) {
                     parts[j] = new StringBuffer().append(parts[j].substring(0, parts[j].length())).append("...").toString();
                  }

                  trimmed[j] = parts[j];
                  new StringBuffer("聊天:  ").append(trimmed[j]).append(", ").append(text).toString();
                  GameScreen.noop();
               }

               parts = trimmed;
            }

            // A lone entry that has shown for at least 1 of its 5 seconds is replaced at once and
            // the timer restarts. With several entries queued, the later ones are thinned and the
            // timer is set to 1 second. Otherwise the new entry gets the full 5 seconds.
            if (this.lines.size() == 1 && this.lineTimer <= GameScreen.secondsToFrames(4)) {
               this.lines.removeAllElements();
               this.lineTimer = GameScreen.secondsToFrames(5);
            } else if (this.lines.size() > 1) {
               for(int j = 1; j < this.lines.size(); ++j) {
                  this.lines.removeElementAt(j);
               }

               this.lineTimer = GameScreen.secondsToFrames(1);
            } else {
               this.lineTimer = GameScreen.secondsToFrames(5);
            }

            this.lines.addElement(parts);
         }

         // slot is the tab whose channelTypes entry equals the type, or -1 when no tab shows it;
         // the message still goes into the combined tab 0.
         ChatMessage message = new ChatMessage(this, type, id, sender, fullText);
         int slot = -1;

         for(int k = 0; k < channelTypes.length; ++k) {
            if (type == channelTypes[k]) {
               slot = k;
               break;
            }
         }

         // At the limit, the oldest message at the end is dropped before the new one goes in at
         // index 0; with channelLimits[0] of 20, a 21st message evicts the oldest.
         if (this.channels[0].size() >= channelLimits[0]) {
            this.channels[0].removeElementAt(this.channels[0].size() - 1);
         }

         this.channels[0].insertElementAt(message, 0);
         // While gameState is 23 and this tab is Painter.pageIndex, the selected row moves down by
         // one so it stays on the same message, clamped to the last row.
         if (GameScreen.gameState == 23 && Painter.pageIndex == 0) {
            ++Painter.score;
            if (Painter.score >= this.channels[Painter.pageIndex].size()) {
               Painter.score = this.channels[Painter.pageIndex].size() - 1;
            }
         }

         if (slot != -1) {
            if (this.channels[slot].size() >= channelLimits[slot]) {
               this.channels[slot].removeElementAt(this.channels[slot].size() - 1);
            }

            this.channels[slot].insertElementAt(message, 0);
            if (GameScreen.gameState == 23 && Painter.pageIndex == slot) {
               ++Painter.score;
               if (Painter.score >= this.channels[Painter.pageIndex].size()) {
                  Painter.score = this.channels[Painter.pageIndex].size() - 1;
               }
            }
         }

      }
   }

   /**
    * Maps a message type to the colour index for its text; types 3, 4 and any unlisted type give
    * 11.
    */
   private static byte colorFor(int type) {
      byte colorCode;
      switch(type) {
      case 1:
         colorCode = 12;
         break;
      case 2:
         colorCode = 6;
         break;
      case 3:
         colorCode = 11;
         break;
      case 4:
         colorCode = 11;
         break;
      case 5:
         colorCode = 2;
         break;
      case 6:
         colorCode = 4;
         break;
      case 7:
         colorCode = 5;
         break;
      default:
         colorCode = 11;
      }

      return colorCode;
   }

   /**
    * Stacks bubbles upward from y with the last one nearest: bubble i sits (lineHeight + 2) *
    * (size - i) above y. With three bubbles and lineHeight 12 they are drawn at y-42, y-28 and
    * y-14. Nothing is drawn while gameState is 21.
    */
   public final void paintTicker(int y) {
      for(int i = 0; i < this.bubbles.size(); ++i) {
         ChatBubble bubble = (ChatBubble)this.bubbles.elementAt(i);
         if (GameScreen.gameState != 21) {
            CharacterScreen renderer = GameScreen.renderer;
            CharacterScreen.drawSlot(bubble, y - (GameScreen.lineHeight + 2) * (this.bubbles.size() - i));
         }
      }

   }

   /**
    * Draws the oldest notice at mid-screen and counts its frames down. A notice queued with 16 is
    * drawn on 17 calls, because it is removed only once the count goes below zero; the next notice
    * starts on the following call.
    */
   public final void paintMessages() {
      if (!this.textQueue.isEmpty()) {
         int y = GameScreen.screenHeight >> 1;
         String text = (String)this.textQueue.elementAt(0);
         int remaining = (Integer)this.timeQueue.elementAt(0);
         CharacterScreen renderer = GameScreen.renderer;
         Painter.drawLabel(GameScreen.screenWidth >> 1, y, text, 17);
         --remaining;
         this.timeQueue.setElementAt(new Integer(remaining), 0);
         if (remaining < 0) {
            this.textQueue.removeElementAt(0);
            this.timeQueue.removeElementAt(0);
         }

      }
   }

   /**
    * Returns true while cooldown is running; the icon is drawn when cooldown / 4 is even, so it
    * blinks 4 frames on and 4 off.
    */
   public final boolean drawWarning(int y) {
      if (this.cooldown > 0) {
         if (this.cooldown / 4 % 2 == 0) {
            Painter.drawIconText(GameScreen.screenWidth - 5, y, 0, 53, 24);
         }

         byte lineHeight = GameScreen.lineHeight;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Opens the compose screen (4). Modes 0 and 2 become 3. Mode 1 needs a non-empty draft, which
    * handleInputKey() fills with the sender id; without one the call does nothing. Input that is
    * kept is cut to 100 characters.
    */
   public final void open(byte newMode, String newDraft, boolean clearInput) {
      if (newMode == 0 || newMode == 2) {
         newMode = 3;
      }

      if (newMode != 1 || !newDraft.equals("")) {
         this.mode = newMode;
         this.draft = newDraft;
         if (clearInput) {
            this.input = "";
         } else if (this.input.length() >= 100) {
            this.input = this.input.substring(0, 100);
         }

         this.owner.openScreen((byte)4);
      }
   }

   /**
    * Applies the same 100-character cap as open(), then reopens the compose screen with the
    * current mode and draft.
    */
   private void trimInput() {
      if (this.input.length() >= 100) {
         this.input = this.input.substring(0, 100);
      }

      this.owner.openScreen((byte)4);
   }

   public final void initList() {
      this.selRow = 0;
      this.selCol = 0;
   }

   /**
    * Moves through a grid of 21 entries laid out cols per row, wrapping at each edge. rows is the
    * ceiling of 21 / cols: with cols 5 it is 5, and the last row holds only index 20.
    */
   public final void handleListKey(int keyCode) {
      int rows = 21 / this.cols + (21 % this.cols > 0 ? 1 : 0);
      switch(keyCode) {
      case 8192:
         --this.selRow;
         if (this.selRow < 0) {
            this.selRow = (byte)(rows - 1);
         }

         // Moving up from column 3 of row 0 with cols 5 wraps to row 4; index 23 is past the end,
         // so the row steps back to 3, giving index 18.
         if (this.selRow * this.cols + this.selCol >= 21) {
            --this.selRow;
         }
         break;
      case 16384:
         ++this.selRow;
         if (this.selRow > rows - 1) {
            this.selRow = 0;
         }

         if (this.selRow * this.cols + this.selCol >= 21) {
            this.selCol = 0;
         }
         break;
      case 32768:
         --this.selCol;
         if (this.selCol < 0) {
            this.selCol = (byte)(this.cols - 1);
         }

         // Wrapping left into the short last row lands on its final entry: row 4 with cols 5 gives
         // selCol 21 - 20 - 1 = 0.
         if (this.selRow * this.cols + this.selCol >= 21) {
            this.selCol = (byte)(21 - this.selRow * this.cols - 1);
         }
         break;
      case 65536:
         ++this.selCol;
         if (this.selCol > this.cols - 1) {
            this.selCol = 0;
         }

         if (this.selRow * this.cols + this.selCol >= 21) {
            this.selCol = 0;
         }
         break;
      // Selecting appends the entry's tag. While chat is open it goes into input, but only if
      // input is at most 97 characters; otherwise it goes onto the owner's second reply line.
      case 131072:
      case 262144:
         if (GameScreen.chatOpen) {
            if (this.input.length() <= 97) {
               this.input = new StringBuffer().append(this.input).append(Painter.formatTag(3, this.selRow * this.cols + this.selCol)).toString();
            }

            this.open(this.mode, this.draft, false);
         } else {
            StringBuffer replyBuffer = new StringBuffer();
            String[] replyLines = this.owner.replyLines;
            replyLines[1] = replyBuffer.append(replyLines[1]).append(Painter.formatTag(3, this.selRow * this.cols + this.selCol)).toString();
            this.owner.openScreen((byte)9);
         }

         this.selCol = 2;
         break;
      case 524288:
         GameScreen.midlet.show(ScreenController.form);
      }

   }

   /**
    * Adds an item link. The link text goes into GameScreen.placeholders and input receives the
    * marker "/-1", which send() expands through GameScreen.expandPlaceholders. Each stored
    * placeholder counts as 10 characters: input of 40 with 2 placeholders and a 35-character link
    * totals 95 and is accepted; at 100 or more nothing is added.
    */
   public final void insertItem() {
      String prefix = new StringBuffer().append("{").append(Painter.formatTag(GameScreen.selectedItem.quality, GameScreen.selectedItem.level)).toString();
      String link = new StringBuffer().append(prefix).append(GameScreen.selectedItem.getTitle()).append('^').append(GameScreen.selectedItem.id).append('}').toString();
      int length;
      if ((length = this.input.length() + GameScreen.placeholders.size() * 10 + link.length()) < 100) {
         GameScreen.placeholders.addElement(link);
         this.input = new StringBuffer().append(this.input).append("/-1").toString();
      }

      this.trimInput();
   }

   /**
    * Works like insertItem() for the menu's selected entry. Its name must contain "&", since only
    * the part before it is used. The κ032 prefix is what handleInputKey() checks to choose offset
    * 14.
    */
   public final void addTargetLink() {
      String prefix = new StringBuffer().append("{").append("κ032").toString();
      String link = new StringBuffer().append(prefix).append(Menu.selectedItem.name.substring(0, Menu.selectedItem.name.indexOf("&"))).append('^').append(Menu.selectedItem.description).append('}').toString();
      int length;
      if ((length = this.input.length() + GameScreen.placeholders.size() * 10 + link.length()) < 100) {
         GameScreen.placeholders.addElement(link);
         this.input = new StringBuffer().append(this.input).append("/-1").toString();
      }

      this.trimInput();
   }

   // scrolls the current ticker text leftwards, then takes the next pending one
   public final void paintInput() {
      int y;
      if (this.pendingText != null) {
         y = GameScreen.screenWidth / 4;
         int width = GameScreen.screenWidth / 2;
         byte height = GameScreen.lineHeight;
         // The backing image is made once, sized from the screen width and line height at the
         // first call.
         if (this.textBox == null) {
            this.textBox = new TransparentImage(width, height);
         }

         this.textBox.paint(GameScreen.graphics, y, 50);
         GameScreen.graphics.setClip(y, 50, width - 2, height);
         Painter.drawColorCodedText(GameScreen.graphics, this.pendingText, this.textY, 50, 20, Painter.defaultColor);
         GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
         // The text enters at three quarters of the screen width, moves 5 pixels per call inside a
         // clip starting at screenWidth/4, and is dropped once textY + length * charWidth / 3
         // falls below a fifth of the width.
         this.textY -= 5;
         if (this.textY + this.pendingText.length() * GameScreen.charWidth / 3 < GameScreen.screenWidth / 5) {
            this.pendingText = null;
         }

      } else {
         // A new text is only loaded on this call; drawing starts on the next one.
         if (this.pending.size() > 0) {
            this.pendingText = (String)this.pending.elementAt(0);
            this.textY = GameScreen.screenWidth * 3 / 4;
            this.pending.removeElementAt(0);
         } else {
            return;
         }
      }
   }

   public final void handleInputKey(int keyCode) {
      // Painter.pageIndex is the open tab and Painter.score is the selected row in it. The
      // selection is refreshed on every key except 8192 and 16384, so their row change takes
      // effect on the next key.
      if (Painter.pageIndex >= 0 && Painter.pageIndex < this.channels.length) {
         if (Painter.score < this.channels[Painter.pageIndex].size() && keyCode != 8192 && keyCode != 16384) {
            this.selected = (ChatMessage)this.channels[Painter.pageIndex].elementAt(Painter.score);
         }

         switch(keyCode) {
         // Key 2 composes a reply. It uses the tab's channel type, or on the combined tab the
         // selected message's own type; for private type 1 the draft is the sender id. With
         // nothing selected it uses type 3.
         case 2: {
            byte type = channelTypes[Painter.pageIndex];
            String text = "";
            if (this.selected != null) {
               if (Painter.pageIndex == 0) {
                  type = this.selected.type;
               }

               if (type == 1) {
                  text = new StringBuffer().append(this.selected.id).toString();
               }
            } else {
               type = 3;
            }

            this.owner.chatManager.open(type, text, true);
            break;
         }
         case 8192:
            --Painter.score;
            if (Painter.score < 0) {
               Painter.score = 0;
            }
            break;
         case 16384:
            ++Painter.score;
            if (Painter.score > this.channels[Painter.pageIndex].size() - 1) {
               Painter.score = Math.max(0, this.channels[Painter.pageIndex].size() - 1);
            }
            break;
         case 131072:
            if (this.selected != null) {
               if (GameScreen.selectListOpen) {
                  // The last entry is the exit item that ChatMessage appends, so it sends nothing.
                  // Other entries send their stored value with offset 14 for labels starting with
                  // κ032, else 0.
                  if (this.selected.values != null && this.owner.listIndex < this.selected.values.length - 1) {
                     int offset = this.selected.labels[this.owner.listIndex].startsWith("κ032") ? 14 : 0;
                     GameScreen.client.send(GameScreen.client, new StringBuffer("S:12215&").append(offset).append("&2").append("&").append(this.selected.values[this.owner.listIndex]).toString());
                  }

                  GameScreen.selectListOpen = false;
                  break;
               }

               if (GameScreen.playerMenuOpen) {
                  GameScreen.playerMenuOpen = false;
                  this.handleCommand(this.owner.currentListOption());
                  break;
               }

               // Otherwise shows the whole message in a dialog. Key 262144 later passes the dialog
               // title back to handleCommand(), so the title picks the action: links present,
               // private message, or channel.
               String text = "";

               for(int j = 0; j < this.selected.lines.length; ++j) {
                  text = new StringBuffer().append(text).append(this.selected.lines[j]).toString();
               }

               String title = "Kênh phát ngôn";
               if (this.selected.values != null && this.selected.values.length > 0) {
                  title = "Kiểm tra tư liệu";
               } else if (this.selected.type == 1) {
                  title = "Riêng";
               }

               this.owner.showTalkDialog(title, text);
            }
            break;
         // Runs the choice from the dialog or player menu. With no selection it runs the channel
         // command; otherwise it opens the context menu for the message's channel. On the combined
         // tab that menu is found by matching the message type in channelTypes.
         case 262144:
            if (GameScreen.talkDialogOpen) {
               GameScreen.talkDialogOpen = false;
               this.handleCommand(this.owner.dialogTitle);
            } else if (GameScreen.playerMenuOpen) {
               GameScreen.playerMenuOpen = false;
               this.handleCommand(this.owner.currentListOption());
            } else if (this.selected == null) {
               this.handleCommand("Kênh phát ngôn");
            } else if (Painter.pageIndex == 0) {
               for(int i = 0; i < channelTypes.length; ++i) {
                  if (this.selected.type == channelTypes[i]) {
                     this.owner.showPlayerMenu(GameText.chatContextMenus[i], Painter.score);
                     break;
                  }
               }
            } else {
               this.owner.showPlayerMenu(GameText.chatContextMenus[Painter.pageIndex], Painter.score);
            }
            break;
         // Closes any open list and menu; the screen is left only when no player menu was open.
         case 524288:
            GameScreen.selectListOpen = false;
            if (GameScreen.playerMenuOpen) {
               GameScreen.playerMenuOpen = false;
            } else {
               this.owner.cancelAction();
            }
         }

      }
   }

   /**
    * Turns a menu label into a server command. The channel label works without a selection and
    * sends the current tab's channel type; the others need a selected message and send its sender
    * id. Unmatched labels do nothing.
    */
   private void handleCommand(String text) {
      if (ResourceUtil.isEqual(text, "Kênh phát ngôn")) {
         this.owner.sendCommand("L:114", new StringBuffer().append(channelTypes[Painter.pageIndex]).toString());
      } else if (this.selected != null && text != null) {
         if (ResourceUtil.isEqual(text, "Riêng")) {
            this.owner.sendCommand("L:27", new StringBuffer().append(this.selected.id).toString());
         } else if (ResourceUtil.isEqual(text, "Mời tổ đội")) {
            this.owner.sendCommand("S:12903&0&", new StringBuffer().append(this.selected.id).toString());
         } else if (ResourceUtil.isEqual(text, "Kiểm tra người này")) {
            this.owner.sendCommand("S:12215&12&", new StringBuffer().append(this.selected.id).toString());
         } else if (ResourceUtil.isEqual(text, "Thêm bạn")) {
            this.owner.sendCommand("S:12207&0&0", new StringBuffer().append(this.selected.id).toString());
         } else if (ResourceUtil.isEqual(text, "Thêm danh sách đen")) {
            this.owner.sendCommand("S:12207&1&0", new StringBuffer().append(this.selected.id).toString());
         } else if (ResourceUtil.isEqual(text, "Kiểm tra tư liệu")) {
            if (this.selected.labels != null) {
               GameScreen.lastMessage = null;
               this.owner.showSelectList(this.selected.labels, 0);
            }

         }
      }
   }

   /**
    * Empties all tabs, queues and bubbles; pending ticker texts and typed input are kept.
    */
   public final void clear() {
      for(int i = 0; i < this.channels.length; ++i) {
         this.channels[i].removeAllElements();
      }

      this.lines.removeAllElements();
      this.textQueue.removeAllElements();
      this.timeQueue.removeAllElements();
      this.bubbles.removeAllElements();
      this.lastSender = "";
      this.lastReceiver = "";
      this.histA = 0;
      this.histB = 0;
   }

   /**
    * Refuses while sendTimer is below 60 frames, except in mode 7. Otherwise it resets the timer
    * and writes packet 2601: mode byte, draft string, then input with its "/-1" markers expanded.
    * input keeps the expanded text afterwards.
    */
   public final void send() {
      if (this.mode != 7 && this.sendTimer < 60) {
         this.owner.showNotice("Tần số bạn gửi tin chat quá nhanh, hãy đợi!", true);
      } else {
         this.sendTimer = 0;
         this.input = GameScreen.expandPlaceholders(this.input);
         ByteArrayOutputStream stream = GameScreen.client.newPacket(2601);
         NetworkClient netStream = GameScreen.client;
         NetworkClient.writeByte(stream, this.mode);
         GameScreen.client.writeString(stream, this.draft);
         GameScreen.client.writeString(stream, this.input);
         new StringBuffer("发送聊天:").append(this.mode).append(" ,  ").append(this.draft).append(", ").append(this.input).toString();
         GameScreen.noop();
         GameScreen.client.flushPacket(stream);
      }
   }

   /**
    * Lets ChatMessage start the warning blink; returns the value it set.
    */
   static short setCooldown(ChatManager chat, short value) {
      chat.cooldown = value;
      return value;
   }

   /**
    * Tab order is combined (0), then types 2, 3, 1, 6, 5; each limit sits at the same index.
    */
   public static void cinitclone() {
      channelTypes = new byte[]{0, 2, 3, 1, 6, 5};
      channelLimits = new byte[]{20, 15, 20, 20, 20, 15};
   }

   /**
    * After this, receive() and handleInputKey() fail until cinitclone() runs again.
    */
   public static void clears() {
      channelTypes = null;
      channelLimits = null;
   }
}
