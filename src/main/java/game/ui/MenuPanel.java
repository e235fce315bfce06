/*
 * Holds a two-level command menu and a flat button list read from a data stream, and turns key
 * presses into navigation and command execution on the owning GameScreen. readMenu and readButtons
 * fill the name and command arrays. handleKey reads GameScreen.groupKeys to decide whether keys
 * drive the group/item menu or the button list, and calls executeCommand or closeMenu on the
 * canvas. The selection fields are public and shared with whatever draws the panel; reset restores
 * their starting values.
 */
package game.ui;

import b.Static;

import java.io.DataInputStream;

/**
* 菜单面板。
*/
public final class MenuPanel implements ProfessionData {
    private GameScreen canvas;
    public int selectedGroup;
    public int selectedItem;
    public int scrollIndex;
    public boolean groupMode;

    /** 一级菜单名称。 */
    String[] groupNames;
    /** 二级菜单名称。 */
    String[][] itemNames;
    /** 二级菜单命令。 */
    String[][] itemTargets;
    /** 按钮名称。 */
    String[] buttonLabels;
    /** 按钮命令。 */
    private String[] buttonCommands;
    /**
     * Nine key codes whose positions 0 to 8 are the indices handleKey picks directly; null after
     * clears until cinitclone runs again, and handleKey needs it set.
     */
    public static int[] keyCodes;

    /**
     * 构造函数。
     * @param canvas 画布引用
     */
    public MenuPanel(GameScreen canvas) {
        this.canvas = canvas;
    }

    /**
     * 读取菜单数据。
     * @param dis 数据输入流
     */
    public final void readMenu(DataInputStream dis) {
        try {
            GameScreen.busy = false;
            int length;
            // A leading 0 rebuilds every group; any other value n replaces only group n-1, so
            // groups count from 1 in that form, e.g. a leading 3 rewrites groupNames[2] and its
            // item arrays.
            switch (length = dis.readByte()) {
                case 0:
                    // Layout: group count, then per group a UTF name, an item count and that many
                    // UTF name and command pairs.
                    byte numItems = dis.readByte();
                    this.groupNames = new String[numItems];
                    this.itemNames = new String[numItems][];
                    this.itemTargets = new String[numItems][];
                    for (int i = 0; i < numItems; i++) {
                        this.groupNames[i] = dis.readUTF();
                        byte numSubItems = dis.readByte();
                        this.itemNames[i] = new String[numSubItems];
                        this.itemTargets[i] = new String[numSubItems];
                        for (int j = 0; j < numSubItems; j++) {
                            this.itemNames[i][j] = dis.readUTF();
                            this.itemTargets[i][j] = dis.readUTF();
                        }
                    }
                    break;
                default:
                    length--;
                    // An out-of-range group number, or no earlier full menu, reads nothing more
                    // after the leading byte.
                    if (this.groupNames != null && length >= 0 && length < this.groupNames.length) {
                        this.groupNames[length] = dis.readUTF();
                        byte b2 = dis.readByte();
                        this.itemNames[length] = new String[b2];
                        this.itemTargets[length] = new String[b2];
                        for (int b1 = 0; b1 < b2; b1++) {
                            this.itemNames[length][b1] = dis.readUTF();
                            this.itemTargets[length][b1] = dis.readUTF();
                        }
                    }
                    String debugMsg = "单菜单项同步: "+length;
                    GameScreen.debugTrace();
                    break;
            }
        } catch (Exception e) {;
            e.printStackTrace();
        }
    }

    /**
     * 读取按钮数据。
     * @param dis 数据输入流
     */
    public final void readButtons(DataInputStream dis) {
        try {
            GameScreen.busy = false;
            dis.readUTF(); // 读取按钮标题，但不使用
            // After the title comes a count byte and that many UTF label and command pairs; an
            // exception leaves the arrays filled only up to the failing pair.
            byte buttonCount = dis.readByte(); // 读取按钮数量
            this.buttonLabels = new String[buttonCount]; // 初始化按钮标签数组
            this.buttonCommands = new String[buttonCount]; // 初始化按钮命令数组
            for (int i = 0; i < buttonCount; i++) {
                this.buttonLabels[i] = dis.readUTF(); // 读取按钮标签
                this.buttonCommands[i] = dis.readUTF(); // 读取按钮命令
                new StringBuffer("按钮: ")
                        .append(i)
                        .append(" : ")
                        .append(this.buttonLabels[i])
                        .append(", ")
                        .append(this.buttonCommands[i])
                        .toString();
                GameScreen.debugTrace();
            }
        } catch (Exception e) {}
    }


