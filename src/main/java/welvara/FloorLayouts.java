/*
 * Holds four fixed floor plans and installs one of them into the Floor on request. The constructor
 * builds every plan up front as a FloorLayout holding a start position, a start angle and an
 * obstacle array. selectFloorLayout later copies the chosen plan's obstacles into the Floor's
 * shared obstacles array and count, gives the car the plan's start pose, then resets the car.
 * Floor's constructor reads plan 0's start pose through the two getters to create its car before
 * it calls selectFloorLayout, which needs floor.car to exist.
 */
package welvara;

import java.awt.Color;

class FloorLayouts {
//
//  Array of floor layouts
//
	private Floor floor;
	/**
	 * Controls adds one menu entry for each index from 0 to this count minus one, while the
	 * constructor fills only indices 0 to 3, so the two must stay equal.
	 */
	public static int numberOfLayouts = 4;
	private FloorLayout[] layout;

	public FloorLayouts(Floor f) {
		floor = f;
		layout = new FloorLayout[numberOfLayouts];
		// The count given to each FloorLayout must match the obstacle slots filled below, because
		// Floor.paint draws every entry up to that count and an unfilled slot stays null.
		// Positions are in the same world units that Floor scales from its 10 by 10 square.
		layout[0] = new FloorLayout(floor, 9);
		layout[0].initial_position = new Vector(9.5, 0.5);
		layout[0].initial_angle = 0.5*Math.PI;
		// In every plan, entries 0 to 3 are the same four border walls. The inner walls differ per
		// plan, and the magenta Home area is always the last entry.
		layout[0].obstacle[0] = new Obstacle(floor, new Vector(5.00, 0.05), 10.0, 0.1, Color.blue, "South wall");
		layout[0].obstacle[1] = new Obstacle(floor, new Vector(5.00, 9.95), 10.0, 0.1, Color.blue, "North wall");
		layout[0].obstacle[2] = new Obstacle(floor, new Vector(0.05, 5.00), 0.1, 9.8, Color.blue, "West wall");
		layout[0].obstacle[3] = new Obstacle(floor, new Vector(9.95, 5.00), 0.1, 9.8, Color.blue, "East wall");
		layout[0].obstacle[4] = new Obstacle(floor, new Vector(8.00, 4.50), 0.1, 8.5, Color.blue, "wall");
		layout[0].obstacle[5] = new Obstacle(floor, new Vector(6.00, 5.50), 0.1, 8.5, Color.blue, "wall");
		layout[0].obstacle[6] = new Obstacle(floor, new Vector(4.00, 4.50), 0.1, 8.5, Color.blue, "wall");
		layout[0].obstacle[7] = new Obstacle(floor, new Vector(2.00, 5.50), 0.1, 8.5, Color.blue, "wall");
		layout[0].obstacle[8] = new Obstacle(floor, new Vector(1.05, 9.45), 1.8, 0.8, Color.magenta, "Home");
		layout[1] = new FloorLayout(floor, 11);
		layout[1].initial_position = new Vector(9.0, 1.0);
		layout[1].initial_angle = 0.5*Math.PI;
		layout[1].obstacle[0] = new Obstacle(floor, new Vector(5.00, 0.05), 10.0, 0.1, Color.blue, "South wall");
		layout[1].obstacle[1] = new Obstacle(floor, new Vector(5.00, 9.95), 10.0, 0.1, Color.blue, "North wall");
		layout[1].obstacle[2] = new Obstacle(floor, new Vector(0.05, 5.00), 0.1, 9.8, Color.blue, "West wall");
		layout[1].obstacle[3] = new Obstacle(floor, new Vector(9.95, 5.00), 0.1, 9.8, Color.blue, "East wall");
		layout[1].obstacle[4] = new Obstacle(floor, new Vector(8.00, 2.00), 0.1, 4.0, Color.blue, "Wall 1");
		layout[1].obstacle[5] = new Obstacle(floor, new Vector(8.00, 8.00), 0.1, 4.0, Color.blue, "Wall 2");
		layout[1].obstacle[6] = new Obstacle(floor, new Vector(6.00, 4.00), 0.1, 8.0, Color.blue, "Wall 3");
		layout[1].obstacle[7] = new Obstacle(floor, new Vector(4.00, 2.00), 0.1, 4.0, Color.blue, "Wall 4");
		layout[1].obstacle[8] = new Obstacle(floor, new Vector(4.00, 8.00), 0.1, 4.0, Color.blue, "Wall 5");
		layout[1].obstacle[9] = new Obstacle(floor, new Vector(2.00, 6.00), 0.1, 8.0, Color.blue, "Wall 6");
		layout[1].obstacle[10] = new Obstacle(floor, new Vector(1.05, 9.45), 1.8, 0.8, Color.magenta, "Home");
		layout[2] = new FloorLayout(floor, 14);
		layout[2].initial_position = new Vector(9.0, 1.0);
		layout[2].initial_angle = 0.5*Math.PI;
		layout[2].obstacle[0] = new Obstacle(floor, new Vector(5.00, 0.05), 10.0, 0.1, Color.blue, "South wall");
		layout[2].obstacle[1] = new Obstacle(floor, new Vector(5.00, 9.95), 10.0, 0.1, Color.blue, "North wall");
		layout[2].obstacle[2] = new Obstacle(floor, new Vector(0.05, 5.00), 0.1, 9.8, Color.blue, "West wall");
		layout[2].obstacle[3] = new Obstacle(floor, new Vector(9.95, 5.00), 0.1, 9.8, Color.blue, "East wall");
		layout[2].obstacle[4] = new Obstacle(floor, new Vector(8.00, 1.00), 0.1, 2.0, Color.blue, "Wall 1");
		layout[2].obstacle[5] = new Obstacle(floor, new Vector(8.00, 5.00), 0.1, 2.0, Color.blue, "Wall 1");
		layout[2].obstacle[6] = new Obstacle(floor, new Vector(8.00, 9.00), 0.1, 2.0, Color.blue, "Wall 2");
		layout[2].obstacle[7] = new Obstacle(floor, new Vector(7.00, 5.95), 2.0, 0.1, Color.blue, "Wall 2");
		layout[2].obstacle[8] = new Obstacle(floor, new Vector(6.00, 4.00), 0.1, 8.0, Color.blue, "Wall 3");
		layout[2].obstacle[9] = new Obstacle(floor, new Vector(4.00, 4.00), 0.1, 4.0, Color.blue, "Wall 4");
		layout[2].obstacle[10] = new Obstacle(floor, new Vector(4.00, 9.00), 0.1, 2.0, Color.blue, "Wall 5");
		layout[2].obstacle[11] = new Obstacle(floor, new Vector(3.00, 4.00), 2.0, 0.1, Color.blue, "Wall 2");
		layout[2].obstacle[12] = new Obstacle(floor, new Vector(2.00, 6.00), 0.1, 8.0, Color.blue, "Wall 6");
		layout[2].obstacle[13] = new Obstacle(floor, new Vector(1.05, 9.45), 1.8, 0.8, Color.magenta, "Home");
		layout[3] = new FloorLayout(floor, 14);
		layout[3].initial_position = new Vector(9.0, 1.0);
		layout[3].initial_angle = 0.5*Math.PI;
		layout[3].obstacle[0] = new Obstacle(floor, new Vector(5.00, 0.05), 10.0, 0.1, Color.blue, "South wall");
		layout[3].obstacle[1] = new Obstacle(floor, new Vector(5.00, 9.95), 10.0, 0.1, Color.blue, "North wall");
		layout[3].obstacle[2] = new Obstacle(floor, new Vector(0.05, 5.00), 0.1, 9.8, Color.blue, "West wall");
		layout[3].obstacle[3] = new Obstacle(floor, new Vector(9.95, 5.00), 0.1, 9.8, Color.blue, "East wall");
		layout[3].obstacle[4] = new Obstacle(floor, new Vector(8.00, 1.00), 0.1, 2.0, Color.blue, "Wall 1");
		layout[3].obstacle[5] = new Obstacle(floor, new Vector(8.00, 5.00), 0.1, 2.0, Color.blue, "Wall 1");
		layout[3].obstacle[6] = new Obstacle(floor, new Vector(8.00, 9.00), 0.1, 2.0, Color.blue, "Wall 2");
		layout[3].obstacle[7] = new Obstacle(floor, new Vector(6.00, 5.95), 4.0, 0.1, Color.blue, "Wall 2");
		layout[3].obstacle[8] = new Obstacle(floor, new Vector(6.00, 5.00), 0.1, 6.0, Color.blue, "Wall 3");
		layout[3].obstacle[9] = new Obstacle(floor, new Vector(4.00, 1.00), 0.1, 2.0, Color.blue, "Wall 4");
		layout[3].obstacle[10] = new Obstacle(floor, new Vector(4.00, 7.00), 0.1, 6.0, Color.blue, "Wall 5");
		layout[3].obstacle[11] = new Obstacle(floor, new Vector(2.00, 3.00), 0.1, 6.0, Color.blue, "Wall 6");
		layout[3].obstacle[12] = new Obstacle(floor, new Vector(2.00, 9.00), 0.1, 2.0, Color.blue, "Wall 6");
		layout[3].obstacle[13] = new Obstacle(floor, new Vector(1.05, 9.45), 1.8, 0.8, Color.magenta, "Home");
	}

