package welvara;

import java.awt.Choice;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

/**
 * Listens to its own buttons and the layout Choice; slider changes arrive through the adapter
 * classes.
 */
class Controls extends JPanel implements ActionListener, ItemListener {
//
//  The controls window
//
	public WelvaRa rs;				// reference to the MainFrame
	private Choice floorlayout;					// the Choice object
	private JButton reset;						// the RESET button
	private String RESET = "RESET";
	private JButton control;						// the CONTROL button
	/**
	 * Labels name the action, not the state: REMOTE is shown while in remote mode and switches to
	 * local. actionPerformed dispatches on this text, so the labels must stay distinct.
	 */
	private String REMOTE = "SET  LOCAL CONTROL";
	private String LOCAL = "SET  REMOTE CONTROL";
	private JButton radar;						// the RADAR button
	private String START = " RADAR PING ";
	/**
	 * BLANK matches no branch in actionPerformed, so the radar button does nothing in remote mode.
	 */
	private String BLANK = " DISABLED ";
	public JSlider swingSlider;					// the Swing slider
	private TitledBorder swingBorder;
	public JSlider speedSlider;					// the Speed slider
	private TitledBorder speedBorder;
	public JSlider radarSlider;					// the Radar slider
	private TitledBorder radarBorder;
	private JTextField showSpeed;				// the speed field
	private JTextField showHeading;				// the heading field
	private JTextField showPosition;			// the position field
	private JTextField showRadarDist;			// the radarDist field
	private JTextField showTime;				// the time field

	public Controls(WelvaRa rs) {
    	this.rs = rs;							// initialize reference to MainFrame
    	setBackground(Floor.background);
    	// Twelve rows hold exactly the twelve components added below.
    	setLayout(new GridLayout(12,1,10,10));	// controls stacked in a 12*1 grid
//
//  Choice object for floor layout
//   
		floorlayout = new Choice();
		floorlayout.setFont(new Font("Times New Roman", Font.PLAIN, 16));
    	for (int i=0; i < FloorLayouts.numberOfLayouts; i++)
    		floorlayout.addItem("Choose floor layout # "+Integer.toString(i));
		floorlayout.addItemListener(this);
		add(floorlayout);
//
//  RESET button
//   
		reset = new JButton(RESET);
		reset.setFont(new Font("Times New Roman", Font.BOLD, 12));
		reset.addActionListener(this);
		add(reset);
//
//  Change CONTROL button
//   
		control = new JButton(REMOTE);
		control.setFont(new Font("Times New Roman", Font.BOLD, 12));
		control.addActionListener(this);
		add(control);
//
//  Radar MEASURE button
//   
		radar = new JButton(START);
		radar.setFont(new Font("Times New Roman", Font.BOLD, 12));
		radar.addActionListener(this);
		add(radar);
//
//  The swing slider
//
		swingBorder = new TitledBorder(" Swing ");
		// Steps -10..10 map to swing -1.0..1.0 by dividing by 10.
		swingSlider = new JSlider(-10, 10, 0);
		swingSlider.setMinorTickSpacing(1);
	    swingSlider.setMajorTickSpacing(5);
	    swingSlider.setBackground(Floor.weakBlue);
	    swingSlider.setBorder(swingBorder);
	    swingSlider.setPaintTicks(true);
	    swingSlider.setSnapToTicks(true);
		swingSlider.addChangeListener(new SwingChangeAdapter(this));
		add(swingSlider);
//
//  The speed slider
//
		speedBorder = new TitledBorder(" Speed ");
		speedSlider = new JSlider(-10, 10, 0);
		speedSlider.setMinorTickSpacing(1);
	    speedSlider.setMajorTickSpacing(5);
	    speedSlider.setBackground(Floor.weakBlue);
	    speedSlider.setBorder(speedBorder);
	    speedSlider.setPaintTicks(true);
	    speedSlider.setSnapToTicks(true);
		speedSlider.addChangeListener(new SpeedChangeAdapter(this));
		add(speedSlider);
//
//  The radar slider
//
		radarBorder = new TitledBorder(" Radar direction ");
		// Degrees -180..180; radarChanged shifts negatives into 0..360.
		radarSlider = new JSlider(-180, 180, 0);
		radarSlider.setMinorTickSpacing(10);
	    radarSlider.setMajorTickSpacing(90);
	    radarSlider.setBackground(Floor.weakBlue);
	    radarSlider.setBorder(radarBorder);
	    radarSlider.setPaintTicks(true);
	    radarSlider.setSnapToTicks(true);
		radarSlider.addChangeListener(new RadarChangeAdapter(this));
		add(radarSlider);
//
//  The speed field etc
//
		showSpeed = new JTextField(" ",10);
    	showSpeed.setBackground(Floor.weakBlue);
    	showSpeed.setHorizontalAlignment(JTextField.CENTER);
		showSpeed.setFont(new Font("Times New Roman", Font.BOLD, 16));
		add(showSpeed);
		showHeading  = new JTextField(" ",10);
    	showHeading.setBackground(Floor.weakBlue);
    	showHeading.setHorizontalAlignment(JTextField.CENTER);
		showHeading.setFont(new Font("Times New Roman", Font.BOLD, 16));
    	add(showHeading);
		showPosition = new JTextField(" ",10);
    	showPosition.setBackground(Floor.weakBlue);
    	showPosition.setHorizontalAlignment(JTextField.CENTER);
		showPosition.setFont(new Font("Times New Roman", Font.BOLD, 16));
		add(showPosition);
		showRadarDist  = new JTextField(" ",10);
    	showRadarDist.setBackground(Floor.weakBlue);
    	showRadarDist.setHorizontalAlignment(JTextField.CENTER);
		showRadarDist.setFont(new Font("Times New Roman", Font.BOLD, 16));
    	add(showRadarDist);
		showTime = new JTextField(" ",10);
    	showTime.setBackground(Floor.weakBlue);
    	showTime.setHorizontalAlignment(JTextField.CENTER);
		showTime.setFont(new Font("Times New Roman", Font.BOLD, 16));
		add(showTime);
	}

