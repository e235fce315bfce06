/*
 * Draws each frames row's image from an AnimationSet at the given point, placed and flipped per
 * direction.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLayer
{
    // Each row: image id, offset pair (two values), flip table index.
    short[][] frames;
    
    public final void draw(Graphics g, int x, int y, int dir, AnimationSet animationSet) {
	for (int index = 0; index < frames.length; index++) {
	    Image image;
	    if ((image = animationSet.getImage(frames[index][0])) != null) {
		short offset = frames[index][1];
		// Column 3 picks the flipTable row and dir its column; both offsets go through transformX
		// and transformY with dir.
		ImageUtils.drawImageAligned(g, image, AnimationSet.flipTable[frames[index][3]][dir],
					    (x + ImageUtils.transformX(dir, offset, frames[index][2])),(y + ImageUtils.transformY(dir, offset, frames[index][2])), 3);
	    }
	}
    }
}
