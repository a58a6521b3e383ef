/*
 * Clears the target to blue and draws one cyan triangle covering the whole viewport, using a
 * minimal GLES 2.0 program. initialize compiles the program and looks up its attribute and uniform
 * locations, render uses them, and terminate deletes the program. render and terminate throw
 * unless initialize ran first, and all three must run with the same GL context current.
 */
package com.htc.vr.core

import android.opengl.GLES20

/**
 * The points (-1,-1), (-1,3) and (3,-1) form a triangle whose long edge x+y=2 passes through
 * (1,1), so one 3-vertex draw covers the whole -1..1 clip square.
 */
private val VERTICES = GLHelper.createDirectBuffer(floatArrayOf(-1f, -1f, -1f, 3f, 3f, -1f))

internal class SimpleTriangleRenderer {
    var initialized = false
        private set

    private var mProgram = 0
    private var aPosition = 0
    private var uColor = 0

    fun initialize() {
        check(!initialized)
        initialized = true

        mProgram = GLHelper.loadProgram(
            """
            attribute vec2 aPosition;              
            void main(){                           
              gl_Position = vec4(aPosition, 0, 1); 
            }
        """.trimIndent(),
            """
            precision mediump float; 
            uniform vec4 uColor;     
            void main(){             
              gl_FragColor = uColor; 
            }
        """.trimIndent()
        )

        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition").also { GLHelper.checkError() }
        uColor = GLES20.glGetUniformLocation(mProgram, "uColor").also { GLHelper.checkError() }
    }

    fun terminate() {
        check(initialized)
        initialized = false

        GLES20.glDeleteProgram(mProgram)
        GLHelper.checkError()
        mProgram = 0
    }

    fun render() {
        check(initialized)

        GLES20.glClearColor(0f, 0f, 1f, 1f)
        GLHelper.checkError()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLHelper.checkError()

        GLES20.glUseProgram(mProgram)
        GLHelper.checkError()
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, VERTICES)
        GLHelper.checkError()
        GLES20.glEnableVertexAttribArray(aPosition)
        GLHelper.checkError()
        // Uniform colour (0,1,1,1) is opaque cyan.
        GLES20.glUniform4f(uColor, 0f, 1f, 1f, 1f)
        GLHelper.checkError()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3)
        GLHelper.checkError()
        // Disabling the attribute and unbinding the program leaves GL state as it was, so other
        // renderers sharing the context are unaffected.
        GLES20.glDisableVertexAttribArray(aPosition)
        GLHelper.checkError()
        GLES20.glUseProgram(0)
        GLHelper.checkError()
    }
}
