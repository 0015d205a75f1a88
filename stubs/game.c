/* Stand-in for the native game library (the engine, with its renderer and sound), which is not
 * rebuilt here: only the natives that the Java code calls, each printing its name and arguments. */
#include <jni.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_briverio_game_natives_Utils_##name

static void print(JNIEnv *env, const char *name, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    fprintf(stderr, "%s(%s)\n", name, c ? c : "null");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

NATIVE(SetDUID)(JNIEnv *env, jclass cls, jstring duid) { print(env, "SetDUID", duid); }

NATIVE(SetDeviceLanguage)(JNIEnv *env, jclass cls, jstring lang) { print(env, "SetDeviceLanguage", lang); }

NATIVE(SetDeviceInfo)(JNIEnv *env, jclass cls, jstring manufacturer, jstring model, jstring product)
{
    print(env, "SetDeviceInfo manufacturer", manufacturer);
    print(env, "SetDeviceInfo model", model);
    print(env, "SetDeviceInfo product", product);
}

NATIVE(InitAll)(JNIEnv *env, jclass cls)
{
    jclass game = (*env)->FindClass(env, "com/briverio/game/GameActivity");
    jmethodID get = (*env)->GetStaticMethodID(env, game, "getSavedObbPath", "()Ljava/lang/String;");
    print(env, "InitAll expansion file", (*env)->CallStaticObjectMethod(env, game, get));
}

NATIVE(DestroyAll)(JNIEnv *env, jclass cls) { fprintf(stderr, "DestroyAll()\n"); }

NATIVE(HttpResponse)(JNIEnv *env, jclass cls, jint index, jstring response)
{
    if (response)
        fprintf(stderr, "HttpResponse(%d, %d chars)\n", index, (int)(*env)->GetStringLength(env, response));
    else
        fprintf(stderr, "HttpResponse(%d, null)\n", index);
}
