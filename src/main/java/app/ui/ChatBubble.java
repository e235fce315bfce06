/*
 * Parses one bubble record: with ']' present, the part before it becomes id and the rest a number
 * truncated to int; otherwise id is -1 and the whole string is text.
 */
package app.ui;

public final class ChatBubble {
   int id;
   int number;
   int ttl;
   String text;

   ChatBubble(ChatManager manager, String content) {
      // content is "<id>]<number>" or plain text
      int indexOf = content.indexOf(93);
      this.id = indexOf >= 0 ? Integer.parseInt(content.substring(0, indexOf)) : -1;
      if (this.id != -1) {
         this.number = (int)Double.parseDouble(content.substring(indexOf + 1));
      } else {
         this.text = content.substring(indexOf + 1);
      }

      this.ttl = GameScreen.secondsToFrames(2);
   }
}
