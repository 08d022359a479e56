/*
 * Makes an android Matrix transferable through a Parcel or Java serialization by storing its nine
 * values as one float array and restoring them with setValues. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.seltafen.beautycamera.tiltshift;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MyMatrix extends Matrix implements Parcelable, Serializable {
	private static final long serialVersionUID = 834616781988144445L;
	public static final Parcelable.Creator<MyMatrix> CREATOR = new MyMatrixCreator();

	public MyMatrix(Matrix source) {
		super(source);
	}

	/**
	 * Reads exactly the nine floats that writeToParcel writes, so both sides must keep the same
	 * count and order.
	 */
	public MyMatrix(Parcel in) {
		float[] values = new float[9];
		in.readFloatArray(values);
		super.setValues(values);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		in.defaultReadObject();
		// The value array is read after the default fields, matching the order writeObject uses.
		super.setValues((float[]) in.readObject());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {

		out.defaultWriteObject();

		float[] values = new float[9];
		super.getValues(values);
		out.writeObject(values);
	}

	/**
	 * Compares all nine values with exact float equality, so any NaN entry makes it false, and a
	 * null other throws.
	 */
	public boolean compare(MyMatrix other) {

		float[] values1 = new float[9];
		float[] values2 = new float[9];
		this.getValues(values1);
		other.getValues(values2);

		for (int i = 0; i < 9; i++) {
			if (values1[i] != values2[i]) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		float[] values = new float[9];
		super.getValues(values);
		dest.writeFloatArray(values);
	}

	static class MyMatrixCreator implements Parcelable.Creator<MyMatrix> {
		@Override
		public MyMatrix createFromParcel(Parcel source) {

			return new MyMatrix(source);
		}

		@Override
		public MyMatrix[] newArray(int size) {

			return new MyMatrix[size];
		}
	}

}
