// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not served
// here): the chart's description text. It carries no text here, so it draws nothing; the caller
// (TotalAuditCharts) only turns it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
