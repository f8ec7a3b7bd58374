/*
 * Tests PiecewiseSpline, built from one type code per segment, the knot parameters and one 2-D
 * point per knot, through valueAt, pointAt, pointAtFloat and the derivative queries. It covers a
 * straight line and a quarter ellipse inside their knot range, extrapolation past either end along
 * the end tangent, clamping to the end points once usesSegments is cleared, and how type codes map
 * to each segment's linear and reversed flags.
 */
package math.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PiecewiseSplineTest {
    static final double EPS = 1e-6;

    /**
     * Wraps the out-parameter form of pointAt; the 2-element buffer fits the 2-D values every test
     * here uses.
     */
    static double[] point(Interpolator curve, double t) {
        double[] p = new double[2];
        curve.pointAt(t, p);
        return p;
    }

    @Test
    public void lineInsideOutsideAndClamped() {
        double[] knots = {0, 2};
        // The line runs from (0,0) at t=0 to (3,4) at t=2, a slope of (1.5,2) per unit t, so t=3
        // gives (3+1.5, 4+2) = (4.5,6) and t=-1 gives (-1.5,-2).
        PiecewiseSpline line = new PiecewiseSpline(new int[]{0}, knots, new double[][]{{0, 0}, {3, 4}});
        assertSame(knots, line.getKnots());
        assertEquals(1.5, line.valueAt(1, 0), EPS);
        assertEquals(2, line.valueAt(1, 1), EPS);
        assertArrayEquals(new double[]{-1.5, -2}, point(line, -1), EPS);
        assertArrayEquals(new double[]{4.5, 6}, point(line, 3), EPS);
        assertEquals(6, line.valueAt(3, 1), EPS);
        float[] f = new float[2];
        line.pointAtFloat(3, f);
        assertArrayEquals(new float[]{4.5f, 6f}, f, 1e-6f);

        // With segments off, points clamp to the nearest end value, so t=3 gives (3,4) and t=-1
        // gives x=0.
        line.usesSegments = false;
        assertArrayEquals(new double[]{3, 4}, point(line, 3), EPS);
        assertEquals(0, line.valueAt(-1, 0), EPS);

        // the derivative always clamps to the end slope
        assertEquals(1.5, line.derivativeAt(5, 0), EPS);
        double[] d = new double[2];
        line.derivativeAtPoint(-1, d);
        assertArrayEquals(new double[]{1.5, 2}, d, EPS);
    }

    @Test
    public void quarterEllipseInsideAndExtrapolatedAlongItsEndTangents() {
        Interpolator arc = new PiecewiseSpline(new int[]{2}, new double[]{0, 1}, new double[][]{{0, 0}, {2, 1}});
        // The arc is the quarter ellipse centred on (0,1) with semi-axes 2 and 1; 2.4221 is its
        // quarter perimeter, and the end derivative is that length pointing straight up.
        double length = arc.derivativeAt(1, 1); // arc length per unit t, straight up at the end
        assertEquals(2.4221, length, 1e-3);
        assertEquals(0, arc.derivativeAt(1, 0), EPS);
        assertEquals(length, arc.derivativeAt(-3, 0), EPS);

        assertArrayEquals(new double[]{0, 0}, point(arc, 0), EPS);
        assertArrayEquals(new double[]{2, 1}, point(arc, 1), EPS);
        double[] mid = point(arc, 0.5);
        assertEquals(1, Math.pow(mid[0] / 2, 2) + Math.pow(1 - mid[1], 2), 1e-3); // on the ellipse
        // Before t=0 the point moves along the start tangent (+x) at the same rate, so t=-0.5
        // gives x = -0.5 * 2.4221.
        assertArrayEquals(new double[]{-0.5 * length, 0}, point(arc, -0.5), EPS);

        // past the last knot valueAt, pointAt and pointAtFloat agree
        double[] after = {2, 1 + 0.5 * length};
        assertArrayEquals(after, point(arc, 1.5), EPS);
        assertEquals(after[0], arc.valueAt(1.5, 0), EPS);
        assertEquals(after[1], arc.valueAt(1.5, 1), EPS);
        float[] f = new float[2];
        arc.pointAtFloat(1.5, f);
        assertArrayEquals(new float[]{(float) after[0], (float) after[1]}, f, 1e-5f);

        ((PiecewiseSpline) arc).usesSegments = false;
        assertArrayEquals(new double[]{2, 1}, point(arc, 1.5), EPS);
    }

    @Test
    public void segmentTypes() {
        double[][] vals = {{0, 0}, {1, 1}, {2, 3}, {3, 4}, {5, 5}};
        // Five knots take four codes, one for each interval between neighbouring knots.
        PiecewiseSpline s = new PiecewiseSpline(new int[]{3, 0, 3, 2}, new double[]{0, 1, 2, 3, 4}, vals);
        // a leading 3 gives a forward arc, 0 a line, and 3 flips the previous arc
        assertFalse(s.segments[0].linear);
        assertFalse(s.segments[0].reversed);
        assertTrue(s.segments[1].linear);
        assertTrue(s.segments[2].reversed);
        assertFalse(s.segments[3].reversed);
        for (int i = 0; i < vals.length; i++) assertArrayEquals(vals[i], point(s, i), EPS);

        // an unknown code repeats the previous segment's type
        s = new PiecewiseSpline(new int[]{1, 7}, new double[]{0, 1, 2}, new double[][]{{0, 0}, {2, 1}, {4, 3}});
        // Segment 1 copies code 1 from segment 0, so this assertion also shows that code 1 gives a
        // reversed segment.
        assertTrue(s.segments[1].reversed);
        assertArrayEquals(new double[]{2, 1}, point(s, 1), EPS);
    }
}
