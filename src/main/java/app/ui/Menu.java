/*
 * Holds one menu of a given kind: primary entries in items, secondary entries in altItems, and
 * wrapped text in lines and detailLines, which enter prepares from the name and icon fields.
 * handleKey turns key codes into cursor and page moves, or into command strings. runCommand either
 * handles those strings locally or sends them through the network client, and render picks a
 * drawing routine by kind. A filter pass copies a subset of items into visibleItems and sets the
 * static filtered flag, so later keys go to handleFilterKey until a confirm or back key clears it.
 * The static selectedItem and filtered are shared by every menu.
 */
package app.ui;

import java.util.Vector;

import unnamed.Static;

// Menu dispatches key codes and commands per menu kind.
public final class Menu extends ItemInfo implements GameConstants, KeyLayout {
    /**
     * Wrapped text rows, set by enter for kinds 2, 19 and 26 or by setLines. extractName treats
     * them as column labels to find which '&' field holds the name, and kinds 19 and 26 count them
     * in front of altItems when mapping the cursor.
     */
    public String[] lines;
    /**
     * When longer than one character, key 131072 in the default kind sends it, joined by '&', to
     * the selected entry's description.
     */
    public String commandPrefix;
    /**
     * Primary entries; each description is the command run or sent when that entry is chosen.
     * filterItems reads element 0 for its starting width, so it needs at least one entry.
     */
    public Vector items;
    /**
     * Subset of items chosen by filterItems; handleFilterKey moves selectedIndex within it, and
     * reset empties it.
     */
    public Vector visibleItems;
    /**
     * Secondary entries. Kinds 19, 20 and 26 move altIndex or scrollOffset over them, and several
     * L: and F: commands read the entry at scrollOffset.
     */
    public Vector altItems;
    /**
     * Static, so every menu shares one highlighted entry. Its stack bits pick which items
     * filterItems keeps, and its description and options are appended to S: commands.
     */
    public static ItemInfo selectedItem;
    /**
     * The value 2 makes render paint the player's avatar after the menu itself.
     */
    public byte mode;
    /**
     * Cursor into items or visibleItems. The value -1 marks a soft-key or back command, which
     * makes runCommand's S: branch skip the entry lookup.
     */
    public byte selectedIndex;
    /**
     * Upper bound for wrapping scrollOffset. reset sets it to 0, and with 0 a forward page step
     * wraps straight back to 0.
     */
    public byte pageCount;
    /**
     * Page or scroll position. Besides scrolling, several L: and F: commands use it as the index
     * of the altItems entry to act on.
     */
    public byte scrollOffset;
    /**
     * Cursor into altItems for kinds 19 and 26; kinds 1, 18 and 22 start it from Hero.targetId in
     * enter.
     */
    public byte altIndex;
    public byte pendingCount;
    /**
     * Pixel width of the widest visible label, counted as (characters + 2) * charWidth; a
     * 10-character label at charWidth 6 gives 72.
     */
    public short maxItemWidth;
    /**
     * Argument of the last filterItems call. The value -1 makes a confirmed choice go straight to
     * the client instead of through runCommand.
     */
    private int filterIndex;
    /**
     * Static flag set by filterItems. While it is true, most kinds hand keys to handleFilterKey,
     * and open draws the popup instead of setting soft keys.
     */
    public static boolean filtered;
    /**
     * Screen given to enter. Its game object handles dialogs, channels and mail, and the size of
     * its items list bounds F: page jumps.
     */
    public MenuScreen host;
    /**
     * Wrapped header rows: the icon text for kinds 1, 18 and 22, and the name for kinds 19 and 26.
     */
    String[] detailLines;
    /**
     * Soft-key command run by key code 2048; null or empty makes that key do nothing. Kind 26 also
     * places it inside its S:14100 request.
     */
    String leftCommand;
    /**
     * Soft-key command run by key code 4096; null or empty makes that key do nothing.
     */
    String rightCommand;
    int extraIndex;

    static {
        // Runs once, when the class is first loaded.
        Static.regClass(11);
        cinitclone();
    }

    /**
     * Forwards kind, display name and command string to ItemInfo with null and four zeros for the
     * rest, then starts with three empty lists, no prefix and mode 0.
     */
    public Menu(byte type, String displayName, String commandString) {
        super(type, null, displayName, commandString, 0, 0, 0, 0);
        this.items = new Vector();
        this.visibleItems = new Vector();
        this.altItems = new Vector();
        this.commandPrefix = null;
        this.mode = 0;
    }

