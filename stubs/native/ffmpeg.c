/*
 * Stand-in for libffmpeg.so, which VideoTranslateJniInterface loads second: it only links Debian's
 * FFmpeg libraries (libavformat, libavcodec, libavutil, libswscale) into the process, so that
 * System.loadLibrary("ffmpeg") finds a library of that name. The work is done in
 * libvideotranslate.so.
 */
#include <jni.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
