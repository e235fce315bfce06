package game.ui;

/**
 * Builds a random set of codes and sets a horizontal start and limit tied to screen width.
 */
public final class RandomStats {

    int offsetX;

    int limit;

    short[] slots = new short[3];

    byte[] codes = new byte[8];

    public RandomStats() {
        this.codes[0] = (byte) MiscUtils.randomRange(0, 2);
        this.codes[1] = (byte) MiscUtils.randomRange(0, 1);
        // The roll is offset by six times codes[0]. Example: codes[0]=2 and a roll of 3 give 15.
        this.codes[2] = (byte) (MiscUtils.randomRange(1, 6) + this.codes[0] * 6);
        this.codes[3] = (byte) MiscUtils.randomRange(1, 12);
        this.codes[5] = (byte) MiscUtils.randomRange(0, 0);
        // Adds either 0 or 20 to a second roll.
        this.codes[7] = (byte) (MiscUtils.randomRange(1, 12) + MiscUtils.randomRange(0, 1) * 20);
        this.offsetX = -20;
        // Five sixths of the width, for example 240 gives 200. codes[4] and codes[6] stay 0.
        this.limit = GameScreen.screenWidth * 5 / 6;
    }
}
