/*
 * A background thread that finishes handling one item. It reports code 996 when l.a rejects the
 * item's Y.j value. Otherwise, when Y.i is false, it reports the caller's code c_2 at once; when
 * Y.i is true, it first obtains a value through cn.jpush.android.c.g and saves content under a
 * per-message path. Each successful path ends with ServiceInterface.a(msgId, c_2, b) followed by
 * d.access$600 on the manager. Each failure path reports 1014 instead and never reaches that call.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class e extends Thread {
    /**
     * Stores the manager, the item, the context and the result code; run() reads only these
     * fields, so construct first and then start().
     */
    e(d manager, d item, Context context, int resultCode) {
        super();
        d_2 = manager;
        a_3 = item;
        b = context;
        c_2 = resultCode;
    }

    @Override
    public final void run() {
        String url;
        String msgId;

        url = a_3.Y.j;
        msgId = a_3.b_3;
        if (!l.a(url)) {
            ServiceInterface.a(a_3.b_3, 996, b);
        } else
        if (a_3.Y.i) {
            boolean fetchSuccess;
            int i;
            String MD5;
            // fetchSuccess and MD5 carry the loop's outcome. At most four calls are made, and the
            // loop stops on the first result that cn.jpush.android.c.g.a(String) does not reject;
            // MD5 keeps that result for the save below.
            fetchSuccess = false;
            i = 0;
            MD5 = null;

            // up to four download attempts
            for (; i < 4; i++) {
                MD5 = cn.jpush.android.c.g.a(url, 5, 5000L);
                if (!cn.jpush.android.c.g.a(MD5)) {
                    fetchSuccess = true;
                    break;
                }
            }

            // After four rejected results, two reports are made: 1014, then 1021 with the value
            // cn.jpush.android.c.a.b derives from the context and URL.
            if (!fetchSuccess) {
                ServiceInterface.a(msgId, 1014, b);
                ServiceInterface.a(msgId, 1021, cn.jpush.android.c.a.b(b, url), b);
            } else {
                String imagePath;
                imagePath = url.substring(0, url.lastIndexOf("") + 1);
                // If c.a returns false for the item's Y.k, the thread stops here with 1014 and
                // nothing is saved.
                if (!c.a(a_3.Y.k, b, imagePath, msgId)) {
                    ServiceInterface.a(msgId, 1014, b);
                } else {
                    // The target path is the string from cn.jpush.android.c.r.a with the message
                    // id appended, so each message maps to one path named after its id.
                    String mediaPath = cn.jpush.android.c.r.a(b, msgId) + msgId;
                    if (cn.jpush.android.c.e.a(mediaPath, MD5, b)) {
                        // Y.n is set before the success report and the manager callback, so both
                        // already see the item carrying the saved path.
                        a_3.Y.n = (new StringBuilder()).append(z).append(mediaPath).toString();
                        ServiceInterface.a(msgId, c_2, b);
                        d.access$600(d_2, a_3, b);
                        return;
                    } else {
                        ServiceInterface.a(msgId, 1014, b);
                    }
                }
            }
        } else {

            // With Y.i false nothing is retrieved, and the same success report and manager
            // callback run immediately.
            ServiceInterface.a(msgId, c_2, b);
            d.access$600(d_2, a_3, b);
        }

    }
    private static final String z;
    final d d_2;
    final d a_3;
    final Context b;
    final int c_2;
    // XOR-decodes the string constant
    static {
        char chars[] = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            int ascii = 0;
            switch (i % 5) {
                case 0:
                    ascii = 78;
                    break;

                case 1:
                    ascii = 22;
                    break;

                case 2:
                    ascii = 36;
                    break;

                case 3:
                    ascii = 43;
                    break;

                default:
                    ascii = 21;
                    break;

            }
            ch ^= ascii;
            chars[i] = ch;

        }

        z = (new String(chars)).intern();
    }
}
