/*
 * Plain stand-in for the native DPR client libcalvimex.so, which talks to a remote acceleration
 * server that cannot be had here. It keeps the settings that CalvimexProxy hands it, reports the
 * client's state changes back through CalvimexProxy.onCalvimexProxyStateChanged, and moves no
 * traffic. Built by the Maven build into target/native/libcalvimex.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define STANDIN_MAJOR_VERSION 1
#define STANDIN_MINOR_VERSION 0

/* AccelerationState codes */
#define STATE_STOPPED 0
#define STATE_CONNECTING 3
#define STATE_CONNECTED 4
#define STATE_ACCEPTING_NONDPR 5
#define STATE_CLOSED 11
#define STATE_CLOSING 12

#define CONNECT_DELAY_USEC 100000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *jvm;
static jclass proxyClass;

static int running;
static int generation;
static int state = STATE_STOPPED;
static char *host;
static char *sessionId;
static char *localIp;
static char *sinProfile;
static char *publicIp;
static char *reconnectNetwork;
static char *reconnectNetworkType;
static int remotePort, acceleratedPort, monitorPort, reportingLevel;
static long tokenLength;
static long reportsDelivered;

#define PROXY(name) Java_com_calvimex_sdk_acceleration_CalvimexProxy_##name

/* A setting kept by the client: setX stores it, getX (or isX) gives it back. */
#define SETTING(type, name, getter, start) \
    static type name = start; \
    JNIEXPORT jint JNICALL PROXY(set##name)(JNIEnv *env, jclass cls, type value) { \
        pthread_mutex_lock(&lock); name = value; pthread_mutex_unlock(&lock); return 0; } \
    JNIEXPORT type JNICALL PROXY(getter##name)(JNIEnv *env, jclass cls) { \
        pthread_mutex_lock(&lock); type value = name; pthread_mutex_unlock(&lock); return value; }

SETTING(jint, LogLevel, get, 1)
SETTING(jint, WindowSize, get, 64)
SETTING(jint, KeepAliveInterval, get, 30)
SETTING(jint, Redundancy, get, 0)
SETTING(jboolean, ZorcEnabled, is, JNI_FALSE)
SETTING(jint, ZorcMinIpg, get, 0)
SETTING(jboolean, RttMeasurementsEnabled, is, JNI_TRUE)
SETTING(jint, RttNCoefficient, get, 8)
SETTING(jint, RttMCoefficient, get, 4)
SETTING(jboolean, AutoHighLowWatermarks, is, JNI_TRUE)
SETTING(jint, ServerPadding, get, 0)
SETTING(jint, ServerMeasureCap, get, 0)
SETTING(jint, ServerMeasureMode, get, 0)
SETTING(jint, ServerShaperIpg, get, 0)
SETTING(jint, ServerRttFactor, get, 1)
SETTING(jint, ServerPCoefficient, get, 1)
SETTING(jint, ServerNCoefficient, get, 1)
SETTING(jint, ServerWCoefficient, get, 1)
SETTING(jint, ServerIpgUpGravity, get, 1)
SETTING(jint, ServerIpgDownGravity, get, 1)
SETTING(jint, ClientPadding, get, 0)
SETTING(jint, ClientMeasureCap, get, 0)
SETTING(jint, ClientMeasureMode, get, 0)
SETTING(jint, ClientShaperIpg, get, 0)
SETTING(jint, ClientRttFactor, get, 1)
SETTING(jint, ClientPCoefficient, get, 1)
SETTING(jint, ClientNCoefficient, get, 1)
SETTING(jint, ClientWCoefficient, get, 1)
SETTING(jint, ClientIpgUpGravity, get, 1)
SETTING(jint, ClientIpgDownGravity, get, 1)

/* Replaces *field with a copy of the Java string (or NULL). */
static void keepString(JNIEnv *env, char **field, jstring value) {
    char *copy = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    pthread_mutex_lock(&lock);
    free(*field);
    *field = copy;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL PROXY(setClientSinProfile)(JNIEnv *env, jclass cls, jstring profile) {
    keepString(env, &sinProfile, profile);
    return 0;
}

JNIEXPORT jint JNICALL PROXY(reconnect)(JNIEnv *env, jclass cls, jstring network, jstring type) {
    keepString(env, &reconnectNetwork, network);
    keepString(env, &reconnectNetworkType, type);
    return 0;
}

JNIEXPORT jint JNICALL PROXY(publicIpAddressChanged)(JNIEnv *env, jclass cls, jstring ip) {
    keepString(env, &publicIp, ip);
    return 0;
}

JNIEXPORT jint JNICALL PROXY(getCalvimexProxyMajorVersion)(JNIEnv *env, jclass cls) {
    return STANDIN_MAJOR_VERSION;
}

JNIEXPORT jint JNICALL PROXY(getCalvimexProxyMinorVersion)(JNIEnv *env, jclass cls) {
    return STANDIN_MINOR_VERSION;
}

/* Moves to newState and tells CalvimexProxy, unless the run it belongs to has ended. */
static void report(JNIEnv *env, int run, int newState) {
    pthread_mutex_lock(&lock);
    if (run != generation) {
        pthread_mutex_unlock(&lock);
        return;
    }
    int oldState = state;
    state = newState;
    reportsDelivered++;
    jstring session = (*env)->NewStringUTF(env, sessionId != NULL ? sessionId : "");
    pthread_mutex_unlock(&lock);

    jmethodID callback = (*env)->GetStaticMethodID(env, proxyClass, "onCalvimexProxyStateChanged",
                                                   "(Ljava/lang/String;II)V");
    (*env)->CallStaticVoidMethod(env, proxyClass, callback, session, oldState, newState);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, session);
}

