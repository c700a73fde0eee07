/*
 * Stand-in for liborbwebm2m, the native tunnel library of the remote-connection vendor SDK that
 * com.zenvivio.m2m.TunnelAPIs binds (not served by any registry). Written from TunnelAPIs and its
 * callers (ORBConnectTask, ORBConnectionManager); it does the tunnel's work on this machine:
 *
 * - A host (a camera) goes online under its key with startConnHost(types, key, domain) and says
 *   where each of its ports is served with addHostPortMapping(key, ip, port, remotePort);
 *   stopConnHost(key) takes it offline. Hosts are kept in this process (the rendezvous).
 * - startConnClient2(timeoutMs, key, domain, types) connects a client to the host of that key:
 *   "0,<key>_<n>" (the server id), or "1003,-" when no host of that key is online, "1007,-" when
 *   the host takes none of the asked connection types. The connection's type is the lowest type
 *   bit both sides allow (LAN 1, TCP 2, UDP 4, RELAY 8); the host hears hostConnectionCB.
 *   startClientLan(key) is the same over the LAN type.
 * - addClientPortMapping(serverId, local, remote) listens on 127.0.0.1:local and forwards each
 *   connection to where the host serves its port `remote` (0, or -1 when the port can't be had).
 * - When a host goes offline, each client connected to it hears clientDisConnectionCB.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_PORTS 16

typedef struct HostPort { int remote; char ip[64]; int port; } HostPort;

typedef struct Host {
    char key[128];
    int types;
    jobject obj;
    char addr[64];
    HostPort ports[MAX_PORTS];
    int nports;
    struct Host *next;
} Host;

typedef struct Mapping { int local; int fd; struct Mapping *next; } Mapping;

typedef struct Conn {
    char serverId[160];
    char key[128];
    int type;
    jobject obj;
    Mapping *mappings;
    struct Conn *next;
} Conn;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Host *hosts;
static Conn *conns;
static int connCounter;

static Host *findHost(const char *key) {
    for (Host *h = hosts; h; h = h->next) if (strcmp(h->key, key) == 0) return h;
    return NULL;
}

static Conn *findConn(const char *serverId) {
    for (Conn *c = conns; c; c = c->next) if (strcmp(c->serverId, serverId) == 0) return c;
    return NULL;
}

/* Unlinks the connection and stops its listeners; the caller frees it. Under the lock. */
static void unlinkConn(Conn *conn) {
    for (Conn **p = &conns; *p; p = &(*p)->next) {
        if (*p == conn) { *p = conn->next; break; }
    }
    for (Mapping *m = conn->mappings, *next; m; m = next) {
        next = m->next;
        shutdown(m->fd, SHUT_RDWR); /* wakes its accept thread, which closes it */
        free(m);
    }
    conn->mappings = NULL;
}

static int copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    if (s == NULL) return -1;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) return -1;
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return 0;
}

static void callback(JNIEnv *env, jobject obj, const char *name, const char *a, const char *b, const char *c, int type) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
    if (mid == NULL) { (*env)->ExceptionClear(env); return; }
    jstring ja = (*env)->NewStringUTF(env, a), jb = (*env)->NewStringUTF(env, b), jc = (*env)->NewStringUTF(env, c);
    (*env)->CallVoidMethod(env, obj, mid, ja, jb, jc, (jint) type);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, ja);
    (*env)->DeleteLocalRef(env, jb);
    (*env)->DeleteLocalRef(env, jc);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- forwarding ---- */

typedef struct Relay { int a, b; } Relay;

static int sendAll(int fd, const char *buf, ssize_t n) {
    while (n > 0) {
        ssize_t w = send(fd, buf, (size_t) n, MSG_NOSIGNAL);
        if (w <= 0) { if (w < 0 && errno == EINTR) continue; return -1; }
        buf += w;
        n -= w;
    }
    return 0;
}

/* Copies both ways until both sides have ended (a side's end is passed on as a half-close). */
static void *relay(void *arg) {
    Relay r = *(Relay *) arg;
    free(arg);
    int open[2] = {1, 1};
    char buf[16384];
    while (open[0] || open[1]) {
        struct pollfd fds[2] = {{r.a, open[0] ? POLLIN : 0, 0}, {r.b, open[1] ? POLLIN : 0, 0}};
        if (poll(fds, 2, -1) < 0) { if (errno == EINTR) continue; break; }
        int failed = 0;
        for (int i = 0; i < 2; i++) {
            if (!open[i] || !(fds[i].revents & (POLLIN | POLLHUP | POLLERR))) continue;
            int from = i ? r.b : r.a, to = i ? r.a : r.b;
            ssize_t n = recv(from, buf, sizeof buf, 0);
            if (n > 0) { if (sendAll(to, buf, n) < 0) failed = 1; continue; }
            if (n < 0 && errno == EINTR) continue;
            if (n < 0) failed = 1;
            open[i] = 0;
            shutdown(to, SHUT_WR);
        }
        if (failed) break;
    }
    close(r.a);
    close(r.b);
    return NULL;
}

typedef struct Listener { int fd; char key[128]; int remote; } Listener;

