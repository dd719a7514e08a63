// Stand-in for the Tencent Weibo SDK's QHttpClient, which the app's qqweibo.BasicAPI hands to the request classes:
// only the type (the stand-in requests use no network).
package com.elvedex.ycwb.qqweibo;

public class QHttpClient {
}
