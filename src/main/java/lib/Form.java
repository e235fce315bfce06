package lib;

/** The MIDP Form under the name the game's forms use. */
public class Form extends javax.microedition.lcdui.Form {
    public Form(String title) {
        super(title);
    }
}
