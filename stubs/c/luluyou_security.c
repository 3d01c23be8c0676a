/* Stand-in for the native libLuluyouSecurity: each native method of LuluyouSecurityUtils hands on to the static
   method of the same name in com.lorletec.android.lib.security.SecurityScheme (stubs/java), which holds the scheme. */
#include <jni.h>
#include <stdarg.h>

#define FN(name) JNICALL Java_com_lorletec_android_lib_security_LuluyouSecurityUtils_##name

static jobject call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls = (*env)->FindClass(env, "com/lorletec/android/lib/security/SecurityScheme");
    jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
    if (!m) return NULL;
    va_list args;
    va_start(args, sig);
    jobject result = (*env)->CallStaticObjectMethodV(env, cls, m, args);
    va_end(args);
    return result;
}

JNIEXPORT jstring FN(getSign)(JNIEnv *env, jobject self, jstring content, jint type) {
    return call(env, "getSign", "(Ljava/lang/String;I)Ljava/lang/String;", content, type);
}

JNIEXPORT jstring FN(getRsaKeyByType)(JNIEnv *env, jobject self, jint type) {
    return call(env, "getRsaKeyByType", "(I)Ljava/lang/String;", type);
}

JNIEXPORT jstring FN(getDeviceUniqueId)(JNIEnv *env, jobject self) {
    return call(env, "getDeviceUniqueId", "()Ljava/lang/String;");
}

JNIEXPORT jobjectArray FN(nativeEncrypt)(JNIEnv *env, jobject self, jstring content, jint type, jobject obj) {
    return call(env, "nativeEncrypt", "(Ljava/lang/String;ILjava/lang/Object;)[Ljava/lang/String;", content, type, obj);
}

JNIEXPORT jobjectArray FN(nativeDecrypt)(JNIEnv *env, jobject self, jstring content, jint type) {
    return call(env, "nativeDecrypt", "(Ljava/lang/String;I)[Ljava/lang/String;", content, type);
}

JNIEXPORT jobjectArray FN(nativeAESEncrypt)(JNIEnv *env, jobject self, jstring content) {
    return call(env, "nativeAESEncrypt", "(Ljava/lang/String;)[Ljava/lang/String;", content);
}

JNIEXPORT jobjectArray FN(nativeAESDecrypt)(JNIEnv *env, jobject self, jstring content) {
    return call(env, "nativeAESDecrypt", "(Ljava/lang/String;)[Ljava/lang/String;", content);
}
