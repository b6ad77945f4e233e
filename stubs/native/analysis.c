/*
 * Stand-in for libanalysis-jni.so, the native pulse-wave analysis library that
 * com.briroren.analysis.libc loads (not available). Own code, written from its callers
 * (MainActivity, DetectData) and /work/shared/notes/measurement.md section 4.
 *
 * Input: one unsigned byte per sample (passed as sign-extended chars, so sample = c & 0xFF) at fs Hz.
 * It finds the systolic peaks, derives the beat intervals and their time and frequency measures
 * (AVNN in s, SDNN/RMSSD in ms, pNN50 in %, TP/VLF in ms^2, LF/HF in normalised units 0-100, LF/HF
 * ratio), averages one beat, and reads its contour (RI in %, T in s from systolic to diastolic peak,
 * SI = height / T in m/s) and the single wave for display (255 = baseline, 55 = peak).
 * A too short signal (< 15 s), a flat one, too few valid or alike beats, no diastolic peak or no HRV power
 * set a non-zero error code, which MainActivity checks after compute.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o target/native/libanalysis-jni.so stubs/native/analysis.c -lm
 */
#include <jni.h>
#include <math.h>
#include <stddef.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NONE      0
#define ERR_SHORT     1
#define ERR_FLAT      2
#define ERR_BEATS     3
#define ERR_CONTOUR   4
#define ERR_SPECTRUM  5
#define ERR_NO_DATA   6

static const char *error_text(int code) {
    switch (code) {
    case ERR_NONE:     return "ok";
    case ERR_SHORT:    return "signal too short (less than 15 s)";
    case ERR_FLAT:     return "flat signal (no pulse wave)";
    case ERR_BEATS:    return "too few valid beats";
    case ERR_CONTOUR:  return "no diastolic peak in the averaged beat";
    case ERR_SPECTRUM: return "no LF/HF power";
    default:           return "no data analysed";
    }
}

typedef struct {
    int height_cm;
    double fs;
    int err;
    int hr, ri, nlf, nhf;
    double si, t, avnn, sdnn, rmssd, pnn50, tp, vlf, lf_ms2, hf_ms2, lfhf;
    int wave_len;
    double *wave;
} analysis_t;

static int cmp_double(const void *a, const void *b) {
    double x = *(const double *) a, y = *(const double *) b;
    return (x > y) - (x < y);
}

/* q-quantile (0..1) of n values, by nearest rank on a sorted copy */
static double quantile(const double *v, int n, double q) {
    double *c = malloc(sizeof(double) * n), r;
    int k;
    memcpy(c, v, sizeof(double) * n);
    qsort(c, n, sizeof(double), cmp_double);
    k = (int) floor(q * (n - 1) + 0.5);
    r = c[k];
    free(c);
    return r;
}

/* centred moving average of odd width w (truncated at the ends) */
static void moving_average(const double *x, double *out, int n, int w) {
    double *cum = malloc(sizeof(double) * (n + 1));
    int i, h = w / 2;
    cum[0] = 0;
    for (i = 0; i < n; i++) cum[i + 1] = cum[i] + x[i];
    for (i = 0; i < n; i++) {
        int a = i - h < 0 ? 0 : i - h;
        int b = i + h + 1 > n ? n : i + h + 1;
        out[i] = (cum[b] - cum[a]) / (b - a);
    }
    free(cum);
}

