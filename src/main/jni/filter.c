/*
 * libfilter: pitch/tempo resampling of 22050 Hz mono 16-bit samples for soundObj.
 * staticfilter reads in[0..count-1] at pitch1 percent speed (linear interpolation)
 * and writes floor(count*100/pitch1) samples into out; filter is a plain copy.
 */
#include <jni.h>
#include <math.h>

static jint min3(jint a, jint b, jint c)
{
	jint m = a < b ? a : b;
	return m < c ? m : c;
}

JNIEXPORT void JNICALL Java_electrum2_drums_soundObj_filter(JNIEnv *env, jobject thiz,
		jshortArray in, jshortArray out, jint count)
{
	jint n = min3(count, (*env)->GetArrayLength(env, in), (*env)->GetArrayLength(env, out));
	jshort *src, *dst;

	if (n <= 0)
		return;
	src = (*env)->GetShortArrayElements(env, in, NULL);
	dst = (*env)->GetShortArrayElements(env, out, NULL);
	if (src && dst)
		for (jint i = 0; i < n; i++)
			dst[i] = src[i];
	if (dst)
		(*env)->ReleaseShortArrayElements(env, out, dst, 0);
	if (src)
		(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_electrum2_drums_soundObj_staticfilter(JNIEnv *env, jobject thiz,
		jshortArray in, jshortArray out, jint count, jfloat pitch1)
{
	jint inlen = (*env)->GetArrayLength(env, in);
	jint outlen = (*env)->GetArrayLength(env, out);
	jshort *src, *dst;
	double step, m;

	if (count > inlen)
		count = inlen;
	if (count <= 0)
		return;
	if (!(pitch1 > 0.0f))
		pitch1 = 100.0f;
	/* same length Java derives afterwards: (int)(n * (100f / pitch1)) */
	m = (double)((float)count * (100.0f / pitch1));
	if (m > outlen)
		m = outlen;
	step = pitch1 / 100.0;

	src = (*env)->GetShortArrayElements(env, in, NULL);
	dst = (*env)->GetShortArrayElements(env, out, NULL);
	if (src && dst) {
		for (jint i = 0; i < (jint)m; i++) {
			double pos = i * step;
			jint k = (jint)pos;
			double frac = pos - k;
			double a, b;

			if (k >= count) {
				dst[i] = 0;
				continue;
			}
			a = src[k];
			b = k + 1 < count ? src[k + 1] : a;
			dst[i] = (jshort)floor(a + (b - a) * frac + 0.5);
		}
	}
	if (dst)
		(*env)->ReleaseShortArrayElements(env, out, dst, 0);
	if (src)
		(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
}
