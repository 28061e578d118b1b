/** Stand-in for MPAndroidChart's chart description (chart renderer, not served). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
