/*
 * Plain HTTP/1.1 client shared by the native stand-ins (JniBridge, GarsaTroCrossPlatform); it
 * stands in for the host program's network stack. http:// URLs are fetched directly; when a proxy
 * ("http://host:port") is given, every request (https:// too) goes to it with the absolute URL in
 * the request line, as plain HTTP. Without a proxy, https:// is refused (no TLS here).
 */
#ifndef STANDIN_HTTP_H
#define STANDIN_HTTP_H

#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

typedef struct {
    char host[256];
    char port[8];
    const char *path; /* points into the URL */
    int https;
} http_url;

static int http_parse_url(const char *url, http_url *out) {
    const char *p;
    if (strncmp(url, "http://", 7) == 0) {
        p = url + 7;
        out->https = 0;
        strcpy(out->port, "80");
    } else if (strncmp(url, "https://", 8) == 0) {
        p = url + 8;
        out->https = 1;
        strcpy(out->port, "443");
    } else {
        return -1;
    }
    size_t n = strcspn(p, ":/?");
    if (n == 0 || n >= sizeof(out->host)) return -1;
    memcpy(out->host, p, n);
    out->host[n] = 0;
    p += n;
    if (*p == ':') {
        size_t m = strcspn(++p, "/?");
        if (m == 0 || m >= sizeof(out->port)) return -1;
        memcpy(out->port, p, m);
        out->port[m] = 0;
        p += m;
    }
    out->path = *p ? p : "/";
    return 0;
}