static int connectTo(const char *ip, int port) {
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) port);
    if (inet_pton(AF_INET, ip, &addr.sin_addr) != 1) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    if (connect(fd, (struct sockaddr *) &addr, sizeof addr) < 0) { close(fd); return -1; }
    return fd;
}

/* Accepts on a client's local port; each connection goes to where the host serves the port. */
static void *acceptLoop(void *arg) {
    Listener *l = arg;
    for (;;) {
        int client = accept(l->fd, NULL, NULL);
        if (client < 0) {
            if (errno == EINTR || errno == ECONNABORTED) continue;
            break;
        }
        char ip[64] = "";
        int port = -1;
        pthread_mutex_lock(&lock);
        Host *h = findHost(l->key);
        for (int i = 0; h && i < h->nports; i++) {
            if (h->ports[i].remote == l->remote) { snprintf(ip, sizeof ip, "%s", h->ports[i].ip); port = h->ports[i].port; }
        }
        pthread_mutex_unlock(&lock);
        int target = port > 0 ? connectTo(ip, port) : -1;
        if (target < 0) { close(client); continue; }
        Relay *r = malloc(sizeof *r);
        r->a = client;
        r->b = target;
        pthread_t t;
        if (pthread_create(&t, NULL, relay, r) == 0) pthread_detach(t);
        else { close(client); close(target); free(r); }
    }
    close(l->fd);
    free(l);
    return NULL;
}

/* ---- TunnelAPIs ---- */

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_getM2MVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "orbwebm2m stand-in 1.0");
}

