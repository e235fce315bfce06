/*
 * Holds one level of a menu stack: items lists the Menu pages and parent links to the enclosing
 * MenuScreen. The selected page is the static Painter.pageIndex, shared by every MenuScreen, so
 * currentItem, handleKey and loadFrom all read or rewrite the same value. loadFrom rebuilds items
 * from a stream of page records. handleKey climbs to the root and routes a key to the root's
 * selected page. handleAction runs the current level and then each parent in turn.
 */
package app.ui;

import java.io.DataInputStream;
import java.util.Vector;

import app.scroll.ScrollUpdater;

// 菜单管理器：items 保存各页面 Menu，parent 指向上级菜单
public final class MenuScreen {

    /**
     * Holds Menu objects only. loadFrom empties and refills it.
     */
    Vector items = new Vector();
    MenuScreen parent;
    /**
     * Read from the stream in loadFrom. In the root, 1 lets digit keys jump straight to a page.
     */
    private byte mode = 0;
    /**
     * Captured once at construction from GameScreen.instance.
     */
    public GameScreen game = GameScreen.instance;

    public final Menu currentItem() {
        // Wraps an out-of-range shared index before using it. With three pages, -1 becomes 2 and 3
        // becomes 0, and the wrapped value is written back to Painter.pageIndex.
        if (this.items == null || this.items.size() <= 0) {
            return null;
        }
        if (Painter.pageIndex < 0) {
            Painter.pageIndex = (byte) (this.items.size() - 1);
        } else if (Painter.pageIndex >= this.items.size()) {
            Painter.pageIndex = 0;
        }
        return (Menu) this.items.elementAt(Painter.pageIndex);
    }

    // 分发按键：向上找到根菜单，交给当前页面 handleKey
    public final void handleKey(NetworkClient nc, int keyCode) {
        // 向上走到根（parent 链断头的那个）
        MenuScreen node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        MenuScreen menuScreen = node;
        // Here an out-of-range index drops the key instead of wrapping as currentItem does. The
        // root's mode and items decide the routing, whichever level received the key.
        if (menuScreen.items.isEmpty()
                || Painter.pageIndex < 0
                || Painter.pageIndex >= menuScreen.items.size()) {
            return;
        }
        Menu currentMenu = null;
        if (Painter.pageIndex < menuScreen.items.size()) {
            currentMenu = (Menu) menuScreen.items.elementAt(Painter.pageIndex);
        }
        switch (menuScreen.mode) {
            case 1:
                byte i = 0;
                while (i < menuScreen.items.size()) {
                    // GameScreen.digitKeys is indexed by page number, so it must hold at least as
                    // many codes as there are pages.
                    if (keyCode == GameScreen.digitKeys[i]) {
                        // 按键与页面对应键码相同时直接切换页面
                        Painter.pageIndex = (byte) i;
                        return;
                    }
                    i = (byte) (i + 1);
                }
                switch (keyCode) {
                    case 524288:
                        // 该键先重置当前项再交给它处理
                        Menu selected = (Menu) menuScreen.items.elementAt(Painter.pageIndex);
                        selected.reset(false);
                        selected.handleKey(nc, keyCode);
                        return;
                    default:
                        currentMenu.handleKey(nc, keyCode);
                        return;
                }
            default:
                currentMenu.handleKey(nc, keyCode);
                return;
        }
    }

    // 主入口：处理当前层后再让父链处理（一直冒到根）
    public final boolean handleAction(boolean z) {
        // Only this level's result is returned. Parents are called with false and their results
        // are dropped; each parent recurses further up, so every level up to the root runs once.
        boolean curOk = tryAction(z);
        if (this.parent != null) {
            this.parent.handleAction(false);
        }
        return curOk;
    }

    // 单层动作处理：Exception 直接吞掉
    private boolean tryAction(boolean z) {
        try {
            Menu currentMenu;
            // With no pages, the game action is cancelled only when in game, and false is returned
            // either way.
            if ((currentMenu = currentItem()) == null) {
                if (GameScreen.inGame) {
                    // 回到游戏主界面
                    this.game.cancelAction();
                }
                return false;
            }
            // Kind 27 enters the state given by extraIndex before the render decision below.
            if (currentMenu.kind == 27) {
                this.game.enterState(currentMenu.extraIndex);
            }
            // With z set, a list page renders and returns true, and any other page returns false.
            // Without z, a list page is left alone and any other page renders, both returning
            // false.
            if (z && currentMenu.isListType()) {
                currentMenu.render();
                return true;
            } else if (z || currentMenu.isListType()) {
                return false;
            } else {
                currentMenu.render();
                return false;
            }
        } catch (Exception e) {
            // Any exception, including one from render or enterState, becomes false.
            return false;
        }
    }

