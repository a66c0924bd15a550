import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Close listener that main and restart register on the window: closing it ends the program.
 */
class CloseWindowAndExit extends WindowAdapter {

    public void windowClosing(WindowEvent evt) {

        System.exit(0);

    }

}
