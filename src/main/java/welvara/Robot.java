package welvara;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

//**************************************************************************************************
// ROBOT CLASS
//**************************************************************************************************
public class Robot
{
  private Floor floor;
  private Vector pos, initial_pos;              // position
  private double angle = 0;                     // facing angle
  private double initial_angle = 0;             // facing angle
  /**
   * Stays 90 until the first update recomputes it from angle. After that it is always 0 to 359.
   */
  private int    compassHeading = 90;           // compass direction
  private double rw_speed = 0;                  // right wheel speed
  private double lw_speed = 0;                  // left wheel speed
  private double swing = 0;                     // steering between the two wheels -1 to 1
                                                // -1 = full right wheel, 1 = full left wheel
  private double speed = 0;                     // speed (relative to swing position)
  private boolean hasHitObstacle = false;       // obstacle hit
  /**
   * Holds the previous update's hit state, so the serial hit messages fire only when the state
   * changes.
   */
  private boolean hadHitObstacle = false;       // obstacle hit in previous pass
  private boolean isHome = false;
  private double radarRelDirection;             // radar direction relative to robot in rad
  private double radarAbsDirection;             // absolute radar direction in rad
  private final double lUnit = 0.5;             // length unit for robot space
  private final double length = 0.5;            // lenght of robot
  private final double width = 0.25 ;           // width of robot at thickest (excl wheel)
  private final double w_width = 0.05;          // width of the wheel
  private final double w_dia = 0.25;            // diameter of the wheel
  private final double w_clear = 0.01;          // clearance between wheel and robot body
  private final double w_nose = 0.05;           // nose lenght of wheel block
  private final double r_flength = 0.15 ;       // front lenght of wheel block (behind front wheel
  private final double r_blength = 0.075 ;      // back lenght of wheel block (behind back wheel
  private final double r_width = 0.05 ;         // with of radar block


  private Color c;                              // robot color
  private Vector[] corner;                      // robot outline coordinates
  private Vector[] rw_c;                        // right wheel outline coordinates
  private Vector[] lw_c;                        // left wheel outline coordinates
  private Vector[] ra_c;                        // radar outline coordinates
  private Vector[] r_corner;                    // rotated coordinates - abs position
  private Vector[] r_rw_c;                      // rotated coordinates - abs position
  private Vector[] r_lw_c;                      // rotated coordinates - abs position
  private Vector[] r_ra_c;                      // rotated coordinates - abs position
  /**
   * Time step per update call; both the move and the turn in update scale with it.
   */
  private double delta_T = 0.01;                // timeslice interval
  private int pingCounter;                      // ping drawing counter
  private Vector radarBeam;                     // radar beam
  private boolean fromReset = true;             // from reset
// ------------------------------------------------------------------------------------------------
// ROBOT constructor
// ------------------------------------------------------------------------------------------------

