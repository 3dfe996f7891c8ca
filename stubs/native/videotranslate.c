/*
 * Stand-in for libvideotranslate.so, the native side of
 * fentario.mchatcore.util.videotranslate.VideoTranslateJniInterface. It hands the work to Debian's
 * FFmpeg libraries: getVideoInfo probes a file, getVideoFrame writes one frame as a JPEG,
 * startCutVideo copies a time range into a new MP4 without re-encoding (from the key frame at or
 * before the start), and startTranslate does the same, or re-encodes the video to H.264 (libavcodec's
 * libx264) at the given "WxH" size when asked to transcode. An audio or video format that MP4 can't
 * carry (AMR from a 3GP file) makes the output a 3GP file instead.
 * Cut and translate run on the caller's thread and report through the Java class's
 * encodeStepCallBack(over, cancelledOrFailed, done, length, sourceDuration): with over false
 * while they run, and once with over true at the end, when the second flag tells a cancelled or
 * failed job (whose output is removed) from a finished one, whose final lengths are the output's.
 * Times cross to and from Java in milliseconds, the unit the app reads them in (its names say
 * "MicroSec"); inside, they are microseconds.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/opt.h>
#include <libswscale/swscale.h>

#define PKG "fentario/mchatcore/util/videotranslate/"

static volatile int cancelled = 0;

struct job {
	JNIEnv *env;
	jclass cls;
	jmethodID cb;
	int64_t start, end, length, total; /* microseconds */
	int64_t base;                      /* the input's start time, subtracted from its timestamps */
	int64_t offset;                    /* the input time that becomes the output's time 0 */
	int64_t reported, first, last;
	int stop;
};

