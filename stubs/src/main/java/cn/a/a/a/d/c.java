// Stand-in for the skin loader library (obfuscated cn.a.a.a): only the members this app calls.
package cn.a.a.a.d;

/** Hears how loading a skin file goes: a() started, then b() loaded or c() failed. */
public interface c {
    void a();

    void b();

    void c();
}
