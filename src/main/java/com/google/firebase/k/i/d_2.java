/*
 * Encodes objects as text by looking up an encoder for each value's class in one of two
 * registries: object encoders in a_4 and value encoders in b. Registering a class through l or m
 * removes it from the other map, so each class has at most one encoder. The constructor registers
 * value encoders for String, Boolean and Date, where Date is written as a UTC timestamp string.
 * f() returns an encoder that, on each call, builds a fresh e_2 context from the builder's current
 * maps, fallback c and null flag d, then writes to the given Writer.
 */
package com.google.firebase.k.i;

import com.google.firebase.k.f;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class d_2 implements com.google.firebase.k.h.b_2 {
    private static final com.google.firebase.k.d_2<Object> e = a.b();
    private static final f<String> f = com.google.firebase.k.i.b_2.b();
    private static final f<Boolean> g = c_2.b();
    private static final b_2 h = new b_2();
    /**
     * Object encoders by exact class; kept disjoint from b by l and m.
     */
    private final Map<Class<?>, com.google.firebase.k.d_2<?>> a_4 = new HashMap<>();
    private final Map<Class<?>, f<?>> b = new HashMap<>();
    /**
     * Starts as the shared default e and is handed to every encoding context.
     */
    private com.google.firebase.k.d_2<Object> c = d_2.e;
    /**
     * Set through h() and passed unchanged into each new encoding context.
     */
    private boolean d = false;

    // Writes dates as ISO-8601 strings in UTC.
    private static final class b_2 implements f<Date> {
        private static final DateFormat a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // The pattern prints a literal 'Z', so the formatter must run in UTC for that suffix
            // to be true; in the default zone the digits would shift while still claiming UTC.
            a.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        b_2() {
        }

        @Override
        public void a(Date value, g writer) throws IOException {
            // For example, new Date(0) is written as "1970-01-01T00:00:00.000Z".
            writer.a(a.format(value));
        }
    }

    public d_2() {
        // Registered through m, so they land in the value-encoder map; a later l call for the same
        // class replaces them.
        m(String.class, f);
        m(Boolean.class, g);
        m(Date.class, h);
    }

    // Fallback used when no encoder is registered for a value's type.
    static void access$400(Object value, com.google.firebase.k.e_2 context) {
        // The message uses the canonical name, which for an anonymous or local class is null and
        // prints as "null".
        throw new com.google.firebase.k.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    static void access$500(String value, g writer) throws IOException {
        writer.a(value);
    }

    static void access$600(Boolean value, g writer) throws IOException {
        writer.b(value);
    }

    @Override
    public com.google.firebase.k.h.b_2 a(Class type, com.google.firebase.k.d_2 encoder) {
        // Same as l, typed as the interface so calls can be chained.
        l(type, encoder);
        return this;
    }

    public com.google.firebase.k.a f() {
        return new com.google.firebase.k.a() {
            @Override
            public String a(Object value) {
                StringWriter stringWriter = new StringWriter();
                // An IOException from encoding is caught here, so whatever was written before it
                // is returned.
                try {
                    b(value, stringWriter);
                } catch (IOException e) {
                }
                return stringWriter.toString();
            }

            @Override
            public void b(Object value, Writer writer) throws IOException {
                // The fields are read at each call, not when f() ran, so encoders registered after
                // f() still apply to later calls.
                e_2 encoderContext = new e_2(writer, d_2.this.a_4, d_2.this.b, d_2.this.c, d_2.this.d);
                encoderContext.i(value, false);
                encoderContext.r();
            }
        };
    }

    public d_2 g(com.google.firebase.k.h.a configurator) {
        // Hands this builder to the configurator so it can register its encoders before returning
        // for chaining.
        configurator.a(this);
        return this;
    }

    public d_2 h(boolean ignoreNullValues) {
        this.d = ignoreNullValues;
        return this;
    }

    public <T> d_2 l(Class<T> clazz, com.google.firebase.k.d_2<? super T> objectEncoder) {
        this.a_4.put(clazz, objectEncoder);
        // Example: l(Date.class, x) drops the UTC date value encoder that the constructor set.
        this.b.remove(clazz);
        return this;
    }

    public <T> d_2 m(Class<T> clazz, f<? super T> valueEncoder) {
        this.b.put(clazz, valueEncoder);
        this.a_4.remove(clazz);
        return this;
    }
}