static const char *chars(JNIEnv *env, jstring s)
{
	return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (c != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static AVFormatContext *open_input(const char *path)
{
	AVFormatContext *in = NULL;
	if (path == NULL || avformat_open_input(&in, path, NULL, NULL) < 0)
		return NULL;
	if (avformat_find_stream_info(in, NULL) < 0)
		avformat_close_input(&in);
	return in;
}

/* The file's length in microseconds, 0 when unknown. */
static int64_t duration_us(AVFormatContext *in)
{
	if (in->duration != AV_NOPTS_VALUE && in->duration > 0)
		return in->duration;
	int64_t best = 0;
	for (unsigned i = 0; i < in->nb_streams; i++) {
		AVStream *st = in->streams[i];
		int64_t d = st->duration != AV_NOPTS_VALUE ? av_rescale_q(st->duration, st->time_base, AV_TIME_BASE_Q) : 0;
		if (d > best)
			best = d;
	}
	return best;
}

/* A timestamp of stream st in microseconds from the start of the file; fallback when it has none. */
static int64_t to_us(struct job *j, AVStream *st, int64_t ts, int64_t fallback)
{
	return ts == AV_NOPTS_VALUE ? fallback : av_rescale_q(ts, st->time_base, AV_TIME_BASE_Q) - j->base;
}

/* A timestamp of stream st moved to the output's time line (still in st's time base). */
static int64_t shift(struct job *j, AVStream *st, int64_t ts)
{
	return ts == AV_NOPTS_VALUE ? ts : ts - av_rescale_q(j->offset + j->base, AV_TIME_BASE_Q, st->time_base);
}

/* Reads "WxH" into w and h; leaves them alone when size is empty or not of that form. */
static void parse_size(const char *size, int *w, int *h)
{
	int a, b;
	if (size != NULL && sscanf(size, "%dx%d", &a, &b) == 2 && a > 0 && b > 0) {
		*w = a;
		*h = b;
	}
}

static AVCodecContext *open_decoder(AVStream *st)
{
	const AVCodec *codec = avcodec_find_decoder(st->codecpar->codec_id);
	AVCodecContext *dec = codec != NULL ? avcodec_alloc_context3(codec) : NULL;
	if (dec == NULL)
		return NULL;
	dec->pkt_timebase = st->time_base;
	if (avcodec_parameters_to_context(dec, st->codecpar) < 0 || avcodec_open2(dec, codec, NULL) < 0)
		avcodec_free_context(&dec);
	return dec;
}

/* Keeps a rotated phone video upright: its display matrix goes along to the output stream. */
static void copy_rotation(AVStream *ist, AVStream *ost)
{
#if LIBAVFORMAT_VERSION_MAJOR < 61
	size_t size;
	const uint8_t *m = av_stream_get_side_data(ist, AV_PKT_DATA_DISPLAYMATRIX, &size);
	uint8_t *copy = m != NULL ? av_stream_new_side_data(ost, AV_PKT_DATA_DISPLAYMATRIX, size) : NULL;
	if (copy != NULL)
		memcpy(copy, m, size);
#else
	const AVPacketSideData *sd = av_packet_side_data_get(ist->codecpar->coded_side_data,
			ist->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
	AVPacketSideData *copy = sd != NULL ? av_packet_side_data_new(&ost->codecpar->coded_side_data,
			&ost->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX, sd->size, 0) : NULL;
	if (copy != NULL)
		memcpy(copy->data, sd->data, sd->size);
#endif
}

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_setDebugSetting(
		JNIEnv *env, jclass cls, jint isDebug)
{
	av_log_set_level(isDebug ? AV_LOG_INFO : AV_LOG_ERROR);
}

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_cancelTranscode(
		JNIEnv *env, jclass cls)
{
	cancelled = 1;
}

/* Width and height of the video stream and the length in ms; what can't be read stays 0. */
JNIEXPORT jobject JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_getVideoInfo(
		JNIEnv *env, jclass cls, jstring file)
{
	jclass infoCls = (*env)->FindClass(env, PKG "VideoInfo");
	if (infoCls == NULL)
		return NULL;
	jobject info = (*env)->NewObject(env, infoCls, (*env)->GetMethodID(env, infoCls, "<init>", "()V"));
	if (info == NULL)
		return NULL;
	const char *path = chars(env, file);
	AVFormatContext *in = open_input(path);
	if (in != NULL) {
		int v = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
		if (v >= 0) {
			(*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoCls, "mWidth", "I"), in->streams[v]->codecpar->width);
			(*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoCls, "mHeight", "I"), in->streams[v]->codecpar->height);
		}
		(*env)->SetLongField(env, info, (*env)->GetFieldID(env, infoCls, "mTimeLenInMicroSec", "J"), duration_us(in) / 1000);
		avformat_close_input(&in);
	}
	release(env, file, path);
	return info;
}

/* The first frame of stream v at or after us (or the last one before the end), or NULL. */
static AVFrame *decode_at(AVFormatContext *in, int v, AVCodecContext *dec, int64_t us)
{
	AVStream *st = in->streams[v];
	int64_t ts = av_rescale_q(us, AV_TIME_BASE_Q, st->time_base);
	if (st->start_time != AV_NOPTS_VALUE)
		ts += st->start_time;
	av_seek_frame(in, v, ts, AVSEEK_FLAG_BACKWARD);
	AVPacket *pkt = av_packet_alloc();
	AVFrame *frame = av_frame_alloc(), *got = NULL;
	int done = pkt == NULL || frame == NULL, flushing = 0;
	while (!done) {
		if (!flushing) {
			if (av_read_frame(in, pkt) < 0) {
				flushing = 1;
				avcodec_send_packet(dec, NULL);
			} else {
				if (pkt->stream_index == v)
					avcodec_send_packet(dec, pkt);
				av_packet_unref(pkt);
			}
		}
		while (!done && avcodec_receive_frame(dec, frame) >= 0) {
			if (got == NULL && (got = av_frame_alloc()) == NULL)
				break;
			av_frame_unref(got);
			av_frame_move_ref(got, frame);
			done = got->best_effort_timestamp != AV_NOPTS_VALUE && got->best_effort_timestamp >= ts;
		}
		done |= flushing;
	}
	av_packet_free(&pkt);
	av_frame_free(&frame);
	return got;
}

static int write_jpeg(AVFrame *src, const char *path, int w, int h)
{
	const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_MJPEG);
	AVCodecContext *enc = codec != NULL ? avcodec_alloc_context3(codec) : NULL;
	AVFrame *jpg = av_frame_alloc();
	AVPacket *pkt = av_packet_alloc();
	struct SwsContext *sws = NULL;
	FILE *f = NULL;
	int ret = -1;
	if (enc == NULL || jpg == NULL || pkt == NULL || path == NULL)
		goto end;
	enc->width = jpg->width = w;
	enc->height = jpg->height = h;
	enc->pix_fmt = jpg->format = AV_PIX_FMT_YUVJ420P;
	enc->time_base = (AVRational) { 1, 25 };
	if (avcodec_open2(enc, codec, NULL) < 0 || av_frame_get_buffer(jpg, 0) < 0)
		goto end;
	sws = sws_getContext(src->width, src->height, src->format, w, h, enc->pix_fmt, SWS_BICUBIC, NULL, NULL, NULL);
	if (sws == NULL)
		goto end;
	sws_scale(sws, (const uint8_t *const *) src->data, src->linesize, 0, src->height, jpg->data, jpg->linesize);
	jpg->pts = 0;
	if (avcodec_send_frame(enc, jpg) < 0 || avcodec_send_frame(enc, NULL) < 0 || avcodec_receive_packet(enc, pkt) < 0)
		goto end;
	if ((f = fopen(path, "wb")) != NULL) {
		ret = fwrite(pkt->data, 1, pkt->size, f) == (size_t) pkt->size ? 0 : -1;
		if (fclose(f) != 0)
			ret = -1;
	}
end:
	sws_freeContext(sws);
	av_packet_free(&pkt);
	av_frame_free(&jpg);
	avcodec_free_context(&enc);
	return ret;
}

