/*
 * Stand-in for libOpenCoreAmr.so, the native side of fentario.mchatcore.util.arm.AmrEncoder: it
 * hands 8 kHz mono 16-bit little-endian PCM to Debian's opencore-amrnb encoder and returns the
 * AMR-NB frames (storage format, without the "#!AMR\n" file header, which the recorder writes).
 */
#include <jni.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

#define FRAME_SAMPLES 160 /* 20 ms at 8000 Hz */
#define MAX_FRAME_BYTES 32 /* largest AMR-NB storage frame (MR122) is 32 bytes with its header */

static void *state = NULL;

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_arm_AmrEncoder_init(JNIEnv *env, jobject self)
{
	if (state != NULL)
		Encoder_Interface_exit(state);
	state = Encoder_Interface_init(0);
}

/*
 * Encodes size bytes of pcm into encoded, one frame per 160 samples (a short last frame is padded
 * with silence), in the AmrEncoder.Mode whose ordinal is mode. Returns the number of bytes written,
 * or -1 when the encoder was not initialised.
 */
JNIEXPORT jint JNICALL Java_fentario_mchatcore_util_arm_AmrEncoder_encode(JNIEnv *env, jobject self,
		jbyteArray pcm, jint size, jbyteArray encoded, jint mode)
{
	if (state == NULL)
		return -1;
	jsize inLen = (*env)->GetArrayLength(env, pcm);
	jsize outLen = (*env)->GetArrayLength(env, encoded);
	if (size > inLen)
		size = inLen;
	if (mode < MR475 || mode > MRDTX)
		mode = MR515;

	jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
	jint written = 0;
	for (jint pos = 0; pos + 1 < size; pos += FRAME_SAMPLES * 2) {
		short speech[FRAME_SAMPLES];
		unsigned char frame[MAX_FRAME_BYTES];
		memset(speech, 0, sizeof(speech));
		for (int i = 0; i < FRAME_SAMPLES && pos + 2 * i + 1 < size; i++)
			speech[i] = (short) ((in[pos + 2 * i] & 0xff) | (in[pos + 2 * i + 1] << 8));
		int n = Encoder_Interface_Encode(state, (enum Mode) mode, speech, frame, 0);
		if (n <= 0 || written + n > outLen)
			break;
		(*env)->SetByteArrayRegion(env, encoded, written, n, (const jbyte *) frame);
		written += n;
	}
	(*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
	return written;
}

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_arm_AmrEncoder_close(JNIEnv *env, jobject self)
{
	if (state != NULL)
		Encoder_Interface_exit(state);
	state = NULL;
}
