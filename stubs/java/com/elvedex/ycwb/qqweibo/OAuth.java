// Stand-in for the Tencent Weibo SDK's OAuth bean, which the app's qqweibo copy of the SDK (RequestAPI, TAPI) names:
// only the type; qqweibo.OAuthV2 is one.
package com.elvedex.ycwb.qqweibo;

import java.io.Serializable;

public interface OAuth extends Serializable {
}
