// Stand-in for the image slider library's page transform animations (stubs/slider).
package com.smarteist.autoimageslider;

/**
 * Stand-in for the image slider library's page transform animations: only the one the app picks.
 * SliderView keeps the value and does not animate.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
