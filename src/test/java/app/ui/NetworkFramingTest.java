/*
 * Tests GamePacketHandler's socket mode from both ends against a loopback ServerSocket, then how a
 * tick handles replies that are already queued. The first test accepts the client's connection and
 * reads one request frame: a fixed seven-byte header, a four-byte body length, then a body of
 * "XDAT", the session string and the bitwise-inverted packet queue. It decodes that queue back to
 * the attack packet, then writes a plain reply and a deflated reply and waits for each text to
 * fill the dialog. The second test stops the client thread and puts two reply bodies straight into
 * incoming, so that a single onTick must handle both. GameScreen.dialogOpen and dialogLines are
 * shared static state; they are cleared before each reply and in the finally blocks.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * One exchange of NetworkClient's socket mode (protocol notes 1.3, 1.4) against a socket opened
 * here: the request frame built from the queue, then a reply dispatched by GamePacketHandler.
 */
public class NetworkFramingTest {
    @Test
    public void requestFrameCarriesTheInvertedQueueAndRepliesReachTheDialog() throws Exception {
        GameHarness.start();
        // Port 0 lets the system pick a free port and a backlog of 1 is enough for one client; the
        // 10 second timeouts make accept and the reads fail rather than hang.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        listener.setSoTimeout(10000);
        GamePacketHandler client = new GamePacketHandler("127.0.0.1:" + listener.getLocalPort() + "~10", 0, 0);
        // Mode 1 is the socket mode (SystemJobsTest's network settings test reads it the same
        // way), and mode 0 is HTTP.
        client.setMode(1);
        client.playerName = "sess-7";
        try {
            // The client opens its connection when it sends, so accept is only called after this.
            // The expected payload {2, 1, 2, 3, 4, 7} is the byte 2, the int 0x01020304 in
            // big-endian order, and then the byte 7.
            client.sendAttack(2, 0x01020304, 7);
            Socket socket = listener.accept();
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());

            byte[] head = new byte[7];
            in.readFully(head);
            assertArrayEquals(new byte[] {48, 14, -1, 'X', 'O', 'C', 'K'}, head);
            // The body length is a big-endian int read straight after the header, so the whole
            // body can be read in one readFully.
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            DataInputStream b = new DataInputStream(new java.io.ByteArrayInputStream(body));
            byte[] magic = new byte[4];
            b.readFully(magic);
            assertEquals("XDAT", new String(magic, "ISO-8859-1"));
            assertEquals("sess-7", b.readUTF());
            // The queue length is an unsigned short, so the queue can hold at most 65535 bytes.
            byte[] queue = new byte[b.readUnsignedShort()];
            b.readFully(queue);
            // Nothing may follow the queue in the body.
            assertEquals(0, b.available());
            // Each queue byte goes over the wire inverted; applying ~ a second time restores it,
            // for example 0xFE back to 0x01.
            for (int i = 0; i < queue.length; i++) {
                queue[i] = (byte) ~queue[i];
            }
            DataInputStream q = new DataInputStream(new java.io.ByteArrayInputStream(queue));
            // Queue layout: packet count 1, then payload length 6, which counts only the payload
            // and not the command, then command 2501.
            assertEquals(1, q.readUnsignedShort());
            assertEquals(6, q.readUnsignedShort());
            assertEquals(2501, q.readUnsignedShort());
            byte[] payload = new byte[6];
            q.readFully(payload);
            assertArrayEquals(new byte[] {2, 1, 2, 3, 4, 7}, payload);

            reply(out, 1, "Plain reply 2602");
            awaitDialog("Plain reply 2602");

            // The second request has to be drained before replying so the stream stays in step;
            // its contents are not checked again.
            client.sendAttack(2, 5, 8);
            in.readFully(head);
            in.readFully(new byte[in.readInt()]);
            // Flag 0 makes reply() deflate the body, so this exercises the client's inflating
            // path.
            reply(out, 0, "Zlib reply 2602");
            awaitDialog("Zlib reply 2602");
            socket.close();
        } finally {
            // The cleanup runs even when an assertion fails, so later tests get a stopped thread,
            // a free port and a closed dialog.
            client.stopThread();
            listener.close();
            GameScreen.dialogOpen = false;
            GameScreen.instance.dialogLines = null;
        }
    }

    @Test
    public void repliesQueuedTogetherAreAllHandled() throws Exception {
        GameHarness.start();
        // The thread is stopped at once, so nothing is sent to port 1 and the test drives onTick
        // itself.
        GamePacketHandler client = new GamePacketHandler("127.0.0.1:1~10", 0, 0);
        client.stopThread();
        try {
            client.incoming.addElement(message("First queued"));
            client.incoming.addElement(message("Second queued"));
            // Both messages are handled in this one tick. The dialog must then show the second
            // text exactly, and incoming must be empty.
            client.onTick();
            assertTrue(client.incoming.isEmpty());
            awaitDialog("Second queued");
        } finally {
            GameScreen.dialogOpen = false;
            GameScreen.instance.dialogLines = null;
        }
    }

    /** The reply body holding message 2602 {UTF text}, as the client queues it. */
    private static byte[] message(String text) throws IOException {
        // The text is encoded first so that its byte count can go in the length field. Layout:
        // count 1, code 2602, one zero byte, a u16 data length, then the data. For "Hi", writeUTF
        // gives 4 bytes, so the message is 2+2+1+2+4 = 11 bytes.
        ByteArrayOutputStream utf = new ByteArrayOutputStream();
        new DataOutputStream(utf).writeUTF(text);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(message);
        m.writeShort(1);
        m.writeShort(2602);
        m.writeByte(0);
        m.writeShort(utf.size());
        m.write(utf.toByteArray());
        return message.toByteArray();
    }

    /** One reply frame holding message 2602 {UTF text}; flag 0 sends the body deflated. */
    private static void reply(DataOutputStream out, int flag, String text) throws IOException {
        // Unlike a request, a reply frame has no seven-byte header: it is "XDAT", the flag byte,
        // an int length and the body.
        byte[] body = flag == 0 ? LoaderDecompressTest.deflate(message(text)) : message(text);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeBytes("XDAT");
        f.writeByte(flag);
        f.writeInt(body.length);
        f.write(body);
        // The dialog is cleared before the bytes leave, so awaitDialog cannot be satisfied by an
        // earlier reply.
        GameScreen.dialogOpen = false;
        GameScreen.instance.dialogLines = null;
        out.write(frame.toByteArray());
        out.flush();
    }

    private static void awaitDialog(final String text) throws InterruptedException {
        // The joined lines must equal the text exactly, because wrapping may have split it over
        // several lines.
        assertTrue("dialog never showed " + text, GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                String[] lines = GameScreen.instance.dialogLines;
                return GameScreen.dialogOpen && lines != null && String.join("", lines).equals(text);
            }
        }));
    }
}
