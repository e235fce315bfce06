package lib;

/** The game's MIDlet base: the MIDP MIDlet under the name the game extends. */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
