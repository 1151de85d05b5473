/*
 * Stand-in for the native AMR library (libamrcodec) that com.velrarix.project.AmrCodec and the
 * com.bambuser.broadcaster.AmrEncoder stand-in bind to. It hands on to Debian's opencore-amr:
 * AMR-NB decoding and encoding (libopencore-amrnb) and AMR-WB decoding (libopencore-amrwb).
 * Frames are in storage format (one header byte, then the speech bits); PCM is 16-bit little
 * endian, 160 samples a narrowband frame and 320 a wideband one. The Java side keeps a codec
 * state as an int, so the states live in a table here and the int is their slot number (0 is
 * no state).
 */
#include <jni.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrwb/dec_if.h>

#define SLOTS 64

static void *slots[SLOTS];

static jint keep(void *state)
{
	int i;
	for (i = 0; state != NULL && i < SLOTS; i++) {
		if (slots[i] == NULL) {
			slots[i] = state;
			return i + 1;
		}
	}
	return 0;
}

static void *lookup(jint handle)
{
	return handle > 0 && handle <= SLOTS ? slots[handle - 1] : NULL;
}

static void *take(jint handle)
{
	void *state = lookup(handle);
	if (state != NULL) {
		slots[handle - 1] = NULL;
	}
	return state;
}

/* Decodes one frame with the decoder and writes its samples as little-endian bytes. */
static jint decode(JNIEnv *env, jint handle, jbyteArray in, jint insize, jbyteArray out, jint outsize,
		int wideband)
{
	short pcm[320];
	unsigned char frame[64];
	unsigned char bytes[640];
	int samples = wideband ? 320 : 160;
	void *state = lookup(handle);
	int i;
	if (state == NULL || insize < 1 || outsize < samples * 2) {
		return 0;
	}
	if (insize > (jint) sizeof(frame)) {
		insize = sizeof(frame);
	}
	memset(frame, 0, sizeof(frame));
	(*env)->GetByteArrayRegion(env, in, 0, insize, (jbyte *) frame);
	if (wideband) {
		D_IF_decode(state, frame, pcm, 0);
	} else {
		Decoder_Interface_Decode(state, frame, pcm, 0);
	}
	for (i = 0; i < samples; i++) {
		bytes[2 * i] = pcm[i] & 0xff;
		bytes[2 * i + 1] = (pcm[i] >> 8) & 0xff;
	}
	(*env)->SetByteArrayRegion(env, out, 0, samples * 2, (jbyte *) bytes);
	return samples * 2;
}

JNIEXPORT jint JNICALL Java_com_velrarix_project_AmrCodec_nbInit(JNIEnv *env, jclass type)
{
	return keep(Decoder_Interface_init());
}

JNIEXPORT jint JNICALL Java_com_velrarix_project_AmrCodec_nbDecode(JNIEnv *env, jclass type, jint state,
		jbyteArray in, jint insize, jbyteArray out, jint outsize)
{
	return decode(env, state, in, insize, out, outsize, 0);
}

JNIEXPORT void JNICALL Java_com_velrarix_project_AmrCodec_nbDestroy(JNIEnv *env, jclass type, jint state)
{
	void *decoder = take(state);
	if (decoder != NULL) {
		Decoder_Interface_exit(decoder);
	}
}

JNIEXPORT jint JNICALL Java_com_velrarix_project_AmrCodec_wbInit(JNIEnv *env, jclass type)
{
	return keep(D_IF_init());
}

JNIEXPORT jint JNICALL Java_com_velrarix_project_AmrCodec_wbDecode(JNIEnv *env, jclass type, jint state,
		jbyteArray in, jint insize, jbyteArray out, jint outsize)
{
	return decode(env, state, in, insize, out, outsize, 1);
}

JNIEXPORT void JNICALL Java_com_velrarix_project_AmrCodec_wbDestroy(JNIEnv *env, jclass type, jint state)
{
	void *decoder = take(state);
	if (decoder != NULL) {
		D_IF_exit(decoder);
	}
}

JNIEXPORT jint JNICALL Java_com_bambuser_broadcaster_AmrEncoder_nbEncoderInit(JNIEnv *env, jclass type)
{
	return keep(Encoder_Interface_init(0));
}

/* Encodes up to 160 samples (missing ones are silence) into one 4.75 kbit/s frame. */
JNIEXPORT jint JNICALL Java_com_bambuser_broadcaster_AmrEncoder_nbEncode(JNIEnv *env, jclass type, jint state,
		jbyteArray in, jint offset, jint length, jbyteArray out, jint outOffset)
{
	short pcm[160];
	unsigned char bytes[320];
	unsigned char frame[64];
	void *encoder = lookup(state);
	int i, n;
	if (encoder == NULL || length < 0) {
		return 0;
	}
	if (length > (jint) sizeof(bytes)) {
		length = sizeof(bytes);
	}
	memset(bytes, 0, sizeof(bytes));
	(*env)->GetByteArrayRegion(env, in, offset, length, (jbyte *) bytes);
	for (i = 0; i < 160; i++) {
		pcm[i] = (short) (bytes[2 * i] | (bytes[2 * i + 1] << 8));
	}
	n = Encoder_Interface_Encode(encoder, MR475, pcm, frame, 0);
	if (n > 0) {
		(*env)->SetByteArrayRegion(env, out, outOffset, n, (jbyte *) frame);
	}
	return n;
}

JNIEXPORT void JNICALL Java_com_bambuser_broadcaster_AmrEncoder_nbEncoderDestroy(JNIEnv *env, jclass type, jint state)
{
	void *encoder = take(state);
	if (encoder != NULL) {
		Encoder_Interface_exit(encoder);
	}
}
