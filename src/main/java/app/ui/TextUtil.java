/*
 * Draws and lays out text with the small font and handles inline markup. The markup covers "/n"
 * line breaks, '|' followed by a two-digit palette index, 'κ' followed by a three-digit icon id,
 * and "{content^message}" tags. wrapWithTags splits a string into lines no wider than a pixel
 * width, and measureWidth sums a line's pixel width. Both read character widths from the static
 * font, which cinitclone sets when the static block runs. clears nulls that font, and both methods
 * then throw until cinitclone runs again. replaceAll and split work on literal substrings.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;

public final class TextUtil
{
    private static Font font;

    static
    {
        Static.regClass(8);
        cinitclone();
    }

    public static final void drawStrokedText(Graphics g, String message, int x, int y, int textColor, int strokeColor, int anchor)
    {
        if (message == null)
            return;
        drawStrokedTextNow(g, message, x, y, textColor, strokeColor, anchor);
    }

    /**
     * 带描边的文本，strokeColor 为 1 时不描边
     */
    public static void drawStrokedTextNow(Graphics g, String message, int x, int y, int textColor, int strokeColor, int anchor)
    {
        // The Graphics object is left with the small font and with textColor as its colour.
        g.setFont(GameConstants.smallFont);

        // Four copies offset one pixel right, down, left and up form the outline. The plain text
        // drawn last covers their centre.
        if (strokeColor != 1) // 描边
        {
            g.setColor(strokeColor);
            g.drawString(message, x + 1, y, anchor);
            g.drawString(message, x, y + 1, anchor);

            g.setColor(strokeColor);
            g.drawString(message, x - 1, y, anchor);
            g.drawString(message, x, y - 1, anchor);
        }

        // 纯色字
        g.setColor(textColor);
        g.drawString(message, x, y, anchor);
    }

    public static void drawText(String message, int x, int y, int anchor)
    {
        GameScreen.graphics.drawString(message, x, y, anchor);
    }

    public static void drawPlainText(Graphics g, String message, int x, int y, int anchor)
    {
        g.drawString(message, x, y, anchor);
    }

    public static String replaceAll(String source, String oldStr, String newStr)
    {
        int n = 0;
        int l = 0;
        String s = "";
        int len = oldStr.length();
        // Scans left to right and replaces non-overlapping matches. After a match l jumps past it,
        // so "aaa" with "aa" replaced by "b" gives "ba". oldStr must be non-empty, since l
        // advances by its length on a match.
        while (l < source.length())
        {
            if (source.substring(l).startsWith(oldStr))
            {
                String str = source.substring(n, l);
                str = str + newStr;

                s = s + str;
                n = l = l + len;
            } else
                l++;
        }
        String result = s + source.substring(n);
        return result;
    }

    public final static String[] split(String original, String regex)
    {
        if (original == null)
            return null;

        String str = original;
        Vector v = new Vector();
        int index = 0;

        // regex is matched as a literal substring, not as a pattern, and must be non-empty. Empty
        // pieces between separators are kept, but a trailing empty piece is dropped: "a,,b," split
        // on "," gives "a", an empty string and "b".
        while ((index = str.indexOf(regex)) != -1)
        {
            int len = regex.length();
            v.addElement(str.substring(0, index));
            str = str.substring(index + len, str.length());
        }

        // 添加剩下的
        if (str != null && !str.equals(""))
            v.addElement(str);

        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * 字符串自动换行（处理'/n'）
     * 支持图标和字符着色标记为：{id^内容}
     */
    public final static String[] wrap(String source, int width)
    {
        String str = source.trim();
        int charHeight = GameScreen.cellSize;
        return wrapWithTags(str, width, null);
    }

    /**
     * 字符串自动换行（处理'/n'）
     * 支持图标和字符着色标记为：{id^内容}
     * messageTags - 收集的数据
     */
    public final static String[] wrapWithTags(String source, int width, Vector messageTags)
    {
        if (source == null)
            return null;

        String str = new StringBuffer().append(source).toString();
        int i = 0;
        int wordWidth = GameScreen.charWidth; // 最小宽度
        if (width < wordWidth)
            width = wordWidth;
        int lineWidth = 0; // 行的长度
        Vector lines = new Vector(); // 行列表

        int x = 0;
        char ch;
        while (str.length() > i)
        {
            ch = str.charAt(i);
            wordWidth = font.charWidth(ch);
            // The overflowing character is not consumed here. The line so far is emitted, and str
            // restarts at that character with i and lineWidth both 0. The switch below then
            // handles it as the first character of the new line.
            if (lineWidth + wordWidth > width) // 加上这个字将超出长度
            {
                String _str = str.substring(i);
                lines.addElement(str.substring(0, i));
                str = _str;
                i = 0; // 第一个字
                lineWidth = 0; // 行的长读重置
            }
            switch (ch)
            {
            case '/': // 特殊符号
                // Only '/' followed by 'n' breaks a line, and both characters are dropped. A lone
                // '/', or one followed by anything else, counts as a normal character.
                if (str.length() > i + 1) // 还有下一个字
                {
                    char ch2 = str.charAt(i + 1); // 换行符号
                    if (ch2 == 'n')
                    {
                        lines.addElement(str.substring(0, i)); // 入列
                        String _str = str.substring(i + 2); // 去除换行符号
                        i = 0; // 第一个字
                        lineWidth = 0; // 行的长读重置
                        str = _str;
                    } else // 不是换行符号
                    {
                        lineWidth += wordWidth; // 增加
                        i++; // 下一个字
                    }
                } else
                // 没有下一个字
                {
                    lineWidth += wordWidth; // 增加
                    i++; // 下一个字
                }
                break;
            case '{': // 查找匹配的^号标记
            {
                do
                {
                    // Both searches start from the current brace, so '^' must follow it and '}'
                    // must follow that '^'. If either is missing, the brace stays and is stepped
                    // over.
                    int iB = str.indexOf('^', i);
                    int iE = str.indexOf('}', iB);
                    if (iB == -1 || iE == -1)
                        break;

                    StringBuffer sb = new StringBuffer(str);

                    if (messageTags != null)
                    {
                        // Each tag adds a {content, message} pair to messageTags, in the order the
                        // tags appear.
                        String content = str.substring(i + 1, iB);
                        String message = str.substring(iB + 1, iE);
                        // 收集信息
                        messageTags.addElement(new String[]
                            {
                                    content, message
                            });
                        new StringBuffer().append(content).append("  ==> ").append(message).toString();
                        GameScreen.noop();
                    }

                    // 移除头部和尾部
                    sb.delete(i, i + 1);
                    // The first delete shifts every later index left by one. iB-1 therefore now
                    // holds '^', and the exclusive end iE lands just past the '}', so '^', the
                    // message and the closing brace are removed.
                    sb.delete(iB - 1, iE);

                    // 在iB-1位置插入原文的前三个字
                    sb.insert(iB - 1, source.substring(0, 3));

                    // 用替换的内容继续查找
                    str = sb.toString();

                    GameScreen.noop();

                } while (false);

                i++;
                break;// 下个字
            }
            case '|': // 检测颜色标记
            {
                try
                {
                    // Reads the two characters after '|'. An index inside Painter.palette skips
                    // all three characters and adds no width. An out-of-range index or a failed
                    // parse counts the '|' as a normal character.
                    int idcolor = Integer.parseInt(str.substring(i + 1, i + 3));
                    if (idcolor >= Painter.palette.length)
                    {
                        lineWidth += wordWidth; // 增加
                        i++;
                    } else
                    {
                        i += 3; // 下个字
                    }
                    break;
                } catch (Exception e)
                {
                    // 着色标记错误
                    lineWidth += wordWidth; // 增加
                    i++;
                }
                break;
            }
            case 'κ': // 检测图标标记
            {
                try
                {
                    // Example: "κ105" parses to 105, which asks GameScreen.getImage for group 1,
                    // entry 5. A found icon adds GameScreen.cellSize in place of the character
                    // width.
                    int idIcon = Integer.parseInt(str.substring(i + 1, i + 4));
                    Image icon = GameScreen.getImage((byte) (idIcon / 100), (byte) (idIcon % 100));
                    // 增加宽度
                    if (icon != null)
                    {
                        // The icon's width counts towards the line width.
                        lineWidth += GameScreen.cellSize;
                    }

                    i += 3; // 下个字
                    break;
                } catch (Exception e)
                {
                    // 不是图标标记
                    lineWidth += wordWidth; // 增加
                    i++;
                    break;
                }
            }
            default: // 普通字符
                // 增加长度
                lineWidth += wordWidth;
                i++;
                break;
            }
        }


        // 最后剩下的行
        lines.addElement(str);

        // 复制为数组
        String[] strings = new String[lines.size()];
        lines.copyInto(strings);

        return strings;
    }

    /**
     * 计算字符串的长度（像素），可以支持下面的标记的特殊字符：
     * 支持{^},|,κ
     */
    public final static int measureWidth(String str)
    {
        if (str == null)
            return 0;

        int sum = 0;
        int wordWidth = GameScreen.charWidth;

        char[] chs = str.toCharArray();
        for (int i = 0; i < chs.length; i++)
        {
            // Each case adds width for a character and may advance i past a marker. The loop's own
            // i++ then steps past the marker's last character.
            wordWidth = font.charWidth(chs[i]);
            switch (chs[i])
            {
            case '|': // 检测颜色标记
                try
                {
                    int idcolor = Integer.parseInt(str.substring(i + 1, i + 3));
                    if (idcolor >= Painter.palette.length)
                    {
                        sum += wordWidth; // 增加
                    } else
                    {
                        // Together with the loop's i++, this skips '|' and both digits, so a valid
                        // colour marker adds no width.
                        i += 2; // 下个字
                    }
                    break;
                } catch (Exception e)
                // 着色标记错误
                {
                    sum += wordWidth; // 增加
                    break;
                }
            case 'κ': // 检测图标标记
                try
                {
                    int idIcon = Integer.parseInt(str.substring(i + 1, i + 4));
                    Image icon = GameScreen.getImage((byte) (idIcon / 100), (byte) (idIcon % 100));
                    if (icon == null)
                    {
                        sum += wordWidth;
                    } else
                    {
                        // With the loop's increment, i moves past 'κ' and its three digits. When
                        // no icon is found, only 'κ' is counted and the digits are measured as
                        // normal characters.
                        sum += GameScreen.cellSize;
                        i += 3; // 下个字
                    }
                    break;
                } catch (Exception e)
                {
                    // 着色标记错误
                    sum += wordWidth; // 增加
                    break;
                }
            case '{': // 查找匹配的^号标记
            {
                // For a complete tag, each character between '{' and '^' adds wordWidth, which is
                // the width just measured for '{'. i then jumps to the '}', so the message adds
                // nothing.
                int idx_right = str.indexOf('^', i);
                int idx_end = str.indexOf('}', idx_right);
                if (idx_right != -1 && idx_end != -1)
                {
                    // 按'{'与'^'之间的字数累加宽度
                    for (int j = i + 1; j < idx_right; j++)
                    {
                        sum += wordWidth;
                    }
                    i = idx_end;
                    break;
                }
                sum += wordWidth;
                break;
            }
            default:
                // 普通字符
                sum += wordWidth;
                break;
            }
        }


        return sum;
    }


    public static void cinitclone()
    {
        font = GameConstants.smallFont;
    }

    public static void clears()
    {
        font = null;
    }



}
