/*
 * Linear easing for chart animations: progress equals the elapsed fraction unchanged.
 */
package com.cmcc.custom;

import com.github.mikephil.charting.animation.EasingFunction;

/*自定义线条动画*/
public class MyEasingFunction implements EasingFunction {

	@Override
	public float getInterpolation(float input) {
		
		return input;
	}

}
