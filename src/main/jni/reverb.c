/*
 * libreverb: mono Freeverb-style reverb (8 damped feedback combs in parallel, then 4
 * allpasses in series) on 22050 Hz 16-bit samples for soundObj. The result is
 * in[0..count-1] followed by a reverb tail of 1 s + 3 s * room_size.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define RATE	22050
#define NCOMB	8
#define NALLP	4

static const int comblen[NCOMB] = { 558, 594, 638, 678, 711, 745, 778, 808 };
static const int allplen[NALLP] = { 278, 220, 170, 112 };
static char errmsg[128] = "";

JNIEXPORT jstring JNICALL Java_electrum2_drums_soundObj_getReverbErrorMessage(JNIEnv *env,
		jobject thiz)
{
	return (*env)->NewStringUTF(env, errmsg);
}

static float clampf(float v, float lo, float hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoReverb(JNIEnv *env, jobject thiz,
		jshortArray in, jint count, jfloat room_size, jfloat drywetvol, jfloat damp)
{
	float *cbuf[NCOMB], *abuf[NALLP], cstore[NCOMB] = { 0 }, *mem;
	int cpos[NCOMB] = { 0 }, apos[NALLP] = { 0 }, total = 0;
	float room = clampf(room_size, 0.0f, 1.0f);
	float wet = clampf(drywetvol, 0.0f, 1.0f);
	float d = clampf(damp, 0.0f, 1.0f) * 0.4f;
	float fb = 0.7f + 0.25f * room;
	int pct = (int)lrintf(room * 100.0f);
	jint len = (*env)->GetArrayLength(env, in), outlen;
	jshort *src, *dst;
	jshortArray res;

	if (count > len)
		count = len;
	if (count < 0)
		count = 0;
	outlen = count + RATE + RATE * 3 * pct / 100;

	for (int i = 0; i < NCOMB; i++)
		total += comblen[i];
	for (int i = 0; i < NALLP; i++)
		total += allplen[i];
	mem = calloc(total, sizeof(float));
	res = mem ? (*env)->NewShortArray(env, outlen) : NULL;
	if (!res) {
		free(mem);
		(*env)->ExceptionClear(env);
		strcpy(errmsg, "Reverb: not enough memory");
		return NULL;
	}
	total = 0;
	for (int i = 0; i < NCOMB; i++) {
		cbuf[i] = mem + total;
		total += comblen[i];
	}
	for (int i = 0; i < NALLP; i++) {
		abuf[i] = mem + total;
		total += allplen[i];
	}

	src = (*env)->GetShortArrayElements(env, in, NULL);
	dst = (*env)->GetShortArrayElements(env, res, NULL);
	if (!src || !dst) {
		if (src)
			(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
		if (dst)
			(*env)->ReleaseShortArrayElements(env, res, dst, JNI_ABORT);
		free(mem);
		(*env)->ExceptionClear(env);
		strcpy(errmsg, "Reverb: not enough memory");
		return NULL;
	}
	for (jint n = 0; n < outlen; n++) {
		float x = n < count ? src[n] : 0.0f;
		float input = x * 0.03f, out = 0.0f;

		for (int i = 0; i < NCOMB; i++) {
			float c = cbuf[i][cpos[i]];

			cstore[i] = c * (1.0f - d) + cstore[i] * d;
			cbuf[i][cpos[i]] = input + cstore[i] * fb;
			if (++cpos[i] >= comblen[i])
				cpos[i] = 0;
			out += c;
		}
		for (int i = 0; i < NALLP; i++) {
			float b = abuf[i][apos[i]];

			abuf[i][apos[i]] = out + b * 0.5f;
			out = b - out;
			if (++apos[i] >= allplen[i])
				apos[i] = 0;
		}
		dst[n] = (jshort)lrintf(clampf(x * (1.0f - wet) + out * 3.0f * wet, -32768.0f, 32767.0f));
	}
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, res, dst, 0);
	free(mem);
	errmsg[0] = '\0';
	return res;
}