    /**
     * Chooses what to show when the menu opens. The name test runs first, so menus named "Bạn..."
     * or "Danh sách đen..." with no alt entries still get their popup while filtered, even if
     * items is empty.
     */
    public final void open() {
        if ((this.name.trim().startsWith("Bạn")
                || this.name.trim().startsWith("Danh sách đen"))
                && this.altItems.size() == 0
                && filtered) {
            // The popup is anchored one line height above the bottom edge.
            GameScreen.renderer.drawMenu(this, 0, GameScreen.screenHeight
                    - GameScreen.lineHeight);
            return;
        }
        // While an item is being picked, or with no entries, only the back soft key "Quay lại" is
        // offered.
        if (GameScreen.pickingItem || this.items.size() <= 0) {
            GameScreen.renderer.showSoftKeys(null, "Quay lại");
            return;
        }
        // Any pending key code is dropped, and the popup is raised by lineHeight + 2 per visible
        // entry so the whole filtered list fits. For example, 3 entries at lineHeight 12 start 42
        // pixels above the bottom.
        if (filtered) {
            GameScreen.pendingKeyCode = 0;
            GameScreen.renderer.drawMenu(this, 0, GameScreen.screenHeight
                    - this.visibleItems.size() * (GameScreen.lineHeight + 2));
        } else if (this.items.size() > 0) {
            // With exactly one entry, that entry's icon becomes the left soft-key label; otherwise
            // the label reads "Menu".
            String val = ((ItemInfo) this.items.elementAt(0)).icon;
            GameScreen.renderer.showSoftKeys(this.items.size() == 1 ? val : "Menu",
                    "Quay lại");
        } else {
            GameScreen.renderer.showSoftKeys("Xác nhận", "Quay lại");
        }
    }

    // Pulls the player or entry name out of a list line.
    private String extractName(String icon) {
        // The checks run in a fixed order and the first match wins, so text before "/n" is
        // preferred over every bracket or separator rule below.
        if (icon.indexOf("/n") != -1) {
            return icon.substring(0, icon.indexOf("/n"));
        }
        // A line holding both "[Mật]" and "Nói với bạn:" yields the text between the first ']' and
        // that marker.
        if (icon.indexOf("[Mật]") != -1
                && icon.indexOf("Nói với bạn:") != -1) {
            return icon.substring(icon.indexOf(']') + 1,
                    icon.indexOf("Nói với bạn:"));
        }
        // The other "[Mật]" form yields the trimmed text between the first "với" and "nói: ".
        if (icon.indexOf("[Mật]Bạn với") != -1
                && icon.indexOf("nói: ") != -1) {
            return icon.substring(icon.indexOf("với") + "với".length(),
                    icon.indexOf("nói: ")).trim();
        }
        // A full-width colon after index 4 marks a "[tag]name：message" line. For example,
        // "[K]abc：hi" has ']' at 2 and the colon at 6, which gives "abc".
        if (icon.indexOf(']') != -1
                && icon.indexOf('：') > 4) {
            return icon.substring(icon.indexOf(']') + 1,
                    icon.indexOf("："));
        }
        String str;
        if (icon.indexOf('&') != -1 && this.lines != null) {
            // pick the '&'-separated field whose line matches a known column header
            int idx = 0;
            // idx ends as the last row of lines equal to any header. With no match it stays 0, so
            // the first field is used.
            for (int i = 0; i < this.lines.length; i++)
                for (int j = 0; j < GameText.columnHeaders.length; j++)
                    if (this.lines[i].equals(GameText.columnHeaders[j]))
                        idx = i;

            // start points at the '&' in front of field j, or at 0 for field 0, which is why later
            // fields skip one character with start + 1.
            int start = 0;
            int j = 0;
            int k = icon.indexOf('&');
            while (k != -1) {
                if (j == idx) {
                    if (idx == 0)
                        return icon.substring(start, k);
                    // For "a&b|xyzw&c" and idx 1, field 1 is "b|xyzw". The '|' and the two
                    // characters after it are dropped, which leaves "zw".
                    str = icon.substring(start + 1, k);
                    k = str.indexOf('|');
                    return k != -1 ? str.substring(k + 3) : str;
                }
                start = k;
                k = icon.indexOf('&', k + 1);
                j++;
            }
            // The last field has no closing '&', so it runs to the end of the line.
            if (j == idx)
                return icon.substring(start + 1);
        }
        // Without '&' fields, the text between ']' and '(' is used, so "[x]abc(5)" gives "abc".
        if (icon.indexOf(']') != -1 && icon.indexOf('(') != -1)
            return icon.substring(icon.indexOf(']') + 1,
                    icon.indexOf("("));
        if (icon.indexOf('(') != -1)
            return icon.substring(0, icon.indexOf("("));
        // This drops '|' plus two characters in front and three characters at the end, so
        // "|12abc345" gives "abc".
        if (icon.indexOf('|') != -1)
            return icon.substring(icon.indexOf('|') + 3,
                    icon.length() - 3);
        // A line matching no rule is returned unchanged.
        return icon;
    }

    /**
     * Rebuilds visibleItems from items, using selectedItem.stack as a bit mask in which bit i
     * keeps item i. With no selection, or idx -1, every item is kept. For example, stack 5 (binary
     * 101) keeps items 0 and 2. The cursor restarts at 0.
     */
    private void filterItems(int idx) {
        this.filterIndex = idx;
        this.selectedIndex = 0;
        this.visibleItems.removeAllElements();
        // Ends any item picking, so open and handleKey no longer take the picking paths.
        GameScreen.pickingItem = false;
        // The width starts from element 0 even when that entry is left out, so items must be
        // non-empty; the loop below only ever widens it.
        this.maxItemWidth = (short) ((((ItemInfo) this.items.elementAt(0)).icon
                .length() + 2) * GameScreen.charWidth);

        for (int i = 0; i < this.items.size(); i++) {
            ItemInfo item = (ItemInfo) this.items.elementAt(i);
            if (selectedItem == null || idx == -1
                    || (selectedItem.stack & (1 << i)) > 0) {
                this.visibleItems.addElement(item);
                if ((item.icon.length() + 2) * GameScreen.charWidth > this.maxItemWidth)
                    this.maxItemWidth = (short) ((item.icon
                            .length() + 2) * GameScreen.charWidth);
            }
        }
        // Setting the flag routes the following keys to handleFilterKey and makes open draw the
        // popup.
        filtered = true;
    }

