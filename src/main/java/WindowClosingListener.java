/*
 * Keeps a VensimApp2 owner and answers window-closing events with an empty handler, taking no
 * action.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingListener extends WindowAdapter {

    private final VensimApp2 owner;

    WindowClosingListener(VensimApp2 owner) {

        this.owner = owner;

    }

    public void windowClosing(WindowEvent evt) {

    }

}
