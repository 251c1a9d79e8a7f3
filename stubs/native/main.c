/*
 * Stand-in for the native game side (libmain), whose C++ game can't be had here. It implements
 * every native method that the project's Java classes declare; each one reports its call as one
 * log line, tag "native": the class, the method and the arguments, e.g.
 * "AdManager.jniOnReceiveAd 3".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_hg_android_cocos2dx_##cls##_##name
#define B(x) ((x) ? "true" : "false")

/* Text of a string or object argument; up to eight per log line, per thread. */
static const char *text(JNIEnv *env, jobject value) {
	static __thread char buffers[8][2048];
	static __thread int next;
	char *out = buffers[next++ % 8];
	if (value == NULL) {
		return "null";
	}
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jstring s = value;
	if (!(*env)->IsInstanceOf(env, value, string)) {
		jclass object = (*env)->FindClass(env, "java/lang/Object");
		jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
		s = (*env)->CallObjectMethod(env, value, toString);
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, sizeof buffers[0], "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return out;
}

static void report(JNIEnv *env, const char *format, ...) {
	char line[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
}

/* hgutil */
FN(hgutil_PluginRegistry, jniOnBackClicked)(JNIEnv *e, jclass c) { report(e, "PluginRegistry.jniOnBackClicked"); }
FN(hgutil_MoreGames, jniFireOnPlayButtonClicked)(JNIEnv *e, jclass c, jstring m) { report(e, "MoreGames.jniFireOnPlayButtonClicked %s", text(e, m)); }
FN(hgutil_AdManager, jniFireOnReceiveAd)(JNIEnv *e, jclass c, jstring m) { report(e, "AdManager.jniFireOnReceiveAd %s", text(e, m)); }
FN(hgutil_AdManager, jniFireOnFailedToReceiveAd)(JNIEnv *e, jclass c, jstring m, jint error) { report(e, "AdManager.jniFireOnFailedToReceiveAd %s %d", text(e, m), error); }
FN(hgutil_DialogManager, jniFireOnDialogButtonClicked)(JNIEnv *e, jclass c, jstring m, jint button) { report(e, "DialogManager.jniFireOnDialogButtonClicked %s %d", text(e, m), button); }
FN(hgutil_InterstitialManager, jniFireOnInterstitialReceived)(JNIEnv *e, jclass c, jstring m) { report(e, "InterstitialManager.jniFireOnInterstitialReceived %s", text(e, m)); }
FN(hgutil_InterstitialManager, jniFireOnRewardedInterstitialReceived)(JNIEnv *e, jclass c, jstring m, jint reward) { report(e, "InterstitialManager.jniFireOnRewardedInterstitialReceived %s %d", text(e, m), reward); }
FN(hgutil_InterstitialManager, jniFireOnRewardedInterstitialFinished)(JNIEnv *e, jclass c, jstring m, jint reward) { report(e, "InterstitialManager.jniFireOnRewardedInterstitialFinished %s %d", text(e, m), reward); }
FN(hgutil_InterstitialManager, jniFireOnFailedToReceiveInterstitial)(JNIEnv *e, jclass c, jstring m, jint error) { report(e, "InterstitialManager.jniFireOnFailedToReceiveInterstitial %s %d", text(e, m), error); }
FN(hgutil_InterstitialManager, jniFireOnPresentInterstitial)(JNIEnv *e, jclass c, jstring m) { report(e, "InterstitialManager.jniFireOnPresentInterstitial %s", text(e, m)); }
FN(hgutil_InterstitialManager, jniFireOnInterstitialDismissed)(JNIEnv *e, jclass c, jstring m) { report(e, "InterstitialManager.jniFireOnInterstitialDismissed %s", text(e, m)); }
FN(hgutil_InterstitialManager, jniFireOnLeaveApplication)(JNIEnv *e, jclass c, jstring m) { report(e, "InterstitialManager.jniFireOnLeaveApplication %s", text(e, m)); }

/* hgext */
FN(hgext_AdManager, jniOnAdVisibilityChanged)(JNIEnv *e, jobject o, jint spot, jboolean visible) { report(e, "AdManager.jniOnAdVisibilityChanged %d %s", spot, B(visible)); }
FN(hgext_AdManager, jniOnDismissAd)(JNIEnv *e, jobject o, jint spot) { report(e, "AdManager.jniOnDismissAd %d", spot); }
FN(hgext_AdManager, jniOnFailedToReceiveAd)(JNIEnv *e, jobject o, jint spot, jint error) { report(e, "AdManager.jniOnFailedToReceiveAd %d %d", spot, error); }
FN(hgext_AdManager, jniOnReceiveAd)(JNIEnv *e, jobject o, jint spot) { report(e, "AdManager.jniOnReceiveAd %d", spot); }
FN(hgext_AdManager, jniOnRequestEnableAds)(JNIEnv *e, jobject o, jboolean first) { report(e, "AdManager.jniOnRequestEnableAds %s", B(first)); }
FN(hgext_AdManager, jniOnRequestPurchaseNoAds)(JNIEnv *e, jobject o, jboolean first) { report(e, "AdManager.jniOnRequestPurchaseNoAds %s", B(first)); }

FN(hgext_ChartboostManager, jniDidCacheInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidCacheInterstitial %s", text(e, l)); }
FN(hgext_ChartboostManager, jniDidClickInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidClickInterstitial %s", text(e, l)); }
FN(hgext_ChartboostManager, jniDidCloseInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidCloseInterstitial %s", text(e, l)); }
FN(hgext_ChartboostManager, jniDidDismissInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidDismissInterstitial %s", text(e, l)); }
FN(hgext_ChartboostManager, jniDidFailToLoadInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidFailToLoadInterstitial %s", text(e, l)); }
FN(hgext_ChartboostManager, jniDidShowInterstitial)(JNIEnv *e, jobject o, jstring l) { report(e, "ChartboostManager.jniDidShowInterstitial %s", text(e, l)); }

FN(hgext_SponsorPayManager, jniOnCoinsEarned)(JNIEnv *e, jclass c, jint diff, jstring app) { report(e, "SponsorPayManager.jniOnCoinsEarned %d %s", diff, text(e, app)); }
FN(hgext_SponsorPayManager, jniOnUnlockItemsReceived)(JNIEnv *e, jclass c, jstring item, jstring app) { report(e, "SponsorPayManager.jniOnUnlockItemsReceived %s %s", text(e, item), text(e, app)); }
FN(hgext_SponsorPayManager, jniOnNoInterstitialAvailable)(JNIEnv *e, jclass c, jstring app) { report(e, "SponsorPayManager.jniOnNoInterstitialAvailable %s", text(e, app)); }
FN(hgext_SponsorPayManager, jniOnWillShowInterstitial)(JNIEnv *e, jclass c, jstring app) { report(e, "SponsorPayManager.jniOnWillShowInterstitial %s", text(e, app)); }
FN(hgext_SponsorPayManager, jniOnInterstitialRequestError)(JNIEnv *e, jclass c, jstring app) { report(e, "SponsorPayManager.jniOnInterstitialRequestError %s", text(e, app)); }
FN(hgext_SponsorPayManager, jniOnInterstitialLoadingTimeOut)(JNIEnv *e, jclass c, jstring app) { report(e, "SponsorPayManager.jniOnInterstitialLoadingTimeOut %s", text(e, app)); }

FN(hgext_DialogManager, jniOnDialogClicked)(JNIEnv *e, jobject o, jint button) { report(e, "DialogManager.jniOnDialogClicked %d", button); }
FN(hgext_RateMe, jniOnRateMeClicked)(JNIEnv *e, jobject o, jboolean clicked) { report(e, "RateMe.jniOnRateMeClicked %s", B(clicked)); }
FN(hgext_LicenseCheckerWrapper, jniOnLicenseAllowed)(JNIEnv *e, jobject o, jboolean regular) { report(e, "LicenseCheckerWrapper.jniOnLicenseAllowed %s", B(regular)); }
FN(hgext_LicenseCheckerWrapper, jniOnLicenseDisallowed)(JNIEnv *e, jobject o, jboolean regular) { report(e, "LicenseCheckerWrapper.jniOnLicenseDisallowed %s", B(regular)); }

FN(hgext_InAppPurchaseWrapper, jniOnCompleteTransaction)(JNIEnv *e, jobject o, jstring item) { report(e, "InAppPurchaseWrapper.jniOnCompleteTransaction %s", text(e, item)); }
FN(hgext_InAppPurchaseWrapper, jniOnFailedTransaction)(JNIEnv *e, jobject o, jstring item, jint reason) { report(e, "InAppPurchaseWrapper.jniOnFailedTransaction %s %d", text(e, item), reason); }
FN(hgext_InAppPurchaseWrapper, jniOnInAppPurchaseSupported)(JNIEnv *e, jobject o, jboolean supported) { report(e, "InAppPurchaseWrapper.jniOnInAppPurchaseSupported %s", B(supported)); }
FN(hgext_InAppPurchaseWrapper, jniOnRestoreTransaction)(JNIEnv *e, jobject o, jstring item) { report(e, "InAppPurchaseWrapper.jniOnRestoreTransaction %s", text(e, item)); }

FN(hgext_CCFacebook, jniOnRequestSuccess__IILjava_lang_String_2)(JNIEnv *e, jclass c, jint type, jint id, jstring result) { report(e, "CCFacebook.jniOnRequestSuccess %d %d %s", type, id, text(e, result)); }
FN(hgext_CCFacebook, jniOnRequestSuccess__IILcom_hg_android_cocos2dx_hgext_JsonStepper_2)(JNIEnv *e, jclass c, jint type, jint id, jobject stepper) { report(e, "CCFacebook.jniOnRequestSuccess %d %d %s", type, id, text(e, stepper)); }
FN(hgext_CCFacebook, jniOnRequestFailed)(JNIEnv *e, jclass c, jint type, jint id, jint status, jstring message) { report(e, "CCFacebook.jniOnRequestFailed %d %d %d %s", type, id, status, text(e, message)); }
