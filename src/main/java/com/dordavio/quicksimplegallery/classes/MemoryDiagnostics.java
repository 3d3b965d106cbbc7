/*
 * Records memory and folder-scan state in static fields of Globals and mirrors it to Bugsnag, both
 * as global metadata attached to later reports and, through addToEvent, onto a single event. A
 * scan calls startFolderScan first. As it advances it calls setFolderScanUris, startCursor,
 * recordFolderScanProgress and recordFolderScanStage, and it ends with finishFolderScan. The
 * draw-item and trim-memory recorders are independent of the scan. Each push takes a fresh heap
 * snapshot first, and every Bugsnag call sits in a try that swallows any Throwable, so reporting
 * failures do not reach callers.
 */
package com.dordavio.quicksimplegallery.classes;

import android.os.SystemClock;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Event;
import com.dordavio.quicksimplegallery.Globals;

import java.util.HashMap;
import java.util.Map;

public final class MemoryDiagnostics {
	/**
	 * Progress is pushed to Bugsnag on the first item and on every 4096th. Example: items 1, 4096
	 * and 8192 push, while items 2 to 4095 only update the fields.
	 */
	private static final int PROGRESS_REPORT_INTERVAL = 4096;

	private MemoryDiagnostics() {
	}

	/**
	 * All counters are reset so that figures from an earlier scan do not appear in this scan's
	 * reports. elapsedRealtime is monotonic, so the elapsed time is unaffected by wall-clock
	 * changes.
	 */
	public static void startFolderScan(boolean pTargeted, boolean pPending) {
		Globals.mOomFolderScannerActive = true;
		Globals.mOomFolderScannerTargeted = pTargeted;
		Globals.mOomFolderScannerPending = pPending;
		Globals.mOomFolderScannerAttempt = 0;
		Globals.mOomFolderScannerProcessedItems = 0;
		Globals.mOomFolderScannerFolderCount = 0;
		Globals.mOomFolderScannerCursorPosition = 0;
		Globals.mOomFolderScannerCursorTotal = 0;
		Globals.mOomFolderScannerUriIndex = 0;
		Globals.mOomFolderScannerUriCount = 0;
		Globals.mOomFolderScannerStartedAtMillis = SystemClock.elapsedRealtime();
		// The counts from before the scan are captured here. If reading them throws, the old
		// counts from an earlier capture stay.
		try {
			Globals.mOomFolderScannerOldFolderCount = Globals.mFolderScannerData.getNumAllFolders();
			Globals.mOomFolderScannerOldImageCount = Globals.mFolderScannerData.getNumAllImages();
		} catch (Throwable ignored) {
		}
		recordFolderScanStage("starting");
	}

	public static void setFolderScanAttempt(int pAttempt) {
		Globals.mOomFolderScannerAttempt = pAttempt;
		updateGlobalMetadata();
	}

	public static void recordFolderScanPending(boolean pPending) {
		Globals.mOomFolderScannerPending = pPending;
		updateGlobalMetadata();
	}

	public static void recordDrawItemsState(boolean pRebuilding, int pVisibleImageCount, int pDrawItemCount) {
		Globals.mOomDrawItemsRebuilding = pRebuilding;
		Globals.mOomVisibleImageItemCount = pVisibleImageCount;
		Globals.mOomDrawItemCount = pDrawItemCount;
		updateGlobalMetadata();
	}

	/**
	 * Nothing is pushed here, so these values reach Bugsnag with the next metadata update or
	 * event.
	 */
	public static void setFolderScanUris(int pUriIndex, int pUriCount) {
		Globals.mOomFolderScannerUriIndex = pUriIndex;
		Globals.mOomFolderScannerUriCount = pUriCount;
	}

	/**
	 * The cursor position restarts at 0 for each new cursor.
	 */
	public static void startCursor(int pCursorTotal) {
		Globals.mOomFolderScannerCursorPosition = 0;
		Globals.mOomFolderScannerCursorTotal = pCursorTotal;
		updateGlobalMetadata();
	}

	public static void recordFolderScanProgress(int pProcessedItems, int pFolderCount, int pCursorPosition) {
		Globals.mOomFolderScannerProcessedItems = pProcessedItems;
		Globals.mOomFolderScannerFolderCount = pFolderCount;
		Globals.mOomFolderScannerCursorPosition = pCursorPosition;

		// The fields above are always stored, so events built by addToEvent still see the latest
		// progress between pushes.
		if (pProcessedItems == 1 || (pProcessedItems % PROGRESS_REPORT_INTERVAL) == 0) {
			updateGlobalMetadata();
		}
	}

