package app.ui;

/**
 * Receives the data block of message 9100. Neither copy of the client shows what the block
 * holds, so it is not applied.
 */
public final class DataPatch {

    /**
     * The body is empty, so any array, even null, is taken and dropped.
     */
    public static void apply(byte[] data) {
    }
}
