/*
 * Maps a progress value t through an easing curve picked by an enum constant. getValue dispatches
 * to the package-private curve functions. Each curve takes t in 0..1 and returns 0 at t=0 and 1 at
 * t=1.
 */
package org.valrevo.utils.ui;

public class UiAnimationType {
    /**
     * Only seven constants have a curve here. Every other one, Linear included, falls through the
     * switch and returns t unchanged, so InCubic with t=0.5 gives 0.5, not 0.125.
     */
    public static float getValue(float t, Type type ) {
        switch(type) {
            case OutCubic:
                return easeOutCubic(t);
            case InOutQuart:
                return easeInOutQuart(t);
            case InOutCirc:
                return easeInOutCirc(t);
            case InQuad:
                return easeInQuad(t);
            case OutQuad:
                return easeOutQuad(t);
            case InOutQuad:
                return easeInOutQuad(t);
            case OutInQuad:
                return easeOutInQuad(t);
        }
        return t;
    }
    public enum Type {
        Linear,
        InQuad,
        OutQuad,
        InOutQuad,
        OutInQuad,
        InCubic,
        OutCubic,
        InOutCubic,
        OutInCubic,
        InQuart,
        OutQuart,
        InOutQuart,
        OutInQuart,
        InQuint,
        OutQuint,
        InOutQuint,
        OutInQuint,
        InSine,
        OutSine,
        InOutSine,
        OutInSine,
        InExpo,
        OutExpo,
        InOutExpo,
        OutInExpo,
        InCirc,
        OutCirc,
        InOutCirc,
        OutInCirc,
        InElastic,
        OutElastic,
        InOutElastic,
        OutInElastic,
        InBack,
        OutBack,
        InOutBack,
        OutInBack,
        InBounce,
        OutBounce,
        InOutBounce,
        OutInBounce,
        InCurve,
        OutCurve,
        SineCurve,
        CosineCurve,
        BezierSpline,
        TCBSpline,
        Custom,
        NCurveTypes
    }

    static float easeInQuad(float t) {
        return t*t;
    }
    static float easeOutQuad(float t) {
        return -t*(t-2);
    }
    /**
     * Quadratic ease-in on the first half and mirrored ease-out on the second. For t=0.75: k=1.5,
     * then 0.5, giving -0.5*(0.5*(-1.5)-1)=0.875.
     */
    static float easeInOutQuad(float t) {
        float k = t*2;
        if (k < 1) return 0.5f*k*k;
        k --;
        return -0.5f*(k*(k-2) - 1);
    }
    /**
     * Reversed in-out shape, fast then slow in the first half and slow then fast in the second:
     * t=0.25 gives easeOutQuad(0.5)/2=0.375, and t=0.75 gives 0.125+0.5=0.625.
     */
    static float easeOutInQuad(float t) {
        if (t < 0.5f) return easeOutQuad (t*2)/2;
        return easeInQuad((2*t)-1)/2 + 0.5f;
    }
    static float easeInCubic(float t) {
        return t*t*t ;
    }
    static float easeOutCubic(float t) {
        float k = t - 1;
        return k*k*k + 1;
    }
    static float easeInOutCubic(float t) {
        float k = t*2;
        if (k < 1) return 0.5f*k*k*k;
        k -= 2;
        return 0.5f*(k*k*k + 2);
    }
    static float easeInQuart(float t) {
        return t*t*t*t;
    }
    static float easeOutQuart(float t) {
        float k = t - 1;
        return -(k*k*k*k - 1);
    }
    static float easeInOutQuart(float t) {
        float k = t*2;
        if (k < 1) return 0.5f*k*k*k*k;
        k -= 2;
        return -0.5f*(k*k*k*k - 2);
    }
    static float easeOutInCubic(float t) {
        if (t < 0.5f) return easeOutCubic (2*t)/2;
        return easeInCubic((2*t)-1)/2 + 0.5f;
    }
    /**
     * Circular in-out: t=0.25 gives k=0.5 and about 0.067. For t below -0.5 or above 1.5 the
     * square root argument is negative and the result is NaN.
     */
    static float easeInOutCirc(float t) {
        float k = t*2;
        if (k < 1) return (float) (-0.5f * (Math.sqrt(1 - k*k) - 1));
        k -= 2;
        return (float) (0.5f * (Math.sqrt(1 - k*k) + 1));
    }
}
