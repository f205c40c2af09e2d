/*
 * Forwards every change event it receives unchanged to Controls.swingChanged on the adaptee.
 */
package welvara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SwingChangeAdapter implements ChangeListener {
    Controls adaptee;

    SwingChangeAdapter(Controls adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        adaptee.swingChanged(e);
    }
}
