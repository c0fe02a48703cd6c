/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
