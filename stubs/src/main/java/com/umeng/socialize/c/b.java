// Stand-in for the UMeng resource lookup ResContainer (obfuscated com.umeng.socialize.c.b): resources by name.
package com.umeng.socialize.c;

import android.content.Context;

public class b {
    /** getResourceId: the id of the named resource of the given type in the app package, or 0. */
    public static int a(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** getString: the named string resource; a name with no such resource is itself the text. */
    public static String a(Context context, String name) {
        int id = a(context, "string", name);
        return id != 0 ? context.getString(id) : name;
    }
}
