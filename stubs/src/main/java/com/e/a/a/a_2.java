// Stand-in for the sensitive-word filter library (obfuscated com.e.a): only the members this app calls.
package com.e.a.a;

/** One listed word, matched exactly as given. */
public class a_2 {
    public final String word;

    public a_2(String word) {
        this.word = word;
    }
}
