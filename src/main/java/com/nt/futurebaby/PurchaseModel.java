package com.nt.futurebaby;

/**
 * One slide of the purchase screen: the drawable it shows.
 */
public class PurchaseModel {
    int image;

    public PurchaseModel(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
