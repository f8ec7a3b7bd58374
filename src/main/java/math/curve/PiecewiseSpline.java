/*
 * Builds a 2D curve through given points, one segment per knot interval. Each segment is either a
 * straight line or a quarter ellipse, with axes parallel to x and y, joining its two end points.
 * Arc segments precompute a table from arc-length fraction to angle, so points advance at constant
 * speed in t. Position queries (valueAt, pointAt, pointAtFloat) and tangent queries (derivativeAt,
 * derivativeAtPoint) find the first segment ending at or after t; for an arc they call
 * computeAngle, whose cached sine and cosine the getters then read.
 */
package math.curve;

import java.util.Arrays;

public class PiecewiseSpline extends Interpolator {

    /**
     * One piece of the curve over [start, end]: a straight line, or a quarter ellipse whose point
     * is (baseX + scaleX*sin a, baseY + scaleY*cos a) for an angle a between 0 and pi/2.
     */
    public static class Segment {
        // normalized cumulative arc lengths over a quarter ellipse, shared by all segments
        public static double[] arcLut = new double[91];
        /**
         * For an arc, baseX/baseY are the ellipse centre and scaleX/scaleY its signed semi-axes;
         * for a line, baseX/baseY hold the constant slopes dx/dt and dy/dt. invSpan is 1/(end -
         * start).
         */
        public double start, invSpan, scaleX, scaleY, baseX, baseY;
        /**
         * Endpoints, set only for straight segments and read by interpolateX/Y.
         */
        public double startX, endX, startY, endY;
        /**
         * cosAngle and sinAngle hold the angle stored by the last computeAngle call; arcScale is
         * arcLength per unit of t, the constant speed along the segment.
         */
        public double cosAngle, sinAngle, arcLength, end, arcScale;
        /**
         * 101 entries: entry i gives the fraction of the 90-degree sweep reached after i/100 of
         * the arc length.
         */
        public double[] arcTable;
        public boolean linear = false;
        /**
         * True for type 1: the angle then runs from pi/2 at start down to 0 at end, and the centre
         * is the corner (x2, y1) instead of (x1, y2).
         */
        public boolean reversed;

        /**
         * Type codes as mapped by PiecewiseSpline: 1 reversed arc, 2 forward arc, 3 line.
         */
        public Segment(int type, double t1, double t2, double x1, double y1, double x2, double y2) {
            this.reversed = type == 1;
            this.start = t1;
            this.end = t2;
            this.invSpan = 1.0 / (t2 - t1);

            if (3 == type) {
                linear = true;
            }

            double deltaX = x2 - x1, deltaY = y2 - y1;

            // An arc needs both offsets away from zero; if either is under 1e-3 the segment
            // becomes a straight line even when an arc was requested.
            if (linear || Math.abs(deltaX) < 1E-3 || Math.abs(deltaY) < 1E-3) {
                linear = true;
                startX = x1;
                endX = x2;
                startY = y1;
                endY = y2;
                arcLength = Math.hypot(deltaY, deltaX);
                arcScale = arcLength * invSpan;
                // Here baseX/baseY become slopes: for (0,0) to (4,2) over t 0..2 they are 2 and 1,
                // used by derivatives and extrapolation.
                baseX = deltaX / (end - start);
                baseY = deltaY / (end - start);
                return;
            } else {
                arcTable = new double[101];
                double dxDir = reversed ? -1 : 1;
                double dyDir = reversed ? 1 : -1;

                // The signs make both orientations start at (x1,y1) and end at (x2,y2). Forward
                // example, (0,0) to (2,1): centre (0,1), scaleX 2, scaleY -1; angle 0 gives (0,0),
                // pi/2 gives (2,1), pi/4 gives about (1.414, 0.293).
                scaleX = deltaX * dxDir;
                scaleY = deltaY * dyDir;
                baseX = reversed ? x2 : x1;
                baseY = reversed ? y1 : y2;

                buildArcTable(x1, y1, x2, y2);
                // arcScale depends on arcLength, which buildArcTable has just set.
                arcScale = arcLength * invSpan;
            }
        }

