/** Stand-in for MPAndroidChart's x axis (chart renderer, not served). */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
