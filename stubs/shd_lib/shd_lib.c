/*
 * Stand-in for the game engine libshd_lib.so, which is not part of this tree.
 * It implements every native method that the Java code declares. Each call writes one line
 * "Class.method(args)" to stdout and to the file that the system property shd.log (or the
 * environment variable SHD_LOG) names, so runs and tests can see what reached the engine.
 * It returns only what the Java needs to go on: the server key, a queue size, and the commands a
 * run queues in the system property shd.commands (see CommandQueue below).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG(name) Java_net_talveren_android_pf_greeapp57203a_##name

static FILE *logfile;
static const char KEY[] = "shd-engine-key-0123456789abcdef";

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	const char *path = getenv("SHD_LOG");
	jstring value = NULL;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "shd.log"));
	if (value != NULL) path = (*env)->GetStringUTFChars(env, value, NULL);
	if (path != NULL) logfile = fopen(path, "a");
	return JNI_VERSION_1_6;
}

static void put(const char *text)
{
	fputs(text, stdout);
	fflush(stdout);
	if (logfile != NULL) { fputs(text, logfile); fflush(logfile); }
}

/* Writes "name(args)": sig has one letter an argument: i int, j long, z boolean,
 * s String, b byte[] (printable bytes as they are, others as \xNN), a int[] (its length). */
static void logcall(JNIEnv *env, const char *name, const char *sig, ...)
{
	char line[8192];
	size_t n = 0;
	va_list ap;
	va_start(ap, sig);
	n += snprintf(line + n, sizeof line - n, "%s(", name);
	for (const char *c = sig; *c && n < sizeof line - 64; c++) {
		if (c != sig) n += snprintf(line + n, sizeof line - n, ", ");
		if (*c == 'i' || *c == 'z') {
			n += snprintf(line + n, sizeof line - n, "%d", va_arg(ap, int));
		} else if (*c == 'j') {
			n += snprintf(line + n, sizeof line - n, "%lld", (long long)va_arg(ap, jlong));
		} else if (*c == 's') {
			jstring s = va_arg(ap, jstring);
			if (s == NULL) { n += snprintf(line + n, sizeof line - n, "null"); continue; }
			const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
			n += snprintf(line + n, sizeof line - n, "\"%s\"", utf);
			(*env)->ReleaseStringUTFChars(env, s, utf);
		} else if (*c == 'b') {
			jbyteArray b = va_arg(ap, jbyteArray);
			if (b == NULL) { n += snprintf(line + n, sizeof line - n, "null"); continue; }
			jsize len = (*env)->GetArrayLength(env, b);
			jbyte *bytes = (*env)->GetByteArrayElements(env, b, NULL);
			line[n++] = '"';
			for (jsize k = 0; k < len && n < sizeof line - 64; k++) {
				unsigned char ch = (unsigned char)bytes[k];
				if (ch == 0) break;
				if (ch >= 0x20 && ch < 0x7f && ch != '\\') line[n++] = ch;
				else n += snprintf(line + n, sizeof line - n, "\\x%02x", ch);
			}
			line[n++] = '"';
			(*env)->ReleaseByteArrayElements(env, b, bytes, JNI_ABORT);
		} else if (*c == 'a') {
			jintArray a = va_arg(ap, jintArray);
			n += snprintf(line + n, sizeof line - n, "int[%d]", a == NULL ? -1 : (*env)->GetArrayLength(env, a));
		}
	}
	va_end(ap);
	snprintf(line + n, sizeof line - n, ")\n");
	put(line);
}

/* Main */
JNIEXPORT void JNICALL PKG(Main_shdAdInit)(JNIEnv *e, jclass c, jstring rev, jstring name, jstring id, jstring lang)
{ logcall(e, "Main.shdAdInit", "ssss", rev, name, id, lang); }
JNIEXPORT void JNICALL PKG(Main_shdAdGlobalInit)(JNIEnv *e, jclass c, jstring mode, jstring locale, jstring model, jint tablet, jint code, jstring rev)
{ logcall(e, "Main.shdAdGlobalInit", "sssiis", mode, locale, model, tablet, code, rev); }
JNIEXPORT void JNICALL PKG(Main_shdAdOnResume)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdOnResume", ""); }
JNIEXPORT void JNICALL PKG(Main_shdAdOnResumed)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdOnResumed", ""); }
JNIEXPORT void JNICALL PKG(Main_shdAdOnSuspend)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdOnSuspend", ""); }
JNIEXPORT void JNICALL PKG(Main_shdAdOnSuspended)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdOnSuspended", ""); }
JNIEXPORT void JNICALL PKG(Main_shdAdFinish)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdFinish", ""); }
JNIEXPORT void JNICALL PKG(Main_shdAdHotstart)(JNIEnv *e, jclass c) { logcall(e, "Main.shdAdHotstart", ""); }
JNIEXPORT jstring JNICALL PKG(Main_shdAdGetErrString)(JNIEnv *e, jclass c)
{ logcall(e, "Main.shdAdGetErrString", ""); return NULL; }