        /**
         * Measures the quarter ellipse with radii |x2-x1| and |y1-y2| as a 90-chord polyline in
         * 1-degree steps and stores its length in arcLength. It then inverts the cumulative
         * lengths so arcTable maps an arc-length fraction to an angle fraction.
         */
        public final void buildArcTable(double x1, double y1, double x2, double y2) {
            double radiusX = x2 - x1;
            double radiusY = y1 - y2;
            double prevX = 0.0, prevY = 0.0, currentX = 0.0, currentY = 0.0;
            double totalLen = 0.0;

            // arcLut[0] is never written and stays 0, so the normalized table runs from 0 to 1.
            for (int i = 0; i < arcLut.length; i++) {
                double degrees = i * 90.0 / (arcLut.length - 1);
                double angleRad = Math.toRadians(degrees);
                currentX = Math.sin(angleRad) * radiusX;
                currentY = Math.cos(angleRad) * radiusY;

                if (i > 0) {
                    totalLen += Math.hypot(currentX - prevX, currentY - prevY);
                    arcLut[i] = totalLen;
                }

                prevY = currentY;
                prevX = currentX;
            }

            arcLength = totalLen;

            // The static arcLut is overwritten for each arc segment built; only the arcTable
            // filled next is kept per segment.
            for (int i = 0; i < arcLut.length; i++) {
                arcLut[i] = arcLut[i] / totalLen;
            }

            for (int i = 0; i < arcTable.length; i++) {
                double targetValue = i / (arcTable.length - 1.0);
                // binarySearch returns -(insertion point) - 1 for an absent value, so insertPoint
                // below is the insertion point plus one. For example, -46 means arcLut[44] <
                // target < arcLut[45], and the entry becomes (44 + ratio)/90, with ratio the
                // target's position between those two.
                int foundIndex = Arrays.binarySearch(arcLut, targetValue);

                if (foundIndex >= 0) {
                    // An exact hit on sample k gives angle fraction k/90. For a circle every chord
                    // is equal, so arcTable[i] is about i/100 and the mapping is close to
                    // identity.
                    arcTable[i] = foundIndex / (arcLut.length - 1.0);
                } else if (foundIndex == -1) {
                    arcTable[i] = 0;
                } else {
                    int insertPoint = -foundIndex;
                    int prevIndex = insertPoint - 2;
                    double ratio = (targetValue - arcLut[prevIndex]) / (arcLut[insertPoint - 1] - arcLut[prevIndex]);
                    arcTable[i] = (prevIndex + ratio) / (arcLut.length - 1);
                }
            }
        }

        /**
         * Tangent with respect to t. The derivative of the point by angle is (scaleX*cos a,
         * -scaleY*sin a); it is rescaled to length arcScale and negated when reversed, because the
         * angle then falls as t rises. computeAngle must run first.
         */
        public double getDx() {
            double dx = scaleX * cosAngle;
            double dy = -scaleY * sinAngle;
            double dist = Math.hypot(dx, dy);
            double scale = arcScale / dist;
            return (reversed ? -dx : dx) * scale;
        }

        public double getDy() {
            double dx = scaleX * cosAngle;
            double dy = -scaleY * sinAngle;
            double dist = Math.hypot(dx, dy);
            double scale = arcScale / dist;
            return (reversed ? -dy * scale : dy * scale);
        }

        /**
         * Returns the stored slope and ignores the t argument; it is a slope only for straight
         * segments.
         */
        public double getBaseX(double currentT) {
            return baseX;
        }

        public double getBaseY(double currentT) {
            return baseY;
        }

        /**
         * progress is 0 at start and 1 at end; values outside that range extrapolate along the
         * line.
         */
        public double interpolateX(double currentT) {
            double progress = (currentT - start) * invSpan;
            return startX + progress * (endX - startX);
        }

        public double interpolateY(double currentT) {
            double progress = (currentT - start) * invSpan;
            return startY + progress * (endY - startY);
        }

        /**
         * Reads the angle left by the last computeAngle call, so that call must come first.
         */
        public double getPointX() {
            return baseX + scaleX * sinAngle;
        }

