/*
 * Static bridge to a native library that is loaded once, when the class initialises. Each public
 * method passes its arguments, in the same order, to a private native method and returns that
 * method's result unchanged. A failed load is logged and swallowed, so class initialisation still
 * succeeds. In that case the failure surfaces later, as an UnsatisfiedLinkError, on the first
 * native call. BeautyLoader calls initNativeClass with the path of a data file it has just copied
 * to storage.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.util.Log;

public class BeautyJNI
{
    /**
     * Set to true only after loadLibrary returns normally; none of the wrappers below check it
     * before calling into native code.
     */
    protected static boolean libraryLoaded = false;

    static {
        try { 
            // On Android the name "people_det" maps to the shared object libpeople_det.so packaged
            // with the app.
            System.loadLibrary("people_det"); 
            libraryLoaded = true;
            Log.d("PeopleDet", "jniNativeClassInit success");
        } catch (UnsatisfiedLinkError e){
            // UnsatisfiedLinkError is an Error, not an Exception, so it has to be caught by name
            // for class initialisation to survive a missing library.
            Log.d("PeopleDet", "library not found!");
        }
    }
    
    /**
     * JNI binds each native method by its class, name and parameter types, so renaming, reordering
     * or retyping any parameter here breaks linkage unless the native side changes too.
     */
    private static native int[] jniFilterPixelsNN(int cc, int rr, Bitmap src, int dlft, int dtop, int dright, int dbottom, int step, int dx, int[] treeCornerVectorX, int[] treeCornerVectorY, float[] treeCornerZ, int unaltered_y, int[] STx, int[] STy);
    private static native int[] jniFilterPixelsNN2(int cc, int rr, Bitmap src, int dlft, int dtop, int dright, int dbottom, int step, int dx, int dx2, int dy, int[] bc, float[] bc2, int Delta_y, int[] STx, int[] STy);
    private static native int[] jniGetFaceRect();
    private static native int[] jniGetFaceLandmarks(int num);

    private static native void jniInpaint(Bitmap src, Bitmap mask, int radius);
    private static native void jniInpaintAll(Bitmap src, Bitmap mask, int radius);
    private static native void jniInpaintRegion(Bitmap src, int radius, int passes);

    private static native int jniFaceDetectInit(Bitmap src, String land_mark);
    private static native void jniColorBlendSoftLight(int[] base, int[] blend);

    private static native int[] jniGetEyeBallPosition(Bitmap src, int x, int y, int w, int h);
    private static native void jniRemoveBlob(Bitmap src, int outsize);
    private static native void jniNativeClassInit(String dat);
    private static native int[] jniApplyBilateralFilter(int[] orig_src, int w, int h, int r, int em);
    private static native void jniGenerateDetailMapArray(int[] orig_src, int[]mask);
    private static native void jniSlimFace(Bitmap src, float[] src_points, float[] face_range_box, int face_range_box_size, float cut_percent);

    /**
     * Returns whatever int array the native filter produces from the w by h pixel array; nothing
     * is checked on the Java side.
     */
    public static int[] applyBilateralFilter(int[] orig_src, int w, int h, int r, int em)
    {
        return jniApplyBilateralFilter(orig_src, w, h, r, em);
    }

    public static void generateDetailMapArray(int[] src, int[]mask)
    {
        jniGenerateDetailMapArray(src, mask);
    }

    public static void removeBlobs(Bitmap src, int outsize)
    {
        jniRemoveBlob(src, outsize);
    }

    public static int initFaceDetection(Bitmap src, String land_mark)
    {
        return jniFaceDetectInit(src, land_mark);
    }

    public static void inpaint(Bitmap src, Bitmap inpaintMask, int size)
    {
        jniInpaint(src, inpaintMask, size);
    }

    public static void inpaintAll(Bitmap src, Bitmap inpaintMask, int size)
    {
        jniInpaintAll(src, inpaintMask, size);
    }

    /**
     * Heals the disc of the given radius at the centre of src in place, then smooths it over the
     * given number of passes.
     */
    public static void inpaintRegion(Bitmap src, int radius, int passes)
    {
        jniInpaintRegion(src, radius, passes);
    }

    public static void colorBlendSoftLight(int[] base, int[] blend)
    { jniColorBlendSoftLight(base, blend); }

    /**
     * BeautyLoader calls this only after the assets are copied, passing the full path of sp1.dat.
     */
    public static void initNativeClass(String dat)
    { jniNativeClassInit(dat); }

    public static int[] getEyeBallPoint(Bitmap src, int x, int y, int w, int h)
    { return jniGetEyeBallPosition(src, x, y, w, h); }

    /**
     * Fifteen arguments are forwarded positionally, so any change to this signature must be
     * mirrored exactly in the private native declaration.
     */
    public static int[] filterPixelsNNJNI(int cc,int rr,Bitmap src,int dlft, int dtop, int dright, int dbottom, int step, int dx, int[] treeCornerVectorX, int[] treeCornerVectorY, float[] treeCornerZ, int unaltered_y, int[] STx, int[] STy)
    { return jniFilterPixelsNN(cc,rr,src, dlft, dtop, dright, dbottom, step, dx, treeCornerVectorX, treeCornerVectorY, treeCornerZ, unaltered_y, STx, STy); }

    public static int[] filterPixelsNNJNI2(int cc,int rr,Bitmap src,int dlft, int dtop, int dright, int dbottom, int step, int dx, int dx2, int dy, int[] bc, float[] bc2, int Delta_y, int[] STx, int[] STy)
    { return jniFilterPixelsNN2(cc,rr,src, dlft, dtop, dright, dbottom, step, dx, dx2, dy, bc, bc2, Delta_y, STx, STy); }

    public static int[] getFaceRect()
    { return jniGetFaceRect(); }

    public static int[] getFaceLandmarks(int num)
    { return jniGetFaceLandmarks(num); }

    public static void slimFace(Bitmap src, float[] src_points, float[] face_range_box, int face_range_box_size, float cut_percent)
    { jniSlimFace(src, src_points, face_range_box, face_range_box_size, cut_percent); }
}