/* systolic peaks of y: sub-sample positions into pk, returns their count */
static int find_peaks(const double *y, int n, double fs, double *pk) {
    int half = (int) floor(0.3 * fs + 0.5);
    double refractory = 0.33 * fs, mean = 0, thr, last = -1e9, last_val = 0;
    int i, j, np = 0;
    for (i = 0; i < n; i++) mean += y[i];
    mean /= n;
    thr = mean + 0.3 * (quantile(y, n, 0.95) - mean);
    for (i = half; i < n - half; i++) {
        int is_max = y[i] > thr;
        for (j = i - half; is_max && j < i; j++) if (y[j] >= y[i]) is_max = 0;
        for (j = i + 1; is_max && j <= i + half; j++) if (y[j] > y[i]) is_max = 0;
        if (!is_max) continue;
        {
            double d = y[i - 1] - 2 * y[i] + y[i + 1], delta = 0, pos;
            if (d != 0) delta = 0.5 * (y[i - 1] - y[i + 1]) / d;
            if (delta > 0.5) delta = 0.5;
            if (delta < -0.5) delta = -0.5;
            pos = i + delta;
            if (np > 0 && pos - last < refractory) {
                if (y[i] > last_val) { pk[np - 1] = pos; last = pos; last_val = y[i]; }
                continue;
            }
            pk[np++] = pos;
            last = pos;
            last_val = y[i];
        }
    }
    return np;
}

/* HRV time measures from the peaks; keep[k] marks valid interval k. Returns the count kept. */
static int interval_measures(analysis_t *a, const double *pk, int np, double *nn, int *keep) {
    int k, nk = 0, pairs = 0, over50 = 0;
    double med, sum = 0, ss = 0, sd2 = 0;
    double *valid = malloc(sizeof(double) * (np > 1 ? np : 1));
    for (k = 0; k + 1 < np; k++) {
        nn[k] = (pk[k + 1] - pk[k]) / a->fs;
        keep[k] = nn[k] >= 0.33 && nn[k] <= 1.5;
        if (keep[k]) valid[nk++] = nn[k];
    }
    if (nk == 0) { free(valid); return 0; }
    med = quantile(valid, nk, 0.5);
    free(valid);
    nk = 0;
    for (k = 0; k + 1 < np; k++) {
        if (keep[k] && fabs(nn[k] - med) > 0.3 * med) keep[k] = 0;
        if (keep[k]) { nk++; sum += nn[k]; }
    }
    if (nk < 15) return nk;
    a->avnn = sum / nk;
    for (k = 0; k + 1 < np; k++) if (keep[k]) ss += (nn[k] - a->avnn) * (nn[k] - a->avnn);
    a->sdnn = sqrt(ss / (nk - 1)) * 1000.0;
    for (k = 0; k + 2 < np; k++) {
        if (keep[k] && keep[k + 1]) {
            double d = (nn[k + 1] - nn[k]) * 1000.0;
            sd2 += d * d;
            pairs++;
            if (fabs(d) > 50.0) over50++;
        }
    }
    a->rmssd = pairs > 0 ? sqrt(sd2 / pairs) : 0;
    a->pnn50 = pairs > 0 ? 100.0 * over50 / pairs : 0;
    a->hr = (int) floor(60.0 / a->avnn + 0.5);
    return nk;
}