        public double getPointY() {
            return baseY + scaleY * cosAngle;
        }

        /**
         * Linear lookup in arcTable with the input clamped to [0,1], which also keeps index + 1
         * inside the table. For 0.255, indexVal is 25.5 and the result lies midway between
         * arcTable[25] and arcTable[26].
         */
        public double lookupArc(double normalizedValue) {
            if (normalizedValue <= 0.0) {
                return 0.0;
            }
            if (normalizedValue >= 1.0) {
                return 1.0;
            }

            double indexVal = normalizedValue * (arcTable.length - 1);
            int index = (int) indexVal;
            double start = arcTable[index];
            double end = arcTable[index + 1];
            return start + (indexVal - index) * (end - start);
        }

        /**
         * Maps t to the fraction of arc length covered, measured from the end for reversed
         * segments, turns it into an angle through arcTable, and caches its sine and cosine. A t
         * beyond the segment is clamped by lookupArc, so the point stays at the nearest end.
         */
        public void computeAngle(double currentT) {
            double dt = (reversed ? end - currentT : currentT - start) * invSpan;
            double angle = lookupArc(dt) * (Math.PI * 0.5);
            sinAngle = Math.sin(angle);
            cosAngle = Math.cos(angle);
        }
    }

    /**
     * One segment per gap between consecutive knots. A query takes the first segment whose end is
     * at or after t, so a t equal to a shared knot belongs to the earlier segment.
     */
    public Segment[] segments;
    public final double[] knots;
    /**
     * When true, a t outside the knot range is extrapolated along the end tangent; when false it
     * is clamped. Only position queries read it; derivative queries always clamp.
     */
    public boolean usesSegments = true;

    /**
     * Queries need at least two knots in strictly increasing order, vals holding an (x, y) pair
     * per knot, and one type code per segment; segment i runs from knot i to knot i+1 between the
     * pairs at i and i+1.
     */
    public PiecewiseSpline(int[] types, double[] knotPoints, double[][] vals) {
        this.knots = knotPoints;
        segments = new Segment[knotPoints.length - 1];

        int segmentType = 1;
        int previousType = 1;

        for (int i = 0; i < segments.length; i++) {
            // segmentType carries the type passed to Segment. A line leaves previousType alone,
            // so a following 3 flips the last arc, and an unknown code reuses the previous
            // segment's type. Since the start value is 1, a leading 3 gives 2.
            int currentType = types[i];
            // 0: straight line, 1 and 2: fixed arc orientation, 3: flip the previous arc orientation
            switch (currentType) {
                case 2:
                    previousType = 2;
                    segmentType = 2;
                    break;
                case 3:
                    // Example: types {1, 3, 3} give segment types 1, 2, 1, and {2, 0, 3} give 2, 3
                    // (a line), 1.
                    segmentType = previousType == 1 ? 2 : 1;
                    previousType = segmentType;
                    break;
                case 1:
                    segmentType = 1;
                    previousType = 1;
                    break;
                case 0:
                    segmentType = 3;
                    break;
            }
            segments[i] = new Segment(segmentType, knotPoints[i], knotPoints[i + 1], vals[i][0], vals[i][1],
                    vals[i + 1][0], vals[i + 1][1]);
        }
    }

