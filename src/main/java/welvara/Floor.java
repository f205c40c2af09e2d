package welvara;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class Floor extends JPanel {
//
//  The floor of the robot world
//
	public WelvaRa rs;					// reference to the MainFrame
	public static Color background = new Color(120,150,120);
	public static Color darkMagenta = new Color(170,0,200);
	public static Color darkGreen = new Color(0, 170, 0);
	public static Color weakGray = new Color(220, 220, 220);
	public static Color veryWeakGray = new Color(240, 240, 245);
	public static Color lightRed = new Color(255, 150, 150);
	public static Color weakRed = new Color(255, 220, 220);
	public static Color lightBlue = new Color(200,220,255);
	public static Color weakBlue = new Color(240, 240, 255);
	public static Color lightGreen = new Color(150,255,150);
	public static Color weakGreen = new Color(200, 255, 200);
	public static Color earthColor = new Color(100, 150, 220);
	/**
	 * Pixel margin on each side of the 10 by 10 world square.
	 */
	private int m = 10;							// the floor margin
	/**
	 * Set only in paint(), so Xp, Yp and Lp reduce to the margin before the first paint.
	 */
	private int w;								// width of the canvas
	public Robot car;				// the car on the canvas
	/**
	 * Starts true, matching the initial label of the Controls button.
	 */
	private boolean remoteControl = true;		// has control from the comport
	public Obstacle[] obstacles;				// the actual obstacles
	private int nObst;							// number of obstacles
	FloorLayouts layouts;					// the floor plans
	int chosenFloorLayout;						// selected floor layout

	public Floor(WelvaRa mainFrame) {
		rs = mainFrame;							// initialize reference to MainFrame
		setLayout(new BorderLayout());
//
//  Make floor layouts
//   
		chosenFloorLayout = 0;
		layouts = new FloorLayouts(this);
    	Vector p = layouts.getInitialPos(0);
		// The car must exist before selectFloorLayout(), which sets its start and resets it.
		car = new Robot(this, Color.red, p.X(), p.Y(), layouts.getInitialAngle(0));
		chosenFloorLayout = 0;		 
    	layouts.selectFloorLayout(chosenFloorLayout);
	}

	public int getNumbOfObstacles() { return nObst; }

	public void setNumbOfObstacles(int n) { nObst = n; }

	public void init() {
		repaint();		
	}

	public void reset() {
		layouts.selectFloorLayout(chosenFloorLayout);
		car.reset();
		repaint();
	}

	void setSelectedFloorLayout(int i) {
		chosenFloorLayout = i;
	}

	public void update() {
		// The car moves first so the controls show its new state.
		car.update();
		rs.control.update();							// call corresponding function in Controls
	}

	public void setRemoteControl(boolean c) {
		remoteControl = c;
		if (c)
			rs.setTitle("  Tank Simulator  "+"REMOTE CONTROL");
		else rs.setTitle("  Tank Simulator  "+"LOCAL CONTROL");
	}

	public boolean getRemoteControl() { return remoteControl; }

	public int Xp(double x) {				// corresponding X-coord of world coord x
		// Scales world 0..10 onto w-2m pixels; with w=520, Xp(5) = 250+10 = 260.
		return ((int) Math.round(x*(w-2*m)/10.0)+m);
	}

	public int Yp(double y) {				// corresponding Y-coord of world coord y
		// Flips y so world y grows upward: with w=520, Yp(0)=510 and Yp(10)=10.
		return (w-((int) Math.round(y*(w-2*m)/10.0))-m);
	}

	public int Lp(double l) {				// corresponding length of world length l
		return ((int) Math.round(l*(w-2*m)/10.0));
	}

	@Override
	public void paint(Graphics g) {			// call by JPanel with a graphics context
		Dimension dim = getSize();
		if (dim.width > dim.height)
			w = dim.height;					// The canvas is always square
		else
			w = dim.width;
		g.setColor(background);
		g.fillRect(0, 0, dim.width, dim.height);
		g.setColor(weakBlue);
		g.fillRect(Xp(0.0), Yp(10.0), Lp(10.0), Lp(10.0));
		// Obstacles are drawn first, so the car paints on top.
		for (int i = 0; i < nObst; i++) obstacles[i].draw(g);
		car.draw(g);						// call the car's draw() method
	}
}