/* spectrum of the interval series resampled at 4 Hz: TP, VLF, LF, HF in ms^2 */
static int spectral_measures(analysis_t *a, const double *pk, int np, const double *nn, const int *keep) {
    const double fr = 4.0;
    double *bt = malloc(sizeof(double) * np), *bv = malloc(sizeof(double) * np);
    double *r, *w, t0, t1, sx = 0, sy = 0, sxx = 0, sxy = 0, slope, icpt, sw2 = 0, df;
    int k, m = 0, M, nfft = 512, i, j, kmax;
    for (k = 0; k + 1 < np; k++) {
        if (!keep[k]) continue;
        bt[m] = pk[k + 1] / a->fs;          /* the interval ends at this beat */
        bv[m] = nn[k] * 1000.0;             /* ms */
        m++;
    }
    t0 = bt[0];
    t1 = bt[m - 1];
    M = (int) floor((t1 - t0) * fr) + 1;
    while (nfft < M) nfft *= 2;
    r = malloc(sizeof(double) * M);
    w = malloc(sizeof(double) * M);
    for (i = 0, j = 0; i < M; i++) {       /* linear interpolation */
        double t = t0 + i / fr;
        while (j + 1 < m - 1 && bt[j + 1] < t) j++;
        if (m == 1 || bt[j + 1] == bt[j]) r[i] = bv[j];
        else r[i] = bv[j] + (bv[j + 1] - bv[j]) * (t - bt[j]) / (bt[j + 1] - bt[j]);
    }
    for (i = 0; i < M; i++) { sx += i; sy += r[i]; sxx += (double) i * i; sxy += i * r[i]; }
    slope = (M * sxy - sx * sy) / (M * sxx - sx * sx);
    icpt = (sy - slope * sx) / M;
    for (i = 0; i < M; i++) {              /* detrend and Hann window */
        w[i] = M > 1 ? 0.5 - 0.5 * cos(2 * M_PI * i / (M - 1)) : 1.0;
        sw2 += w[i] * w[i];
        r[i] = (r[i] - (icpt + slope * i)) * w[i];
    }
    df = fr / nfft;
    kmax = (int) ceil(0.40 / df);
    a->tp = a->vlf = a->lf_ms2 = a->hf_ms2 = 0;
    for (k = 0; k <= kmax && k <= nfft / 2; k++) {
        double f = k * df, re = 0, im = 0, psd;
        for (i = 0; i < M; i++) {
            double ph = 2 * M_PI * k * (double) i / nfft;
            re += r[i] * cos(ph);
            im -= r[i] * sin(ph);
        }
        psd = (re * re + im * im) / (fr * sw2);
        if (k != 0 && k != nfft / 2) psd *= 2;
        if (f >= 0.0033 && f < 0.04) a->vlf += psd * df;
        if (f >= 0.04 && f < 0.15) a->lf_ms2 += psd * df;
        if (f >= 0.15 && f < 0.40) a->hf_ms2 += psd * df;
        if (f >= 0.0033 && f < 0.40) a->tp += psd * df;
    }
    free(bt); free(bv); free(r); free(w);
    if (a->lf_ms2 + a->hf_ms2 <= 0) return ERR_SPECTRUM;
    a->lfhf = a->lf_ms2 / a->hf_ms2;
    a->nlf = (int) floor(100.0 * a->lf_ms2 / (a->lf_ms2 + a->hf_ms2) + 0.5);
    a->nhf = 100 - a->nlf;
    return ERR_NONE;
}

