/*
 * libfilter: the native filters of net.velridor.decoblend2.CFilter.
 * Each function works in place on width x height ARGB_8888 ints (0xAARRGGBB); alpha is kept,
 * colour channels are clamped to 0..255. Second arrays (cover / src) are only read.
 * The key is taken as CFilter passes it.
 */
#include <jni.h>
#include <stdlib.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)
#define LUMA(r, g, b) (((r) * 299 + (g) * 587 + (b) * 114) / 1000)

static int clamp(double v) {
	if (v <= 0) return 0;
	if (v >= 255) return 255;
	return (int) (v + 0.5);
}

static jint argb(jint a, int r, int g, int b) {
	return (jint) (((unsigned) a << 24) | (r << 16) | (g << 8) | b);
}

static jint *get(JNIEnv *env, jintArray a) {
	return (*env)->GetIntArrayElements(env, a, NULL);
}

static void put(JNIEnv *env, jintArray a, jint *p) {
	(*env)->ReleaseIntArrayElements(env, a, p, 0);
}

static void drop(JNIEnv *env, jintArray a, jint *p) {
	(*env)->ReleaseIntArrayElements(env, a, p, JNI_ABORT);
}

/* Box blur of the colour channels, run `passes` times (two or more come close to a gaussian). */
static void boxBlur(jint *p, int w, int h, int r, int passes) {
	int n = 2 * r + 1, x, y, k, i;
	jint *tmp = malloc(sizeof(jint) * w * h);
	if (tmp == NULL) return;
	for (; passes > 0; passes--) {
		for (y = 0; y < h; y++) {
			jint *row = p + y * w;
			int sr = 0, sg = 0, sb = 0;
			for (k = -r; k <= r; k++) {
				i = k < 0 ? 0 : (k >= w ? w - 1 : k);
				sr += R(row[i]); sg += G(row[i]); sb += B(row[i]);
			}
			for (x = 0; x < w; x++) {
				int in = x + r + 1, out = x - r;
				tmp[y * w + x] = argb(0, sr / n, sg / n, sb / n);
				in = in >= w ? w - 1 : in;
				out = out < 0 ? 0 : out;
				sr += R(row[in]) - R(row[out]);
				sg += G(row[in]) - G(row[out]);
				sb += B(row[in]) - B(row[out]);
			}
		}
		for (x = 0; x < w; x++) {
			int sr = 0, sg = 0, sb = 0;
			for (k = -r; k <= r; k++) {
				i = (k < 0 ? 0 : (k >= h ? h - 1 : k)) * w + x;
				sr += R(tmp[i]); sg += G(tmp[i]); sb += B(tmp[i]);
			}
			for (y = 0; y < h; y++) {
				int in = y + r + 1, out = y - r;
				p[y * w + x] = argb(A(p[y * w + x]), sr / n, sg / n, sb / n);
				in = (in >= h ? h - 1 : in) * w + x;
				out = (out < 0 ? 0 : out) * w + x;
				sr += R(tmp[in]) - R(tmp[out]);
				sg += G(tmp[in]) - G(tmp[out]);
				sb += B(tmp[in]) - B(tmp[out]);
			}
		}
	}
	free(tmp);
}

/* Mixes each colour with its luma: 0 gray, 1 unchanged, above 1 more vivid. */
static void saturate(jint *p, int n, double s) {
	int i;
	for (i = 0; i < n; i++) {
		int r = R(p[i]), g = G(p[i]), b = B(p[i]);
		double l = LUMA(r, g, b);
		p[i] = argb(A(p[i]), clamp(l + (r - l) * s), clamp(l + (g - l) * s), clamp(l + (b - l) * s));
	}
}

/* Maps each colour channel through the same 256-entry table. */
static void applyLut(jint *p, int n, const int *lut) {
	int i;
	for (i = 0; i < n; i++)
		p[i] = argb(A(p[i]), lut[R(p[i])], lut[G(p[i])], lut[B(p[i])]);
}

static int isqrt(int v) {
	int r = 0, bit = 1 << 30;
	while (bit > v) bit >>= 2;
	while (bit) {
		if (v >= r + bit) { v -= r + bit; r = (r >> 1) + bit; }
		else r >>= 1;
		bit >>= 2;
	}
	return r;
}

#define MULTIPLY 0
#define OVERLAY 1
#define SOFTLIGHT 2

static int blendOne(int mode, int a, int b) {
	double fa = a / 255.0, fb = b / 255.0;
	switch (mode) {
	case MULTIPLY:
		return clamp(a * fb);
	case OVERLAY:
		return a < 128 ? clamp(2 * a * fb) : clamp(255 - 2 * (255 - a) * (1 - fb));
	default: /* soft light (pegtop) */
		return clamp(255 * ((1 - 2 * fb) * fa * fa + 2 * fb * fa));
	}
}

