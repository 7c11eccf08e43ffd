// Stand-in for the CardStackView library's SwipeableMethod (not the real library): cards are swiped by dragging.
package com.yuyakaido.android.cardstackview;

public enum SwipeableMethod {
    AutomaticAndManual
}
