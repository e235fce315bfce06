/*
 * Parses one skill update from a stream, reading the fields in a fixed order. One byte and one UTF
 * string are read and dropped, damage passes through GameScreen.decodeShort, text is fixed to "9"
 * and delay to 0. GameScreen.update runs afterwards.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillUpdate {

    int id;

    byte level;

    byte stage;

    short damage;

    short power;

    short cost;

    byte rank;

    short range;

    short delay;

    byte type;

    short count;

    String text;

    public SkillUpdate(DataInputStream dis) throws IOException {
        this.id = dis.readInt();
        this.level = dis.readByte();
        // This byte is read only to keep the later fields aligned, so removing the read shifts
        // every following value.
        dis.readByte();
        this.cost = dis.readShort();
        this.type = dis.readByte();
        this.power = dis.readShort();
        this.damage = GameScreen.decodeShort(dis.readShort());
        this.text = "9";
        // Consumes the string so that count is read from the right position.
        dis.readUTF();
        this.count = dis.readShort();
        this.rank = dis.readByte();
        this.range = dis.readShort();
        this.stage = dis.readByte();
        this.delay = 0;
        new StringBuffer("\u6536\u5230\u6280\u80fd\u66f4\u65b0:  ").append(this.id).append("-").append(this.power).append("- ").append(this.count).append("=").append(this.range).append("- ").append(this.text).append(",").append(this.damage).toString();
        // Runs only after every field is set.
        GameScreen.update();
    }
}
