// Stand-in for the Facebook sharer result type.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
