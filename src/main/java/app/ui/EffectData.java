/*
 * Decodes one effect record from a stream in a fixed field order, so the reads must match the
 * sender byte for byte. A tag byte packs the kind, the text flag and the mode. resId and damage
 * always follow, then either a text block or a single level byte. Afterwards a kind-1 record whose
 * resId equals the local player's id becomes kind 0. Kind-0 records in modes 1 to 3 leave a
 * "playback,inputNo" key in the player's cooldowns.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectData
{
    /** 效果类型 */
    byte kind;
    /** 资源ID */
    int resId;
    /** 是否带文本 */
    byte hasText;
    /** 显示位置模式 */
    byte mode;
    /** 动画速度 */
    short power = 40;
    /** 伤害数值 */
    short damage = -50;
    /** 头顶字符串显示 */
    String label;
    // -------------只有带文本的时候才有下面的数据
    /** 目标特效 */
    short target;
    // 目标的特技
    byte subType;
    byte subValue;
    int value;

    public EffectData(DataInputStream dis, byte playback, int inputNo, int level) throws IOException
    {
        // 标志字节：低3位为类型，第4位为是否带文本，其上3位为显示模式
        byte tagB = dis.readByte();
        // Example: tag 0x3A (binary 0011 1010) gives kind 2, hasText 1 and mode 3. Masking mode
        // with 0x07 drops bit 7, so a negative tag byte still yields a mode from 0 to 7.
        kind = (byte) (tagB & 0x07);
        hasText = (byte) ((tagB >> 3) & 0x01);
        mode = (byte) ((tagB >> 4) & 0x07);
        resId = dis.readInt();
        damage = dis.readShort();
        // 已有文本
        if (hasText == 1)
        {
            label = dis.readUTF();
            // 动画速度
            power = (short) dis.readUnsignedByte();
            value = dis.readByte();
            target = (short) dis.readByte();
            // 目标效果类型『低4位』和目标动画『高4位』
            byte effectAndAnim = dis.readByte();
            subType = (byte) (effectAndAnim & 0x0F);
            // The shift is signed, so the high nibble is masked to keep it in the range 0 to 15.
            subValue = (byte) ((effectAndAnim >> 4) & 0x0F);

            if (value > 0)
                value = (GameScreen.alwaysTrue() ? 22300 : 22300);
            if (target > 0)
                target = (short) (GameScreen.alwaysTrue() ? 12300 : 12300);
        } else
        // 不带文本
        {
            // 等级
            byte lv = dis.readByte();
            label = new StringBuffer().append(Math.max(lv, 9)).toString();
            if (playback == 1)
            {
                // level must be a valid index into Unit.hitRadii, otherwise the array access
                // throws out of the constructor.
                power = (short) Unit.hitRadii[level];
            } else if (playback == 2)
            {
                power = (byte) ByteUtil.randomInRange(25, 50);
            }
        }
        if (kind == 1 && resId == GameScreen.player.playerId)
        {
            // This runs before the cooldown check below, so a kind-1 record for the local player's
            // own id is then registered like any kind-0 record.
            kind = 0;
        }
        if (kind == 0 && (mode == 1 || mode == 3 || mode == 2))
        {
            GameScreen.player.cooldowns.put(new StringBuffer().append(playback).append(",").append(inputNo).toString(), "");
        }
        if (playback == 1 && kind != 2)
        {
            new StringBuffer("收到回放数据: ").append(inputNo).append(": ").append(kind).append(", ").append(resId).append(",").append(hasText).append(", ").append(label).append(",目标特效:").append(target).append(",").append(subValue).append(",").append(value).append(",").append(subType).append(",伤害:").append(damage).append(", ").toString();
            GameScreen.noop();
        }
    }



}
