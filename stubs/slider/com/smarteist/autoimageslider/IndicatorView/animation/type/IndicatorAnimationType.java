// Stand-in for the image slider library's indicator animation types (stubs/slider).
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/**
 * Stand-in for the image slider library's indicator animation types: only the one the app picks.
 * SliderView keeps the value and does not animate.
 */
public enum IndicatorAnimationType {
    WORM
}
