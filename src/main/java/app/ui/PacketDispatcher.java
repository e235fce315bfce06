/*
 * Reads framed packets and routes each payload by its command byte into map, animation, player,
 * item or shortcut state held on GameScreen and AnimationCache. A frame is a command byte, an int
 * resource id and a length-prefixed payload, and the resource id's decimal string keys the cached
 * objects. A shared table of "cmd,resId" keys is filled by markHandled and cleared per key at the
 * end of dispatch. isHandled is therefore true for a key between markHandled and the dispatch of a
 * matching packet. The static block creates that table, and after clears it stays null until
 * cinitclone runs again.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.Static;

/** 资源包处理 */
public final class PacketDispatcher
{
    /**
     * Values are empty strings, so only the presence of a key matters.
     */
    public static Hashtable handled;

    static
    {
        // cinitclone creates the table here, so isHandled and markHandled work as soon as the
        // class loads.
        Static.regClass(9);
        cinitclone();
    }

    /** 是否处理过该资源 */
    public static boolean isHandled(int cmd, int resourceID)
    {
        return handled.containsKey(makeKey(cmd, resourceID));
    }

    /** 生成关键字 */
    private static String makeKey(int cmd, int resourceID)
    {
        // Example: cmd 3 and resource 105 give "3,105". The comma keeps pairs such as (1,23) and
        // (12,3) apart.
        return new StringBuffer().append(cmd).append(",").append(resourceID).toString();
    }

    /** 设置该资源已加载 */
    public static void markHandled(int cmd, int resId)
    {
        handled.put(new StringBuffer().append(makeKey(cmd, resId)).toString(), "");
    }



