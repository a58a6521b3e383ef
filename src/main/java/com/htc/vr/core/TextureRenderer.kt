/*
 * Draws a texture onto a quad built from two triangles, which covers the full viewport by default.
 * The target passed at construction picks the shader: the external OES target needs
 * samplerExternalOES, and any other value uses sampler2D. initialize compiles that program and
 * caches its locations, render binds the given texture on unit 0 and draws, and terminate deletes
 * the program. Vertex and texture-coordinate buffers can be replaced on the instance or passed for
 * a single call.
 */
package com.htc.vr.core

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.FloatBuffer

class TextureRenderer(private val mTarget: Int = GLES20.GL_TEXTURE_2D) {
    companion object {
        /**
         * The triangles are (-1,1),(-1,-1),(1,1) and (-1,-1),(1,-1),(1,1), which together form the
         * full-screen quad. The read-only view stops callers from writing into these shared
         * defaults.
         */
        val DEFAULT_POSITIONS: FloatBuffer = GLHelper.createDirectBuffer(floatArrayOf(
                -1f, 1f, -1f, -1f, 1f, 1f,
                -1f, -1f, 1f, -1f, 1f, 1f
        )).asReadOnlyBuffer()
        /**
         * Each pair goes with the position at the same index, so the top-left corner (-1,1)
         * samples (0,1) and the bottom-right corner (1,-1) samples (1,0).
         */
        val DEFAULT_TEXCOORDINATES: FloatBuffer = GLHelper.createDirectBuffer(floatArrayOf(
                0f, 1f, 0f, 0f, 1f, 1f,
                0f, 0f, 1f, 0f, 1f, 1f
        )).asReadOnlyBuffer()
    }

    var initialized = false
        private set

    private var mProgram = 0
    private var aPosition = 0
    private var aTexCoordinate = 0
    private var uTexture = 0

    /**
     * Any replacement must hold at least 12 floats, which is 6 vertices of 2 components, because
     * render always draws 6 vertices.
     */
    var positionBuffer = DEFAULT_POSITIONS
    var texCoordinatesBuffer = DEFAULT_TEXCOORDINATES

    fun initialize() {
        check(!initialized)
        initialized = true

        // Both vertex shaders are the same. The external variant adds the extension directive
        // because samplerExternalOES cannot compile without it.
        mProgram = if (mTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) GLHelper.loadProgram("""
            attribute vec2 aPosition;              
            attribute vec2 aTexCoordinate;         
            varying vec2 vTexCoordinate;           
            void main() {                          
              vTexCoordinate = aTexCoordinate;     
              gl_Position = vec4(aPosition, 0, 1); 
            }
            """.trimIndent(), """
            #extension GL_OES_EGL_image_external : require        
            precision mediump float;                              
            uniform samplerExternalOES uTexture;                  
            varying vec2 vTexCoordinate;                          
            void main() {                                         
              gl_FragColor = texture2D(uTexture, vTexCoordinate); 
            }
            """.trimIndent()) else GLHelper.loadProgram("""
            attribute vec2 aPosition;              
            attribute vec2 aTexCoordinate;         
            varying vec2 vTexCoordinate;           
            void main() {                          
              vTexCoordinate = aTexCoordinate;     
              gl_Position = vec4(aPosition, 0, 1); 
            }
            """.trimIndent(), """
            precision mediump float;                              
            uniform sampler2D uTexture;                           
            varying vec2 vTexCoordinate;                          
            void main() {                                         
              gl_FragColor = texture2D(uTexture, vTexCoordinate); 
            }
            """.trimIndent())

        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition").also { GLHelper.checkError() }
        aTexCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexCoordinate").also { GLHelper.checkError() }
        uTexture = GLES20.glGetUniformLocation(mProgram, "uTexture").also { GLHelper.checkError() }
    }

    fun terminate() {
        check(initialized)
        initialized = false

        GLES20.glDeleteProgram(mProgram)
        GLHelper.checkError()
        mProgram = 0
    }

    /**
     * Kotlin evaluates the default arguments at each call, so reassigning positionBuffer or
     * texCoordinatesBuffer changes later draws without reinitialising.
     */
    fun render(textureID: Int, position: FloatBuffer = positionBuffer, texCoords: FloatBuffer = texCoordinatesBuffer) {
        check(initialized)

        GLES20.glUseProgram(mProgram)
        GLHelper.checkError()
        GLES20.glEnableVertexAttribArray(aPosition)
        GLHelper.checkError()
        GLES20.glEnableVertexAttribArray(aTexCoordinate)
        GLHelper.checkError()
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, position)
        GLHelper.checkError()
        GLES20.glVertexAttribPointer(aTexCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        GLHelper.checkError()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLHelper.checkError()
        GLES20.glBindTexture(mTarget, textureID)
        GLHelper.checkError()
        // The sampler is set to 0 to match the GL_TEXTURE0 unit activated above. Changing one
        // without the other samples the wrong unit.
        GLES20.glUniform1i(uTexture, 0)
        GLHelper.checkError()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
        GLHelper.checkError()
        // Unbinding the texture, disabling both attributes and releasing the program restores the
        // previous state, in the reverse order of setup.
        GLES20.glBindTexture(mTarget, 0)
        GLHelper.checkError()
        GLES20.glDisableVertexAttribArray(aTexCoordinate)
        GLHelper.checkError()
        GLES20.glDisableVertexAttribArray(aPosition)
        GLHelper.checkError()
        GLES20.glUseProgram(0)
        GLHelper.checkError()
    }
}