/* Writes the frame at timeMicroSec (ms) as a JPEG, at soleSize ("WxH") or, when empty, the video's size. */
JNIEXPORT void JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_getVideoFrame(
		JNIEnv *env, jclass cls, jstring file, jstring picture, jlong timeMicroSec, jstring soleSize)
{
	const char *path = chars(env, file), *out = chars(env, picture), *size = chars(env, soleSize);
	AVFormatContext *in = open_input(path);
	int v = in != NULL ? av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0) : -1;
	AVCodecContext *dec = v >= 0 ? open_decoder(in->streams[v]) : NULL;
	AVFrame *frame = dec != NULL ? decode_at(in, v, dec, timeMicroSec > 0 ? timeMicroSec * 1000 : 0) : NULL;
	if (frame != NULL) {
		int w = frame->width, h = frame->height;
		parse_size(size, &w, &h);
		write_jpeg(frame, out, w, h);
	}
	av_frame_free(&frame);
	avcodec_free_context(&dec);
	avformat_close_input(&in);
	release(env, file, path);
	release(env, picture, out);
	release(env, soleSize, size);
}

static void report(struct job *j, int over, int bad, int64_t done, int64_t length)
{
	if (j->cb == NULL)
		return;
	(*j->env)->CallStaticBooleanMethod(j->env, j->cls, j->cb, (jboolean) over, (jboolean) bad, (jlong) (done / 1000),
			(jlong) (length / 1000), (jlong) (j->total / 1000));
	if ((*j->env)->ExceptionCheck(j->env)) {
		/* The exception reaches the Java caller when the job returns; nothing more is called. */
		j->cb = NULL;
		j->stop = 1;
	}
}

/* Notes that output was written for [us, us + dur); the main stream's also reports progress. */
static void wrote(struct job *j, int64_t us, int64_t dur, int main)
{
	if (us < j->first)
		j->first = us;
	if (us + dur > j->last)
		j->last = us + dur;
	int64_t done = us + dur - j->start, step = j->length / 50 > 100000 ? j->length / 50 : 100000;
	done = done < 0 ? 0 : (j->length > 0 && done > j->length ? j->length : done);
	if (main && done >= j->reported + step) {
		j->reported = done;
		report(j, 0, 0, done, j->length);
	}
}