/* pixels is the base layer, cover the layer on top; cover's alpha is its opacity. */
static void blend(JNIEnv *env, jintArray pixels, jint w, jint h, jintArray cover, int mode) {
	jint *p = get(env, pixels), *c = get(env, cover);
	int i, n = w * h;
	for (i = 0; i < n; i++) {
		int ca = A(c[i]), r = R(p[i]), g = G(p[i]), b = B(p[i]);
		int br = blendOne(mode, r, R(c[i])), bg = blendOne(mode, g, G(c[i])), bb = blendOne(mode, b, B(c[i]));
		p[i] = argb(A(p[i]), r + (br - r) * ca / 255, g + (bg - g) * ca / 255, b + (bb - b) * ca / 255);
	}
	drop(env, cover, c);
	put(env, pixels, p);
}

/* Scales red, green and blue by 1 + the given value each. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_adjust(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble red, jdouble green, jdouble blue, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++)
		p[i] = argb(A(p[i]), clamp(R(p[i]) * (1 + red)), clamp(G(p[i]) * (1 + green)), clamp(B(p[i]) * (1 + blue)));
	put(env, pixels, p);
}

/* Schlick's bias curve t / ((1/b - 2)(1 - t) + 1) with b = value / 2: 1 keeps the tones,
 * below 1 darkens the mid tones, above 1 lightens them. Black and white stay. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_bias(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble value, jstring key) {
	jint *p = get(env, pixels);
	int lut[256], i, n = width * height;
	double k = 2.0 / value - 2;
	for (i = 0; i < 256; i++) {
		double t = i / 255.0;
		lut[i] = clamp(255 * t / (k * (1 - t) + 1));
	}
	applyLut(p, n, lut);
	put(env, pixels, p);
}

/* Two tones: luma from 128 up gives white, below gives black. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_blackwhite(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++) {
		int v = LUMA(R(p[i]), G(p[i]), B(p[i])) >= 128 ? 255 : 0;
		p[i] = argb(A(p[i]), v, v, v);
	}
	put(env, pixels, p);
}

/* Soft blur of pixels (two box passes, radius by image size); src is left as it is. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_blur(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray src, jstring key) {
	jint *p = get(env, pixels);
	int r = (width < height ? width : height) / 100;
	boxBlur(p, width, height, r < 1 ? 1 : r, 2);
	put(env, pixels, p);
}

/* Adds brightness (-255..255) to each colour channel. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_brightness(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble brightness, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++)
		p[i] = argb(A(p[i]), clamp(R(p[i]) + brightness), clamp(G(p[i]) + brightness), clamp(B(p[i]) + brightness));
	put(env, pixels, p);
}

/* Scales each channel's distance from mid grey (128): above 1 more contrast, below 1 less. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_contrast(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble contrast, jstring key) {
	jint *p = get(env, pixels);
	int lut[256], i, n = width * height;
	for (i = 0; i < 256; i++)
		lut[i] = clamp((i - 128) * contrast + 128);
	applyLut(p, n, lut);
	put(env, pixels, p);
}

/* Miniature look: src (the picture) stays sharp in a band across the middle and is blurred more
 * towards top and bottom; then colours are made more vivid. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_diorama(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray src, jstring key) {
	jint *p = get(env, pixels), *s = get(env, src);
	int x, y, n = width * height, r = (width < height ? width : height) / 60;
	jint *b = malloc(sizeof(jint) * n);
	if (b != NULL) {
		for (x = 0; x < n; x++) b[x] = s[x];
		boxBlur(b, width, height, r < 1 ? 1 : r, 2);
		for (y = 0; y < height; y++) {
			/* 0 in the middle fifth of the height, 1 from the outer fifths outwards */
			double d = height > 1 ? 2.0 * (y > (height - 1) / 2.0 ? y - (height - 1) / 2.0 : (height - 1) / 2.0 - y) / (height - 1) : 0;
			double t = (d - 0.2) / 0.4;
			t = t < 0 ? 0 : (t > 1 ? 1 : t);
			for (x = 0; x < width; x++) {
				int i = y * width + x;
				p[i] = argb(A(p[i]), clamp(R(s[i]) + (R(b[i]) - R(s[i])) * t),
						clamp(G(s[i]) + (G(b[i]) - G(s[i])) * t), clamp(B(s[i]) + (B(b[i]) - B(s[i])) * t));
			}
		}
		free(b);
		saturate(p, n, 1.4);
	}
	drop(env, src, s);
	put(env, pixels, p);
}

