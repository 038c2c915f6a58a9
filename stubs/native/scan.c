/*
 * Stand-in for the native library "scan", the scanner's driver (a device). It answers the JNI
 * methods of com.drataro.scan.ScanInterface and calls its JNICallback methods on the calling
 * thread as a scanner would: the preview job sends plain RGB rows of a page, a scan job writes
 * one netpbm file per page (of the job's pixel size and colour depth) into job.saveToPath. It
 * reaches the printer at port 9100 first, and takes a scanner's time for each page. A device
 * error (one of ScanInterface's negative states) can be set for the jobs that follow with the
 * Java system property scan.device.state, as a jam or an open cover would be on a scanner.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <sys/socket.h>

/* ScanInterface's codes, and the paper sources as ScanSettingLocalDataModel numbers them. */
enum { SCAN_FAILED = -1, SCAN_CONNECT_FAILED = -2, SCAN_CANCELED = -9, SCAN_NOT_ENOUGH_SPACE = -10,
       SCAN_CONNECT_SUCCESS = 1, SCAN_START = 3, SCAN_PAGE_COMPLETED = 4, SCAN_JOB_COMPLETED = 5 };
enum { FLATBED = 1, ADF = 2, ARDF = 3, DADF = 4 };

#define PREVIEW_DPI 30
#define FEEDER_SHEETS 3
#define PAGE_MS 400

static volatile int canceled = 0;

static void pause_ms(int ms) { usleep(ms * 1000); }

static void status(JNIEnv *env, jobject self, int state) {
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "JNICallbackScanStatus", "(II)V"), 0, state);
}

static void progress(JNIEnv *env, jobject self, int value) {
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "JNICallbackScanProgress", "(II)V"), 0, value);
}

static int get_int(JNIEnv *env, jobject job, const char *name) {
    return (*env)->GetIntField(env, job, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, job), name, "I"));
}

static void set_int(JNIEnv *env, jobject job, const char *name, int value) {
    (*env)->SetIntField(env, job, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, job), name, "I"), value);
}

/* The scanner's side of the connection: the printer must accept on its data port. */
static int reach_printer(const char *address) {
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(address, "9100", &hints, &res) != 0) return 0;
    int fd = socket(res->ai_family, res->ai_socktype, 0);
    int ok = fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) == 0;
    if (fd >= 0) close(fd);
    freeaddrinfo(res);
    return ok;
}

/* A plain page: white paper, grey text lines and a coloured block at the top. */
static void page_pixel(int x, int y, int width, int height, unsigned char rgb[3]) {
    int margin = width / 10;
    rgb[0] = rgb[1] = rgb[2] = 255;
    if (x < margin || x >= width - margin || y < margin) return;
    if (y < height / 5) {
        if (x < width / 2) { rgb[0] = 200; rgb[1] = 40; rgb[2] = 40; }
        else { rgb[0] = 40; rgb[1] = 80; rgb[2] = 200; }
    } else if ((y / (height / 40 + 1)) % 2 == 0) {
        rgb[0] = rgb[1] = rgb[2] = 90;
    }
}

static int preview(JNIEnv *env, jobject self, jobject job) {
    int width = get_int(env, job, "widthPixels"), height = get_int(env, job, "heightPixels");
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID row_cb = (*env)->GetMethodID(env, cls, "JNICallbackPreviewImage", "(I[BI)V");
    jbyteArray row = (*env)->NewByteArray(env, width * 3);
    unsigned char *buf = malloc(width * 3);
    for (int y = 0; y < height && !canceled; y++) {
        for (int x = 0; x < width; x++) page_pixel(x, y, width, height, buf + x * 3);
        (*env)->SetByteArrayRegion(env, row, 0, width * 3, (jbyte *) buf);
        (*env)->CallVoidMethod(env, self, row_cb, y, row, y == height - 1);
        progress(env, self, (y + 1) * 100 / height);
        pause_ms(PAGE_MS / height + 1);
    }
    free(buf);
    return !canceled;
}

/* Writes one page as PGM (8 bits) or PPM (24 bits); 0 when done, else the error state. */
static int write_page(const char *path, int width, int height, int bpp, int page, int pages,
                      JNIEnv *env, jobject self) {
    FILE *f = fopen(path, "wb");
    if (f == NULL) return errno == ENOSPC ? SCAN_NOT_ENOUGH_SPACE : SCAN_FAILED;
    int channels = bpp == 24 ? 3 : 1, steps = 10, result = 0;
    fprintf(f, "P%d\n%d %d\n255\n", channels == 3 ? 6 : 5, width, height);
    unsigned char *line = malloc((size_t) width * channels);
    for (int y = 0; y < height && !canceled && result == 0; y++) {
        for (int x = 0; x < width; x++) {
            unsigned char rgb[3];
            page_pixel(x, y, width, height, rgb);
            if (channels == 3) memcpy(line + x * 3, rgb, 3);
            else line[x] = (unsigned char) ((rgb[0] * 30 + rgb[1] * 59 + rgb[2] * 11) / 100);
        }
        if (fwrite(line, channels, width, f) != (size_t) width)
            result = errno == ENOSPC ? SCAN_NOT_ENOUGH_SPACE : SCAN_FAILED;
        if ((y + 1) % (height / steps + 1) == 0) {
            progress(env, self, (page * 100 + (y + 1) * 100 / height) / pages);
            pause_ms(PAGE_MS / steps);
        }
    }
    free(line);
    if (fclose(f) != 0 && result == 0) result = errno == ENOSPC ? SCAN_NOT_ENOUGH_SPACE : SCAN_FAILED;
    return result;
}