    @Override
    public double valueAt(double t, int index) {
        // Before the first knot the result is the start point plus delta times the start tangent.
        // An arc tangent has length arcScale, so extrapolation keeps the segment's speed. Example:
        // a line from (0,0) to (4,2) over t 0..2 gives x = -2 at t = -1.
        if (usesSegments) {
            if (t < segments[0].start) {
                double delta = t - segments[0].start;
                if (segments[0].linear) {
                    if (index == 0) {
                        return segments[0].interpolateX(segments[0].start) + delta * segments[0].getBaseX(segments[0].start);
                    } else {
                        return segments[0].interpolateY(segments[0].start) + delta * segments[0].getBaseY(segments[0].start);
                    }
                } else {
                    segments[0].computeAngle(segments[0].start);
                    if (index == 0) {
                        return segments[0].getPointX() + delta * segments[0].getDx();
                    } else {
                        return segments[0].getPointY() + delta * segments[0].getDy();
                    }
                }
            } else if (t > segments[segments.length - 1].end) {
                double startVal = segments[segments.length - 1].end;
                double delta = t - startVal;
                int lastIdx = segments.length - 1;
                if (!segments[lastIdx].linear) {
                    // computeAngle clamps a t past the end to the end angle, so the point and
                    // tangent are those at the last knot.
                    segments[lastIdx].computeAngle(t);
                    return (index == 0)
                            ? segments[lastIdx].getPointX() + delta * segments[lastIdx].getDx()
                            : segments[lastIdx].getPointY() + delta * segments[lastIdx].getDy();
                }
                if (index == 0) {
                    return segments[lastIdx].interpolateX(startVal) + delta * segments[lastIdx].getBaseX(startVal);
                } else {
                    return segments[lastIdx].interpolateY(startVal) + delta * segments[lastIdx].getBaseY(startVal);
                }
            }
        } else {
            // Clamping lets the scan below find a segment for any finite t.
            if (t < segments[0].start) {
                t = segments[0].start;
            } else if (t > segments[segments.length - 1].end) {
                t = segments[segments.length - 1].end;
            }
        }

        for (int idx = 0; idx < segments.length; idx++) {
            if (t <= segments[idx].end) {
                if (segments[idx].linear) {
                    return (index == 0) ? segments[idx].interpolateX(t) : segments[idx].interpolateY(t);
                } else {
                    segments[idx].computeAngle(t);
                    return (index == 0) ? segments[idx].getPointX() : segments[idx].getPointY();
                }
            }
        }
        // Only a NaN t gets here, because every comparison with NaN is false.
        return Double.NaN;
    }

    @Override
    public void pointAt(double t, double[] vals) {
        // Same cases as valueAt, but fills both coordinates of vals, which needs length 2 or more;
        // a NaN t leaves vals unchanged.
        if (usesSegments) {
            if (t < segments[0].start) {
                double delta = t - segments[0].start;
                if (segments[0].linear) {
                    vals[0] = segments[0].interpolateX(segments[0].start) + delta * segments[0].getBaseX(segments[0].start);
                    vals[1] = segments[0].interpolateY(segments[0].start) + delta * segments[0].getBaseY(segments[0].start);
                } else {
                    segments[0].computeAngle(segments[0].start);
                    vals[0] = segments[0].getPointX() + delta * segments[0].getDx();
                    vals[1] = segments[0].getPointY() + delta * segments[0].getDy();
                }
                return;
            } else if (t > segments[segments.length - 1].end) {
                double startVal = segments[segments.length - 1].end;
                double delta = t - startVal;
                int lastIdx = segments.length - 1;
                if (segments[lastIdx].linear) {
                    vals[0] = segments[lastIdx].interpolateX(startVal) + delta * segments[lastIdx].getBaseX(startVal);
                    vals[1] = segments[lastIdx].interpolateY(startVal) + delta * segments[lastIdx].getBaseY(startVal);
                } else {
                    segments[lastIdx].computeAngle(t);
                    vals[0] = segments[lastIdx].getPointX() + delta * segments[lastIdx].getDx();
                    vals[1] = segments[lastIdx].getPointY() + delta * segments[lastIdx].getDy();
                }
                return;
            }
        } else {
            if (t < segments[0].start) {
                t = segments[0].start;
            }
            if (t > segments[segments.length - 1].end) {
                t = segments[segments.length - 1].end;
            }
        }

        for (int idx = 0; idx < segments.length; idx++) {
            if (t <= segments[idx].end) {
                if (segments[idx].linear) {
                    vals[0] = segments[idx].interpolateX(t);
                    vals[1] = segments[idx].interpolateY(t);
                } else {
                    segments[idx].computeAngle(t);
                    vals[0] = segments[idx].getPointX();
                    vals[1] = segments[idx].getPointY();
                }
                return;
            }
        }
    }

