/*
 * Acts as a second player over its own socket, framing requests the same way the client does. send
 * wraps one packet into a request frame, then blocks until it has read the reply frame and split
 * it into {code, payload} pairs. enterWorld chains the login and entry requests, and keeps the
 * session string from the login reply for every later frame.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/** A second player for the tests: speaks the client's request framing to the stand-in directly. */
final class RawClient {
    private final Socket socket;
    private final DataInputStream in;
    /**
     * Written into every request body; it stays empty until enterWorld stores the login reply's
     * session.
     */
    String session = "";

    RawClient(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        in = new DataInputStream(socket.getInputStream());
    }

    /** A payload built from strings (u16 length + UTF-8) and Integers/Bytes/Shorts, in order. */
    static byte[] payload(Object... fields) throws IOException {
        // Each Byte becomes 1 byte and each Short 2 bytes; a String becomes a u16 length plus
        // modified UTF-8, and any other value is cast to Integer and written as 4 bytes. For
        // example, payload(0, (byte) -1) is 5 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) {
                out.writeUTF((String) f);
            } else if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeShort((Short) f);
            } else {
                out.writeInt((Integer) f);
            }
        }
        return bytes.toByteArray();
    }

    /** Sends one request frame with one packet and returns the reply's messages as {code, payload}. */
    List<Object[]> send(int command, byte[] payload) throws IOException {
        ByteArrayOutputStream queue = new ByteArrayOutputStream();
        DataOutputStream q = new DataOutputStream(queue);
        // The queue layout is the one NetworkFramingTest decodes: count, payload length, then
        // command.
        q.writeShort(1);
        q.writeShort(payload.length);
        q.writeShort(command);
        q.write(payload);
        byte[] queued = queue.toByteArray();
        // Inverted exactly as the client does it; the server reverses this with a second ~.
        for (int i = 0; i < queued.length; i++) {
            queued[i] = (byte) ~queued[i];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeBytes("XDAT");
        b.writeUTF(session);
        b.writeShort(queued.length);
        b.write(queued);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // The same seven-byte header the client sends, followed by the body length and the body.
        out.write(new byte[] {48, 14, -1, 'X', 'O', 'C', 'K'});
        out.writeInt(body.size());
        out.write(body.toByteArray());
        out.flush();

        byte[] magic = new byte[4];
        in.readFully(magic);
        // A flag byte of 0 means the body is deflated; any other value is read as a plain body.
        boolean compressed = in.read() == 0;
        byte[] reply = new byte[in.readInt()];
        in.readFully(reply);
        DataInputStream r = new DataInputStream(compressed
                ? new InflaterInputStream(new ByteArrayInputStream(reply)) : new ByteArrayInputStream(reply));
        List<Object[]> messages = new ArrayList<Object[]>();
        // Reply body: a message count, then for each message a code, one byte that is skipped, a
        // u16 length and the data.
        int count = r.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            int code = r.readUnsignedShort();
            r.readByte();
            byte[] data = new byte[r.readUnsignedShort()];
            r.readFully(data);
            messages.add(new Object[] {code, data});
        }
        return messages;
    }

    /** Logs in, enters with a new character and loads its map, as the client's world entry does. */
    void enterWorld(server.StandInServer server, String account, String role) throws IOException {
        // The password is put straight into the server's table, so the login succeeds without an
        // account form.
        server.passwords.put(account, "secret1");
        List<Object[]> login = send(2001, payload(account, "secret1", (byte) 0));
        // The session is the first UTF string in the payload of the first message of the login
        // reply, and all later sends use it.
        session = new DataInputStream(new ByteArrayInputStream((byte[]) login.get(0)[1])).readUTF();
        send(2101, payload(session, role, (byte) 0, (byte) 0, (byte) 0, (byte) 1));
        send(2104, payload(session, role, (byte) 1, (byte) 0));
        send(2200, payload(0, (byte) -1));
        send(2201, payload((byte) 0, 10001));
    }

    void close() throws IOException {
        socket.close();
    }
}
