/*
 * Observable flags for one upload and its animation, with each change notifying observers with no
 * argument. startUpload marks the upload running and the animation pending. uploadSuccess ends the
 * upload but leaves animationDone for uploadAnimationFinish to set, while uploadFail ends both at
 * once. The fields are public for direct reads.
 */
package com.prilavia.date.state;

import java.util.Observable;

public final class UploadState extends Observable {
    public boolean animationDone = true;
    public boolean uploadSucceeded = false;
    public boolean uploading = false;

    public UploadState() {
    }

    public final void startUpload() {
        uploadSucceeded = false;
        uploading = true;
        animationDone = false;
        setChanged();
        notifyObservers();
    }

    public final synchronized void uploadAnimationFinish() {
        animationDone = true;
        setChanged();
        notifyObservers();
    }

    public final synchronized void uploadFail() {
        uploadSucceeded = false;
        uploading = false;
        animationDone = true;
        setChanged();
        notifyObservers();
    }

    public final synchronized void uploadSuccess() {
        uploadSucceeded = true;
        uploading = false;
        setChanged();
        notifyObservers();
    }
}
