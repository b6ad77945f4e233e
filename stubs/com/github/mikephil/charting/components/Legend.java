/* Stand-in for MPAndroidChart 2.2.5 (com.github.mikephil.charting, not on Maven Central): components.Legend.
 * Own code written from its callers, which only switch it off; the stand-in chart draws no legend. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