/* averaged beat of s around the peaks, its contour (RI, T, SI) and the display wave */
static int beat_measures(analysis_t *a, const double *s, int n, const double *pk, int np) {
    int L = (int) floor(a->avnn * a->fs + 0.5), pre = (int) floor(0.25 * a->avnn * a->fs + 0.5);
    int k, i, ns = 0, nused = 0, i1 = 0, i2 = -1, from, to;
    double *seg = malloc(sizeof(double) * (size_t) np * L), *tmpl = malloc(sizeof(double) * L);
    double *col = malloc(sizeof(double) * (np > 0 ? np : 1)), *avg = calloc(L, sizeof(double));
    double foot, top, lo, hi, notch, mt = 0, ctt = 0;
    for (k = 0; k < np; k++) {             /* segments, each from its own minimum */
        int st = (int) floor(pk[k] + 0.5) - pre;
        double mn;
        if (st < 0 || st + L > n) continue;
        mn = s[st];
        for (i = 1; i < L; i++) if (s[st + i] < mn) mn = s[st + i];
        for (i = 0; i < L; i++) seg[(size_t) ns * L + i] = s[st + i] - mn;
        ns++;
    }
    if (ns == 0) { free(seg); free(tmpl); free(col); free(avg); return ERR_CONTOUR; }
    for (i = 0; i < L; i++) {              /* median template */
        for (k = 0; k < ns; k++) col[k] = seg[(size_t) k * L + i];
        tmpl[i] = quantile(col, ns, 0.5);
        mt += tmpl[i];
    }
    mt /= L;
    for (i = 0; i < L; i++) ctt += (tmpl[i] - mt) * (tmpl[i] - mt);
    for (k = 0; k < ns; k++) {             /* average the segments that match the template */
        const double *g = seg + (size_t) k * L;
        double mg = 0, cgt = 0, cgg = 0, corr;
        for (i = 0; i < L; i++) mg += g[i];
        mg /= L;
        for (i = 0; i < L; i++) {
            cgt += (g[i] - mg) * (tmpl[i] - mt);
            cgg += (g[i] - mg) * (g[i] - mg);
        }
        corr = (cgg > 0 && ctt > 0) ? cgt / sqrt(cgg * ctt) : 0;
        if (corr >= 0.9) {
            for (i = 0; i < L; i++) avg[i] += g[i];
            nused++;
        }
    }
    free(seg); free(tmpl); free(col);
    if (nused < 15) { free(avg); return ERR_BEATS; }   /* no consistent pulse shape */
    for (i = 0; i < L; i++) avg[i] /= nused;

    for (i = 1; i < L; i++) if (avg[i] > avg[i1]) i1 = i;
    foot = avg[0];
    for (i = 1; i <= i1; i++) if (avg[i] < foot) foot = avg[i];
    top = avg[i1];
    from = i1 + (int) floor(0.08 * a->fs + 0.5);
    to = i1 + (int) floor(0.5 * a->fs + 0.5);
    if (to > L - 2) to = L - 2;
    notch = avg[i1];
    for (i = i1 + 1; i < from && i < L; i++) if (avg[i] < notch) notch = avg[i];
    for (i = from; i <= to && top > foot; i++) {
        if (avg[i] < notch) notch = avg[i];
        if (avg[i] > avg[i - 1] && avg[i] >= avg[i + 1] && avg[i] - notch >= 0.02 * (top - foot)) {
            i2 = i;
            break;
        }
    }
    if (i2 < 0) { free(avg); return ERR_CONTOUR; }
    a->ri = (int) floor(100.0 * (avg[i2] - foot) / (top - foot) + 0.5);
    a->t = (i2 - i1) / a->fs;
    a->si = (a->height_cm / 100.0) / a->t;

    lo = hi = avg[0];
    for (i = 1; i < L; i++) { if (avg[i] < lo) lo = avg[i]; if (avg[i] > hi) hi = avg[i]; }
    a->wave = malloc(sizeof(double) * L);
    for (i = 0; i < L; i++) a->wave[i] = 255 - floor(200.0 * (avg[i] - lo) / (hi - lo) + 0.5);
    a->wave_len = L;
    free(avg);
    return ERR_NONE;
}

static void analyse(analysis_t *a, const jchar *ps, int n) {
    double *x, *s, *base, *y, *pk, *nn;
    int *keep, i, np, err;
    if (n < 15 * a->fs) { a->err = ERR_SHORT; return; }
    x = malloc(sizeof(double) * n);
    for (i = 0; i < n; i++) x[i] = ps[i] & 0xFF;
    if (quantile(x, n, 0.99) - quantile(x, n, 0.01) < 8) { free(x); a->err = ERR_FLAT; return; }
    s = malloc(sizeof(double) * n);
    base = malloc(sizeof(double) * n);
    y = malloc(sizeof(double) * n);
    pk = malloc(sizeof(double) * n);
    nn = malloc(sizeof(double) * n);
    keep = malloc(sizeof(int) * n);
    moving_average(x, s, n, 5);
    moving_average(s, base, n, ((int) floor(1.5 * a->fs)) | 1);
    for (i = 0; i < n; i++) y[i] = s[i] - base[i];
    np = find_peaks(y, n, a->fs, pk);
    if (interval_measures(a, pk, np, nn, keep) < 15) err = ERR_BEATS;
    else if ((err = spectral_measures(a, pk, np, nn, keep)) == ERR_NONE)
        err = beat_measures(a, s, n, pk, np);
    a->err = err;
    free(x); free(s); free(base); free(y); free(pk); free(nn); free(keep);
}

