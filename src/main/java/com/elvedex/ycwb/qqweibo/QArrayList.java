/*
 * Parameter list for the request classes that drops any pair whose value QStrOperate.hasValue
 * rejects. In that case add returns false instead of storing the pair.
 */
package com.elvedex.ycwb.qqweibo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean add(NameValuePair nvp) {
        if (QStrOperate.hasValue(nvp.getValue())) {
            return super.add(nvp);
        }
        else {
            return false;
        }
    }
}