    /**
     * 解析按键输入。
     * @param keyCode 按键码
     */
    public final void handleKey(int keyCode) {
        // 映射表中的按键直接选中对应项，并转换为选择码
        for (int i = 0; i < keyCodes.length; i++) {
            // Matching keyCodes[i] selects index i and rewrites the key to the 131072 select code,
            // so one press both picks and confirms; key 16, for example, picks index 2.
            if (keyCode == keyCodes[i]) {
                // groupMode 为 true 时选择大分类，否则选择子分类
                if (this.groupMode) {
                    this.selectedGroup = i; // 更新大分类选择索引
                } else {
                    this.selectedItem = i; // 更新子分类选择索引
                }
                this.scrollIndex = i; // 设置按钮索引
                keyCode = 131072; // 转换为菜单选择码
                break;
            }
        }

        // 根据模式选择处理逻辑
        if (GameScreen.groupKeys) { // 菜单模式
            // Menu mode expects itemTargets to already hold a menu from readMenu, since the select
            // case reads its length.
            switch (keyCode) {
                case 8192: // 上一项
                    // Indices never move below zero; only the select branch checks upper
                    // limits.
                    if (this.groupMode && this.selectedGroup > 0) this.selectedGroup--; // 大分类上一项
                    if (!this.groupMode && this.selectedItem > 0) this.selectedItem--; // 子分类上一项
                    break;
                case 16384: // 下一项
                    // Moving down past the last entry is allowed here; the select case then does
                    // nothing.
                    if (this.groupMode) this.selectedGroup++; // 大分类下一项
                    if (!this.groupMode) this.selectedItem++; // 子分类下一项
                    break;
                case 32768: // 切换到子分类模式
                    this.groupMode = false; // 切换到子分类
                    break;
                case 65536: // 切换到大分类模式
                    this.groupMode = true; // 切换到大分类
                    break;
                case 131072: // 选择/确认菜单项
                case 262144: // 另一种选择码
                    if (this.selectedGroup < this.itemTargets.length) { // 检查大分类索引有效
                        // A one-item group runs its command at once in either mode; larger groups
                        // first move from group mode into item mode at item 0, and a second select
                        // runs the chosen item, while an empty group enters item mode and runs
                        // nothing.
                        if (this.itemTargets[this.selectedGroup].length == 1) {
                            // 如果大分类只有一个项目，直接执行
                            this.canvas.executeCommand(this.itemTargets[this.selectedGroup][0], ""); // 执行命令
                        } else {
                            if (this.groupMode) {
                                this.groupMode = false; // 切换到子分类模式
                                this.selectedItem = 0; // 重置子分类索引
                            } else if (this.selectedItem < this.itemTargets[this.selectedGroup].length) {
                                this.canvas.executeCommand(this.itemTargets[this.selectedGroup][this.selectedItem], ""); // 执行子分类命令
                            }
                        }
                    }
                    break;
                case 524288: // 大分类模式下关闭菜单，否则切换到大分类
                    // The back code leaves item mode first and closes the menu only from group
                    // mode.
                    if (this.groupMode) {
                        this.canvas.closeMenu(); // 关闭菜单
                    } else {
                        this.groupMode = true; // 切换到大分类
                    }
                    break;
            }
        } else { // 按钮列表逻辑
            // Button-list mode uses only scrollIndex, and codes 32768 and 65536 have no effect
            // here.
            switch (keyCode) {
                case 8192: // 上一项
                    if (this.scrollIndex > 0) this.scrollIndex--; // 按钮索引递减
                    break;
                case 16384: // 下一项
                    this.scrollIndex++; // 按钮索引递增
                    break;
                case 131072: // 选择码
                case 262144: // 另一种选择码
                    // The null check lets a select arrive before any readButtons call.
                    if (this.buttonCommands != null && this.scrollIndex < this.buttonCommands.length) { // 检查按钮命令有效
                        this.canvas.executeCommand(this.buttonCommands[this.scrollIndex], ""); // 执行按钮命令
                    }
                    break;
                case 524288: // 关闭菜单
                    this.canvas.closeMenu();
                    break;
            }
        }
    }

    /**
     * 重置菜单状态。
     */
    public final void reset() {
        // Starts in group mode with group 4 and scrollIndex 4, the index keyCodes[4] (64) would
        // pick, and item 0.
        this.selectedGroup = 4;
        this.selectedItem = 0;
        this.scrollIndex = 4;
        this.groupMode = true;
    }

    /**
     * 初始化按键映射。
     */
    public static void cinitclone() {
        keyCodes = new int[] {4, 8, 16, 32, 64, 128, 256, 512, 1024};
    }

    /**
     * 清除按键映射，释放内存。
     */
    public static void clears() {
        keyCodes = null;
    }

    // 静态初始化块：注册类并初始化按键映射
    static {
        // Registers the class with Static under id 13 and fills keyCodes when the class loads.
        Static.regClass(13);
        cinitclone();
    }
}
