/*
 * Part of the stand-in game server (see StandInServer.java): the world jobs: monsters and NPCs, combat, skills, gathering, death, shortcuts, role menu, server panels, routes.
 */
package server;

import java.io.IOException;
import java.util.List;

final class WorldJobs {
    private WorldJobs() {
    }

    /** Answers one client packet of these jobs; false when the packet is not one of them. */
    static boolean packet(StandInServer server, int code, StandInServer.Packet p, StandInServer.Session s,
            List<byte[]> out) throws IOException {
        return false;
    }

    /** Answers one generic request ("S:1dddd", split at '&'); false when it is not one of these jobs. */
    static boolean command(StandInServer server, String[] parts, StandInServer.Session s, List<byte[]> out)
            throws IOException {
        return false;
    }
}
