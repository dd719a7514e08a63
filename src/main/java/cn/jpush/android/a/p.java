/*
 * A background thread that decides how to deliver message c_2 and may first store content for
 * target b_3. R equal to 1 reports 995, hands c_2 to cn.jpush.android.api.b.a and then continues
 * to the content step. Otherwise the thread ends on an empty P, hands c_2 over and ends when P is
 * longer than one character, and ends when R is not 0. The content step reports 995 without
 * storing anything when S is false, and 996 when l.a rejects Q. Each other failure reports 1014,
 * with 1021 added when retrieval never succeeds.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class p extends Thread {
    /**
     * Keeps the message whose flags R, P, S and n steer the flow, the context, and the target
     * whose id, Q, T and W are used in the content step.
     */
    p(o message, Context context, o target) {
        super();
        c_2 = message;
        a_3 = context;
        b_3 = target;
    }

    @Override
    public final void run() {
        // This branch falls through. An R of 1 hands c_2 over here and then continues to the
        // content step, which can report and hand over b_3 as well.
        if (c_2.R == 1) {
            ServiceInterface.a(c_2.b_3, 995, a_3);
            cn.jpush.android.api.b.a(a_3, c_2);
        } else {
            if (c_2.P.equals("")) {
                return;
            }
            // Any exception from the handover is caught, and the thread ends either way, so
            // nothing is reported on this path.
            if (c_2.P.length() > 1) {
                try {
                    cn.jpush.android.api.b.a(a_3, c_2);
                } catch (Exception exception) {
                    return;
                }
                return;
            }
            // Reached only when P is exactly one character long. An R of 0 continues to the
            // content step, and any other value stops here.
            if (c_2.R != 0) {
                (new StringBuilder()).append(z[0]).append(c_2.R).toString();
                return;
            }
        }
        String msgId;
        String url;
        boolean fetchSuccess;
        msgId = b_3.b_3;
        url = b_3.Q;
        // With S false the content step is skipped: 995 is reported and b_3 is handed over with no
        // saved file.
        if (!c_2.S) {
            ServiceInterface.a(msgId, 995, a_3);
            cn.jpush.android.api.b.a(a_3, b_3);
            return;
        }
        if (!l.a(url)) {
            ServiceInterface.a(msgId, 996, a_3);
        } else {
            int i = 0;
            String MD5 = null;
            // At most four calls are made, and the loop stops on the first result that
            // cn.jpush.android.c.g.a(String) does not reject; MD5 keeps that result for the save
            // below.
            fetchSuccess = false;
            // up to four download attempts
            for (; i < 4; i++) {
                MD5 = cn.jpush.android.c.g.a(url, 5, 5000L);
                if (!cn.jpush.android.c.g.a(MD5)) {
                    fetchSuccess = true;
                    break;
                }
            }

            if (!fetchSuccess) {
                ServiceInterface.a(msgId, 1014, a_3);
                ServiceInterface.a(msgId, 1021, cn.jpush.android.c.a.b(a_3, url), a_3);
            } else {

                String imagePath;
                imagePath = url.substring(0, url.lastIndexOf("") + 1);
                String mediaFileName = msgId;
                boolean imagesLoaded = c.a(b_3.T, a_3, imagePath, mediaFileName);
                // The c.a result only blocks the save when the message's n flag is set. With n
                // false, content is still saved even if c.a returned false.
                if (c_2.n && !imagesLoaded) {
                    ServiceInterface.a(msgId, 1014, a_3);
                } else {
                    // The target path is the string from cn.jpush.android.c.r.a with the message
                    // id appended, one path per message id.
                    String mediaPath = cn.jpush.android.c.r.a(a_3, msgId) + msgId;

                    if (cn.jpush.android.c.e.a(mediaPath, MD5, a_3)) {
                        // W is set before the 995 report and the handover, so the handed-over
                        // target already carries the saved path.
                        b_3.W = (new StringBuilder()).append(z[1]).append(mediaPath).toString();
                        ServiceInterface.a(msgId, 995, a_3);
                        cn.jpush.android.api.b.a(a_3, b_3);
                    } else {
                        ServiceInterface.a(msgId, 1014, a_3);
                    }
                }
            }
        }
    }

    final o c_2;
    final Context a_3;
    final o b_3;
    private static final String z[];
    // XOR-decodes the string constants
    static {
        String decoded[] = new String[2];
        String sources[] = {"", ""};
        for (int index = 0; index < sources.length; index++) {
            char chars[] = sources[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 13;
                    break;

                case 1:
                    key = 87;
                    break;

                case 2:
                    key = 33;
                    break;

                case 3:
                    key = 65;
                    break;

                default:
                    key = 4;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = (new String(chars)).intern();
        }
        z = decoded;
    }
}
