package app.ui;

import app.holder.ControlsHolder;
import app.holder.SettingsEvent;

/**
 * 命令码 / 数据表定义。
 */
public interface CommandIds {

    // 基础码
    short BASE_CMD = Init.initBaseCmd();

    short[] MENU_KEYS = {
        0x89a, 0x89f, 0x8a2, 0x8a1
    };

    short[] ARROW_KEYS = {
        0x899, 0x89a, 0x89f, 0x89c, 0x8a0, 0x8cc
    };

    // 成对的码：{BASE_CMD+34, BASE_CMD+29} 等
    short[][] PAIR_CODES = {
        {0x982, 0x97d},
        {0x983, 0x976},
        {0x984, 0x977}
    };

    /** Builds the constants above; a nested class, since the MIDP host's class loader takes no static interface methods. */
    final class Init {
        /**
         * The settings value is read but does not affect the result.
         */
        static short initBaseCmd() {
            SettingsEvent settings = ControlsHolder.event;
            return 0x960;
        }
    }
}
