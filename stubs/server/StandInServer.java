/*
 * Stand-in for the game server, which can't be had: a small plain server that speaks the client's
 * framing (one "XDAT" reply frame for each "XOCK" request frame) and keeps accounts, characters and
 * positions in memory. It is a test tool, not the real server.
 *
 * Start: javac -d target/stand-in stubs/server/*.java && java -cp target/stand-in server.StandInServer [port]
 * (default port 16100, on 127.0.0.1)
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public final class StandInServer {
    /** Reply bodies longer than this go out zlib-compressed, with flag byte 0. */
    static final int COMPRESS_OVER = 256;
    public static final int FIRST_MAP = 10001;
    public static final int SECOND_MAP = 10002;
    public static final int MAP_W = 20;
    /** Maps are never smaller than the 240x320 screen (15x20 tiles) and the HUD under it. */
    public static final int MAP_H = 23;
    public static final int REVIVE_X = 3;
    public static final int REVIVE_Y = 7;
    /** Polls that are not logged when nothing answers them. */
    static final List<Integer> QUIET = java.util.Arrays.asList(2205, 9104, 9204);

    public final Map<String, String> passwords = new HashMap<String, String>();
    public final Map<String, List<Role>> roles = new HashMap<String, List<Role>>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    private final ServerSocket listener;
    private int nextId = 1;

    public static final class Role {
        public int id;
        public String name;
        public int cls;
        int gender;
        public int level = 1;
        public int map = FIRST_MAP;
        public int tileX = 5;
        public int tileY = 5;
        public long settings; // the settings bits (3800/3801), 3 bits a row
    }

    /** One logged-in client, found again by its session string when it reconnects. */
    static final class Session {
        String id;
        String account;
        Role role;
        boolean inWorld;
        final List<byte[]> outbox = new ArrayList<byte[]>();
    }

    public StandInServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts the carrier proxy listener of HTTP mode (SystemJobs) on a port (0 = a free one); returns the port. */
    public int httpProxy(int port) throws IOException {
        return SystemJobs.httpProxy(this, port);
    }

    public int port() {
        return listener.getLocalPort();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 16100);
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
        System.out.println("carrier proxy for HTTP mode on 127.0.0.1:" + server.httpProxy(server.port() + 80) + " (client: -Dcarrier.proxy=127.0.0.1:" + (server.port() + 80) + ")");
        server.start();
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, "UTF-8"));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            SystemJobs.console(server, line); // kick, redirect, renew, probe
        }
        Thread.currentThread().join(); // no more input (run in the background): serve on
    }

    /** Accepts connections until the listener closes, each on its own thread. */
    public void serve() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        connection(socket);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        listener.close();
    }

    void connection(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] body = readRequestFrame(in);
                if (body == null) {
                    break;
                }
                byte[] reply;
                synchronized (this) {
                    reply = answer(parseBody(body));
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client closed or reset the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Reads one request frame: 7 header bytes ending in "XOCK", then the length and the body. */
    static byte[] readRequestFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[7];
        try {
            in.readFully(header);
        } catch (EOFException e) {
            return null;
        }
        if (header[3] != 'X' || header[4] != 'O' || header[5] != 'C' || header[6] != 'K') {
            throw new IOException("not a request frame");
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return body;
    }

    static final class Request {
        String session;
        final List<Integer> codes = new ArrayList<Integer>();
        final List<byte[]> payloads = new ArrayList<byte[]>();
    }

    /** Parses the "XDAT" body: the session, then the packet queue with every byte inverted. */
    static Request parseBody(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!"XDAT".equals(new String(magic, "ISO-8859-1"))) {
            throw new IOException("not an XDAT body");
        }
        Request request = new Request();
        request.session = in.readUTF();
        byte[] queue = new byte[in.readUnsignedShort()];
        in.readFully(queue);
        for (int i = 0; i < queue.length; i++) {
            queue[i] = (byte) ~queue[i];
        }
        DataInputStream q = new DataInputStream(new java.io.ByteArrayInputStream(queue));
        int count = q.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            byte[] payload = new byte[q.readUnsignedShort()];
            request.codes.add(q.readUnsignedShort());
            q.readFully(payload);
            request.payloads.add(payload);
        }
        return request;
    }

    /** Answers every packet of one request, then drains the session's outbox into the one reply. */
    byte[] answer(Request request) throws IOException {
        List<byte[]> messages = new ArrayList<byte[]>();
        Session session = sessions.get(request.session);
        for (int i = 0; i < request.codes.size(); i++) {
            Packet p = new Packet(request.payloads.get(i));
            Session now = handle(request.codes.get(i), p, session, messages);
            if (now != null) {
                session = now;
            }
        }
        if (session != null) {
            messages.addAll(session.outbox);
            session.outbox.clear();
        }
        if (!QUIET.containsAll(request.codes) || !messages.isEmpty()) {
            System.out.println(request.session + " " + request.codes + " -> " + messages.size() + " message(s)");
        }
        return replyFrame(messages);
    }

    /** Builds the reply frame; a body over COMPRESS_OVER bytes is deflated and flagged 0. */
    static byte[] replyFrame(List<byte[]> messages) throws IOException {
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bodyBytes);
        body.writeShort(messages.size());
        for (byte[] m : messages) {
            body.write(m);
        }
        byte[] plain = bodyBytes.toByteArray();
        boolean compress = plain.length > COMPRESS_OVER;
        byte[] data = compress ? deflate(plain) : plain;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeBytes("XDAT");
        out.writeByte(compress ? 0 : 1);
        out.writeInt(data.length);
        out.write(data);
        return frame.toByteArray();
    }

    static byte[] deflate(byte[] plain) {
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Reads a client payload: `str` strings (u16 length, UTF-8) and big-endian numbers. */
    static final class Packet {
        final DataInputStream in;
        final int size;

        Packet(byte[] data) {
            size = data.length;
            in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        }

        String str() throws IOException {
            return in.available() >= 2 ? in.readUTF() : "";
        }

        int u8() throws IOException {
            return in.readUnsignedByte();
        }

        int i8() throws IOException {
            return in.readByte();
        }

        int i32() throws IOException {
            return in.readInt();
        }
    }

    /** Builds one binary message: code, kind 0, payload length, payload. */
    static final class Msg {
        final int code;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Msg(int code) {
            this.code = code;
        }

        Msg u8(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        Msg i16(int v) throws IOException {
            out.writeShort(v);
            return this;
        }

        Msg i32(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Msg i64(long v) throws IOException {
            out.writeLong(v);
            return this;
        }

        Msg utf(String s) throws IOException {
            out.writeUTF(s);
            return this;
        }

        Msg raw(byte[] b) throws IOException {
            out.write(b);
            return this;
        }

        byte[] payload() {
            return bytes.toByteArray();
        }

        byte[] done() throws IOException {
            byte[] payload = bytes.toByteArray();
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(m);
            d.writeShort(code);
            d.writeByte(0);
            d.writeShort(payload.length);
            d.write(payload);
            return m.toByteArray();
        }
    }

    private Session newSession(String account) {
        Session s = new Session();
        s.id = "s" + (nextId++);
        s.account = account;
        sessions.put(s.id, s);
        if (!roles.containsKey(account)) {
            roles.put(account, new ArrayList<Role>());
        }
        return s;
    }

    /** Handles one client packet; returns the session it opened, if any. */
    private Session handle(int code, Packet p, Session s, List<byte[]> out) throws IOException {
        if (WorldJobs.packet(this, code, p, s, out) || ItemJobs.packet(this, code, p, s, out)
                || CharacterJobs.packet(this, code, p, s, out) || SystemJobs.packet(this, code, p, s, out)) {
            return null;
        }
        switch (code) {
            case 2000: { // register: account, password, device, [version], ""
                String account = p.str();
                String password = p.str();
                if (passwords.containsKey(account)) {
                    out.add(new Msg(2000).u8(1).utf("Account " + account + " is taken.").done());
                } else {
                    passwords.put(account, password);
                    out.add(new Msg(2000).u8(0).utf("Account " + account + " registered.").done());
                }
                return null;
            }
            case 2005: { // quick register: device, [version]
                String account = "guest" + nextId;
                String password = Integer.toString(100000 + nextId * 7919 % 900000);
                passwords.put(account, password);
                Session n = newSession(account);
                out.add(new Msg(2005).utf(account).utf(password).utf(n.id).u8(1).done());
                return n;
            }
            case 2001: { // log in: account, password[&status], account type
                String account = p.str();
                String password = p.str();
                int amp = password.indexOf('&');
                if (amp >= 0) {
                    password = password.substring(0, amp);
                }
                if (!password.equals(passwords.get(account))) {
                    out.add(error(2001, "Wrong account or password."));
                    return null;
                }
                Session n = newSession(account);
                out.add(new Msg(2001).utf(n.id).u8(1).done());
                return n;
            }
            case 2004: { // change password: account, old, new
                String account = p.str();
                String old = p.str();
                String next = p.str();
                if (!old.equals(passwords.get(account))) {
                    out.add(new Msg(2004).utf("Wrong account or password.").done());
                } else {
                    passwords.put(account, next);
                    out.add(new Msg(2004).utf("Password changed.").done());
                }
                return null;
            }
            case 1000: // hello: answer with the server list panel
                out.add(serverList());
                return null;
            case 2206: { // generic request "S:1dddd&args"
                String command = p.str();
                String[] parts = command.split("&");
                if (s == null) { // without a live session (after a kick): the log-out answer, back to the main menu
                    out.add(new Msg(2002).u8(0).done());
                } else if (parts[0].equals("S:12100")) {
                    out.add(roleList(s));
                } else if (!WorldJobs.command(this, parts, s, out) && !ItemJobs.command(this, parts, s, out)
                        && !CharacterJobs.command(this, parts, s, out) && !SystemJobs.command(this, parts, s, out)) {
                    out.add(notice("Not available here: " + parts[0]));
                }
                return null;
            }
            case 2101: { // create: session, name, class, gender, 0, zone
                p.str();
                String name = p.str();
                int cls = p.u8();
                int gender = p.u8();
                if (s == null) {
                    return null;
                }
                if (name.length() < 1 || name.length() > 7) {
                    out.add(new Msg(2101).utf("A name has 1-7 characters.").done());
                    return null;
                }
                if (findRole(name) != null) {
                    out.add(new Msg(2101).utf("The name " + name + " is taken.").done());
                    return null;
                }
                Role r = new Role();
                r.id = nextId++;
                r.name = name;
                r.cls = cls;
                r.gender = gender;
                roles.get(s.account).add(r);
                out.add(new Msg(2101).utf("Character " + name + " created.").done());
                out.add(roleList(s));
                return null;
            }
            case 2104: { // enter: session, role name, zone, restore
                p.str();
                String name = p.str();
                p.u8();
                boolean restore = p.u8() == 1;
                if (s == null) {
                    return null;
                }
                for (Role r : roles.get(s.account)) {
                    if (r.name.equals(name)) {
                        s.role = r;
                    }
                }
                if (s.role == null) {
                    out.add(notice("No such character."));
                    return null;
                }
                Role r = s.role;
                if (restore) { // back at the map's revive point
                    r.tileX = REVIVE_X;
                    r.tileY = REVIVE_Y;
                }
                out.add(new Msg(2104).utf(s.id).i32(r.id).utf(r.name).u8(0).i32(r.map)
                        .i16(r.tileX * 16 + 8).i16(r.tileY * 16 + 15).utf("")
                        .raw(new byte[] {(byte) r.cls, (byte) r.gender, 0, 0, 0, 0, 0, 0}).done());
                return null;
            }
            case 2200: { // map request: current map, exit (-1 = enter, else portal index)
                p.i32();
                int exit = p.i8();
                if (s == null || s.role == null) {
                    return null;
                }
                if (exit >= 0) {
                    leaveMap(s);
                    Role r = s.role;
                    r.map = r.map == FIRST_MAP ? SECOND_MAP : FIRST_MAP;
                    r.tileX = REVIVE_X;
                    r.tileY = REVIVE_Y;
                }
                out.add(mapMessage(2200, s.role));
                return null;
            }
            case 5000: { // resource request: "L", type, id
                p.str();
                int type = p.u8();
                int id = p.i32();
                if (type == 2 || type == 7 || type == 1 && id == FLOOR) {
                    out.add(resource(type, id));
                }
                // The game's art (animations, images) isn't had: no answer keeps the request
                // pending in the client, so it is not asked for again every frame.
                return null;
            }
            case 2201: { // map-load handshake: step, map
                int step = p.u8();
                if (s == null || s.role == null || step != 0) {
                    return null;
                }
                WorldJobs.scene(s, out); // 2201 sub 0: monsters, NPCs; then HP, skills, shortcuts
                out.add(portals(s.role.map));
                s.inWorld = true;
                for (Session other : sessions.values()) {
                    if (other != s && sameMap(other, s)) {
                        out.add(moved(other.role));
                        other.outbox.add(moved(s.role));
                    }
                }
                return null;
            }
            case 2204: { // own movement: tile x, tile y
                int x = p.u8();
                int y = p.u8();
                if (s != null && s.role != null) {
                    s.role.tileX = x;
                    s.role.tileY = y;
                    for (Session other : sessions.values()) {
                        if (other != s && sameMap(other, s)) {
                            other.outbox.add(moved(s.role));
                        }
                    }
                }
                return null;
            }
            case 2601: { // chat: channel, target (channel 1, private: a role id or name), text
                int channel = p.u8();
                String target = p.str();
                String text = p.str();
                if (s != null && s.role != null) {
                    byte[] line = new Msg(2601).u8(channel).utf(s.role.name).i32(s.role.id).utf(text).done();
                    for (Session other : sessions.values()) {
                        if (other.inWorld && (other == s || channel != 1 || other.role != null
                                && (target.equals(String.valueOf(other.role.id)) || target.equals(other.role.name)))) {
                            other.outbox.add(line);
                        }
                    }
                }
                return null;
            }
            case 2002: // log out
                if (s != null) {
                    leaveMap(s);
                    sessions.remove(s.id);
                }
                out.add(new Msg(2002).u8(0).done());
                return null;
            case 2115: // back to the character list
                if (s != null) {
                    leaveMap(s);
                    s.role = null;
                    out.add(roleList(s));
                }
                return null;
            case 2205: // poll
            case 9104: // heartbeat
            case 9204: // keep-alive
            case 2105: // screen size
            case 4200: // minimap
                return null;
            default: // without a live session: as for 2206
                out.add(s == null ? new Msg(2002).u8(0).done() : notice("Not available here (" + code + ")."));
                return null;
        }
    }

    Role findRole(String name) {
        for (List<Role> list : roles.values()) {
            for (Role r : list) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    private static boolean sameMap(Session a, Session b) {
        return a.inWorld && b.inWorld && a.role != null && b.role != null && a.role.map == b.role.map;
    }

    /** Takes the session's player off its map and tells the others there. */
    void leaveMap(Session s) throws IOException {
        if (!s.inWorld || s.role == null) {
            return;
        }
        for (Session other : sessions.values()) {
            if (other != s && sameMap(other, s)) {
                other.outbox.add(new Msg(2402).i32(s.role.id).done());
            }
        }
        s.inWorld = false;
    }

    /** A text-kind message: the client's error answer (a dialog, and the loading screen ends). */
    static byte[] error(int code, String text) throws IOException {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(m);
        d.writeShort(code);
        d.writeByte(1);
        d.writeShort(0);
        d.writeUTF(text);
        d.writeUTF(text);
        d.writeShort(0);
        return m.toByteArray();
    }

    static byte[] notice(String text) throws IOException {
        return new Msg(2604).u8(2).utf(text).done();
    }

    /** The map message (2200, and 3005 for a teleport, which the client reads alike): revive cell, safe zone, position. */
    static byte[] mapMessage(int code, Role r) throws IOException {
        return new Msg(code).i32(r.map).utf(mapName(r.map)).u8(0).i64(r.settings).i16(REVIVE_Y * MAP_W + REVIVE_X).u8(0)
                .u8(r.map == FIRST_MAP ? 1 : 0).i16(r.tileY * MAP_W + r.tileX).u8(r.level) // 1 = safe zone: no skills, no PK
                .utf("Welcome to " + mapName(r.map)).done();
    }

    static String mapName(int map) {
        return map == FIRST_MAP ? "Green Field" : map == SECOND_MAP ? "Stone Yard" : "Map " + map;
    }

    /** 2302: another player's tile, life and state bits (bit 0: dead). */
    static byte[] moved(Role r) throws IOException {
        int hp = WorldJobs.fighter(r).hp;
        return new Msg(2302).i32(r.id).u8(r.tileX).u8(r.tileY).u8(hp).i64(hp <= 0 ? 1 : 0).done();
    }

    private byte[] roleList(Session s) throws IOException {
        List<Role> list = roles.get(s.account);
        Msg m = new Msg(2100).u8(1).u8(list.size());
        for (Role r : list) {
            m.utf(r.name).u8(r.cls).u8(r.level).i16(r.id);
        }
        return m.done();
    }

    /** The server list panel (2206): one button that sends "S:12100", one cell for this server. */
    byte[] serverList() throws IOException {
        return new Msg(2206).u8(0).u8(1).u8(0)
                .u8(3).u8(0).utf("Chọn máy chủ").utf("").utf("L:1").i32(0).utf("").utf("")
                .u8(1).utf("Vào").utf("S:12100")
                .u8(1).utf("Stand-in").utf("Stand-in").i64(0).utf("localhost:" + port() + "~10")
                .done();
    }

    /** A resource block (5000): maps (type 2) and player info (type 7). */
    private byte[] resource(int type, int id) throws IOException {
        Msg m = new Msg(5000).u8(type).i32(id);
        byte[] data = new byte[0];
        if (type == 1) {
            data = floorTiles();
        } else if (type == 2) {
            data = plainMap(id);
        } else if (type == 7) {
            for (Session s : sessions.values()) {
                if (s.role != null && s.role.id == id) {
                    Role r = s.role;
                    data = new Msg(0).i32(r.map).utf(r.name).u8(r.level).u8(1).utf("").utf("")
                            .u8(r.tileX).u8(r.tileY).u8(0).i64(0)
                            .raw(new byte[] {(byte) r.cls, (byte) r.gender, 0, 0, 0, 0, 0, 0}).payload();
                }
            }
        }
        return m.i16(data.length).raw(data).done();
    }

    /** The tile set of every map's floor. */
    static final int FLOOR = 1;

    /**
     * The floor's tile set (5000 type 1): flags 1 (one image), 16x16, no palettes, then the image
     * bank: no shared chunks, one frame, a plain 16x16 truecolour PNG packed as ImageBank reads it
     * (info bits, IDAT data, its CRC, no variants, no extra images).
     */
    static byte[] floorTiles() throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int i = 0; i < 16 * 49; i++) {
            rows.write(i % 49 == 0 ? 0 : i % 49 % 3 == 1 ? 0x40 : 0x38); // filter byte, then R G B
        }
        byte[] idat = deflate(rows.toByteArray());
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update("IDAT".getBytes("ISO-8859-1"));
        crc.update(idat);
        return new Msg(0).i32(1).i16(16).i16(16).u8(0).i16(0).i16(0).i16(1).i32(0)
                .i32(8 << 1 | 2 << 5 | 16 << 14 | 16 << 23).i16(idat.length).raw(idat).i32((int) crc.getValue())
                .u8(0).u8(0).payload();
    }

    /**
     * The plainest map the client parses: one tile set for the floor, a wall round the edge (cell
     * -1 is black and blocked), a short inner wall, all other cells walkable floor.
     */
    static byte[] plainMap(int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeShort(FLOOR);
        out.writeByte(0);
        out.writeByte(MAP_W);
        out.writeByte(MAP_H);
        for (int y = 0; y < MAP_H; y++) {
            for (int x = 0; x < MAP_W; x++) {
                boolean wall = x == 0 || y == 0 || x == MAP_W - 1 || y == MAP_H - 1 || (x == 10 && y >= 3 && y <= 9);
                out.writeInt(wall ? -1 : FLOOR << 21);
            }
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }

    /** One portal per map, near its right-hand edge. */
    static byte[] portals(int map) throws IOException {
        return new Msg(2303).i32(map).u8(1).i16(7 * MAP_W + 17).i16(0).u8(0)
                .utf(mapName(map == FIRST_MAP ? SECOND_MAP : FIRST_MAP)).u8(0).done();
    }
}