    // Binds the menu to its screen and prepares the wrapped text per kind.
    public final void enter(MenuScreen cb) {
        // Starts Painter.count, which key codes 32768 and 65536 step in the default kind, from 0.
        Painter.count = 0;
        this.host = cb;
        int w = GameScreen.screenWidth - Painter.itemWidth;
        // reset must come first: it zeroes altIndex and the cursors, and the cases below then set
        // them for their kind.
        this.reset(true);
        switch (this.kind) {
            case 18 :
            case 1 :
            case 22 :
                this.altIndex = (byte) Hero.targetId;
                w -= Painter.fontSize;
                // Replaces the "(N)" placeholder with the player's name before wrapping.
                this.icon = TextUtil.replaceAll(this.icon, "(N)", GameScreen.player.name);
                // Closing both flags keeps handleKey from sending this menu's keys to the
                // number-input handler.
                GameScreen.numberInputOpen = false;
                GameScreen.dialogOpen = false;
                if (GameScreen.screenWidth >= 400)
                    w = 370;
                this.detailLines = TextUtil.wrap(this.icon, w);
                break;
            case 2 :
                this.lines = TextUtil.wrap(this.icon, w);
                break;
            case 3 :
            case 10 :
                break;
            case 16 :
                GameScreen.dialogQueued = false;
                break;
            case 19 :
            case 26 :
                // The name feeds the header rows and the icon feeds the body rows, so lines.length
                // is known before handleKey's row arithmetic for these kinds runs.
                this.detailLines = TextUtil.wrap(this.name, w);
                this.lines = TextUtil.wrap(this.icon, w);
                break;
            case 20 :
                break;
        }
    }

    public final void setDetailLines(String[] lines) {
        this.detailLines = lines;
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
    }

