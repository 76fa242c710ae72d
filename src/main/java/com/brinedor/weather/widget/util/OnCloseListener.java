/*
 * Lets a part of a screen ask the activity hosting it to close.
 */
package com.brinedor.weather.widget.util;

/**
 * Implemented by the screen that hosts a closable part, such as the skin fragments.
 */
public interface OnCloseListener {

    void onClose();
}
