/** Stand-in for MPAndroidChart's legend (chart renderer, not served). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
