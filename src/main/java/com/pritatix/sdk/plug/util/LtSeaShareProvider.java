/*
 * Subclasses the androidx FileProvider and adds no behaviour or members of its own.
 */
package com.pritatix.sdk.plug.util;

import androidx.core.content.FileProvider;

public class LtSeaShareProvider extends FileProvider {
}
