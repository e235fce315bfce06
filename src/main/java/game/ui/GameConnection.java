/*
 * Builds the client's game packets, batches them into frames and exchanges each frame with the
 * server on a background worker thread, either as an HTTP POST (mode 0) or over a persistent
 * socket (modes 1 to 3). Each send method starts a packet with beginPacket, which writes a 2-byte
 * big-endian type, appends big-endian fields with the write helpers, and hands it to sendPacket,
 * which only queues the bytes in outgoing. Each cycle of run calls buildRequest, which adds
 * per-cycle packets, drains the queue through buildPayload and buildBody into one frame, sends it,
 * and appends any decoded reply to incoming before calling the subclass's step. The worker field
 * doubles as the loop condition of run, so reconnect, startThread and stopThread switch threads by
 * replacing that field rather than by interrupting. GameScreen.netTest, set by sendHandshake,
 * turns the next exchange into a network check that can fall back from socket to HTTP and reports
 * its outcome to the user.
 */
package game.ui;

import b.Static;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import lib.Connector;

import app.compat.holder.CompatControlsHolder;
import app.compat.holder.CompatPlaceholder;

public abstract class GameConnection implements ProfessionData, Runnable
{

    /**
     * Fields are set before parseServer because parseServer starts the worker thread when s
     * contains "~". The worker can therefore run before game is assigned on the last line, and
     * buildRequest checks game for null before using it. mode starts at 2 without a pollInterval,
     * and setMode(i) then picks the real mode. An i outside 0 to 3 leaves pollInterval at 0, so
     * the worker yields instead of waiting between cycles.
     */
    public GameConnection(String s, int i)
    {
        serverPort = 1;
        mode = 2;
        outgoing = new Vector();
        incoming = new Vector();
        userName = "";
        writePending = false;
        parseServer(s);
        setMode(i);
        game = GameScreen.instance;
    }