  public Robot(Floor floor, Color c, double Xpos, double Ypos, double angle)
  {
    // initialize displays
    this.floor = floor;
    this.c = c;
    // initialize robot values
    pos = new Vector(Xpos,Ypos);
    initial_pos = new Vector(Xpos,Ypos);
    // initialize robot orientation (angle = angle we start off with
    this.angle = angle;
    initial_angle = angle;
    // outline corner (relative to robot center
    corner = new Vector[5];
    // The front point sits 0.3 ahead of the centre (length*0.6). This matches the straight-ahead
    // hit distance of 0.3 in robotHitObstacle.
    corner[0] = new Vector(length*0.6,0);           // front point
    corner[1] = new Vector(length/2,-length*0.25);  // right front corner
    corner[2] = new Vector(-length/2,-length*0.25); // right back corner
    corner[3] = new Vector(-length/2,length*0.25);  // left back corner
    corner[4] = new Vector(length/2,length*0.25);   // left front corner
    // right wheel outline
    rw_c = new Vector[4];
    // The outer wheel edge is at y = -(0.125+0.01+0.05) = -0.185 and the inner edge at -0.135. The
    // sideways hit distance of 0.19 just clears 0.185.
    rw_c[0] = new Vector(w_dia/2,-width/2-w_clear-w_nose);
    rw_c[1] = new Vector(-w_dia/2,-width/2-w_clear-w_nose);
    rw_c[2] = new Vector(-w_dia/2,-width/2-w_clear-w_nose+w_nose);
    rw_c[3] = new Vector(w_dia/2,-width/2-w_clear-w_nose+w_nose);
    // left wheel outline
    lw_c = new Vector[4];
    lw_c[0] = new Vector(w_dia/2,width/2+w_clear+w_nose);
    lw_c[1] = new Vector(-w_dia/2,width/2+w_clear+w_nose);
    lw_c[2] = new Vector(-w_dia/2,width/2+w_clear+w_nose-w_nose);
    lw_c[3] = new Vector(w_dia/2,width/2+w_clear+w_nose-w_nose);
    // radar outline
    ra_c = new Vector[4];
    ra_c[0] = new Vector(0,-0.075);
    ra_c[1] = new Vector(0,0.075);
    ra_c[2] = new Vector(-r_width,0.0375);
    ra_c[3] = new Vector(-r_width,-0.0375);
    // set ROBOT outline vectors for visuals
    // find and set offset coordinates
    r_corner = new Vector[5];
    for(int i=0;i<5;i++)
    {
      // Rotated copies are built from the unrotated templates, so the stored outline is never
      // rotated twice.
      r_corner[i] = new Vector(corner[i]);
      r_corner[i].rotate(angle);
    }
    r_rw_c = new Vector[4];
    r_lw_c = new Vector[4];
    r_ra_c = new Vector[4];
    for(int i=0;i<4;i++)
    {
      r_rw_c[i] = new Vector(rw_c[i]);
      r_lw_c[i] = new Vector(lw_c[i]);
      r_ra_c[i] = new Vector(ra_c[i]);
      r_rw_c[i].rotate(angle);
      r_lw_c[i].rotate(angle);
      r_ra_c[i].rotate(radarAbsDirection);
    }
    pingCounter = 0;
    radarBeam = new Vector();
    fromReset = true;
    isHome = false;                           // not at home
    hasHitObstacle = false;                   // no obstacles hit
    hadHitObstacle = false;                   // nor before
  } // end of ROBOT constructor

//---------------------------------------------
// normalize angle to standard -Pi to Pi
//---------------------------------------------

  private double normalize(double angle)
  {
    while (angle>Math.PI) angle = angle-2*Math.PI;
    while (angle<-Math.PI) angle = angle+2*Math.PI;
    // The result lies in -π..π; e.g. 3π/2 leaves the first loop as -π/2. Each pass moves by 2π, so
    // large inputs take about |angle|/2π passes.
    return angle;
  } // end of normalize

//---------------------------------------------
// Find difference between two angles (a1-a2) normalized
//---------------------------------------------

  private double angleDiff(double a1, double a2)
  {
    // The 4π added to both sides cancels, leaving a1-a2 wrapped to -π..π. Example: a1=170° and
    // a2=-170° give 340°, returned as -20°.
    return normalize(a1+4*Math.PI-(a2+4*Math.PI));
  } // end of angleDiff

//---------------------------------------------
// RESET robot
//---------------------------------------------

  public void reset()
  {
    // set current position to initial position
    pos = initial_pos;
    // Only pose, speed, swing, radar and flags are restored. compassHeading and the drawn outline
    // keep their values until the next update.
    angle = initial_angle;
    // reset values
    speed = 0;
    swing = 0;
    radarRelDirection = 0;
    // radarRelDirection is now 0, so the absolute radar direction equals the restored heading.
    radarAbsDirection = angle;
    pingCounter = 0;
    isHome = false;                           // not at home
    hasHitObstacle = false;                   // no obstacles hit
    hadHitObstacle = false;                   // nor before
    // Re-arms the clock start, so the next nonzero speed starts the clock again.
    fromReset = true;
  } // end of reset()

//---------------------------------------------
// Set inital robot position
//---------------------------------------------

