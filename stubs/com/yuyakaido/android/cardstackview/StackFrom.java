// Stand-in for the CardStackView library's StackFrom (not the real library): None draws the cards beneath without an offset.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None
}
