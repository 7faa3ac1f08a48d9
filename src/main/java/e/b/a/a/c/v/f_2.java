/*
 * Builds a three-level object graph. The constructor fills the top-level fields once. c_2 takes an
 * e.b.a.a.c.g_2 instance and yields a d_2 whose fields are built from that instance. The builder
 * inside d_2 takes a message plus an e_2 instance and yields a b_2 whose fields may also draw on
 * both enclosing levels. At each level, fields are assigned in dependency order so that every
 * factory call receives fields that are already set, and b_2.a() ends the chain by handing its
 * last-built object to e_2.a.
 */
package e.b.a.a.c.v;

import com.hivemq.client.internal.mqtt.codec.decoder.i.h_2;
import com.hivemq.client.internal.mqtt.codec.decoder.i.j_2;
import com.hivemq.client.internal.mqtt.codec.decoder.i.r;
import com.hivemq.client.internal.mqtt.codec.decoder.j.l_2;
import com.hivemq.client.internal.mqtt.codec.decoder.j.n_2;
import com.hivemq.client.internal.mqtt.codec.decoder.j.p_2;
import com.hivemq.client.internal.mqtt.codec.decoder.j.t;
import com.hivemq.client.internal.mqtt.codec.decoder.j.v;
import com.hivemq.client.internal.mqtt.handler.auth.a0;
import com.hivemq.client.internal.mqtt.handler.auth.b0;
import com.hivemq.client.internal.mqtt.handler.auth.y;
import com.hivemq.client.internal.mqtt.handler.auth.z;

import e.b.a.a.c.r.d.i.i_2;
import e.b.a.a.c.r.d.j.k_2;
import e.b.a.a.c.r.d.j.m_2;
import e.b.a.a.c.r.d.j.o_2;
import e.b.a.a.c.r.d.j.q_2;
import e.b.a.a.c.r.d.j.s;
import e.b.a.a.c.r.d.j.u;
import e.b.a.a.c.r.d.j.w;
import e.b.a.a.c.r.d.j.x;

public final class f_2 implements g_2 {

    /**
     * The interface field g_2.a_4 calls this, so the shared instance is made here. The b_2 named
     * here is the static nested builder at the end of this class, not the class of that name
     * inside d_2, and each call yields a fresh f_2.
     */
    public static g_2 b() {
        return new b_2().a();
    }

    private l.a.a<n_2> A;
    private l.a.a<p_2> B;
    private l.a.a<l_2> C;
    private l.a.a<t> D;
    private l.a.a<v> E;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.g_2> F;

    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.g_2> G;

    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.a> H;

    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.c_2> I;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.c_2> J;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.n_2> K;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.f_2> L;
    private l.a.a<j_2> M;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.l_2> N;
    private l.a.a<h_2> O;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.p_2> P;
    private l.a.a<r> Q;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.i.a> R;

    private l.a.a<a0> S;
    private l.a.a<e.b.a.a.c.u.u.b_2> T;

    private l.a.a<s> b;

    private l.a.a<e.b.a.a.c.r.d.j.e_2> c;
    private l.a.a<k_2> d;
    private l.a.a<o_2> e_4;
    private l.a.a<q_2> f_3;
    private l.a.a<m_2> g;
    private l.a.a<u> h;
    private l.a.a<w> i;
    private l.a.a<e.b.a.a.c.r.d.g_2> j;
    private l.a.a<e.b.a.a.c.r.d.j.g_2> k;
    private l.a.a<e.b.a.a.c.r.d.j.a> l;
    private l.a.a<e.b.a.a.c.r.d.j.c_2> m;