	public void reset() {
//
//  Reset car and sliders (not for time)
//
		rs.floor.car.reset();
		// In remote mode the ping button is disabled by its BLANK label.
		if (rs.floor.getRemoteControl())
			radar.setText(BLANK);
		else
			radar.setText(START);
		swingSlider.setValue(0);
		speedSlider.setValue(0);
		radarSlider.setValue(0);
	}

	private void setBorderTexts() {
    	int prosent;
    	double s;
	    NumberFormat nfd = NumberFormat.getInstance(Locale.ENGLISH);
	    nfd.setMaximumFractionDigits(0);
	    nfd.setMinimumFractionDigits(0);
//
//  Formatted output for the swing bar
//
		s = rs.floor.car.getSwing();
	    // Casting truncates toward zero, so -0.257 gives "25% left" and anything under 1% shows
	    // neutral.
	    prosent = (int)(s*100.0);
	    if (prosent < 0)
			swingBorder.setTitle(" Swing:  "+nfd.format(-prosent)+"% left ");
		else if (prosent == 0)
			swingBorder.setTitle(" Swing:  neutral");
		else
			swingBorder.setTitle(" Swing:  "+nfd.format(prosent)+"% right");
//
//  Formatted output fore speed bar
//
		s = rs.floor.car.getSpeed();
	    prosent = (int)(s*100.0);
	    if (prosent < 0) 
			speedBorder.setTitle(" Throttle:  "+nfd.format(-prosent)+"% backwards ");
		else if (prosent == 0)
			speedBorder.setTitle(" Throttle:  stopped ");
		else
			speedBorder.setTitle(" Throttle:  "+nfd.format(prosent)+"% forward ");
//
//  Formatted output for radarbar
//
		radarBorder.setTitle(" Radar direction:  "+nfd.format(rs.floor.car.getRadarDirection())+" degrees ");
	}

	public void update() {
//
//  Update sliders (during simulation)
//
		if (rs.floor.getRemoteControl()) {
			// setValue fires the change listeners, but they do nothing in remote mode, so nothing
			// is written back to the car. A swing of 0.37 shows as step 3, a radar direction of
			// 270 as -90.
			swingSlider.setValue((int)(rs.floor.car.getSwing()*10.0));
			speedSlider.setValue((int)(rs.floor.car.getSpeed()*10.0));
			radarSlider.setValue((rs.floor.car.getRadarDirection()+180)%360-180);
		}
	    setBorderTexts();
		if (rs.floor.getRemoteControl()) {
			swingSlider.repaint();
			speedSlider.repaint();
			radarSlider.repaint();
		}
	    NumberFormat nfd0 = NumberFormat.getInstance(Locale.ENGLISH);
	    nfd0.setMaximumFractionDigits(0);
	    nfd0.setMinimumFractionDigits(0);
	    NumberFormat nfd1 = NumberFormat.getInstance(Locale.ENGLISH);
	    nfd1.setMaximumFractionDigits(1);
	    nfd1.setMinimumFractionDigits(1);
	    NumberFormat nfd2 = NumberFormat.getInstance(Locale.ENGLISH);
	    nfd2.setMaximumFractionDigits(2);
	    nfd2.setMinimumFractionDigits(2);
		showSpeed.setText("Speed:   "+nfd1.format(rs.floor.car.getSpeed())+" m/s ");
		showHeading.setText("Heading:   "+nfd0.format(rs.floor.car.getCompassHeading())+" degrees ");
		showPosition.setText("Position  X: "+nfd2.format(rs.floor.car.getPos().X())+"  Y: "+nfd2.format(rs.floor.car.getPos().Y()));
		// A distance of exactly 0.0 is shown as no reading.
		if (rs.floor.car.getRadarDist() == 0.0)
			showRadarDist.setText("Radar distance: NA "); 
		else
			showRadarDist.setText("Radar distance:  "+nfd2.format(rs.floor.car.getRadarDist())+" metres "); 
		// Divided by 100 to show seconds, e.g. 1234 shows 12.3.
		double time = rs.getTime()/100.0;
		// Once Home is reached, the label switches to "Time home".
		if (rs.floor.car.isHome())
			showTime.setText("Time home : "+nfd1.format(time)+" seconds "); 
		else
			showTime.setText("Time: "+nfd1.format(time)+" seconds ");
	}

