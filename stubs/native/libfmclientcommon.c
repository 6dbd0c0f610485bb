/*
 * Stand-in for the native media engine's libfmclientcommon: the JNI functions of MeetingCore,
 * MeetingCoreMessage and AudioDevice that the app calls. The other twelve engine libraries are
 * built empty.
 */
#include <jni.h>
#include <stdio.h>

#define SIGNAL_THRESHOLD 1000
#define SAMPLE_RATE 16000

static int g_next_source_id = 0;
static int g_next_detector_id = 0;

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCore_initJNI(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL
Java_com_drabefen_nativeapi_interfaces_MeetingCoreMessage_init(JNIEnv *env, jobject thiz)
{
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
    return ++g_next_detector_id;
}