    private l.a.a<e.b.a.a.c.r.d.i.c_2> n;
    private l.a.a<e.b.a.a.c.r.d.i.p_2> o;
    private l.a.a<e.b.a.a.c.r.d.i.h_2> p;
    private l.a.a<e.b.a.a.c.r.d.i.l_2> q;
    private l.a.a<e.b.a.a.c.r.d.i.n_2> r_2;
    private l.a.a<e.b.a.a.c.r.d.i.j_2> s_2;
    private l.a.a<e.b.a.a.c.r.d.i.r> t_2;
    private l.a.a<e.b.a.a.c.r.d.i.t> u_2;
    private l.a.a<e.b.a.a.c.r.d.i.e_2> v_2;
    private l.a.a<e.b.a.a.c.r.d.i.a> w_2;

    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.e_2> x_2;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.r> y;
    private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.j.j_2> z_2;


    private f_2() {
        c();
    }

    /**
     * Order matters here: a field is still null until its line runs, so each field must be
     * assigned before it is passed to a later factory call. For example, b is set first and then
     * given to the c factory, and m receives c, b and d through l, all of which are assigned above
     * it.
     */
    private void c() {
        b = f.b.a.b(e.b.a.a.c.r.d.j.t.a());
        c = f.b.a.b(e.b.a.a.c.r.d.j.f_2.a(b));



        d = f.b.a.b(e.b.a.a.c.r.d.j.l_2.a());
        e_4 = f.b.a.b(e.b.a.a.c.r.d.j.p_2.a());
        f_3 = f.b.a.b(e.b.a.a.c.r.d.j.r.a());
        g = f.b.a.b(e.b.a.a.c.r.d.j.n_2.a());
        h = f.b.a.b(e.b.a.a.c.r.d.j.v.a());
        i = f.b.a.b(x.a());
        j = f.b.a.b(e.b.a.a.c.r.d.h_2.a());
        k = f.b.a.b(e.b.a.a.c.r.d.j.h_2.a());
        l = f.b.a.b(e.b.a.a.c.r.d.j.b_2.a());
        // m takes eleven of the fields above, including j, which w_2 uses again further down.
        m = f.b.a.b(e.b.a.a.c.r.d.j.d_2.a(c, b, d, e_4, f_3, g, h, i, j, k, l));



        n = f.b.a.b(e.b.a.a.c.r.d.i.d_2.a());


        o = f.b.a.b(e.b.a.a.c.r.d.i.q_2.a());



        p = f.b.a.b(i_2.a());


        q = f.b.a.b(e.b.a.a.c.r.d.i.m_2.a());


        r_2 = f.b.a.b(e.b.a.a.c.r.d.i.o_2.a());


        s_2 = f.b.a.b(e.b.a.a.c.r.d.i.k_2.a());


        t_2 = f.b.a.b(e.b.a.a.c.r.d.i.s.a());


        u_2 = f.b.a.b(e.b.a.a.c.r.d.i.u.a());


        v_2 = f.b.a.b(e.b.a.a.c.r.d.i.f_2.a());



        // w_2 takes n through v_2 and also reuses j from the first group instead of getting a
        // separate one.
        w_2 = f.b.a.b(e.b.a.a.c.r.d.i.b_2.a(n, o, p, q, r_2, s_2, t_2, u_2, j, v_2));



        x_2 = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.f_2.a());