/* The game screen: frames and touches */
JNIEXPORT void JNICALL PKG(shdGLRenderer_shdSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h)
{ logcall(e, "shdGLRenderer.shdSurfaceChanged", "ii", w, h); }
JNIEXPORT void JNICALL PKG(shdGLRenderer_shdDrawFrame)(JNIEnv *e, jclass c, jint keys, jint focus)
{ logcall(e, "shdGLRenderer.shdDrawFrame", "ii", keys, focus); }
JNIEXPORT void JNICALL PKG(GameView_shdTouch)(JNIEnv *e, jclass c, jint action, jint x, jint y)
{ logcall(e, "GameView.shdTouch", "iii", action, x, y); }

/* CommandQueue: a fixed queue size. A run queues commands by setting the system property
 * shd.commands to ints separated by commas ("100,1,3" plays effect 3); the next frame takes them
 * into the queue and clears the property, so each is run once. */
JNIEXPORT jint JNICALL PKG(CommandQueue_GetQueueSize)(JNIEnv *e, jclass c) { logcall(e, "CommandQueue.GetQueueSize", ""); return 256; }
JNIEXPORT jint JNICALL PKG(CommandQueue_GetCommandSize)(JNIEnv *e, jclass c, jintArray commands)
{
	jclass system = (*e)->FindClass(e, "java/lang/System");
	jmethodID clear = (*e)->GetStaticMethodID(e, system, "clearProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring queued = (jstring)(*e)->CallStaticObjectMethod(e, system, clear, (*e)->NewStringUTF(e, "shd.commands"));
	jsize n = 0, size = (*e)->GetArrayLength(e, commands);
	if (queued == NULL) return 0;
	const char *text = (*e)->GetStringUTFChars(e, queued, NULL);
	for (char *p = (char *)text, *end; n < size; p = end + 1) {
		jint value = (jint)strtol(p, &end, 10);
		if (end == p) break;
		(*e)->SetIntArrayRegion(e, commands, n++, 1, &value);
		if (*end != ',') break;
	}
	(*e)->ReleaseStringUTFChars(e, queued, text);
	return n;
}

/* HttpIf: the key the engine holds for the game server */
JNIEXPORT jbyteArray JNICALL PKG(HttpIf_NvGetKey)(JNIEnv *e, jclass c)
{
	jbyteArray key = (*e)->NewByteArray(e, (jsize)strlen(KEY));
	(*e)->SetByteArrayRegion(e, key, 0, (jsize)strlen(KEY), (const jbyte *)KEY);
	return key;
}

/* AndroidUty */
JNIEXPORT jint JNICALL PKG(AndroidUty_ResultGameID)(JNIEnv *e, jclass c, jint type, jint status, jstring id, jint res)
{ logcall(e, "AndroidUty.ResultGameID", "iisi", type, status, id, res); return 0; }

/* GreeSdkUty and its helpers */
JNIEXPORT void JNICALL PKG(GreeSdkUty_PaymentStart)(JNIEnv *e, jclass c, jbyteArray data, jint count, jint res)
{ logcall(e, "GreeSdkUty.PaymentStart", "bii", data, count, res); }
JNIEXPORT void JNICALL PKG(GreeSdkUty_PaymentFinish)(JNIEnv *e, jclass c, jint r, jbyteArray data, jint count, jint res)
{ logcall(e, "GreeSdkUty.PaymentFinish", "ibii", r, data, count, res); }
JNIEXPORT void JNICALL PKG(GreeSdkUty_ResultAchievement)(JNIEnv *e, jclass c, jint no, jint res)
{ logcall(e, "GreeSdkUty.ResultAchievement", "ii", no, res); }
JNIEXPORT void JNICALL PKG(GreeSdkUty_ResultLogin)(JNIEnv *e, jclass c, jint r, jint res)
{ logcall(e, "GreeSdkUty.ResultLogin", "ii", r, res); }
JNIEXPORT void JNICALL PKG(GreeSdkUty_ResultLogout)(JNIEnv *e, jclass c, jint r)
{ logcall(e, "GreeSdkUty.ResultLogout", "i", r); }
JNIEXPORT jint JNICALL PKG(GreeInviteDlg_00024MKDLG_ReceiveInviteUserID)(JNIEnv *e, jobject o, jstring id, jint res)
{ logcall(e, "GreeInviteDlg.MKDLG.ReceiveInviteUserID", "si", id, res); return 0; }
JNIEXPORT jint JNICALL PKG(GreeUtyGetFriends_RcvFriends)(JNIEnv *e, jobject o, jint fg, jint res, jbyteArray nick, jbyteArray id)
{ logcall(e, "GreeUtyGetFriends.RcvFriends", "iibb", fg, res, nick, id); return 0; }
JNIEXPORT jint JNICALL PKG(GreeUtyGetNickName_RcvNickName)(JNIEnv *e, jobject o, jint r, jstring text, jint len, jbyteArray data, jint res)
{ logcall(e, "GreeUtyGetNickName.RcvNickName", "isibi", r, text, len, data, res); return 0; }
JNIEXPORT jint JNICALL PKG(GreeUtyIgnoreChk_RcvResult)(JNIEnv *e, jobject o, jstring id, jint r, jint mode, jint res)
{ logcall(e, "GreeUtyIgnoreChk.RcvResult", "siii", id, r, mode, res); return 0; }

/* The game server's callbacks */
JNIEXPORT jint JNICALL PKG(Http_1GetFile_Result)(JNIEnv *e, jobject o, jint r, jint size, jbyteArray data, jint res)
{ logcall(e, "Http_GetFile.Result", "iibi", r, size, data, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1GetData_Result)(JNIEnv *e, jobject o, jint r, jint size, jbyteArray data, jint res)
{ logcall(e, "Http_GetData.Result", "iibi", r, size, data, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1GetServerDate_Result)(JNIEnv *e, jobject o, jint r, jbyteArray body, jbyteArray data, jint res)
{ logcall(e, "Http_GetServerDate.Result", "ibbi", r, body, data, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1EntryData_Result)(JNIEnv *e, jobject o, jint r, jint res)
{ logcall(e, "Http_EntryData.Result", "ii", r, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1EntryUserData_NvGetUserEntryData)(JNIEnv *e, jobject o, jintArray ai, jbyteArray priv, jbyteArray open)
{ logcall(e, "Http_EntryUserData.NvGetUserEntryData", "abb", ai, priv, open); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1EntryUserData_NvResult)(JNIEnv *e, jobject o, jint r)
{ logcall(e, "Http_EntryUserData.NvResult", "i", r); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1FameGet_Result)(JNIEnv *e, jobject o, jint r, jstring fame, jint total, jint res)
{ logcall(e, "Http_FameGet.Result", "isii", r, fame, total, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1FameSet_Result)(JNIEnv *e, jobject o, jint r, jint res)
{ logcall(e, "Http_FameSet.Result", "ii", r, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1FriendInf_NvResult)(JNIEnv *e, jobject o, jint r, jint all, jint max, jbyteArray data, jint nd, jint rsv, jbyteArray j2, jint size, jbyteArray bin, jint res)
{ logcall(e, "Http_FriendInf.NvResult", "iiibiibibi", r, all, max, data, nd, rsv, j2, size, bin, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1SendFriendRequest_NvResult)(JNIEnv *e, jobject o, jint r, jint res)
{ logcall(e, "Http_SendFriendRequest.NvResult", "ii", r, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1SetFriendStatus_NvResult)(JNIEnv *e, jobject o, jint r, jint res)
{ logcall(e, "Http_SetFriendStatus.NvResult", "ii", r, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1BattleReward_NvResult)(JNIEnv *e, jobject o, jint r, jint end)
{ logcall(e, "Http_BattleReward.NvResult", "ii", r, end); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1BattleReward_NvGetData)(JNIEnv *e, jobject o, jint id, jint mode, jbyteArray data, jbyteArray item, jint size)
{ logcall(e, "Http_BattleReward.NvGetData", "iibbi", id, mode, data, item, size); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1GetRegistCode_GetRegistCode)(JNIEnv *e, jobject o, jint r, jstring sender, jint kind, jint item, jint qty, jstring param, jint res)
{ logcall(e, "Http_GetRegistCode.GetRegistCode", "isiiisi", r, sender, kind, item, qty, param, res); return 0; }
JNIEXPORT void JNICALL PKG(Http_1PaymentIdInquiry_NvResult)(JNIEnv *e, jobject o, jint r, jstring id, jint res)
{ logcall(e, "Http_PaymentIdInquiry.NvResult", "isi", r, id, res); }
JNIEXPORT jint JNICALL PKG(Http_1SetWorldCount_ResultOK)(JNIEnv *e, jobject o, jint r, jint world, jint type, jint success, jint nowSucceed, jint numStart, jint numEnd, jint now, jstring nowStartDay, jstring nowValidDay, jint res)
{ logcall(e, "Http_SetWorldCount.ResultOK", "iiiiiiiissi", r, world, type, success, nowSucceed, numStart, numEnd, now, nowStartDay, nowValidDay, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1Notice_NvResult1)(JNIEnv *e, jobject o, jint r, jint cat, jint kind, jbyteArray lobo, jbyteArray param, jint res2, jbyteArray r1, jbyteArray r2, jint res)
{ logcall(e, "Http_Notice.NvResult1", "iiibbibbi", r, cat, kind, lobo, param, res2, r1, r2, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1Notice_NvResult2)(JNIEnv *e, jobject o, jint r, jint cat, jint kind, jint res2, jbyteArray r1, jbyteArray r2, jint res)
{ logcall(e, "Http_Notice.NvResult2", "iiiibbi", r, cat, kind, res2, r1, r2, res); return 0; }

/* The game server's callbacks of the requests that report through their own natives */
JNIEXPORT jint JNICALL PKG(Http_1RequestUserData_NvResult)(JNIEnv *e, jobject o, jint r, jintArray ai, jbyteArray open, jint res)
{ logcall(e, "Http_RequestUserData.NvResult", "iabi", r, ai, open, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1Ranking_1SetScoreData_NvResult)(JNIEnv *e, jobject o, jint r, jint rank, jint res)
{ logcall(e, "Http_Ranking_SetScoreData.NvResult", "iii", r, rank, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1Ranking_1GetSummary_NvResult)(JNIEnv *e, jobject o, jint r, jint count, jint rank, jint score, jint res)
{ logcall(e, "Http_Ranking_GetSummary.NvResult", "iiiii", r, count, rank, score, res); return 0; }
#define LIST(cls, name) JNIEXPORT jint JNICALL PKG(cls##_NvResult)(JNIEnv *e, jobject o, jint r, jint count, jbyteArray data, jint res) \
{ logcall(e, name ".NvResult", "iibi", r, count, data, res); return 0; }
LIST(Http_1Ranking_1GetLeaderBoard1, "Http_Ranking_GetLeaderBoard1")
LIST(Http_1Ranking_1GetLeaderBoard2, "Http_Ranking_GetLeaderBoard2")
LIST(Http_1Ranking_1GetLeaderBoard3, "Http_Ranking_GetLeaderBoard3")
LIST(Http_1Ranking_1GetRank, "Http_Ranking_GetRank")
LIST(Http_1PresentList, "Http_PresentList")
LIST(Http_1RecommendedFriend, "Http_RecommendedFriend")
JNIEXPORT jint JNICALL PKG(Http_1PvP_1SetScore_NvResult)(JNIEnv *e, jobject o, jint r, jint res)
{ logcall(e, "Http_PvP_SetScore.NvResult", "ii", r, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1PvP_1GetScore_NvResult)(JNIEnv *e, jobject o, jint r, jint a, jint b, jstring data, jint rank, jint res)
{ logcall(e, "Http_PvP_GetScore.NvResult", "iiisii", r, a, b, data, rank, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1PvP_1ReqRival_NvResult)(JNIEnv *e, jobject o, jint r, jstring id, jstring text, jint a, jint b, jstring data, jint res)
{ logcall(e, "Http_PvP_ReqRival.NvResult", "issiisi", r, id, text, a, b, data, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1PresentSet_NvResult)(JNIEnv *e, jobject o, jint r, jint id, jint res)
{ logcall(e, "Http_PresentSet.NvResult", "iii", r, id, res); return 0; }
JNIEXPORT jint JNICALL PKG(Http_1PresentUse_NvResult)(JNIEnv *e, jobject o, jint r, jint item, jint qty, jint res)
{ logcall(e, "Http_PresentUse.NvResult", "iiii", r, item, qty, res); return 0; }
