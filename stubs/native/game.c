/*
 * Stand-in for the game's native library libgame.so (the game itself is not rebuilt here): each
 * native method of MagicEra logs what it got through android.util.Log with the tag "game".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass logClass;
static jmethodID logInfo;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
		return JNI_ERR;
	}
	logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
	logInfo = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	return JNI_VERSION_1_6;
}

static void logLine(JNIEnv *env, const char *text) {
	(*env)->CallStaticIntMethod(env, logClass, logInfo, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_melverio_game_magicera_MagicEra_nativeStopBackground(JNIEnv *env, jobject thiz) {
	logLine(env, "stop background music");
}

JNIEXPORT void JNICALL Java_com_melverio_game_magicera_MagicEra_nativeResumeBackground(JNIEnv *env, jobject thiz) {
	logLine(env, "resume background music");
}

JNIEXPORT void JNICALL Java_com_melverio_game_magicera_MagicEra_nativeBuyItemFinished(JNIEnv *env, jobject thiz,
		jstring purchaseData, jstring signature) {
	const char *data = (*env)->GetStringUTFChars(env, purchaseData, NULL);
	const char *sign = (*env)->GetStringUTFChars(env, signature, NULL);
	size_t size = strlen(data) + strlen(sign) + 64;
	char *text = malloc(size);
	snprintf(text, size, "buy item finished: data=%s signature=%s", data, sign);
	logLine(env, text);
	free(text);
	(*env)->ReleaseStringUTFChars(env, purchaseData, data);
	(*env)->ReleaseStringUTFChars(env, signature, sign);
}
