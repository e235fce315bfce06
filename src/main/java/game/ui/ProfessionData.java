/*
 * Shares a small and a large proportional plain font and the level thresholds 20, 100, 200 and
 * 1000, built once when the interface initializes.
 */
package game.ui;

import javax.microedition.lcdui.Font;

public interface ProfessionData {
    public static final Font smallFont = Font.getFont(32, 0, 8);
    public static final Font largeFont = Font.getFont(32, 0, 16);
    public static final short[] levelThresholds = initLevelThresholds();

    static short[] initLevelThresholds() {
        String[] str = (new String[]{"佣兵", "游侠", "学者", "骑士", "狂战士", "法师", "妖术师", "刺客", "武道家"});
        short[] levels = {20, 100, 200, 1000};
        return levels;
    }
}
