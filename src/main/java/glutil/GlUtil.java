package glutil;

import static android.opengl.GLES20.*;

import java.nio.FloatBuffer;

/**
 * GLES20 helpers: programs, buffer objects, textures.
 */
public abstract class GlUtil {

    /** Compiles and links the two shaders; returns 0 when either step fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            glDeleteShader(vertexShader);
            glDeleteShader(fragmentShader);
            return 0;
        }
        int program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);
        glDeleteShader(vertexShader);
        glDeleteShader(fragmentShader);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createBuffer(int target, FloatBuffer data, int usage) {
        int[] ids = new int[1];
        glGenBuffers(1, ids, 0);
        glBindBuffer(target, ids[0]);
        glBufferData(target, data.capacity() * Float.BYTES, data, usage);
        glBindBuffer(target, 0);
        return ids[0];
    }

    public static void deleteBuffer(int bufferId) {
        glDeleteBuffers(1, new int[]{bufferId}, 0);
    }

    public static int createTexture(int target, int textureUnit, int filter) {
        int[] ids = new int[1];
        glActiveTexture(textureUnit);
        glGenTextures(1, ids, 0);
        glBindTexture(target, ids[0]);
        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
