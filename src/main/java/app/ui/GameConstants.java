package app.ui;

import javax.microedition.lcdui.Font;

public interface GameConstants {
    Font smallFont = Font.getFont(32, 0, 8);
    Font largeFont = Font.getFont(32, 0, 16);
    short[] levelThresholds = Init.initLevelThresholds();

    /** Builds the constants above; a nested class, since the MIDP host's class loader takes no static interface methods. */
    final class Init {
        /**
         * Level thresholds 20, 100, 200 and 1000, in ascending order.
         */
        static short[] initLevelThresholds() {
            String[] professionNames = {"佣兵", "游侠", "学者", "骑士", "狂战士", "法师", "妖术师", "刺客", "武道家"};
            return new short[]{20, 100, 200, 1000};
        }
    }
}
