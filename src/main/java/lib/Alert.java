package lib;

import javax.microedition.lcdui.Image;

/** The MIDP Alert under the name the game's error messages use. */
public class Alert extends javax.microedition.lcdui.Alert {
    public Alert(String title, String text, Image image, javax.microedition.lcdui.AlertType type) {
        super(title, text, image, type);
    }
}
