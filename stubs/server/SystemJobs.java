/*
 * Part of the stand-in game server (see StandInServer.java): the system jobs: settings, world map, help, network test, probes, kick and redirect.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SystemJobs {
    private SystemJobs() {
    }

    /** Answers one client packet of these jobs; false when the packet is not one of them. */
    static boolean packet(StandInServer server, int code, StandInServer.Packet p, StandInServer.Session s,
            List<byte[]> out) throws IOException {
        if (s != null && kicked.containsKey(s.id)) { // the next request of a kicked player ends its session
            server.leaveMap(s);
            server.sessions.remove(s.id);
            out.add(new StandInServer.Msg(9003).utf(kicked.remove(s.id)).done());
            return true;
        }
        if (s != null && renewing.remove(s.id)) { // the client sends the new id from its next request on
            server.sessions.remove(s.id);
            s.id = s.id + "r";
            server.sessions.put(s.id, s);
            out.add(new StandInServer.Msg(9203).utf(s.id).done());
        }
        if (s != null && code == 2206 && tickets.containsKey(s.id)) { // after a redirect: the ticket must come back
            p.in.mark(p.size);
            String command = p.str();
            p.in.reset();
            if (command.startsWith("S:12100&") && !command.equals("S:12100&" + tickets.remove(s.id))) {
                out.add(StandInServer.error(2206, "Wrong ticket."));
                return true;
            }
        }
        switch (code) {
            case 3801: { // settings saved in the world: the bits, 3 a row
                long bits = p.in.readLong();
                if (s != null && s.role != null) {
                    s.role.settings = bits;
                }
                out.add(StandInServer.notice("Settings saved."));
                return true;
            }
            case 9200: // probe answers, kept as "role code fields..."
                answer(s, "9200 " + p.u8() + " " + p.str());
                return true;
            case 9201:
                answer(s, "9201 " + p.u8() + " " + p.u8());
                return true;
            case 9202:
                answer(s, "9202 " + p.u8() + " " + p.in.readLong());
                return true;
            case 9206:
                answer(s, "9206 " + p.i32() + " " + p.u8() + " " + p.u8());
                return true;
            case 9207:
                answer(s, "9207 " + p.str() + " " + p.str() + " " + p.str() + " " + p.i32());
                return true;
            case 9208: {
                int n = p.u8();
                String files = "";
                for (int i = 0; i < n && p.in.available() > 0; i++) { // a file it lacks is left out
                    files += " " + p.str() + " " + p.i32() + " " + Long.toHexString(p.in.readLong());
                }
                answer(s, "9208 " + n + files);
                return true;
            }
            case 4824: // network test: says which way the request came
                out.add(new StandInServer.Msg(4824).utf(overHttp ? "Network test: the server answered over HTTP (cmwap)."
                        : "Network test: the server answered over a socket.").done());
                return true;
            default:
                return false;
        }
    }

    /** Answers one generic request ("S:1dddd", split at '&'); false when it is not one of these jobs. */
    static boolean command(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        if (parts[0].equals("S:13800") && s != null && s.role != null) { // open the settings
            out.add(new StandInServer.Msg(3800).i64(s.role.settings).done());
            return true;
        }
        if (parts[0].equals("S:12223") && parts.length > 1) { // the role menu's forms: network settings, support, greeting
            out.add(new StandInServer.Msg(2223).u8(Integer.parseInt(parts[1])).done());
            return true;
        }
        if (parts[0].equals("S:19004") && parts.length > 4) { // support form: kind, topic, phone model, problem
            supportRequests.add(parts[2] + "|" + parts[3] + "|" + parts[4]);
            out.add(StandInServer.notice("Support request " + supportRequests.size() + " received: " + parts[4]));
            return true;
        }
        if (parts[0].equals("S:19009") && s != null) { // the gift-code form (the client's preset form, 34)
            out.add(new StandInServer.Msg(6010).utf("Mã quà tặng").utf("Nhập mã:").utf("").utf("9010").utf("")
                    .utf("").done());
            return true;
        }
        if (parts[0].equals("S:19010") && s != null && parts.length > 1) { // a gift code: each code once an account
            String code = parts[1].toUpperCase();
            boolean fresh = GIFT_CODES.contains(code) && redeemed.add(s.account + "|" + code);
            out.add(StandInServer.notice(fresh ? "Gift code " + code + " redeemed."
                    : "Gift code " + code + (GIFT_CODES.contains(code) ? " was already used." : " is not valid.")));
            return true;
        }
        if (s == null || s.role == null) {
            return false;
        }
        // the world map's map info (S:13015&map) and find-path (S:13016) are answered in WorldJobs
        if (parts[0].equals("S:13005") && parts.length > 2) { // world map: teleport to a map
            int map = Integer.parseInt(parts[2]);
            if (!known(map)) {
                out.add(StandInServer.notice("Teleport to map " + map + " is not open."));
                return true;
            }
            server.leaveMap(s);
            StandInServer.Role r = s.role;
            r.map = map;
            r.tileX = 5;
            r.tileY = 5;
            out.add(StandInServer.mapMessage(3005, r));
            return true;
        }
        return false;
    }

    /** The stand-in has two of the world map's 14 maps. */
    static boolean known(int map) {
        return map == StandInServer.FIRST_MAP || map == StandInServer.SECOND_MAP;
    }

    /** True while a request that came through the HTTP proxy listener is answered. */
    static boolean overHttp;

    /**
     * The carrier proxy's part of HTTP mode (client mode 0): a listener on 127.0.0.1 that takes the
     * POST the proxy would pass on to the host in X-Online-Host (this server; any other host gets
     * 502) and answers its entity (the request frame without the 7-byte prefix) with a reply frame.
     */
    static int httpProxy(final StandInServer server, int port) throws IOException {
        final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        httpRequest(server, listener.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return listener.getLocalPort();
    }

    private static void httpRequest(StandInServer server, Socket connection) {
        try {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String request = line(in);
            String host = null;
            int length = 0;
            for (String header = line(in); header.length() > 0; header = line(in)) {
                String name = header.substring(0, header.indexOf(':')).trim();
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("X-Online-Host")) {
                    host = value;
                } else if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(value);
                }
            }
            byte[] entity = new byte[length];
            in.readFully(entity);
            OutputStream out = connection.getOutputStream();
            if (!request.startsWith("POST ") || host == null || !host.endsWith(":" + server.port())) {
                out.write("HTTP/1.0 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
            } else {
                DataInputStream frame = new DataInputStream(new ByteArrayInputStream(entity));
                byte[] body = new byte[frame.readInt()];
                frame.readFully(body);
                byte[] reply;
                synchronized (server) {
                    overHttp = true;
                    try {
                        reply = server.answer(StandInServer.parseBody(body));
                    } finally {
                        overHttp = false;
                    }
                }
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + reply.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(reply);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }

    /** One header line, without its CR LF ("" at the end of the headers or the stream). */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return bytes.toString("ISO-8859-1");
    }

    static final List<String> GIFT_CODES = java.util.Arrays.asList("STANDIN", "WELCOME");
    private static final java.util.Set<String> redeemed = new java.util.HashSet<String>();

    /** The support requests received: "topic|phone model|problem". */
    public static final List<String> supportRequests = new ArrayList<String>();

    /** The probe answers the clients sent, oldest first: "role code fields...". */
    public static final List<String> answers = new ArrayList<String>();

    private static void answer(StandInServer.Session s, String text) {
        synchronized (answers) {
            answers.add((s != null && s.role != null ? s.role.name : "-") + " " + text);
            System.out.println("probe answer: " + answers.get(answers.size() - 1));
        }
    }

    /**
     * Server-started events typed on the stand-in's standard input, one a line: "kick NAME REASON",
     * "redirect NAME", "renew NAME", "probe NAME PROPERTY CLASS[,CLASS] FILE[,FILE] SLEEP CLOCK".
     */
    static void console(StandInServer server, String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].equals("kick")) {
                kick(server, w[1], line.trim().split("\\s+", 3)[2]);
            } else if (w[0].equals("redirect")) {
                System.out.println(w[1] + " redirected to port " + redirect(server, w[1]));
            } else if (w[0].equals("renew")) {
                System.out.println(w[1] + " gets session id " + renewSession(server, w[1]));
            } else if (w[0].equals("probe")) {
                probe(server, w[1], w[2], w[3].split(","), w[4].split(","), Integer.parseInt(w[5]), Integer.parseInt(w[6]));
            } else if (w[0].length() > 0) {
                System.out.println("commands: kick NAME REASON | redirect NAME | renew NAME"
                        + " | probe NAME PROPERTY CLASS[,CLASS] FILE[,FILE] SLEEP CLOCK");
            }
        } catch (RuntimeException e) { // a name no one plays, or missing words
            System.out.println(line + ": " + e);
        }
    }

    private static StandInServer.Session session(StandInServer server, String role) {
        for (StandInServer.Session s : server.sessions.values()) {
            if (s.role != null && s.role.name.equals(role)) {
                return s;
            }
        }
        throw new IllegalArgumentException("no session plays " + role);
    }

    /**
     * Sends the server probes to the player's client: a system property, class presence (a count,
     * then the names), total and free memory, build info, device info, the size and checksum of
     * its own files, then a frame-time setting (9205: sleep ms, 0 = calendar clock).
     */
    public static void probe(StandInServer server, String role, String property, String[] classes, String[] files,
            int sleep, int clock) throws IOException {
        synchronized (server) {
            List<byte[]> outbox = session(server, role).outbox;
            outbox.add(new StandInServer.Msg(9200).u8(1).utf(property).done());
            StandInServer.Msg m = new StandInServer.Msg(9201).u8(2).u8(classes.length);
            for (String c : classes) {
                m.utf(c);
            }
            outbox.add(m.done());
            outbox.add(new StandInServer.Msg(9202).u8(0).done());
            outbox.add(new StandInServer.Msg(9202).u8(2).done());
            // the client skips a message with no payload, so these two carry one unread byte
            outbox.add(new StandInServer.Msg(9206).u8(0).done());
            outbox.add(new StandInServer.Msg(9207).u8(0).done());
            m = new StandInServer.Msg(9208).u8(files.length);
            for (String f : files) {
                m.utf(f);
            }
            outbox.add(m.done());
            outbox.add(new StandInServer.Msg(9205).u8(sleep).u8(clock).done());
        }
    }

    /** Sessions to give a new id at their next request. */
    private static final java.util.Set<String> renewing = new java.util.HashSet<String>();

    /** Gives the player's session a new id (9203) at its next request; returns the new id. */
    public static String renewSession(StandInServer server, String role) {
        synchronized (server) {
            StandInServer.Session s = session(server, role);
            renewing.add(s.id);
            return s.id + "r";
        }
    }

    /** Sessions to end at their next request, with the reason. */
    private static final Map<String, String> kicked = new HashMap<String, String>();

    /** Kicks the player: at its next request the session ends and the client is told why (9003). */
    public static void kick(StandInServer server, String role, String why) {
        synchronized (server) {
            kicked.put(session(server, role).id, why);
        }
    }

    /**
     * Redirects the player's client (1000) to a second address of this server, a new listener on a
     * free port, with a ticket; the client goes there and sends "S:12100&ticket". Returns the port.
     */
    public static int redirect(final StandInServer server, String role) throws IOException {
        final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = listener.accept();
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                server.connection(socket);
                            }
                        });
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        synchronized (server) {
            StandInServer.Session s = session(server, role);
            tickets.put(s.id, "ticket-" + s.id);
            s.outbox.add(new StandInServer.Msg(1000).utf("localhost:" + listener.getLocalPort() + "~11")
                    .utf(tickets.get(s.id)).done());
        }
        return listener.getLocalPort();
    }

    /** The tickets of redirects not yet taken up, by session. */
    public static final Map<String, String> tickets = new HashMap<String, String>();
}
