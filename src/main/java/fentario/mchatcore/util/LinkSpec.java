/*
 * Package-private holder grouping a url string with start and end ints; it has no behavior.
 */
package fentario.mchatcore.util;

class LinkSpec {
    String url;
    int start;
    int end;
}
