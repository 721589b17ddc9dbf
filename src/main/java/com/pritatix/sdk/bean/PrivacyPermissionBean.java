package com.pritatix.sdk.bean;

/**
 * An entry of asset permissions.json (read with Gson; no field is read by the code).
 */
public class PrivacyPermissionBean {
}
