/*
 * Static helpers for loading bundled data and images: the game text configuration, raw resource
 * bytes, and PNG images with palette colours swapped. Alongside them sit small geometry, lookup,
 * bounds-safe array and wrap-around index helpers. The loaders swallow their errors, leaving
 * fields unset or returning null. The exception is recolorImage, whose palette search can throw
 * out of the method.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** 加载资源工具 */
public final class ResourceUtil implements GameConstants
{
    /** 加载游戏文本配置文件 */
    public static void loadGameData()
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            byte[] bytes = ImageUtil.readResource(GameMIDlet.charPath);
            if (bytes != null)
            {
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);

                // 长度
                int len = dis.readByte();
                GameScreen.byteBuffer = new byte[len]; // 预留空间
                GameScreen.menuTexts = new String[len];
                // 数据
                for (int j = 0; j < len; j++)
                {
                    GameScreen.byteBuffer[j] = dis.readByte();
                    GameScreen.menuTexts[j] = dis.readUTF();
                }

                GameScreen.defaultHost = dis.readUTF(); // 默认服务器地址
                // Two ints are joined with a dot, so 1 and 3 give "1.3".
                GameScreen.version = new StringBuffer().append(dis.readInt()).append(".").append(dis.readInt()).toString(); // 版本
                GameScreen.protocolVersion = dis.readInt(); // 客户端通讯协议
                dis.readUTF(); // 跳过
                GameScreen.exitUrl = dis.readUTF(); // 退出消息
                GameScreen.splashName = dis.readUTF(); // 玩家姓名
                GameScreen.autoConnect = dis.readBoolean(); // 服务器标志位
                GameScreen.altHost = dis.readUTF(); // 服务器姓名
            }
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                // When the resource is missing both streams are null, so this close throws and the
                // catch swallows it. A read failure part way through leaves the fields read so far
                // set and the rest at their prior values.
                dis.close();
                bais.close();
            } catch (Exception e)
            {
            }
        }
    }

    /** 是否在矩形内 */
    public final static boolean inRect(int checkX, int checkY, int basePointX, int basePointY, int x, int y, int width, int height)
    {
        // Every bound is exclusive. Example: x 10, basePointX 2 and width 5 accept checkX 9 to 14,
        // since it must lie strictly between 8 and 15.
        if ((checkX > x - basePointX && checkX < x + width) && (checkY > y - basePointY && checkY < y + height))
            return true;
        return false;
    }

    /** 比较字符串是否相等 */
    public static boolean isEqual(String source, String target)
    {
        if (source == null || source == null)
            return false;
        return source.equals(target);
    }

    /**
     * Returns the first index that holds aim, or -1 when none does. ds must not be null.
     */
    public final static int findIndex(int aim, int[] ds)
    {
        int index = -1;
        int len = ds.length;
        for (int i = 0; i < len; i++)
        {
            if (aim == ds[i])
            {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * 替换图片的颜色<br/>
     * return Image
     */
    public static final Image recolorImage(byte[] sourceByte, int[] source, int[] target)
    {
        // 克隆
        byte[] imageBytes = new byte[sourceByte.length];
        System.arraycopy(sourceByte, 0, imageBytes, 0, sourceByte.length);
        //
        Image image = null;

        // 查找数据, PLTE是检索颜色调色板数据块
        int index = 8; // png文件的校验头
        // Each PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next
        // chunk starts length + 12 bytes on. Starting at 8 skips the signature. A PNG without a
        // PLTE chunk runs past the end of the array, and that exception leaves the method.
        do
        {
            while (imageBytes[index + 4] != 'P' || imageBytes[index + 5] != 'L' || imageBytes[index + 6] != 'T' || imageBytes[index + 7] != 'E')
                index += readBigEndianInt(imageBytes, index) + 8 + 4;
        } while (false);


        // 颜色的数据, 调色板的数据
        int colorsStart = 0;
        int numColours = 0;
        int crcStart = 0;
        /* 要替换的是索引颜色,不是真彩色 */
        int[] mInfos = new int[]
            {
                    colorsStart, crcStart, numColours
            };
        // 读取颜色索引数据长度
        int plteLength = readBigEndianInt(imageBytes, index);
        // Example: a PLTE length of 48 holds 16 RGB entries. The entries start after the length
        // and type fields, and the CRC follows right after them.
        mInfos[2] = plteLength / 3; // 有多少个颜色
        mInfos[0] = index + 4 + 4; // 颜色数据开始的
        mInfos[1] = index + 4 + 4 + plteLength; // CRC数据开始
        //
        for (int aim = 0; source.length > aim; aim++)
        {
            int s_color = source[aim];
            int t_color = target[aim];

            // 匹配颜色
            byte bgcolor_r = (byte) ((s_color & 0x00FF0000) >> 16);
            byte bgcolor_g = (byte) ((s_color & 0x0000FF00) >> 8);
            byte bgcolor_b = (byte) (s_color & 0x000000FF);
            for (int i = 0, j = mInfos[0]; i < mInfos[2]; i++)
            {
                if ((bgcolor_r == imageBytes[j]) && (bgcolor_g == imageBytes[j + 1]) && (bgcolor_b == imageBytes[j + 2]))
                {
                    imageBytes[j] = (byte) ((t_color & 0x00FF0000) >> 16);
                    imageBytes[j + 1] = (byte) ((t_color & 0x0000FF00) >> 8);
                    imageBytes[j + 2] = (byte) (t_color & 0x000000FF);
                    break;
                }
                j += 3;
            }
        }

        // 最后重新计算CRC值
        do
        {
            // The PNG CRC covers the chunk type and the data but not the length. With 16 colours
            // it spans 52 bytes, starting at the type field.
            int crc = ByteUtil.crc32(imageBytes, mInfos[0] - 4, mInfos[2] * 3 + 4); // 需要把长度也包括进去，所以要-4，且长度也要加上
            imageBytes[mInfos[1]] = (byte) (crc >>> 24);
            imageBytes[mInfos[1] + 1] = (byte) (crc >> 16);
            imageBytes[mInfos[1] + 2] = (byte) (crc >> 8);
            imageBytes[mInfos[1] + 3] = (byte) (crc);
        } while (false);

        // 创建图片
        try
        {
            image = Image.createImage(imageBytes, 0, sourceByte.length);
        } catch (Exception e)
        {
            new StringBuffer("getPalettedImage  &&  ").append(e.toString()).toString();
            GameScreen.noop();
        }
        return image;
    }




    /** 获取16位的数据，防止数据越界 */
    public static short safeGetShort(short[] bs, int idx)
    {
        // A null array or an index outside 0 to length-1 yields 0, so callers cannot tell a stored
        // 0 from a miss.
        if (idx < 0)
            return 0;
        if (bs == null)
            return 0;
        if (idx >= bs.length)
            return 0;
        return bs[idx];
    }

    /** 获取32位的数据，防止数据越界 */
    public static int safeGetInt(int[] ds, int idx)
    {
        if (idx < 0)
            return 0;
        if (ds == null)
            return 0;
        if (idx >= ds.length)
            return 0;
        return ds[idx];
    }

    /** 循环选择 */
    public static int clampInt(int flag, int max)
    {
        // Wraps one step past either end: -1 with max 4 gives 4, and 5 gives 0. The final check
        // maps a negative max to 0, so -1 with max -2 ends at 0.
        if (flag < 0) // 减
        {
            flag = max;
        } else if (flag > max) // 加
        {
            flag = 0;
        }
        if (flag < 0)
            flag = 0;
        return flag;
    }

    /** 循环选择 */
    public static byte clampByte(byte flag, int max)
    {
        if (flag < 0) // 减
        {
            // The cast truncates a max above 127. For 200 it becomes -56, and the check below then
            // returns 0.
            flag = (byte) max;
        } else if (flag > max) // 加
        {
            flag = 0;
        }
        if (flag < 0)
            flag = 0;
        return flag;
    }

    public static short clampShort(short flag, int max)
    {
        if (flag < 0) // 减
        {
            flag = (short) max;
        } else if (flag > max) // 加
        {
            flag = 0;
        }
        if (flag < 0)
            flag = 0;
        return flag;
    }

    /** 读取4個字节转为为int型 */
    private final static int readBigEndianInt(byte[] data, int offset)
    {
        // Each byte is masked with 0xFF before shifting, so sign extension of a negative byte
        // cannot set higher bits. Bytes 00 00 01 0D give 269.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    /** 加载配置文件 */
    public static byte[] loadResource(String filePath)
    {
        InputStream fis = null;
        ByteArrayOutputStream bais = null;
        try
        {
            byte[] loadBuffer = new byte[128];
            int len = 0;
            // A missing resource makes fis null, so read throws. That is caught and null is
            // returned. The finally block then skips closing fis, since it is null.
            fis = new Object().getClass().getResourceAsStream(filePath);
            bais = new ByteArrayOutputStream();
            while ((len = fis.read(loadBuffer)) != -1)
            {
                bais.write(loadBuffer, 0, len);
            }
            bais.flush();
            return bais.toByteArray();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            try
            {
                bais.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


}
