/*
 * Passes each Swing change event it receives on to the Controls instance given at construction,
 * through its radarChanged method.
 */
package welvara;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//**************************************************************************************************
// Radar slider listener
//**************************************************************************************************
class RadarChangeAdapter implements ChangeListener {
  /**
   * Set only by the constructor; if it is null, stateChanged throws a NullPointerException.
   */
  Controls adaptee;

  RadarChangeAdapter(Controls adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.radarChanged(e);
  }
} // end of class RadarChangeAdapter