	/**
	 * layoutNum comes from the Choice index or from the Floor's stored choice. A value outside 0
	 * to numberOfLayouts-1 throws ArrayIndexOutOfBoundsException. The car receives the new start
	 * pose before it is reset.
	 */
	public void selectFloorLayout(int layoutNum) {
//
//  Choose a floor plan
//
    	int nObst = layout[layoutNum].numbOfObstacles;
		floor.setNumbOfObstacles(nObst);
		floor.obstacles = new Obstacle[nObst];
		// arraycopy copies only the references, so the Floor draws the very Obstacle objects kept
		// in the plan, and choosing the same plan again reuses them.
		System.arraycopy(layout[layoutNum].obstacle, 0, floor.obstacles, 0, nObst);
	   	floor.car.setInitialPosition(layout[layoutNum].initial_position, layout[layoutNum].initial_angle);
		floor.car.reset();
	}

	/**
	 * Floor's constructor calls this and getInitialAngle for plan 0 before any car exists, because
	 * selectFloorLayout cannot run without one. The caller gets the plan's own Vector object, not
	 * a copy.
	 */
	Vector getInitialPos(int layoutNum) {
		return layout[layoutNum].initial_position;
	}

	double getInitialAngle(int layoutNum) {
		return layout[layoutNum].initial_angle;
	}
	  
	/**
	 * This is a non-static inner class. FloorLayouts reads and writes its private fields directly,
	 * which Java permits for nested classes.
	 */
	class FloorLayout {
//
//  An actual layout
//
    	private Vector initial_position;
		private double initial_angle;
		private int numbOfObstacles;
		private Obstacle[] obstacle;

		/**
		 * The constructor only sizes the obstacle array. The FloorLayouts constructor fills in the
		 * position, the angle and the obstacles afterwards.
		 */
		public FloorLayout(Floor f, int numberOfObstacles) {
			numbOfObstacles = numberOfObstacles;
			obstacle = new Obstacle[numberOfObstacles];		
		}
	}
}
