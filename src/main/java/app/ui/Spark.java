/*
 * Holds a spark's id and kind, clearing flags and picking a random seed on creation.
 */
package app.ui;

// 火花：编号、类型与随机种子
public final class Spark {

    int id;

    byte kind;
    byte flags;
    // 随机种子
    byte seed;

    Spark(int id, byte kind, byte flagBits) {
        this.id = id;
        this.kind = kind;
        this.flags = (byte) 0;
        this.seed = (byte) ByteUtil.randomInRange(0, 6);
    }
}