static int scan_pages(JNIEnv *env, jobject self, jobject job) {
    int source = get_int(env, job, "paperSource");
    int pages = source == FLATBED ? 1 : FEEDER_SHEETS * ((source == ARDF || source == DADF) ? 2 : 1);
    int width = get_int(env, job, "widthPixels"), height = get_int(env, job, "heightPixels");
    int bpp = get_int(env, job, "bitPerPixel"), format = get_int(env, job, "save2ImageFormat");
    jstring dir = (*env)->GetObjectField(env, job, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, job), "saveToPath", "Ljava/lang/String;"));
    if (dir == NULL || width <= 0 || height <= 0) return SCAN_FAILED;
    const char *cdir = (*env)->GetStringUTFChars(env, dir, NULL);
    char path[4096];
    jmethodID image_cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "JNICallbackScanImage", "(ILjava/lang/String;I)V");
    int result = 0;
    for (int page = 0; page < pages && !canceled && result == 0; page++) {
        snprintf(path, sizeof path, "%s/page%d.%s", cdir, page + 1, bpp == 24 ? "ppm" : "pgm");
        result = write_page(path, width, height, bpp, page, pages, env, self);
        if (result == 0 && !canceled) {
            jstring jpath = (*env)->NewStringUTF(env, path);
            (*env)->CallVoidMethod(env, self, image_cb, page + 1, jpath, format);
            (*env)->DeleteLocalRef(env, jpath);
            status(env, self, SCAN_PAGE_COMPLETED);
            progress(env, self, (page + 1) * 100 / pages);
        }
    }
    (*env)->ReleaseStringUTFChars(env, dir, cdir);
    return result;
}

/* The device error that the scanner is in, from scan.device.state; 0 for none. */
static int device_state(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "scan.device.state"));
    if (value == NULL) return 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    int state = atoi(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return state < 0 ? state : 0;
}

JNIEXPORT void JNICALL Java_com_drataro_scan_ScanInterface_JNIInitConfigFilesWithAssets(JNIEnv *env, jobject self, jobject assets) {
}

JNIEXPORT jobject JNICALL Java_com_drataro_scan_ScanInterface_JNICheckScannerInfo(JNIEnv *env, jclass cls, jstring address) {
    jclass info_cls = (*env)->FindClass(env, "com/drataro/scan/DeviceInfo");
    jobject info = (*env)->NewObject(env, info_cls, (*env)->GetMethodID(env, info_cls, "<init>", "()V"));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, info_cls, "scannerType", "I"), 0x01);
    (*env)->SetBooleanField(env, info, (*env)->GetFieldID(env, info_cls, "successRead", "Z"), JNI_TRUE);
    return info;
}

/* The preview job: flatbed, colour, a low resolution, an A4 page's pixel size. */
JNIEXPORT jobject JNICALL Java_com_drataro_scan_ScanInterface_JNIDefaultPreviewInfo(JNIEnv *env, jobject self) {
    jclass job_cls = (*env)->FindClass(env, "com/drataro/scan/ScanJobInfo");
    jobject job = (*env)->NewObject(env, job_cls, (*env)->GetMethodID(env, job_cls, "<init>", "()V"));
    set_int(env, job, "paperSource", FLATBED);
    set_int(env, job, "scanMode", 0);
    set_int(env, job, "colorMode", 2);
    set_int(env, job, "bitPerPixel", 24);
    set_int(env, job, "resolution", PREVIEW_DPI);
    set_int(env, job, "widthPixels", 210 * PREVIEW_DPI * 10 / 254);
    set_int(env, job, "heightPixels", 297 * PREVIEW_DPI * 10 / 254);
    set_int(env, job, "dataFormat", 1);
    return job;
}

JNIEXPORT jboolean JNICALL Java_com_drataro_scan_ScanInterface_JNIDoScanImage(JNIEnv *env, jobject self, jstring address, jobject job) {
    canceled = 0;
    const char *caddress = address == NULL ? NULL : (*env)->GetStringUTFChars(env, address, NULL);
    int reached = caddress != NULL && reach_printer(caddress);
    if (caddress != NULL) (*env)->ReleaseStringUTFChars(env, address, caddress);
    if (!reached) {
        status(env, self, SCAN_CONNECT_FAILED);
        return JNI_FALSE;
    }
    status(env, self, SCAN_CONNECT_SUCCESS);
    status(env, self, SCAN_START);
    progress(env, self, 0);
    int fault = device_state(env);
    if (fault != 0) {
        status(env, self, fault);
        return JNI_FALSE;
    }
    int result = get_int(env, job, "scanMode") == 0 ? (preview(env, self, job) ? 0 : SCAN_CANCELED)
                                                    : scan_pages(env, self, job);
    if (result == 0 && canceled) result = SCAN_CANCELED;
    status(env, self, result == 0 ? SCAN_JOB_COMPLETED : result);
    return result == 0;
}

JNIEXPORT void JNICALL Java_com_drataro_scan_ScanInterface_JNICancel(JNIEnv *env, jobject self) {
    canceled = 1;
}

JNIEXPORT jboolean JNICALL Java_com_drataro_scan_ScanInterface_JNIIsCanceled(JNIEnv *env, jobject self) {
    return canceled ? JNI_TRUE : JNI_FALSE;
}
