/*
 * Runs one task off the calling thread and reports its outcome through ServiceInterface.a, keyed
 * by the task's message id (task.c). The url in task.ac.j is first checked by l.a. When task.ac.i
 * is false, nothing is fetched: it reports success with mode and calls h.notifyReceived right
 * away. Otherwise it makes up to four attempts with n.a, passes the result through d.a, and writes
 * the content to a file with m.a. It then stores the file path in task.ac.n before reporting and
 * notifying. Each failing step reports a fixed code instead of mode. The suffix and prefix it uses
 * come from the static table strings.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class i extends Thread {
    /**
     * Used only as the first argument to h.notifyReceived, next to task.
     */
    final h owner;
    /**
     * Source of the url (ac.j), message id (c), the branch flags ac.i and f(), and the ac.k
     * argument. On success it also receives the stored path in ac.n.
     */
    final h task;
    final Context context;
    /**
     * Code reported on success only; the failure paths report fixed codes instead.
     */
    final int mode;
    
    i(final h owner, final h task, final Context context, final int mode) {
        this.owner = owner;
        this.task = task;
        this.context = context;
        this.mode = mode;
    }
    
    @Override
    public final void run() {
        String url = this.task.ac.j;
        String msgId = this.task.c;
        // If l.a rejects the url, the only thing that happens is a 996 report; nothing is fetched
        // or notified.
        if (l.a(url)) {
            // No download is needed here, so success is reported with mode and the owner is
            // notified at once.
            if (!this.task.ac.i) {
                ServiceInterface.a(this.task.c, this.mode, this.context);
                h.notifyReceived(this.owner, this.task, this.context);
            } else {
                // The post-decrement runs the body with retries at 4, 3, 2 and 1, so there are at
                // most four calls to n.a. Each call passes 5 and 5000L.
                int retries = 4;
                String content = null;
                boolean fetched = false;
                while (retries-- > 0) {
                    content = cn.jpush.android.c.n.a(url, 5, 5000L);
                    // Stops at the first content that n.a(String) returns false for. If all four
                    // attempts are rejected, fetched stays false.
                    if (!cn.jpush.android.c.n.a(content)) {
                        fetched = true;
                        break;
                    }
                }
                if (fetched) {
                    int end = url.lastIndexOf("");
                    String baseUrl = url.substring(0, end + 1);
                    // If d.a returns false, code 1014 is reported and r.b() runs, but no file is
                    // written and nobody is notified.
                    if (!d.a(this.task.ac.k, this.context, baseUrl, msgId, this.task.f())) {
                        cn.jpush.android.c.r.b();
                        ServiceInterface.a(msgId, 1014, this.context);
                    } else {
                        String filePath;
                        // f() picks both the directory helper (k.b or k.a) and whether the
                        // strings[0] suffix is added after msgId.
                        if (this.task.f()) {
                            filePath = cn.jpush.android.c.k.b(this.context, msgId) + msgId + strings[0];
                        } else {
                            filePath = cn.jpush.android.c.k.a(this.context, msgId) + msgId;
                        }
                        // ac.n is assigned before the report and notify calls, so it already holds
                        // the prefixed path when they run. A failed write reports 1014 and leaves
                        // ac.n unchanged.
                        if (cn.jpush.android.c.m.a(filePath, content, this.context)) {
                            this.task.ac.n = strings[1] + filePath;
                            ServiceInterface.a(msgId, this.mode, this.context);
                            h.notifyReceived(this.owner, this.task, this.context);
                        } else
                            ServiceInterface.a(msgId, 1014, this.context);
                    }
                } else {
                    // All four attempts failed: code 1014 is reported, then 1021 with the extra
                    // value from c.a.b(context, url), and then r.b() runs.
                    ServiceInterface.a(msgId, 1014, this.context);
                    ServiceInterface.a(msgId, 1021, cn.jpush.android.c.a.b(this.context, url), this.context);
                    cn.jpush.android.c.r.b();
                }
            }
        } else {
            ServiceInterface.a(this.task.c, 996, this.context);
        }
    }

    /**
     * Filled once by the static initializer below. Index 0 is the file-name suffix and index 1 is
     * the prefix stored in ac.n.
     */
    private static final String[] strings;

    // Decodes the XOR-encoded string table
    static {
        String[] xxx = new String[2];
        String buf = "";
        int state = -1;
        String[] strings1 = xxx;
        int index = 0;
        outer:
        while (true) {
            char[] cc = buf.toCharArray();
            int len = cc.length;
            int i;
            boolean point;
            if (len <= 1) {
                point = false;
                i = 0;
            } else {
                point = true;
                i = 0;
            }

            while (true) {
                if (!point) {
                    int time = i;
                    char[] value = cc;
                    while (true) {
                        char c = value[i];
                        int key;
                        // The key depends on the character's position modulo 5, so the sixth
                        // character reuses the first character's key.
                        switch (time % 5) {
                            case 0:
                                key = 63;
                                break;
                            case 1:
                                key = 104;
                                break;
                            case 2:
                                key = 81;
                                break;
                            case 3:
                                key = 43;
                                break;
                            default:
                                key = 78;
                                break;
                        }
                        value[i] = ((char) (c ^ key));
                        i = time + 1;
                        if (len != 0) {
                            break;
                        }
                        value = cc;
                        time = i;
                        i = len;
                    }
                    point = true;
                    continue;
                }
                if (len <= i) {
                    String intern = new String(cc).intern();
                    // Two passes: state -1 stores entry 0 and loops back for entry 1; state 0
                    // stores entry 1 and publishes the array.
                    switch (state) {
                        case 0:
                            xxx[index] = intern;
                            strings = strings1;
                            break outer;
                        default:
                            xxx[index] = intern;
                            buf = "";
                            index = 1;
                            xxx = strings1;
                            state = 0;
                            continue outer;
                    }
                }
                point = false;
            }
        }
    }
}
