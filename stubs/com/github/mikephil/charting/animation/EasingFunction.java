/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): animation.EasingFunction.
 * Own code written from its callers; only what the app uses. */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public interface EasingFunction extends TimeInterpolator {
    @Override
    float getInterpolation(float input);
}
