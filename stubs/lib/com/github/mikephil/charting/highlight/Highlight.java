/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls. The chart highlights nothing.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
