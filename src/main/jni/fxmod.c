/*
 * libfxmod: one-shot effects on 22050 Hz mono 16-bit samples for soundObj:
 * reverse, foldback distortion and a feedback delay (echo). Each returns a new array.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define DELAY_MIN_ECHO	0.01	/* echoes quieter than this (-40 dB) are not kept */
#define DELAY_MAX_ECHOES	16

static jshort clamp16(double v)
{
	if (v > 32767.0)
		return 32767;
	if (v < -32768.0)
		return -32768;
	return (jshort)lrint(v);
}

/* New array holding a copy of in[0..len-1]. */
static jshortArray copy_array(JNIEnv *env, jshortArray in, jint len)
{
	jshortArray res = (*env)->NewShortArray(env, len);
	jshort *src;

	if (!res || len == 0)
		return res;
	src = (*env)->GetShortArrayElements(env, in, NULL);
	if (!src)
		return NULL;
	(*env)->SetShortArrayRegion(env, res, 0, len, src);
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
	return res;
}

static jint clamp_count(JNIEnv *env, jshortArray in, jint count)
{
	jint len = (*env)->GetArrayLength(env, in);

	return count < 0 ? 0 : count > len ? len : count;
}

JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoReverse(JNIEnv *env, jobject thiz,
		jshortArray in, jint count)
{
	jint len = (*env)->GetArrayLength(env, in);
	jshortArray res = copy_array(env, in, len);
	jshort *d;

	count = clamp_count(env, in, count);
	if (!res || count < 2)
		return res;
	d = (*env)->GetShortArrayElements(env, res, NULL);
	if (!d)
		return NULL;
	for (jint i = 0, j = count - 1; i < j; i++, j--) {
		jshort t = d[i];
		d[i] = d[j];
		d[j] = t;
	}
	(*env)->ReleaseShortArrayElements(env, res, d, 0);
	return res;
}

JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_DoFoldbackDistortion(JNIEnv *env,
		jobject thiz, jshortArray in, jint count, jfloat threshold, jfloat LevelAdjustGain)
{
	jint len = (*env)->GetArrayLength(env, in);
	jshortArray res = copy_array(env, in, len);
	double t = fabs(threshold);
	jshort *d;

	count = clamp_count(env, in, count);
	if (!res || count == 0)
		return res;
	d = (*env)->GetShortArrayElements(env, res, NULL);
	if (!d)
		return NULL;
	for (jint i = 0; i < count; i++) {
		double x = d[i];

		if (x > t || x < -t)
			x = t > 0.0 ? fabs(fabs(fmod(x - t, 4.0 * t)) - 2.0 * t) - t : 0.0;
		d[i] = clamp16(x * LevelAdjustGain);
	}
	(*env)->ReleaseShortArrayElements(env, res, d, 0);
	return res;
}

/*
 * y[n] = x[n] + Feedback * y[n - D], D = delaysize ms at buffersize samples/s.
 * K = number of echoes whose gain Feedback^k is >= DELAY_MIN_ECHO, at most DELAY_MAX_ECHOES.
 * Wrap=false: result length count + K*D. Wrap=true: length count, the tail past count
 * is added back from the start. D == 0 or K == 0 gives a plain copy of in[0..count-1].
 */
JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_FxDoDelay(JNIEnv *env, jobject thiz,
		jint buffersize, jint delaysize, jint delayinc, jboolean Wrap, jfloat Feedback,
		jshortArray in, jint count)
{
	long long dl = (long long)delaysize * buffersize / 1000;
	jint D, K = 0, total, outlen;
	double fb = Feedback, g = fb;
	float *y;
	jshort *src, *dst;
	jshortArray res;

	(void)delayinc;
	count = clamp_count(env, in, count);
	while (g >= DELAY_MIN_ECHO && K < DELAY_MAX_ECHOES) {
		K++;
		g *= fb;
	}
	if (dl <= 0 || dl > 10 * 44100 || K == 0 || count == 0)
		return copy_array(env, in, count);
	D = (jint)dl;
	total = count + K * D;
	outlen = Wrap ? count : total;

	y = malloc(sizeof(float) * total);
	res = (*env)->NewShortArray(env, outlen);
	if (!y || !res) {
		free(y);
		return NULL;
	}
	src = (*env)->GetShortArrayElements(env, in, NULL);
	if (!src) {
		free(y);
		return NULL;
	}
	for (jint i = 0; i < total; i++) {
		y[i] = i < count ? src[i] : 0.0f;
		if (i >= D)
			y[i] += (float)fb * y[i - D];
	}
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
	if (Wrap)
		for (jint i = count; i < total; i++)
			y[i % count] += y[i];

	dst = (*env)->GetShortArrayElements(env, res, NULL);
	if (dst) {
		for (jint i = 0; i < outlen; i++)
			dst[i] = clamp16(y[i]);
		(*env)->ReleaseShortArrayElements(env, res, dst, 0);
	}
	free(y);
	return dst ? res : NULL;
}
