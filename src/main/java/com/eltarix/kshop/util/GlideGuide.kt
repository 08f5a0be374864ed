/*
 * Marks the app's Glide module so Glide generates its API with defaults.
 */
package com.eltarix.kshop.util

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideGuide : AppGlideModule()
