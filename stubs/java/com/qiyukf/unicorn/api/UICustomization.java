// Stand-in for the Qiyu customer-service SDK: UI options.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int screenOrientation;
}
