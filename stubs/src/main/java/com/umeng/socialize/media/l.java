// Stand-in for the UMeng share web page UMWeb (obfuscated com.umeng.socialize.media.l): b(String) =
// setTitle, a(i) = setThumb, a(String) = setDescription.
package com.umeng.socialize.media;

public class l extends a_2 {
    public i thumb;

    public l(String url) {
        this.url = url;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(i thumb) {
        this.thumb = thumb;
    }

    public void a(String description) {
        this.description = description;
    }
}
