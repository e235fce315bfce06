/*
 * Draws each layout row's image at the hero position plus an offset that depends on direction.
 * Rows whose image id gives no image from animSrc are skipped.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 图层布局：每行一个图层
//   [0] 图片编号
//   [1] [2] 计算偏移用的参数
//   [3] 方向表索引
public class SpriteLayer {
    short[][] layout;

    /** 从动作源取帧按锚点画出 */
    public final void paint(Graphics graphics, int heroX, int heroY, int dir, SpriteAnimation animSrc) {
        for (int index = 0; index < this.layout.length; index++) {
            Image frameImage;
            if ((frameImage = animSrc.getImage(this.layout[index][0])) != null) {
                short mirror = this.layout[index][1];
                // Row[3] picks the directionTable row and dir picks its column, giving the anchor.
                // Row[1] and row[2] feed both offset helpers.
                ImageUtil.drawImageAnchored(graphics, frameImage,
                        SpriteAnimation.directionTable[this.layout[index][3]][dir],
                        heroX + ImageUtil.directionX(dir, mirror, this.layout[index][2]),
                        heroY + ImageUtil.directionY(dir, mirror, this.layout[index][2]),
                        3
                );
            }
        }
    }
}