    /**
     * Routes one key code. Codes 2048 and 4096 run the soft-key commands. While the number dialog
     * is open, every other key goes to the game's number handler. Otherwise the kind decides: 8192
     * and 16384 step a cursor, 32768 and 65536 step pages, 131072 and 262144 confirm, and 524288
     * runs the menu's own description.
     */
    public final void handleKey(NetworkClient h, int code) {
        switch (code) {
            case 4096 :
            case 2048 :
                if (code == 2048) {
                    if (this.leftCommand == null
                            || this.leftCommand.equals(""))
                        break;
                    // Setting the cursor to -1 makes runCommand's S: branch send the soft-key
                    // command without appending entry data.
                    this.selectedIndex = (byte) (-1);
                    this.runCommand(h, this.leftCommand);
                } else {
                    if (this.rightCommand == null
                            || this.rightCommand.equals(""))
                        break;
                    this.selectedIndex = (byte) (-1);
                    this.runCommand(h, this.rightCommand);
                }
                break;
            default :
                if (GameScreen.numberInputOpen && GameScreen.dialogOpen) {
                    // A positive result is sent as "S:1" + requestCode + "&" + requestArg + "&" +
                    // result; requestCode 23, arg 5 and result 7 give "S:123&5&7". A result of 0
                    // closes the dialog without sending, and a negative result keeps it open.
                    int result = this.host.game.handleNumberKey(code);
                    if (result > 0) {
                        GameScreen.numberInputOpen = false;
                        GameScreen.dialogOpen = false;
                        NetworkClient network = h;
                        h.send(network, new StringBuffer("S:1")
                                .append(this.host.game.requestCode).append("&")
                                .append(this.host.game.requestArg)
                                .append("&").append(result).toString());
                        break;
                    }
                    if (result == 0) {
                        GameScreen.numberInputOpen = false;
                        GameScreen.dialogOpen = false;
                    }
                    break;
                }
                switch (this.kind) {
                    case 1 :
                    case 18 :
                    case 22 :
                        switch (code) {
                            // With no entries, 262144 runs the menu's own description and then
                            // falls into the 131072 branch. That branch runs the highlighted entry
                            // when the cursor is in range, and both paths clear the menu screen's
                            // parent.
                            case 262144 :
                                if (this.items.size() == 0)
                                    this.runCommand(h, this.description);
                            case 131072 :
                                if (this.items.size() > 0 && this.selectedIndex >= 0
                                        && this.selectedIndex < this.items
                                                .size()) {
                                    ItemInfo item = (ItemInfo) this.items
                                            .elementAt(this.selectedIndex);
                                    this.runCommand(h,
                                            item.description);
                                }
                                GameScreen.instance.menuScreen.parent = null;
                                break;
                            // Both cursor steps wrap around the list; with 4 entries, stepping
                            // back from 0 lands on 3.
                            case 8192 :
                                if (this.items.size() > 0) {
                                    this.selectedIndex--;
                                    if (this.selectedIndex < 0) {
                                        this.selectedIndex = (byte) (this.items
                                                .size() - 1);
                                    }
                                }
                                break;
                            case 16384 :
                                this.selectedIndex++;
                                if (this.selectedIndex > this.items.size() - 1) {
                                    this.selectedIndex = 0;
                                }
                                break;
                            case 32768 :
                                this.scrollOffset--;
                                if (this.scrollOffset < 0) {
                                    this.scrollOffset = (byte) (this.pageCount - 1);
                                }
                                break;
                            case 65536 :
                                this.scrollOffset++;
                                if (this.scrollOffset > this.pageCount - 1) {
                                    this.scrollOffset = 0;
                                }
                                break;
                            case 524288 :
                                // A description of "POP" only clears the parent and runs nothing.
                                if (this.description.equals("POP")) {
                                    GameScreen.instance.menuScreen.parent = null;
                                } else
                                    this.runCommand(h,
                                            this.description);
                                break;
                        }
                        break;
                    case 20 :
                        this.handleListKey(h, code);
                        break;
                    case 2 :
                        if (this.filtered) {
                            this.handleFilterKey(h, code);
                        } else
                            switch (code) {
                                // One entry runs directly. Several entries open a filter pass with
                                // idx 0, so selectedItem's stack bits decide which entries show.
                                case 131072 :
                                case 262144 :
                                    if (this.items.size() == 1) {
                                        ItemInfo ref = (ItemInfo) this.items
                                                .elementAt(this.selectedIndex);
                                        this.runCommand(h,
                                                ref.description);
                                    } else if (this.items.size() > 1) {
                                        this.filterItems(0);
                                    }
                                    break;
                                // In this kind, scrolling clamps at 0 and at pageCount - 1 instead
                                // of wrapping.
                                case 8192 :
                                    this.scrollOffset--;
                                    if (this.scrollOffset < 0)
                                        this.scrollOffset = 0;
                                    break;
                                case 16384 :
                                    this.scrollOffset++;
                                    if (this.scrollOffset > this.pageCount - 1)
                                        this.scrollOffset = (byte) (this.pageCount - 1);
                                    break;
                                case 524288 :
                                    this.runCommand(h,
                                            this.description);
                                    break;
                            }
                        break;
                    case 19 :
                    case 26 :
                        if (this.filtered) {
                            this.handleFilterKey(h, code);
                        } else {
                            // Total rows: alt entries plus the text lines shown above them.
                            int idx = this.altItems.size()
                                    + this.lines.length;
                            switch (code) {
                                case 8192 :
                                    // Kind 26 wraps altIndex to the last entry; kind 19 stops at
                                    // 0.
                                    if (this.kind == 26) {
                                        this.altIndex--;
                                        if (this.altIndex < 0) {
                                            this.altIndex = (byte) (this.altItems
                                                    .size() - 1);
                                        }
                                    } else {
                                        this.altIndex--;
                                        if (this.altIndex < 0) {
                                            this.altIndex = 0;
                                        }
                                    }
                                    break;
                                case 16384 :
                                    // Kind 26, or kind 19 when all rows fit within
                                    // GameScreen.renderer.scrollOffset, wraps altIndex through
                                    // altItems. Otherwise altIndex stops at total rows minus that
                                    // value; 10 lines plus 4 entries against 5 gives a limit of 9.
                                    if (this.kind == 26
                                            || idx <= (GameScreen.renderer.scrollOffset)) {
                                        this.altIndex++;
                                        if (this.altIndex > this.altItems
                                                .size() - 1) {
                                            this.altIndex = 0;
                                        }
                                    } else {
                                        this.altIndex++;
                                        if (this.altIndex > idx
                                                - (GameScreen.renderer.scrollOffset)) {
                                            this.altIndex = (byte) (idx - (GameScreen.renderer.scrollOffset));
                                            if (this.altIndex < 0)
                                                this.altIndex = 0;
                                        }
                                    }
                                    break;
                                case 32768 :
                                    this.scrollOffset--;
                                    if (this.scrollOffset < 0) {
                                        this.scrollOffset = (byte) (this.pageCount - 1);
                                    }
                                    break;
                                case 65536 :
                                    this.scrollOffset++;
                                    if (this.scrollOffset > this.pageCount - 1)
                                        this.scrollOffset = 0;
                                    break;
                                case 131072 :
                                    if (this.kind == 26) {
                                        // This sends "S:14100&2&<leftCommand>&<entry description>"
                                        // for the highlighted entry. A null or empty leftCommand
                                        // sends nothing.
                                        if (this.altItems.size() > this.altIndex) {
                                            // The chosen entry becomes the shared selection, so
                                            // later R: or S: commands see it as well.
                                            selectedItem = (ItemInfo) this.altItems
                                                    .elementAt(this.altIndex);
                                            if (selectedItem != null
                                                    && this.leftCommand != null
                                                    && !this.leftCommand
                                                            .equals("")) {
                                                this.runCommand(h,
                                                        new StringBuffer(
                                                                "S:14100&2&")
                                                                .append(this.leftCommand)
                                                                .append("&")
                                                                .append(selectedItem.description)
                                                                .toString());
                                            }
                                        }
                                    } else {
                                        // altIndex is mapped to an altItems index when text lines
                                        // are shown above the entries. For example, 10 lines,
                                        // altIndex 8 and 5 visible rows give 8 + 4 - 10 = 2. When
                                        // everything fits, altIndex is used directly.
                                        int idx2 = this.altIndex
                                                + (GameScreen.renderer.scrollOffset - 1)
                                                - this.lines.length;
                                        if (this.altItems.size() + this.lines.length <= (GameScreen.renderer.scrollOffset))
                                            idx2 = this.altIndex;
                                        if (this.altItems.size() > 0
                                                && idx2 >= 0
                                                && idx2 < this.altItems
                                                        .size()) {
                                            // The entry's description is sent after "S:12215&"
                                            // directly to the client, bypassing runCommand.
                                            ItemInfo ref = (ItemInfo) this.altItems
                                                    .elementAt(idx2);
                                            GameScreen.client
                                                    .send(
                                                            h,
                                                            new StringBuffer(
                                                                    "S:12215&")
                                                                    .append(ref.description)
                                                                    .toString());
                                        }
                                    }
                                    break;
                                case 262144 :
                                    if (this.items.size() == 1) {
                                        ItemInfo ref = (ItemInfo) this.items
                                                .elementAt(this.selectedIndex);
                                        String cmd = ref.description;
                                        // Characters 3 to 6 of the entry's description are read as
                                        // a number; for "S:12703&x" that is 2703. With that value
                                        // and at least one alt entry, the first alt description is
                                        // appended after '&'.
                                        int id = Integer.parseInt(ref.description
                                                .substring(3, 7));
                                        if ((id == 2703 && this.altItems
                                                .size() > 0)) {
                                            ref = (ItemInfo) this.altItems
                                                    .elementAt(0);
                                            cmd = new StringBuffer()
                                                    .append(cmd).append("&")
                                                    .append(ref.description)
                                                    .toString();
                                        }
                                        // Sent directly and returned, so nothing below runs for a
                                        // single entry.
                                        GameScreen.client.send(h, cmd);
                                        return;
                                    } else {
                                        if (this.items.size() > 1) {
                                            // Kind 26 filters by the current altIndex. Kind 19
                                            // passes -1, so every entry shows and the later choice
                                            // is sent straight to the client.
                                            if (this.kind == 26) {
                                                this.filterItems(this.altIndex);
                                            } else
                                                this.filterItems(-1);
                                        } else {
                                            this.runCommand(h,
                                                    this.description);
                                        }
                                    }
                                    break;
                                case 524288 :
                                    this.runCommand(h,
                                            this.description);
                                    break;
                            }
                        }
                        break;
                    case 8 :
                        break;
                    default :
                        // While an item is being picked, the confirm keys add a target link to
                        // chat instead of acting on the menu.
                        if (GameScreen.pickingItem
                                && (code == 262144 || code == 131072))
                            GameScreen.instance.chatManager.addTargetLink();
                        else if (this.name.trim().startsWith(GameText.expLabels[0])
                                && GameScreen.dialogOpen) {
                            this.host.game.handleDialogKey(code);
                        } else if (this.filtered)
                            this.handleFilterKey(h, code);
                        else
                            switch (code) {
                                // Each scroll step also resets the tooltip.
                                case 8192 :
                                    this.scrollOffset--;
                                    GameScreen.resetTooltip();
                                    break;
                                case 16384 :
                                    this.scrollOffset++;
                                    GameScreen.resetTooltip();
                                    break;
                                case 32768 :
                                    Painter.count--;
                                    break;
                                case 65536 :
                                    Painter.count++;
                                    break;
                                case 131072 :
                                    // With a prefix and a non-empty selected description, this
                                    // sends prefix + "&" + description and returns. Otherwise it
                                    // falls through into the 262144 handling.
                                    if (selectedItem != null
                                            && this.commandPrefix != null
                                            && this.commandPrefix
                                                    .length() > 1
                                            && selectedItem.description
                                                    .length() > 0) {
                                        GameScreen.client.send(h, new StringBuffer()
                                                .append(this.commandPrefix)
                                                .append("&")
                                                .append(selectedItem.description)
                                                .toString());
                                        return;
                                    }
                                case 262144 :
                                    // Outside the "Người chơi xung quanh" and "Bạn" menus, a "Chọn
                                    // máy chủ" menu stores the selected entry's extracted name in
                                    // SaveSettings.title. Inside those two menus, with one entry,
                                    // the extracted name fills the first reply line.
                                    if (!this.name.trim()
                                            .equals("Người chơi xung quanh")
                                            && !this.name.trim().equals("Bạn")) {
                                        if (this.name.startsWith("Chọn máy chủ")
                                                && selectedItem != null) {
                                            SaveSettings.title = this
                                                    .extractName(selectedItem.icon);
                                        }
                                    } else if (this.items.size() == 1
                                            && selectedItem != null) {
                                        String pName = this
                                                .extractName(selectedItem.icon);
                                        if (pName == null)
                                            return;
                                        this.host.game.replyLines[0] = pName;
                                    }
                                    // One entry with no selection, or a selection with stack bit 0
                                    // set, runs that entry's description. It runs unless the
                                    // selected description is exactly "".
                                    if (this.items.size() == 1
                                            && (selectedItem == null || (selectedItem.stack & 1) > 0)) {
                                        ItemInfo item = (ItemInfo) this.items
                                                .elementAt(0);
                                        String cmd = item.description;
                                        if (selectedItem == null
                                                || selectedItem.description == null
                                                || !selectedItem.description
                                                        .equals(""))
                                            this.runCommand(h, cmd);
                                        return;
                                    } else {
                                        // With a selection and several entries, a filter pass
                                        // keyed by scrollOffset opens. A single entry with a
                                        // non-empty selected description runs directly, and no
                                        // selection leaves the key without effect.
                                        if (selectedItem != null) {
                                            if (this.items.size() > 1) {
                                                this.filterItems(this.scrollOffset);
                                                return;
                                            } else if (this.items.size() == 1
                                                    && !selectedItem.description
                                                            .equals("")) {
                                                ItemInfo item = (ItemInfo) this.items
                                                        .elementAt(0);
                                                this.runCommand(h,
                                                        item.description);
                                                return;
                                            }
                                        } else
                                            break;
                                        break;
                                    }
                                case 524288 :
                                    // The back key clears the cursor to -1 and runs the menu's own
                                    // description.
                                    this.selectedIndex = (byte) (-1);
                                    this.runCommand(h, this.description);
                                    break;
                            }
                        break;
                } // end inner switch (kind)
        } // end outer switch (code)
    }