    /**
     * 根据命令类型，分发资源数据。
     * 命令列表：
     * 1 —— 资源数据
     * 2 —— 图块数据
     * 3 —— 角色动画
     * 6 —— 动画帧数据
     * 7 —— 其他玩家信息
     * 8 —— 物品信息
     * 9 —— 技能 或 道具的 信息
     */
    public static void dispatch(DataInputStream dis) throws IOException
    {
        // 读取命令头
        byte cmdId = dis.readByte();
        int resId = dis.readInt();
        // 读取数据块
        byte[] data = new byte[dis.readUnsignedShort()];
        dis.readFully(data);

        new StringBuffer().append("接收到数据--> type=").append(cmdId).append(", resID=").append(resId).append(", Length=").append(data.length).toString();
        GameScreen.noop();

        // 资源标志
        String sid = new StringBuffer().append(resId).toString();

        // An empty payload skips every handler but still clears the pending key below. Commands
        // with no case, such as 4 and 5, are read and dropped the same way.
        if (data.length > 0)
        {
            // 根据数据类型解析
            switch (cmdId)
            {
            case 1: // 资源包
            {
                // 添加索引
                GameScreen.map.loadTileset(sid, data);
                break;
            }
            case 2: // 图块包
            {
                // 加载图块图像和信息
                GameScreen.map.loadMap(data, GameMIDlet.tilePath);
                // Action 0 is sent only after loadMap has returned.
                GameScreen.client.sendAction((byte) 0);
                break;
            }
            case 3: // 角色动画
            {
                SpriteAnimation portrait;
                if ((portrait = AnimationCache.loadFromBytes(data)) != null)
                {
                    // 加入缓冲
                    GameScreen.animations.put(sid, (portrait));
                }
                break;
            }
            /** 收到 动画帧 信息 */
            case 6: //
                AnimationCache.loadFrames(resId, data);
                break;
            /** 收到 玩家信息 */
            case 7: //
                if (resId != GameScreen.player.playerId)
                {
                    // 服务器的数据加载
                    final byte[] dts = data;
                    final String key = sid;
                    if (dts != null)
                    {
                        ByteArrayInputStream bais = new ByteArrayInputStream(dts);
                        DataInputStream dis2 = new DataInputStream(bais);
                        try
                        {
                            // 对象
                            Player2 player2 = (Player2) GameScreen.monsterTable.get(key);
                            // 和我同地图的数据才要
                            int r = dis2.readInt();
                            if (GameScreen.currentMap != r)
                            {
                                if (player2 != null)
                                    GameScreen.monsterTable.remove(key);
                                break;
                            }
                            // 解析数据
                            // 对象
                            if (player2 == null)
                                player2 = new Player2();

                            // A new Player2 enters monsterTable only after load2 returns. If load2
                            // throws, the catch swallows the error, and a reused entry simply
                            // stays in the table.
                            player2.load2(dis2);
                            GameScreen.monsterTable.put(key, player2);
                            dis2.close();
                            bais.close();
                        } catch (Exception e)
                        {

                        } finally
                        {
                            try
                            {
                                dis2.close();
                                bais.close();
                            } catch (IOException e)
                            {
                            }
                        }
                    }
                }
                break;
            /** 收到 物品信息 */
            case 8:
            {
                final byte[] dts = data;
                final String key = sid;
                if (dts != null)
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(dts);
                    DataInputStream dis2 = new DataInputStream(bais);
                    try
                    {
                        // 对象
                        ItemSlot itemSlot;
                        if ((itemSlot = (ItemSlot) GameScreen.npcTable.get(key)) == null)
                            itemSlot = new ItemSlot();

                        final DataInputStream dis3 = dis2;
                        final ItemSlot _item = itemSlot;

                        _item.flag = dis3.readByte();
                        _item.count = dis3.readShort();
                        _item.itemId = dis3.readShort();
                        _item.kind = dis3.readByte();
                        _item.label = dis3.readUTF();
                        _item.index = dis3.readShort();
                        new StringBuffer("资源： ").append(_item.label).append(", ").append(_item.index).append(", ").append(_item.itemId).append(", , ").append(_item.kind).append(",").append(_item.flag).toString();
                        GameScreen.noop();
                        // The item is stored and then removed unless its count equals the current
                        // map id. Only matching items remain, and a mismatching packet also drops
                        // any earlier entry under the same key.
                        GameScreen.npcTable.put(key, itemSlot);
                        // 只有本地图的才要
                        if (itemSlot.count != GameScreen.currentMap)
                            GameScreen.npcTable.remove(key);
                        dis2.close();
                        bais.close();
                    } catch (Exception e)
                    {

                    } finally
                    {
                        try
                        {
                            dis2.close();
                            bais.close();
                        } catch (IOException e)
                        {
                        }
                    }
                }
                break;
            }
            /** 收到 技能 或 道具的 信息 */
            case 9: //
                applyResource(resId, data);
                break;
            }
        }
        // This runs for every command, including an empty payload. It is skipped when reading the
        // header or the payload throws, and the key then stays marked.
        handled.remove(makeKey(cmdId, resId));
    }

    /**
     * @param id
     *            Id attribute for spell or item
     */
    private static void applyResource(int id, byte[] bytes)
    {
        if (bytes == null)
            return;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            // Only the first shortcut slot whose id matches is filled. With no match nothing is
            // read. A read error is swallowed, leaving that slot's earlier fields updated.
            for (int i = 0; i < GameScreen.instance.shortcutIds.length; i++)
            {
                if (id == GameScreen.instance.shortcutIds[i])
                {
                    GameScreen.instance.infoLines[i] = dis.readUTF();
                    GameScreen.instance.shortcutFlags[i] = (byte) dis.readUnsignedByte();
                    GameScreen.instance.shortcutLevels[i] = dis.readByte();
                    GameScreen.instance.shortcutIcons[i] = dis.readByte();
                    break;
                }
            }
            dis.close();
            bais.close();
        } catch (Exception e)
        {

        } finally
        {
            try
            {
                dis.close();
                bais.close();
            } catch (IOException e)
            {
            }
        }
    }


    /** 静态的初始化函数 */
    public static void cinitclone()
    {
        handled = new Hashtable();
    }

    // 释放所有引用
    public static void clears()
    {
        // After this, isHandled, markHandled and dispatch throw NullPointerException until
        // cinitclone recreates the table.
        handled = null;
    }

}
