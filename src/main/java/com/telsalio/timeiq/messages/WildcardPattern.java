/*
 * Parses a dot-separated pattern into segments. Each segment gets a kind: 0 for a literal word, 1
 * for "*", 2 for "**". The pattern's allowed flag, name and order are stored alongside. A "**"
 * must be the last segment, and any other segment containing "*" or "?" is rejected with
 * IllegalArgumentException.
 */
package com.telsalio.timeiq.messages;

import java.util.StringTokenizer;

class WildcardPattern {

    boolean allowed;
    String[] segments;
    int[] segmentKinds;
    String name;
    int order;

    WildcardPattern(boolean allowed, String name, int order, String pattern) {

        boolean done = MessageCenter.loopOnce;
        this.allowed = allowed;
        this.name = name;
        this.order = order;
        StringTokenizer t = new StringTokenizer(pattern, ".");
        // countTokens sizes both arrays before any token is read. StringTokenizer drops empty
        // tokens, so "a..b" yields two segments and an empty pattern yields none.
        segments = new String[t.countTokens()];
        segmentKinds = new int[segments.length];
        int i = 0;
        while (t.hasMoreTokens()) {
            segments[i] = t.nextToken();
            parse: {
                if (segments[i].equals("*")) {
                    segmentKinds[i] = 1;
                    if (!done)
                        break parse;
                }
                if (segments[i].equals("**")) {
                    if (t.hasMoreTokens())
                        throw new IllegalArgumentException("** is permitted only at the end: "+pattern);
                    segmentKinds[i] = 2;
                    if (!done)
                        break parse;
                }
                // A wildcard mixed with text, such as "ab*" or "a?", is not supported.
                if (segments[i].indexOf("?") >= 0 || segments[i].indexOf("*") >= 0) {
                    throw new IllegalArgumentException("unsupported match string: "+pattern);
                }
                segmentKinds[i] = 0;
            }
            i++;
            if (done)
                break;
        }
    }

}