/* Connects after a short pause on a thread of its own, as the real client does. */
static void *connectClient(void *arg) {
    int run = (int) (long) arg;
    JNIEnv *env;
    usleep(CONNECT_DELAY_USEC);
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    pthread_mutex_lock(&lock);
    int monitorOnly = host == NULL || host[0] == '\0';
    pthread_mutex_unlock(&lock);
    if (monitorOnly) {
        report(env, run, STATE_ACCEPTING_NONDPR);
    } else {
        report(env, run, STATE_CONNECTING);
        report(env, run, STATE_CONNECTED);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static char *copyBytes(JNIEnv *env, jbyteArray bytes, long *length) {
    jsize size = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    char *copy = calloc(size + 1, 1);
    if (size > 0) {
        (*env)->GetByteArrayRegion(env, bytes, 0, size, (jbyte *) copy);
    }
    if (length != NULL) {
        *length = size;
    }
    return copy;
}

JNIEXPORT void JNICALL PROXY(startDpr)(JNIEnv *env, jclass cls, jstring dprHost, jint dprPort,
                                       jint accelerated, jint monitor, jbyteArray authToken,
                                       jbyteArray session, jobject deviceInfo,
                                       jstring localIpAddress, jint level) {
    keepString(env, &host, dprHost);
    keepString(env, &localIp, localIpAddress);
    long length;
    char *token = copyBytes(env, authToken, &length);
    free(token);
    char *id = copyBytes(env, session, NULL);

    pthread_mutex_lock(&lock);
    if (jvm == NULL) {
        (*env)->GetJavaVM(env, &jvm);
    }
    if (proxyClass == NULL) {
        proxyClass = (*env)->NewGlobalRef(env, cls);
    }
    free(sessionId);
    sessionId = id;
    tokenLength = length;
    remotePort = dprPort;
    acceleratedPort = accelerated;
    monitorPort = monitor;
    reportingLevel = level;
    reportsDelivered = 0;
    running = 1;
    int run = ++generation;
    pthread_mutex_unlock(&lock);

    pthread_t thread;
    if (pthread_create(&thread, NULL, connectClient, (void *) (long) run) == 0) {
        pthread_detach(thread);
    }
}

JNIEXPORT void JNICALL PROXY(stopDpr)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int wasRunning = running;
    int run = ++generation;
    pthread_mutex_unlock(&lock);
    if (wasRunning) {
        report(env, run, STATE_CLOSING);
        report(env, run, STATE_CLOSED);
    }
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL PROXY(hasNetworkActivity)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL PROXY(dprStatus)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int status = running;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jobject JNICALL PROXY(getClientStatistics)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int started = running;
    jlong packetsSent = reportsDelivered;
    jlong bytesSent = tokenLength + (sessionId != NULL ? (jlong) strlen(sessionId) : 0);
    pthread_mutex_unlock(&lock);
    if (!started) {
        return NULL;
    }
    jclass statistics = (*env)->FindClass(env, "com/calvimex/sdk/acceleration/AccelerationStatistics");
    if (statistics == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, statistics, "<init>", "(JJJJJJJJJJJJJJJJ)V");
    /* Only what the stand-in itself sends is counted: the start request and its state reports. */
    return (*env)->NewObject(env, statistics, constructor,
                             (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0, (jlong) 0,
                             (jlong) 0, (jlong) 0, packetsSent, bytesSent,
                             packetsSent, bytesSent, (jlong) 0, (jlong) 0, (jlong) 0);
}

JNIEXPORT jlong JNICALL PROXY(getDprSessionId)(JNIEnv *env, jclass cls) {
    jlong hash = 5381;
    pthread_mutex_lock(&lock);
    for (const char *c = sessionId; c != NULL && *c != '\0'; c++) {
        hash = hash * 33 + (unsigned char) *c;
    }
    pthread_mutex_unlock(&lock);
    return hash;
}
