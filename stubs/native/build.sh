#!/usr/bin/env bash
# Builds the app's native libraries from the C stand-ins beside this script, for this machine, with
# gcc against Debian's libraries (found with pkg-config): libOpenCoreAmr.so (opencore-amrnb),
# libx264.so (x264), libffmpeg.so and libvideotranslate.so (FFmpeg). The Maven build runs it as
#   bash stubs/native/build.sh <output dir> [<JDK home>]
# and the tests load the libraries from that directory (java.library.path).
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)
out=${1:-$src/../../target/native}
jdk=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk") # a JRE inside a JDK
mkdir -p "$out"
cc() { # cc <library name> <source> <pkg-config packages...>
  local name=$1 file=$2; shift 2
  gcc -shared -fPIC -O2 -Wall -o "$out/lib$name.so" "$src/$file" -I"$jdk/include" -I"$jdk/include/linux" \
    $(pkg-config --cflags "$@") -Wl,--no-undefined -Wl,--no-as-needed $(pkg-config --libs "$@")
}
cc OpenCoreAmr amr_encoder.c opencore-amrnb
cc x264 x264.c x264
cc ffmpeg ffmpeg.c libavformat libavcodec libavutil libswscale
cc videotranslate videotranslate.c libavformat libavcodec libavutil libswscale
