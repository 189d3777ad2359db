package com.mibelor.multiaid;

/**
 * The binder that DownloadService hands to the screens bound to it.
 */
public interface IDownloadService {
}
