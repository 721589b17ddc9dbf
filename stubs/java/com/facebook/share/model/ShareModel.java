// Stand-in for the Facebook share model base: the values set through the builders, handed to the dialog screen as extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    protected final Bundle values = new Bundle();

    public Bundle getValues() {
        return values;
    }
}