    /**
     * Handles keys for kind 20: 262144 runs the only entry, 524288 runs the menu description, 8192
     * scrolls back to no lower than 0, and 16384 scrolls forward through altItems.
     */
    private void handleListKey(NetworkClient h, int code) {
        switch (code) {
            case 262144 :
                if (this.items.size() == 1)
                    this.runCommand(h,
                            ((ItemInfo) this.items.elementAt(0)).description);
                break;
            case 524288 :
                this.runCommand(h, this.description);
                break;
            case 8192 :
                this.scrollOffset--;
                if (this.scrollOffset < 0)
                    this.scrollOffset = 0;
                return;
            case 16384 :
                // Rows that fit below an 80-pixel margin, each lineHeight + 2 tall; a 320-pixel
                // screen with lineHeight 14 gives 240 / 16 = 15 rows.
                int visibleRows = (GameScreen.screenHeight - 80)
                        / (GameScreen.lineHeight + 2);
                // Forward scrolling happens only when altItems outnumber those rows, and it is
                // capped so the last window stays full. The cap also keeps the loop's indexes
                // inside altItems.
                if (this.altItems.size() > visibleRows) {
                    this.scrollOffset++;
                    if (this.scrollOffset > (this.altItems.size() - visibleRows))
                        this.scrollOffset = (byte) (this.altItems.size() - visibleRows);
                    // Each entry in the new window that wraps onto several lines adds its extra
                    // lines to scrollOffset; an entry wrapping to 3 lines adds 2.
                    int extra = 0;
                    for (int i = this.scrollOffset; i < visibleRows
                            + this.scrollOffset; i++) {
                        ItemInfo item = (ItemInfo) this.altItems
                                .elementAt(i);
                        extra += TextUtil.wrap(item.icon,
                                GameScreen.screenWidth
                                        - Painter.itemWidth).length
                                - 1;
                    }
                    this.scrollOffset += extra;
                }
        }
    }

