/*
 * Plays a one-shot animation through AnimCache, taking it from GameScreen by an index that also
 * packs a level. The constructor starts playback into the three-element state array. Each later
 * step call draws one frame at the given position and reports when the effect is over, after an
 * optional delay and either a fixed frame count or the animation's own end. A static frame table
 * is filled when the class loads, dropped by clears and rebuilt by cinitclone.
 */
package game.ui;

import b.Static;

/**
* 特效类。
*/
public final class Effect {
    private static int[] frameTable;
    private byte waitFrames;
    private byte remaining;
    private short index; 
    private byte level; 
    private short[] state; // 动画状态数组

    /**
     * 构造函数。
     * @param index 动画索引
     * @param waitFrames 等待帧数
     * @param remaining 剩余帧数
     */
    Effect(int index, byte waitFrames, byte remaining) {
    	this.state = new short[3];
        if (!GameScreen.isInitialized()) {
            GameScreen.initialize();
        }
        // For index 23456 this gives animation 3456 and level 2, which is then lowered to 1; below
        // 10000 the level stays 0.
        this.index = (short) (index % 10000); // 提取小于 10000 的部分
        this.level = (byte) (index / 10000); // 提取大于 10000 的部分

        if (level > 0) {
            level--;
        }
        this.waitFrames = waitFrames;
        this.remaining = remaining;
        AnimCache.playFrames(GameScreen.clearBuffers(this.index), state, this.level);
    }

    /**
     * 步骤播放。
     * @param x X 坐标
     * @param y Y 坐标
     * @return 是否完成
     */
    public final boolean step(int x, int y) {
        // While waiting, nothing is drawn and the call reports not finished.
        if (waitFrames > 0) {
            waitFrames--;
            return false;
        }
        Portrait bill = GameScreen.clearBuffers(index);
        AnimCache.drawSeq(bill, x, y, state, false);
        // With remaining above zero the effect ends when that count runs out; with remaining at
        // zero it ends only when AnimCache reports the sequence finished.
        if (remaining > 0) {
            remaining--;
            if (remaining == 0) {
                return true;
            }
        }
        boolean finished = AnimCache.checkFinished(bill, state);
        if (finished && remaining == 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化帧表。
     */
    public static void cinitclone() {
        frameTable = new int[] { 
        		52380, 22380, 22380, 62380, 32380, 
        		32380, 52380, 22380, 62380, 32380, 
        		32380, 0, 12380, 32380, 52380, 42380, 
        		0, 32380, 52380, 52380, 32381, 12381, 
        		32381, 32381, 22381, 22381, 0, 52381, 42381, 0, 0, 32381, 
        		52381, 22381, 
        		52381, 42381, 62381, 52381, 52381, 22381, 
        		0, 42382, 42382, 62382, 22382, 32382, 42382, 22382, 
        		52382, 52382, 52382, 32382, 52382, 52382, 52382, 
        		32382, 22382, 0, 12382,0
        		 };
    }

    /**
     * 清除帧表以释放内存。
     */
    public static void clears() {
        frameTable = null;
    }

    // 静态初始化块：注册类并初始化帧表
    static {
        Static.regClass(17);
        cinitclone();
    }
}
