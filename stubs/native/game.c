/* Stand-in for the game engine's native side: each native method the Java side declares writes its call and arguments to stderr, and keeps it for takeCalls. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t used;

/* types holds one letter an argument: i int, z boolean, s String */
static void record(JNIEnv *env, const char *call, const char *types, ...)
{
	char *line;
	size_t len;
	const char *t;
	va_list ap;
	FILE *out = open_memstream(&line, &len);

	fprintf(out, "%s(", call);
	va_start(ap, types);
	for (t = types; *t; t++) {
		if (t != types)
			fputs(", ", out);
		if (*t == 'i') {
			fprintf(out, "%d", va_arg(ap, int));
		} else if (*t == 'z') {
			fputs(va_arg(ap, int) ? "true" : "false", out);
		} else {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			fprintf(out, c ? "\"%s\"" : "null", c);
			if (c)
				(*env)->ReleaseStringUTFChars(env, s, c);
		}
	}
	va_end(ap);
	fputs(")\n", out);
	fclose(out);

	fputs(line, stderr);
	pthread_mutex_lock(&lock);
	calls = realloc(calls, used + len + 1);
	memcpy(calls + used, line, len + 1);
	used += len;
	pthread_mutex_unlock(&lock);
	free(line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_AzureManager_callback(JNIEnv *env, jclass c,
	jint responseCode, jstring data, jstring message, jstring callBackId)
{
	record(env, "AzureManager.callback", "isss", responseCode, data, message, callBackId);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_AzureManager_callBackUserEconomyUpdation(JNIEnv *env, jclass c,
	jint responseCode, jstring data, jstring message, jint amount)
{
	record(env, "AzureManager.callBackUserEconomyUpdation", "issi", responseCode, data, message, amount);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_AzureManager_callbackLeaderBoardResults(JNIEnv *env, jclass c,
	jint responseCode, jstring sRank, jint nUserRank, jint nTotalUsers, jint nScore, jstring sCallBackId,
	jstring sLeaderBoardName, jstring sExtraData1, jstring sExtraData2, jstring sExtraData3, jboolean isFinal)
{
	record(env, "AzureManager.callbackLeaderBoardResults", "isiiisssssz", responseCode, sRank, nUserRank, nTotalUsers,
		nScore, sCallBackId, sLeaderBoardName, sExtraData1, sExtraData2, sExtraData3, isFinal);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_AppRater_onRemindMeLaterSelected(JNIEnv *env, jclass c)
{
	record(env, "AppRater.onRemindMeLaterSelected", "");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_NautilusCricket2014_nativeEarningAdFinish(JNIEnv *env, jclass c,
	jint coins)
{
	record(env, "NautilusCricket2014.nativeEarningAdFinish", "i", coins);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_NautilusCricket2014_NautilusCricket2014_nativeRoomStateChanged(JNIEnv *env, jclass c,
	jint state, jstring data)
{
	record(env, "NautilusCricket2014.nativeRoomStateChanged", "is", state, data);
}

/* The calls recorded since the last take, one a line, and forgets them. */
JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_Cocos2dxGLSurfaceView_takeCalls(JNIEnv *env, jclass c)
{
	jstring taken;

	pthread_mutex_lock(&lock);
	taken = (*env)->NewStringUTF(env, calls ? calls : "");
	free(calls);
	calls = NULL;
	used = 0;
	pthread_mutex_unlock(&lock);
	return taken;
}
