/*
 * Holds shared constants: three integer codes for where data came from (server, microphone,
 * notification), and string type labels visible only to this package and its subclasses.
 */
package com.ralvofen.voicesdk.data;

public class DataConst {

    public static final int FROM_SERVER = 1;
    public static final int FROM_MIC = 2;
    public static final int FROM_NOTIFY = 3;

    /**
     * Names and values do not always match, e.g. DATA_TYPE_OPTION holds "Selection"; go by the
     * value, not the name.
     */
    protected static final String DATA_TYPE_PREFORMAT = "PreFormatted";
    protected static final String DATA_TYPE_APP = "App";
    protected static final String DATA_TYPE_APPEX = "AppEx";
    protected static final String DATA_TYPE_QUESTION = "Question";
    protected static final String DATA_TYPE_OPTION = "Selection";
    protected static final String DATA_TYPE_CONFIRMATION = "Confirmation";
    protected static final String DATA_TYPE_SENTENCE = "Sentence";
    protected static final String DATA_TYPE_RESPONSE = "Just Talk Dialog Outputs";
    protected static final String DATA_TYPE_QUERY = "query";
    protected static final String DATA_TYPE_SILENTINFO = "SilentInfo";
    protected static final String DATA_TYPE_KEY_DATA = "data";
    protected static final String DATA_TYPE_SDKCOMMAND = "SdkCommand";
}
