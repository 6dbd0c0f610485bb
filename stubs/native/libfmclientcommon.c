/*
 * Stand-in for the native media engine's libfmclientcommon: the seven JNI functions that
 * MeetingCore, MeetingCoreMessage and AudioDevice declare. The other twelve engine libraries are
 * built empty.
 */
#include <jni.h>
#include <stdio.h>

#define SIGNAL_THRESHOLD 1000
#define SAMPLE_RATE 16000

static JavaVM *g_vm = NULL;
static jobject g_message_handler = NULL;
static int g_messages_received = 0;
static int g_next_source_id = 0;
static int g_next_detector_id = 0;
static int g_detectors_open = 0;

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCore_initJNI(JNIEnv *env, jclass clazz)
{
    (*env)->GetJavaVM(env, &g_vm);
}

/* Drops the engine's reference to o (the message handler is the only object it holds). */
JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCore_releaseJNIObject(JNIEnv *env, jclass clazz, jobject o)
{
    if (g_message_handler != NULL && (*env)->IsSameObject(env, g_message_handler, o)) {
        (*env)->DeleteGlobalRef(env, g_message_handler);
        g_message_handler = NULL;
    }
}

/* Keeps the handler through which the engine posts to the main thread. */
JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCoreMessage_init(JNIEnv *env, jobject thiz)
{
    if (g_message_handler != NULL) {
        (*env)->DeleteGlobalRef(env, g_message_handler);
    }
    g_message_handler = (*env)->NewGlobalRef(env, thiz);
}

/* A message the engine posted has reached the main thread. */
JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCoreMessage_recvMessageFromMainThread(JNIEnv *env, jobject thiz,
        jint param1, jint param2)
{
    g_messages_received++;
}

JNIEXPORT jint JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_addSource(JNIEnv *env, jobject thiz)
{
    return ++g_next_source_id;
}

/*
 * Delay of the first sample above the threshold, in ms, the file taken as raw 16 kHz 16-bit mono
 * PCM; -1 when no sample is loud enough.
 */
static int compute_delay_ms(FILE *f)
{
    unsigned char s[2];
    long frame;

    for (frame = 0; fread(s, 1, 2, f) == 2; frame++) {
        int sample = (short) (s[0] | (s[1] << 8));
        if (sample > SIGNAL_THRESHOLD || sample < -SIGNAL_THRESHOLD) {
            return (int) (frame * 1000 / SAMPLE_RATE);
        }
    }
    return -1;
}

/* Reports the delay to notify.onDelayDetectResult; 0 when the file can't be read, else the id. */
JNIEXPORT jint JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_startDelayDetect(JNIEnv *env, jobject thiz,
        jstring filename, jobject notify)
{
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(path, "rb");
    int delay;
    jclass cls;
    jmethodID mid;

    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (f == NULL) {
        return 0;
    }
    delay = compute_delay_ms(f);
    fclose(f);
    cls = (*env)->GetObjectClass(env, notify);
    mid = (*env)->GetMethodID(env, cls, "onDelayDetectResult", "(I)V");
    (*env)->CallVoidMethod(env, notify, mid, (jint) delay);
    (*env)->DeleteLocalRef(env, cls);
    g_detectors_open++;
    return ++g_next_detector_id;
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_AudioDevice_destroy(JNIEnv *env, jobject thiz, jint objId)
{
    if (objId > 0 && objId <= g_next_detector_id && g_detectors_open > 0) {
        g_detectors_open--;
    }
}
