/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame;

/**
 * Access to the framework's shared objects.
 */
public final class Core {

    private static final KJBitmap kjBitmap = new KJBitmap();

    private Core() {
    }

    /** the one image loader */
    public static KJBitmap getKJBitmap() {
        return kjBitmap;
    }
}
