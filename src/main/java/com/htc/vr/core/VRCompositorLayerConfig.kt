/*
 * Holds per-eye lists of render targets, each pairing a target rectangle with a texture rectangle,
 * and moves them to and from an Android Bundle. Companion presets give target rects in a -1..1
 * space with top 1 and bottom -1, and texture rects in a 0..1 space. from builds an instance by
 * reflection and fills only the two target-list fields from nested bundles through toRenderTargets
 * and toRenderTarget. toBundle hands the encoding to BundleHelper.
 */
package com.htc.vr.core

import android.graphics.RectF
import android.os.Bundle

data class VRCompositorLayerConfig(var leftEyeTargets: MutableList<RenderTarget> = mutableListOf(),
                                   var rightEyeTargets: MutableList<RenderTarget> = mutableListOf()) {
    companion object {
        fun getTargetRectFullScreen(): RectF {
            return RectF(-1f, 1f, 1f, -1f)
        }
        fun getTargetRectLeftHalf(): RectF {
            return RectF(-1f, 1f, 0f, -1f)
        }

        fun getTargetRectRightHalf(): RectF {
            return RectF(0f, 1f, 1f, -1f)
        }

        fun getTextureRectFullScreen(): RectF {
            return RectF(0f, 0f, 1f, 1f)
        }

        fun getTextureRectLeftHalf(): RectF {
            return RectF(0f, 0f, 0.5f, 1f)
        }

        fun getTextureRectRightHalf(): RectF {
            return RectF(0.5f, 0f, 1f, 1f)
        }

        /**
         * Side-by-side stereo: each eye covers the whole target while sampling one half of the
         * texture, so the left eye reads u from 0 to 0.5.
         */
        fun getRenderTargetLeftEye(): RenderTarget {
            return RenderTarget(targetRect = getTargetRectFullScreen(), textureRect = getTextureRectLeftHalf())
        }

        fun getRenderTargetRightEye(): RenderTarget {
            return RenderTarget(targetRect = getTargetRectFullScreen(), textureRect = getTextureRectRightHalf())
        }

        /**
         * A null bundle yields empty lists. Keys other than the two list names are skipped, as are
         * values that are neither a list nor an array, so those fields keep their empty defaults.
         */
        fun from(bundle: Bundle?): VRCompositorLayerConfig {
            if (bundle == null) {
                return VRCompositorLayerConfig()
            }
            // Each bundle key names a field of the new instance
            val clazz = VRCompositorLayerConfig::class.java
            // The no-argument constructor used here exists because every constructor parameter has
            // a default.
            val config = clazz.newInstance()
            for (key in bundle.keySet()) {
                if (key != "leftEyeTargets" && key != "rightEyeTargets") {
                    continue
                }
                val value = bundle.get(key)
                if (value !is List<*> && value !is Array<*>) {
                    continue
                }
                val field = clazz.getDeclaredField(key)
                field.isAccessible = true
                field.set(config, toRenderTargets(value))
            }
            return config
        }

        // Converts a list or array of bundles into render targets
        private fun toRenderTargets(value: Any?): List<RenderTarget> {
            return when (value) {
                is List<*> -> value.filterIsInstance<Bundle>().map { item -> toRenderTarget(item) }
                is Array<*> -> value.filterIsInstance<Bundle>().map { item -> toRenderTarget(item) }
                else -> throw RuntimeException("unsupported type: $value")
            }
        }

        private fun toRenderTarget(item: Any?): RenderTarget {
            val itemBundle = item as Bundle
            val clazz = RenderTarget::class.java
            val target = clazz.newInstance()
            // A key that is missing or does not hold a RectF leaves that rect at its full-screen
            // default from RenderTarget.
            for (key in itemBundle.keySet()) {
                if (key != "targetRect" && key != "textureRect") {
                    continue
                }
                val value = itemBundle.get(key)
                if (value !is RectF) {
                    continue
                }
                val field = clazz.getDeclaredField(key)
                field.isAccessible = true
                field.set(target, value)
            }
            return target
        }
    }

    data class RenderTarget(var targetRect: RectF = getTargetRectFullScreen(),
                            var textureRect: RectF = getTextureRectFullScreen())

    fun toBundle(): Bundle {
        /**
         * The callback swaps each target list for BundleHelper.toBundles of that list; any other
         * key keeps its value.
         */
        return BundleHelper.toBundle(this, { key: String, value: Any? ->
            if (key == "leftEyeTargets") {
                BundleHelper.toBundles(leftEyeTargets)
            } else if (key == "rightEyeTargets") {
                BundleHelper.toBundles(rightEyeTargets)
            } else {
                value
            }
        })
    }
}
