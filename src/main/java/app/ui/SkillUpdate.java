/*
 * Reads one skill update from the stream in a fixed field order. A byte and a UTF string are read
 * and discarded, and one short is converted from seconds to frames. The target is always set to
 * "9" and the cost to 0.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillUpdate {
   int skillId;
   short power;
   byte type;
   String target;
   short range;
   byte slot;
   short cost;
   short damage;
   byte group;
   byte flag;
   short duration;
   short value;

   public SkillUpdate(DataInputStream stream) throws IOException {
      this.skillId = stream.readInt();
      this.type = stream.readByte();
      // This byte is read only to keep the stream aligned with the fields that follow.
      stream.readByte();
      this.range = stream.readShort();
      this.slot = stream.readByte();
      this.power = stream.readShort();
      // Stored in frames rather than seconds.
      this.damage = GameScreen.secondsToFrames(stream.readShort());
      this.target = "9";
      stream.readUTF();
      this.value = stream.readShort();
      this.flag = stream.readByte();
      this.duration = stream.readShort();
      this.group = stream.readByte();
      this.cost = 0;
      // debug text is built but not used
      new StringBuffer("收到技能更新:  ").append(this.skillId).append("-").append(this.power).append("- ")
            .append(this.value).append("=").append(this.duration).append("- ").append(this.target).append(",").append(this.damage).toString();
      GameScreen.noop();
   }
}
