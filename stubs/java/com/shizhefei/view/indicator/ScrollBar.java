/*
 * Stand-in for the tab indicator library (com.shizhefei.view.indicator), which no registry serves: the bar under the
 * selected tab.
 */
package com.shizhefei.view.indicator;

public interface ScrollBar {
    int getColor();

    int getHeight();
}