#define CTX(p) ((analysis_t *) (intptr_t) (p))

JNIEXPORT jlong JNICALL Java_com_briroren_analysis_libc_init(JNIEnv *env, jclass cls, jint len,
        jdouble fs, jboolean emotion) {
    analysis_t *a = calloc(1, sizeof(analysis_t));
    if (a == NULL) return 0;
    a->height_cm = len;                  /* MainActivity passes the user's height in cm here */
    a->fs = fs;
    a->err = ERR_NO_DATA;
    return (jlong) (intptr_t) a;
}

JNIEXPORT void JNICALL Java_com_briroren_analysis_libc_compute(JNIEnv *env, jclass cls, jlong p,
        jcharArray ps) {
    analysis_t *a = CTX(p);
    jchar *data;
    jsize n;
    if (a == NULL) return;
    free(a->wave);
    memset(&a->hr, 0, sizeof(analysis_t) - offsetof(analysis_t, hr));
    a->err = ERR_NO_DATA;
    if (ps == NULL) return;
    n = (*env)->GetArrayLength(env, ps);
    data = (*env)->GetCharArrayElements(env, ps, NULL);
    if (data == NULL) return;
    analyse(a, data, n);
    (*env)->ReleaseCharArrayElements(env, ps, data, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_briroren_analysis_libc_readSingleWave(JNIEnv *env, jclass cls, jlong p,
        jdoubleArray prr) {
    analysis_t *a = CTX(p);
    jsize n;
    if (a == NULL || a->wave == NULL || prr == NULL) return 0;
    n = (*env)->GetArrayLength(env, prr);
    if (n > a->wave_len) n = a->wave_len;
    (*env)->SetDoubleArrayRegion(env, prr, 0, n, a->wave);
    return n;
}

JNIEXPORT jint JNICALL Java_com_briroren_analysis_libc_getErrorCode(JNIEnv *env, jclass cls, jlong p) {
    return CTX(p) ? CTX(p)->err : ERR_NO_DATA;
}

JNIEXPORT jstring JNICALL Java_com_briroren_analysis_libc_getErrorStr(JNIEnv *env, jclass cls, jlong p) {
    return (*env)->NewStringUTF(env, error_text(CTX(p) ? CTX(p)->err : ERR_NO_DATA));
}

JNIEXPORT jint JNICALL Java_com_briroren_analysis_libc_getSingleWaveLen(JNIEnv *env, jclass cls, jlong p) {
    return CTX(p) && CTX(p)->err == ERR_NONE ? CTX(p)->wave_len : 0;
}

#define GETTER(jtype, name, expr) \
    JNIEXPORT jtype JNICALL Java_com_briroren_analysis_libc_##name(JNIEnv *env, jclass cls, jlong p) { \
        analysis_t *a = CTX(p); \
        return a ? (jtype) (expr) : 0; \
    }

GETTER(jdouble, getSDNN, a->sdnn)
GETTER(jdouble, getRMSSD, a->rmssd)
GETTER(jdouble, getpNN50, a->pnn50)
GETTER(jdouble, getTP, a->tp)
GETTER(jdouble, getVLF, a->vlf)
GETTER(jdouble, getLF, a->nlf)           /* normalised units, as DetectData's bands read them */
GETTER(jdouble, getHF, a->nhf)
GETTER(jdouble, getAVNN, a->avnn)
GETTER(jdouble, getLFHF, a->lfhf)
GETTER(jint, getnLF, a->nlf)
GETTER(jint, getnHF, a->nhf)
GETTER(jint, getRI, a->ri)
GETTER(jdouble, getT, a->t)
GETTER(jdouble, getSI, a->si)
GETTER(jint, getHR, a->hr)

JNIEXPORT void JNICALL Java_com_briroren_analysis_libc_release(JNIEnv *env, jclass cls, jlong p) {
    analysis_t *a = CTX(p);
    if (a == NULL) return;
    free(a->wave);
    free(a);
}
