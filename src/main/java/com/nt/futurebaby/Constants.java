package com.nt.futurebaby;

public class Constants {

    // In-App Purchase productID for removing ads
    public static final String SKU = "com.nt.futurebaby.removeads";

}
