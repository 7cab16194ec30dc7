/*
 * Provides a heartbeat service as a component whose factory needs a Context and a set of e_2
 * subscribers. Each a(tag) call reads the current time once, asks the stored g object about the
 * tag and about the global case at that time, and folds the two booleans into one of four enum
 * values.
 */
package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f {
    private static final ThreadFactory b = c_2.a();
    private com.google.firebase.n.b_2<g> a_4;

    public static com.google.firebase.components.d_2<f> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f.class);
        builder.b(q.i(Context.class));
        builder.b(q.j(e_2.class));
        builder.e(b_2.b());
        return builder.c();
    }

    static f access$000(com.google.firebase.components.e_2 container) {
        return new d_2(container.a(Context.class), container.c(e_2.class));
    }

    static g access$100(Context context) {
        return g.a(context);
    }

    static Thread access$200(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    d_2(Context appContext, Set<e_2> subscribers) {
        // Zero core threads, one maximum and a 30-second keep-alive let the single worker thread
        // exit when idle; the unbounded queue holds waiting tasks.
        this(new w(com.google.firebase.m.a.a(appContext)), subscribers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), b));
    }

    d_2(com.google.firebase.n.b_2<g> storageProvider, Set<e_2> subscribers, Executor executor) {
        this.a_4 = storageProvider;
    }

    @Override
    public f.a a(String heartbeatTag) {
        // Read once so both calls below see the same timestamp.
        long currentTime = System.currentTimeMillis();
        boolean sdkStored = this.a_4.get().d(heartbeatTag, currentTime);
        boolean globalStored = this.a_4.get().c(currentTime);
        // Example: tag true and global true gives COMBINED, tag true alone gives SDK, both false
        // gives NONE.
        if (sdkStored && globalStored) {
            return f.a.COMBINED;
        }
        if (globalStored) {
            return f.a.GLOBAL;
        }
        if (sdkStored) {
            return f.a.SDK;
        }
        return f.a.NONE;
    }
}
