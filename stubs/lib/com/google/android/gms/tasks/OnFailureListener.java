/** Stand-in for Play services' task failure listener (not served). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
