/*
 * Opens one serial port at 8 data bits, 1 stop bit and no parity, and presents it as a character
 * stream. Bytes arriving from the port are pushed by serialEvent into a ring buffer, which
 * charAvailable and getChar drain, while writeString sends text out directly. Each constructor
 * first settles on a port and a baud rate, possibly through the modal PortSelector dialog, which
 * writes its choice back via setSelectedPort and setBaud. Only then does it call openPort, so the
 * port opens with whatever the dialog left behind. Most failures show a modal ErrorMessage; a read
 * error in serialEvent is printed to standard output instead, and in every case the process then
 * ends with code -1.
 */
package welvara;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Registered in openPort as the event listener of its own port, so serialEvent is called by the
 * serial library's notification thread rather than by the code that reads characters.
 */
public class SerialIO implements SerialPortEventListener {
    /**
     * Scratch variable for the port enumeration loops; it is static, so all instances share it.
     */
    private static CommPortIdentifier portId;
    /**
     * The port that openPort opens: set by the constructors to the first or the matching serial
     * port, and replaced by setSelectedPort when the dialog is confirmed.
     */
    private static CommPortIdentifier saveportId;
    private static Enumeration portList;
    private InputStream is;
    private SerialPort thePort;
    /**
     * Passed to CommPortIdentifier.open as the owner name and used in the in-use message; it stays
     * empty unless the third constructor matched the name or the dialog's OK was pressed.
     */
    private String portName = "";
    private OutputStream os;
    /**
     * Filled only by the constructor paths that show the dialog; the capacity of 100 is a sizing
     * hint, not a limit.
     */
    private ArrayList<CommPortIdentifier> existingPortList;
    private int baud;
    /**
     * validBaud and baudString must list the same rates in the same order, and nBauds must not
     * exceed their length, because PortSelector maps a combo index straight into validBaud.
     */
    static final int[] validBaud =
    { 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
    static final int nBauds = 7;
    static final String[] baudString =
    { "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
    private SerialBuffer buffer;

    /**
     * Lists every serial port and exits if there is none; otherwise it defaults to 9600 baud and
     * the first port, lets the user change both in the modal dialog, and then opens the port.
     */
    SerialIO() {
        // Add all existing ports to list

        String errMess;

        existingPortList = new ArrayList<CommPortIdentifier>(100);
        buffer = new SerialBuffer();
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            // Only PORT_SERIAL identifiers are kept, so parallel and other port types never reach
            // the dialog.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                existingPortList.add(portId);
            }
        }
        // If no ports exist, display error message and exit.
        if (existingPortList.isEmpty()) {
            errMess = "No serial port on this machine.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            // The dialog is modal, so this exit runs only after EXIT is pressed or the 30 second
            // timeout closes the message.
            System.exit(-1);
        }
        // Set default baudrate and select first port from list.
        else {
            baud = 9600;
            // Only the dialog's OK replaces this default, so closing the dialog any other way
            // opens the first port with portName still empty.
            saveportId = existingPortList.get(0);
            // Display dialog box to allow user to change port and
            // baudrate if desired
            PortSelector portselector =
                    new PortSelector(new JFrame(), true, this,
                            existingPortList, 0);
            // Blocks here because the dialog is modal; OK stores the chosen port and baud in this
            // object before openPort reads them.
            portselector.setVisible(true);
        }
        openPort();
    }

