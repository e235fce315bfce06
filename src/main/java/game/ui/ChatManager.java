/*
 * Keeps the chat state of one game screen. receive() reads each incoming record from a
 * DataInputStream and sends it to one of four places: the per-channel queues, a short-lived
 * on-screen history, centre-screen tooltips, or timed notices. The draw methods render these each
 * frame, and update() counts their timers down. The outgoing message lives in mode, target and
 * input; setTarget, the 21-cell image grid cursor and the link inserts edit it, and send() writes
 * it as packet 2601, rate-limited by sendTimer. handleKey drives the chat list view through the
 * static channelTypes and channelLimits tables, which cinitclone fills at class load and clears()
 * empties.
 */
package game.ui;

import app.compat.image.CompatTransparentImage;
import b.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChatManager implements ProfessionData
{
  /**
   * Screen that receives this manager's events, commands, prompts and menu exits, and holds the
   * chatLines that non-input image picks append to.
   */
  private GameScreen owner;
    /**
     * Six message queues, newest first. Queue 0 gets every queued message, and queue k also gets
     * those whose type equals channelTypes[k]; each is capped by channelLimits[k].
     */
    public Vector[] channelQueues = new Vector[6];
    /**
     * Per-queue caps, parallel to channelQueues; set by cinitclone and null after clears().
     */
    private static byte[] channelLimits;
    /**
     * Message type for each queue index, parallel to channelLimits; receive and handleKey search
     * it to map a type to a queue index.
     */
    public static byte[] channelTypes;
    /**
     * Cursor row in the image grid; the selected cell index is row * columns + column.
     */
    public int row;
    public int column;
    /**
     * Tooltip texts for drawTop; pendingTimes holds the remaining ticks at the same index, and
     * only index 0 is shown.
     */
    private Vector pendingTexts = new Vector();
    private Vector pendingTimes = new Vector();
    /**
     * Timed notices, each counted down by update; receive keeps at most six.
     */
    private Vector notices = new Vector();
    /**
     * Wrapped-line arrays for the popup history; drawHistory shows element 0 only.
     */
    Vector history = new Vector();
    /**
     * Lines waiting for drawPopup's scrolling banner, taken from the front one at a time.
     */
    Vector pendingLines = new Vector();
    private String currentLine;
    /**
     * Ticks until update trims the history.
     */
    private int expiry;
    private int lineX;
    String groupName;
    String groupTag;
    int groupCount;
    int groupIndex;
    /**
     * Outgoing channel type, starting at 3. setTarget turns 0 and 2 into 3, and mode 7 bypasses
     * the send rate limit.
     */
    public byte mode;
    /**
     * Recipient written with the packet; for private replies it is the sender id as decimal text.
     */
    public String target;
    /**
     * Message being composed; setTarget and trimInput cut it to 100 characters.
     */
    String input;
    /**
     * Ticks the cooldown marker keeps blinking; set through setCooldown when another player's
     * private message arrives.
     */
    private short cooldown;
    /**
     * Width of the 21-cell image grid; moveCursor divides by it, so it must be nonzero before the
     * cursor moves.
     */
    public byte columns;
    /**
     * Backing image for drawPopup, created on first use from the screen width and line height at
     * that time.
     */
    private CompatTransparentImage scrollBox;
    /**
     * Ticks since the last send, capped at 60 by update; send refuses while it is below 60 unless
     * mode is 7.
     */
    private short sendTimer;
    /**
     * Message under the list cursor, captured by handleKey for non-moving keys.
     */
    ChatMessage selected;

    /**
     * Starts in mode 3 with an empty target and input, and one empty Vector per queue, so receive
     * and handleKey never meet a null queue.
     */
    public ChatManager(GameScreen owner)
    {
        this.target = "";
        this.mode = 3;
        this.input = "";
        this.owner = owner;
        for (int i = 0; i < this.channelQueues.length; ++i) {
            this.channelQueues[i] = new Vector();
        }
    }

    public final void update() {
        // Clamped at 60 so the short counter cannot wrap however long the player stays silent.
        if (++this.sendTimer > 60) {
            this.sendTimer = 60;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        // When the timer runs out, a single history entry is removed; with several, the loop
        // removes from the front. The timer then restarts at ticksFor(5) when exactly one entry
        // remains and ticksFor(1) otherwise, so a backlog moves on quickly while the last entry
        // stays.
        if (this.history.size() > 0) {
            --this.expiry;
            if (this.expiry <= 0) {
                if (this.history.size() == 1) {
                    this.history.removeElementAt(0);
                }
                else {
                    for (int i = 0; i < this.history.size() - 1; ++i) {
                        this.history.removeElementAt(0);
                    }
                }
                this.expiry = GameScreen.ticksFor((byte)((this.history.size() == 1) ? 5 : 1));
            }
        }
        // Each notice loses one tick per update and is removed once its ttl reaches zero.
        for (int i = 0; i < this.notices.size(); ++i) {
            final ChatNotice chatNotice = (ChatNotice)this.notices.elementAt(i);
            chatNotice.ttl--;
            if (chatNotice.ttl <= 0) {
                this.notices.removeElementAt(i);
            }
        }
    }

    /**
     * Draws the oldest history entry in a frame whose bottom is y, with height lines * lineHeight
     * + 10 and a 5-pixel text inset, and returns the frame's top. For example, 3 lines at
     * lineHeight 12 from y 200 gives height 46 and returns 154. With no history, y is returned
     * unchanged.
     */
    public final int drawHistory(int x, int y) {
        if (this.history.size() > 0) {
            final String[] array = (String[])this.history.elementAt(0);
            final int height = array.length * GameScreen.lineHeight + 10;
            y -= height;
            UiPainter.drawRoundedFrame(0, y, UiPainter.defaultWidth, height);
            UiPainter.drawList(array, 10, y + 5, array.length, UiPainter.defaultColor);
        }
        return y;
    }

    public final void receive(final DataInputStream dataInputStream) throws IOException {
        // Record layout is a type byte, sender name, sender id and text, read in that order.
        byte type = dataInputStream.readByte();
        final String sender = dataInputStream.readUTF();
        final int senderId = dataInputStream.readInt();
        final String text = dataInputStream.readUTF();
        new StringBuffer("\u6536\u5230\u804a\u5929\u4fe1\u606f:  ").append(type).append(", ").append(sender).append(": ").append(senderId).append("/").append(GameScreen.player.playerId).append(",").append(text).toString();
        GameScreen.logDebug();
        // Private messages (type 1) from anyone other than the local player raise the unread
        // counter.
        if (type == 1 && senderId != GameScreen.player.playerId) {
            GameScreen.messageMenu.unreadCount++;
        }
        // Type 20 becomes a centre-screen tooltip lasting 16 ticks in drawTop and is not queued.
        if (type == 20) {
            this.pendingTexts.addElement(text);
            this.pendingTimes.addElement(new Integer(16));
            if (GameScreen.pendingChat && GameScreen.gameState != 4) {
                GameScreen.pendingChat = false;
            }
            return;
        }
        // Type 11 becomes a timed notice; the oldest is dropped when more than five are held, so
        // at most six remain.
        if (type == 11) {
            if (this.notices.size() > 5) {
                this.notices.removeElementAt(0);
            }
            final ChatNotice chatNotice = new ChatNotice(this, text);
            this.notices.addElement(chatNotice);
            return;
        }
        // Types 10 and 12 are shown and queued as type 2.
        if (type == 10 || type == 12) {
            type = 2;
        }
        // Types with no channel prefix are dropped before any formatting.
        if (type < 0 || type >= GameTexts.channelPrefixes.length) {
            return;
        }
        // Display line is the channel colour tag and the bracketed channel prefix, then a
        // full-width colon and the text. Every type except 2 also gets the sender name in its own
        // colour, followed by the channel colour again, before the colon. For example, type 5 puts
        // the sender in colour 4 and the body in mapType(5) = 2.
        final String message = new StringBuffer().append(UiPainter.toColorTag(mapType(type))).append("[").append(GameTexts.channelPrefixes[type]).append("]").append((type == 2) ? "" : (UiPainter.toColorTag(type == 6 ? 2 : (type == 5 ? 4 : (type == 7 ? 5 : ((type == 3) ? 3 : ((type == 2) ? 1 : ((type == 1) ? 3 : 11)))))) + sender + UiPainter.toColorTag(mapType(type)))).append("\uff1a").append(text).toString();
        final int maxLines;
        // History popups are limited to 3 minus getPkRight(10) lines; when that is zero or less,
        // nothing goes to the history, but the message is still queued below.
        if ((maxLines = 3 - PlayerProfile.getPkRight((byte)10)) > 0) {
            GameScreen.prepareFont();
            // Wraps to the panel width less 20, matching the 10-pixel inset drawHistory draws
            // with.
            final int wrapWidth = UiPainter.defaultWidth - 20;
            String[] wrapLines = TextUtil.wrapLines(message, wrapWidth);
            GameScreen.prepareFont();
            if (wrapLines.length > maxLines) {
                final String[] elements = new String[maxLines];
                int i = 0;
                while (i < maxLines) {
                    if (i == maxLines - 1) {
                        wrapLines[i] = new StringBuffer().append(wrapLines[i].substring(0, wrapLines[i].length())).append("...").toString();
                    }
                    elements[i] = wrapLines[i];
                    new StringBuffer("\u804a\u5929:  ").append(elements[i]).append(", ").append(text).toString();
                    GameScreen.logDebug();
                    ++i;
                }
                wrapLines = elements;
            }
            // A lone entry with the timer at or below ticksFor(4) is replaced, and the timer
            // restarts at ticksFor(5). With several entries waiting, the loop removes entries
            // after the first and the timer drops to ticksFor(1). Otherwise the new entry gets
            // ticksFor(5).
            if (this.history.size() == 1 && this.expiry <= GameScreen.ticksFor((byte)4)) {
                this.history.removeAllElements();
                this.expiry = GameScreen.ticksFor((byte)5);
            }
            else if (this.history.size() > 1) {
                for (int j = 1; j < this.history.size(); ++j) {
                    this.history.removeElementAt(j);
                }
                this.expiry = GameScreen.ticksFor((byte)1);
            }
            else {
                this.expiry = GameScreen.ticksFor((byte)5);
            }
            this.history.addElement(wrapLines);
        }
        // The message object is built from the formatted line, so link tags and colours stay in it
        // for wrapping and link extraction.
        final ChatMessage chatMessage = new ChatMessage(this, type, senderId, sender, message);
        // Picks the first queue whose type matches; -1 means the message goes only to queue 0.
        int channel = -1;
        for (int k = 0; k < this.channelTypes.length; ++k) {
            if (type == this.channelTypes[k]) {
                channel = k;
                break;
            }
        }
        // At its cap, a queue drops its last (oldest) element before the new message is inserted
        // at index 0.
        if (this.channelQueues[0].size() >= this.channelLimits[0]) {
            this.channelQueues[0].removeElementAt(this.channelQueues[0].size() - 1);
        }
        this.channelQueues[0].insertElementAt(chatMessage, 0);
        // While the chat list (state 23) shows this queue, the selection index moves down one to
        // stay on the same message after the insert, clamped to the last element.
        if (GameScreen.gameState == 23 && UiPainter.activeTab == 0 && ++UiPainter.selectedItemIndex >= this.channelQueues[UiPainter.activeTab].size()) {
            UiPainter.selectedItemIndex = this.channelQueues[UiPainter.activeTab].size() - 1;
        }
        if (channel == -1) {
            return;
        }
        if (this.channelQueues[channel].size() >= this.channelLimits[channel]) {
            this.channelQueues[channel].removeElementAt(this.channelQueues[channel].size() - 1);
        }
        this.channelQueues[channel].insertElementAt(chatMessage, 0);
        if (GameScreen.gameState == 23 && UiPainter.activeTab == channel && ++UiPainter.selectedItemIndex >= this.channelQueues[UiPainter.activeTab].size()) {
            UiPainter.selectedItemIndex = this.channelQueues[UiPainter.activeTab].size() - 1;
        }
    }

    // Colour index used for the text of each chat channel type.
    private static byte mapType(final int type) {
        switch (type) {
            case 1: {
                return 12;
            }
            case 2: {
                return 6;
            }
            case 3: {
                return 11;
            }
            case 5: {
                return 2;
            }
            case 6: {
                return 4;
            }
            case 7: {
                return 5;
            }
            default: {
                return 11;
            }
        }
    }

    /**
     * Stacks notices upward from y, each lineHeight + 2 apart, with the newest nearest y. For
     * example, 3 notices at lineHeight 12 are placed at y - 42, y - 28 and y - 14. Nothing is
     * drawn in game state 21.
     */
    public final void drawNotices(final int y) {
        for (int i = 0; i < this.notices.size(); ++i) {
            final ChatNotice chatNotice = (ChatNotice)this.notices.elementAt(i);
            if (GameScreen.gameState != 21) {
                GameScreen.renderer.drawIcon(chatNotice, y - (GameScreen.lineHeight + 2) * (this.notices.size() - i));
            }
        }
    }

    /**
     * Shows the front tooltip at screen centre and uses one tick per call. Removal waits until the
     * count drops below zero, so a tooltip starting at 16 is drawn 17 times.
     */
    public final void drawTop() {
        if (this.pendingTexts.isEmpty()) {
            return;
        }
        final int centerY = GameScreen.screenHeight >> 1;
        final String text = (String)this.pendingTexts.elementAt(0);
        int ticks = (Integer)this.pendingTimes.elementAt(0);
        UiPainter.drawTooltip(GameScreen.screenWidth >> 1, centerY, text, (byte)17);
        --ticks;
        this.pendingTimes.setElementAt(new Integer(ticks), 0);
        if (ticks < 0) {
            this.pendingTexts.removeElementAt(0);
            this.pendingTimes.removeElementAt(0);
        }
    }

    /**
     * Returns whether the cooldown is active. While it is, the marker is drawn only when cooldown
     * / 4 is even, so it blinks: drawn at 8 to 11 and 1 to 3, hidden at 4 to 7.
     */
    public final boolean drawCooldown(final int y) {
        if (this.cooldown > 0) {
            if (this.cooldown / 4 % 2 == 0) {
                UiPainter.drawImageAdvance(GameScreen.screenWidth - 5, y, 0, 53, 24);
            }
            final byte lineHeight = GameScreen.lineHeight;
            return true;
        }
        return false;
    }

    /**
     * Sets the outgoing channel and recipient, then signals event 4. Modes 0 and 2 are stored as
     * 3. Mode 1 with an empty target returns without changing anything. When input is kept, it is
     * cut to 100 characters.
     */
    public final void setTarget(byte mode, final String target, final boolean clearInput) {
        if (mode == 0 || mode == 2) {
            mode = 3;
        }
        if (mode == 1 && target.equals("")) {
            return;
        }
        this.mode = mode;
        this.target = target;
        if (clearInput) {
            this.input = "";
        }
        else if (this.input.length() >= 100) {
            this.input = this.input.substring(0, 100);
        }
        this.owner.sendEvent((byte)4);
    }

    /**
     * Same 100-character cut and event 4 as setTarget, without touching mode or target; used after
     * link inserts.
     */
    private void trimInput() {
        if (this.input.length() >= 100) {
            this.input = this.input.substring(0, 100);
        }
        this.owner.sendEvent((byte)4);
    }

    public final void resetCursor() {
        this.column = 0;
        this.row = 0;
    }

    /**
     * Moves over 21 cells laid out columns wide, wrapping at the edges and pulling back when a
     * move lands past cell 20 on a short last row; also handles the pick and leave keys.
     */
    public final void moveCursor(final int key) {
        // Rows are 21 / columns rounded up; columns 6 gives 4 rows, the last holding cells 18 to
        // 20.
        final int rowCount = 21 / this.columns + ((21 % this.columns > 0) ? 1 : 0);
        switch (key) {
            case 8192: {
                --this.row;
                if (this.row < 0) {
                    this.row = (byte)(rowCount - 1);
                }
                // Wrapping up onto a short last row with no cell at this column steps up one more
                // row; with columns 6 and column 4, row 3 gives 22, so it becomes row 2.
                if (this.row * this.columns + this.column >= 21) {
                    --this.row;
                    break;
                }
                break;
            }
            case 16384: {
                ++this.row;
                if (this.row > rowCount - 1) {
                    this.row = 0;
                }
                // Moving down past the end of a short row resets column to 0.
                if (this.row * this.columns + this.column >= 21) {
                    this.column = 0;
                    break;
                }
                break;
            }
            case 32768: {
                --this.column;
                if (this.column < 0) {
                    this.column = (byte)(this.columns - 1);
                }
                // Wrapping left onto a short row lands on its final cell; with columns 6 on row 3
                // that is 21 - 18 - 1 = 2.
                if (this.row * this.columns + this.column >= 21) {
                    this.column = (byte)(21 - this.row * this.columns - 1);
                    break;
                }
                break;
            }
            case 65536: {
                ++this.column;
                if (this.column > this.columns - 1) {
                    this.column = 0;
                }
                if (this.row * this.columns + this.column >= 21) {
                    this.column = 0;
                    break;
                }
                break;
            }
            // Both keys insert the image tag for the current cell. In input mode, input takes it
            // only while it has at most 97 characters, then setTarget trims and signals. Otherwise
            // the tag is appended to the owner's second chat line with event 9. Column is set to 2
            // afterwards.
            case 131072:
            case 262144: {
                if (GameScreen.inputMode) {
                    if (this.input.length() <= 97) {
                        this.input = new StringBuffer().append(this.input).append(UiPainter.toImageTag(3, this.row * this.columns + this.column)).toString();
                    }
                    this.setTarget(this.mode, this.target, false);
                }
                else {
                    final StringBuffer sb = new StringBuffer();
                    final String[] chatLines = this.owner.chatLines;
                    chatLines[1] = sb.append(chatLines[1]).append(UiPainter.toImageTag(3, this.row * this.columns + this.column)).toString();
                    this.owner.sendEvent((byte)9);
                }
                this.column = 2;
                break;
            }
            case 524288: {
                GameScreen.midlet.showForm(MenuScreen2.form);
                break;
            }
        }
    }

    /**
     * Builds a {tag value^index} link from the cursor, stores it in the shared replacements list
     * and puts the placeholder /-1 into input. Each earlier replacement counts as 10 characters,
     * so input, those and the new link must total under 100. For example, input 40, two
     * replacements and a 35-character link give 95, which is accepted.
     */
    public final void sendItemLink() {
        final String prefix = new StringBuffer().append("{").append(UiPainter.toImageTag(GameScreen.cursor.x, GameScreen.cursor.y)).toString();
        final String link = new StringBuffer().append(prefix).append(GameScreen.cursor.getValue()).append('^').append(GameScreen.cursor.index).append('}').toString();
        final int length;
        if ((length = this.input.length() + GameScreen.replacements.size() * 10 + link.length()) < 100) {
            GameScreen.replacements.addElement(link);
            this.input = new StringBuffer().append(this.input).append("/-1").toString();
        }
        this.trimInput();
    }

    /**
     * Same scheme as sendItemLink, but the link holds the focused item's name up to its first '&',
     * then '^' and its description. The name must contain '&', or substring gets an end index of
     * -1 and throws.
     */
    public final void sendRoomLink() {
        final String prefix = new StringBuffer().append("{").append("\u03ba032").toString();
        final String link = new StringBuffer().append(prefix).append(MenuScreen.focusedItem.name.substring(0, MenuScreen.focusedItem.name.indexOf("&"))).append('^').append(MenuScreen.focusedItem.description).append('}').toString();
        final int length;
        if ((length = this.input.length() + GameScreen.replacements.size() * 10 + link.length()) < 100) {
            GameScreen.replacements.addElement(link);
            this.input = new StringBuffer().append(this.input).append("/-1").toString();
        }
        this.trimInput();
    }

    /**
     * Shows one scrolling banner at a time. While currentLine is set, it is drawn clipped to a box
     * over the middle half of the screen at y 50 and moved 5 pixels left per call. When
     * currentLine is null, the next pending line starts at three quarters of the screen width and
     * is first drawn on the following call.
     */
    public final void drawPopup() {
        if (this.currentLine != null) {
            final int left = GameScreen.screenWidth / 4;
            final int width = GameScreen.screenWidth / 2;
            final byte lineHeight = GameScreen.lineHeight;
            if (this.scrollBox == null) {
                this.scrollBox = new CompatTransparentImage(width, (int)lineHeight);
            }
            this.scrollBox.paint(GameScreen.graphics, left, 50);
            GameScreen.graphics.setClip(left, 50, width - 2, (int)lineHeight);
            UiPainter.drawColoredText(GameScreen.graphics, this.currentLine, this.lineX, 50, 20, UiPainter.defaultColor);
            // Restores the full-screen clip so later drawing is not cut to the banner box.
            GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            this.lineX -= 5;
            // Ends the scroll once lineX plus length * charWidth / 3 falls below a fifth of the
            // screen width; with width 240, charWidth 12 and 30 characters, that is when lineX
            // drops below 48 - 120 = -72.
            if (this.lineX + this.currentLine.length() * GameScreen.charWidth / 3 < GameScreen.screenWidth / 5) {
                this.currentLine = null;
            }
            return;
        }
        if (this.pendingLines.size() <= 0) {
            return;
        }
        this.currentLine = (String)this.pendingLines.elementAt(0);
        this.lineX = GameScreen.screenWidth * 3 / 4;
        this.pendingLines.removeElementAt(0);
    }

    public final void handleKey(final int key) {
        // Ignores keys while the tab index lies outside the six queues.
        if (UiPainter.activeTab < 0 || UiPainter.activeTab >= this.channelQueues.length) {
            return;
        }
        // selected is refreshed only for non-moving keys with the index inside the queue;
        // otherwise it keeps its earlier value.
        if (UiPainter.selectedItemIndex < this.channelQueues[UiPainter.activeTab].size() && key != 8192 && key != 16384) {
            this.selected = (ChatMessage)this.channelQueues[UiPainter.activeTab].elementAt(UiPainter.selectedItemIndex);
        }
        switch (key) {
            case 8192: {
                --UiPainter.selectedItemIndex;
                if (UiPainter.selectedItemIndex < 0) {
                    UiPainter.selectedItemIndex = 0;
                    break;
                }
                break;
            }
            case 16384: {
                ++UiPainter.selectedItemIndex;
                if (UiPainter.selectedItemIndex > this.channelQueues[UiPainter.activeTab].size() - 1) {
                    // Math.max keeps the index at 0 when the queue is empty.
                    UiPainter.selectedItemIndex = Math.max(0, this.channelQueues[UiPainter.activeTab].size() - 1);
                    break;
                }
                break;
            }
            case 131072: {
                if (this.selected != null) {
                    // With an action pending, the chosen link's code is requested via S:12215,
                    // with link type 14 for names starting with the room-link prefix sendRoomLink
                    // writes and 0 otherwise. The last option is the exit entry ChatMessage
                    // appends, so choosing it sends nothing.
                    if (GameScreen.pendingAction) {
                        if (this.selected.codes != null && this.owner.menuIndex < this.selected.codes.length - 1) {
                            final int linkType = this.selected.names[this.owner.menuIndex].startsWith("\u03ba032") ? 14 : 0;
                            GameScreen.session.dispatch(GameScreen.session, new StringBuffer("S:12215&").append(linkType).append("&2").append("&").append(this.selected.codes[this.owner.menuIndex]).toString());
                        }
                        GameScreen.pendingAction = false;
                        return;
                    }
                    if (GameScreen.pendingPick) {
                        GameScreen.pendingPick = false;
                        this.handleAction(this.owner.getSelectedOption());
                        return;
                    }
                    // Otherwise the wrapped lines are joined and shown in a prompt titled by
                    // whether the message has links or is private (type 1).
                    String string = "";
                    for (int i = 0; i < this.selected.lines.length; ++i) {
                        string = new StringBuffer().append(string).append(this.selected.lines[i]).toString();
                    }
                    String channelName = "K\u00eanh ph\u00e1t ng\u00f4n";
                    if (this.selected.codes != null && this.selected.codes.length > 0) {
                        channelName = "Ki\u1ec3m tra t\u01b0 li\u1ec7u";
                    }
                    else if (this.selected.type == 1) {
                        channelName = "Ri\u00eang";
                    }
                    this.owner.showPrompt(channelName, string);
                    break;
                }
                break;
            }
            // Starts a reply in the active tab's channel type, or on tab 0 the selected message's
            // type. Private (type 1) replies target the sender id. With no selection, mode 3 is
            // used.
            case 2: {
                byte mode = this.channelTypes[UiPainter.activeTab];
                String target = "";
                if (this.selected != null) {
                    if (UiPainter.activeTab == 0) {
                        mode = this.selected.type;
                    }
                    if (mode == 1) {
                        target = new StringBuffer().append(this.selected.senderId).toString();
                    }
                }
                else {
                    mode = 3;
                }
                this.owner.chat.setTarget(mode, target, true);
                break;
            }
            // A pending save or pick runs first. With no selection, the channel-command label goes
            // to handleAction. Otherwise the channel action runs for the active tab, or on tab 0
            // for the tab whose type matches the message.
            case 262144: {
                if (GameScreen.pendingSave) {
                    GameScreen.pendingSave = false;
                    this.handleAction(this.owner.pendingKey);
                    return;
                }
                if (GameScreen.pendingPick) {
                    GameScreen.pendingPick = false;
                    this.handleAction(this.owner.getSelectedOption());
                    return;
                }
                if (this.selected == null) {
                    this.handleAction("K\u00eanh ph\u00e1t ng\u00f4n");
                    return;
                }
                if (UiPainter.activeTab == 0) {
                    for (int j = 0; j < this.channelTypes.length; ++j) {
                        if (this.selected.type == this.channelTypes[j]) {
                            this.owner.runChannelAction(GameTexts.channelActions[j], UiPainter.selectedItemIndex);
                            break;
                        }
                    }
                    break;
                }
                this.owner.runChannelAction(GameTexts.channelActions[UiPainter.activeTab], UiPainter.selectedItemIndex);
                break;
            }
            // Clears any pending action; a pending pick is only dismissed, otherwise the screen
            // exits to the menu.
            case 524288: {
                GameScreen.pendingAction = false;
                if (GameScreen.pendingPick) {
                    GameScreen.pendingPick = false;
                    return;
                }
                this.owner.exitToMenu();
                break;
            }
        }
    }

    /**
     * Maps an option label to an owner command. The first label sends L:114 with the active tab's
     * type and needs no selection. The others need a selected message and send its sender id after
     * their command prefix, except the last, which opens the message's link names as options.
     */
    private void handleAction(final String option) {
        if (ResourceUtil.equalsSafe(option, "K\u00eanh ph\u00e1t ng\u00f4n")) {
            this.owner.handleCommand("L:114", new StringBuffer().append(this.channelTypes[UiPainter.activeTab]).toString());
            return;
        }
        if (this.selected == null || option == null) {
            return;
        }
        if (ResourceUtil.equalsSafe(option, "Ri\u00eang")) {
            this.owner.handleCommand("L:27", new StringBuffer().append(this.selected.senderId).toString());
            return;
        }
        if (ResourceUtil.equalsSafe(option, "M\u1eddi t\u1ed5 \u0111\u1ed9i")) {
            this.owner.handleCommand("S:12903&0&", new StringBuffer().append(this.selected.senderId).toString());
            return;
        }
        if (ResourceUtil.equalsSafe(option, "Ki\u1ec3m tra ng\u01b0\u1eddi n\u00e0y")) {
            this.owner.handleCommand("S:12215&12&", new StringBuffer().append(this.selected.senderId).toString());
            return;
        }
        if (ResourceUtil.equalsSafe(option, "Th\u00eam b\u1ea1n")) {
            this.owner.handleCommand("S:12207&0&0", new StringBuffer().append(this.selected.senderId).toString());
            return;
        }
        if (ResourceUtil.equalsSafe(option, "Th\u00eam danh s\u00e1ch \u0111en")) {
            this.owner.handleCommand("S:12207&1&0", new StringBuffer().append(this.selected.senderId).toString());
            return;
        }
        if (ResourceUtil.equalsSafe(option, "Ki\u1ec3m tra t\u01b0 li\u1ec7u") && this.selected.names != null) {
            GameScreen.pendingInput = null;
            this.owner.showOptions(this.selected.names, 0);
        }
    }

    /**
     * Empties every queue, the history, tooltips and notices, and resets the group fields;
     * pendingLines, the current banner and input are left as they are.
     */
    public final void clearAll() {
        for (int i = 0; i < this.channelQueues.length; ++i) {
            this.channelQueues[i].removeAllElements();
        }
        this.history.removeAllElements();
        this.pendingTexts.removeAllElements();
        this.pendingTimes.removeAllElements();
        this.notices.removeAllElements();
        this.groupName = "";
        this.groupTag = "";
        this.groupCount = 0;
        this.groupIndex = 0;
    }

    /**
     * Refuses a send within 60 ticks of the last one, except in mode 7. Otherwise it restarts the
     * timer, filters input and writes packet 2601 with the mode byte, target and input, in that
     * order.
     */
    public final void send() {
        if (this.mode != 7 && this.sendTimer < 60) {
            this.owner.showMessage("T\u1ea7n s\u1ed1 b\u1ea1n g\u1eedi tin chat qu\u00e1 nhanh, h\u00e3y \u0111\u1ee3i!", true);
            return;
        }
        this.sendTimer = 0;
        this.input = GameScreen.filterText(this.input);
        final ByteArrayOutputStream packet = GameScreen.session.beginPacket(2601);
        GameScreen.session.writeByte(packet, this.mode);
        GameScreen.session.writeString(packet, this.target);
        GameScreen.session.writeString(packet, this.input);
        new StringBuffer("\u53d1\u9001\u804a\u5929:").append(this.mode).append(" ,  ").append(this.target).append(", ").append(this.input).toString();
        GameScreen.logDebug();
        GameScreen.session.sendPacket(packet);
    }

    /**
     * Lets ChatMessage start the blinking cooldown; returns the value assigned.
     */
    static short setCooldown(final ChatManager chatManager, final short cooldown) {
        return chatManager.cooldown = cooldown;
    }

    /**
     * Index i of both tables describes queue i; for example, queue 1 holds type 2 with a cap of
     * 15.
     */
    public static void cinitclone() {
        ChatManager.channelLimits = new byte[] { 20, 15, 20, 20, 20, 15 };
        ChatManager.channelTypes = new byte[] { 0, 2, 3, 1, 6, 5 };
    }
    
    /**
     * After this, cinitclone must run again before receive or handleKey, which index both tables.
     */
    public static void clears() {
        ChatManager.channelLimits = null;
        ChatManager.channelTypes = null;
    }

    static {
      // At class load this registers with Static under 21 and fills the tables, so they exist
      // before any instance is used.
      Static.regClass(21);
      cinitclone();
    }
}
