/*
 * Shows a 20-character name TextBox the first time the MIDlet starts. On its Start command it
 * copies the typed text into the public Name field, builds a Main_Canvas around this MIDlet,
 * starts it and makes it current. If that load throws IOException, a failure Alert is shown
 * instead. exitMIDlet ends the application.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet: asks the player's name, then starts the game screen.
 */
public class Midlet_QC extends MIDlet implements CommandListener {

    public String Name;
    private TextBox Name_Box;

    protected void startApp() {
        // startApp runs again after a pause, so the check keeps a resume from replacing the box
        // and losing what was typed.
        if (Name_Box == null) {
            Name_Box = new TextBox("Name", "", 20, TextField.ANY);
            Name_Box.addCommand(new Command("Start", Command.OK, 1));
            Name_Box.setCommandListener(this);
            Display.getDisplay(this).setCurrent(Name_Box);
        }
    }

    /**
     * Method to handle the Start command of the name screen.
     **/
    public void commandAction(Command c, Displayable d) {
        // Name is set first so it is already in place when the canvas, which is given this MIDlet,
        // is built and started.
        Name = Name_Box.getString();
        try {
            Main_Canvas canvas = new Main_Canvas(this);
            canvas.Start();
            Display.getDisplay(this).setCurrent(canvas);
        } catch (IOException e) {
            Display.getDisplay(this).setCurrent(new Alert("Failure", "Loading Data", null, null));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * notifyDestroyed does not call destroyApp, so it is called here first.
     */
    public void exitMIDlet() {
        destroyApp(true);
        notifyDestroyed();
    }
}