	/**
	 * Besides pushing metadata, this leaves a STATE breadcrumb with the processed items, the
	 * folder count and the heap headroom, so the trail shows memory at each stage.
	 */
	public static void recordFolderScanStage(String pStage) {
		Globals.mOomFolderScannerStage = pStage;
		snapshotHeap();
		updateGlobalMetadata();

		try {
			Map<String, Object> metadata = new HashMap<>();
			metadata.put("processedItems", Globals.mOomFolderScannerProcessedItems);
			metadata.put("folderCount", Globals.mOomFolderScannerFolderCount);
			metadata.put("heapHeadroomBytes", Globals.mOomHeapHeadroomBytes);
			Bugsnag.leaveBreadcrumb("Folder scan: " + pStage, metadata, BreadcrumbType.STATE);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * On failure, a stage already set to "outOfMemory" is kept rather than overwritten with
	 * "failed". The stage push happens while active is still true, and the later push reports
	 * active and pending as false.
	 */
	public static void finishFolderScan(boolean pSuccess) {
		if (pSuccess) {
			recordFolderScanStage("finished");
		} else if (!"outOfMemory".equals(Globals.mOomFolderScannerStage)) {
			recordFolderScanStage("failed");
		}

		Globals.mOomFolderScannerActive = false;
		Globals.mOomFolderScannerPending = false;
		updateGlobalMetadata();
	}

	public static void recordTrimMemory(int pLevel) {
		Globals.mOomLastTrimMemoryLevel = pLevel;
		snapshotHeap();
		updateGlobalMetadata();
	}

	/**
	 * Copies the same sections as updateGlobalMetadata onto one event, with a fresh heap snapshot.
	 * Library counts are not refreshed here, so they date from the last global update. If any call
	 * throws, the event keeps only the metadata added before it.
	 */
	public static void addToEvent(Event pEvent) {
		try {
			snapshotHeap();
			pEvent.addMetadata("MemoryPressure", "heapUsedBytes", Globals.mOomHeapUsedBytes);
			pEvent.addMetadata("MemoryPressure", "heapHeadroomBytes", Globals.mOomHeapHeadroomBytes);
			pEvent.addMetadata("MemoryPressure", "lastTrimMemoryLevel", Globals.mOomLastTrimMemoryLevel);
			pEvent.addMetadata("MemoryPressure", "drawItemsRebuilding", Globals.mOomDrawItemsRebuilding);
			pEvent.addMetadata("MemoryPressure", "visibleImageItemCount", Globals.mOomVisibleImageItemCount);
			pEvent.addMetadata("MemoryPressure", "drawItemCount", Globals.mOomDrawItemCount);
			pEvent.addMetadata("Library", "totalImageCount", Globals.mOomLibraryImageCount);
			pEvent.addMetadata("Library", "totalFolderCount", Globals.mOomLibraryFolderCount);
			pEvent.addMetadata("Library", "imageCountIncludesVideos", true);
			pEvent.addMetadata("FolderScanner", "active", Globals.mOomFolderScannerActive);
			pEvent.addMetadata("FolderScanner", "targeted", Globals.mOomFolderScannerTargeted);
			pEvent.addMetadata("FolderScanner", "pending", Globals.mOomFolderScannerPending);
			pEvent.addMetadata("FolderScanner", "stage", Globals.mOomFolderScannerStage);
			pEvent.addMetadata("FolderScanner", "attempt", Globals.mOomFolderScannerAttempt);
			pEvent.addMetadata("FolderScanner", "processedItems", Globals.mOomFolderScannerProcessedItems);
			pEvent.addMetadata("FolderScanner", "folderCount", Globals.mOomFolderScannerFolderCount);
			pEvent.addMetadata("FolderScanner", "cursorPosition", Globals.mOomFolderScannerCursorPosition);
			pEvent.addMetadata("FolderScanner", "cursorTotal", Globals.mOomFolderScannerCursorTotal);
			pEvent.addMetadata("FolderScanner", "uriIndex", Globals.mOomFolderScannerUriIndex);
			pEvent.addMetadata("FolderScanner", "uriCount", Globals.mOomFolderScannerUriCount);
			pEvent.addMetadata("FolderScanner", "oldImageCount", Globals.mOomFolderScannerOldImageCount);
			pEvent.addMetadata("FolderScanner", "oldFolderCount", Globals.mOomFolderScannerOldFolderCount);
			pEvent.addMetadata("FolderScanner", "elapsedMillis", getFolderScanElapsedMillis());
			pEvent.addMetadata("ThumbnailCache", "cachedCount", Globals.mThumbnailsManager.getCachedThumbnailCount());
			pEvent.addMetadata("ThumbnailCache", "cachedBytes", Globals.mThumbnailsManager.getCachedThumbnailBytes());
			pEvent.addMetadata("ThumbnailCache", "pooledCount", Globals.mThumbnailsManager.getPooledThumbnailCount());
			pEvent.addMetadata("ThumbnailCache", "pooledBytes", Globals.mThumbnailsManager.getPooledThumbnailBytes());
			pEvent.addMetadata("AnimatedThumbnails", "loadedCount", AnimatedImageDrawableLoader.getLoadedDrawableCount());
			pEvent.addMetadata("AnimatedThumbnails", "loadingCount", AnimatedImageDrawableLoader.getLoadingDrawableCount());
			// Missing extended debug data is sent as an empty string.
			pEvent.addMetadata("User", "extendedDebugData", Globals.mExtendedDebugData != null ? Globals.mExtendedDebugData : "");
		} catch (Throwable ignored) {
		}
	}

	private static long getFolderScanElapsedMillis() {
		// A start time of 0 means no scan has started in this process yet, so 0 is reported
		// instead of the device uptime. max guards against a negative difference.
		if (Globals.mOomFolderScannerStartedAtMillis == 0) return 0;

		return Math.max(0, SystemClock.elapsedRealtime() - Globals.mOomFolderScannerStartedAtMillis);
	}

	/**
	 * Used is the allocated heap minus its free part, and headroom is how far usage can still grow
	 * before reaching maxMemory. Example: max 256 MB, total 200 MB and free 50 MB give used 150 MB
	 * and headroom 106 MB.
	 */
	private static void snapshotHeap() {
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long maxMemory = runtime.maxMemory();
		Globals.mOomHeapUsedBytes = totalMemory - freeMemory;
		Globals.mOomHeapHeadroomBytes = Math.max(0, maxMemory - Globals.mOomHeapUsedBytes);
	}

	/**
	 * The library counts are refreshed inside the try, so if reading them throws, none of the
	 * metadata below is pushed for this call.
	 */
	private static void updateGlobalMetadata() {
		try {
			snapshotHeap();
			refreshLibraryCounts();
			Bugsnag.addMetadata("MemoryPressure", "heapUsedBytes", Globals.mOomHeapUsedBytes);
			Bugsnag.addMetadata("MemoryPressure", "heapHeadroomBytes", Globals.mOomHeapHeadroomBytes);
			Bugsnag.addMetadata("MemoryPressure", "lastTrimMemoryLevel", Globals.mOomLastTrimMemoryLevel);
			Bugsnag.addMetadata("MemoryPressure", "drawItemsRebuilding", Globals.mOomDrawItemsRebuilding);
			Bugsnag.addMetadata("MemoryPressure", "visibleImageItemCount", Globals.mOomVisibleImageItemCount);
			Bugsnag.addMetadata("MemoryPressure", "drawItemCount", Globals.mOomDrawItemCount);
			Bugsnag.addMetadata("Library", "totalImageCount", Globals.mOomLibraryImageCount);
			Bugsnag.addMetadata("Library", "totalFolderCount", Globals.mOomLibraryFolderCount);
			Bugsnag.addMetadata("Library", "imageCountIncludesVideos", true);
			Bugsnag.addMetadata("ThumbnailCache", "cachedCount", Globals.mThumbnailsManager.getCachedThumbnailCount());
			Bugsnag.addMetadata("ThumbnailCache", "cachedBytes", Globals.mThumbnailsManager.getCachedThumbnailBytes());
			Bugsnag.addMetadata("ThumbnailCache", "pooledCount", Globals.mThumbnailsManager.getPooledThumbnailCount());
			Bugsnag.addMetadata("ThumbnailCache", "pooledBytes", Globals.mThumbnailsManager.getPooledThumbnailBytes());
			Bugsnag.addMetadata("AnimatedThumbnails", "loadedCount", AnimatedImageDrawableLoader.getLoadedDrawableCount());
			Bugsnag.addMetadata("AnimatedThumbnails", "loadingCount", AnimatedImageDrawableLoader.getLoadingDrawableCount());
			Bugsnag.addMetadata("FolderScanner", "active", Globals.mOomFolderScannerActive);
			Bugsnag.addMetadata("FolderScanner", "targeted", Globals.mOomFolderScannerTargeted);
			Bugsnag.addMetadata("FolderScanner", "pending", Globals.mOomFolderScannerPending);
			Bugsnag.addMetadata("FolderScanner", "stage", Globals.mOomFolderScannerStage);
			Bugsnag.addMetadata("FolderScanner", "attempt", Globals.mOomFolderScannerAttempt);
			Bugsnag.addMetadata("FolderScanner", "processedItems", Globals.mOomFolderScannerProcessedItems);
			Bugsnag.addMetadata("FolderScanner", "folderCount", Globals.mOomFolderScannerFolderCount);
			Bugsnag.addMetadata("FolderScanner", "cursorPosition", Globals.mOomFolderScannerCursorPosition);
			Bugsnag.addMetadata("FolderScanner", "cursorTotal", Globals.mOomFolderScannerCursorTotal);
			Bugsnag.addMetadata("FolderScanner", "uriIndex", Globals.mOomFolderScannerUriIndex);
			Bugsnag.addMetadata("FolderScanner", "uriCount", Globals.mOomFolderScannerUriCount);
			Bugsnag.addMetadata("FolderScanner", "oldImageCount", Globals.mOomFolderScannerOldImageCount);
			Bugsnag.addMetadata("FolderScanner", "oldFolderCount", Globals.mOomFolderScannerOldFolderCount);
			Bugsnag.addMetadata("FolderScanner", "elapsedMillis", getFolderScanElapsedMillis());
		} catch (Throwable ignored) {
		}
	}

	private static void refreshLibraryCounts() {
		Globals.mOomLibraryImageCount = Globals.mFolderScannerData.getNumAllImages();
		Globals.mOomLibraryFolderCount = Globals.mFolderScannerData.getNumAllFolders();
	}
}
