package com.dordavio.quicksimplegallery.classes;

/**
 * Checked error of the app's own file and image operations, kept apart from plain I/O errors.
 */
public class GalleryAppException extends Exception {
}
