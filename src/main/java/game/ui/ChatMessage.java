/*
 * Holds one received chat line as wrapped display lines. When the text carries link tags, it also
 * keeps parallel names and codes arrays ending in an extra exit entry with code "0". Building it
 * starts the owner's cooldown for private messages from other players.
 */
package game.ui;

import java.util.Vector;

public final class ChatMessage
{
    byte type;
    int senderId;
    String[] lines;
    String[] names;
    String[] codes;

    /**
     * Wraps to the renderer's maxWidth; wrapLinesWithTags fills the vector with pairs read as name
     * and code.
     */
    ChatMessage(final ChatManager chatManager, final byte type, final int senderId, final String sender, final String message) {
        this.type = type;
        this.senderId = senderId;
        final String name = sender;
        int index;
        if ((index = sender.indexOf("B\u1ea1n v\u1edbi")) != -1) {
            name.substring(index + 2, name.length() - 1);
        }
        else if ((index = name.indexOf("N\u00f3i v\u1edbi b\u1ea1n")) != -1) {
            name.substring(0, index);
        }
        if (this.type == 1 && GameScreen.player.playerId != this.senderId) {
            ChatManager.setCooldown(chatManager, GameScreen.ticksFor((byte)10));
        }
        final Vector<String[]> vector = new Vector<String[]>();
        GameScreen.prepareFont();
        final short maxWidth = GameScreen.renderer.maxWidth;
        final byte tileSize = GameScreen.tileSize;
        this.lines = TextUtil.wrapLinesWithTags(message, maxWidth, vector);
        GameScreen.prepareFont();
        // Without links, names and codes stay null, which handleKey and handleAction check.
        if (vector.size() > 0) {
            this.names = new String[vector.size() + 1];
            this.codes = new String[vector.size() + 1];
            for (int i = 0; i < vector.size(); ++i) {
                final String[] array = vector.elementAt(i);
                this.names[i] = array[0];
                this.codes[i] = array[1];
            }
            this.names[vector.size()] = new StringBuffer().append(UiPainter.toColorTag((byte)0)).append("Tho\u00e1t").toString();
            this.codes[vector.size()] = "0";
        }
    }
}