    /**
     * Every packet starts with its type as two big-endian bytes; for example, 4824 becomes 0x12
     * 0xD8. buildPayload relies on this by subtracting 2 from each packet's length. The GameScreen
     * counters record the last type begun and how many were begun, whether or not the packet is
     * later queued.
     */
    public final ByteArrayOutputStream beginPacket(int i)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        writeShort(bytearrayoutputstream, i);
        GameScreen.lastPacketType = i;
        GameScreen.packetCount++;
        return bytearrayoutputstream;
    }

    /**
     * Forces socket mode 1 and queues a packet with no body. Setting netTest makes the worker's
     * next exchange report success or failure to the user, and exchangeSocket retries this same
     * handshake over HTTP (mode 0) if mode 1 fails.
     */
    public final void sendHandshake()
    {
        setMode(1);
        sendPacket(beginPacket(4824));
        GameScreen.netTest = true;
    }

    /**
     * Closes output, then input, then the socket, but only when a socket exists. An IOException
     * from any close skips the closes after it. socket is nulled in every case, so openSocket will
     * open a fresh one.
     */
    private void closeStreams()
    {
        if(socket != null)
        {
            try
            {
                if(output != null)
                {
                    output.close();
                    output = null;
                }
                if(input != null)
                {
                    input.close();
                    input = null;
                }
                ((Connection) socket).close();
            }
            catch(IOException ioexception) { }
        }
        socket = null;
    }

    /**
     * Only appends the packet's bytes to outgoing; nothing is transmitted until the worker's next
     * buildRequest drains the queue. A null stream is ignored, and any exception drops the packet
     * without telling the caller.
     */
    public final void sendPacket(ByteArrayOutputStream bytearrayoutputstream)
    {
        try
        {
            if(bytearrayoutputstream != null)
            {
                bytearrayoutputstream.flush();
                byte abyte0[];
                if((abyte0 = bytearrayoutputstream.toByteArray()) != null)
                {
                    outgoing.addElement(abyte0);
                }
                bytearrayoutputstream.close();
                bytearrayoutputstream = null;
            }
        }
        catch(Exception exception)
        {
            return;
        }
    }

    public final byte getMode()
    {
        return mode;
    }

    /**
     * Sends one frame as an HTTP POST body and returns the decoded reply. It returns null when no
     * host is set, on an exception, or when no valid reply arrives. Each call opens and closes its
     * own connection.
     */
    private byte[] exchangeHttp(byte[] abyte0)
    {
        if(serverHost == null)
        {
            return null;
        }
        boolean flag = false;
        HttpConnection httpconnection = null;
        DataInputStream datainputstream = null;
        try
        {
            boolean flag1;
            // Mode 0 goes through the carrier's WAP proxy
            String s = (flag1 = mode == 0) ? "http://10.0.0.172:80" : (new StringBuffer()).append("http://").append(serverHost).toString();
            // serverHost is the text parseServer kept before "~"; serverPort is not used in either
            // URL.
            httpconnection = (HttpConnection)Connector.open(s, 3, true);
            httpconnection.setRequestMethod("POST");
            httpconnection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            httpconnection.setRequestProperty("Connection", "close");
            httpconnection.setRequestProperty("Content-Type", "application/octet-stream");
            if(flag1)
            {
                httpconnection.setRequestProperty("X-Online-Host", serverHost);
            }
            OutputStream outputstream;
            (outputstream = ((OutputConnection) (httpconnection)).openOutputStream()).write(abyte0);
            outputstream.flush();
            if(outputstream != null)
            {
                outputstream.close();
                outputstream = null;
            }
            // Asking for the response code makes the connection send the request and wait for the
            // server's status before the body is read.
            httpconnection.getResponseCode();
            // writePending stays true until run stores a reply or its finally clears it.
            writePending = true;
            byte abyte1[];
            datainputstream = ((InputConnection) (httpconnection)).openDataInputStream();
            if((abyte1 = readPacket(datainputstream)) != null)
            {
                return abyte1;
            }
            // When the reply is empty or its prefix does not match, the method waits one second
            // and posts the same frame once more. retried keeps the nested call from retrying
            // again. The nested call's finally handles netTest first and clears it, so this outer
            // call's finally skips the report.
            Thread.sleep(1000L);
            if(!retried)
            {
                retried = true;
                return exchangeHttp(abyte0);
            }
            retried = false;
        }
        catch(Exception exception)
        {
            // flag marks an exception during a network test, which the finally turns into the
            // failure message instead of the success one.
            if(GameScreen.netTest)
            {
                flag = true;
            }
        }
        finally
        {
            if(datainputstream != null)
            {
                try
                {
                    datainputstream.close();
                }
                catch(Exception exception2) { }
                datainputstream = null;
            }
            if(httpconnection != null)
            {
                try
                {
                    ((Connection) httpconnection).close();
                }
                catch(Exception exception1) { }
                httpconnection = null;
            }
            // During a network test the outcome is reported here. Any exception shows the failure
            // text. A run without an exception, even one whose reads both came back empty, names
            // networkTypes[mode] as the working setting, saves the config and restarts the worker
            // through reconnect.
            if(GameScreen.netTest)
            {
                GameScreen.netTest = false;
                if(flag)
                {
                    game.showMessage("Kiểm tra thất bại. Hãy kiểm tra thiết lập mạng.", (byte)0);
                } else
                {
                    GameScreen screen = game;
                    StringBuffer stringbuffer = (new StringBuffer()).append("Mạng tốt nhất của bạn thiết lập là [");
                    String as[] = networkTypes;
                    screen.showMessage(stringbuffer.append(as[mode]).append("].").toString(), (byte)0);
                    PlayerProfile.saveConfig();
                    reconnect();
                }
            }
        }
        return null;
    }

    public final String getUserName()
    {
        return userName;
    }

    /**
     * Sends a frame over the persistent socket, opening it on first use, and returns the decoded
     * reply. The socket stays open between cycles unless reconnect or closeStreams drops it.
     */
    private byte[] exchangeSocket(byte abyte0[])
    {
        boolean flag = false;
        try
        {
            try
            {
                // openSocket's result is not checked. If opening failed, output is null and
                // nothing is written, and readPacket then receives a null input.
                openSocket();
                if(abyte0 != null && output != null)
                {
                    output.write(abyte0);
                    writePending = true;
                    output.flush();
                }
                // The reply is read before the finally runs, so the reconnect after a successful
                // network test closes the socket only once the reply is in hand.
                return readPacket(input);
            }
            catch(Exception exception)
            {
                // Any failure drops the socket and restarts the worker. During a network test in
                // mode 1 the check falls back to HTTP: setMode(0) sends the next cycles through
                // exchangeHttp, and the handshake is queued again so that exchange reports the
                // result. netTest is left set for it.
                reconnect();
                flag = true;
                if(GameScreen.netTest && mode == 1)
                {
                    setMode(0);
                    sendPacket(beginPacket(4824));
                    return null;
                }
                return null;
            }
        }
        finally
        {
            // flag is false only when the try returned without an exception, so this is the
            // success report of a network test. reconnect then restarts the worker on a fresh
            // socket.
            if(!flag && GameScreen.netTest)
            {
                game.showMessage((new StringBuffer()).append("Thiết lập mạng thành công, hiện bạn đang dùng (").append(networkTypes[mode]).append("), nếu cần thay đổi thiết lập mạng, hãy vào “Thiết lập mạng”.").toString(), (byte)0);
                GameScreen.netTest = false;
                reconnect();
            }
        }
    }

    /**
     * Records the code and both texts in GameScreen.statusInfo as "code,msg:...,iParam:...". It
     * leaves for the menu when flag is set, ends the current scene, shows s and stores s1 in
     * game.pendingInfo.
     */
    protected final void handleStatus(int i, String s, String s1, boolean flag)
    {
        GameScreen.statusInfo = (new StringBuffer()).append(i).append(",msg:").append(s).append(",iParam:").append(s1).toString();
        if(flag)
        {
            game.exitToMenu();
        }
        SceneState.finishScene();
        game.showMessage(s, (byte)0);
        game.pendingInfo = s1;
        (new StringBuffer()).append("指令:").append(i).append("fasle: ").append(s).toString();
        GameScreen.flushLog();
    }

    /**
     * Called by run once per cycle, after any reply has been appended to incoming. run swallows
     * the exceptions it throws, so a failing step does not stop the worker.
     */
    public abstract void step()
        throws IOException;

    /**
     * True when the array starts with headerTag; null gives false. The array must be at least as
     * long as headerTag, which holds for the 4-byte buffer that readPacket passes.
     */
    private static boolean hasHeader(byte abyte0[])
    {
        if(abyte0 == null)
        {
            return false;
        }
        for(int i = 0; i < headerTag.length; i++)
        {
            if(headerTag[i] != abyte0[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes only the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF. Exceptions are swallowed.
     */
    public static void writeByte(ByteArrayOutputStream bytearrayoutputstream, int i)
    {
        try
        {
            bytearrayoutputstream.write(i & 0xff);
            bytearrayoutputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Big-endian: j runs from 3 to 0, so the shifts are 24, 16, 8 and 0, and 0x01020304 yields the
     * bytes 01 02 03 04.
     */
    public static void writeInt(ByteArrayOutputStream bytearrayoutputstream, int i)
    {
        try
        {
            for(int j = 3; j >= 0; j--)
            {
                bytearrayoutputstream.write(i >> (j << 3) & 0xff);
            }

            bytearrayoutputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Same big-endian scheme over 8 bytes, with shifts from 56 down to 0. The long is shifted
     * before the cast to int, so high bytes are not lost.
     */
    public static void writeLong(ByteArrayOutputStream bytearrayoutputstream, long l)
    {
        try
        {
            for(int i = 7; i >= 0; i--)
            {
                bytearrayoutputstream.write((int)(l >> (i << 3)) & 0xff);
            }

            bytearrayoutputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Writes the low 16 bits as two big-endian bytes: 4824 gives 0x12 0xD8, 70000 wraps to 4464,
     * and -1 gives 0xFF 0xFF.
     */
    private static void writeShort(ByteArrayOutputStream bytearrayoutputstream, int i)
    {
        try
        {
            for(int j = 1; j >= 0; j--)
            {
                bytearrayoutputstream.write(i >> (j << 3) & 0xff);
            }

            bytearrayoutputstream = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Writes a length-prefixed string: a 2-byte byte count from writeShort, followed by the bytes
     * MiscUtils.toUtf8 returns. If the encoder returns null, nothing is written, not even a zero
     * length. A byte count above 65535 keeps only its low 16 bits.
     */
    public final void writeString(ByteArrayOutputStream bytearrayoutputstream, String s)
    {
        byte abyte0[];
        try
        {
            if((abyte0 = MiscUtils.toUtf8(s)) != null)
            {
                writeShort(bytearrayoutputstream, abyte0.length);
                bytearrayoutputstream.write(abyte0);
                abyte0 = null;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Reads one reply in this order: 4 bytes that must equal headerTag, one flag byte, a 4-byte
     * big-endian length, then that many bytes. A flag of 0 sends the body through Codec.decode;
     * any other value returns it unchanged.
     */
    private byte[] readPacket(DataInputStream datainputstream)
        throws IOException
    {
        byte abyte0[] = new byte[4];
        // During a network test, read errors propagate so the exchange methods can report failure.
        // Otherwise they are absorbed below, and the cycle simply gets no reply.
        if(GameScreen.netTest)
        {
            datainputstream.read(abyte0);
        } else
        {
            try
            {
                datainputstream.read(abyte0);
            }
            catch(Exception exception)
            {
                // On a failed read while gameState is 1 and serverAddr begins with the session's
                // host, GameScreen.resetToLocal is called. busy is cleared either way, so
                // buildRequest's 2204 packet is no longer held back.
                if(GameScreen.gameState == 1 && GameScreen.serverAddr.startsWith(GameScreen.session.serverHost))
                {
                    GameScreen.resetToLocal();
                }
                GameScreen.busy = false;
                return null;
            }
        }
        // A mismatched prefix returns null without consuming the rest of the stream.
        if(!hasHeader(abyte0))
        {
            return null;
        }
        byte abyte1[] = null;
        if(hasHeader(abyte0))
        {
            boolean flag = false;
            int j = datainputstream.read();
            if(j == 0)
            {
                flag = true;
            }
            int i;
            // Lengths above 0x100000 (1,048,576 bytes) restart the connection instead of
            // allocating. For example, 2,000,000 is rejected, while 500,000 is read in full.
            if((i = datainputstream.readInt()) > 0x100000)
            {
                reconnect();
                return null;
            }
            abyte0 = new byte[i];
            // readFully blocks until all i bytes arrive, or throws EOFException if the stream ends
            // first.
            datainputstream.readFully(abyte0);
            abyte1 = flag ? Codec.decode(abyte0) : abyte0;
            abyte0 = null;
        }
        return abyte1;
    }

    /**
     * Closes the streams, retires the current worker, clears GameScreen.busy and then starts a new
     * worker; startThread runs even if the earlier steps throw. When called from the worker
     * itself, that thread finishes its cycle and then leaves run, because it no longer equals
     * worker.
     */
    public final void reconnect()
    {
        try
        {
            closeStreams();
            stopThread();
            GameScreen.busy = false;
        }
        catch(Exception exception) { }
        startThread();
    }

    private boolean openSocket()
    {
        try
        {
            if((socket == null) && (serverHost != null))
            {
                socket = (SocketConnection)Connector.open((new StringBuffer()).append("socket://").append(serverHost).toString(), 3, true);
                if(socket != null)
                {
                    // Option codes follow SocketConnection: KEEPALIVE (2) is off, DELAY (0) is set
                    // to a nonzero 10, LINGER (1) is 5 seconds, and the receive (3) and send (4)
                    // buffers are 4064 bytes each.
                    socket.setSocketOption((byte)2, 0);
                    socket.setSocketOption((byte)0, 10);
                    socket.setSocketOption((byte)1, 5);
                    socket.setSocketOption((byte)3, 4064);
                    socket.setSocketOption((byte)4, 4064);
                    // Both streams stay open with the socket and are reused for every exchange
                    // until closeStreams runs.
                    output = ((OutputConnection) (socket)).openDataOutputStream();
                    input = ((InputConnection) (socket)).openDataInputStream();
                }
            }
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * Runs one request/reply cycle per loop. A frame is sent only when buildRequest produced one,
     * so nothing is read from the server in a cycle with nothing to send. The loop ends once
     * another thread, or none, has been made the worker.
     */
    public void run()
    {
        while(Thread.currentThread() == worker) 
        {
            try
            {
                byte abyte0[] = buildRequest();
                byte abyte1[] = null;
                long l = System.currentTimeMillis();
                // threadStopped is set by stopThread; while it is set, the cycle sends nothing and
                // sleeps one second.
                if(threadStopped)
                {
                    sleep(1000L);
                } else
                {
                    // Mode 0 uses a fresh HTTP POST per frame, and modes 1 to 3 share the socket
                    // path; any other mode exchanges nothing.
                    switch(mode)
                    {
                    case 0: // '\0'
                        if(abyte0 != null)
                        {
                            abyte1 = exchangeHttp(abyte0);
                        }
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                        if(abyte0 != null)
                        {
                            abyte1 = exchangeSocket(abyte0);
                        }
                        break;

                    default:
                        break;
                    }
                    // A non-null reply clears writePending and is queued in incoming before step
                    // runs in the same cycle.
                    if(abyte1 != null)
                    {
                        writePending = false;
                        incoming.addElement(abyte1);
                    }
                    try
                    {
                        step();
                    }
                    catch(Exception exception) { }
                    synchronized(this)
                    {
                        // Waits for whatever is left of pollInterval: with 100 ms and a 30 ms
                        // cycle it waits 70 ms, and a cycle of 100 ms or more only yields. The
                        // wait holds this object's monitor, so a notify on this object ends the
                        // pause early.
                        l = (long)pollInterval - (System.currentTimeMillis() - l);
                        try
                        {
                            if(l > 0L)
                            {
                                wait(l);
                            } else
                            {
                                Thread.yield();
                            }
                        }
                        catch(Exception exception1) { }
                    }
                }
            }
            catch(Exception exception2)
            {
                // Any other exception in the cycle restarts the worker. This thread then exits at
                // the loop check, because worker has been replaced.
                reconnect();
            }
            finally
            {
                writePending = false;
            }
        }
    }

    /**
     * Packet 2501 holds byte i, int j and byte k; with its 2-byte type the packet is 8 bytes long.
     */
    public final void sendAttack(int i, int j, int k)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2501), i);
        writeInt(bytearrayoutputstream, j);
        writeByte(bytearrayoutputstream, k);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        GameScreen.flushLog();
    }

    /**
     * Packet 3480 holds one length-prefixed string, after which the game leaves for the menu.
     */
    public final void sendNotice(String s)
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(3480);
        writeString(bytearrayoutputstream, s);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        game.exitToMenu();
    }

    /**
     * Same layout and menu exit as sendNotice, under type 3490.
     */
    public final void sendGroupText(String s)
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(3490);
        writeString(bytearrayoutputstream, s);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        game.exitToMenu();
    }

    /**
     * Ends the scene state with switchScene(false) and queues an empty 2131 on
     * GameScreen.session's queue rather than necessarily on this object's.
     */
    public final void sendAutoPlay()
    {
        SceneState.switchScene(false);
        sendPacket(GameScreen.session.beginPacket(2131));
    }

    /**
     * Needs live monsters on the map; otherwise it shows an alert and sends nothing. With player
     * flag 11 set, it sends 2131 through sendAutoPlay instead of 2135.
     */
    public final void startAuto()
    {
        if(Monster.monsters == null || Monster.monsters.length <= 0)
        {
            game.showAlert("Bản đồ này không hỗ trợ auto!", true);
        } else
        {
            if(GameScreen.player.hasFlag(11))
            {
                sendAutoPlay();
                return;
            }
            SceneState.switchScene(false);
            sendPacket(GameScreen.session.beginPacket(2135));
        }
    }

    /**
     * Same checks as startAuto; only the final type, 2134, differs.
     */
    public final void stopAuto()
    {
        if(Monster.monsters == null || Monster.monsters.length <= 0)
        {
            game.showAlert("Bản đồ này không hỗ trợ auto!", true);
        } else
        {
            if(GameScreen.player.hasFlag(11))
            {
                sendAutoPlay();
                return;
            }
            SceneState.switchScene(false);
            sendPacket(GameScreen.session.beginPacket(2134));
        }
    }

    /**
     * The first field is a 2-byte amount taken from slotAmounts at index selectedSlots[0] - 1, or
     * 0 when selectedSlots[0] is not positive. Each later selected slot follows as one byte, so
     * {2, 5, 7} writes slotAmounts[1], 5, 7. The three selection arrays are nulled afterwards and
     * must be rebuilt before the next call.
     */
    public final void sendInventory()
    {
        ColorMapper.resetTarget();
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream = GameScreen.session.beginPacket(2130);
        for(int i = 0; i < game.selectedSlots.length; i++)
        {
            if(i == 0)
            {
                writeShort(bytearrayoutputstream, game.selectedSlots[0] > 0 ? (int)game.slotAmounts[game.selectedSlots[0] - 1] : 0);
            } else
            {
                writeByte(bytearrayoutputstream, game.selectedSlots[i]);
            }
        }

        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        game.slotAmounts = null;
        game.slotCodes = null;
        game.selectedSlots = null;
    }

    final void sendPosition(int i, int j)
    {
        SceneState.switchScene(false);
        // Packs menuColumns above bit 3 and menuRows into the low 3 bits: columns 2 and rows 3
        // give 2*8+3 = 19. A menuRows of 8 or more overlaps the column bits, and the sum is cast
        // to a byte.
        byte byte0 = (byte)((UiPainter.menuColumns << 3) + UiPainter.menuRows);
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(3452), byte0);
        writeByte(bytearrayoutputstream, i);
        writeInt(bytearrayoutputstream, j);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Returns at once when the skill has no charges. Otherwise, every skill whose group A and
     * group B both match skill byte0, byte0 included, has its cooldown raised to byte0's maximum.
     * Cooldowns already at or above that maximum are left alone.
     */
    final void sendSkillCooldown(byte byte0, int i, int j)
    {
        if(game.skillCharges[byte0] <= 0)
        {
            return;
        }
        for(int k = 0; k < game.skillCooldowns.length; k++)
        {
            if(game.skillGroupA[k] == game.skillGroupA[byte0] && game.skillGroupB[k] == game.skillGroupB[byte0] && game.skillCooldowns[k] < game.skillMaxCooldowns[byte0])
            {
                game.skillCooldowns[k] = game.skillMaxCooldowns[byte0];
            }
        }

        GameScreen.flushLog();
        ByteArrayOutputStream bytearrayoutputstream;
        // Packet 3453 carries the skill index followed by a zero byte and a zero int.
        writeByte(bytearrayoutputstream = beginPacket(3453), byte0);
        writeByte(bytearrayoutputstream, 0);
        writeInt(bytearrayoutputstream, 0);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 3512 carries one 2-byte value.
     */
    public final void sendValue(short word0)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeShort(bytearrayoutputstream = beginPacket(3512), word0);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 3200 is a list of strings: two fixed ones, two chat lines, serverStats[2], and the
     * selected item's value and slot (0 when nothing is selected). Numbers go out as decimal text.
     * With an item selected, four more strings follow (three "0" and its count), so the packet
     * holds 7 or 11 strings.
     */
    final void sendStatus()
    {
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream;
        writeString(bytearrayoutputstream = beginPacket(3200), "0");
        writeString(bytearrayoutputstream, "");
        writeString(bytearrayoutputstream, game.chatLines[0]);
        writeString(bytearrayoutputstream, game.chatLines[1]);
        writeString(bytearrayoutputstream, (new StringBuffer()).append(game.serverStats[2]).toString());
        writeString(bytearrayoutputstream, (new StringBuffer()).append(game.selectedItem == null ? 0 : game.selectedItem.value).toString());
        writeString(bytearrayoutputstream, (new StringBuffer()).append(game.selectedItem == null ? 0 : (int)game.selectedItem.slot).toString());
        if(game.selectedItem != null)
        {
            writeString(bytearrayoutputstream, "0");
            writeString(bytearrayoutputstream, "0");
            writeString(bytearrayoutputstream, "0");
            writeString(bytearrayoutputstream, (new StringBuffer()).append(game.selectedItem == null ? 0 : (int)game.selectedItem.count).toString());
        }
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Routed through dispatch as the text command "S:13005&0&" plus the message, which dispatch
     * wraps in a 2206 packet.
     */
    public final void sendPublicChat(String s)
    {
        dispatch(this, (new StringBuffer()).append("S:13005&0&").append(s).toString());
    }

    /**
     * Text command 13016 with argument 3. With player flag 11 set, dispatch also queues an
     * auto-play packet for this code.
     */
    public final void sendServerCommand(String s)
    {
        dispatch(this, (new StringBuffer()).append("S:13016&3&").append(s).toString());
    }

    /**
     * Builds "S:1" plus 3015, giving "S:13015&" followed by s, so "hi" becomes "S:13015&hi".
     */
    public final void sendChannelMessage(String s)
    {
        CompatPlaceholder compatplaceholder = CompatControlsHolder.controls;
        dispatch(this, (new StringBuffer()).append("S:1").append(3015).append("&").append(s).toString());
    }

    /**
     * Sets GameScreen.busy, which keeps buildRequest from queuing the 2204 packet until busy is
     * cleared. It then sends 2114 through GameScreen.session, with game.keys[0..3] as four ints.
     */
    public final void sendAttributes()
    {
        GameScreen.busy = true;
        ByteArrayOutputStream bytearrayoutputstream = GameScreen.session.beginPacket(2114);
        for(int i = 0; i < 4; i++)
        {
            GameClient gameclient = GameScreen.session;
            writeInt(bytearrayoutputstream, game.keys[i]);
        }

        GameScreen.session.sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2104 holds userName, the title s, playerId and flag1 as one byte; s is also stored as
     * PlayerProfile.title.
     */
    final void sendEnter(boolean flag, String s, boolean flag1)
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2104);
        writeString(bytearrayoutputstream, userName);
        writeString(bytearrayoutputstream, s);
        PlayerProfile.title = s;
        writeByte(bytearrayoutputstream, playerId);
        writeByte(bytearrayoutputstream, flag1 ? 1 : 0);
        (new StringBuffer()).append("++++++++++>>>>").append(userName).append(",  ").append(s).append(", ").append(playerId).toString();
        GameScreen.flushLog();
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2101 holds userName, game.selectedName, menuRows, menuColumns, a zero byte and
     * playerId; selectedName also becomes PlayerProfile.title.
     */
    final void sendAccountInfo()
    {
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2101);
        writeString(bytearrayoutputstream, userName);
        writeString(bytearrayoutputstream, game.selectedName);
        writeByte(bytearrayoutputstream, UiPainter.menuRows);
        writeByte(bytearrayoutputstream, UiPainter.menuColumns);
        writeByte(bytearrayoutputstream, 0);
        PlayerProfile.title = game.selectedName;
        writeByte(bytearrayoutputstream, playerId);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2105 holds the string "L", then tileX and tileY as 2-byte values, each truncated to
     * 16 bits.
     */
    public final void sendPing()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2105);
        writeString(bytearrayoutputstream, "L");
        writeShort(bytearrayoutputstream, GameScreen.tileX);
        writeShort(bytearrayoutputstream, GameScreen.tileY);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Reads the account form and queues 2110, with byte, string and int fields in form order.
     */
    public final void sendSettings()
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2110), game.accountScreen.channelChoice.getSelectedIndex());
        writeString(bytearrayoutputstream, game.accountScreen.nameField.getString().trim());
        writeByte(bytearrayoutputstream, game.accountScreen.accountTypeChoice.getSelectedIndex());
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text. It is not
        // caught here, so the packet is not queued.
        writeInt(bytearrayoutputstream, Integer.parseInt(game.accountScreen.passwordField.getString().trim()));
        writeByte(bytearrayoutputstream, game.accountScreen.networkChoice.getSelectedIndex());
        MenuScreen2 menuscreen2 = game.accountScreen;
        writeByte(bytearrayoutputstream, ((ChoiceGroup) (null)).getSelectedIndex());
        MenuScreen2 menuscreen2_1 = game.accountScreen;
        writeByte(bytearrayoutputstream, ((ChoiceGroup) (null)).getSelectedIndex());
        MenuScreen2 menuscreen2_2 = game.accountScreen;
        writeString(bytearrayoutputstream, ((TextField) (null)).getString().trim());
        writeString(bytearrayoutputstream, game.accountScreen.newPasswordField.getString().trim());
        writeString(bytearrayoutputstream, game.accountScreen.confirmField.getString().trim());
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2115 carries only userName.
     */
    public final void sendName()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2115);
        writeString(bytearrayoutputstream, userName);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Sends text command 12113 with argument i. dispatch ends the scene with switchScene(false),
     * and this method then calls switchScene(true).
     */
    final void sendTrade(int i)
    {
        dispatch(this, (new StringBuffer()).append("S:12113&0&").append(i).toString());
        SceneState.switchScene(true);
    }

    /**
     * Wraps a text command as packet 2206 and queues it on gameconnection, which need not be this
     * object. Null commands and commands shorter than 7 characters (the length of "S:" plus a
     * five-digit code) are dropped. Some codes get side effects first; only 12134 on a map without
     * monsters stops the send.
     */
    public final void dispatch(GameConnection gameconnection, String s)
    {
        if(s == null || s.length() < 7)
        {
            return;
        }
        (new StringBuffer()).append("通用request = ").append(s).toString();
        GameScreen.flushLog();
        UiPainter.subtitleText = null;
        // With player flag 11, codes 13004, 13007 and 13016 also queue an auto-play packet, and
        // the command itself is still sent.
        if(GameScreen.player.hasFlag(11) && (s.startsWith("S:13004") || s.startsWith("S:13007") || s.startsWith("S:13016")))
        {
            sendAutoPlay();
        } else
        if(s.startsWith("S:12134"))
        {
            if(Monster.monsters == null || Monster.monsters.length <= 0)
            {
                game.showAlert("Không tìm thấy quái sống để thể tấn công (trừ người)!", true);
                return;
            }
        } else
        if(s.startsWith("S:13211"))
        {
            game.autoFlag = false;
        } else
        if(s.startsWith("S:12100"))
        {
            String s1;
            // Server switch: s.substring(3) drops "S:1", so "S:12100&h~9" splits into "2100" and
            // "h~9", and as[1] goes to parseServer. If there is no second part, as[1] throws
            // outside the try.
            String as[] = TextUtil.split(s1 = s.substring(3, s.length()), "&");
            try
            {
                // The old socket and worker are dropped and both queues emptied before parseServer
                // starts a new worker. When gameconnection is this object, the 2206 packet queued
                // below is therefore the first thing sent to the new server.
                if(socket != null)
                {
                    ((Connection) socket).close();
                }
                socket = null;
                stopThread();
                if(incoming != null)
                {
                    incoming.removeAllElements();
                }
                if(outgoing != null)
                {
                    outgoing.removeAllElements();
                }
            }
            catch(Exception exception) { }
            parseServer(as[1]);
        }
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream = gameconnection.beginPacket(2206);
        gameconnection.writeString(bytearrayoutputstream, s);
        gameconnection.sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2201 holds a byte choice plus the current mapId as an int.
     */
    public final void sendSelect(byte byte0)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2201), byte0);
        writeInt(bytearrayoutputstream, GameScreen.mapId);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2209 holds a single zero byte.
     */
    public final void sendCancel()
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2209), 0);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        GameScreen.flushLog();
    }

    /**
     * Packet 2208 holds mapId as an int, the NPC's actorId as 2 bytes and its kind as one byte.
     */
    public final void sendUnitAction(Npc npc)
    {
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream;
        writeInt(bytearrayoutputstream = beginPacket(2208), GameScreen.mapId);
        writeShort(bytearrayoutputstream, npc.actorId);
        writeByte(bytearrayoutputstream, npc.kind);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 3801 holds one 8-byte big-endian long.
     */
    public final void sendTime(long l)
    {
        (new StringBuffer()).append("发送: ").append(l).toString();
        GameScreen.flushLog();
        ByteArrayOutputStream bytearrayoutputstream;
        writeLong(bytearrayoutputstream = beginPacket(3801), l);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Skips the send while PacketHandler reports the (i, j) pair as pending. Otherwise it marks
     * the pair first, so a repeated call does not queue a duplicate. Packet 5000 holds "L", byte i
     * and int j.
     */
    final void sendPair(int i, int j)
    {
        if(PacketHandler.isPending(i, j))
        {
            return;
        }
        PacketHandler.markPending(i, j);
        ByteArrayOutputStream bytearrayoutputstream;
        writeString(bytearrayoutputstream = beginPacket(5000), "L");
        writeByte(bytearrayoutputstream, i);
        writeInt(bytearrayoutputstream, j);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Ends the scene state and queues an empty 2213.
     */
    public final void sendCheck()
    {
        SceneState.switchScene(false);
        sendPacket(beginPacket(2213));
    }

    /**
     * Runs only while SceneState.active is set. Clearing it before sending means repeated calls
     * queue a single 2200 until something sets it again. After queuing, the target is reset and
     * the player is told of the map change.
     */
    public final void sendMapChange(byte byte0)
    {
        if(!SceneState.active)
        {
            GameScreen.flushLog();
            return;
        }
        SceneState.active = false;
        ByteArrayOutputStream bytearrayoutputstream;
        writeInt(bytearrayoutputstream = beginPacket(2200), GameScreen.mapId);
        writeByte(bytearrayoutputstream, byte0);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        ColorMapper.resetTarget();
        GameScreen.player.onMapChange();
        (new StringBuffer()).append("请求切换地图:   ").append(byte0).append(",").append(GameScreen.mapId).append(", ").toString();
        GameScreen.flushLog();
    }

    /**
     * Packet 2224 holds the player's pixel coordinates divided by GameMIDlet.soundVolume, each
     * kept to 8 bits; pixelX 240 with a divisor of 24 sends 10. A divisor of 0 throws
     * ArithmeticException.
     */
    final void sendScreenSize()
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2224), GameScreen.player.pixelX / GameMIDlet.soundVolume);
        writeByte(bytearrayoutputstream, GameScreen.player.pixelY / GameMIDlet.soundVolume);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2605 holds the single byte 1.
     */
    public final void sendAck(int i)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(2605), 1);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 1000 holds userName, a version string, GameScreen.version, a short tag, the current
     * mode and a dirty flag. Guild, rank and title follow only when profileDirty is set, and
     * clearing it afterwards means they go out once.
     */
    public final void sendClientInfo()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(1000);
        writeString(bytearrayoutputstream, userName);
        writeString(bytearrayoutputstream, "1.50");
        writeInt(bytearrayoutputstream, GameScreen.version);
        writeString(bytearrayoutputstream, "NK");
        writeByte(bytearrayoutputstream, mode);
        writeByte(bytearrayoutputstream, GameScreen.profileDirty ? 1 : 0);
        if(GameScreen.profileDirty)
        {
            writeString(bytearrayoutputstream, PlayerProfile.guild);
            writeInt(bytearrayoutputstream, PlayerProfile.rank);
            writeString(bytearrayoutputstream, PlayerProfile.title);
        }
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        GameScreen.profileDirty = false;
    }

    /**
     * Packet 3102 starts with tradeStatus. When tradeStatus % 10 is 1 (1, 11, 21; negative values
     * never match), two ints and two item records follow. Each record is a slot byte, a value int
     * and a count byte, or -1, 0, 0 for an empty trade slot, so the packet grows by 8 + 12 bytes.
     */
    final void sendCharacterList()
    {
        SceneState.switchScene(false);
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(3102), game.tradeStatus);
        if(game.tradeStatus % 10 == 1)
        {
            writeInt(bytearrayoutputstream, game.tradeValues[0]);
            writeInt(bytearrayoutputstream, game.tradeValues[1]);
            for(int i = 0; i < 2; i++)
            {
                Item item;
                if((item = Item.getFromVector(game.tradeSlots, i)) != null)
                {
                    writeByte(bytearrayoutputstream, item.slot);
                    writeInt(bytearrayoutputstream, item.value);
                    writeByte(bytearrayoutputstream, item.count);
                } else
                {
                    writeByte(bytearrayoutputstream, -1);
                    writeInt(bytearrayoutputstream, 0);
                    writeByte(bytearrayoutputstream, 0);
                }
            }

        }
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Sets GameScreen.busy, which holds back buildRequest's 2204 packet, before queuing 3103 with
     * one byte.
     */
    final void sendFlag(byte byte0)
    {
        GameScreen.busy = true;
        ByteArrayOutputStream bytearrayoutputstream;
        writeByte(bytearrayoutputstream = beginPacket(3103), byte0);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2001 holds nickname, region and a level byte. A non-positive i is replaced by
     * levelTable[pkLevel] when the table exists and the index is below its length, and by 0
     * otherwise; pkLevel 2 with the table {5, 8, 12} sends 12. The scene is switched on
     * afterwards.
     */
    public final void sendCheckPoint(int i)
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2001);
        writeString(bytearrayoutputstream, PlayerProfile.nickname);
        writeString(bytearrayoutputstream, PlayerProfile.region);
        if(i <= 0)
        {
            i = GameScreen.levelTable != null && PlayerProfile.pkLevel < GameScreen.levelTable.length ? (int)GameScreen.levelTable[PlayerProfile.pkLevel] : 0;
        }
        writeByte(bytearrayoutputstream, i);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
        SceneState.switchScene(true);
    }

    /**
     * Packet 2002 carries userName.
     */
    public final void sendProfile()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2002);
        writeString(bytearrayoutputstream, userName);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2004 holds the trimmed name, password and confirmation texts.
     */
    public final void sendRegister()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2004);
        writeString(bytearrayoutputstream, game.accountScreen.nameField.getString().trim());
        writeString(bytearrayoutputstream, game.accountScreen.passwordField.getString().trim());
        writeString(bytearrayoutputstream, game.accountScreen.confirmField.getString().trim());
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 2000 holds the trimmed name and password, a fixed device model string,
     * GameScreen.deviceId and an empty string.
     */
    public final void sendDeviceInfo()
    {
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2000);
        writeString(bytearrayoutputstream, game.accountScreen.nameField.getString().trim());
        writeString(bytearrayoutputstream, game.accountScreen.passwordField.getString().trim());
        writeString(bytearrayoutputstream, "Nokia/6300");
        writeString(bytearrayoutputstream, GameScreen.deviceId);
        writeString(bytearrayoutputstream, "");
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Sets the static authSent flag, then queues 2005 with the device model string and deviceId;
     * cinitclone and clears reset the flag.
     */
    public final void sendDeviceLogin()
    {
        authSent = true;
        ByteArrayOutputStream bytearrayoutputstream = beginPacket(2005);
        writeString(bytearrayoutputstream, "Nokia/6300");
        writeString(bytearrayoutputstream, GameScreen.deviceId);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * Packet 8120 holds int i, then byte j.
     */
    public final void sendRaw(int i, int j)
    {
        ByteArrayOutputStream bytearrayoutputstream;
        writeInt(bytearrayoutputstream = beginPacket(8120), i);
        writeByte(bytearrayoutputstream, j);
        sendPacket(bytearrayoutputstream);
        bytearrayoutputstream = null;
    }

    /**
     * HTTP mode 0 polls every 1000 ms, and socket modes 1 to 3 poll every 100 ms; other values
     * keep the previous pollInterval. run reads mode every cycle, so a change applies from the
     * next cycle.
     */
    public final void setMode(int i)
    {
        mode = (byte)i;
        switch(mode)
        {
        case 0: // '\0'
            pollInterval = 1000;
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            pollInterval = 100;
            break;

        default:
            break;
        }
    }

    /**
     * Expects "host~port" and splits it at the first "~": "abc~7" sets serverHost to "abc" and
     * serverPort to 7, then starts the worker. Without "~", nothing changes and false is returned.
     * A non-numeric port throws NumberFormatException after serverHost has already been replaced.
     */
    public final boolean parseServer(String s)
    {
        int i;
        if((i = s.indexOf("~")) == -1)
        {
            return false;
        }
        serverHost = s.substring(0, i);
        serverPort = Integer.parseInt(s.substring(i + 1, s.length()));
        startThread();
        return true;
    }

    /**
     * Thread.sleep with any interruption ignored.
     */
    public static void sleep(long l)
    {
        try
        {
            Thread.sleep(l);
        }
        catch(Exception exception) { }
    }

    /**
     * Closes any open streams, clears threadStopped and starts a worker if none is running. A
     * worker that is already alive is left as it is, and exceptions are swallowed.
     */
    private void startThread()
    {
        try
        {
            closeStreams();
            threadStopped = false;
            if(worker == null)
            {
                worker = new Thread(this);
            }
            if(!worker.isAlive())
            {
                worker.start();
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Does not interrupt. It sets threadStopped and nulls worker, so the running thread finishes
     * its current exchange or wait and then leaves run at the loop check.
     */
    public final void stopThread()
    {
        if(worker != null)
        {
            Thread.yield();
            threadStopped = true;
            worker = null;
        }
    }

    /**
     * Returns the next frame to send, or null when nothing is queued. While logged in and
     * GameScreen.active, it first queues the per-cycle packets 2205 and 9104, so a logged-in
     * client sends a frame every cycle. 2204, with the player's step and frame counters, is queued
     * only when neither the scene nor the screen is busy and the player is ready.
     */
    private byte[] buildRequest()
    {
        byte abyte0[] = null;
        ByteArrayOutputStream bytearrayoutputstream3 = null;
        DataOutputStream dataoutputstream = null;
        try
        {
            writePending = false;
            if(game != null && userName != null && !userName.equals("") && GameScreen.active)
            {
                if(!SceneState.busy && !GameScreen.busy && GameScreen.active && GameScreen.player.isReady())
                {
                    ByteArrayOutputStream bytearrayoutputstream;
                    writeByte(bytearrayoutputstream = beginPacket(2204), GameScreen.player.stepCount);
                    writeByte(bytearrayoutputstream, GameScreen.player.frameCounter);
                    sendPacket(bytearrayoutputstream);
                    bytearrayoutputstream = null;
                }
                if(userName != "")
                {
                    sendPacket(beginPacket(2205));
                }
                ByteArrayOutputStream bytearrayoutputstream1;
                // 9104 goes into GameScreen.session's queue, which is drained here only when that
                // session is this object.
                writeByte(bytearrayoutputstream1 = GameScreen.session.beginPacket(9104), 0);
                GameScreen.session.sendPacket(bytearrayoutputstream1);
                bytearrayoutputstream1 = null;
            }
            // Keep-alive after 30 s without outgoing traffic
            if(outgoing.isEmpty() && lastSendTime > 0L && userName != null && !userName.equals("") && System.currentTimeMillis() - lastSendTime >= 30000L)
            {
                // lastSendTime is 0 until the first frame is built, so this keep-alive 9204 can
                // only follow an earlier send.
                sendPacket(beginPacket(9204));
            }
            if(outgoing.isEmpty())
            {
                return null;
            }
            bytearrayoutputstream3 = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream3);
            // serverPort is picked only for mode 0, but the header below is written only in the
            // other modes, where i is -1 and goes out as 0xFF.
            int i = mode == 0 ? serverPort : -1;
            switch(mode)
            {
            case 0: // '\0'
                break;

            default:
                // Socket frames start with a protocol header
                dataoutputstream.writeByte(GameScreen.protoVersion);
                dataoutputstream.writeByte(GameScreen.sessionFlag);
                dataoutputstream.writeByte(i);
                dataoutputstream.write(trailerTag);
                break;
            }
            byte abyte1[] = buildBody();
            // After the optional 7-byte socket header come the body length as a 4-byte int and
            // then the body from buildBody. HTTP frames are just the length and the body.
            dataoutputstream.writeInt(abyte1.length);
            dataoutputstream.write(abyte1);
            dataoutputstream.flush();
            bytearrayoutputstream3.flush();
            byte abyte2[] = bytearrayoutputstream3.toByteArray();
            // Updated only when a frame is built; the 30-second keep-alive measures from this
            // time.
            lastSendTime = System.currentTimeMillis();
            abyte0 = abyte2;
        }
        catch(Exception exception)
        {
            return null;
        }
        finally
        {
            try
            {
                if(dataoutputstream != null)
                {
                    dataoutputstream.close();
                }
                if(bytearrayoutputstream3 != null)
                {
                    bytearrayoutputstream3.close();
                }
            }
            catch(Exception exception2) { }
        }
        return abyte0;
    }

    /**
     * Body layout is headerTag, then userName via writeUTF (a 2-byte length plus modified UTF-8),
     * then the payload length as 2 bytes, then the inverted payload. A payload longer than 65535
     * bytes keeps only the low 16 bits of its length.
     */
    private byte[] buildBody()
    {
        byte abyte0[] = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            byte abyte1[] = buildPayload();
            dataoutputstream.write(headerTag);
            dataoutputstream.writeUTF(userName);
            dataoutputstream.writeShort(abyte1.length);
            dataoutputstream.write(abyte1);
            dataoutputstream.flush();
            bytearrayoutputstream.flush();
            abyte0 = bytearrayoutputstream.toByteArray();
        }
        catch(Exception exception)
        {
            return null;
        }
        finally
        {
            try
            {
                if(dataoutputstream != null)
                {
                    dataoutputstream.close();
                }
                if(bytearrayoutputstream != null)
                {
                    bytearrayoutputstream.close();
                }
            }
            catch(Exception exception2) { }
        }
        return abyte0;
    }

    /**
     * Payload layout is the packet count as 2 bytes, then, for each queued packet, its length
     * minus 2 and its bytes, so the length excludes the 2-byte type. A sendCancel packet (type
     * plus one byte, 3 bytes) gets the prefix 1.
     */
    private byte[] buildPayload()
    {
        ByteArrayOutputStream bytearrayoutputstream;
        bytearrayoutputstream = new ByteArrayOutputStream();
        byte abyte0[] = null;
        // The count is taken once. Packets another thread queues while this runs are not in this
        // payload and are not removed below, so they go in the next frame.
        int j = outgoing.size();
        try
        {
            writeShort(bytearrayoutputstream, j);
            for(int i = 0; i < j; i++)
            {
                byte abyte1[] = (byte[])outgoing.elementAt(i);
                writeShort(bytearrayoutputstream, abyte1.length - 2);
                bytearrayoutputstream.write(abyte1);
            }

            abyte0 = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.flush();
        }
        catch(Exception exception)
        {
            try
            {
                if(bytearrayoutputstream != null)
                {
                    bytearrayoutputstream.close();
                    bytearrayoutputstream = null;
                }
            }
            catch(Exception exception1) { }
        }
        finally
        {
            try
            {
                if(bytearrayoutputstream != null)
                {
                    bytearrayoutputstream.close();
                    bytearrayoutputstream = null;
                }
            }
            catch(Exception exception2) { }
        }
        // The packets leave the queue here, before the frame is transmitted, so a failed exchange
        // does not resend them.
        for(int k = 0; k < j && !outgoing.isEmpty(); k++)
        {
            outgoing.removeElementAt(0);
        }
        // Every byte of the payload is inverted before it is framed.
        return complement(abyte0);
    }

    /**
     * Sets the 4-byte tags that start every body and end the socket header, and clears authSent.
     * The static initializer also runs it.
     */
    public static void cinitclone()
    {
        headerTag = (new byte[] {
            88, 68, 65, 84
        });
        trailerTag = (new byte[] {
            88, 79, 67, 75
        });
        authSent = false;
    }

    /**
     * Nulls both tags. cinitclone must run again before any frame is built or reply is checked,
     * because hasHeader and buildBody read the tags.
     */
    public static void clears()
    {
        headerTag = null;
        trailerTag = null;
        authSent = false;
    }

    /**
     * Takes the bitwise NOT of each byte, so 0x12 becomes 0xED; applying it twice gives back the
     * input. A null array throws NullPointerException.
     */
    private static byte[] complement(byte abyte0[])
    {
        byte abyte1[] = new byte[abyte0.length];
        for(int i = 0; i < abyte0.length; i++)
        {
            abyte1[i] = (byte)~abyte0[i];
        }

        return abyte1;
    }

    /**
     * Runs cinitclone at class load, so the tags exist before the first connection uses them.
     */
    static 
    {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Set by sendDeviceLogin and reset by cinitclone and clears; it is static and therefore shared
     * by every connection.
     */
    public static boolean authSent;
    /**
     * Set by stopThread and cleared by startThread; while it is set, run sleeps instead of
     * exchanging.
     */
    private boolean threadStopped;
    /**
     * The only thread allowed to stay in run's loop; replacing or nulling it retires the current
     * one.
     */
    private Thread worker;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Opened lazily by openSocket, and dropped by closeStreams and by dispatch on a server switch.
     */
    SocketConnection socket;
    /**
     * Limits exchangeHttp to a single nested retry.
     */
    private boolean retried;
    /**
     * Time in ms when the last frame was built; 0 until the first.
     */
    private long lastSendTime;
    /**
     * Milliseconds per worker cycle, set by setMode.
     */
    private int pollInterval;
    private int serverPort;
    /**
     * 0 selects HTTP and 1 to 3 the socket. It also indexes networkTypes in the test messages and
     * is sent in packet 1000.
     */
    private byte mode;
    protected GameScreen game;
    protected String serverHost;
    /**
     * The expected first 4 bytes of every reply and the first field of every body.
     */
    private static byte headerTag[];
    /**
     * The last 4 bytes of the socket frame header.
     */
    private static byte trailerTag[];
    /**
     * Queued packets as byte arrays, each starting with its 2-byte type; sendPacket fills it and
     * buildPayload drains it.
     */
    protected Vector outgoing;
    /**
     * Reply bodies appended by run, already decoded when their flag byte was 0.
     */
    protected Vector incoming;
    /**
     * buildRequest adds its per-cycle packets only while this is non-empty, and every body carries
     * it.
     */
    protected String userName;
    protected int playerId;
    /**
     * True from the moment a frame is written until a reply is stored or the cycle ends.
     */
    boolean writePending;
}
