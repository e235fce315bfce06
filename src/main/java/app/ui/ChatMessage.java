/*
 * Builds one stored chat entry. The tagged text is wrapped to the renderer's panel width in the
 * alternate font, and links found by TextUtil.wrapWithTags become parallel labels and values
 * arrays. Those arrays end with an exit entry valued "0", which handleInputKey() never sends. A
 * private message from another player also starts ChatManager's 10-second warning cooldown.
 */
package app.ui;

import java.util.Vector;

public final class ChatMessage {
   byte type;
   int id;
   String[] lines;
   String[] labels;
   String[] values;

   ChatMessage(ChatManager manager, byte type, int id, String sender, String fullText) {
      this.type = type;
      this.id = id;
      int indexOf;
      if ((indexOf = sender.indexOf("Bạn với")) != -1) {
         sender.substring(indexOf + 2, sender.length() - 1);
      } else if ((indexOf = sender.indexOf("Nói với bạn")) != -1) {
         sender.substring(0, indexOf);
      }

      if (this.type == 1 && GameScreen.player.playerId != this.id) {
         ChatManager.setCooldown(manager, GameScreen.secondsToFrames(10));
      }

      Vector vector = new Vector();
      GameScreen.toggleFont();
      short maxWidth = GameScreen.renderer.panelWidth;
      byte cellSize = GameScreen.cellSize;
      this.lines = TextUtil.wrapWithTags(fullText, maxWidth, vector);
      GameScreen.toggleFont();
      // labels and values stay null when no links are found; handleCommand() checks labels before
      // showing them.
      if (vector.size() > 0) {
         this.labels = new String[vector.size() + 1];
         this.values = new String[vector.size() + 1];

         for(int i = 0; i < vector.size(); ++i) {
            String[] ss = (String[])vector.elementAt(i);
            this.labels[i] = ss[0];
            this.values[i] = ss[1];
         }

         this.labels[vector.size()] = new StringBuffer().append(Painter.formatIndex(0)).append("Thoát").toString();
         this.values[vector.size()] = "0";
      }

   }
}
