/*
 * Stand-in for the app's native voice engine: libfmod.so (FMOD Engine, Firelight Technologies)
 * and libsound.so (the app's JNI layer over it), neither of which can be had. The build compiles
 * this file with the machine's gcc into ${build.dir}/native/libsound.so and libfmod.so.
 *
 * It gives every native method of fmod.FmodChangeUtils, on the files the app makes: a handle per
 * input file (WAV: length from its header; MP3: from the first frame's bitrate), play / pause /
 * seek / stop state with the position taken from android.os.SystemClock.uptimeMillis() (so it
 * follows Robolectric's clock), effect settings kept but not applied, and the save methods
 * copying the input's audio to the output path.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_funny_voice_changer_celebrity_alient_lovely_call_recorder_fmod_FmodChangeUtils_##name
#define MAX_HANDLES 64

typedef struct {
    int used;
    int length;        /* ms */
    int playing;       /* started and not stopped */
    int paused;
    long long started; /* clock time matching position 0 of the current run */
    int pausedAt;      /* position while paused */
    float pitch, speed;
    int effect;
} Voice;

static Voice voices[MAX_HANDLES];

static long long now(JNIEnv *env) {
    jclass clock = (*env)->FindClass(env, "android/os/SystemClock");
    jmethodID uptime = (*env)->GetStaticMethodID(env, clock, "uptimeMillis", "()J");
    return (*env)->CallStaticLongMethod(env, clock, uptime);
}

static Voice *voice(jlong handle) {
    if (handle < 1 || handle > MAX_HANDLES || !voices[handle - 1].used) return NULL;
    return &voices[handle - 1];
}

static int position(JNIEnv *env, Voice *v) {
    long long pos;
    if (!v->playing) return 0;
    pos = v->paused ? v->pausedAt : now(env) - v->started;
    return pos > v->length ? v->length : (int) pos;
}

static int le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | p[3] << 24; }

/* Length in ms of a WAV or MP3 file, -1 if it is neither. */
static int audio_length(const char *path) {
    static const int kbps[16] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    unsigned char h[12], c[8];
    long size, off = 0;
    FILE *f = fopen(path, "rb");
    if (!f) return -1;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (fread(h, 1, 12, f) == 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
        int byteRate = 0;
        while (fread(c, 1, 8, f) == 8) {
            int len = le32(c + 4);
            if (!memcmp(c, "fmt ", 4)) {
                unsigned char fmt[16];
                if (len < 16 || fread(fmt, 1, 16, f) != 16) break;
                byteRate = le32(fmt + 8);
                fseek(f, len - 16, SEEK_CUR);
            } else if (!memcmp(c, "data", 4)) {
                if (len > size - ftell(f)) len = (int) (size - ftell(f));
                fclose(f);
                return byteRate > 0 ? (int) (len * 1000LL / byteRate) : -1;
            } else {
                fseek(f, len + (len & 1), SEEK_CUR);
            }
        }
        fclose(f);
        return -1;
    }
    if (!memcmp(h, "ID3", 3)) off = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
    fseek(f, off, SEEK_SET);
    if (fread(h, 1, 4, f) == 4 && h[0] == 0xff && (h[1] & 0xfe) == 0xfa && kbps[h[2] >> 4]) {
        fclose(f); /* MPEG-1 Layer III, taken as constant bitrate */
        return (int) ((size - off) * 8 / kbps[h[2] >> 4]);
    }
    fclose(f);
    return -1;
}

static jboolean copy_file(JNIEnv *env, jstring in, jstring out) {
    const char *src, *dst;
    FILE *fi, *fo;
    char buf[8192];
    size_t n;
    jboolean ok = JNI_FALSE;
    if (!in || !out) return JNI_FALSE;
    src = (*env)->GetStringUTFChars(env, in, NULL);
    dst = (*env)->GetStringUTFChars(env, out, NULL);
    if (audio_length(src) >= 0 && (fi = fopen(src, "rb"))) {
        if ((fo = fopen(dst, "wb"))) {
            ok = JNI_TRUE;
            while ((n = fread(buf, 1, sizeof buf, fi)) > 0)
                if (fwrite(buf, 1, n, fo) != n) ok = JNI_FALSE;
            if (fclose(fo)) ok = JNI_FALSE;
        }
        fclose(fi);
    }
    (*env)->ReleaseStringUTFChars(env, in, src);
    (*env)->ReleaseStringUTFChars(env, out, dst);
    return ok;
}