/* Luma (0.299 R + 0.587 G + 0.114 B) in all three channels. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_grayScale(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++) {
		int v = LUMA(R(p[i]), G(p[i]), B(p[i]));
		p[i] = argb(A(p[i]), v, v, v);
	}
	put(env, pixels, p);
}

/* Scales one channel (mode 1 red, 2 green, 3 blue) by param. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_modifyRGB(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jint mode, jdouble param, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++) {
		int r = R(p[i]), g = G(p[i]), b = B(p[i]);
		if (mode == 1) r = clamp(r * param);
		else if (mode == 2) g = clamp(g * param);
		else if (mode == 3) b = clamp(b * param);
		p[i] = argb(A(p[i]), r, g, b);
	}
	put(env, pixels, p);
}

/* Multiply blend: pixels * cover / 255. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_multiply(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray cover, jstring key) {
	blend(env, pixels, width, height, cover, MULTIPLY);
}

/* Overlay blend: multiply in the base's darks, screen in its lights. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_overlay(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray cover, jstring key) {
	blend(env, pixels, width, height, cover, OVERLAY);
}

/* Quantises each channel to param levels (2..256) spread evenly over 0..255. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_posterize(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble param, jstring key) {
	jint *p = get(env, pixels);
	int lut[256], i, n = width * height, levels = param < 2 ? 2 : (param > 256 ? 256 : (int) param);
	for (i = 0; i < 256; i++)
		lut[i] = clamp((double) ((i * (levels - 1) + 127) / 255) * 255 / (levels - 1));
	applyLut(p, n, lut);
	put(env, pixels, p);
}

/* Mixes with the luma: 0 gray, 1 unchanged, above 1 more vivid. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_saturation(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jdouble saturation, jstring key) {
	jint *p = get(env, pixels);
	saturate(p, width * height, saturation);
	put(env, pixels, p);
}

/* Sepia tone matrix. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_sepia(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++) {
		int r = R(p[i]), g = G(p[i]), b = B(p[i]);
		p[i] = argb(A(p[i]), clamp(0.393 * r + 0.769 * g + 0.189 * b),
				clamp(0.349 * r + 0.686 * g + 0.168 * b), clamp(0.272 * r + 0.534 * g + 0.131 * b));
	}
	put(env, pixels, p);
}

/* Soft light blend: the cover lightens where light, darkens where dark, gently. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_softLight(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray cover, jstring key) {
	blend(env, pixels, width, height, cover, SOFTLIGHT);
}

/* Edge lines: the Sobel gradient magnitude of the cover's luma darkens pixels
 * (c * (255 - magnitude) / 255), so the cover's edges are drawn dark over the picture. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_sobel(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jintArray cover, jstring key) {
	jint *p = get(env, pixels), *c = get(env, cover);
	int x, y, n = width * height;
	int *l = malloc(sizeof(int) * n);
	if (l != NULL) {
		for (x = 0; x < n; x++) l[x] = LUMA(R(c[x]), G(c[x]), B(c[x]));
		for (y = 0; y < height; y++) {
			int u = (y > 0 ? y - 1 : y) * width, m = y * width, d = (y < height - 1 ? y + 1 : y) * width;
			for (x = 0; x < width; x++) {
				int xl = x > 0 ? x - 1 : x, xr = x < width - 1 ? x + 1 : x, i = m + x;
				int gx = l[u + xr] + 2 * l[m + xr] + l[d + xr] - l[u + xl] - 2 * l[m + xl] - l[d + xl];
				int gy = l[d + xl] + 2 * l[d + x] + l[d + xr] - l[u + xl] - 2 * l[u + x] - l[u + xr];
				int k = 255 - clamp(isqrt(gx * gx + gy * gy));
				p[i] = argb(A(p[i]), R(p[i]) * k / 255, G(p[i]) * k / 255, B(p[i]) * k / 255);
			}
		}
		free(l);
	}
	drop(env, cover, c);
	put(env, pixels, p);
}

/* Maps each channel from 0..255 onto min..max of its own. */
JNIEXPORT void JNICALL Java_net_velridor_decoblend2_CFilter_tint(JNIEnv *env, jclass cls, jintArray pixels,
		jint width, jint height, jint rMin, jint gMin, jint bMin, jint rMax, jint gMax, jint bMax, jstring key) {
	jint *p = get(env, pixels);
	int i, n = width * height;
	for (i = 0; i < n; i++)
		p[i] = argb(A(p[i]), clamp(rMin + R(p[i]) * (rMax - rMin) / 255.0),
				clamp(gMin + G(p[i]) * (gMax - gMin) / 255.0), clamp(bMin + B(p[i]) * (bMax - bMin) / 255.0));
	put(env, pixels, p);
}
