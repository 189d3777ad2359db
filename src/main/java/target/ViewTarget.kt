/*
 * Callbacks for loading a resource of type R tied to a View, where subclasses must handle both
 * success and failure, while load start does nothing by default.
 */
package target

import android.graphics.drawable.Drawable
import android.view.View

abstract class ViewTarget<R>(val view: View) {

    abstract fun onResourceReady(resource: R)

    open fun onLoadStarted(placeholder: Drawable?) {}

    abstract fun onLoadFailed(errorDrawable: Drawable?)
}
