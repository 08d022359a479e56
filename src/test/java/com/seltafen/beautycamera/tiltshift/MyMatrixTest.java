/*
 * Sends a MyMatrix with nine distinct values, perspective terms included, through a Parcel and
 * through Java serialization, and checks that compare accepts each copy. It also checks that
 * compare rejects a changed last value and that a NaN entry makes a matrix unequal even to itself.
 */
package com.seltafen.beautycamera.tiltshift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyMatrixTest {

    @Test
    public void survivesParcelAndSerializationAndCompareTellsValuesApart() throws Exception {
        MyMatrix matrix = matrix(1.5f, -2f, 3f, 0.25f, 4f, -5f, 0.001f, 0.002f, 1f);

        Parcel parcel = Parcel.obtain();
        matrix.writeToParcel(parcel, 0);
        // Writing left the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        assertTrue(matrix.compare(MyMatrix.CREATOR.createFromParcel(parcel)));
        parcel.recycle();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(matrix);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertTrue(matrix.compare((MyMatrix) in.readObject()));
        }

        assertFalse(matrix.compare(matrix(1.5f, -2f, 3f, 0.25f, 4f, -5f, 0.001f, 0.002f, 2f)));
        MyMatrix nan = matrix(Float.NaN, 0, 0, 0, 1, 0, 0, 0, 1);
        // Consistent with float equality, where NaN never equals NaN, compare rejects a matrix
        // with a NaN entry even against itself.
        assertFalse(nan.compare(nan));
    }

    private static MyMatrix matrix(float... values) {
        Matrix m = new Matrix();
        m.setValues(values);
        return new MyMatrix(m);
    }
}
