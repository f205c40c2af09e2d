/*
 * Main window of a robot simulator that can be driven over a serial link. It lays out the Controls
 * panel and the Floor, opens the port requesting 115200 baud, and starts a 10 ms timer task. On
 * each tick the Animator advances a clock if it is running. It then either discards serial input
 * or, under remote control, sends one status request, waits up to 100 ticks for an ACK byte, and
 * afterwards parses short command frames into calls on floor.car or reset. Every tick ends by
 * updating and repainting the floor; the clock fields are shared between the timer thread and
 * reset, startClock and stopClock.
 */
package welvara;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WelvaRa extends JFrame {
    public Controls control;
    public Floor floor;
    private SerialIO comport;
    private Timer timer;
    private Animator animator;
    /**
     * Only the Animator sets this to true, when the ACK byte arrives.
     */
    private boolean connected;

    public WelvaRa() {
        super();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Sized from the screen height alone: on a 1920x1080 screen the frame prefers 1155 x 972
        // pixels and is placed at (192, 54).
        setPreferredSize(new Dimension(dim.height * 107 / 100, dim.height * 90 / 100));
        setMinimumSize(new Dimension(570, 400));
        setLocation(dim.width / 10, dim.height / 20);
        setTitle("  Robot Simulator - NOT YET CONNECTED TO CONTROLLER");
        getContentPane().setLayout(new BorderLayout());
        control = new Controls(this);
        this.add(control, BorderLayout.EAST);
        control.setVisible(true);
        floor = new Floor(this);
        this.add("Center", floor);
        floor.init();
        // The SerialIO constructor shows its modal port dialog and opens the port before the timer
        // is created, so the Animator always starts with an open port.
        comport = new SerialIO(115200);
        animator = new Animator();
        timer = new Timer();
        // First tick after 300 ms, then every 10 ms at a fixed rate, on the Timer's own thread
        // rather than the Swing event thread.
        timer.scheduleAtFixedRate(animator, 300, 10);
        connected = false;
        this.pack();
    }

    /**
     * Stops and zeroes the tick clock, then resets the controls and the floor; the timer thread
     * also calls it when an 'r' frame arrives.
     */
    public void reset() {
        animator.clock = 0;
        animator.clockRunning = false;
        control.reset();
        floor.reset();
        repaint();
    }

    /**
     * Returns ticks, not milliseconds; at the nominal 10 ms period, 100 ticks correspond to about
     * one second.
     */
    public long getTime() {
        return animator.clock;
    }

    public void startClock() {
        animator.clockRunning = true;
    }

    public void stopClock() {
        animator.clockRunning = false;
    }

    public SerialIO getComport() {
        return comport;
    }

    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new WelvaRa().setVisible(true);
            }
        });
    }

    public boolean getConnected() {
        return connected;
    }

    class Animator extends TimerTask {
        private char c;
        /**
         * Holds one frame: the command letter at index 0 and up to five more chars at indices 1 to
         * 5.
         */
        private char buff[] = new char[10];
        private int c_n = 0;
        private boolean firstTime = true;
        private int retry_counter = 0;
        private char str[] = new char[5];
        /**
         * Parser states: wait_first_char hunts for a command letter, and receiving_message
         * collects the rest of the frame.
         */
        private final int wait_first_char = 0, receiving_message = 1;
        private int state = wait_first_char;
        private long clock = 0;
        private boolean clockRunning = false;

        public void run() {
            // This method runs upon timer's events.
            if (clockRunning) clock++;
            // While remote control is off, every received char is read and dropped, so no stale
            // input is parsed later.
            if (!floor.getRemoteControl()) {
                // flush comport:
                while (comport.charAvailable()) {
                    c = comport.getChar();
                }
            } else {
                // Send get status to controller (only at the
                // beginning)
                if (firstTime) {
                    // firstTime is never set back to true, so the request is sent once per
                    // Animator, even if remote control is switched off and on again.
                    firstTime = false;
                    String send = Checksum.add("?", 1);
                    comport.writeString(send);
                }
                // Establish connection:
                if (retry_counter < 100 && !connected) {
                    retry_counter++;
                    // Check if successful acknowledge was received.
                    if (comport.charAvailable()) {
                        if (comport.getChar() == 6) {
                            connected = true;
                            control.setRemote();
                            setTitle("  Robot Simulator  REMOTE CONTROL");
                        }
                    }
                } else {
                    // Reached every tick once connected, or once the 100 retries have run out
                    // without an ACK.
                    if (!connected) {
                        // display error message
                        String errMess = "No connection with target. "
                                + "Correct port and baud? Cable connected? " + "Target running?";
                        // The dialog is modal, so this tick waits until a button closes it: EXIT
                        // ends the program, and LOCAL CONTROL lets control.setLocal run.
                        ErrorMessage message = new ErrorMessage(WelvaRa.this, true, errMess);
                        message.setVisible(true);
                        control.setLocal();
                    }
                    // Drains every queued char in this tick through the two-state parser.
                    while (comport.charAvailable()) {
                        switch (state) {
                        case wait_first_char:
                            c = comport.getChar();
                            // Chars that cannot start a command are skipped, which lets the parser
                            // pick up again after noise or a broken frame.
                            switch (c) {
                            case 'H':
                            case 'P':
                            case 'R':
                            case 'S':
                            case 'W':
                            case 'r':
                                buff[0] = c;
                                c_n = 1;
                                state = receiving_message;
                                break;
                            default:
                                break;
                            }
                            break;
                        case receiving_message:
                            c = comport.getChar();
                            // A frame ends at CR (13), or when a seventh char arrives after six
                            // have been stored; that ending char is consumed and not kept.
                            if ((c != 13) && (c_n <= 5)) {
                                buff[c_n++] = c;
                            } else {
                                c_n = 0;
                                if (floor.getRemoteControl()) try {
                                    switch (buff[0]) {
                                    case 'H':
                                        // The count passed to Checksum.ok is 1 for the bare-letter
                                        // commands H, P and r, and 4 for the letter plus three
                                        // value digits used by R, S and W.
                                        if (Checksum.ok(buff, 1)) {
                                            floor.car.sendCompassHeading();
                                        }
                                        break;
                                    case 'P':
                                        if (Checksum.ok(buff, 1)) {
                                            floor.car.sendPosition();
                                        }
                                        break;
                                    case 'R':
                                        if (Checksum.ok(buff, 4)) {
                                            // Chars 1 to 3 are read as a decimal number, so "R045"
                                            // gives 45; "R 45" throws NumberFormatException.
                                            floor.car.radarPing(Integer.parseInt(new String(buff, 1, 3)));
                                        }
                                        break;
                                    case 'S':
                                        if (Checksum.ok(buff, 4)) {
                                            // Uses the same three-digit decoding as R, so a frame
                                            // starting 'S','1','2','0' calls setIntSpeed(120).
                                            floor.car.setIntSpeed(Integer.parseInt(new String(buff, 1, 3)));
                                        }
                                        break;
                                    case 'W':
                                        if (Checksum.ok(buff, 4)) {
                                            floor.car.setIntSwing(Integer.parseInt(new String(buff, 1, 3)));
                                        }
                                        break;
                                    case 'r':
                                        if (Checksum.ok(buff, 1)) {
                                            reset();
                                        }
                                        break;
                                    default:
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    // Value chars that are not a number drop the frame.
                                }
                                // Every completed frame, whether accepted or not, returns the
                                // parser to hunting for a command letter.
                                state = wait_first_char;
                            }
                        }
                    }
                }
            }
            floor.update();
            // even repaint alle 10 ms!
            floor.repaint();
        }
    }

    /**
     * Modal dialog offering EXIT, which ends the process, or LOCAL CONTROL, which only closes the
     * dialog; it does not close by itself.
     */
    class ErrorMessage extends JDialog implements ActionListener {
        private MessagePanel panel;
        private Timer timer;

        private String message;

        public ErrorMessage(Frame parent, boolean modal, String message) {
            super(parent, modal);
            this.message = message;
            initComponents();
        }

        private void initComponents() {
            setLayout(new BorderLayout());
            setTitle("     Serial IO error");
            panel = new MessagePanel();
            this.add("Center", panel);
            JButton exit = new JButton("EXIT");
            exit.addActionListener(this);
            this.add("East", exit);
            JButton local = new JButton("LOCAL CONTROL");
            local.addActionListener(this);
            this.add("West", local);
            setSize(800, 100);
            setLocation(50, 100);
            setResizable(false);
        }

        public void actionPerformed(ActionEvent ev) {
            // The buttons are told apart by their action command, which defaults to the button's
            // text.
            String label = ev.getActionCommand();
            if (label.equals("EXIT")) {
                setVisible(false);
                dispose();
                System.exit(-1);
            } else {
                setVisible(false);
                dispose();
            }
        }

        class TimeoutTask extends TimerTask {
            public void run() {
                setVisible(false);
                dispose();
                System.exit(-1);
            }
        }

        @SuppressWarnings("serial")
        private class MessagePanel extends JPanel {
            /**
             * Same drawing as the SerialIO dialog, but with a 16 pt font to suit this dialog's
             * lower height.
             */
            public void paint(Graphics g) {
                Dimension dim = this.getSize();
                g.setColor(Color.white);
                g.fillRect(0, 0, dim.width, dim.height);
                g.setColor(Color.black);
                g.drawRect(0, 0, dim.width - 1, dim.height - 1);
                g.drawRect(2, 2, dim.width - 5, dim.height - 5);
                g.setFont(new Font("Times New Roman", Font.BOLD, 16));
                g.setColor(Color.blue);
                g.drawString(message, 20, 50);
            }
        }
    }
}
