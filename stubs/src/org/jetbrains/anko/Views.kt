// Stand-in for Anko's view properties (org.jetbrains.anko, Anko is not served): set a view's
// background or an ImageView's image from a resource id. A view keeps no resource id, so there is
// nothing to read back: the getters throw.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource can only be set")
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)
