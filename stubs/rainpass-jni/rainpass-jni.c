/*
 * Stand-in for the native code engine rainpass-jni, which no registry serves: a small working
 * replacement of the natives that com.solvelin.rainpass.RainpassJNIWrapper declares and the app
 * calls. It keeps the loaded accounts and the settings bundle in memory, checks an account's PIN
 * when it is added and makes its codes (RFC 6238 TOTP, HMAC-SHA1 from OpenSSL's libcrypto).
 *
 * An account is a set of "key|value" lines: N name, D description, m mobile-login URL, P period in
 * seconds, B beacon, r secret, a clock offset in seconds; a QR code adds c, the PIN check (the
 * first 8 hex digits of HMAC-SHA1 keyed with the PIN over r). Its stored form is the hex of its
 * lines without c.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

#define MAX_ACCOUNTS 256
#define SETTING_FIELDS 7

/* Each slot holds an account's lines without c, or NULL when its stored form failed to load. */
static char *accounts[MAX_ACCOUNTS];
static int account_count;
static char *settings[SETTING_FIELDS];
static char last_error[128] = "";

static void fail(const char *what) {
    snprintf(last_error, sizeof last_error, "%s", what);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static void hmac_sha1(const char *key, const void *msg, size_t len, unsigned char out[20]) {
    unsigned int out_len = 20;
    HMAC(EVP_sha1(), key, (int) strlen(key), msg, len, out, &out_len);
}

static char *to_hex(const unsigned char *bytes, size_t len) {
    char *hex = malloc(len * 2 + 1);
    for (size_t i = 0; i < len; i++) sprintf(hex + i * 2, "%02x", bytes[i]);
    hex[len * 2] = 0;
    return hex;
}

static int nibble(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* NULL when text is not an even run of hex digits. */
static char *from_hex(const char *hex) {
    size_t len = strlen(hex);
    if (len % 2) return NULL;
    char *text = malloc(len / 2 + 1);
    for (size_t i = 0; i < len / 2; i++) {
        int high = nibble(hex[i * 2]), low = nibble(hex[i * 2 + 1]);
        if (high < 0 || low < 0) {
            free(text);
            return NULL;
        }
        text[i] = (char) (high << 4 | low);
    }
    text[len / 2] = 0;
    return text;
}

/* The value of a "key|value" line of text, newly allocated, or NULL when there is none. */
static char *field(const char *text, const char *key) {
    size_t key_len = strlen(key);
    for (const char *line = text; *line; ) {
        const char *end = strchr(line, '\n');
        if (!end) end = line + strlen(line);
        if ((size_t) (end - line) > key_len && !strncmp(line, key, key_len) && line[key_len] == '|') {
            size_t len = end - line - key_len - 1;
            if (len && line[key_len + len] == '\r') len--;
            char *value = malloc(len + 1);
            memcpy(value, line + key_len + 1, len);
            value[len] = 0;
            return value;
        }
        line = *end ? end + 1 : end;
    }
    return NULL;
}

/* text's lines without those of the given key (and without empty lines). */
static char *without(const char *text, const char *key) {
    size_t key_len = strlen(key);
    char *out = malloc(strlen(text) + 1), *o = out;
    for (const char *line = text; *line; ) {
        const char *end = strchr(line, '\n');
        if (!end) end = line + strlen(line);
        size_t len = end - line;
        if (len && line[len - 1] == '\r') len--;
        if (len && !(len > key_len && !strncmp(line, key, key_len) && line[key_len] == '|')) {
            if (o != out) *o++ = '\n';
            memcpy(o, line, len);
            o += len;
        }
        line = *end ? end + 1 : end;
    }
    *o = 0;
    return out;
}

static int has_field(const char *text, const char *key) {
    char *value = field(text, key);
    int present = value && *value;
    free(value);
    return present;
}

static void clear_accounts(void) {
    for (int i = 0; i < account_count; i++) free(accounts[i]);
    account_count = 0;
}

static jstring start(JNIEnv *env, jstring byp, jstring serial) {
    static const char *keys[] = {"auto_time=", "auto_time_zone=", "bluetooth_on=",
                                 "development_settings_enabled=", "android_id="};
    char *id = jstr(env, serial), *device = jstr(env, byp);
    jstring token = NULL;
    if (!*id) {
        fail("no device id");
    } else {
        int complete = 1;
        for (int k = 0; k < 5; k++) {
            const char *at = strstr(device, keys[k]);
            if (!at || (at != device && at[-1] != '|')) complete = 0;
        }
        if (!complete) {
            fail("device settings incomplete");
        } else {
            unsigned char mac[20];
            hmac_sha1(id, device, strlen(device), mac);
            char *hex = to_hex(mac, 10);
            token = (*env)->NewStringUTF(env, hex);
            free(hex);
            last_error[0] = 0;
        }
    }
    free(id);
    free(device);
    return token;
}

JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_11_1pie(
        JNIEnv *env, jobject self, jobject ctx, jstring byp, jstring serial) {
    return start(env, byp, serial);
}

JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_11_1crypto_1pie(
        JNIEnv *env, jobject self, jobject ctx, jstring byp, jstring serial) {
    return start(env, byp, serial);
}

JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_114(JNIEnv *env, jobject self, jint i) {
    return (*env)->NewStringUTF(env, last_error);
}

JNIEXPORT void JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_12(JNIEnv *env, jobject self) {
    clear_accounts();
}

JNIEXPORT void JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_112(JNIEnv *env, jobject self) {
    clear_accounts();
}

JNIEXPORT jint JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_16(JNIEnv *env, jobject self) {
    return account_count;
}

/* Adds the account of a QR code when the PIN matches its check: its index, or -1. */
JNIEXPORT jint JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_15(
        JNIEnv *env, jobject self, jstring pin_string, jstring qr_string) {
    char *pin = jstr(env, pin_string), *qr = jstr(env, qr_string);
    char *secret = field(qr, "r"), *check = field(qr, "c");
    int index = -1;
    if (!has_field(qr, "N") || !secret || !*secret) {
        fail("QR code without name or secret");
    } else {
        unsigned char mac[20];
        hmac_sha1(pin, secret, strlen(secret), mac);
        char *hex = to_hex(mac, 4);
        if (!check || strcasecmp(hex, check)) {
            fail("wrong PIN");
        } else if (account_count == MAX_ACCOUNTS) {
            fail("too many accounts");
        } else {
            index = account_count;
            for (int i = 0; i < account_count; i++) {
                char *other = accounts[i] ? field(accounts[i], "r") : NULL;
                if (other && !strcmp(other, secret)) index = i;
                free(other);
            }
            if (index == account_count) account_count++;
            else free(accounts[index]);
            accounts[index] = without(qr, "c");
        }
        free(hex);
    }
    free(pin);
    free(qr);
    free(secret);
    free(check);
    return index;
}

/* Loads a stored form at the end; one that fails to load keeps its place, empty. */
JNIEXPORT void JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_17(JNIEnv *env, jobject self, jstring code) {
    if (account_count == MAX_ACCOUNTS) return;
    char *hex = jstr(env, code);
    char *text = from_hex(hex);
    if (text && (!has_field(text, "N") || !has_field(text, "r"))) {
        free(text);
        text = NULL;
    }
    if (!text) fail("stored account does not load");
    accounts[account_count++] = text;
    free(hex);
}

static const char *account(int i) {
    return i >= 0 && i < account_count ? accounts[i] : NULL;
}

JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_19(JNIEnv *env, jobject self, jint i) {
    if (!account(i)) return NULL;
    char *hex = to_hex((const unsigned char *) accounts[i], strlen(accounts[i]));
    jstring code = (*env)->NewStringUTF(env, hex);
    free(hex);
    return code;
}

JNIEXPORT jobjectArray JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_111(JNIEnv *env, jobject self, jint i) {
    if (!account(i)) return NULL;
    int lines = 1;
    for (const char *p = accounts[i]; *p; p++) lines += *p == '\n';
    jobjectArray array = (*env)->NewObjectArray(env, lines, (*env)->FindClass(env, "java/lang/String"), NULL);
    char *copy = strdup(accounts[i]), *rest = copy;
    for (int n = 0; n < lines; n++) {
        char *line = strsep(&rest, "\n");
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectArrayElement(env, array, n, s);
        (*env)->DeleteLocalRef(env, s);
    }
    free(copy);
    return array;
}

/* Sets account i's name and description. */
JNIEXPORT void JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_110(
        JNIEnv *env, jobject self, jint i, jstring title, jstring desc) {
    if (!account(i)) return;
    char *name = jstr(env, title), *description = jstr(env, desc);
    char *without_n = without(accounts[i], "N"), *rest = without(without_n, "D");
    size_t len = strlen(rest) + strlen(name) + strlen(description) + 8;
    free(accounts[i]);
    accounts[i] = malloc(len);
    snprintf(accounts[i], len, "N|%s\nD|%s%s%s", name, description, *rest ? "\n" : "", rest);
    free(name);
    free(description);
    free(without_n);
    free(rest);
}

/*
 * Type 0: account i's current code, RFC 6238 TOTP over its secret, or an empty code when i holds
 * no account; no other type is served.
 */
JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_113(
        JNIEnv *env, jobject self, jint type, jint i, jstring dest_file) {
    if (type != 0) return NULL;
    if (!account(i)) return (*env)->NewStringUTF(env, "");
    char *secret = field(accounts[i], "r"), *period = field(accounts[i], "P"), *offset = field(accounts[i], "a");
    long step = period ? atol(period) : 0;
    if (step <= 0) step = 30;
    unsigned long long counter = (unsigned long long) ((time(NULL) + (offset ? atol(offset) : 0)) / step);
    unsigned char msg[8], mac[20];
    for (int b = 7; b >= 0; b--, counter >>= 8) msg[b] = (unsigned char) (counter & 0xff);
    hmac_sha1(secret ? secret : "", msg, sizeof msg, mac);
    int at = mac[19] & 0x0f;
    unsigned long binary = ((mac[at] & 0x7fUL) << 24) | (mac[at + 1] << 16) | (mac[at + 2] << 8) | mac[at + 3];
    char code[8];
    snprintf(code, sizeof code, "%06lu", binary % 1000000);
    free(secret);
    free(period);
    free(offset);
    return (*env)->NewStringUTF(env, code);
}

/*
 * The settings bundle: fields 0 locked-until time, 1 retry delay, 2 failed tries, 3 password on,
 * 4 password, 5 fingerprint on, 6 first start done. Slot 0 reads a field, 2 writes one, 1 answers
 * the whole bundle (each field's hex, comma-separated) and 3 loads such a bundle.
 */
JNIEXPORT jstring JNICALL Java_com_solvelin_rainpass_RainpassJNIWrapper_fn_116(
        JNIEnv *env, jobject self, jint slot, jint field_index, jstring value) {
    if (slot == 0 || slot == 2) {
        if (field_index < 0 || field_index >= SETTING_FIELDS) return (*env)->NewStringUTF(env, "");
        if (slot == 2) {
            free(settings[field_index]);
            settings[field_index] = jstr(env, value);
        }
        return (*env)->NewStringUTF(env, settings[field_index] ? settings[field_index] : "");
    }
    if (slot == 1) {
        char *bundle = strdup("");
        for (int f = 0; f < SETTING_FIELDS; f++) {
            const char *v = settings[f] ? settings[f] : "";
            char *hex = to_hex((const unsigned char *) v, strlen(v));
            bundle = realloc(bundle, strlen(bundle) + strlen(hex) + 2);
            if (f) strcat(bundle, ",");
            strcat(bundle, hex);
            free(hex);
        }
        jstring s = (*env)->NewStringUTF(env, bundle);
        free(bundle);
        return s;
    }
    if (slot == 3) {
        char *bundle = jstr(env, value), *rest = bundle;
        for (int f = 0; f < SETTING_FIELDS; f++) {
            char *hex = rest ? strsep(&rest, ",") : NULL;
            free(settings[f]);
            settings[f] = hex && *hex ? from_hex(hex) : NULL;
        }
        free(bundle);
        return (*env)->NewStringUTF(env, "");
    }
    return NULL;
}
