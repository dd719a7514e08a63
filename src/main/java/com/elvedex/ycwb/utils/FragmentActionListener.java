/*
 * Callback that passes an integer action id and a Bundle of parameters.
 */
package com.elvedex.ycwb.utils;

import android.os.Bundle;

public interface FragmentActionListener {
	public void clickAction(int actionId, Bundle params);

}
