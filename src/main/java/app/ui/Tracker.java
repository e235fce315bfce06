/*
 * Moves and draws a sprite that trails a target point each frame. It keeps its own position and a
 * three-element frame state that AnimationCache reuses across calls. It jumps straight to the
 * target when GameScreen.isOnScreen rejects its position, runs toward the target beyond a distance
 * of 30, and stands otherwise.
 */
package app.ui;

/** 角色跟随 */
public final class Tracker
{
    /** 跟随目标的类型 */
    short type;
    /** 当前位置x */
    private short x;
    /** 当前位置y */
    private short y;

    /** 临时存放动作 */
    private short[] buffer;

    public Tracker(int id)
    {
        type = (short) id;
    }

    public final void follow(int aimX, int aimY, int frac, boolean down)
    {
        // 需要下降的角色，在我的下面，不显示；需要上升的角色，在我的上面，不须显示
        if ((down && y < aimY) || (!down && y >= aimY))
            return;

        if (buffer == null)
            buffer = new short[3];

        // 读取资源
        SpriteAnimation p = GameScreen.getAnimation(type);

        // 距离
        int distance = ByteUtil.distance(x, y, aimX, aimY);
        if (!GameScreen.isOnScreen(x, y, 5, 5))
        // 瞬移
        {
            x = (short) aimX;
            y = (short) aimY;
        } else if (distance > 30)
        // 跑步
        {
            AnimationCache.setFrames(p, buffer, 1);
            // x坐标移动
            if (Math.abs(aimX - x) > 20)
                x += (((aimX - x) / Math.abs(aimX - x)) * frac << 1) / 3;
            if (Math.abs(aimY - y) > 20)
                y += (((aimY - y) / Math.abs(aimY - y)) * frac << 1) / 3;
        } else
        // 站立
        {
            AnimationCache.setFrames(p, buffer, 0);
        }

        GameScreen.renderer.drawDot(x - TileMap.cameraX, y - TileMap.cameraY);

        byte frameIndex = (aimX < x ? (byte) 0 : (byte) 2);
        AnimationCache.playAtByte(p, x - TileMap.cameraX, y - TileMap.cameraY, buffer, frameIndex);

        // 修复帧索引
        AnimationCache.checkFrames(p, buffer);
    }

}
