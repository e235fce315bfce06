/*
 * Rolls random attributes for a new instance and places it at x -20 and 5/6 of the screen height.
 */
package app.ui;

public final class StatRoll {
   int baseX;
   int baseY;
   short[] slots = new short[3];
   byte[] attributes = new byte[8];

   public StatRoll() {
      this.attributes[0] = (byte)ByteUtil.randomInRange(0, 2);
      this.attributes[1] = (byte)ByteUtil.randomInRange(0, 1);
      // Each value of attributes[0] shifts the roll by a block of six. For example, attributes[0]
      // 2 with a roll of 4 gives 16.
      this.attributes[2] = (byte)(ByteUtil.randomInRange(1, 6) + this.attributes[0] * 6);
      this.attributes[3] = (byte)ByteUtil.randomInRange(1, 12);
      this.attributes[5] = (byte)ByteUtil.randomInRange(0, 0);
      // Adds 20 when the second roll is 1.
      this.attributes[7] = (byte)(ByteUtil.randomInRange(1, 12) + ByteUtil.randomInRange(0, 1) * 20);
      this.baseX = -20;
      this.baseY = GameScreen.screenHeight * 5 / 6;
   }
}
