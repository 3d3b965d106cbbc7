/*
 * Groups one-line forwarders to Android platform and library calls in a stateless singleton, so
 * callers reach framework getters, setters and constructors through a single method each. Apart
 * from the empty method, each method returns or mutates exactly what its wrapped call does, and
 * the object needs no call order.
 */
package androidx.activity

import android.content.Intent

/**
 * Thin wrappers around platform and library calls, kept in one place.
 */
object ComponentDialogApi {
    fun noop() { /* intentionally empty */ }

    fun getBackInvokedDispatcher(dialog: ComponentDialog): android.window.OnBackInvokedDispatcher =
        dialog.getOnBackInvokedDispatcher()

    /**
     * Unchecked cast: an argument that is not an OnBackInvokedCallback throws ClassCastException
     * here rather than later at the dispatcher.
     */
    fun castToOnBackInvokedCallback(callback: Any): android.window.OnBackInvokedCallback =
        callback as android.window.OnBackInvokedCallback

    /**
     * Mutates the passed Configuration in place and returns nothing, so the caller keeps working
     * with its own instance.
     */
    fun setColorMode(config: android.content.res.Configuration, colorMode: Int) {
        config.colorMode = colorMode
    }
    fun setLayoutInDisplayCutoutMode(attrs: android.view.WindowManager.LayoutParams, value: Int) {
        attrs.layoutInDisplayCutoutMode = value
    }

    /**
     * Forwards all six arguments in the same order to the layout's own
     * saveAttributeDataForStyleable.
     */
    fun saveStyleableAttributeData(layout: androidx.coordinatorlayout.widget.CoordinatorLayout, context: android.content.Context, attrs: IntArray, attributeSet: android.util.AttributeSet, array: android.content.res.TypedArray, defStyleAttr: Int, defStyleRes: Int) {
        layout.saveAttributeDataForStyleable(context, attrs, attributeSet, array, defStyleAttr, defStyleRes)
    }

    fun newNotificationChannel(id: String, name: CharSequence, importance: Int): android.app.NotificationChannel {
        return android.app.NotificationChannel(id, name, importance)
    }

    fun newJobWorkItem(intent: Intent): android.app.job.JobWorkItem {
        return android.app.job.JobWorkItem(intent)
    }

    /**
     * Returns an unbuilt builder; the caller still sets fields and calls build.
     */
    fun newShortcutInfoBuilder(context: android.content.Context, id: String): android.content.pm.ShortcutInfo.Builder {
        return android.content.pm.ShortcutInfo.Builder(context, id)
    }

    fun newMediaSession(context: android.content.Context, tag: String, sessionInfo: android.os.Bundle?): android.media.session.MediaSession{
        return android.media.session.MediaSession(context, tag, sessionInfo)
    }

    /**
     * Only constructs the exception; the caller decides whether to throw it.
     */
    fun newUninitializedPropertyMapException(): android.view.inspector.InspectionCompanion.UninitializedPropertyMapException {
        return android.view.inspector.InspectionCompanion.UninitializedPropertyMapException()
    }
}
