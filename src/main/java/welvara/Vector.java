package welvara;

/**
 * 2-D vector of doubles: x east, y north, angles in radians counter-clockwise from east.
 * add and sub return new vectors; rotate and setPol change this one.
 */
public class Vector {
    private double x, y;

    public Vector() {
        this(0, 0);
    }

    public Vector(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector(Vector v) {
        this(v.x, v.y);
    }

    public double X() { return x; }

    public double Y() { return y; }

    public Vector add(Vector v) {
        return new Vector(x + v.x, y + v.y);
    }

    public Vector sub(Vector v) {
        return new Vector(x - v.x, y - v.y);
    }

    public void rotate(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        double nx = x * c - y * s;
        y = x * s + y * c;
        x = nx;
    }

    public void setPol(double length, double a) {
        x = length * Math.cos(a);
        y = length * Math.sin(a);
    }

    public double mag() {
        return Math.hypot(x, y);
    }

    public double ang() {
        return Math.atan2(y, x);
    }

    public double dot(Vector v) {
        return x * v.x + y * v.y;
    }

    public Vector unit() {
        double m = mag();
        return new Vector(x / m, y / m);
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }
}
