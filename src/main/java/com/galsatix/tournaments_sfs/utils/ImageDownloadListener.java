package com.galsatix.tournaments_sfs.utils;

/** Hears the end of an {@link ImageDownloader#download} (called on the downloading thread). */
public interface ImageDownloadListener {
    void onCompleted(boolean status);
}
