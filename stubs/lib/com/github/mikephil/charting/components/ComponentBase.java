/*
 * Stand-in for part of the MPAndroidChart library (com.github.mikephil.charting), which no registry
 * serves: only the members that DeviceUsageActivity calls.
 */
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched off. */
public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
