/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls. The chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
