/*
 * Holds shared string keys, preset values for request parameters, and the two server endpoint
 * URLs.
 */
package com.nt.futurebaby;

public class ConstantsProject {

    public static String FATHER_ID_KEY = "father_id";
    public static String MOTHER_ID_KEY = "mother_id";

    //age
    public static String AGE_VALUE_KEY = "ageVal";
    /**
     * The preset values are kept as strings, each meant to go with the key constant just above it.
     */
    public static String AGE_VALUE_OLD = "100";
    public static String AGE_VALUE_BABY = "-125";
    public static String AGE_VALUE_YOUNG = "0";

    //gender
    public static String GENDER_VALUE_KEY = "genderVal";
    public static String GENDER_VALUE_GIRL = "-100";
    public static String GENDER_VALUE_BOY = "100";

    //smile
    public static String SMILE_VALUE_KEY = "smileVal";
    public static String SMILE_VALUE_HAPPY = "100";
    public static String SMILE_VALUE_NORMAL = "0";

    //mom & Dad
    public static String DAD_ID = "dadID";
    public static String MOM_ID = "momID";

    // server API
    public static final String api_submit = System.getProperty("futurebaby.server", "https://api.example") + "/submit";
    /**
     * As with api_submit, the base is the futurebaby.server system property when set, else the
     * default, read once at class load with "/align" appended.
     */
    public static final String api_align = System.getProperty("futurebaby.server", "https://api.example") + "/align";

    //params
    public static String SHOULD_MODIFY_FACE_KEY = "shouldModifyFace";
    public static String SHOULD_MODIFY_FACE_VALUE = "1";
    public static final String ALIGN_KEY = "align";

    public static final String BABYGENERATED_KEY = "babygenerated";


}
