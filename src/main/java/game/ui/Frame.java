/*
 * Stores level and kind, with mode 0 and a style from MiscUtils.randomRange(0,6).
 */
package game.ui;

public final class Frame {
    byte style;
    int level;
    byte mode;
    byte kind;

    Frame(int level, byte kind, byte reserved)
    {
	this.level = level;
	this.kind = kind;
	mode = (byte)0;
	style = (byte)MiscUtils.randomRange(0,6);
    }
}
