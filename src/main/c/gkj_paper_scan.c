/*
 * 原生库 gkj_paper_scan：LosslessImageOptimizer.optimizeNative 的实现。
 * Re-encodes a JPEG without decoding it: the DCT coefficients are copied as they are and only the
 * Huffman tables are rebuilt (optimize_coding), so the pixels stay the same and the file shrinks.
 * The APPn and COM markers of the source are written back. Errors from libjpeg jump back here
 * through a setjmp error manager instead of exiting the process.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <string.h>
#include <jpeglib.h>

struct error_jump {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
};

static void error_exit(j_common_ptr cinfo) {
    longjmp(((struct error_jump *) cinfo->err)->jump, 1);
}

/* Warnings are not printed; a corrupt stream that libjpeg can still read is re-encoded as read. */
static void output_message(j_common_ptr cinfo) {
    (void) cinfo;
}

/* The source's saved markers, but for the JFIF APP0 and Adobe APP14 that libjpeg writes itself. */
static void write_markers(j_decompress_ptr src, j_compress_ptr dst) {
    jpeg_saved_marker_ptr m;
    for (m = src->marker_list; m != NULL; m = m->next) {
        if (dst->write_JFIF_header && m->marker == JPEG_APP0 && m->data_length >= 5
                && memcmp(m->data, "JFIF", 5) == 0) continue;
        if (dst->write_Adobe_marker && m->marker == JPEG_APP0 + 14 && m->data_length >= 5
                && memcmp(m->data, "Adobe", 5) == 0) continue;
        jpeg_write_marker(dst, m->marker, m->data, m->data_length);
    }
}

/* Returns 1 when output_path holds the re-encoded input_path; else 0, and no output is left behind. */
static int optimize(const char *input_path, const char *output_path) {
    struct jpeg_decompress_struct src;
    struct jpeg_compress_struct dst;
    struct error_jump err;
    FILE *volatile in = NULL;
    FILE *volatile out = NULL;
    volatile int ok = 0;

    /* One error manager for both: an error on either side jumps back to the setjmp below. */
    src.err = dst.err = jpeg_std_error(&err.pub);
    err.pub.error_exit = error_exit;
    err.pub.output_message = output_message;
    jpeg_create_decompress(&src);
    jpeg_create_compress(&dst);
    if (setjmp(err.jump) == 0) {
        int i;
        jvirt_barray_ptr *coefficients;
        if ((in = fopen(input_path, "rb")) == NULL) goto done;
        jpeg_stdio_src(&src, in);
        jpeg_save_markers(&src, JPEG_COM, 0xFFFF);
        for (i = 0; i < 16; i++) jpeg_save_markers(&src, JPEG_APP0 + i, 0xFFFF);
        jpeg_read_header(&src, TRUE);
        coefficients = jpeg_read_coefficients(&src);
        /* The output is opened only once the input has been read as a JPEG. */
        if ((out = fopen(output_path, "wb")) == NULL) goto done;
        jpeg_copy_critical_parameters(&src, &dst);
        dst.optimize_coding = TRUE;
        /* A JFIF header only where the source had one, so nothing is added to the file. */
        dst.write_JFIF_header = src.saw_JFIF_marker;
        jpeg_stdio_dest(&dst, out);
        jpeg_write_coefficients(&dst, coefficients);
        write_markers(&src, &dst);
        jpeg_finish_compress(&dst);
        jpeg_finish_decompress(&src);
        ok = 1;
    }
done:
    jpeg_destroy_compress(&dst);
    jpeg_destroy_decompress(&src);
    if (in != NULL) fclose(in);
    if (out != NULL && fclose(out) != 0) ok = 0;
    if (out != NULL && !ok) remove(output_path);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_v20262972_uch_LosslessImageOptimizer_optimizeNative(
        JNIEnv *env, jobject self, jstring input_path, jstring output_path) {
    const char *input;
    const char *output;
    int ok = 0;
    (void) self;
    if (input_path == NULL || output_path == NULL) return JNI_FALSE;
    input = (*env)->GetStringUTFChars(env, input_path, NULL);
    output = (*env)->GetStringUTFChars(env, output_path, NULL);
    if (input != NULL && output != NULL) ok = optimize(input, output);
    if (input != NULL) (*env)->ReleaseStringUTFChars(env, input_path, input);
    if (output != NULL) (*env)->ReleaseStringUTFChars(env, output_path, output);
    return ok ? JNI_TRUE : JNI_FALSE;
}
