/*
 * liboggsave: writes the exported song as an Ogg Vorbis file (22050 Hz, stereo) with
 * libsndfile for electrum. oggOpen opens the file, oggWrite appends interleaved L,R
 * shorts, oggClose finishes it. One file at a time; calls with no open file are ignored.
 */
#include <jni.h>
#include <string.h>
#include <sndfile.h>

static SNDFILE *snd = NULL;

JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggClose(JNIEnv *env, jobject thiz)
{
	if (snd)
		sf_close(snd);
	snd = NULL;
}

JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggOpen(JNIEnv *env, jobject thiz,
		jstring filename)
{
	SF_INFO info;
	const char *path;

	Java_electrum2_drums_electrum_oggClose(env, thiz);
	if (!filename)
		return;
	path = (*env)->GetStringUTFChars(env, filename, NULL);
	if (!path)
		return;
	memset(&info, 0, sizeof(info));
	info.samplerate = 22050;
	info.channels = 2;
	info.format = SF_FORMAT_OGG | SF_FORMAT_VORBIS;
	snd = sf_open(path, SFM_WRITE, &info);
	(*env)->ReleaseStringUTFChars(env, filename, path);
}

JNIEXPORT void JNICALL Java_electrum2_drums_electrum_oggWrite(JNIEnv *env, jobject thiz,
		jshortArray samples, jint samplenum)
{
	jshort *s;
	jint len;

	if (!snd || !samples)
		return;
	len = (*env)->GetArrayLength(env, samples);
	if (samplenum > len)
		samplenum = len;
	samplenum &= ~1;	/* whole L,R frames only */
	if (samplenum <= 0)
		return;
	s = (*env)->GetShortArrayElements(env, samples, NULL);
	if (!s)
		return;
	sf_write_short(snd, s, samplenum);
	(*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
}