/* The stand-in reads no configuration: the path is taken and not kept. */
JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_setConfigPath(JNIEnv *env, jclass cls, jstring path) {
    return path == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_startConnHost(JNIEnv *env, jobject thiz, jint types, jstring key, jstring extend) {
    Host *h = calloc(1, sizeof *h);
    if (copyString(env, key, h->key, sizeof h->key) < 0) { free(h); return -1; }
    h->types = types;
    snprintf(h->addr, sizeof h->addr, "127.0.0.1");
    pthread_mutex_lock(&lock);
    if (findHost(h->key) != NULL) {
        pthread_mutex_unlock(&lock);
        free(h);
        return -1;
    }
    h->obj = (*env)->NewGlobalRef(env, thiz);
    h->next = hosts;
    hosts = h;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_addHostPortMapping(JNIEnv *env, jobject thiz, jstring peer, jstring lipaddr, jint lport, jint rport) {
    char key[128], ip[64];
    if (copyString(env, peer, key, sizeof key) < 0 || copyString(env, lipaddr, ip, sizeof ip) < 0) return -1;
    int result = -1;
    pthread_mutex_lock(&lock);
    Host *h = findHost(key);
    if (h != NULL) {
        int i = 0;
        while (i < h->nports && h->ports[i].remote != rport) i++;
        if (i < MAX_PORTS) {
            h->ports[i].remote = rport;
            snprintf(h->ports[i].ip, sizeof h->ports[i].ip, "%s", ip);
            h->ports[i].port = lport;
            if (i == h->nports) h->nports++;
            snprintf(h->addr, sizeof h->addr, "%s", ip);
            result = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_stopConnHost(JNIEnv *env, jobject thiz, jstring key) {
    char k[128];
    if (copyString(env, key, k, sizeof k) < 0) return -1;
    Conn *lost = NULL;
    pthread_mutex_lock(&lock);
    Host *h = NULL;
    for (Host **p = &hosts; *p; p = &(*p)->next) {
        if (strcmp((*p)->key, k) == 0) { h = *p; *p = h->next; break; }
    }
    for (Conn *c = conns, *next; h && c; c = next) {
        next = c->next;
        if (strcmp(c->key, k) != 0) continue;
        unlinkConn(c);
        c->next = lost;
        lost = c;
    }
    pthread_mutex_unlock(&lock);
    if (h == NULL) return -1;
    for (Conn *c = lost, *next; c; c = next) {
        next = c->next;
        callback(env, c->obj, "clientDisConnectionCB", "127.0.0.1", c->serverId, h->addr, c->type);
        (*env)->DeleteGlobalRef(env, c->obj);
        free(c);
    }
    (*env)->DeleteGlobalRef(env, h->obj);
    free(h);
    return 0;
}

static jstring startClient(JNIEnv *env, jobject thiz, jstring key, int types) {
    char k[128], result[200], addr[64];
    if (copyString(env, key, k, sizeof k) < 0) return (*env)->NewStringUTF(env, "3003,-");
    pthread_mutex_lock(&lock);
    Host *h = findHost(k);
    int type = h ? (h->types & types) : 0;
    type &= -type; /* the lowest bit: the nearest path */
    if (h == NULL || type == 0) {
        pthread_mutex_unlock(&lock);
        return (*env)->NewStringUTF(env, h == NULL ? "1003,-" : "1007,-");
    }
    Conn *c = calloc(1, sizeof *c);
    snprintf(c->key, sizeof c->key, "%s", k);
    snprintf(c->serverId, sizeof c->serverId, "%s_%d", k, ++connCounter);
    c->type = type;
    c->obj = (*env)->NewGlobalRef(env, thiz);
    c->next = conns;
    conns = c;
    jobject hostObj = (*env)->NewLocalRef(env, h->obj);
    snprintf(addr, sizeof addr, "%s", h->addr);
    snprintf(result, sizeof result, "0,%s", c->serverId);
    pthread_mutex_unlock(&lock);
    callback(env, hostObj, "hostConnectionCB", result + 2, k, "127.0.0.1", type);
    (*env)->DeleteLocalRef(env, hostObj);
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_startConnClient2(JNIEnv *env, jobject thiz, jint timeoutMillis, jstring key, jstring extend, jint types) {
    return startClient(env, thiz, key, types);
}

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_startClientLan(JNIEnv *env, jobject thiz, jobjectArray keys) {
    if (keys == NULL || (*env)->GetArrayLength(env, keys) == 0) return (*env)->NewStringUTF(env, "3003,-");
    jstring key = (*env)->GetObjectArrayElement(env, keys, 0);
    jstring result = startClient(env, thiz, key, 1);
    (*env)->DeleteLocalRef(env, key);
    return result;
}

static jint stopClients(JNIEnv *env, jobject thiz, const char *serverId) {
    Conn *stopped = NULL;
    pthread_mutex_lock(&lock);
    for (Conn *c = conns, *next; c; c = next) {
        next = c->next;
        if (serverId ? strcmp(c->serverId, serverId) != 0 : (c->type != 1 || !(*env)->IsSameObject(env, c->obj, thiz))) continue;
        unlinkConn(c);
        c->next = stopped;
        stopped = c;
    }
    pthread_mutex_unlock(&lock);
    jint result = serverId && stopped == NULL ? -1 : 0;
    for (Conn *c = stopped, *next; c; c = next) {
        next = c->next;
        (*env)->DeleteGlobalRef(env, c->obj);
        free(c);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_stopConnClient(JNIEnv *env, jobject thiz, jstring serverId) {
    char id[160];
    if (copyString(env, serverId, id, sizeof id) < 0) return -1;
    return stopClients(env, thiz, id);
}

/* Stops the LAN connections made through this TunnelAPIs. */
JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_stopLan(JNIEnv *env, jobject thiz) {
    return stopClients(env, thiz, NULL);
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_GetClientTunnelConnType(JNIEnv *env, jobject thiz, jstring serverId) {
    char id[160];
    if (copyString(env, serverId, id, sizeof id) < 0) return -1;
    pthread_mutex_lock(&lock);
    Conn *c = findConn(id);
    int type = c ? c->type : -1;
    pthread_mutex_unlock(&lock);
    return type;
}

JNIEXPORT jstring JNICALL Java_com_zenvivio_m2m_TunnelAPIs_GetClientTunnelPeerAddress(JNIEnv *env, jobject thiz, jstring serverId) {
    char id[160], addr[64] = "";
    if (copyString(env, serverId, id, sizeof id) < 0) return NULL;
    pthread_mutex_lock(&lock);
    Conn *c = findConn(id);
    Host *h = c ? findHost(c->key) : NULL;
    if (h) snprintf(addr, sizeof addr, "%s", h->addr);
    pthread_mutex_unlock(&lock);
    return h ? (*env)->NewStringUTF(env, addr) : NULL;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_addClientPortMapping(JNIEnv *env, jobject thiz, jstring serverId, jint local, jint remote) {
    char id[160];
    if (copyString(env, serverId, id, sizeof id) < 0) return -1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) local);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) < 0 || listen(fd, 16) < 0) { close(fd); return -1; }
    pthread_mutex_lock(&lock);
    Conn *c = findConn(id);
    if (c == NULL) {
        pthread_mutex_unlock(&lock);
        close(fd);
        return -1;
    }
    Listener *l = calloc(1, sizeof *l);
    l->fd = fd;
    snprintf(l->key, sizeof l->key, "%s", c->key);
    l->remote = remote;
    pthread_t t;
    if (pthread_create(&t, NULL, acceptLoop, l) != 0) {
        pthread_mutex_unlock(&lock);
        close(fd);
        free(l);
        return -1;
    }
    pthread_detach(t);
    Mapping *m = calloc(1, sizeof *m);
    m->local = local;
    m->fd = fd;
    m->next = c->mappings;
    c->mappings = m;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zenvivio_m2m_TunnelAPIs_delClientPortMapping(JNIEnv *env, jobject thiz, jstring serverId, jint local) {
    char id[160];
    if (copyString(env, serverId, id, sizeof id) < 0) return -1;
    int result = -1;
    pthread_mutex_lock(&lock);
    Conn *c = findConn(id);
    for (Mapping **p = c ? &c->mappings : NULL; p && *p; p = &(*p)->next) {
        if ((*p)->local != local) continue;
        Mapping *m = *p;
        *p = m->next;
        shutdown(m->fd, SHUT_RDWR);
        free(m);
        result = 0;
        break;
    }
    pthread_mutex_unlock(&lock);
    return result;
}
