/*
 * Stand-in for the native library libSocketHelper.so of com.pritatix.sdk.SocketHelper, which the
 * first commit does not ship. It decodes nothing: G1..G5 return "", every transform returns its
 * text unchanged, Run and Release do nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define EMPTY(n) JNIEXPORT jstring JNICALL Java_com_pritatix_sdk_SocketHelper_##n(JNIEnv *env, jclass c) \
    { return (*env)->NewStringUTF(env, ""); }
#define SAME(n) JNIEXPORT jstring JNICALL Java_com_pritatix_sdk_SocketHelper_##n(JNIEnv *env, jclass c, jstring s) \
    { return s; }
#define SAME2(n) JNIEXPORT jstring JNICALL Java_com_pritatix_sdk_SocketHelper_##n(JNIEnv *env, jclass c, jstring s, jstring s1) \
    { return s; }

JNIEXPORT void JNICALL Java_com_pritatix_sdk_SocketHelper_Run(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_pritatix_sdk_SocketHelper_Release(JNIEnv *env, jclass c) {}
EMPTY(G1) EMPTY(G2) EMPTY(G3) EMPTY(G4) EMPTY(G5)
SAME(A) SAME(B) SAME(C) SAME(CW) SAME(D) SAME(DW) SAME(E) SAME(F) SAME(G) SAME(H) SAME(I) SAME(J)
SAME2(L) SAME2(k)

JNIEXPORT jstring JNICALL Java_com_pritatix_sdk_SocketHelper_M(JNIEnv *env, jclass c, jbyteArray s, jstring s1) {
    jsize n = (*env)->GetArrayLength(env, s);
    char *text = calloc(n + 1, 1);
    (*env)->GetByteArrayRegion(env, s, 0, n, (jbyte *) text);
    jstring out = (*env)->NewStringUTF(env, text);
    free(text);
    return out;
}
