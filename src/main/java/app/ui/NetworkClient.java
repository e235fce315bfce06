/*
 * Client-side network layer for the game. UI actions call a send method that builds a command
 * packet, a 2-byte command code followed by big-endian fields, and queues it in outgoing through
 * flushPacket. A worker thread running run() batches the queue into one framed request each
 * iteration and sends it by HTTP POST (mode 0) or by a raw socket (modes 1 to 3). It appends any
 * framed response to incoming and then calls the subclass's onTick. setAddress must succeed before
 * the worker starts, and reconnect closes the connection and replaces the worker. Much of the flow
 * depends on GameScreen statics such as networkCheck, waiting and inGame.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import javax.microedition.io.Connector;

import unnamed.Static;

public abstract class NetworkClient implements GameConstants, Runnable {
    /**
     * Four-byte marker written at the start of every request body and required at the start of
     * every response; set by cinitclone and nulled by clears.
     */
    private static byte[] magicData;
    /**
     * Four bytes written at the end of the socket-mode request header, after the build code,
     * channel and session bytes.
     */
    private static byte[] magicTrailer;
    /**
     * Set by sendDeviceLogin; reset to false by both cinitclone and clears.
     */
    public static boolean handshakeSent;
    /**
     * While true, each run iteration sleeps one second and sends nothing; stopThread sets it and
     * startThread clears it.
     */
    private boolean stopped;
    SocketConnection socket;
    private DataInputStream inputStream;
    /**
     * Target length in milliseconds of one run iteration; setMode makes it 1000 for HTTP and 100
     * for the socket modes.
     */
    private int idleDelay;
    /**
     * Parsed from the part of the address after "~" by setAddress.
     */
    private int sessionId;
    /**
     * 0 selects HTTP, 1 to 3 select the socket; run sends nothing for any other value.
     */
    private byte mode;
    private DataOutputStream outputStream;
    protected int clientLevel;
    /**
     * Encoded command packets (byte[]) waiting for the next batch; buildQueue drains it completely
     * each time it runs.
     */
    protected Vector outgoing;
    /**
     * Raw response bodies in arrival order, appended by run after each successful exchange.
     */
    protected Vector incoming;
    protected String playerName;
    protected String serverHost;
    /**
     * Set once a request has been written; run's finally clears it at the end of every iteration.
     */
    boolean responsePending;
    /**
     * The run loop continues only while the executing thread is this one, so nulling it ends the
     * loop at its next check.
     */
    private Thread worker;
    /**
     * Zero until the first batch is built, which keeps the 30-second keep-alive from firing before
     * anything has been sent.
     */
    private long lastSendTime;
    protected GameScreen game;
    /**
     * Permits a single HTTP retry after a response that readPacket rejects.
     */
    private boolean retried;
    // The carrier proxy of HTTP mode; a run or test points it at this machine (-Dcarrier.proxy=host:port).
    static String proxy = System.getProperty("carrier.proxy") != null ? System.getProperty("carrier.proxy") : "10.0.0.172:80";

    // Flips every bit of the given bytes.
    private static byte[] invert(byte[] data) {
        // Returns a new array, so the input is left unchanged; since ~~b == b, applying it twice
        // restores the original bytes.
        byte[] result = new byte[data.length];

        for (int index = 0; index < data.length; ++index) {
            result[index] = (byte) (~data[index]);
        }

        return result;
    }

    /**
     * setAddress may already start the worker, so game can still be null during the first loop
     * iterations; buildPacket checks for that before using it.
     */
    public NetworkClient(String address, int networkMode) {
        this.sessionId = 1;
        this.mode = 2;
        this.outgoing = new Vector();
        this.incoming = new Vector();
        this.playerName = "";
        this.responsePending = false;
        this.setAddress(address);
        this.setMode(networkMode);
        this.game = GameScreen.instance;
    }

    /**
     * Every packet begins with its command code as two big-endian bytes, e.g. 4824 becomes 0x12
     * 0xD8. The code is also recorded in GameScreen.lastCommand, and GameScreen.packetCount is
     * incremented.
     */
    public final ByteArrayOutputStream newPacket(int command) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        writeShort(packet, command);
        GameScreen.lastCommand = command;
        ++GameScreen.packetCount;
        return packet;
    }

    /**
     * Forces socket mode 1 and queues command 4824 with networkCheck set, so the next exchange
     * goes by socket. sendSocket then either reports success or switches to HTTP and queues the
     * test again, and sendHttp reports the final result.
     */
    public final void startNetworkTest() {
        this.setMode(1);
        this.flushPacket(this.newPacket(4824));
        GameScreen.networkCheck = true;
    }

    /**
     * The streams are closed before the socket. An IOException part way through leaves the rest
     * open, but socket is nulled anyway so openSocket will create a fresh one.
     */
    private void closeConnection() {
        if (this.socket != null) {
            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }

                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }

                this.socket.close();
            } catch (IOException e) {
            }
        }

        this.socket = null;
    }

    /**
     * Moves the packet's bytes into outgoing and closes the stream, so the packet must not be
     * written to afterwards. A null packet is ignored.
     */
    public final void flushPacket(ByteArrayOutputStream packet) {
        try {
            if (packet != null) {
                packet.flush();
                byte[] data = packet.toByteArray();
                if (data != null) {
                    this.outgoing.addElement(data);
                }

                packet.close();
            }
        } catch (Exception e) {
        }

    }

    public final byte getMode() {
        return this.mode;
    }

    /**
     * Returns the response body, or null on a missing host, an I/O error or two rejected
     * responses. The worker thread blocks here for the whole exchange.
     */
    private byte[] sendHttp(byte[] data) {
        if (this.serverHost == null) {
            return null;
        }

        int failure = -1;
        HttpConnection connection = null;
        DataInputStream in = null;

        try {
            // Mode 0 goes through a proxy and names the real host in X-Online-Host.
            boolean viaProxy = this.mode == 0;
            // Connector mode 3 is READ_WRITE, and the final argument asks for timeout exceptions.
            // Mode 0 goes to the proxy, and X-Online-Host below names the real server.
            connection = (HttpConnection) Connector.open(viaProxy ? "http://" + proxy : "http://" + this.serverHost, 3, true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (viaProxy) {
                connection.setRequestProperty("X-Online-Host", this.serverHost);
            }

            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.flush();
            if (out != null) {
                out.close();
            }

            // The status value is discarded. The call makes the request complete before the
            // response body is opened.
            connection.getResponseCode();
            this.responsePending = true;
            in = connection.openDataInputStream();
            byte[] response = this.readPacket(in);
            if (response != null) {
                return response;
            }

            // A rejected response waits one second and is sent again through recursion; the
            // retried flag stops a second recursion and is reset on the way out.
            Thread.sleep(1000L);
            if (!this.retried) {
                this.retried = true;
                return this.sendHttp(data);
            }

            this.retried = false;
            return null;
        } catch (Exception e) {
            // failure is only recorded during the network test, because only the test's dialog
            // uses it.
            if (GameScreen.networkCheck) {
                failure = 1;
            }

            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }

            // The network test ends here. On success the dialog names GameText.carrierNames[mode],
            // the configuration is saved and the connection restarts; otherwise a failure dialog
            // is shown. Either way networkCheck is cleared.
            if (GameScreen.networkCheck) {
                GameScreen.networkCheck = false;
                if (failure == -1) {
                    this.game.showDialog("M\u1ea1ng t\u1ed1t nh\u1ea5t c\u1ee7a b\u1ea1n thi\u1ebft l\u1eadp l\u00e0 [" + GameText.carrierNames[this.mode] + "].", (byte) 0);
                    SaveSettings.saveConfig();
                    this.reconnect();
                } else {
                    this.game.showDialog("Ki\u1ec3m tra th\u1ea5t b\u1ea1i. H\u00e3y ki\u1ec3m tra thi\u1ebft l\u1eadp m\u1ea1ng.", (byte) 0);
                }
            }
        }
    }

    public final String getName() {
        return this.playerName;
    }

    /**
     * Opens the socket on first use and reuses it afterwards. It writes one request and reads
     * exactly one framed response from the same stream.
     */
    private byte[] sendSocket(byte[] data) {
        int failure = -1;

        try {
            this.openSocket();
            if (data != null && this.outputStream != null) {
                this.outputStream.write(data);
                this.responsePending = true;
                this.outputStream.flush();
            }

            // If openSocket failed, inputStream is null here and the failure surfaces through
            // readPacket.
            return this.readPacket(this.inputStream);
        } catch (Exception e) {
            // Any error drops the socket and restarts the worker before anything else is done.
            this.reconnect();
            failure = 1;
            // During the network test a failed socket mode falls back to HTTP.
            if (GameScreen.networkCheck && this.mode == 1) {
                // Switching to mode 0 and queuing command 4824 again makes the next loop iteration
                // repeat the network test over HTTP.
                this.setMode(0);
                this.flushPacket(this.newPacket(4824));
                return null;
            }

            return null;
        } finally {
            // The success dialog only appears when no exception occurred, and it clears
            // networkCheck so it is shown once.
            if (failure == -1 && GameScreen.networkCheck) {
                this.game.showDialog("Thi\u1ebft l\u1eadp m\u1ea1ng th\u00e0nh c\u00f4ng, hi\u1ec7n b\u1ea1n \u0111ang d\u00f9ng (" + GameText.carrierNames[this.mode] + "), n\u1ebfu c\u1ea7n thay \u0111\u1ed5i thi\u1ebft l\u1eadp m\u1ea1ng, h\u00e3y v\u00e0o \u201cThi\u1ebft l\u1eadp m\u1ea1ng\u201d.", (byte) 0);
                GameScreen.networkCheck = false;
                this.reconnect();
            }
        }
    }

    /**
     * Records the command, message and param in GameScreen.lastError, optionally cancels the
     * current action, leaves the scene and shows message in a dialog.
     */
    protected final void notifyCommand(int command, String message, String param, boolean returnToGame) {
        GameScreen.lastError = command + ",msg:" + message + ",iParam:" + param;
        if (returnToGame) {
            this.game.cancelAction();
        }

        Scene.leave();
        this.game.showDialog(message, (byte) 0);
        this.game.lastMessage = param;
        new StringBuffer("\u6307\u4ee4:").append(command).append("fasle: ").append(message).toString();
        GameScreen.noop();
    }

    /**
     * Called once per loop iteration after the exchange; any exception it throws is swallowed, so
     * it cannot stop the loop.
     */
    public abstract void onTick() throws IOException;

    /**
     * Compares only the first magicData.length bytes, so header must be at least four bytes long.
     */
    private static boolean matchesMagic(byte[] header) {
        if (header == null) {
            return false;
        } else {
            for (int index = 0; index < magicData.length; ++index) {
                if (magicData[index] != header[index]) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Keeps the low 8 bits, e.g. -1 is written as 255.
     */
    public static void writeByte(ByteArrayOutputStream out, int value) {
        try {
            out.write(value & 255);
        } catch (Exception e) {
        }

    }

    /**
     * Big-endian: shift << 3 gives 24, 16, 8 and 0, so 0x01020304 is written as 01 02 03 04.
     */
    public static void writeInt(ByteArrayOutputStream out, int value) {
        try {
            for (int shift = 3; shift >= 0; --shift) {
                out.write(value >> (shift << 3) & 255);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The cast to int before masking is harmless because only the low 8 bits of each shifted value
     * are kept.
     */
    public static void writeLong(ByteArrayOutputStream out, long value) {
        try {
            for (int shift = 7; shift >= 0; --shift) {
                out.write((int) (value >> (shift << 3)) & 255);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Only the low 16 bits survive, e.g. 70000 (0x11170) is written as 0x11 0x70.
     */
    private static void writeShort(ByteArrayOutputStream out, int value) {
        try {
            for (int shift = 1; shift >= 0; --shift) {
                out.write(value >> (shift << 3) & 255);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The 2-byte prefix counts UTF-8 bytes, not characters, so non-ASCII text is longer than
     * text.length(). If toUtf8 returns null, nothing is written, not even the length.
     */
    public final void writeString(ByteArrayOutputStream out, String text) {
        try {
            byte[] bytes = ByteUtil.toUtf8(text);
            if (bytes != null) {
                writeShort(out, bytes.length);
                out.write(bytes);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The response frame is 4 magic bytes, a flag byte (0 means compressed and goes through
     * Loader.decompress), a 4-byte big-endian length and the body. It returns null when the magic
     * does not match.
     */
    private byte[] readPacket(DataInputStream in) throws IOException {
        byte[] header = new byte[4];
        // During the network test read errors propagate, so the caller's catch can record the
        // failure.
        if (GameScreen.networkCheck) {
            in.read(header);
        } else {
            try {
                in.read(header);
            } catch (Exception e) {
                // In game state 1, a read failure against the default host switches servers; the
                // read failure also clears waiting so the UI does not stay blocked.
                if (GameScreen.gameState == 1 && GameScreen.defaultHost.startsWith(GameScreen.client.serverHost)) {
                    GameScreen.switchServer();
                }

                GameScreen.waiting = false;
                return null;
            }
        }

        if (!matchesMagic(header)) {
            return null;
        } else {
            byte[] body = null;
            if (matchesMagic(header)) {
                boolean compressed = in.read() == 0;
                int length = in.readInt();
                // Lengths above 1048576 bytes (1 MiB) drop the connection instead of allocating
                // the buffer.
                if (length > 1048576) {
                    this.reconnect();
                    return null;
                }

                byte[] raw = new byte[length];
                in.readFully(raw);
                body = compressed ? Loader.decompress(raw) : raw;
            }

            return body;
        }
    }

    /**
     * stopThread nulls worker, so startThread creates a new Thread. When called from the worker
     * itself, the old thread finishes its current iteration and then leaves the loop.
     */
    public final void reconnect() {
        try {
            this.closeConnection();
            this.stopThread();
            GameScreen.waiting = false;
        } catch (Exception e) {
        }

        this.startThread();
    }

    /**
     * Does nothing if a socket is already open or no host is set, and returns true in both cases.
     * It returns false only when opening throws.
     */
    private boolean openSocket() {
        try {
            if (this.socket == null && this.serverHost != null) {
                this.socket = (SocketConnection) Connector.open("socket://" + this.serverHost, 3, true);
                if (this.socket != null) {
                    // MIDP SocketConnection options: KEEPALIVE (2) off, DELAY (0) nonzero, LINGER
                    // (1) 5 seconds, and receive (3) and send (4) buffers of 4064 bytes.
                    this.socket.setSocketOption((byte) 2, 0);
                    this.socket.setSocketOption((byte) 0, 10);
                    this.socket.setSocketOption((byte) 1, 5);
                    this.socket.setSocketOption((byte) 3, 4064);
                    this.socket.setSocketOption((byte) 4, 4064);
                    this.outputStream = this.socket.openDataOutputStream();
                    this.inputStream = this.socket.openDataInputStream();
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void run() {
        while (Thread.currentThread() == this.worker) {
            try {
                // The batch is built before the stopped check in every iteration.
                byte[] request = this.buildPacket();
                byte[] response = null;
                long start = System.currentTimeMillis();
                if (this.stopped) {
                    sleepQuietly(1000L);
                    continue;
                }

                // Mode 0 goes over HTTP and modes 1 to 3 over the socket; any other mode leaves
                // response null.
                switch (this.mode) {
                    case 0:
                        if (request != null) {
                            response = this.sendHttp(request);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (request != null) {
                            response = this.sendSocket(request);
                        }
                        break;
                    default:
                        break;
                }

                // Only accepted responses are queued for the game; a null response leaves incoming
                // unchanged.
                if (response != null) {
                    this.responsePending = false;
                    this.incoming.addElement(response);
                }

                try {
                    this.onTick();
                } catch (Exception e) {
                }

                synchronized (this) {
                    // Paces the loop to idleDelay. For example, with 100 ms and a 30 ms exchange
                    // it waits 70 ms; after a 150 ms exchange it only yields.
                    long delay = (long) this.idleDelay - (System.currentTimeMillis() - start);

                    try {
                        if (delay > 0L) {
                            this.wait(delay);
                        } else {
                            Thread.yield();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // Any failure escaping the iteration restarts the connection, which also replaces
                // this worker thread.
                this.reconnect();
            } finally {
                this.responsePending = false;
            }
        }

    }

    public final void sendAttack(int action, int target, int extra) {
        // Command 2501 carries an action byte, a 4-byte target and an extra byte.
        ByteArrayOutputStream packet = this.newPacket(2501);
        writeByte(packet, action);
        writeInt(packet, target);
        writeByte(packet, extra);
        this.flushPacket(packet);
        new StringBuffer("\u653b\u51fb\u52a8\u4f5c: ----------------------  ").append(action).append(", ").append(target).append(",").append(extra).toString();
        GameScreen.noop();
    }

    public final void sendChat(String text) {
        // Command 3480 carries the text as a UTF-8 string, and the current action is cancelled
        // afterwards.
        ByteArrayOutputStream packet = this.newPacket(3480);
        this.writeString(packet, text);
        this.flushPacket(packet);
        this.game.cancelAction();
    }

    public final void sendText(String text) {
        // Same layout as sendChat but with command 3490.
        ByteArrayOutputStream packet = this.newPacket(3490);
        this.writeString(packet, text);
        this.flushPacket(packet);
        this.game.cancelAction();
    }

    /**
     * Command 2131 has no body after the command code.
     */
    public final void sendAutoFight() {
        Scene.enter(false);
        this.flushPacket(GameScreen.client.newPacket(2131));
    }

    /**
     * Needs at least one monster on the map. A player with flag 11 sends 2131 through
     * sendAutoFight instead of 2135.
     */
    public final void startAutoCollect() {
        if (Monster.monsters != null && Monster.monsters.length > 0) {
            if (GameScreen.player.hasFlag(11)) {
                this.sendAutoFight();
            } else {
                Scene.enter(false);
                this.flushPacket(GameScreen.client.newPacket(2135));
            }
        } else {
            this.game.showNotice("B\u1ea3n \u0111\u1ed3 n\u00e0y kh\u00f4ng h\u1ed7 tr\u1ee3 auto!", true);
        }
    }

    public final void startAutoFight() {
        // Same checks as startAutoCollect; without flag 11 the command is 2134.
        if (Monster.monsters != null && Monster.monsters.length > 0) {
            if (GameScreen.player.hasFlag(11)) {
                this.sendAutoFight();
            } else {
                Scene.enter(false);
                this.flushPacket(GameScreen.client.newPacket(2134));
            }
        } else {
            this.game.showNotice("B\u1ea3n \u0111\u1ed3 n\u00e0y kh\u00f4ng h\u1ed7 tr\u1ee3 auto!", true);
        }
    }

    public final void submitSettings() {
        Hero.clearTarget();
        Scene.enter(false);
        ByteArrayOutputStream packet = GameScreen.client.newPacket(2130);

        // Entry 0 is a 1-based pick into callbackIds sent as a short, where 0 means none; the
        // other entries are single bytes. For example, {2, 1, 0} sends callbackIds[1], 1 and 0.
        for (int index = 0; index < this.game.choiceIndexes.length; ++index) {
            if (index == 0) {
                writeShort(packet, this.game.choiceIndexes[0] > 0 ? (int) this.game.callbackIds[this.game.choiceIndexes[0] - 1] : 0);
            } else {
                writeByte(packet, this.game.choiceIndexes[index]);
            }
        }

        this.flushPacket(packet);
        // The three arrays are nulled, so they must be filled again before the next call.
        this.game.callbackIds = null;
        this.game.nameChoices = null;
        this.game.choiceIndexes = null;
    }

    final void setShortcut(int first, int second) {
        Scene.enter(false);
        // Packs alpha into the bits above the low three and adds guideStage, e.g. alpha 2 and
        // guideStage 5 give 21 when guideStage fits in three bits.
        byte direction = (byte) ((Painter.alpha << 3) + Painter.guideStage);
        ByteArrayOutputStream packet = this.newPacket(3452);
        writeByte(packet, direction);
        writeByte(packet, first);
        writeInt(packet, second);
        this.flushPacket(packet);
    }

    final void useItem(byte slot, int first, int second) {
        // Empty slots (id 0 or less) send nothing and touch no cooldowns.
        if (this.game.shortcutIds[slot] <= 0) {
            return;
        }

        // Skills of the same group and kind share the longer cooldown.
        for (int index = 0; index < this.game.cooldowns.length; ++index) {
            // For example, if slot 2 has a maximum of 30 and slot 5 shares its flag and level with
            // a current cooldown of 10, slot 5 is raised to 30. Cooldowns are never lowered here.
            if (this.game.shortcutFlags[index] == this.game.shortcutFlags[slot] && this.game.shortcutLevels[index] == this.game.shortcutLevels[slot] && this.game.cooldowns[index] < this.game.cooldownMax[slot]) {
                this.game.cooldowns[index] = this.game.cooldownMax[slot];
            }
        }

        new StringBuffer("\u7b2c").append(slot).append("\u4e2a:\u51b7\u5374\u65f6\u95f4: ").append(this.game.cooldowns[slot]).append(",\u8303\u56f4: ").append(this.game.shortcutRanges[slot]).append(",\u76ee\u6807\u7c7b\u578b: ").append(this.game.shortcutTargets[slot]).toString();
        GameScreen.noop();
        // Command 3453 carries the slot byte, then a zero byte and a zero int.
        ByteArrayOutputStream packet = this.newPacket(3453);
        writeByte(packet, slot);
        writeByte(packet, 0);
        writeInt(packet, 0);
        this.flushPacket(packet);
    }

    public final void collect(short value) {
        // Command 3512 carries the value as a 2-byte short.
        ByteArrayOutputStream packet = this.newPacket(3512);
        writeShort(packet, value);
        this.flushPacket(packet);
    }

    final void sendMail() {
        Scene.enter(false);
        // Command 3200 sends every field as a string, numbers included, so the field count varies:
        // seven strings without a target item and eleven with one.
        ByteArrayOutputStream packet = this.newPacket(3200);
        this.writeString(packet, "0");
        this.writeString(packet, "");
        this.writeString(packet, this.game.replyLines[0]);
        this.writeString(packet, this.game.replyLines[1]);
        this.writeString(packet, new StringBuffer().append(this.game.mailIds[2]).toString());
        this.writeString(packet, new StringBuffer().append(this.game.targetItem == null ? 0 : this.game.targetItem.id).toString());
        this.writeString(packet, new StringBuffer().append(this.game.targetItem == null ? 0 : (int) this.game.targetItem.slot).toString());
        if (this.game.targetItem != null) {
            this.writeString(packet, "0");
            this.writeString(packet, "0");
            this.writeString(packet, "0");
            this.writeString(packet, new StringBuffer().append(this.game.targetItem == null ? 0 : (int) this.game.targetItem.value).toString());
        }

        this.flushPacket(packet);
    }

    public final void teleport(String argument) {
        // All three of these route through send as text commands; showMapInfo concatenates "S:1"
        // and 3015 into "S:13015&" plus the argument.
        this.send(this, "S:13005&0&" + argument);
    }

    public final void findRoute(String argument) {
        this.send(this, "S:13016&3&" + argument);
    }

    public final void showMapInfo(String argument) {
        this.send(this, "S:1" + 3015 + "&" + argument);
    }

    public final void commitPoints() {
        // Setting waiting stops buildPacket from queuing movement packets until a response handler
        // or reconnect clears it.
        GameScreen.waiting = true;
        ByteArrayOutputStream packet = GameScreen.client.newPacket(2114);

        for (int index = 0; index < 4; ++index) {
            // Exactly four 4-byte deltas are sent, so pointDeltas needs at least four entries.
            writeInt(packet, this.game.pointDeltas[index]);
        }

        GameScreen.client.flushPacket(packet);
    }

    final void enterGame(boolean unused, String serverName, boolean flag) {
        // Command 2104 also stores serverName in SaveSettings so it can be reused later.
        ByteArrayOutputStream packet = this.newPacket(2104);
        this.writeString(packet, this.playerName);
        this.writeString(packet, serverName);
        SaveSettings.serverName = serverName;
        writeByte(packet, this.clientLevel);
        writeByte(packet, flag ? 1 : 0);
        new StringBuffer("++++++++++>>>>").append(this.playerName).append(",  ").append(serverName).append(", ").append(this.clientLevel).toString();
        GameScreen.noop();
        this.flushPacket(packet);
    }

    final void sendLoginInfo() {
        Scene.enter(false);
        // The typed input text is sent as the server name and also saved to
        // SaveSettings.serverName.
        ByteArrayOutputStream packet = this.newPacket(2101);
        this.writeString(packet, this.playerName);
        this.writeString(packet, this.game.inputText);
        writeByte(packet, Painter.guideStage);
        writeByte(packet, Painter.alpha);
        writeByte(packet, 0);
        SaveSettings.serverName = this.game.inputText;
        writeByte(packet, this.clientLevel);
        this.flushPacket(packet);
    }

    public final void clearCache() {
        // Command 2105 carries "L" followed by the screen width and height as 2-byte shorts.
        ByteArrayOutputStream packet = this.newPacket(2105);
        this.writeString(packet, "L");
        writeShort(packet, GameScreen.screenWidth);
        writeShort(packet, GameScreen.screenHeight);
        this.flushPacket(packet);
    }

    public final void sendSettings() {
        ByteArrayOutputStream packet = this.newPacket(2110);
        writeByte(packet, this.game.inputManager.channelGroup.getSelectedIndex());
        this.writeString(packet, this.game.inputManager.accountField.getString().trim());
        writeByte(packet, this.game.inputManager.accountTypeGroup.getSelectedIndex());
        // Integer.parseInt throws NumberFormatException out of this method when the trimmed
        // password field is not a number.
        writeInt(packet, Integer.parseInt(this.game.inputManager.passwordField.getString().trim()));
        writeByte(packet, this.game.inputManager.optionGroup.getSelectedIndex());
        writeByte(packet, ((ChoiceGroup) null).getSelectedIndex());
        writeByte(packet, ((ChoiceGroup) null).getSelectedIndex());
        this.writeString(packet, ((TextField) null).getString().trim());
        this.writeString(packet, this.game.inputManager.newPasswordField.getString().trim());
        this.writeString(packet, this.game.inputManager.confirmField.getString().trim());
        this.flushPacket(packet);
    }

    public final void backToRoleSelect() {
        // Command 2115 carries only the player name.
        ByteArrayOutputStream packet = this.newPacket(2115);
        this.writeString(packet, this.playerName);
        this.flushPacket(packet);
    }

    final void revive(int slot) {
        // Scene.enter(true) runs after the request has been queued by send.
        this.send(this, "S:12113&0&" + slot);
        Scene.enter(true);
    }

    public final void send(NetworkClient client, String request) {
        // Requests shorter than seven characters, the length of an "S:nnnnn" prefix, are dropped
        // silently.
        if (request != null && request.length() >= 7) {
            new StringBuffer("\u901a\u7528request = ").append(request).toString();
            GameScreen.noop();
            Painter.tipText = null;
            // With flag 11, these three commands also queue an auto-fight request, and the
            // original request is still sent afterwards.
            if (GameScreen.player.hasFlag(11) && (request.startsWith("S:13004") || request.startsWith("S:13007") || request.startsWith("S:13016"))) {
                this.sendAutoFight();
            } else if (request.startsWith("S:12134")) {
                // The attack command is refused with a notice and never sent when no monsters are
                // loaded.
                if (Monster.monsters == null || Monster.monsters.length <= 0) {
                    this.game.showNotice("Kh\u00f4ng t\u00ecm th\u1ea5y qu\u00e1i s\u1ed1ng \u0111\u1ec3 th\u1ec3 t\u1ea5n c\u00f4ng (tr\u1eeb ng\u01b0\u1eddi)!", true);
                    return;
                }
            } else if (request.startsWith("S:13211")) {
                this.game.mailSent = false;
            } else if (request.startsWith("S:12100")) {
                // Switches to the server address carried in the command.
                String arguments = request.substring(3, request.length());
                // For example, "S:12100&host~5" gives the arguments "2100&host~5", so parts[1] is
                // "host~5", which must be in the form setAddress expects.
                String[] parts = TextUtil.split(arguments, "&");

                try {
                    if (this.socket != null) {
                        this.socket.close();
                    }

                    this.socket = null;
                    this.stopThread();
                    if (this.incoming != null) {
                        // Both queues are cleared so that no traffic meant for the old server
                        // reaches the new one.
                        this.incoming.removeAllElements();
                    }

                    if (this.outgoing != null) {
                        this.outgoing.removeAllElements();
                    }
                } catch (Exception e) {
                }

                // setAddress restarts the worker; the request is still queued below and goes to
                // the new server.
                this.setAddress(parts[1]);
            }

            Scene.enter(false);
            // Any text command is wrapped in command 2206 as a single UTF-8 string, using the
            // client passed in as an argument.
            ByteArrayOutputStream packet = client.newPacket(2206);
            client.writeString(packet, request);
            client.flushPacket(packet);
        }
    }

    public final void sendAction(byte action) {
        // Command 2201 carries the action byte followed by the current map id.
        ByteArrayOutputStream packet = this.newPacket(2201);
        writeByte(packet, action);
        writeInt(packet, GameScreen.currentMap);
        this.flushPacket(packet);
    }

    public final void loadLeftPanel() {
        // Command 2209 carries a single zero byte.
        ByteArrayOutputStream packet = this.newPacket(2209);
        writeByte(packet, 0);
        this.flushPacket(packet);
        GameScreen.noop();
    }

    public final void sendPickup(Npc npc) {
        Scene.enter(false);
        // Command 2208 carries the map id, the NPC's playerId as a short and its index as a byte.
        ByteArrayOutputStream packet = this.newPacket(2208);
        writeInt(packet, GameScreen.currentMap);
        writeShort(packet, npc.playerId);
        writeByte(packet, npc.index);
        this.flushPacket(packet);
    }

    public final void sendTime(long time) {
        new StringBuffer("\u53d1\u9001: ").append(time).toString();
        GameScreen.noop();
        // Command 3801 carries the time as an 8-byte big-endian long.
        ByteArrayOutputStream packet = this.newPacket(3801);
        writeLong(packet, time);
        this.flushPacket(packet);
    }

    final void sendIfChanged(int first, int second) {
        // The pair is marked before sending, so repeated calls with the same pair send at most one
        // 5000 packet.
        if (PacketDispatcher.isHandled(first, second)) {
            return;
        }

        PacketDispatcher.markHandled(first, second);
        ByteArrayOutputStream packet = this.newPacket(5000);
        this.writeString(packet, "L");
        writeByte(packet, first);
        writeInt(packet, second);
        this.flushPacket(packet);
    }

    public final void loadRightPanel() {
        // Command 2213 has no body after the command code.
        Scene.enter(false);
        this.flushPacket(this.newPacket(2213));
    }

    public final void setPortal(byte exit) {
        // Scene.active works as a one-shot gate: the first call clears it, and further calls send
        // nothing until it is set again elsewhere.
        if (!Scene.active) {
            GameScreen.noop();
            return;
        }

        Scene.active = false;
        ByteArrayOutputStream packet = this.newPacket(2200);
        writeInt(packet, GameScreen.currentMap);
        writeByte(packet, exit);
        this.flushPacket(packet);
        Hero.clearTarget();
        GameScreen.player.finishAction();
        new StringBuffer("\u8bf7\u6c42\u5207\u6362\u5730\u56fe:   ").append(exit).append(",").append(GameScreen.currentMap).append(", ").toString();
        GameScreen.noop();
    }

    final void sendRespawn() {
        ByteArrayOutputStream packet = this.newPacket(2224);
        // Pixel positions are converted to tiles, e.g. posX 100 with tileSize 16 gives 6. Tiles
        // above 255 wrap because they are written as bytes.
        writeByte(packet, GameScreen.player.posX / GameMIDlet.tileSize);
        writeByte(packet, GameScreen.player.posY / GameMIDlet.tileSize);
        this.flushPacket(packet);
    }

    public final void requestItems(int unused) {
        ByteArrayOutputStream packet = this.newPacket(2605);
        // Command 2605 carries a single byte 1; the argument is not written.
        writeByte(packet, 1);
        this.flushPacket(packet);
    }

    public final void sendHello() {
        // Command 1000 carries the name, a version string, the protocol number, a short code
        // string and the current mode. The saved title, rank and server follow only when
        // saveRequested is set.
        ByteArrayOutputStream packet = this.newPacket(1000);
        this.writeString(packet, this.playerName);
        this.writeString(packet, "1.50");
        writeInt(packet, GameScreen.protocolVersion);
        this.writeString(packet, "NK");
        writeByte(packet, this.mode);
        writeByte(packet, GameScreen.saveRequested ? 1 : 0);
        if (GameScreen.saveRequested) {
            this.writeString(packet, SaveSettings.title);
            writeInt(packet, SaveSettings.rank);
            this.writeString(packet, SaveSettings.serverName);
        }

        this.flushPacket(packet);
        // Clearing the flag means the saved fields go out with one hello only.
        GameScreen.saveRequested = false;
    }

    final void sendTradeLock() {
        Scene.enter(false);
        ByteArrayOutputStream packet = this.newPacket(3102);
        writeByte(packet, this.game.tradeLock);
        // The money and slot details follow only when tradeLock % 10 == 1, e.g. 11 includes them
        // and 10 sends the lock byte alone.
        if (this.game.tradeLock % 10 == 1) {
            writeInt(packet, this.game.tradeMoney[0]);
            writeInt(packet, this.game.tradeMoney[1]);

            for (int index = 0; index < 2; ++index) {
                Item item = Item.getFromArray(this.game.tradeSlots, index);
                if (item != null) {
                    writeByte(packet, item.slot);
                    writeInt(packet, item.id);
                    writeByte(packet, item.value);
                } else {
                    // An empty trade slot keeps the same field layout, with -1 (byte 255), 0 and
                    // 0.
                    writeByte(packet, -1);
                    writeInt(packet, 0);
                    writeByte(packet, 0);
                }
            }
        }

        this.flushPacket(packet);
    }

    final void tradeAction(byte action) {
        // waiting suppresses movement packets in buildPacket until it is cleared.
        GameScreen.waiting = true;
        ByteArrayOutputStream packet = this.newPacket(3103);
        writeByte(packet, action);
        this.flushPacket(packet);
    }

    public final void sendLevel(int level) {
        ByteArrayOutputStream packet = this.newPacket(2001);
        this.writeString(packet, SaveSettings.playerName);
        this.writeString(packet, SaveSettings.accountId);
        // A level of 0 or less falls back to byteBuffer[SaveSettings.mode], or to 0 when the
        // buffer is missing or too short.
        if (level <= 0) {
            level = GameScreen.byteBuffer != null && SaveSettings.mode < GameScreen.byteBuffer.length ? (int) GameScreen.byteBuffer[SaveSettings.mode] : 0;
        }

        writeByte(packet, level);
        this.flushPacket(packet);
        Scene.enter(true);
    }

    public final void quit() {
        // Command 2002 carries only the player name.
        ByteArrayOutputStream packet = this.newPacket(2002);
        this.writeString(packet, this.playerName);
        this.flushPacket(packet);
    }

    public final void sendServerInfo() {
        // Command 2004 carries the account, password and confirmation fields, each trimmed.
        ByteArrayOutputStream packet = this.newPacket(2004);
        this.writeString(packet, this.game.inputManager.accountField.getString().trim());
        this.writeString(packet, this.game.inputManager.passwordField.getString().trim());
        this.writeString(packet, this.game.inputManager.confirmField.getString().trim());
        this.flushPacket(packet);
    }

    public final void sendDeviceInfo() {
        // Command 2000 carries the account and password, a fixed device model string, the game
        // version and an empty string.
        ByteArrayOutputStream packet = this.newPacket(2000);
        this.writeString(packet, this.game.inputManager.accountField.getString().trim());
        this.writeString(packet, this.game.inputManager.passwordField.getString().trim());
        this.writeString(packet, "Nokia/6300");
        this.writeString(packet, GameScreen.version);
        this.writeString(packet, "");
        this.flushPacket(packet);
    }

    public final void sendDeviceLogin() {
        // The flag is set before the packet is queued, not after the server replies.
        handshakeSent = true;
        ByteArrayOutputStream packet = this.newPacket(2005);
        this.writeString(packet, "Nokia/6300");
        this.writeString(packet, GameScreen.version);
        this.flushPacket(packet);
    }

    public final void absorbSoul(int first, int second) {
        // Command 8120 carries a 4-byte int followed by one byte.
        ByteArrayOutputStream packet = this.newPacket(8120);
        writeInt(packet, first);
        writeByte(packet, second);
        this.flushPacket(packet);
    }

    public final void setMode(int networkMode) {
        this.mode = (byte) networkMode;
        // Mode 0 paces the loop at 1000 ms and modes 1 to 3 at 100 ms; any other value keeps the
        // previous idleDelay.
        switch (this.mode) {
            case 0:
                this.idleDelay = 1000;
                return;
            case 1:
            case 2:
            case 3:
                this.idleDelay = 100;
                break;
            default:
                break;
        }

    }

    // Expects "host~sessionId".
    public final boolean setAddress(String address) {
        // Without "~" it returns false and leaves host, session and worker untouched. For example,
        // "host:80~7" sets serverHost to "host:80" (the port stays part of the host) and session
        // 7, then starts the worker. A non-numeric session throws after serverHost has already
        // changed.
        int separator = address.indexOf("~");
        if (separator == -1) {
            return false;
        } else {
            this.serverHost = address.substring(0, separator);
            this.sessionId = Integer.parseInt(address.substring(separator + 1, address.length()));
            this.startThread();
            return true;
        }
    }

    /**
     * An interrupted sleep simply ends early without reporting it.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }

    }

    private void startThread() {
        try {
            // Closing first forces the next exchange to open a fresh socket. isAlive prevents
            // starting the same Thread twice, which would throw.
            this.closeConnection();
            this.stopped = false;
            if (this.worker == null) {
                this.worker = new Thread(this);
            }

            if (!this.worker.isAlive()) {
                this.worker.start();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The worker is not interrupted. It leaves the loop only at its next check, so a thread
     * blocked in I/O runs until that call returns.
     */
    public final void stopThread() {
        if (this.worker != null) {
            Thread.yield();
            this.stopped = true;
            this.worker = null;
        }

    }

    /**
     * Returns one framed request for run, or null when there is nothing to send. The in-game block
     * queues a movement packet (2204) when the tile has changed and no scene change or wait is
     * active, then queues 2205 and a 9104 heartbeat.
     */
    private byte[] buildPacket() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;

        try {
            this.responsePending = false;
            if (this.game != null && this.playerName != null && !this.playerName.equals("") && GameScreen.inGame) {
                if (!Scene.entering && !GameScreen.waiting && GameScreen.inGame && GameScreen.player.updateTile()) {
                    ByteArrayOutputStream move = this.newPacket(2204);
                    writeByte(move, GameScreen.player.tileX);
                    writeByte(move, GameScreen.player.tileY);
                    this.flushPacket(move);
                }

                if (this.playerName != "") {
                    this.flushPacket(this.newPacket(2205));
                }

                ByteArrayOutputStream heartbeat = GameScreen.client.newPacket(9104);
                writeByte(heartbeat, 0);
                GameScreen.client.flushPacket(heartbeat);
            }

            // Keeps the session alive after 30 seconds without traffic.
            if (this.outgoing.isEmpty() && this.lastSendTime > 0L && this.playerName != null && !this.playerName.equals("") && System.currentTimeMillis() - this.lastSendTime >= 30000L) {
                // Every in-game iteration queues 9104, so this 30-second keep-alive (9204) only
                // fires while not in game.
                this.flushPacket(this.newPacket(9204));
            }

            if (this.outgoing.isEmpty()) {
                return null;
            }

            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // The header is only written for socket modes, where session is -1 and goes out as
            // 0xFF. HTTP requests start directly with the body length.
            int session = this.mode == 0 ? this.sessionId : -1;
            switch (this.mode) {
                case 0:
                    break;
                default:
                    out.writeByte(GameScreen.buildCode);
                    out.writeByte(GameScreen.channelId);
                    out.writeByte(session);
                    out.write(magicTrailer);
                    break;
            }

            byte[] body = this.buildBody();
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            buffer.flush();
            byte[] packet = buffer.toByteArray();
            // Updated only when a batch is actually built, so the 30-second keep-alive timer
            // starts from the last real send.
            this.lastSendTime = System.currentTimeMillis();
            return packet;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * The body is magicData, the player name in writeUTF's 2-byte-length form, the queue length as
     * a short and then the inverted queue.
     */
    private byte[] buildBody() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;

        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            byte[] queue = this.buildQueue();
            out.write(magicData);
            out.writeUTF(this.playerName);
            out.writeShort(queue.length);
            out.write(queue);
            out.flush();
            buffer.flush();
            return buffer.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }

                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
            }

        }
    }

    private byte[] buildQueue() {
        byte[] queue = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Locking the Vector's own monitor blocks addElement from other threads until the queue
        // has been copied and cleared, so no packet is lost between the two steps.
        synchronized (this.outgoing) {
            try {
                writeShort(buffer, this.outgoing.size());

                for (int index = 0; index < this.outgoing.size(); ++index) {
                    byte[] packet = (byte[]) this.outgoing.elementAt(index);
                    // Each entry is prefixed with its length minus the 2-byte command code. For
                    // example, an attack packet of 8 bytes gets the prefix 6, and its full 8 bytes
                    // follow, command code included.
                    writeShort(buffer, packet.length - 2);
                    buffer.write(packet);
                }

                queue = buffer.toByteArray();
                buffer.flush();
            } catch (Exception e) {
            } finally {
                try {
                    buffer.close();
                } catch (Exception e) {
                }

            }

            this.outgoing.removeAllElements();
        }
        return invert(queue);
    }

    public static void cinitclone() {
        // These arrays must be set again by this method after clears before any request is built
        // or response checked.
        magicData = new byte[]{88, 68, 65, 84};
        magicTrailer = new byte[]{88, 79, 67, 75};
        handshakeSent = false;
    }

    public static void clears() {
        // After this, buildBody and matchesMagic cannot work until cinitclone runs again.
        magicData = null;
        magicTrailer = null;
        handshakeSent = false;
    }

    static {
        Static.regClass(15);
        // Initialises the marker arrays when the class loads.
        cinitclone();
    }
}