static int write_encoded(AVFormatContext *out, AVStream *ost, AVCodecContext *enc, AVFrame *f, AVPacket *pkt)
{
	int r = avcodec_send_frame(enc, f);
	while (r >= 0 && (r = avcodec_receive_packet(enc, pkt)) >= 0) {
		if (pkt->duration == 0 && enc->framerate.num > 0) /* else the muxer leaves the last frame's out */
			pkt->duration = av_rescale_q(1, av_inv_q(enc->framerate), enc->time_base);
		av_packet_rescale_ts(pkt, enc->time_base, ost->time_base);
		pkt->stream_index = ost->index;
		r = av_interleaved_write_frame(out, pkt);
	}
	return r == AVERROR(EAGAIN) || r == AVERROR_EOF ? 0 : r;
}

/* Decodes pkt (NULL drains the decoder) and encodes the frames inside the range at the encoder's size. */
static int transcode_packet(struct job *j, AVStream *ist, AVCodecContext *dec, AVFormatContext *out,
		AVStream *ost, AVCodecContext *enc, AVPacket *pkt, AVFrame *frame, AVFrame *scaled,
		struct SwsContext **sws, AVPacket *opkt)
{
	int64_t frameUs = enc->framerate.num > 0 ? av_rescale_q(1, av_inv_q(enc->framerate), AV_TIME_BASE_Q) : 0;
	avcodec_send_packet(dec, pkt); /* a damaged packet is skipped, as players do */
	while (!j->stop && avcodec_receive_frame(dec, frame) >= 0) {
		int64_t us = to_us(j, ist, frame->best_effort_timestamp, j->start);
		if (us >= j->end)
			j->stop = 1;
		if (us < j->start || us >= j->end) {
			av_frame_unref(frame);
			continue;
		}
		*sws = sws_getCachedContext(*sws, frame->width, frame->height, frame->format, enc->width, enc->height,
				enc->pix_fmt, SWS_BICUBIC, NULL, NULL, NULL);
		if (*sws == NULL || av_frame_make_writable(scaled) < 0)
			return -1;
		sws_scale(*sws, (const uint8_t *const *) frame->data, frame->linesize, 0, frame->height, scaled->data,
				scaled->linesize);
		scaled->pts = shift(j, ist, frame->best_effort_timestamp);
		av_frame_unref(frame);
		if (write_encoded(out, ost, enc, scaled, opkt) < 0)
			return -1;
		wrote(j, us, frameUs, 1);
	}
	return 0;
}

static AVCodecContext *open_h264(AVFormatContext *in, AVStream *ist, AVCodecContext *dec, int w, int h, int globalHeader)
{
	const AVCodec *codec = avcodec_find_encoder_by_name("libx264");
	if (codec == NULL)
		codec = avcodec_find_encoder(AV_CODEC_ID_H264);
	AVCodecContext *enc = codec != NULL ? avcodec_alloc_context3(codec) : NULL;
	if (enc == NULL)
		return NULL;
	AVRational rate = av_guess_frame_rate(in, ist, NULL);
	enc->width = w & ~1; /* 4:2:0 needs even sizes */
	enc->height = h & ~1;
	enc->pix_fmt = AV_PIX_FMT_YUV420P;
	enc->sample_aspect_ratio = dec->sample_aspect_ratio;
	enc->time_base = ist->time_base;
	if (rate.num > 0 && rate.den > 0)
		enc->framerate = rate;
	if (globalHeader)
		enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	av_opt_set(enc->priv_data, "preset", "veryfast", 0);
	if (avcodec_open2(enc, codec, NULL) < 0)
		avcodec_free_context(&enc);
	return enc;
}