        y = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.s.a());


        z_2 = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.k_2.a());


        A = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.o_2.a());

        B = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.q_2.a());

        C = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.m_2.a());

        D = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.u.a());

        E = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.w.a());

        F = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.h_2.a());

        G = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.h_2.a());

        H = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.b_2.a());

        I = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.j.d_2.a(x_2, y, z_2, A, B, C, D, E, F, G, H));


        J = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.d_2.a());


        K = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.o_2.a());


        L = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.g_2.a());


        M = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.k_2.a());


        N = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.m_2.a());


        O = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.i_2.a());


        P = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.q_2.a());


        Q = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.s.a());


        // R takes J through Q plus F, which it shares with I.
        R = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.i.b_2.a(J, K, L, M, N, O, P, Q, F));

        // S and T are not used at this level; only the b_2 inside d_2 reads them, through its
        // fields j and k.
        S = f.b.a.b(b0.a());

        T = f.b.a.b(e.b.a.a.c.u.u.c_2.a());
    }

    @Override
    public e.b.a.a.c.v.a.a_2 a() {
        return new c_2();
    }


    private final class c_2 implements e.b.a.a.c.v.a.a_2 {

        private e.b.a.a.c.g_2 a;

        private c_2() {
        }

        @Override
        public e.b.a.a.c.v.a.a_2 a(e.b.a.a.c.g_2 instance) {
            // Delegates to a_5 so that this method returns the interface type while a_5 returns
            // c_2 itself; calling it again replaces the stored instance.
            a_5(instance);
            return this;
        }

        @Override
        public e.b.a.a.c.v.a b() {
            // The stored instance is passed with its class to f.b.d_2.a before use, and each call
            // creates a new d_2, so two calls give two graphs that share only this f_2's fields.
            f.b.d_2.a(a, e.b.a.a.c.g_2.class);
            return new d_2(a);
        }

        public c_2 a_5(e.b.a.a.c.g_2 instance) {
            f.b.d_2.a(instance);
            a = instance;
            return this;
        }
    }

    /**
     * Middle level of the graph. Its fields b through f_3 hide the like-named fields of f_2, and
     * a_4 holds the instance that was given to the builder.
     */
    private final class d_2 implements e.b.a.a.c.v.a {

        private l.a.a<e.b.a.a.c.g_2> a_4;
        private l.a.a<e.b.a.a.c.u.q.a.j_2> b;
        private l.a.a<e.b.a.a.c.u.s.k_2> c;
        private l.a.a<e.b.a.a.c.u.q.a.m_2> d;
        private l.a.a<e.b.a.a.c.u.q.b.f_2> e_4;
        private l.a.a<e.b.a.a.c.u.j_2> f_3;

        /**
         * The three accessors return e_4, c and d through get(). f_3 has no accessor; the b_2
         * below reads it as d_2.this.f_3 for g and h.
         */
        @Override
        public e.b.a.a.c.u.q.b.f_2 c() {
            return e_4.get();
        }

        @Override
        public e.b.a.a.c.u.s.k_2 b() {
            return c.get();
        }

        @Override
        public e.b.a.a.c.u.q.a.m_2 a() {
            return d.get();
        }

        @Override
        public e.b.a.a.c.v.b_2.a d() {
            // Returns a fresh builder for the per-message level on each call.
            return new a();
        }

        private d_2(e.b.a.a.c.g_2 instance) {
            a(instance);
        }


        /**
         * c and d both take a_4 and b, so both of those are assigned before them. f_3 combines c,
         * d and e_4 and therefore comes last.
         */
        private void a(e.b.a.a.c.g_2 instance) {
            a_4 = f.b.c_2.a(instance);
            b = f.b.a.b(e.b.a.a.c.u.q.a.k_2.a());
            c = f.b.a.b(e.b.a.a.c.u.s.l_2.a(a_4, b));
            d = f.b.a.b(e.b.a.a.c.u.q.a.n_2.a(a_4, b));
            e_4 = f.b.a.b(e.b.a.a.c.u.q.b.g_2.a(a_4));
            f_3 = f.b.a.b(e.b.a.a.c.u.l_2.a(c, d, e_4));
        }

        /**
         * The two a(...) overloads are told apart by parameter type; one stores the message and
         * the other the e_2 instance, and a repeated call overwrites the earlier value.
         */
        private final class a implements e.b.a.a.c.v.b_2.a {

            private com.hivemq.client.internal.mqtt.message.e.a a;
            private e.b.a.a.c.u.m.e_2 b;

            private a() {
            }

            @Override
            public e.b.a.a.c.v.b_2.a a(e.b.a.a.c.u.m.e_2 instance) {
                a_6(instance);
                return this;
            }

            @Override
            public e.b.a.a.c.v.b_2 b() {
                // Both stored values are passed with their classes to f.b.d_2.a before they are
                // used to create a new b_2.
                f.b.d_2.a(a, com.hivemq.client.internal.mqtt.message.e.a.class);
                f.b.d_2.a(b, e.b.a.a.c.u.m.e_2.class);
                return new b_2(a, b);
            }

            @Override
            public e.b.a.a.c.v.b_2.a a(com.hivemq.client.internal.mqtt.message.e.a message) {
                a_5(message);
                return this;
            }

            public a a_5(com.hivemq.client.internal.mqtt.message.e.a message) {
                f.b.d_2.a(message);
                a = message;
                return this;
            }

            public a a_6(e.b.a.a.c.u.m.e_2 instance) {
                f.b.d_2.a(instance);
                b = instance;
                return this;
            }
        }


        /**
         * Innermost level. Its own fields a_4 and b through l hide those of d_2 and f_2, so outer
         * values are reached through d_2.this and f_2.this. A plain a_4 here is the message, while
         * d_2.this.a_4 is the middle-level instance.
         */
        private final class b_2 implements e.b.a.a.c.v.b_2 {

            private l.a.a<com.hivemq.client.internal.mqtt.message.e.a> a_4;
            private l.a.a<e.b.a.a.c.u.m.e_2> b;
            private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.f_2> e_4;
            private l.a.a<com.hivemq.client.internal.mqtt.codec.decoder.a> f_3;
            private l.a.a<e.b.a.a.c.r.d.f_2> c;
            private l.a.a<e.b.a.a.c.r.d.a> d;
            private l.a.a<e.b.a.a.c.u.m.g_2> g;
            private l.a.a<e.b.a.a.c.u.n.h_2> h;
            private l.a.a<y> i;
            private l.a.a<com.hivemq.client.internal.mqtt.handler.auth.x> j;
            private l.a.a<e.b.a.a.c.u.u.d_2> k;
            private l.a.a<e.b.a.a.c.u.g_2> l;

            private void a(com.hivemq.client.internal.mqtt.message.e.a message, e.b.a.a.c.u.m.e_2 instance) {
                a_4 = f.b.c_2.a(message);
                b = f.b.c_2.a(instance);
                // c combines the middle-level instance with f_2's m and w_2, and d is then built
                // from c.
                c = f.b.a.b(e.b.a.a.c.r.c_2.a(d_2.this.a_4, f_2.this.m, f_2.this.w_2));
                d = f.b.a.b(e.b.a.a.c.r.d.c_2.a(c));
                e_4 = f.b.a.b(e.b.a.a.c.r.b_2.a(d_2.this.a_4, f_2.this.I, f_2.this.R));
                f_3 = f.b.a.b(com.hivemq.client.internal.mqtt.codec.decoder.c_2.a(e_4, d_2.this.a_4, a_4));
                // g takes the message, the e_2 instance, the middle-level instance, d_2's f_3 and
                // this level's f_3, so all of them must be set first.
                g = f.b.a.b(e.b.a.a.c.u.m.h_2.a(a_4, b, d_2.this.a_4, d_2.this.f_3, f_3));
                h = f.b.a.b(e.b.a.a.c.u.n.i_2.a(d_2.this.a_4, d_2.this.f_3));
                i = f.b.a.b(z.a(d_2.this.a_4, a_4));
                j = f.b.a.b(e.b.a.a.c.v.d_2.a(a_4, i, f_2.this.S));
                k = f.b.a.b(e.b.a.a.c.u.u.e_2.a(f_2.this.T));
                // l depends on d, g, h, j and k, so it is assigned last; a() reads only l.
                l = f.b.a.b(e.b.a.a.c.u.h_2.a(d_2.this.a_4, a_4, b, d, g, h, j, k));
            }

            private b_2(com.hivemq.client.internal.mqtt.message.e.a message, e.b.a.a.c.u.m.e_2 instance) {
                a(message, instance);
            }

            @Override
            public j.a.a.c_2 a() {
                // Each call passes the value currently returned by l.get() to e_2.a.
                return e_2.a(l.get());
            }
        }
    }

    /**
     * Builder used by b(). Its private constructor can still be called from b() because both are
     * inside the same top-level class.
     */
    public static final class b_2 {
        public g_2 a() {
            return new f_2();
        }

        private b_2() {
        }
    }
}
