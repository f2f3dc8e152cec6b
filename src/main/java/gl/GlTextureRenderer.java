package gl;

import static android.opengl.GLES20.*;

import android.opengl.GLES11Ext;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture onto the whole current surface. Subclasses supply the GL program.
 */
public abstract class GlTextureRenderer {
    private static final float[] FULL_RECTANGLE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] FULL_RECTANGLE_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\n"
            + "void main() {\n  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 vTextureCoord;\n"
            + "uniform %s sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

    protected final int textureTarget;
    protected int programId;
    protected int positionLocation;
    protected int texCoordLocation;
    protected int textureLocation;
    protected int mvpMatrixLocation;
    protected int texMatrixLocation;
    protected final float[] mvpMatrix = new float[16];
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer texCoordBuffer;
    protected final int vertexCount;

    /**
     * @param isOes draws an external (OES) texture, e.g. a SurfaceTexture's, else a 2D texture
     * @param sharingContext the context shares its objects with another one
     */
    protected GlTextureRenderer(boolean isOes, float[] vertices, float[] texCoords, boolean sharingContext) {
        textureTarget = isOes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D;
        vertexBuffer = toBuffer(vertices);
        texCoordBuffer = toBuffer(texCoords);
        vertexCount = vertices.length / 2;
        Matrix.setIdentityM(mvpMatrix, 0);
        String fragmentShader = isOes
                ? "#extension GL_OES_EGL_image_external : require\n" + String.format(FRAGMENT_SHADER, "samplerExternalOES")
                : String.format(FRAGMENT_SHADER, "sampler2D");
        programId = createProgram(VERTEX_SHADER, fragmentShader);
        initLocations();
    }

    /** The full-surface renderer of an external texture (isOes); only that one exists. */
    public static GlTextureRenderer create(boolean isOes, boolean sharingContext) {
        return new TextureShaderProgram(FULL_RECTANGLE, FULL_RECTANGLE_TEX, sharingContext);
    }

    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /** GL_TEXTURE3 gives 3. */
    protected int textureUnitIndex(int glTextureUnit) {
        return glTextureUnit - GL_TEXTURE0;
    }

    public int createTexture(int textureUnit) {
        return createTextureObject(textureUnit);
    }

    public void draw(int textureUnit, int textureId, float[] texMatrix, int offset) {
        useProgram();
        setTexMatrix(texMatrix, offset);
        bindInputTexture(textureUnit, textureId);
        drawQuad();
        unbindTextures();
    }

    public void release() {
        if (programId >= 0) deleteProgram(programId);
        programId = -1;
    }

    protected abstract void bindInputTexture(int textureUnit, int textureId);

    protected abstract void unbindTextures();

    public abstract void useProgram();

    protected abstract void initLocations();

    protected abstract void setMvpMatrix(float[] mvpMatrix, int offset);

    protected abstract void setTexMatrix(float[] texMatrix, int offset);

    protected abstract int createProgram(String vertexShader, String fragmentShader);

    protected abstract void deleteProgram(int programId);

    protected abstract boolean isProgramValid(int programId);

    protected abstract void drawQuad();

    public abstract int createTextureObject(int textureUnit);
}