  public void setInitialPosition(Vector p, double angle)
  {
    // Stored by reference; it takes effect at the next reset, not immediately.
    initial_pos = p;
    initial_angle = angle;
  } // end of setInitialPosition

//---------------------------------------------
// Set new robot position
//---------------------------------------------

  public void setPos(Vector pos, double angle)
  {
    this.pos = pos;
    this.angle = angle;
  } // end of set position

  public Vector getPos()
  {
    return pos;
  } // end of getPos

  public double getOrientation()
  {
    return angle;
  }

//---------------------------------------------
// Get robot compass heading
//---------------------------------------------

  public int getCompassHeading()
  {
    return compassHeading;
  } // end of getCompassHeading

//---------------------------------------------
// Set robot swing
//---------------------------------------------

  public void setSwing(double s)
  {
    // No clamping here; setIntSwing is the path that keeps swing within -1..1.
    swing = s;
  }

//---------------------------------------------
// has robot hit obstacle
//---------------------------------------------

  public boolean hitObstacle()
  {
    return hasHitObstacle;
  }

//---------------------------------------------
// has robot reached home
//---------------------------------------------

  public boolean isHome()
  {
    return isHome;
  }

//---------------------------------------------
// Set robot swing (as int -10 to 10) and normalize
//---------------------------------------------

  public void setIntSwing(int s)
  {
    // Example: 15 is capped to 10 and stored as 1.0, while -3 becomes -0.3.
    if (s<-10) s = -10;
    else if (s>10) s=10;
    swing = s/10.0;
  }

//---------------------------------------------
// get robot swing
//---------------------------------------------

  public double getSwing()
  {
    return swing;
  }

//---------------------------------------------
// set robot speed
//---------------------------------------------

  public void setSpeed(double s)
  {
    // Only the first nonzero speed after a reset starts the clock. Later calls and zero speeds
    // never touch it.
    if (fromReset && s!=0)
    {
      fromReset = false;
      floor.rs.startClock();
    }
    speed = s;
  }

//---------------------------------------------
// set robot speed (as int -10 to 10) and normalize
//---------------------------------------------

  public void setIntSpeed(int s)
  {
    // Same clock rule as setSpeed, checked before clamping, so any nonzero input starts the clock.
    if (fromReset && s!=0)
    {
      fromReset = false;
      floor.rs.startClock();
    }
    if (s<-10) s = -10;
    else if (s>10) s=10;
    speed = s/10.0;
  }

//---------------------------------------------
// get robot speed
//---------------------------------------------

  public double getSpeed()
  {
    return speed;
  }

//---------------------------------------------
// set sensor direction
//---------------------------------------------

  public void setRadarDirection(int degrees)
  {
    // convert degrees to radians east of north
    radarRelDirection = normalize((Math.toRadians(360-degrees)));           // convert to robot relative direction in rad
    // Degrees are clockwise from the robot's nose. 360-degrees turns them counterclockwise, e.g.
    // 90 gives 3π/2, normalized to -π/2.
    radarAbsDirection = normalize(angle+radarRelDirection); // add robot angle
  } // end of setRadarDirection

//---------------------------------------------
// get radar direction
//---------------------------------------------

  public int getRadarDirection()
  {
    // Inverse of setRadarDirection: -π/2 returns 90, π/2 returns 270 and 0 returns 0.
    if (radarRelDirection>0) return 360-(int)Math.round(Math.toDegrees(radarRelDirection));
    else return -(int)Math.round(Math.toDegrees(radarRelDirection));
  }

//---------------------------------------------
// get radar distance
//---------------------------------------------

  public double getRadarDist()
  {
    return radarBeam.mag();
  }

//---------------------------------------------
// has robot hit obstacle
//---------------------------------------------

