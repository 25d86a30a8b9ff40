// Stand-in for the metaio SDK Rotation: a 3x3 rotation matrix, made from Euler angles (radians, about x, y, z) or from a sensor.
package com.metaio.sdk.jni;

public class Rotation {
    private final float[] matrix;

    public Rotation(float x, float y, float z) {
        double cx = Math.cos(x), sx = Math.sin(x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
        double[] r = {cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx};
        matrix = new float[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = (float) r[i];
        }
    }

    public Rotation(float[] rowMajorMatrix) {
        matrix = rowMajorMatrix.clone();
    }

    public void getRotationMatrix(float[] m) {
        System.arraycopy(matrix, 0, m, 0, 9);
    }
}
