// Stand-in for the sensitive-word filter library (obfuscated com.e.a): only the members this app calls.
package com.e.a;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A filter over a word list, kept as a character tree so one pass from each position finds every listed word. */
public class a_2 {
    /** One tree node: the next characters, and whether a listed word ends here. */
    private static class Node {
        final Map<Character, Node> next = new HashMap<>();
        String word;
    }

    private final Node root = new Node();

    /** Builds the filter from the words. */
    public static a_2 a(List<com.e.a.a.a_2> words) {
        a_2 filter = new a_2();
        for (com.e.a.a.a_2 w : words) {
            Node node = filter.root;
            for (int i = 0; i < w.word.length(); i++) {
                Character c = w.word.charAt(i);
                Node child = node.next.get(c);
                if (child == null) {
                    child = new Node();
                    node.next.put(c, child);
                }
                node = child;
            }
            node.word = w.word;
        }
        return filter;
    }

    /** Every listed word found anywhere in text (overlapping ones too), in order of first appearance. */
    public Set<String> d(String text) {
        Set<String> found = new LinkedHashSet<>();
        for (int start = 0; start < text.length(); start++) {
            Node node = root;
            for (int i = start; i < text.length(); i++) {
                node = node.next.get(text.charAt(i));
                if (node == null) {
                    break;
                }
                if (node.word != null) {
                    found.add(node.word);
                }
            }
        }
        return found;
    }
}
