/* Stand-in for the native library gojni (a Go library built with gomobile, not part of this code):
 * a table of user contexts behind alveria.UserContext's natives and go.Seq's reference counts. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

/* The nine listeners that UserContext sets, then the connection listener. */
enum { ADVANCED_MSG, CONVERSATION, USER, FRIENDSHIP, GROUP, BUSINESS, SIGNALING, MSG_KV, FOR_SERVICE, CONN, SLOTS };

typedef struct {
    int refs, ready;
    jobject listeners[SLOTS];
    const char *loginUserID;
} Context;

static Context **table; /* table[refnum - 1], NULL once freed */
static int size;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int refnum(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    return (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "refnum", "I"));
}

/* Runs stmt, with the table locked, on the context c of refnum r, if there is one. */
#define WITH(r, stmt) { \
    int n = r; \
    pthread_mutex_lock(&lock); \
    Context *c = n > 0 && n <= size ? table[n - 1] : NULL; \
    if (c) { stmt; } \
    pthread_mutex_unlock(&lock); }

/* A native method of alveria.UserContext. */
#define NATIVE(type, name, ...) JNIEXPORT type JNICALL Java_alveria_UserContext_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

static void set(JNIEnv *env, Context *c, int slot, jobject l) {
    if (c->listeners[slot]) (*env)->DeleteGlobalRef(env, c->listeners[slot]);
    c->listeners[slot] = l ? (*env)->NewGlobalRef(env, l) : NULL;
}

static void drop(JNIEnv *env, Context *c) {
    for (int i = 0; i < SLOTS; i++) set(env, c, i, NULL);
}

static jobject listener(JNIEnv *env, jobject self, int slot) {
    jobject l = NULL;
    WITH(refnum(env, self), l = (*env)->NewLocalRef(env, c->listeners[slot]))
    return l;
}

#define LISTENER(slot, setter, getter) \
    NATIVE(void, setter, jobject l) WITH(refnum(env, self), set(env, c, slot, l)) \
    NATIVE(jobject, getter) { return listener(env, self, slot); }

LISTENER(ADVANCED_MSG, setAdvancedMsgListener, advancedMsgListener)
LISTENER(CONVERSATION, setConversationListener, conversationListener)
LISTENER(USER, setUserListener, userListener)
LISTENER(FRIENDSHIP, setFriendshipListener, friendshipListener)
LISTENER(GROUP, setGroupListener, groupListener)
LISTENER(BUSINESS, setCustomBusinessListener, businessListener)
LISTENER(SIGNALING, setSignalingListener, signalingListener)
LISTENER(MSG_KV, setMessageKvInfoListener, msgKvListener)
LISTENER(FOR_SERVICE, setForServiceListener, forServiceListener)

NATIVE(jobject, connListener) { return listener(env, self, CONN); }

NATIVE(jstring, getLoginUserID) {
    jstring id = NULL;
    WITH(refnum(env, self), id = (*env)->NewStringUTF(env, c->loginUserID))
    return id;
}

JNIEXPORT jint JNICALL Java_alveria_UserContext__1_1New(JNIEnv *env, jclass cls) {
    Context *c = calloc(1, sizeof *c);
    c->refs = 1;
    c->loginUserID = "";
    pthread_mutex_lock(&lock);
    table = realloc(table, (size + 1) * sizeof *table);
    table[size++] = c;
    jint id = size;
    pthread_mutex_unlock(&lock);
    return id;
}

NATIVE(void, initResources) WITH(refnum(env, self), c->ready = 1)
NATIVE(void, exit) WITH(refnum(env, self), c->ready = 0)
NATIVE(void, unInitSDK) WITH(refnum(env, self), c->ready = 0; drop(env, c))

JNIEXPORT void JNICALL Java_go_Seq_incRef(JNIEnv *env, jclass cls, jint refnum) WITH(refnum, c->refs++)

/* A context with no reference left is freed together with its listener references. */
JNIEXPORT void JNICALL Java_go_Seq_decRef(JNIEnv *env, jclass cls, jint refnum)
    WITH(refnum, if (--c->refs == 0) { drop(env, c); free(c); table[n - 1] = NULL; })
