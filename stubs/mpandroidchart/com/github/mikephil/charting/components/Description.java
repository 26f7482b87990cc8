// Stand-in for MPAndroidChart's Description: the text LineChart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }
}
