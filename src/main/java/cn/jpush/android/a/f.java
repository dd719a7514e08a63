/*
 * A background thread that fills up to two fields of d_2.Y: Y.l from Y.b and Y.m from Y.h, each
 * through c.a and only when l.a accepts the source. If q.a rejects neither field afterwards, it
 * reports the caller's code b and runs the manager callback d.access$600 with c_2; otherwise it
 * reports 1014.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class f extends Thread {
    f(d manager, Context context, int resultCode, d item) {
        super();
        d_2 = manager;
        a = context;
        b = resultCode;
        c_2 = item;
    }

    @Override
    public final void run() {
        if (l.a(d_2.Y.b)) {
            d_2.Y.l = c.a(d_2.Y.b, d_2.b_3, z[1], a);
        }
        if (l.a(d_2.Y.h)) {
            d_2.Y.m = c.a(d_2.Y.h, d_2.b_3, z[0], a);
        }
        // When l.a rejected a source, its field keeps whatever value it already had, so this check
        // also judges that earlier value.
        if (!cn.jpush.android.c.q.a(d_2.Y.l) && !cn.jpush.android.c.q.a(d_2.Y.m)) {
            ServiceInterface.a(d_2.b_3, b, a);
            d.access$600(d_2, c_2, a);
        } else {
            ServiceInterface.a(d_2.b_3, 1014, a);
        }
    }

    final d d_2;
    final Context a;
    final int b;
    final d c_2;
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
                    key = 29;
                    break;

                case 1:
                    key = 36;
                    break;

                case 2:
                    key = 5;
                    break;

                case 3:
                    key = 88;
                    break;

                default:
                    key = 111;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = (new String(chars)).intern();
        }
        z = decoded;
    }
}