	public void setRemote() {
//
//  Set remote control mode
//
		control.setText(REMOTE);		// change the control button text
		// The flag is set before reset() so reset() picks the BLANK radar label.
		rs.floor.setRemoteControl(true);		// inform the Floor object
		reset();						// reset the car
		// Sends "?", its checksum and a carriage return, three chars in all.
		String send = Checksum.add("?", 1);
		rs.getComport().writeString(send);
	}

	public void setLocal() {
//
//  Set local control mode
//
		control.setText(LOCAL);			// change the control button text
		radar.setText(START);			// reset the radar button text
		// Cleared before the sliders move, so their listeners now act. A changed value writes the
		// truncated step back to the car, e.g. swing 0.37 becomes 0.3.
		rs.floor.setRemoteControl(false);	// inform the Floor object
		swingSlider.setValue((int)(rs.floor.car.getSwing()*10.0));
		speedSlider.setValue((int)(rs.floor.car.getSpeed()*10.0));
		radarSlider.setValue((rs.floor.car.getRadarDirection()+180)%360-180);
	}

	public void actionPerformed(ActionEvent ev)  {
//
//  Respond to button actions
//
		String label = ev.getActionCommand();			// act on button labels
//
//  CONTROL button
//  
		if (label.equals(LOCAL)) {
			// Switching to remote needs a connected port; otherwise the press is ignored.
			if (rs.getConnected())
				setRemote();
		}
//
//  CONTROL button
//        
		else if (label.equals(REMOTE))
			setLocal();
//
//  RESET button
//
		else if (label.equals(RESET)) {
			reset();
			// The reset is also sent over the port, but only in remote mode.
			if (rs.floor.getRemoteControl()) {
				String send = Checksum.add("?", 1);
				rs.getComport().writeString(send);
			}
		}
//
//  RADAR PING button
//
		else if (label.equals(START)) {
			// Pings are simulated only in local mode.
			if (!rs.floor.getRemoteControl())
				rs.floor.car.radarPing(rs.floor.car.getRadarDirection());
		}
	}

	public void swingChanged(ChangeEvent e) {
//
//  Adjust car swing and update swing border
//
		if (!rs.floor.getRemoteControl()) {
			rs.floor.car.setSwing(swingSlider.getValue()/10.0);
			setBorderTexts();
			swingSlider.repaint();
		}
	}
    
	public void speedChanged(ChangeEvent e) {
//
//  Adjust car speed and update speed border
//
		if (!rs.floor.getRemoteControl()) {
			rs.floor.car.setSpeed(speedSlider.getValue()/10.0);
			setBorderTexts();
			speedSlider.repaint();
		}
	}
    
	public void radarChanged(ChangeEvent e) {
//
//  Adjust car radar direction and update radar border
//
		if (!rs.floor.getRemoteControl()) {
	 		int d = radarSlider.getValue();		// -180 <= d <= 180
	 		// Maps -180..-1 into 180..359, e.g. -90 becomes 270; 0..180 pass unchanged.
	 		if (d < 0) d = d+360;
			rs.floor.car.setRadarDirection(d);
			setBorderTexts();
			radarSlider.repaint();
		}
	}
    
	public void itemStateChanged(ItemEvent e) {
//
//  Select floor layout #___
//
		rs.floor.setSelectedFloorLayout(floorlayout.getSelectedIndex());
		rs.reset();
		if (rs.floor.getRemoteControl()) {
			// In remote mode the new layout's reset is also sent over the port.
			String send = Checksum.add("?", 1);
			rs.getComport().writeString(send);
		}
	}
}
