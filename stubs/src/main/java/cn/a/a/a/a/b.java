// Stand-in for the skin loader library (obfuscated cn.a.a.a): only the members this app calls.
package cn.a.a.a.a;

import android.support.v4.app.Fragment;

/** The base support Fragment of the app's skinned screens (the skin colours are read through cn.a.a.a.e.b). */
public class b extends Fragment {
}