    /**
     * Handles keys while the filtered list is shown. The confirm keys and 524288 clear the shared
     * filtered flag first, so the menu returns to normal key handling whichever path follows. The
     * cursor wraps around visibleItems.
     */
    private void handleFilterKey(NetworkClient h, int code) {
        switch (code) {
            case 262144 :
            case 131072 :
                filtered = false;
                // A cursor past the visible list ends the filter without running anything.
                if (this.selectedIndex >= this.visibleItems.size())
                    return;
                {
                    ItemInfo selected = (ItemInfo) this.visibleItems
                            .elementAt(this.selectedIndex);
                    String cmd = selected.description;
                    // After filterItems(-1) the entry is sent as is; otherwise runCommand may
                    // append selection data through its S: branch.
                    if (this.filterIndex == -1) {
                        GameScreen.client.send(h, cmd);
                        return;
                    }
                    this.runCommand(h, cmd);
                }
                break;
            case 524288 :
                filtered = false;
                break;
            case 8192 :
                this.selectedIndex--;
                if (this.selectedIndex < 0)
                    this.selectedIndex = (byte) (this.visibleItems.size() - 1);
                break;
            case 16384 :
                this.selectedIndex++;
                if (this.selectedIndex >= this.visibleItems.size())
                    this.selectedIndex = 0;
                break;
        }
    }

    /**
     * Kinds 1, 18 and 22, and any kind not listed, are not list types.
     */
    public final boolean isListType() {
        switch (this.kind) {
            case 2 :
            case 3 :
            case 10 :
            case 16 :
            case 19 :
            case 20 :
            case 26 :
                return true;
        }
        return false;
    }

    /**
     * Kind 1 passes false to drawPopupMenu only when its description is "POP", while kinds 18 and
     * 22 always pass false. Kinds not listed draw nothing here.
     */
    public final void render() {
        switch (this.kind) {
            case 1 :
                GameScreen.renderer.drawPopupMenu(this,
                        !this.description.equals("POP"));
                break;
            case 2 :
                GameScreen.renderer.drawTextList(this);
                break;
            case 3 :
            case 10 :
            case 16 :
                GameScreen.renderer.drawItemPage(this);
                break;
            case 18 :
                GameScreen.renderer.drawPopupMenu(this, false);
                break;
            case 19 :
            case 26 :
                GameScreen.renderer.drawItem(this, this.kind);
                break;
            case 20 :
                GameScreen.renderer.drawEntries(this);
                break;
            case 22 :
                GameScreen.renderer.drawPopupMenu(this, false);
                break;
        }
        if (this.mode == 2) {
            // Copies the player's props into avatarParts index by index, so props needs at least
            // avatarParts.length entries, then paints the avatar at (screenWidth - 50, 100).
            for (int i = 0; i < GameScreen.instance.avatarParts.length; i++)
                GameScreen.instance.avatarParts[i] = GameScreen.player.props[i];
            GameScreen.instance.paintAvatar(GameScreen.screenWidth - 50, 100,
                    false);
        }
    }