  private boolean robotHitObstacle()
  {
    // param is the cosine between the heading and the direction to the nearest obstacle point: 1
    // ahead, 0 sideways, -1 behind. The allowed gap shrinks from 0.3 ahead to 0.19 sideways and
    // 0.25 behind, following the body outline.
    Vector forwardUnityVector = new Vector();
    forwardUnityVector.setPol(1,angle);
    for(int i=0;i<floor.getNumbOfObstacles();i++)
    {
      Vector unitDist = floor.obstacles[i].getDistVect(pos).unit();
      double magDist = floor.obstacles[i].getDistVect(pos).mag();
      double param = forwardUnityVector.dot(unitDist);
       // calculate hit but take angle into account
      if (param>=0.99 && magDist<0.3 ||
          param>=0.97 && param<0.99 && magDist<0.29 ||
          param>=0.9 && param<0.97 && magDist<0.28 ||
          param>=0.8 && param<0.9 && magDist<0.275 ||
          Math.abs(param)>=0.7 && Math.abs(param)<0.8 && magDist<0.265 ||
          Math.abs(param)>=0.6 && Math.abs(param)<0.7 && magDist<0.25 ||
          Math.abs(param)>=0.4 && Math.abs(param)<0.6 && magDist<0.225 ||
          Math.abs(param)>=0.1 && Math.abs(param)<0.4 && magDist<0.2 ||
          Math.abs(param)<0.1 && magDist<0.19 ||
          param<=-0.8 && param>-0.9 && magDist<0.275 ||
          param<=-0.9 && param>-0.95 && magDist<0.265 ||
          param<=-0.95 && param>-0.97 && magDist<0.275 ||
          param<=-0.97 && param>-0.99 && magDist<0.265 ||
          param<=-0.99 && magDist<0.25 )
      {
        // Only the first obstacle found in contact counts, and its name must equal "Home" exactly.
        // isHome changes only when some hit is found.
        isHome = floor.obstacles[i].getName().equals("Home"); // if hit obstacle is home the stop clock
        if (isHome) floor.rs.stopClock();
        return true;
      }
    }
    return false;
  } // end of robotHitObstacle

//---------------------------------------------
// calculate radar distance to an obstacle using
// geometriks and returns the beam vector
//---------------------------------------------