/* The app passes the input file first (FmodAudioPlayer.initVoice), then "", the gender pitch
 * offset and a format code. Returns 0 when the file is not audio this stand-in can read. */
JNIEXPORT jlong JNICALL FN(initVoiceChange)(JNIEnv *env, jclass cls, jstring path, jstring unused, jfloat pitch, jint format) {
    const char *p;
    int i, length;
    if (!path) return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    length = audio_length(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (length < 0) return 0;
    for (i = 0; i < MAX_HANDLES; i++) {
        if (!voices[i].used) {
            memset(&voices[i], 0, sizeof(Voice));
            voices[i].used = 1;
            voices[i].length = length;
            voices[i].pitch = pitch;
            voices[i].speed = 1;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL FN(playSound)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    if (!v) return;
    v->playing = 1;
    v->paused = 0;
    v->started = now(env);
}

JNIEXPORT void JNICALL FN(stopPlay)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    if (v) v->playing = v->paused = 0;
}

/* Paused counts as playing; a run that reached the end does not. */
JNIEXPORT jboolean JNICALL FN(isPlaying)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    return v && v->playing && position(env, v) < v->length;
}

JNIEXPORT jboolean JNICALL FN(pausePlay)(JNIEnv *env, jclass cls, jboolean pause, jlong h) {
    Voice *v = voice(h);
    if (!v || !v->playing) return JNI_FALSE;
    if (pause && !v->paused) {
        v->pausedAt = position(env, v);
        v->paused = 1;
    } else if (!pause && v->paused) {
        v->started = now(env) - v->pausedAt;
        v->paused = 0;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(seekto)(JNIEnv *env, jclass cls, jint pos, jlong h) {
    Voice *v = voice(h);
    if (!v || !v->playing || pos < 0 || pos > v->length) return JNI_FALSE;
    v->paused = 0;
    v->started = now(env) - pos;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(getPostion)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    return v ? position(env, v) : 0;
}

JNIEXPORT jint JNICALL FN(getLength)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    return v ? v->length : 0;
}

JNIEXPORT void JNICALL FN(release)(JNIEnv *env, jclass cls, jlong h) {
    Voice *v = voice(h);
    if (v) v->used = 0;
}

JNIEXPORT void JNICALL FN(changeVoice)(JNIEnv *env, jclass cls, jint effect, jlong h) {
    Voice *v = voice(h);
    if (v) v->effect = effect;
}

JNIEXPORT void JNICALL FN(setCustom)(JNIEnv *env, jclass cls, jfloat pitch, jfloat speed, jlong h) {
    Voice *v = voice(h);
    if (v) {
        v->pitch = pitch;
        v->speed = speed;
    }
}

JNIEXPORT void JNICALL FN(changeCustormChange)(JNIEnv *env, jclass cls, jintArray keys, jfloatArray values, jlong h) {
    Voice *v = voice(h);
    if (v) v->effect = -1;
}

JNIEXPORT void JNICALL FN(playWithBgm)(JNIEnv *env, jclass cls, jstring bgm, jfloat level, jlong h) {
    Voice *v = voice(h);
    if (v) v->effect = -2;
}

JNIEXPORT jboolean JNICALL FN(savePlay)(JNIEnv *env, jclass cls, jstring in, jint mode, jstring out, jlong h) {
    return copy_file(env, in, out);
}

JNIEXPORT jboolean JNICALL FN(saveCustormChange)(JNIEnv *env, jclass cls, jstring in, jstring out, jintArray keys, jfloatArray values, jlong h) {
    return copy_file(env, in, out);
}

/* FmodAudioPlayer.savePlay passes (input, bgm, volume, output). */
JNIEXPORT jboolean JNICALL FN(saveBgmPlay)(JNIEnv *env, jclass cls, jstring in, jstring bgm, jfloat volume, jstring out, jlong h) {
    return copy_file(env, in, out);
}