    // Commands look like "<type>:<args>"; the type letter picks the handler.
    private void runCommand(NetworkClient h, String cmd) {
        try {
            // Commands shorter than two characters, or whose second character is not ':', are
            // ignored. Any exception below prints its trace and cancels the current game action.
            if (cmd == null || cmd.length() < 2)
                return;
            char type = cmd.charAt(0);
            char action = cmd.charAt(1);
            if (action != ':')
                return;
            int offset;
            switch (type) {
                case 'B' :
                    // B: passes everything after the colon to openUrl; a failure there returns
                    // quietly instead of reaching the outer handler.
                    try {
                        GameScreen.midlet.openUrl(cmd.substring(2,
                                cmd.length()));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                case 'F' :
                    // "F:0" takes the page number from the description of the altItems entry at
                    // scrollOffset. Other forms are parsed from index 3, so one character after
                    // the colon is skipped and "F:/5" gives 5.
                    if (cmd.equals("F:0"))
                        offset = Integer.parseInt(((ItemInfo) this.altItems
                                .elementAt(this.scrollOffset)).description);
                    else
                        offset = Integer.parseInt(cmd.substring(3,
                                cmd.length()));
                    new StringBuffer().append("本地跳: ")
                            .append(offset).toString();
                    GameScreen.noop();
                    // Pages outside host.items are ignored; any other page becomes
                    // Painter.pageIndex.
                    if (offset < 0 || offset >= this.host.items.size())
                        return;
                    Painter.pageIndex = (byte) offset;
                    return;
                case 'L' :
                    // L: ids are parsed from the text after the colon. Ids not listed go to
                    // game.setState.
                    int id = Integer.parseInt(cmd.substring(2,
                            cmd.length()));
                    switch (id) {
                        case 33 :
                            this.host.game.openChannel((byte) 1);
                            break;
                        case 34 :
                            this.host.game.openChannel((byte) 2);
                            break;
                        case 27 :
                            // Opening this chat needs a selection, whose description is passed to
                            // the chat manager.
                            if (selectedItem == null)
                                return;
                            this.host.game.chatManager.open(
                                    (byte) 1,
                                    selectedItem.description,
                                    true);
                            break;
                        case 4 :
                            GameScreen.showEffects = false;
                            this.host.game.cancelAction();
                            break;
                        case 150 :
                            // Makes the altItems entry at scrollOffset the shared selection and
                            // shows its icon text as popup text.
                            selectedItem = (ItemInfo) this.altItems
                                    .elementAt(this.scrollOffset);
                            this.host.game.showPopupText(selectedItem.icon);
                            break;
                        case 24 :
                            // With chat open this cancels the current action; otherwise the game
                            // state becomes 24.
                            if (GameScreen.chatOpen)
                                this.host.game.cancelAction();
                            else
                                GameScreen.setGameState(24);
                            break;
                        case 71 :
                            // Ids 71 and 70 first check that scrollOffset is inside altItems, then
                            // select that entry before the GameMIDlet call.
                            if (this.scrollOffset < this.altItems.size()) {
                                selectedItem = (ItemInfo) this.altItems
                                        .elementAt(this.scrollOffset);
                                GameScreen instance = GameScreen.instance;
                                String text = selectedItem.description;
                                GameMIDlet.release();
                            }
                            break;
                        case 70 :
                            if (this.scrollOffset < this.altItems.size()) {
                                selectedItem = (ItemInfo) this.altItems
                                        .elementAt(this.scrollOffset);
                                GameScreen instance = GameScreen.instance;
                                String text = selectedItem.description;
                                int value = selectedItem.price;
                                GameMIDlet.preload();
                            }
                            break;
                        case (byte) 120 :
                            this.host.game.openScreen((byte) 11);
                            break;
                        case 260 :
                            this.host.game.composeMail("", true);
                            break;
                        case 36 :
                            String targetName = "";
                            // In "Bạn..." and "Danh sách đen..." menus, mail is addressed to the
                            // name extracted from the altItems entry at scrollOffset, or to "" if
                            // there is none. Other menus open a blank mail with false.
                            if (this.name.trim().startsWith("Bạn")
                                    || this.name.trim().startsWith("Danh sách đen")) {
                                if (this.altItems.size() > this.scrollOffset)
                                    targetName = this
                                            .extractName(((ItemInfo) this.altItems
                                                    .elementAt(this.scrollOffset)).icon);
                                this.host.game.composeMail(targetName, true);
                            } else
                                this.host.game.composeMail(targetName, false);
                            break;
                        case (byte) 52 :
                            this.host.game.openChannel((byte) 20);
                            break;
                        case (byte) 119 :
                            this.host.game.openChannel((byte) 0);
                            break;
                        case (byte) 123 :
                            // Shows the order for the description of the altItems entry at
                            // scrollOffset.
                            ItemInfo item = (ItemInfo) this.altItems
                                    .elementAt(this.scrollOffset);
                            this.host.game.showOrder(item.description);
                            break;
                        case 1 :
                            // Id 1 in a "Chọn máy chủ" menu logs out first and then falls through,
                            // so it still reaches setState.
                            if (this.name.startsWith("Chọn máy chủ"))
                                GameScreen.logout();
                        default :
                            this.host.game.setState(id);
            } // end switch (id)
                break;
            case 'R' :
                // Does nothing without a selection, or when the selection is itself an R: command,
                // which keeps this branch from calling itself again with the same entry.
                if (selectedItem == null
                        || selectedItem.description.startsWith("R:"))
                    return;
                // S: descriptions go straight to the client; any other description, such as a B:
                // or L: command, runs through runCommand again.
                if (selectedItem.description.startsWith("S:"))
                    GameScreen.client.send(h, selectedItem.description);
                else
                    this.runCommand(h, selectedItem.description);
                break;
            case 'S' :
                // An S: command whose third character is '0' is sent exactly as given, with
                // nothing appended.
                if (cmd.charAt(2) == '0') {
                    GameScreen.client.send(h, cmd);
                    return;
                }
                switch (this.kind) {
                    case 10 :
                    case 3 :
                    case 16 :
                    case 19 :
                        ItemInfo ref = null;
                        NetworkClient network = h;
                        // A negative selectedIndex, set by the soft-key and back paths, keeps cmd
                        // as given. Otherwise the entry comes from visibleItems when the index
                        // fits there, and from items when it does not.
                        if (this.selectedIndex >= 0) {
                            if (this.selectedIndex >= this.visibleItems.size())
                                ref = (ItemInfo) this.items
                                        .elementAt(this.selectedIndex);
                            else
                                ref = (ItemInfo) this.visibleItems
                                        .elementAt(this.selectedIndex);
                            // With no selection, the altItems entry at scrollOffset, or entry 0
                            // when scrollOffset is past the end, becomes the selection.
                            if (selectedItem == null
                                    && this.altItems.size() > 0)
                                selectedItem = (ItemInfo) this.altItems
                                        .elementAt((this.scrollOffset < this.altItems
                                                .size()) ? this.scrollOffset
                                                : 0);
                            cmd = ref.description;
                            if (selectedItem != null) {
                                // The selection's description is appended after '&' unless it is
                                // "" or "DYREQ&".
                                if (!selectedItem.description.equals("")
                                        && !selectedItem.description
                                                .equals("DYREQ&"))
                                    cmd = new StringBuffer().append(cmd)
                                            .append("&")
                                            .append(selectedItem.description)
                                            .toString();
                                // When the selection carries options, the option at the chosen
                                // entry's position in items is appended too; an entry at items
                                // index 2 adds options[2].
                                if (selectedItem.options != null
                                        && this.selectedIndex >= 0
                                        && this.selectedIndex < this.visibleItems
                                                .size()) {
                                    for (int i = 0; i < this.items.size(); i++) {
                                        if (this.items.elementAt(i)
                                                .equals(this.visibleItems
                                                        .elementAt(this.selectedIndex))) {
                                            cmd = new StringBuffer()
                                                    .append(cmd)
                                                    .append("&")
                                                    .append(selectedItem.options[i])
                                                    .toString();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (this.kind == 10) {
                            // Kind 10 reads the number from two characters past the colon up to
                            // the first '&'. For "S:12706&a" that is 2706, and then "&" +
                            // Painter.pageIndex is appended. Without an '&', or with a non-number
                            // there, cmd stays unchanged because the exception is caught.
                            int fixId = cmd.indexOf(":") + 2;
                            int fixEnd = cmd.indexOf("&");
                            try {
                                if (Integer.parseInt(cmd.substring(
                                        fixId, fixEnd)) == 2706)
                                    cmd = new StringBuffer().append(cmd)
                                            .append("&")
                                            .append(Painter.pageIndex)
                                            .toString();
                            } catch (Exception e) {
                            }
                        }
                        GameScreen.client.send(network, cmd);
                        return;
                    default :
                        // Other kinds send the S: command unchanged.
                        GameScreen.client.send(h, cmd);
                } // end switch (this.kind)
        } // end switch (type)
        } catch (Exception e) {
            e.printStackTrace();
            this.host.game.cancelAction();
        }
    }

    /**
     * Returns the cursors, page count, filter index and visible list to their start and drops the
     * shared selection. filtered is cleared only when clearFilter is true, which enter always
     * passes.
     */
    public final void reset(boolean clearFilter) {
        selectedItem = null;
        this.filterIndex = 0;
        this.selectedIndex = 0;
        this.pageCount = 0;
        if (clearFilter)
            filtered = false;
        this.visibleItems.removeAllElements();
        MenuScreen cb = this.host;
        this.altIndex = 0;
        this.scrollOffset = 0;
    }

    public static void cinitclone() {
        int[] zc = { 20, 24, 17 };
    }

    // Static reset.
    public static void clears() {
        selectedItem = null;
        filtered = false;
    }

}
