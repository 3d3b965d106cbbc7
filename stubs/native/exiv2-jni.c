/* Stand-in for the native library exiv2-jni behind com.evsario.photo.exiv2.fstopJNI: its rotateImage hands
 * the work to the Java helper fstopJNI.writeRotatedCopy (see stubs/com/evsario/photo/exiv2/fstopJNI.java).
 * Built by the pom with gcc into target/native/libexiv2-jni.so. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_evsario_photo_exiv2_fstopJNI_rotateImage(JNIEnv *env, jclass cls, jstring source,
                                                                         jstring destination, jint orientation)
{
    jmethodID method = (*env)->GetStaticMethodID(env, cls, "writeRotatedCopy", "(Ljava/lang/String;Ljava/lang/String;I)I");
    if (method == NULL)
        return -1;
    return (*env)->CallStaticIntMethod(env, cls, method, source, destination, orientation);
}
