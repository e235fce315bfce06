/*
 * Parses "id]seconds" into an id and whole seconds, or keeps the whole text when there is no ']';
 * each notice lasts ticksFor(2) ticks.
 */
package game.ui;

public final class ChatNotice
{
    int id;
    int seconds;
    String text;
    int ttl;

    ChatNotice(final ChatManager chatManager, final String data) {
        final int index = data.indexOf(93);
        this.id = ((index >= 0) ? Integer.parseInt(data.substring(0, index)) : -1);
        if (this.id != -1) {
            this.seconds = (int)Double.parseDouble(data.substring(index + 1));
        }
        else {
            this.text = data.substring(index + 1);
        }
        this.ttl = GameScreen.ticksFor((byte)2);
    }
}