/* Copies (or, with transcode, re-encodes the video of) [start, start + limit) of in to out. */
static int run(struct job *j, const char *inPath, const char *outPath, const char *size, int transcode)
{
	AVFormatContext *in = open_input(inPath), *out = NULL;
	AVCodecContext *dec = NULL, *enc = NULL;
	struct SwsContext *sws = NULL;
	AVPacket *pkt = av_packet_alloc(), *opkt = av_packet_alloc();
	AVFrame *frame = av_frame_alloc(), *scaled = av_frame_alloc();
	AVDictionary *opts = NULL;
	int *map = NULL, v = -1, ret = -1;
	const char *format = "mp4";

	if (in == NULL || outPath == NULL || pkt == NULL || opkt == NULL || frame == NULL || scaled == NULL)
		goto end;
	j->total = duration_us(in);
	j->base = in->start_time != AV_NOPTS_VALUE ? in->start_time : 0;
	j->length = j->end - j->start < j->total - j->start ? j->end - j->start : j->total - j->start;
	if (j->length < 0)
		j->length = 0;
	v = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if ((map = av_calloc(in->nb_streams, sizeof(int))) == NULL)
		goto end;
	for (unsigned i = 0; i < in->nb_streams; i++) {
		AVCodecParameters *par = in->streams[i]->codecpar;
		map[i] = (par->codec_type == AVMEDIA_TYPE_AUDIO || (int) i == v) ? 0 : -1;
		enum AVCodecID id = transcode && (int) i == v ? AV_CODEC_ID_H264 : par->codec_id;
		if (map[i] == 0 && avformat_query_codec(av_guess_format("mp4", NULL, NULL), id, FF_COMPLIANCE_NORMAL) != 1)
			format = "3gp";
	}
	if (avformat_alloc_output_context2(&out, NULL, format, outPath) < 0)
		goto end;
	for (unsigned i = 0; i < in->nb_streams; i++) {
		AVStream *ist = in->streams[i], *ost;
		if (map[i] < 0)
			continue;
		if ((ost = avformat_new_stream(out, NULL)) == NULL)
			goto end;
		map[i] = ost->index;
		if (transcode && (int) i == v) {
			int w = ist->codecpar->width, h = ist->codecpar->height;
			parse_size(size, &w, &h);
			if ((dec = open_decoder(ist)) == NULL
					|| (enc = open_h264(in, ist, dec, w, h, out->oformat->flags & AVFMT_GLOBALHEADER)) == NULL
					|| avcodec_parameters_from_context(ost->codecpar, enc) < 0)
				goto end;
			ost->time_base = enc->time_base;
			scaled->width = enc->width;
			scaled->height = enc->height;
			scaled->format = enc->pix_fmt;
			if (av_frame_get_buffer(scaled, 0) < 0)
				goto end;
		} else {
			if (avcodec_parameters_copy(ost->codecpar, ist->codecpar) < 0)
				goto end;
			ost->codecpar->codec_tag = 0;
			ost->time_base = ist->time_base;
		}
		if ((int) i == v && (transcode || LIBAVFORMAT_VERSION_MAJOR < 61))
			copy_rotation(ist, ost);
	}
	av_dict_set(&opts, "movflags", "+faststart", 0);
	if (avio_open(&out->pb, outPath, AVIO_FLAG_WRITE) < 0 || avformat_write_header(out, &opts) < 0)
		goto end;
	if (j->start > 0)
		av_seek_frame(in, -1, j->start + j->base, AVSEEK_FLAG_BACKWARD);

	while (!cancelled && !j->stop && av_read_frame(in, pkt) >= 0) {
		int i = pkt->stream_index;
		AVStream *ist = in->streams[i];
		if (map[i] < 0) {
			av_packet_unref(pkt);
		} else if (transcode && i == v) {
			int r = transcode_packet(j, ist, dec, out, out->streams[map[i]], enc, pkt, frame, scaled, &sws, opkt);
			av_packet_unref(pkt);
			if (r < 0)
				goto end;
		} else {
			/* The range goes by decode time, so every kept frame keeps the frames it refers to. */
			int64_t us = to_us(j, ist, pkt->dts != AV_NOPTS_VALUE ? pkt->dts : pkt->pts, j->start);
			int64_t shown = to_us(j, ist, pkt->pts, us);
			int64_t dur = av_rescale_q(pkt->duration, ist->time_base, AV_TIME_BASE_Q);
			int main = i == v || v < 0;
			if (us >= j->end || (transcode && us < j->start)) {
				/* Past the range, or before it where the video is cut exactly. */
				j->stop = main && us >= j->end;
				av_packet_unref(pkt);
				continue;
			}
			AVStream *ost = out->streams[map[i]];
			if (j->offset == INT64_MIN)
				j->offset = shown; /* the output starts at the key frame that the copy starts from */
			pkt->pts = shift(j, ist, pkt->pts);
			pkt->dts = shift(j, ist, pkt->dts);
			av_packet_rescale_ts(pkt, ist->time_base, ost->time_base);
			pkt->stream_index = ost->index;
			pkt->pos = -1;
			if (av_interleaved_write_frame(out, pkt) < 0)
				goto end;
			wrote(j, shown, dur, main);
		}
	}
	if (cancelled)
		goto end;
	if (enc != NULL && ((!j->stop && transcode_packet(j, in->streams[v], dec, out, out->streams[map[v]], enc, NULL,
			frame, scaled, &sws, opkt) < 0) || write_encoded(out, out->streams[map[v]], enc, NULL, opkt) < 0))
		goto end;
	ret = av_write_trailer(out) < 0 ? -1 : 0;
end:
	av_dict_free(&opts);
	if (out != NULL)
		avio_closep(&out->pb);
	avformat_free_context(out);
	av_free(map);
	sws_freeContext(sws);
	avcodec_free_context(&enc);
	avcodec_free_context(&dec);
	av_frame_free(&frame);
	av_frame_free(&scaled);
	av_packet_free(&pkt);
	av_packet_free(&opkt);
	avformat_close_input(&in);
	return ret;
}

