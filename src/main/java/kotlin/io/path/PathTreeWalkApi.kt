/*
 * Holds stateless forwarders: a cast to an audio routing listener, factories for two java.nio.file
 * exceptions, and a setter marking an app bar as a keyboard navigation cluster.
 */
package kotlin.io.path

import java.nio.file.FileSystemException
import java.nio.file.FileSystemLoopException

object PathTreeWalkApi {
    fun noop() { /* intentionally empty */ }

    fun emptyStub() { /* intentionally empty */ }

    /**
     * Unchecked cast; a non-listener argument throws ClassCastException.
     */
    fun castToRoutingChangedListener(callback: Any): android.media.AudioRouting.OnRoutingChangedListener {
        return callback as android.media.AudioRouting.OnRoutingChangedListener
    }

    fun newFileSystemLoopException(file: String): FileSystemLoopException {
        return FileSystemLoopException(file)
    }
    fun newFileSystemException(file: String): FileSystemException {
        return FileSystemException(file)
    }
    fun setAppBarKeyboardCluster(appBar: com.google.android.material.appbar.AppBarLayout, isCluster: Boolean) {
        appBar.setKeyboardNavigationCluster(isCluster)
    }
}
