package math.curve;

/**
 * A curve over a parameter t through knots: values, points and derivatives at t.
 */
public abstract class Interpolator {
    public abstract double valueAt(double t, int index);

    public abstract void pointAt(double t, double[] vals);

    public abstract void pointAtFloat(double t, float[] vals);

    public abstract double derivativeAt(double t, int index);

    public abstract void derivativeAtPoint(double t, double[] vals);

    public abstract double[] getKnots();
}