    // 反序列化服务端下发的菜单页面数据
    public final void loadFrom(GameScreen gameScreen, DataInputStream dataInputStream) {
        try {
            byte page;
            MenuScreen menuScreen;
            // 清空
            (menuScreen = this).mode = 0;
            // State is reset before reading, so a failed load leaves an empty or partial page
            // list, not the previous one.
            Painter.pageIndex = 0;
            ScrollUpdater.reset();
            for (int i = 0; i < menuScreen.items.size(); i++) {
                Menu oldMenu = (Menu) menuScreen.items.elementAt(i);
                // Each old page's child vectors are emptied before the page list itself is
                // cleared.
                oldMenu.items.removeAllElements();
                oldMenu.altItems.removeAllElements();
            }
            menuScreen.items.removeAllElements();
            GameScreen.noop();
            if (GameScreen.player != null) {
                GameScreen.player.stopMoving();
            }

            // mode 非 0 时保存每个页面的标题
            String[] strings = null;

            // Header: mode, page count and selected page, each an unsigned byte cast to byte, so
            // 200 becomes -56. A negative selected page is reset to 0.
            menuScreen.mode = (byte) dataInputStream.readUnsignedByte();

            // A count above 127 becomes negative, so no page records are read. With a non-zero
            // mode, the title array allocation throws first.
            byte count = (byte) dataInputStream.readUnsignedByte();
            Painter.pageIndex = (byte) dataInputStream.readUnsignedByte();
            if (Painter.pageIndex < 0) {
                Painter.pageIndex = 0;
            }
            if (menuScreen.mode != 0) {
                strings = new String[count];
            }
            page = 0;
            while (page < count) {
                // Page record: type, default cell index, title, first and second text, an int
                // stored as extraIndex, left and right command strings, then optional columns,
                // buttons and cells.
                byte pageType = (byte) dataInputStream.readUnsignedByte();
                // 默认选中项
                byte defaultIdx = (byte) dataInputStream.readUnsignedByte();
                String str = dataInputStream.readUTF();

                byte keyMode = 0;

                byte len = 0;
                // Each KeyLayout key that the title starts with strips one leading character and
                // sets keyMode to that key's index plus one. Later keys are tested against the
                // already stripped title, so the last match wins.
                while (len < KeyLayout.keys.length) {
                    if (str.startsWith(KeyLayout.keys[len])) {
                        str = str.substring(1);
                        keyMode = (byte) (len + 1);
                    }
                    len++;
                }
                new StringBuffer("title: ").append(str).toString();
                GameScreen.noop();
                if (menuScreen.mode != 0) {
                    strings[page] = str;
                }

                String firstText = dataInputStream.readUTF();
                String secondText = dataInputStream.readUTF();

                Menu menu = new Menu((byte) pageType, firstText, secondText);
                menu.name = str;

                menu.host = menuScreen;

                // The page is added before its buttons and cells are read, so a failure partway
                // leaves it in items, partly filled.
                menuScreen.items.addElement(menu);

                menu.mode = keyMode;
                menu.scrollOffset = defaultIdx;
                menu.extraIndex = dataInputStream.readInt();
                new StringBuffer().append(menuScreen.mode).append(", 页面类型: ").append(pageType).append(",  ").append(str).append(",  ").append(firstText).append(",  ").append(menuScreen.items.size()).append(", bindParam=").append(menu.extraIndex).toString();
                GameScreen.noop();
                menu.leftCommand = dataInputStream.readUTF();

                menu.rightCommand = dataInputStream.readUTF();

                // type=10 自带列头
                if (pageType == 10) {
                    // Type 10 pages read a column count, then a title and one byte for each
                    // column. Only the titles reach setLines.
                    byte columnCount = (byte) dataInputStream.readUnsignedByte();
                    String[] columns = new String[columnCount];
                    byte[] bArr = new byte[columnCount];
                    len = 0;
                    while (len < columnCount) {
                        columns[len] = dataInputStream.readUTF();
                        new StringBuffer("columns[j]: ").append(columns[len]).toString();
                        GameScreen.noop();
                        bArr[len] = (byte) dataInputStream.readUnsignedByte();
                        len++;
                    }
                    menu.setLines(columns);
                }

                // Buttons: a count, then a text and a value string for each. The text "*" sets
                // commandPrefix instead of adding a button; any other text becomes an ItemInfo of
                // kind 5 in items.
                byte buttonCount = (byte) dataInputStream.readUnsignedByte();
                len = 0;
                while (len < buttonCount) {
                    String cmdText = dataInputStream.readUTF();
                    String cmdValue = dataInputStream.readUTF();
                    if (cmdText.equals("*")) {
                        menu.commandPrefix = cmdValue;
                    } else {
                        ItemInfo buttonInfo = new ItemInfo(5, null, cmdText, cmdValue, 0, 0, 0, 0);
                        menu.items.size();
                        menu.items.addElement(buttonInfo);
                        new StringBuffer("按钮: ").append(len).append(" : ").append(cmdText).append(", ").append(cmdValue).toString();
                        GameScreen.noop();
                    }
                    len++;
                }

                byte cellCount = (byte) dataInputStream.readUnsignedByte();
                len = 0;

                while (len < cellCount) {
                    String textStr = dataInputStream.readUTF();
                    String cellTitle = dataInputStream.readUTF();
                    // On a page whose title starts with this prefix, a cell that starts with the
                    // saved SaveSettings.title gets a marker appended after that title.
                    if (str.startsWith("Chọn máy chủ") && SaveSettings.title != null && SaveSettings.title.length() > 0 && textStr.startsWith(SaveSettings.title)) {
                        textStr = TextUtil.replaceAll(textStr, SaveSettings.title, new StringBuffer().append(SaveSettings.title).append("[Lần trước]").toString());
                    }
                    new StringBuffer("textStr: ").append(textStr).toString();
                    GameScreen.noop();
                    new StringBuffer("cellTitle: ").append(cellTitle).toString();
                    GameScreen.noop();

                    long readLong = dataInputStream.readLong();

                    // 0-2: iconType, 3-11: iconIndex, 12-29: menuHave（按钮开关位图）, 30-40: iconValue
                    int iconType = (int) (7 & readLong);
                    // Example: 4109 (binary 1 0000 0000 1101) gives iconType 5, iconIndex 1,
                    // menuHave 1 and iconValue 0.
                    int iconIndex = (int) ((readLong >> 3) & 511);

                    int menuHave = (int) ((readLong >> 12) & 262143);

                    int iconValue = (int) ((readLong >> 30) & 2047);

                    String action = dataInputStream.readUTF();
                    // 第 j 项：文本 + 动作 + 标题 + iconType + iconIndex + iconValue + menuHave(位图)
                    new StringBuffer("第").append(len).append("项: ").append(textStr).append(", ").append(action).append(",  ").append(cellTitle).append(", iconType=").append(iconType).append(", iconIndex=").append(iconIndex).append(", iconValue=").append(iconValue).append(", 按钮开关menuHave=").append(menuHave).toString();
                    GameScreen.noop();
                    // A DYREQ& action carries a parameter count after the marker, and that many
                    // extra strings are read into the cell's params. A negative count throws and a
                    // non-numeric one fails parsing; either way the whole load stops in the catch.
                    if (action.startsWith("DYREQ&")) {
                        // "DYREQ&" 后跟数量 N，随后读取 N 个字符串
                        String substring = action.substring(action.indexOf("DYREQ&") + 6, action.length());
                        int paramCount = Integer.parseInt(substring);
                        if (paramCount < 0) {
                            throw new IllegalArgumentException(substring);
                        }
                        Vector paramList = new Vector();

                        for (int i7 = 0; i7 < paramCount; i7++) {
                            paramList.addElement(dataInputStream.readUTF());
                        }
                        String[] params = new String[paramList.size()];
                        paramList.copyInto(params);

                        ItemInfo cellInfo = new ItemInfo(6, cellTitle, textStr, params, iconType, iconIndex, iconValue, menuHave);
                        menu.altItems.size();
                        // The description marks this cell as holding a parameter array instead of
                        // an action string.
                        cellInfo.description = "DYREQ&";

                        menu.altItems.addElement(cellInfo);
                    } else {
                        ItemInfo cellInfo = new ItemInfo(6, cellTitle, textStr, action, iconType, iconIndex, iconValue, menuHave);
                        menu.altItems.size();
                        menu.altItems.addElement(cellInfo);
                    }
                    len++;
                }

                // enter runs after all buttons and cells are added. pendingCount then takes the
                // default cell index.
                menu.enter(menuScreen);

                menu.pendingCount = defaultIdx;
                new StringBuffer().append(menu.name).append("-defaultCellIdx=").append(menu.scrollOffset).toString();
                GameScreen.noop();

                page = (byte) (page + 1);
            }

            // With a non-zero mode, every page receives the full title array, one title per page.
            if (menuScreen.mode != 0) {
                for (int i = 0; i < count; i++) {
                    ((Menu) menuScreen.items.elementAt(i)).setDetailLines(strings);
                }
            }
        } catch (Exception e) {
            // On any failure, soft keys are hidden and, when in game, the action is cancelled.
            // Pages already added stay in items.
            GameScreen.showSoftKeys = false;
            if (GameScreen.inGame) {
                gameScreen.cancelAction();
            }
        }
    }
}