static void run_and_report(JNIEnv *env, jclass cls, jstring inputFile, jstring outputFile, jlong start, jlong limit,
		jstring size, int transcode)
{
	struct job j = { env, cls, (*env)->GetStaticMethodID(env, cls, "encodeStepCallBack", "(ZZJJJ)Z") };
	if (j.cb == NULL)
		return;
	j.start = start > 0 ? start * 1000 : 0;
	j.end = limit > 0 ? j.start + limit * 1000 : INT64_MAX;
	j.offset = transcode ? j.start : INT64_MIN;
	j.first = INT64_MAX;
	j.last = INT64_MIN;
	const char *in = chars(env, inputFile), *out = chars(env, outputFile), *sz = chars(env, size);
	int ok = run(&j, in, out, sz, transcode) == 0 && !cancelled && j.cb != NULL;
	if (!ok && out != NULL)
		unlink(out);
	int64_t len = ok && j.last > j.first ? j.last - j.first : 0;
	report(&j, 1, !ok, ok ? len : j.reported, ok ? len : j.length);
	cancelled = 0;
	release(env, inputFile, in);
	release(env, outputFile, out);
	release(env, size, sz);
}

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_startTranslate(
		JNIEnv *env, jclass cls, jstring inputFile, jstring outputFile, jlong startTimeInMicroSec,
		jlong timeLenLimitInMicroSec, jstring size, jint isTranslteCode)
{
	run_and_report(env, cls, inputFile, outputFile, startTimeInMicroSec, timeLenLimitInMicroSec, size,
			isTranslteCode != 0);
}

JNIEXPORT void JNICALL Java_fentario_mchatcore_util_videotranslate_VideoTranslateJniInterface_startCutVideo(
		JNIEnv *env, jclass cls, jstring inputFile, jstring outputFile, jlong startTimeInMicroSec,
		jlong timeLenLimitInMicroSec)
{
	run_and_report(env, cls, inputFile, outputFile, startTimeInMicroSec, timeLenLimitInMicroSec, NULL, 0);
}