  private Vector radarHitObstacle(Obstacle o)
  {
    // Only faces visible from the robot's region can be hit: one face from a side region, two from
    // a corner region. Each test checks that the beam lies between two corner directions using
    // angleDiff, so spans across ±π still work. A miss returns a zero Vector.
    Vector v1,v2,v3;
    switch(o.getRelPos(pos))
    {
      // get the relevant points depending on the place of the robot relative to the obstacle
      // make sure the sensor direction falls between the relevant points and then calculate the
      // sensor beam vector from obstacle
      case Obstacle.N:
        v1 = o.getCornerPos(Obstacle.NW).sub(pos);
        v2 = o.getCornerPos(Obstacle.NE).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)<=0 && angleDiff(radarAbsDirection,v2.ang())<=0)
        {
          double y = o.getCornerPos(Obstacle.NW).Y()-pos.Y();
          // On a horizontal face y is fixed and x = y·cot(θ); e.g. y=1 and θ=π/4 give x=1.
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
      case Obstacle.NE:
        v1 = o.getCornerPos(Obstacle.SE).sub(pos);
        v2 = o.getCornerPos(Obstacle.NE).sub(pos);
        v3 = o.getCornerPos(Obstacle.NW).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v2.ang())>=0)
        {
          double x = o.getCornerPos(Obstacle.NE).X()-pos.X();
          // On a vertical face x is fixed and y = x·tan(θ), since tan(θ-π) equals tan(θ). The
          // -x·tan(π-θ) form used for west faces gives the same value.
          double y = x*Math.tan(radarAbsDirection-Math.PI);
          return new Vector(x,y);
        }
        if (angleDiff(v2.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v3.ang())>=0)
        {
          double y = o.getCornerPos(Obstacle.NW).Y()-pos.Y();
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
      case Obstacle.E:
        v1 = o.getCornerPos(Obstacle.NE).sub(pos);
        v2 = o.getCornerPos(Obstacle.SE).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)<=0 && angleDiff(radarAbsDirection,v2.ang())<=0)
        {
          double x = o.getCornerPos(Obstacle.NE).X()-pos.X();
          double y = x*Math.tan(radarAbsDirection-Math.PI);
          return new Vector(x,y);
        }
        break;
      case Obstacle.SE:
        v1 = o.getCornerPos(Obstacle.SW).sub(pos);
        v2 = o.getCornerPos(Obstacle.SE).sub(pos);
        v3 = o.getCornerPos(Obstacle.NE).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v2.ang())>=0)
        {
          double y = o.getCornerPos(Obstacle.SE).Y()-pos.Y();
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        if (angleDiff(v2.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v3.ang())>=0)
        {
          double x = o.getCornerPos(Obstacle.NE).X()-pos.X();
          double y = x*Math.tan(radarAbsDirection-Math.PI);
          return new Vector(x,y);
        }
        break;
      case Obstacle.S:
        v1 = o.getCornerPos(Obstacle.SE).sub(pos);
        v2 = o.getCornerPos(Obstacle.SW).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)<=0 && angleDiff(radarAbsDirection,v2.ang())<=0)
        {
          double y = o.getCornerPos(Obstacle.SE).Y()-pos.Y();
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
      case Obstacle.SW:
        v1 = o.getCornerPos(Obstacle.NW).sub(pos);
        v2 = o.getCornerPos(Obstacle.SW).sub(pos);
        v3 = o.getCornerPos(Obstacle.SE).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v2.ang())>=0)
        {
          double x = o.getCornerPos(Obstacle.SW).X()-pos.X();
          double y = -x*Math.tan(Math.PI-radarAbsDirection);
          return new Vector(x,y);
        }
        if (angleDiff(v2.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v3.ang())>=0)
        {
          double y = o.getCornerPos(Obstacle.SE).Y()-pos.Y();
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
      case Obstacle.W:
        v1 = o.getCornerPos(Obstacle.SW).sub(pos);
        v2 = o.getCornerPos(Obstacle.NW).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)<=0 && angleDiff(radarAbsDirection,v2.ang())<=0)
        {
          double x = o.getCornerPos(Obstacle.SW).X()-pos.X();
          double y = -x*Math.tan(Math.PI-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
      case Obstacle.NW:
        v1 = o.getCornerPos(Obstacle.NE).sub(pos);
        v2 = o.getCornerPos(Obstacle.NW).sub(pos);
        v3 = o.getCornerPos(Obstacle.SW).sub(pos);
        if (angleDiff(v1.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v2.ang())>=0)
        {
          double y = o.getCornerPos(Obstacle.NW).Y()-pos.Y();
          double x = y*Math.tan(Math.PI/2-radarAbsDirection);
          return new Vector(x,y);
        }
        if (angleDiff(v2.ang(),radarAbsDirection)>=0 && angleDiff(radarAbsDirection,v3.ang())>=0)
        {
          double x = o.getCornerPos(Obstacle.SW).X()-pos.X();
          double y = -x*Math.tan(Math.PI-radarAbsDirection);
          return new Vector(x,y);
        }
        break;
    }
    return new Vector();
  } // end of radarHitObstacle

//---------------------------------------------
// Find the nearest radar beam
//---------------------------------------------

    Vector findRadarBeam()
    {
      Vector v = new Vector();
      int nBeams = floor.getNumbOfObstacles();
      Vector[] beams;
      beams = new Vector[nBeams];
      for(int i=0;i<nBeams;i++)
      {
        beams[i] = radarHitObstacle(floor.obstacles[i]);
      }
      // With no hit, this 100-long vector along angle 0 is returned, so the ping reports 100, sent
      // as 10000 hundredths. Zero (missed) beams are skipped, and on ties the earlier obstacle
      // wins.
      v.setPol(100,0);
      // find the shortest beam if we actually have a beam vecotr
      for(int i=0;i<nBeams;i++)
        if (!beams[i].isZero() && v.mag() > beams[i].mag()) v = beams[i];
      return v;
    } // end of find Radar Beam

