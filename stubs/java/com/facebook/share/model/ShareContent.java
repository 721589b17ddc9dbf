// Stand-in for the Facebook share content base (what ShareDialog shows).
package com.facebook.share.model;

public abstract class ShareContent extends ShareModel {
}
