/*
 * Forwards every change event it receives unchanged to Controls.speedChanged on the adaptee.
 */
package welvara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpeedChangeAdapter implements ChangeListener {
    Controls adaptee;

    SpeedChangeAdapter(Controls adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        adaptee.speedChanged(e);
    }
}