//---------------------------------------------
// ping radar and send distance
//---------------------------------------------

  public void radarPing(int degrees)
  {
    setRadarDirection(degrees);
    // Resetting the counter makes draw show the new beam for its next 3 calls.
    pingCounter = 0;
    radarBeam = findRadarBeam();
    // Distance in hundredths, left-padded to four digits: 0.57 becomes 57 and is sent as D0057.
    String s = Integer.toString((int)Math.round(radarBeam.mag()*100));
    switch(s.length())
    {
      case 1:
        s = "000"+s;
        break;
      case 2:
        s = "00"+s;
        break;
      case 3:
        s = "0"+s;
        break;
      default:
    }
    // The length given to Checksum.add matches 'D' plus four digits.
    String send = Checksum.add("D"+s,5);
    floor.rs.getComport().writeString(send);
  }

//---------------------------------------------
// send compass heading
//---------------------------------------------

  public void sendCompassHeading()
  {
    // The heading is 0..359 after any update and is padded to three digits: 7 goes out as H007.
    String s = Integer.toString(compassHeading);
    switch(s.length())
    {
      case 1:
        s = "00"+s;
        break;
      case 2:
        s = "0"+s;
        break;
      default:
    }
    String send = Checksum.add("H"+s,4);
    floor.rs.getComport().writeString(send);
  }

//---------------------------------------------
// send position
//---------------------------------------------

  public void sendPosition()
  {
    // Coordinates go out in hundredths, truncated and capped at 999: x=1.234 gives 123 and x=12.5
    // gives 999. The frame is P plus two three-digit fields.
    int x = (int)(pos.X()*100);
    if (x>=1000) x = 999;
    String s = Integer.toString(x);
    switch(s.length())
    {
      case 1:
        s = "00"+s;
        break;
      case 2:
        s = "0"+s;
        break;
      default:
    }
    int y = (int)(pos.Y()*100);
    if (y>=1000) y = 999;
    String sy = Integer.toString(y);
    switch(sy.length())
    {
      case 1:
        sy = "00"+sy;
        break;
      case 2:
        sy = "0"+sy;
        break;
      default:
    }
    String send = Checksum.add("P"+s+sy,7);
    floor.rs.getComport().writeString(send);
  }

//---------------------------------------------
// send obstacle hit
//---------------------------------------------

  public void sendObstacleHit(boolean hasHit)
  {
    String s;
    // Sent only when the hit state changes; see the end of update.
    if (hasHit) s = "O1";
    else s = "O0";
    String send = Checksum.add(s,2);
    floor.rs.getComport().writeString(send);
  }

//---------------------------------------------
// update view
//---------------------------------------------

  public void update()
  {
    // translate speed and swing to wheel speeds
    if (speed!=0)
    {
      // Example: speed 0.5 and swing 0.2 give right 0.4 and left 0.6. With speed 0 the wheels run
      // opposite ways, so the robot turns on the spot.
      rw_speed = speed*(1-swing);
      lw_speed = speed*(1+swing);
    } else
    {
      rw_speed = -swing/2;
      lw_speed = swing/2;
    }

    Vector ds = new Vector();
    // The forward step is the mean wheel speed times delta_T, and the turn is proportional to the
    // wheel difference. Example: rw=0 and lw=2 move 0.01 and turn by -0.02/0.31 ≈ -0.065 rad, so
    // positive swing lowers angle.
    ds.setPol((rw_speed+lw_speed)*delta_T/2,angle);      // Vector distance traveled
    double da = (rw_speed-lw_speed)*delta_T/0.31;        // amount of angle turned

    pos = pos.add(ds);                                   // new pos = pos + dist
    angle = normalize(angle+da);                         // new angle = angle + amount turned

    // angle 0 gives 90, π/2 gives 0, π gives 270 and -π/2 gives 180. normalize can yield 360,
    // which the next line wraps to 0.
    compassHeading = 180-(int)Math.round(Math.toDegrees(normalize(angle+Math.PI/2)));  // get degrees CW from north
    if (compassHeading>=360) compassHeading = compassHeading-360;

    // Recomputed after the turn, so the radar keeps its angle relative to the body.
    radarAbsDirection = normalize(angle+radarRelDirection); // add robot angle

  // set ROBOT outline vectors for visuals
  // find and set offset coordinates
    for(int i=0;i<5;i++)
    {
      // Rebuilt from the unrotated templates each step, so rotations never accumulate. The radar
      // outline follows the radar direction; the rest follows the body.
      r_corner[i] = new Vector(corner[i]);
      r_corner[i].rotate(angle);
    }
    for(int i=0;i<4;i++)
    {
      r_rw_c[i] = new Vector(rw_c[i]);
      r_rw_c[i].rotate(angle);
      r_lw_c[i] = new Vector(lw_c[i]);
      r_lw_c[i].rotate(angle);
      r_ra_c[i] = new Vector(ra_c[i]);
      r_ra_c[i].rotate(radarAbsDirection);
    }
    // Check for borders and obstacles
    // stop robot if a collision is detected
    if (robotHitObstacle())
    {
      // The check runs after the move, so the robot stops where contact was detected. Sliders are
      // zeroed only in local control so they match the stopped robot. setSpeed(0) never starts the
      // clock.
      hasHitObstacle = true;
      setSpeed(0);
      setSwing(0);
      if (!floor.getRemoteControl())
      {
        floor.rs.control.swingSlider.setValue(0);
        floor.rs.control.swingSlider.repaint(0);
        floor.rs.control.speedSlider.setValue(0);
        floor.rs.control.speedSlider.repaint(0);
      }
    } else hasHitObstacle = false;

    // send data to RS232 if:
    // obstacle hit
    if (hasHitObstacle && !hadHitObstacle) sendObstacleHit(true);    // obstacle hit
    else if (!hasHitObstacle && hadHitObstacle) sendObstacleHit(false);
    // set 'previous' values:
    hadHitObstacle = hasHitObstacle;                     // obstacle hit
  } // end of update

