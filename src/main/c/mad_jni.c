/*
 * JNI side of com.iflytek.codec.MP3DecoderEx, built as libmad.so over libmad (linked statically).
 * decode() takes arbitrary chunks of an MP3 stream, keeps the bytes of an unfinished frame for the
 * next call and returns the PCM (16-bit little-endian, channels interleaved) of every whole frame.
 */
#include <jni.h>
#include <mad.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DECODERS 64

typedef struct {
	struct mad_stream stream;
	struct mad_frame frame;
	struct mad_synth synth;
	mad_timer_t timer;
	unsigned char *in;          /* pending input, MAD_BUFFER_GUARD spare bytes at the end */
	size_t len, cap;
	size_t skip;                /* bytes of an ID3v2 tag still to drop */
	int started;
} decoder_t;

static decoder_t *decoders[MAX_DECODERS];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static decoder_t *get(jint h)
{
	return (h >= 0 && h < MAX_DECODERS) ? decoders[h] : NULL;
}

static int grow(unsigned char **buf, size_t *cap, size_t need)
{
	if (need <= *cap)
		return 1;
	size_t n = *cap ? *cap : 8192;
	while (n < need)
		n *= 2;
	unsigned char *p = realloc(*buf, n);
	if (!p)
		return 0;
	*buf = p;
	*cap = n;
	return 1;
}

static short scale(mad_fixed_t s)
{
	s += 1L << (MAD_F_FRACBITS - 16);
	if (s >= MAD_F_ONE)
		s = MAD_F_ONE - 1;
	else if (s < -MAD_F_ONE)
		s = -MAD_F_ONE;
	return (short) (s >> (MAD_F_FRACBITS + 1 - 16));
}

JNIEXPORT jint JNICALL Java_com_iflytek_codec_MP3DecoderEx_init(JNIEnv *env, jclass cls, jint bufLen)
{
	decoder_t *d = calloc(1, sizeof(decoder_t));
	if (!d)
		return -1;
	if (!grow(&d->in, &d->cap, (bufLen > 0 ? (size_t) bufLen : 4096) * 2 + MAD_BUFFER_GUARD)) {
		free(d);
		return -1;
	}
	mad_stream_init(&d->stream);
	mad_frame_init(&d->frame);
	mad_synth_init(&d->synth);
	d->timer = mad_timer_zero;

	pthread_mutex_lock(&table_lock);
	jint h = -1;
	for (int i = 0; i < MAX_DECODERS; i++) {
		if (!decoders[i]) {
			decoders[i] = d;
			h = i;
			break;
		}
	}
	pthread_mutex_unlock(&table_lock);
	if (h < 0) {
		mad_synth_finish(&d->synth);
		mad_frame_finish(&d->frame);
		mad_stream_finish(&d->stream);
		free(d->in);
		free(d);
	}
	return h;
}

/* isLast: the chunk ends the stream, so the final frame is decoded with zero guard bytes. */
JNIEXPORT jbyteArray JNICALL Java_com_iflytek_codec_MP3DecoderEx_decode(JNIEnv *env, jclass cls,
		jint h, jbyteArray data, jint n, jboolean isLast)
{
	decoder_t *d = get(h);
	if (!d || !data || n < 0 || n > (*env)->GetArrayLength(env, data))
		return NULL;
	if (!grow(&d->in, &d->cap, d->len + n + MAD_BUFFER_GUARD))
		return NULL;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) d->in + d->len);
	d->len += n;

	/* an ID3v2 tag before the first frame is skipped whole: its bytes may look like frame syncs */
	if (!d->started) {
		if (d->len < 10)
			return NULL;
		d->started = 1;
		if (memcmp(d->in, "ID3", 3) == 0)
			d->skip = 10 + (d->in[5] & 0x10 ? 10 : 0) + ((size_t) (d->in[6] & 0x7f) << 21)
					+ ((d->in[7] & 0x7f) << 14) + ((d->in[8] & 0x7f) << 7) + (d->in[9] & 0x7f);
	}
	if (d->skip) {
		size_t s = d->skip < d->len ? d->skip : d->len;
		memmove(d->in, d->in + s, d->len - s);
		d->len -= s;
		d->skip -= s;
	}

	size_t avail = d->len;
	if (isLast) {
		memset(d->in + d->len, 0, MAD_BUFFER_GUARD);
		avail += MAD_BUFFER_GUARD;
	}
	mad_stream_buffer(&d->stream, d->in, avail);

	unsigned char *out = NULL;
	size_t outLen = 0, outCap = 0;
	for (;;) {
		if (mad_frame_decode(&d->frame, &d->stream) == -1) {
			if (MAD_RECOVERABLE(d->stream.error))
				continue;
			break; /* MAD_ERROR_BUFLEN: the rest waits for more input */
		}
		mad_timer_add(&d->timer, d->frame.header.duration);
		mad_synth_frame(&d->synth, &d->frame);
		struct mad_pcm *pcm = &d->synth.pcm;
		if (!grow(&out, &outCap, outLen + (size_t) pcm->length * pcm->channels * 2))
			break;
		for (unsigned i = 0; i < pcm->length; i++) {
			for (unsigned c = 0; c < pcm->channels; c++) {
				short v = scale(pcm->samples[c][i]);
				out[outLen++] = v & 0xff;
				out[outLen++] = (v >> 8) & 0xff;
			}
		}
	}

	/* keep the unconsumed tail (never the guard bytes) for the next call */
	size_t used = d->stream.next_frame ? (size_t) (d->stream.next_frame - d->in) : 0;
	if (used > d->len)
		used = d->len;
	memmove(d->in, d->in + used, d->len - used);
	d->len -= used;

	jbyteArray result = NULL;
	if (outLen > 0) {
		result = (*env)->NewByteArray(env, (jsize) outLen);
		if (result)
			(*env)->SetByteArrayRegion(env, result, 0, (jsize) outLen, (jbyte *) out);
	}
	free(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_iflytek_codec_MP3DecoderEx_unInit(JNIEnv *env, jclass cls, jint h)
{
	pthread_mutex_lock(&table_lock);
	decoder_t *d = get(h);
	if (d)
		decoders[h] = NULL;
	pthread_mutex_unlock(&table_lock);
	if (!d)
		return -1;
	mad_synth_finish(&d->synth);
	mad_frame_finish(&d->frame);
	mad_stream_finish(&d->stream);
	free(d->in);
	free(d);
	return 0;
}

/* decoded play time in milliseconds */
JNIEXPORT jlong JNICALL Java_com_iflytek_codec_MP3DecoderEx_getProgress(JNIEnv *env, jclass cls, jint h)
{
	decoder_t *d = get(h);
	return d ? (jlong) mad_timer_count(d->timer, MAD_UNITS_MILLISECONDS) : 0;
}
