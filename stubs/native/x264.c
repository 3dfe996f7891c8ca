/*
 * Stand-in for libx264.so, which VideoTranslateJniInterface loads first: it only links Debian's
 * x264 (libx264-dev) into the process, so that System.loadLibrary("x264") finds a library of that
 * name. The H.264 encoding itself is reached through libavcodec's libx264 encoder in
 * libvideotranslate.so.
 */
#include <jni.h>
#include <stdint.h>
#include <x264.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
