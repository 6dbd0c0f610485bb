/*
 * Stand-in for the native media engine's libfmclientcommon: the JNI functions of MeetingCore,
 * MeetingCoreMessage and AudioDevice. The other twelve engine libraries are built empty.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DETECTORS 16
#define MAX_AUDIO_FILE (16 * 1024 * 1024)
#define SIGNAL_THRESHOLD 1000

static JavaVM *g_vm = NULL;
static jobject g_message_handler = NULL;
static int g_message_count = 0;
static int g_last_param1 = 0;
static int g_last_param2 = 0;
static int g_next_source_id = 0;

/* echo/delay detection objects: id > 0 while in use */
static struct {
    int id;
    int delay_ms;
    jobject notify;
} g_detectors[MAX_DETECTORS];
static int g_next_detector_id = 0;

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCore_initJNI(JNIEnv *env, jclass clazz)
{
    (*env)->GetJavaVM(env, &g_vm);
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCore_releaseJNIObject(JNIEnv *env, jclass clazz, jobject o)
{
    int i;

    if (o == NULL) {
        return;
    }
    if (g_message_handler != NULL && (*env)->IsSameObject(env, g_message_handler, o)) {
        (*env)->DeleteGlobalRef(env, g_message_handler);
        g_message_handler = NULL;
        return;
    }
    for (i = 0; i < MAX_DETECTORS; i++) {
        if (g_detectors[i].notify != NULL && (*env)->IsSameObject(env, g_detectors[i].notify, o)) {
            (*env)->DeleteGlobalRef(env, g_detectors[i].notify);
            g_detectors[i].notify = NULL;
            return;
        }
    }
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCoreMessage_init(JNIEnv *env, jobject thiz)
{
    if (g_message_handler != NULL) {
        (*env)->DeleteGlobalRef(env, g_message_handler);
    }
    g_message_handler = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCoreMessage_recvMessageFromMainThread(JNIEnv *env, jobject thiz,
        jint param1, jint param2)
{
    g_message_count++;
    g_last_param1 = param1;
    g_last_param2 = param2;
}

JNIEXPORT jint JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_addSource(JNIEnv *env, jobject thiz)
{
    return ++g_next_source_id;
}

static unsigned int le16(const unsigned char *p)
{
    return p[0] | (p[1] << 8);
}

static unsigned int le32(const unsigned char *p)
{
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

/*
 * Delay of the first sample above the threshold, in ms. A WAV file gives its own rate and channel
 * count; anything else is taken as raw 16 kHz 16-bit mono PCM. -1 when no sample is loud enough.
 */
static int compute_delay_ms(const unsigned char *buf, long len)
{
    const unsigned char *pcm = buf;
    long pcm_len = len;
    unsigned int rate = 16000;
    unsigned int channels = 1;
    long i;

    if (len >= 12 && memcmp(buf, "RIFF", 4) == 0 && memcmp(buf + 8, "WAVE", 4) == 0) {
        long off = 12;
        pcm_len = 0;
        while (off + 8 <= len) {
            unsigned int size = le32(buf + off + 4);
            if (memcmp(buf + off, "fmt ", 4) == 0 && off + 16 <= len) {
                channels = le16(buf + off + 10);
                rate = le32(buf + off + 12);
            } else if (memcmp(buf + off, "data", 4) == 0) {
                pcm = buf + off + 8;
                pcm_len = (long) size < len - off - 8 ? (long) size : len - off - 8;
                break;
            }
            off += 8 + size + (size & 1);
        }
        if (channels == 0 || rate == 0) {
            return -1;
        }
    }
    for (i = 0; i + 1 < pcm_len; i += 2) {
        int sample = (short) le16(pcm + i);
        if (sample > SIGNAL_THRESHOLD || sample < -SIGNAL_THRESHOLD) {
            long frame = (i / 2) / channels;
            return (int) (frame * 1000 / rate);
        }
    }
    return -1;
}

static unsigned char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf;
    long size;

    if (f == NULL) {
        return NULL;
    }
    if (fseek(f, 0, SEEK_END) != 0 || (size = ftell(f)) < 0 || size > MAX_AUDIO_FILE
            || fseek(f, 0, SEEK_SET) != 0) {
        fclose(f);
        return NULL;
    }
    buf = malloc(size > 0 ? size : 1);
    if (buf != NULL && (long) fread(buf, 1, size, f) != size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *len = size;
    return buf;
}

JNIEXPORT jint JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_startDelayDetect(JNIEnv *env, jobject thiz,
        jstring filename, jobject notify)
{
    const char *path;
    unsigned char *buf;
    long len = 0;
    int slot;
    int delay;
    jclass cls;
    jmethodID mid;

    if (filename == NULL) {
        return 0;
    }
    for (slot = 0; slot < MAX_DETECTORS && g_detectors[slot].id != 0; slot++) {
    }
    if (slot == MAX_DETECTORS) {
        return 0;
    }
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    if (path == NULL) {
        return 0;
    }
    buf = read_file(path, &len);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (buf == NULL) {
        return 0;
    }
    delay = compute_delay_ms(buf, len);
    free(buf);

    g_detectors[slot].id = ++g_next_detector_id;
    g_detectors[slot].delay_ms = delay;
    g_detectors[slot].notify = notify != NULL ? (*env)->NewGlobalRef(env, notify) : NULL;

    if (notify != NULL) {
        cls = (*env)->GetObjectClass(env, notify);
        mid = (*env)->GetMethodID(env, cls, "onDelayDetectResult", "(I)V");
        if (mid != NULL) {
            (*env)->CallVoidMethod(env, notify, mid, (jint) delay);
        }
        (*env)->DeleteLocalRef(env, cls);
    }
    return g_detectors[slot].id;
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_destroy(JNIEnv *env, jobject thiz, jint objId)
{
    int i;

    for (i = 0; i < MAX_DETECTORS; i++) {
        if (objId != 0 && g_detectors[i].id == objId) {
            if (g_detectors[i].notify != NULL) {
                (*env)->DeleteGlobalRef(env, g_detectors[i].notify);
            }
            g_detectors[i].id = 0;
            g_detectors[i].notify = NULL;
            return;
        }
    }
}
