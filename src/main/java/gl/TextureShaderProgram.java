/*
 * Supplies the GLES 2.0 calls behind the overridden hooks of GlTextureRenderer for a program with
 * one sampled texture: it looks up attribute and uniform locations, uploads the quad's vertex and
 * texture coordinates into two buffer objects once, binds the input texture, and draws the quad as
 * a triangle strip. The buffer ids are shared between setupVertexBuffers and deleteProgram, which
 * resets them so the next setup uploads again.
 */
package gl;

import static android.opengl.GLES20.*;

import glutil.GlUtil;

import java.nio.Buffer;

class TextureShaderProgram extends GlTextureRenderer {

    /**
     * Reused output slot for glGetProgramiv, so validation allocates nothing.
     */
    private final int[] validateStatus = new int[1];

    private int vertexBufferId;
    private int texCoordBufferId;

    TextureShaderProgram(float[] vertexData, float[] textureData, boolean sharingContext) {
        super(true, vertexData, textureData, sharingContext);
    }

    @Override
    protected void bindInputTexture(int textureUnit, int textureId) {
        glActiveTexture(textureUnit);
        glBindTexture(textureTarget, textureId);
        // The sampler uniform takes a unit number, not the GL_TEXTUREn constant passed to
        // glActiveTexture, hence the conversion.
        glUniform1i(textureLocation, textureUnitIndex(textureUnit));
    }

    @Override
    protected void unbindTextures() {
        glBindTexture(textureTarget, 0);
        glUseProgram(0);
    }

    @Override
    public void useProgram() {
        glUseProgram(programId);
    }

    @Override
    protected void initLocations() {
        // The program must be current first, since glUniformMatrix4fv writes to whichever program
        // is in use.
        glUseProgram(programId);

        positionLocation = glGetAttribLocation(programId, "aPosition");
        texCoordLocation = glGetAttribLocation(programId, "aTextureCoord");
        textureLocation = glGetUniformLocation(programId, "sTexture");
        mvpMatrixLocation = glGetUniformLocation(programId, "uMVPMatrix");
        texMatrixLocation = glGetUniformLocation(programId, "uTexMatrix");

        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(texMatrixLocation, 1, false, mvpMatrix, 0);

        setupVertexBuffers();
    }

    @Override
    protected void setMvpMatrix(float[] mvpMatrix, int offset) {
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, offset);
    }

    @Override
    protected void setTexMatrix(float[] texMatrix, int offset) {
        glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, offset);
    }

    @Override
    protected int createProgram(String vertexShader, String fragmentShader) {
        return GlUtil.createProgram(vertexShader, fragmentShader);
    }

    @Override
    protected void deleteProgram(int programId) {
        if (vertexBufferId > 0) {
            GlUtil.deleteBuffer(vertexBufferId);
            vertexBufferId = 0;
        }
        if (texCoordBufferId > 0) {
            GlUtil.deleteBuffer(texCoordBufferId);
            texCoordBufferId = 0;
        }
        glDeleteProgram(programId);
    }


    @Override
    protected boolean isProgramValid(int programId) {
        boolean success = false;
        // Ids of 0 or less skip the GL calls and count as invalid.
        if (programId > 0) {
            glValidateProgram(programId);
            glGetProgramiv(programId, GL_VALIDATE_STATUS, validateStatus, 0);
            success = validateStatus[0] == GL_TRUE;
        }
        return success;
    }

    protected void setupVertexBuffers() {
        // A buffer is created only while its id is 0 or less; clear() resets the position to 0 so
        // the whole buffer is uploaded.
        if (vertexBufferId <= 0) {
            ((Buffer) vertexBuffer).clear();
            vertexBufferId = GlUtil.createBuffer(GL_ARRAY_BUFFER, vertexBuffer, GL_STATIC_DRAW);
        }
        if (texCoordBufferId <= 0) {
            ((Buffer) texCoordBuffer).clear();
            texCoordBufferId = GlUtil.createBuffer(GL_ARRAY_BUFFER, texCoordBuffer, GL_STATIC_DRAW);
        }

        // glVertexAttribPointer reads from the buffer bound at call time, so each bind must come
        // first; 2 floats per vertex, tightly packed, from offset 0.
        glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT,
                false, 0, 0);
        glEnableVertexAttribArray(positionLocation);

        glBindBuffer(GL_ARRAY_BUFFER, texCoordBufferId);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT,
                false, 0, 0);
        glEnableVertexAttribArray(texCoordLocation);
    }

    @Override
    protected void drawQuad() {
        // For example, four vertices make a strip of two triangles covering the quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    @Override
    public int createTextureObject(int textureUnit) {
        return GlUtil.createTexture(textureTarget, textureUnit, GL_NEAREST);
    }
}
