package welvara;

import java.awt.Color;
import java.awt.Graphics;

//**************************************************************************************************
// OBSTACLE CLASS
//**************************************************************************************************
class Obstacle
{
    /**
     * Axis-aligned rectangle centred on pos, with l along x and h along y. The corner offsets
     * depend only on l and h, so they are fixed at construction.
     */
    private Floor floor;
    private Vector pos;
    private double l;                       // lenght
    private double h;                       // height
    private Color c;
    private String name;
    private Vector pNE,pSE,pSW,pNW;         // offset vectors for the four corners. They need only to be calculated once
    // relative position of robot to obstacle
    public  static final int N=0, NE=1, E=2, SE=3, S=4, SW=5, W=6, NW=7;

  public Obstacle(Floor f, Vector pos, double length, double height, Color c, String name)
  {
    floor = f;
    this.pos = new Vector(pos);
    l = length;
    h = height;
    this.c = c;                       // color
    this.name = name;                 // Name
    // Example: l=2 and h=1 give pNE=(1,0.5), so an obstacle at (3,4) has its NE corner at (4,4.5).
    pNE = new Vector(l/2,h/2);        // offset vectors for the four corners. They need only to be calculated once
    pSE = new Vector(l/2,-h/2);       // relative to the center position
    pSW = new Vector(-l/2,-h/2);
    pNW = new Vector(-l/2,h/2);
  } // end of obstacle

//---------------------------------------------
// calculate relative position of robot to obstacle
//---------------------------------------------

  public int getRelPos(Vector v)
  {
    // All bounds are strict. A point exactly on an edge line, or inside the rectangle, matches
    // none of these tests and falls through to SW.
    if (v.X()< pos.X()-l/2 && v.Y()< pos.Y()+h/2 && v.Y()> pos.Y()-h/2) return W;
    if (v.X()> pos.X()+l/2 && v.Y()< pos.Y()+h/2 && v.Y()> pos.Y()-h/2) return E;
    if (v.Y()> pos.Y()+h/2 && v.X()< pos.X()+l/2 && v.X()> pos.X()-l/2) return N;
    if (v.Y()< pos.Y()-h/2 && v.X()< pos.X()+l/2 && v.X()> pos.X()-l/2) return S;
    if (v.X()> pos.X()+l/2 && v.Y()> pos.Y()+h/2) return NE;
    if (v.X()< pos.X()-l/2 && v.Y()> pos.Y()+h/2) return NW;
    if (v.X()> pos.X()+l/2 && v.Y()< pos.Y()-h/2) return SE;
    return SW;
  } // end of getRelPos()

//----------------------------------------------------------------------------
// get the vector to the nearest being point on the obstacle outer perimeter
//----------------------------------------------------------------------------

  public Vector getDistVect(Vector v)
  {
    // From a side region the vector runs straight to that face, with one component 0. From a
    // corner region it runs to that corner. Example: obstacle at (0,0) with l=2, h=1 and v=(3,2)
    // is NE and gives (-2,-1.5).
    switch (getRelPos(v))
    {
      case N: return new Vector(0,pos.Y()+h/2-v.Y());
      case NE:return new Vector(pos.X()+l/2-v.X(),pos.Y()+h/2-v.Y());
      case E: return new Vector(pos.X()+l/2-v.X(),0);
      case SE:return new Vector(pos.X()+l/2-v.X(),pos.Y()-h/2-v.Y());
      case S: return new Vector(0,pos.Y()-h/2-v.Y());
      case SW:return new Vector(pos.X()-l/2-v.X(),pos.Y()-h/2-v.Y());
      case W: return new Vector(pos.X()-l/2-v.X(),0);
      case NW:return new Vector(pos.X()-l/2-v.X(),pos.Y()+h/2-v.Y());
      // Not reached, since getRelPos only returns the eight constants.
      default:return new Vector();
    }
  } // end of getdistvect

  public Vector getPos()
  {
    return pos;
  }

  public String getName()
  {
    return name;
  }

// returns the position vector for each corner

  public Vector getCornerPos(int corner)
  {
    // Only the four diagonal constants are valid; N, E, S, W or any other value give a zero
    // Vector.
    switch(corner)
    {
      case NE: return pos.add(pNE);
      case SE: return pos.add(pSE);
      case SW: return pos.add(pSW);
      case NW: return pos.add(pNW);
    }
    return new Vector();
  }

//---------------------------------------------
// draw obstacle
//---------------------------------------------

  public void draw(Graphics g)
  {
    int pXo, pYo, pL, pH;
    // The corner passed to fillRect is the west x and the north y; length and height are both
    // scaled with Lp.
    pXo = floor.Xp(pos.X()-l/2);
    pYo = floor.Yp(pos.Y()+h/2);
    pL = floor.Lp(l);
    pH = floor.Lp(h);
    g.setColor(c);
    g.fillRect(pXo, pYo, pL, pH);
  } // end of Draw
} // end of obstacle class