static int http_connect(const char *host, const char *port, int timeout_sec) {
    struct addrinfo hints, *res, *ai;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = {timeout_sec, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static int http_send_all(int fd, const void *buf, size_t len) {
    const char *p = buf;
    while (len > 0) {
        ssize_t w = send(fd, p, len, 0);
        if (w <= 0) return -1;
        p += w;
        len -= (size_t) w;
    }
    return 0;
}

/* Decodes a chunked body in place; returns the decoded length. */
static size_t http_dechunk(char *body, size_t len) {
    size_t in = 0, out = 0;
    while (in < len) {
        char *end;
        unsigned long n = strtoul(body + in, &end, 16);
        char *nl = strstr(body + in, "\r\n");
        if (!nl || nl >= body + len) break;
        in = (size_t) (nl - body) + 2;
        if (n == 0 || in + n > len) break;
        memmove(body + out, body + in, n);
        out += n;
        in += n + 2;
    }
    body[out] = 0;
    return out;
}

/* Whether buf (len bytes, headers of head_len bytes) holds the whole response. */
static int http_complete(const char *buf, size_t head_len, size_t len) {
    for (const char *h = buf; h < buf + head_len; h++) {
        if (strncasecmp(h, "\r\ncontent-length:", 17) == 0) {
            return len >= head_len + strtoul(h + 17, NULL, 10);
        }
        if (strncasecmp(h, "\r\ntransfer-encoding: chunked", 28) == 0) {
            return len >= head_len + 5 && memcmp(buf + len - 5, "0\r\n\r\n", 5) == 0;
        }
    }
    return 0;
}

/*
 * Sends one request. headers holds "Name: value\r\n" lines (may be NULL). On success returns 0
 * with *status, and *resp (malloc'd, NUL-terminated, caller frees) of *resp_len bytes; on failure
 * returns -1 with a reason in err.
 */
static int http_request(const char *method, const char *url, const char *proxy, const char *headers,
                        const void *body, size_t body_len, int *status, char **resp, size_t *resp_len,
                        char *err, size_t errlen) {
    http_url u, via;
    *resp = NULL;
    *resp_len = 0;
    if (http_parse_url(url, &u) != 0) {
        snprintf(err, errlen, "unsupported url: %s", url);
        return -1;
    }
    const char *target = u.path;
    http_url *conn = &u;
    if (proxy && *proxy) {
        if (http_parse_url(proxy, &via) != 0 || via.https) {
            snprintf(err, errlen, "unsupported proxy: %s", proxy);
            return -1;
        }
        target = url;
        conn = &via;
    } else if (u.https) {
        snprintf(err, errlen, "https needs the host's TLS stack: %s", url);
        return -1;
    }
    int fd = http_connect(conn->host, conn->port, 15);
    if (fd < 0) {
        snprintf(err, errlen, "cannot connect to %s:%s", conn->host, conn->port);
        return -1;
    }
    size_t hlen = strlen(method) + strlen(target) + strlen(u.host) + (headers ? strlen(headers) : 0) + 128;
    char *head = malloc(hlen);
    int n = snprintf(head, hlen, "%s %s HTTP/1.1\r\nHost: %s\r\nConnection: close\r\nContent-Length: %zu\r\n%s\r\n",
                     method, target, u.host, body_len, headers ? headers : "");
    int rc = http_send_all(fd, head, (size_t) n);
    free(head);
    if (rc == 0 && body_len > 0) rc = http_send_all(fd, body, body_len);
    if (rc != 0) {
        close(fd);
        snprintf(err, errlen, "send failed");
        return -1;
    }
    size_t cap = 8192, len = 0;
    char *buf = malloc(cap + 1);
    for (;;) {
        if (len == cap) {
            cap *= 2;
            buf = realloc(buf, cap + 1);
        }
        ssize_t r = recv(fd, buf + len, cap - len, 0);
        if (r <= 0) break;
        len += (size_t) r;
        buf[len] = 0;
        /* Stops at the end of the response, as servers may keep the connection open. */
        char *end = strstr(buf, "\r\n\r\n");
        if (end && http_complete(buf, (size_t) (end + 4 - buf), len)) break;
    }
    close(fd);
    buf[len] = 0;
    char *sep = strstr(buf, "\r\n\r\n");
    if (len < 12 || strncmp(buf, "HTTP/", 5) != 0 || !sep) {
        free(buf);
        snprintf(err, errlen, "no HTTP response from %s:%s", conn->host, conn->port);
        return -1;
    }
    *status = atoi(strchr(buf, ' ') + 1);
    *sep = 0;
    int chunked = 0;
    for (char *h = buf; *h && !chunked; h++) chunked = strncasecmp(h, "transfer-encoding: chunked", 26) == 0;
    char *payload = sep + 4;
    size_t plen = len - (size_t) (payload - buf);
    memmove(buf, payload, plen);
    buf[plen] = 0;
    if (chunked) plen = http_dechunk(buf, plen);
    *resp = buf;
    *resp_len = plen;
    return 0;
}

/* Appends s to a malloc'd JSON buffer as a quoted, escaped string. */
__attribute__((unused)) static char *json_append_string(char *out, size_t *len, const char *s, size_t slen) {
    out = realloc(out, *len + slen * 6 + 3);
    char *p = out + *len;
    *p++ = '"';
    for (size_t i = 0; i < slen; i++) {
        unsigned char c = (unsigned char) s[i];
        if (c == '"' || c == '\\') {
            *p++ = '\\';
            *p++ = (char) c;
        } else if (c == '\n') {
            *p++ = '\\';
            *p++ = 'n';
        } else if (c == '\r') {
            *p++ = '\\';
            *p++ = 'r';
        } else if (c == '\t') {
            *p++ = '\\';
            *p++ = 't';
        } else if (c < 0x20) {
            p += sprintf(p, "\\u%04x", c);
        } else {
            *p++ = (char) c;
        }
    }
    *p++ = '"';
    *p = 0;
    *len = (size_t) (p - out);
    return out;
}

static char *json_append_raw(char *out, size_t *len, const char *s) {
    size_t n = strlen(s);
    out = realloc(out, *len + n + 1);
    memcpy(out + *len, s, n + 1);
    *len += n;
    return out;
}

#endif
