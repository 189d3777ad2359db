/*
 * Callbacks for loading a resource of type R, where only success must be handled and the start and
 * failure hooks do nothing by default.
 */
package target

import android.graphics.drawable.Drawable

abstract class Target<R> {
    abstract fun onResourceReady(resource: R)
    open fun onLoadStarted(placeholder: Drawable?) {}
    open fun onLoadFailed(errorDrawable: Drawable?) {}
}
