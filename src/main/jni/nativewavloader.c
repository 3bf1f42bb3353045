/*
 * libnativewavloader: loads a RIFF/WAVE file (PCM 8/16/24-bit or 32-bit float, 22050 or
 * 44100 Hz, any channel count) for soundObj and returns 22050 Hz mono signed 16-bit samples.
 * Channels are averaged; 44100 Hz input is halved by averaging frame pairs.
 * getWavSize gives the byte size (2 * samples) of the last result, getWavLoaderErrorMessage
 * the reason of the last failure.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *errmsg = "";
static jint wavsize = 0;

JNIEXPORT jstring JNICALL Java_electrum2_drums_soundObj_getWavLoaderErrorMessage(JNIEnv *env,
		jobject thiz)
{
	return (*env)->NewStringUTF(env, errmsg);
}

JNIEXPORT jint JNICALL Java_electrum2_drums_soundObj_getWavSize(JNIEnv *env, jobject thiz)
{
	return wavsize;
}

static unsigned le16(const unsigned char *p)
{
	return p[0] | p[1] << 8;
}

static unsigned long le32(const unsigned char *p)
{
	return p[0] | p[1] << 8 | (unsigned long)p[2] << 16 | (unsigned long)p[3] << 24;
}

/* One sample at p as a 16-bit scaled integer. */
static long sample16(const unsigned char *p, int bits, int isfloat)
{
	if (isfloat) {
		uint32_t w = (uint32_t)le32(p);
		float f;

		memcpy(&f, &w, 4);
		f *= 32768.0f;
		return f > 32767.0f ? 32767 : f < -32768.0f ? -32768 : (long)f;
	}
	switch (bits) {
	case 8:
		return ((long)p[0] - 128) * 256;
	case 16:
		return (short)le16(p);
	default: /* 24 */
		return (short)le16(p + 1);	/* top 16 of the 24 bits */
	}
}

/* Reads the file; on failure sets errmsg and returns NULL. */
static short *load(const char *path, long *nout)
{
	unsigned char hdr[12], fmt[40];
	unsigned char *data = NULL;
	long fsize, dataoff = -1;
	unsigned long datasize = 0;
	int havefmt = 0, tag, ch, rate, bits, isfloat, bps, step;
	long frames, n;
	short *out;
	FILE *f = fopen(path, "rb");

	if (!f) {
		errmsg = "Cannot open file";
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	fsize = ftell(f);
	fseek(f, 0, SEEK_SET);
	if (fread(hdr, 1, 12, f) != 12 || memcmp(hdr, "RIFF", 4) || memcmp(hdr + 8, "WAVE", 4)) {
		fclose(f);
		errmsg = "Not a WAV file";
		return NULL;
	}
	/* walk the chunks */
	while (fread(hdr, 1, 8, f) == 8) {
		unsigned long size = le32(hdr + 4);
		long pos = ftell(f);

		if (!memcmp(hdr, "fmt ", 4)) {
			size_t want = size < sizeof(fmt) ? size : sizeof(fmt);

			memset(fmt, 0, sizeof(fmt));
			if (size < 16 || fread(fmt, 1, want, f) != want)
				break;
			havefmt = 1;
		} else if (!memcmp(hdr, "data", 4)) {
			dataoff = pos;
			datasize = size;
			if (datasize > (unsigned long)(fsize - pos))
				datasize = fsize - pos;
		}
		if (size >= (unsigned long)(fsize - pos))
			break;
		fseek(f, pos + (long)size + (long)(size & 1), SEEK_SET);
	}
	if (!havefmt || dataoff < 0) {
		fclose(f);
		errmsg = havefmt ? "No data chunk in WAV file" : "No fmt chunk in WAV file";
		return NULL;
	}

	tag = le16(fmt);
	ch = le16(fmt + 2);
	rate = (int)le32(fmt + 4);
	bits = le16(fmt + 14);
	if (tag == 0xFFFE)	/* WAVE_FORMAT_EXTENSIBLE: sub-format code starts the GUID */
		tag = le16(fmt + 24);
	isfloat = tag == 3 && bits == 32;
	if (!((tag == 1 && (bits == 8 || bits == 16 || bits == 24)) || isfloat) || ch < 1) {
		fclose(f);
		errmsg = "Unsupported format (only PCM 8/16/24-bit or 32-bit float)";
		return NULL;
	}
	if (rate != 22050 && rate != 44100) {
		fclose(f);
		errmsg = "Unsupported sample rate (only 22050 or 44100 Hz)";
		return NULL;
	}

	bps = bits / 8;
	frames = (long)(datasize / ((unsigned long)bps * ch));
	step = rate == 44100 ? 2 : 1;
	n = frames / step;
	if (n <= 0) {
		fclose(f);
		errmsg = "WAV file holds no samples";
		return NULL;
	}
	data = malloc((size_t)n * step * ch * bps);
	out = malloc((size_t)n * sizeof(short));
	if (!data || !out) {
		fclose(f);
		free(data);
		free(out);
		errmsg = "Not enough memory";
		return NULL;
	}
	fseek(f, dataoff, SEEK_SET);
	if (fread(data, (size_t)step * ch * bps, n, f) != (size_t)n) {
		fclose(f);
		free(data);
		free(out);
		errmsg = "Error reading WAV file";
		return NULL;
	}
	fclose(f);

	for (long i = 0; i < n; i++) {
		const unsigned char *p = data + (size_t)i * step * ch * bps;
		long sum = 0;

		for (int k = 0; k < step * ch; k++)
			sum += sample16(p + (size_t)k * bps, bits, isfloat);
		out[i] = (short)(sum / (step * ch));
	}
	free(data);
	*nout = n;
	return out;
}

JNIEXPORT jshortArray JNICALL Java_electrum2_drums_soundObj_NativeWavLoad(JNIEnv *env,
		jobject thiz, jstring path)
{
	const char *p;
	short *s;
	long n = 0;
	jshortArray res = NULL;

	wavsize = 0;
	if (!path) {
		errmsg = "Cannot open file";
		return NULL;
	}
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (!p)
		return NULL;
	s = load(p, &n);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!s)
		return NULL;
	res = (*env)->NewShortArray(env, (jsize)n);
	if (res) {
		(*env)->SetShortArrayRegion(env, res, 0, (jsize)n, (const jshort *)s);
		wavsize = (jint)(2 * n);
	} else {
		(*env)->ExceptionClear(env);
		errmsg = "Not enough memory";
	}
	free(s);
	return res;
}
