// Stand-in for the Adjust attribution SDK (v4 API): a session that could not be tracked.
package com.adjust.sdk;

public class AdjustSessionFailure {
}
