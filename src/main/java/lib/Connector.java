package lib;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Hands connection requests on to the MIDP Connector. */
public final class Connector {
    private Connector() {
    }

    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        return javax.microedition.io.Connector.open(name, mode, timeouts);
    }
}
