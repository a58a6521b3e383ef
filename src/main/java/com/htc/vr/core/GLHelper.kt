/*
 * Builds GL resources for rendering. Float vertex data is copied into direct native-order buffers,
 * and shader sources are compiled and linked into a program id. loadProgram calls loadShader for
 * each stage and checkError after each program call, so a failing step surfaces at once as a
 * RuntimeException.
 */
package com.htc.vr.core

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLU
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * GL helpers shared by the renderers. Like all GL calls, they need a current GL context.
 */
object GLHelper {
    /**
     * A direct buffer in native byte order holding a copy of data, positioned at 0.
     */
    fun createDirectBuffer(data: FloatArray): FloatBuffer {
        // Four bytes per float, so 12 floats take 48 bytes. Android's GLES bindings take only
        // direct buffers, and native order keeps the floats readable by native code.
        return ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(data)
            // put left the position at the end; resetting it to 0 lets GL read from the first
            // float.
            position(0)
        }
    }

    /**
     * Two triangles covering rect, in the vertex order of TextureRenderer.DEFAULT_POSITIONS:
     * (left, top), (left, bottom), (right, top), (left, bottom), (right, bottom), (right, top).
     */
    fun createDirectBuffer(rect: RectF): FloatBuffer {
        // Six vertices of two floats, 12 values. For example, RectF(0, 0, 1, 1) gives 0,0 0,1 1,0
        // 0,1 1,1 1,0.
        return createDirectBuffer(floatArrayOf(
                rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top,
                rect.left, rect.bottom, rect.right, rect.bottom, rect.right, rect.top
        ))
    }

    /**
     * Compiles both shaders and links them into a new program. Throws RuntimeException with the
     * info log when compiling or linking fails.
     */
    fun loadProgram(vertexShaderSource: String, fragmentShaderSource: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource)

        val program = GLES20.glCreateProgram()
        checkError()
        GLES20.glAttachShader(program, vertexShader)
        checkError()
        GLES20.glAttachShader(program, fragmentShader)
        checkError()
        GLES20.glLinkProgram(program)
        // checkError sees only errors raised by the calls themselves. A failed link is not a GL
        // error; it shows up in GL_LINK_STATUS below.
        checkError()

        // The program keeps what it needs; the shaders are freed once it is deleted.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)

        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // The info log is read before glDeleteProgram, since deleting the program frees its log.
        if (status[0] != GLES20.GL_TRUE) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("GL link error: $log")
        }

        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        // checkError turns a GL error from glCreateShader, such as an invalid type, into an
        // exception before the source is set.
        val shader = GLES20.glCreateShader(type)
        checkError()
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)

        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // Log first, then delete, then throw, so a failed compile returns no shader id.
        if (status[0] != GLES20.GL_TRUE) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("GL compile error: $log")
        }

        return shader
    }

    /**
     * Throws only when glGetError reports something other than GL_NO_ERROR. Reading the error also
     * clears it.
     */
    fun checkError() {
        val gl_error = GLES20.glGetError()
        if (gl_error != GLES20.GL_NO_ERROR) {
            throw RuntimeException(String.format("GL error: %s", GLU.gluErrorString(gl_error)))
        }
    }
}