    @Override
    public void pointAtFloat(double t, float[] vals) {
        // Computes in double as pointAt does and narrows each coordinate to float only when
        // storing it.
        if (usesSegments) {
            if (t < segments[0].start) {
                double delta = t - segments[0].start;
                if (segments[0].linear) {
                    vals[0] = (float) (segments[0].interpolateX(segments[0].start) + delta * segments[0].getBaseX(segments[0].start));
                    vals[1] = (float) (segments[0].interpolateY(segments[0].start) + delta * segments[0].getBaseY(segments[0].start));
                } else {
                    segments[0].computeAngle(segments[0].start);
                    vals[0] = (float) (segments[0].getPointX() + delta * segments[0].getDx());
                    vals[1] = (float) (segments[0].getPointY() + delta * segments[0].getDy());
                }
                return;
            } else if (t > segments[segments.length - 1].end) {
                double startVal = segments[segments.length - 1].end;
                double delta = t - startVal;
                int lastIdx = segments.length - 1;
                if (segments[lastIdx].linear) {
                    vals[0] = (float) (segments[lastIdx].interpolateX(startVal) + delta * segments[lastIdx].getBaseX(startVal));
                    vals[1] = (float) (segments[lastIdx].interpolateY(startVal) + delta * segments[lastIdx].getBaseY(startVal));
                } else {
                    segments[lastIdx].computeAngle(t);
                    vals[0] = (float) (segments[lastIdx].getPointX() + delta * segments[lastIdx].getDx());
                    vals[1] = (float) (segments[lastIdx].getPointY() + delta * segments[lastIdx].getDy());
                }
                return;
            }
        } else {
            if (t < segments[0].start) {
                t = segments[0].start;
            } else if (t > segments[segments.length - 1].end) {
                t = segments[segments.length - 1].end;
            }
        }

        for (int idx = 0; idx < segments.length; idx++) {
            if (t <= segments[idx].end) {
                if (segments[idx].linear) {
                    vals[0] = (float) segments[idx].interpolateX(t);
                    vals[1] = (float) segments[idx].interpolateY(t);
                } else {
                    segments[idx].computeAngle(t);
                    vals[0] = (float) segments[idx].getPointX();
                    vals[1] = (float) segments[idx].getPointY();
                }
                return;
            }
        }
    }

    @Override
    public double derivativeAt(double t, int index) {
        // Derivatives always clamp, so outside the range they return the end tangent, which is the
        // same slope the extrapolating position queries use.
        if (t < segments[0].start) {
            t = segments[0].start;
        }
        if (t > segments[segments.length - 1].end) {
            t = segments[segments.length - 1].end;
        }

        for (int idx = 0; idx < segments.length; idx++) {
            if (t <= segments[idx].end) {
                if (segments[idx].linear) {
                    // A line's derivative is its constant slope; an arc's is the tangent of length
                    // arcScale from getDx/getDy.
                    return index == 0 ? segments[idx].getBaseX(t) : segments[idx].getBaseY(t);
                } else {
                    segments[idx].computeAngle(t);
                    return index == 0 ? segments[idx].getDx() : segments[idx].getDy();
                }
            }
        }
        // Only a NaN t gets here.
        return Double.NaN;
    }

    @Override
    public void derivativeAtPoint(double t, double[] vals) {
        // Fills vals[0] and vals[1] with the tangent; a NaN t leaves them unchanged.
        if (t < segments[0].start) {
            t = segments[0].start;
        } else if (t > segments[segments.length - 1].end) {
            t = segments[segments.length - 1].end;
        }

        for (int idx = 0; idx < segments.length; idx++) {
            if (t <= segments[idx].end) {
                if (segments[idx].linear) {
                    vals[0] = segments[idx].getBaseX(t);
                    vals[1] = segments[idx].getBaseY(t);
                } else {
                    segments[idx].computeAngle(t);
                    vals[0] = segments[idx].getDx();
                    vals[1] = segments[idx].getDy();
                }
                return;
            }
        }
    }

    @Override
    public double[] getKnots() {
        return knots;
    }
}