//---------------------------------------------
// draw robot
//---------------------------------------------

  public void draw(Graphics g)
  {
    int x[] = new int[5];
    int y[] = new int[5];
    for(int i=0;i<5;i++)
    {
      x[i] = floor.Xp(pos.add(r_corner[i]).X());
      y[i] = floor.Yp(pos.add(r_corner[i]).Y());
    }
    Polygon p = new Polygon(x,y,5);
    g.setColor(c);                              // robot color
    g.fillPolygon(p);
    // The 5-slot arrays are reused; Polygon reads only the first 4 entries here.
    for(int i=0;i<4;i++)
    {
      x[i] = floor.Xp(pos.add(r_rw_c[i]).X());
      y[i] = floor.Yp(pos.add(r_rw_c[i]).Y());
    }
    p = new Polygon(x,y,4);
    g.setColor(Color.black);
    g.fillPolygon(p);
    for(int i=0;i<4;i++)
    {
      x[i] = floor.Xp(pos.add(r_lw_c[i]).X());
      y[i] = floor.Yp(pos.add(r_lw_c[i]).Y());
    }
    p = new Polygon(x,y,4);
    g.setColor(Color.black);
    g.fillPolygon(p);
    for(int i=0;i<4;i++)
    {
      x[i] = floor.Xp(pos.add(r_ra_c[i]).X());
      y[i] = floor.Yp(pos.add(r_ra_c[i]).Y());
    }
    p = new Polygon(x,y,4);
    g.setColor(Color.yellow);                  // robot sensor
    g.fillPolygon(p);

    // draw ping beam only the 3 first updates after each ping
    if (pingCounter<3)
    {
      // The beam is thickened by drawing it three times, one pixel apart. pingCounter advances on
      // every draw, even when no beam was found.
      g.setColor(Floor.darkMagenta);
      int x1 = floor.Xp(pos.X());
      int y1 = floor.Yp(pos.Y());
      int x2 = floor.Xp(pos.add(radarBeam).X());
      int y2 = floor.Yp(pos.add(radarBeam).Y());
      if (!radarBeam.isZero())
      {
        g.drawLine(x1,y1,x2,y2);
        g.drawLine(x1+1,y1,x2+1,y2);
        g.drawLine(x1,y1+1,x2,y2+1);
      }
      pingCounter++;
    }
  } // end of draw

} // end of ROBOT class
