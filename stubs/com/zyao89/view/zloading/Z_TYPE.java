/*
 * Stand-in for the ZLoading library's Z_TYPE, which no registry serves here: the loading
 * animation kinds the app asks for.
 */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SNAKE_CIRCLE
}
