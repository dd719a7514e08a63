package com.elvedex.ycwb.qqweibo;

public class OAuthV2Util {
    // parse string response, take the value of the sixth field as the name
    public static String parseName(String str){
        String[] stringResponseArray ;
            if (QStrOperate.hasValue(str)) {
                // split by character&
                stringResponseArray = str.split("&");
                // if there are at least 6 fields
                if (stringResponseArray.length >= 6) {
                    // split by character=
                    stringResponseArray = stringResponseArray[5].split("=");
                    // get value
                    if(stringResponseArray.length>=2)
                    return stringResponseArray[1];
                }
            }
        // Also the result when hasValue rejects str.
        return "";
    }
}