    /**
     * Behaves like the no-argument constructor, except that the requested rate is kept when
     * validBaud accepts it (115200 stays 115200) and otherwise becomes 9600 (1000 becomes 9600).
     */
    SerialIO(int baud) {
        // Add all existing ports to list
        String errMess;

        existingPortList = new ArrayList<CommPortIdentifier>(100);
        buffer = new SerialBuffer();
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                existingPortList.add(portId);
            }
        }
        // If no ports exist, display error message and exit.
        if (existingPortList.isEmpty()) {
            errMess = "No serial port on this machine.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            System.exit(-1);
        }
        // Set default baudrate and select first port from list.
        else {
            if (validBaud(baud)) {
                this.baud = baud;
            } else {
                this.baud = 9600;
            }
            saveportId = existingPortList.get(0);

            // Display dialog box to allow user to change port and baudrate
            // if desired
            PortSelector portselector =
                    new PortSelector(new JFrame(), true, this,
                            existingPortList, 0);
            portselector.setVisible(true);
        }
        openPort();
    }

    /**
     * Opens the named port directly, with no dialog, when the rate is valid and a serial port of
     * exactly that name exists. Otherwise it builds the full list and shows the dialog with that
     * port preselected if it exists, or the first port if not.
     */
    SerialIO(String portName, int baud) {
        boolean portFound = false;
        // Check if the given combination of portname and baudrate is
        // valid.
        // If not, guide the user to choose a valid combination.
        buffer = new SerialBuffer();
        if (validBaud(baud)) {
            this.baud = baud;
            portList = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    // The comparison is exact and case-sensitive, and a null portName simply never
                    // matches.
                    if (portId.getName().equals(portName)) {
                        saveportId = portId;
                        this.portName = portName;
                        portFound = true;
                    }
                }
            }
        }
        // Also reached when the rate is invalid, because the search above then never ran and
        // portFound is still false.
        if (!portFound) {
            if (validBaud(baud)) {
                this.baud = baud;
            } else {
                this.baud = 9600;
            }
            // index counts serial ports only, so it matches the positions in existingPortList and
            // in the dialog's combo; if the named port is the third serial port found, portIndex
            // is 2.
            int portIndex = 0;
            existingPortList = new ArrayList<CommPortIdentifier>(100);
            portList = CommPortIdentifier.getPortIdentifiers();
            int index = 0;
            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    existingPortList.add(portId);
                    if (portId.getName().equals(portName)) {
                        portIndex = index;
                        portFound = true;
                    }
                    index++;
                }
            }
            // If no ports exist, display error message and exit.
            if (existingPortList.isEmpty()) {
                ErrorMessage message =
                        new ErrorMessage(new JFrame(), true, "No serial port on this machine.");
                message.setVisible(true);
                System.exit(-1);
            }
            // The dialog preselects portIndex, but only OK copies that choice; until then the port
            // to open is the first one in the list.
            saveportId = existingPortList.get(0);
            // Display dialog box to allow user to change port and
            // baudrate if desired
            PortSelector portselector =
                    new PortSelector(new JFrame(), true, this,
                            existingPortList, portIndex);
            portselector.setVisible(true);
        }
        openPort();
    }

    /**
     * Opens saveportId, waiting up to 10000 ms for it to become free, then registers this object
     * for events, sets 8N1 at the chosen baud and fetches both streams. Each failure shows a
     * message and exits, so on return thePort, is and os are all set.
     */
    private void openPort() {
        String errMess;

        // open serial port
        try {
            thePort =
                    (SerialPort) saveportId.open(portName, 10000);
        } catch (PortInUseException e) {
            errMess = "Port ".concat(portName).concat(
                    " already in use. \n Close the application"
                            + " which uses it, start again.");
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            System.exit(-1);
        }
        try {
            thePort.addEventListener(this);
        } catch (TooManyListenersException e) {
            errMess = "Unknown error.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            System.exit(-1);
        }
        // activate the DATA_AVAILABLE notifier
        thePort.notifyOnDataAvailable(true);
        try {
            // set port parameters
            thePort.setSerialPortParams(baud,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            errMess = "Unknown error.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            System.exit(-1);
        }
        // Open the input and output streams for the connection. If they
        // won't open, show an error and exit.
        try {
            is = thePort.getInputStream();
        } catch (IOException e) {
            errMess = "Can't open input stream: write-only";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            is = null;
            System.exit(-1);
        }
        try {
            os = thePort.getOutputStream();
        } catch (IOException e) {
            errMess = "Can't open input stream.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            os = null;
            System.exit(-1);
        }
    }

    /**
     * Linear scan over the first nBauds entries; only an exact match counts, so 9601 is rejected.
     */
    private boolean validBaud(int baud) {
        for (int i = 0; i < nBauds; i++) {
            if (baud == validBaud[i]) {
                return true;
            }
        }
        return false;
    }

    private int getBaud() {
        return baud;
    }

    private void setBaud(int baud) {
        this.baud = baud;
    }

    /**
     * Called by the dialog's OK; it keeps the identifier and its name in step.
     */
    private void setSelectedPort(CommPortIdentifier port) {
        saveportId = port;
        portName = port.getName();
    }

    public void writeChar(char c) {
        // Convert to string, and send to serial write string
        writeString(Character.toString(c));
    }

    /**
     * Writes the whole string in one call. A char above 255 has no single byte in ISO-8859-1, so
     * getBytes sends the replacement byte '?' in its place.
     */
    public void writeString(String s) {
        // The string is converted to bytes and written bytewise to
        // the output stream
        String errMess;

        try {
            // ISO-8859-1 maps each char 0..255 to one byte, as serialEvent maps each byte to a char.
            os.write(s.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            errMess = "Error writing to port.";
            ErrorMessage message =
                    new ErrorMessage(new JFrame(), true, errMess);
            message.setVisible(true);
            System.exit(-1);
        }
    }

    // Method to test if a char is available from the stream
    public boolean charAvailable() {
        return buffer.available();
    }

    // Method to read the next available character from the stream
    public char getChar() {
        // Returns 0 when the buffer is empty, which a caller cannot tell apart from a received NUL
        // byte; callers needing that distinction check charAvailable first.
        if (charAvailable()) {
            return buffer.get();
        } else {
            return 0;
        }
    }

    /**
     * Called for each event enabled on the port. Only DATA_AVAILABLE moves data; line-status and
     * error events are ignored.
     */
    public void serialEvent(SerialPortEvent event) {
        int c;

        switch (event.getEventType()) {
        case SerialPortEvent.BI:
        case SerialPortEvent.CD:
        case SerialPortEvent.CTS:
        case SerialPortEvent.DSR:
        case SerialPortEvent.FE:
        case SerialPortEvent.OE:
        case SerialPortEvent.PE:
        case SerialPortEvent.RI:
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            break;
        case SerialPortEvent.DATA_AVAILABLE:
            // The only interesting event!!
            while (true) // True for as long as we don't run
                         // into trouble.
            {
                try {
                    // read yields 0..255 for each byte, or -1 when nothing more is readable, which
                    // ends the drain. Each byte becomes the char of the same value, and bytes that
                    // arrive while the buffer is full are silently lost in put.
                    c = is.read();
                    if (c == -1) {
                        break;
                    }
                    buffer.put((char) c);
                } catch (IOException e) {
                    System.out.println("Error reading from port port");
                    System.out.println(e.toString());
                    System.exit(-1);
                }
            }
            break;
        default:
            break;
        }
    }

    // Create a class that allows the storage of chars
    private class SerialBuffer {
        /**
         * Fixed-size ring buffer: inPt is the next write slot, outPt the next read slot, and
         * nBytes the count between them, so nBytes equal to size means full and 0 means empty.
         */
        private char[] buffer;
        private int size;
        private int inPt, outPt, nBytes;

        /**
         * Default capacity of 1024 chars.
         */
        protected SerialBuffer() {
            this(1024);
        }

        protected SerialBuffer(int size) {
            this.size = size;
            buffer = new char[size];
            clear();
        }

        private void clear() {
            nBytes = 0;
            outPt = 0;
            inPt = 0;
        }

        /**
         * All three accessors are synchronized because put runs on the serial event thread, while
         * available and get run on whichever thread polls charAvailable and getChar.
         */
        protected synchronized boolean available() {
            return nBytes > 0;
        }

        protected synchronized void put(char c) {
            // When the buffer is full, the new char is discarded and the oldest unread data is
            // kept; with size 1024 and 1024 chars queued, the next put has no effect.
            if (nBytes < size) {
                buffer[inPt] = c;
                nBytes++;
                // Wraps the write index: with size 1024, after slot 1023 is written, inPt returns
                // to 0.
                if (inPt < (size - 1)) {
                    inPt++;
                } else {
                    inPt = 0;
                }
            }
        }

        protected synchronized char get() {
            char c = 0;
            // An empty buffer yields 0, which is the same value getChar returns when empty.
            if (nBytes > 0) {
                c = buffer[outPt];
                nBytes--;
                if (outPt < (size - 1)) {
                    outPt++;
                } else {
                    outPt = 0;
                }
            } // end of if
            return c;
        }
    }

    /**
     * Modal error dialog that closes on EXIT or after 30 seconds. It only hides and disposes
     * itself; every caller in this class exits the process once setVisible returns.
     */
    private class ErrorMessage extends JDialog implements ActionListener {
        private MessagePanel panel;

        /** timer is used by the dialog box (timeoutTask) */
        private Timer timer;

        /** TimeoutTask closes the dialog box after a delay */
        private TimeoutTask timeout;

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
            this.add("South", exit);
            setSize(800, 200);
            setLocation(100, 200);
            setResizable(false);
            timeout = new TimeoutTask();
            timer = new Timer();
            // One-shot delay of 30000 ms. TimeoutTask runs on the Timer's own thread and closes
            // the dialog, which lets the blocked setVisible call return.
            timer.schedule(timeout, 30000);
        }

        public void actionPerformed(ActionEvent ev) {
            setVisible(false);
            dispose();
        }

        class TimeoutTask extends TimerTask {
            public void run() {
                setVisible(false);
                dispose();
            }
        }

        @SuppressWarnings("serial")
        private class MessagePanel extends JPanel {
            /**
             * Paints the whole panel itself: a white fill, two black border rectangles 2 pixels
             * apart, and the message in 20 pt bold blue with its baseline at (20, 50).
             */
            public void paint(Graphics g) {
                Dimension dim = this.getSize();
                g.setColor(Color.white);
                g.fillRect(0, 0, dim.width, dim.height);
                g.setColor(Color.black);
                g.drawRect(0, 0, dim.width - 1, dim.height - 1);
                g.drawRect(2, 2, dim.width - 5, dim.height - 5);
                g.setFont(new Font("Times New Roman", Font.BOLD, 20));
                g.setColor(Color.blue);
                g.drawString(message, 20, 50);
            }
        }
    }

    /**
     * Modal dialog with a port combo, a baud combo and an OK button in a 3-by-2 grid. It keeps its
     * own chosenPort and baud and copies them into the SerialIO only when OK is pressed.
     */
    private class PortSelector extends JDialog implements ActionListener, ItemListener {
        SerialIO sio;
        private ArrayList<CommPortIdentifier> portlist;
        private JComboBox selectPort;
        private JComboBox selectBaud;
        CommPortIdentifier chosenPort;
        private int baud;

        public PortSelector(Frame parent, boolean modal,
                SerialIO sio,
                ArrayList<CommPortIdentifier> portlist,
                int index) {
            super(parent, modal);
            this.sio = sio;
            this.portlist = portlist;
            // Starts from the rate the constructor has already stored, so the baud combo opens
            // with that rate preselected.
            baud = sio.getBaud();
            setLayout(new GridLayout(3, 2, 6, 6));
            setTitle(" Select Port and baudrate");
            // index must lie within portlist; the constructors pass 0 or a position found in a
            // non-empty list.
            chosenPort = portlist.get(index);

            add(new JLabel("Select port ", SwingConstants.RIGHT));
            selectPort = new JComboBox();
            for (int i = 0; i < portlist.size(); i++) {
                // Names are added in list order, so a combo index equals a portlist index.
                selectPort.addItem(portlist.get(i).getName());
            }
            selectPort.setBackground(Color.white);
            // Selected before the listener is attached, so this preselection does not trigger
            // itemStateChanged.
            selectPort.setSelectedIndex(index);
            selectPort.addItemListener(this);
            add(selectPort);

            add(new JLabel("Set baudrate ", SwingConstants.RIGHT));
            selectBaud = new JComboBox();
            for (int i = 0; i < nBauds; i++) {
                selectBaud.addItem(baudString[i]);
            }
            selectBaud.setBackground(Color.white);
            selectBaud.setSelectedIndex(getBaudIndex(baud));
            selectBaud.addItemListener(this);
            add(selectBaud);

            add(new JLabel(" ", SwingConstants.RIGHT));
            JButton exit = new JButton("OK");
            exit.addActionListener(this);
            add(exit);
            setSize(200, 120);
            setLocation(100, 200);
            setResizable(false);
        }

        private int getBaudIndex(int baud) {
            for (int i = 0; i < nBauds; i++) {
                if (baud == validBaud[i]) {
                    return i;
                }
            }
            return 2; // default set to 9600
        }

        public void actionPerformed(ActionEvent ev) {
            sio.setSelectedPort(chosenPort);
            sio.setBaud(baud);
            setVisible(false);
            dispose();
        }

        public void itemStateChanged(ItemEvent ev) {
            // Reads both combos on any change, so chosenPort and baud always match what is shown;
            // the baud index maps directly into validBaud, so index 6 gives 115200.
            chosenPort = portlist.get(selectPort.getSelectedIndex());
            baud = validBaud[selectBaud.getSelectedIndex()];
        }
    }
}
