package com.elvalia.beautylib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.seltafen.beautycamera.R;
import com.elvalia.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Editing screen for face retouching. The AsyncTasks below share the activity's dialogs and the
 * BeautyView canvases, and each finishes by calling applyFilter() and invalidate() on the UI
 * thread.
 */
public class BeautyActivity extends AppCompatActivity {
	public BeautyView beautyView;
	ImageView applyButton;
	ImageView applyColorButton;
	ImageView cancelButton;
	ImageView cancelColorButton;
	ImageView acneOverlayView;
	ImageView baseButton;
	ImageView brightenButton;
	ImageView lipIcon;
	ImageView baseIcon;
	ImageView brightenIcon;
	TextView enlargeLabel;
	ImageView blushStyle1Button;
	ImageView blushStyle2Button;
	ImageView blushStyle4Button;
	ImageView enlargeButton;
	View beautyContainer;
	int baseColorIndex;
	int blushColorIndex;
	int eyeColorIndex;
	int blushStyleIndex;
	int activeIndex;
	ProgressDialog loadingDialog;
	TextView mouthLabel;
	ViewFlipper viewFlipper;
	int selectedToolIndex;
	View bottomPanel3;
	EffectFragment effectFragment;
	int[] faceLandmarks;
	MyRecyclerViewAdapter recyclerViewAdapter;
	Switch mouthSwitch;
	View compareView;
	ProgressDialog saveDialog;
	ProgressDialog processingDialog;
	ProgressDialog progressDialog;
	TextView titleText;
	SeekBar eyeSeekBar;
	boolean initializing = true;
	boolean mouthOpen = true;
	boolean eyeBagApplied = false;
	int selectedTabIndex = 0;
	int previousTabIndex = 0;
	boolean baseApplied = false;

	/**
	 * Recolours both irises. Each run starts from acneSourceBitmap, so picking a new colour
	 * replaces the previous tint instead of stacking on it.
	 */
	public class EyeColorTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public EyeColorTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0F, 0.0F, (Paint)null);
			if(beautyView.lensMaskPixels != null) {
				// Tints the lens mask in place with the palette entry chosen in
				// EyeColorSelectListener, so eyeColorIndex must be a valid index into
				// colorPaletteEyeColor.
				BeautyHelper.eyeColorBlendMultiply(beautyView.lensMaskPixels, BeautyHelper.colorPaletteEyeColor[eyeColorIndex]);
				beautyView.lensMaskBitmap.setPixels(beautyView.lensMaskPixels, 0, beautyView.lensMaskBitmap.getWidth(), 0, 0, beautyView.lensMaskBitmap.getWidth(), beautyView.lensMaskBitmap.getHeight());
				// Every early return below still reaches onPostExecute, so the view is refreshed
				// and the dialog closed even when a bitmap is missing or recycled.
				if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled()) {
					return null;
				} else {
					beautyView.canvas = new Canvas(beautyView.lensBitmap);

					Paint overlayPaint = new Paint();
					overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
					if(beautyView.lensMaskBitmap != null && !beautyView.lensMaskBitmap.isRecycled()) {
						beautyView.canvas.drawBitmap(beautyView.lensMaskBitmap, 0.0F, 0.0F, (Paint)null);
					} else {
						return null;
					}

					if(beautyView.leftEyeBitmap == null || beautyView.leftEyeBitmap.isRecycled()) {
						return null;
					}

					// Left eye: copy the region, clear everything outside the eye outline, then tint with the lens
					Canvas leftEyeCanvas = new Canvas(beautyView.leftEyeBitmap);
					Rect leftEyeSrc = beautyView.enlargeRect;
					Rect leftEyeDst = new Rect();
					leftEyeDst.set(0, 0, beautyView.enlargeRect.width(), beautyView.enlargeRect.height());
					leftEyeCanvas.drawBitmap(beautyView.acneSourceBitmap, leftEyeSrc, leftEyeDst, (Paint)null);
					if(beautyView.eyeLandmarks != null && beautyView.eyeLandmarks.size() != 0) {
						beautyView.brightenLeftPath = BeautyHelper.drawPath(beautyView.eyeLandmarks);
						// The landmark path is in full-image coordinates, and leftEyeBitmap holds
						// only the enlargeRect region, so the path is shifted by the rect's
						// top-left corner.
						beautyView.brightenLeftPath.offset((float)(-beautyView.enlargeRect.left), (float)(-beautyView.enlargeRect.top));
						// With an inverse fill, the CLEAR paint erases everything outside the eye
						// outline, leaving only the eye pixels opaque.
						beautyView.brightenLeftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						Paint clearPaint = new Paint();
						clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						leftEyeCanvas.drawPath(beautyView.brightenLeftPath, clearPaint);
					} else {
						return null;
					}

					Paint srcInPaint = new Paint();
					// SRC_IN keeps lens pixels only where eye pixels survived the clear, so the
					// lens cannot spill onto lids or skin.
					srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled()) {
						return null;
					}

					if(beautyView.lastTouch == null) {
						return null;
					}

					// Centres the lens on the touch point in local coordinates; integer division
					// halves landmarkScale. Example: x 300, scale 40, rect left 250 gives 300 - 20
					// - 250 = 30.
					leftEyeCanvas.drawBitmap(beautyView.lensBitmap, (float)(beautyView.lastTouch.x - BeautyActivity.this.beautyView.landmarkScale / 2 - beautyView.enlargeRect.left), (float)(beautyView.lastTouch.y - BeautyActivity.this.beautyView.landmarkScale / 2 - beautyView.enlargeRect.top), srcInPaint);
					beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0F, 0.0F, (Paint)null);
					Paint blendPaint = new Paint();
					// Opacity grows with smoothLevel, e.g. a level of 20 gives alpha 100 out of
					// 255. The slight blur softens the edge of the pasted eye.
					blendPaint.setAlpha(beautyView.smoothLevel * 5);
					blendPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
					if(beautyView.leftEyeBitmap == null || beautyView.leftEyeBitmap.isRecycled()) {
						return null;
					}

					beautyView.originalCanvas.drawBitmap(beautyView.leftEyeBitmap, (float)beautyView.enlargeRect.left, (float)beautyView.enlargeRect.top, blendPaint);
					if(beautyView.baseBitmap == null || beautyView.baseBitmap.isRecycled()) {
						return null;
					}

					// Right eye: same steps as the left one
					Canvas rightEyeCanvas = new Canvas(beautyView.baseBitmap);
					// The right eye uses eyeRightRect, baseBitmap and rightEyeBall in place of
					// enlargeRect, leftEyeBitmap and lastTouch.
					Rect rightEyeSrc = beautyView.eyeRightRect;
					Rect rightEyeDst = new Rect();
					rightEyeDst.set(0, 0, beautyView.eyeRightRect.width(), beautyView.eyeRightRect.height());
					rightEyeCanvas.drawBitmap(beautyView.acneSourceBitmap, rightEyeSrc, rightEyeDst, (Paint)null);
					if(beautyView.eyeLandmarksRight != null && beautyView.eyeLandmarksRight.size() != 0) {
						beautyView.brightenRightPath = BeautyHelper.drawPath(beautyView.eyeLandmarksRight);
						beautyView.brightenRightPath.offset((float)(-beautyView.eyeRightRect.left), (float)(-beautyView.eyeRightRect.top));
						beautyView.brightenRightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						Paint rightClearPaint = new Paint();
						rightClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						rightEyeCanvas.drawPath(beautyView.brightenRightPath, rightClearPaint);
					} else {
						return null;
					}

					Paint rightSrcInPaint = new Paint();
					rightSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					if(beautyView.lensBitmap == null || beautyView.lensBitmap.isRecycled() || beautyView.rightEyeBall == null) {
						return null;
					}

					rightEyeCanvas.drawBitmap(beautyView.lensBitmap, (float)(beautyView.rightEyeBall.x - BeautyActivity.this.beautyView.landmarkScale / 2 - beautyView.eyeRightRect.left), (float)(beautyView.rightEyeBall.y - BeautyActivity.this.beautyView.landmarkScale / 2 - beautyView.eyeRightRect.top), rightSrcInPaint);
					if(beautyView.baseBitmap != null && !beautyView.baseBitmap.isRecycled()) {
						beautyView.originalCanvas.drawBitmap(beautyView.baseBitmap, (float)beautyView.eyeRightRect.left, (float)beautyView.eyeRightRect.top, blendPaint);
					} else {
						return null;
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class EnlargeEyeTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public EnlargeEyeTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		protected Void doInBackground(Void... voidArr) {
			// Restores the untouched image first so the enlarge strength is applied once, not on
			// top of an earlier result.
			this.beautyView.originalCanvas.drawBitmap(this.beautyView.acneSourceBitmap, 0.0f, 0.0f, null);
			// An empty bounds rect skips that side, so one eye can be processed while the other is
			// left alone.
			if (!beautyView.enlargeEyeBounds.isEmpty()) {
				BeautyHelper.enlargeEyes(this.beautyView.originalCanvas, this.beautyView.originalBitmap, this.beautyView.eyeLandmarks, this.beautyView.enlargeEyeBounds, this.beautyView.smoothLevel, this.beautyView.bitmapPaint);
			}
			if (!beautyView.chinRect.isEmpty()) {
				// The second pass uses eyeLandmarksRight with chinRect as its bounds.
				BeautyHelper.enlargeEyes(this.beautyView.originalCanvas, this.beautyView.originalBitmap, this.beautyView.eyeLandmarksRight, this.beautyView.chinRect, this.beautyView.smoothLevel, this.beautyView.bitmapPaint);
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class DarkCircleTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public DarkCircleTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voidArr) {
			// Starts from the source image, so repeated runs at new strengths do not accumulate.
			this.beautyView.originalCanvas.drawBitmap(this.beautyView.acneSourceBitmap, 0.0f, 0.0f, null);
			Bitmap darkCircleBitmap = BeautyHelper.removeDarkCircles(this.beautyView.darkCircleCanvas, this.beautyView.darkCircleLeftBitmap, this.beautyView.darkCircleLeftPath, this.beautyView.brightenPaint, this.beautyView.acneFramePaint, this.beautyView.smoothLevel);
			if (darkCircleBitmap == null || darkCircleBitmap.isRecycled()) {
				return null;
			}
			// Each corrected patch is drawn back at the top-left of its own region:
			// darkCircleLeftRect for the first and teethBounds2 for the second.
			this.beautyView.originalCanvas.drawBitmap(darkCircleBitmap, (float) this.beautyView.darkCircleLeftRect.left, (float) this.beautyView.darkCircleLeftRect.top, null);
			Bitmap bitmap = BeautyHelper.removeDarkCircles(this.beautyView.darkCircleCanvas, this.beautyView.darkCircleBitmap, this.beautyView.darkCirclePath, this.beautyView.brightenPaint, this.beautyView.acneFramePaint, this.beautyView.smoothLevel);
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			}
			this.beautyView.originalCanvas.drawBitmap(bitmap, (float) this.beautyView.teethBounds2.left, (float) this.beautyView.teethBounds2.top, null);
			// Only the second patch is recycled here.
			bitmap.recycle();
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Smooths the face region with a bilateral filter and writes the smoothed and
	 * detail bitmaps to temporary files so they can be released from memory.
	 */
	public class SmoothTask extends AsyncTask<Void, Void, Void> {
		private long mapSize;
		BeautyView beautyView;
		Bitmap sourceBitmap;
		String tag;

		public SmoothTask(BeautyView beautyView, Bitmap bitmap, String tag) {
			this.beautyView = beautyView;
			this.sourceBitmap = bitmap;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			// Marks smoothing as in progress until onPostExecute resets it.
			eyeBagApplied = true;
		}

		protected Void doInBackground(Void... voidArr) {
			System.out.println(this.tag + " in");
			// A null or zero-sized faceRect skips all work. The pixel buffer holds width*height
			// ints, so both sides must be non-zero.
			if (this.beautyView.faceRect != null) {
				if (this.beautyView.faceRect.width() != 0) {
					if (this.beautyView.faceRect.height() != 0) {
						int width2 = this.beautyView.faceRect.width();
						int height2 = this.beautyView.faceRect.height();
						int[] iArr = new int[(width2 * height2)];
						// A source wider than the face is read at the face offset. Otherwise it is
						// taken to be the face crop already and is read from its origin.
						if (this.sourceBitmap.getWidth() > width2) {
							this.sourceBitmap.getPixels(iArr, 0, width2, this.beautyView.faceRect.left, this.beautyView.faceRect.top, width2, height2);
						} else {
							this.sourceBitmap.getPixels(iArr, 0, width2, 0, 0, width2, height2);
						}
						if (!isCancelled()) {
							System.out.println("basladi");
							int[] applyBilateralFilter = BeautyJNI.applyBilateralFilter(iArr, width2, height2, 3, 4);
							System.out.println("bitti");
							this.beautyView.brightenBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
							this.beautyView.eyeBagBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
							if (this.beautyView.brightenBitmap == null) return null;
							if (this.beautyView.brightenBitmap.isRecycled()) return null;
							this.beautyView.brightenBitmap.setPixels(applyBilateralFilter, 0, width2, 0, 0, width2, height2);
							// After this call iArr is the detail layer stored in eyeBagBitmap, and
							// applyBilateralFilter is the smoothed layer.
							BeautyJNI.generateDetailMapArray(iArr, applyBilateralFilter);
							if (this.beautyView.eyeBagBitmap == null) return null;
							if (this.beautyView.eyeBagBitmap.isRecycled()) return null;
							this.beautyView.eyeBagBitmap.setPixels(iArr, 0, width2, 0, 0, width2, height2);
							try {
								File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
								// An existing temp file is deleted and recreated, so it starts
								// empty before being mapped.
								if (file.exists()) {
									file.delete();
									file.createNewFile();
								}
								FileChannel channel = new RandomAccessFile(file, "rw").getChannel();

								// RGB_565 uses 2 bytes per pixel. A 400-pixel-wide face gives at
								// least 800 row bytes, so 500 rows map 400,000 bytes. Mapping
								// READ_WRITE past the end grows the file to that size.
								mapSize = (long) this.beautyView.brightenBitmap.getRowBytes() * height2;
								this.beautyView.brightenBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, mapSize));

								// Recycled right after the copy to free memory. The pixels come
								// back through getSkinBitmapFromBuffer().
								this.beautyView.brightenBitmap.recycle();
								File file2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
								if (file2.exists()) {
									file2.delete();
									file2.createNewFile();
								}
								RandomAccessFile randomAccessFile = new RandomAccessFile(file2, "rw");
								channel = randomAccessFile.getChannel();
								this.beautyView.eyeBagBitmap.copyPixelsToBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, (long) (this.beautyView.eyeBagBitmap.getRowBytes() * height2)));
								this.beautyView.eyeBagBitmap.recycle();
								channel.close();
								randomAccessFile.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.out.println(this.tag + " out");
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			// A cancelled task leaves the view untouched and the loading dialog open.
			if (!isCancelled()) {
				// The smoothed skin is loaded from the temp files only when baseApplied was set.
				// Clearing the flag keeps it from being loaded twice.
				if (baseApplied) {
					this.beautyView.getSkinBitmapFromBuffer();
					this.beautyView.drawSmoothFace();
					this.beautyView.applyFilter();
					this.beautyView.invalidate();
					baseApplied = false;
				}

				eyeBagApplied = false;

				// dismiss() can throw if the dialog's window is already gone, e.g. after the
				// activity has finished, so the error is caught and printed.
				if(loadingDialog.isShowing()) {
					try {
						loadingDialog.dismiss();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public class SlimFaceTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public SlimFaceTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.setMessage(getString(R.string.slimming));
			processingDialog.show();
		}

		protected Void doInBackground(Void... voidArr) {
			// Crops the face from the source. faceRect must lie inside acneSourceBitmap, or
			// createBitmap throws.
			Bitmap createBitmap = Bitmap.createBitmap(this.beautyView.acneSourceBitmap, this.beautyView.faceRect.left, this.beautyView.faceRect.top, this.beautyView.faceRect.width(), this.beautyView.faceRect.height());
			// The warp runs only when both the input and output line sets exist. Otherwise the
			// image is left as it was.
			if (!(this.beautyView.warpFilter.getInLines() == null || this.beautyView.warpFilter.getOutLines() == null)) {
				this.beautyView.warpFilter.filter(createBitmap, this.beautyView.faceRect.width(), this.beautyView.faceRect.height());
				if (!(createBitmap == null || createBitmap.isRecycled())) {
					this.beautyView.originalCanvas.drawBitmap(createBitmap, (float) this.beautyView.faceRect.left, (float) this.beautyView.faceRect.top, null);
					createBitmap.recycle();
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Puts back the default message, because the same dialog is shown by the other
				// tasks.
				processingDialog.setMessage(getString(R.string.pleaseWait));
			}
		}
	}

	public class LipColorTask extends AsyncTask<Void, Void, Void> {
		BeautyView beautyView;

		public LipColorTask(BeautyView beautyView) {
			this.beautyView = beautyView;
		}

		@Override
		protected void onPreExecute() {
			processingDialog.show();
		}

		protected Void doInBackground(Void... voidArr) {
			if (beautyView.lipBlurPaint != null) {
				if (beautyView.lipPath != null) {
					// activeIndex comes from LipColorSelectionListener and must index
					// colorPaletteLip.
					beautyView.lipBlurPaint.setColor(BeautyHelper.colorPaletteLip[activeIndex]);
					beautyView.eyeCanvas.drawPath(beautyView.lipPath, beautyView.lipBlurPaint);

					if (mouthOpen) {
						// With the mouth open, the inner mouth path is erased so the colour stays
						// on the lips only.
						beautyView.eyeCanvas.drawPath(beautyView.path, beautyView.lipEraserPaint);
					}

					// Despite its name, this is the pixel count of the lip region, e.g. 120 x 60
					// gives 7,200.
					int width = beautyView.lipBounds.width() * beautyView.lipBounds.height();
					int[] iArr = new int[width];
					beautyView.eyeBitmap.getPixels(iArr, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					BeautyHelper.colorBlendMultiply(beautyView.eyePixels, iArr);
					beautyView.eyeBitmap.setPixels(iArr, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					// The base image is restored before the tinted lips are drawn, so colour
					// changes replace each other.
					beautyView.originalCanvas.drawBitmap(beautyView.acneSourceBitmap, 0.0f, 0.0f, beautyView.bitmapPaint);
					beautyView.eyePaint.setAlpha(beautyView.smoothLevel * 6);

					if (beautyView.eyeBitmap != null && !beautyView.eyeBitmap.isRecycled()) {
						beautyView.originalCanvas.drawBitmap(beautyView.eyeBitmap, (float) beautyView.lipBounds.left, (float) beautyView.lipBounds.top, beautyView.eyePaint);
						// A value of 0 is fully transparent. Writing it back clears eyeBitmap for
						// the next run.
						for (int i = 0; i < iArr.length; i++) {
							iArr[i] = 0;
						}
						beautyView.eyeBitmap.setPixels(iArr, 0, beautyView.lipBounds.width(), 0, 0, beautyView.lipBounds.width(), beautyView.lipBounds.height());
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void resultIgnored) {
			this.beautyView.applyFilter();
			this.beautyView.invalidate();

			if(processingDialog.isShowing()) {
				try {
					processingDialog.dismiss();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private String mFilename;
		private String mMimetype;
		private MediaScannerConnection mConn;

		public MyMediaScannerConnectionClient(Context c, File f, String m) {
			this.mFilename = f.getAbsolutePath();
			this.mConn = new MediaScannerConnection(c, this);
			this.mConn.connect();
		}

		public void onMediaScannerConnected() {
			// mMimetype stays null, so the scanner infers the type from the file extension.
			this.mConn.scanFile(this.mFilename, this.mMimetype);
		}

		public void onScanCompleted(String path, Uri uri) {
			// The connection is used for one file and closed once that scan completes.
			this.mConn.disconnect();
		}
	}

	private class CircleArea {
		int radius2;
		int centerX;
		int centerY;
		int boundLeft;
		int boundTop;
		int radius;
		int alpha;

		CircleArea(int centerX, int centerY, int radius2, int boundLeft, int boundTop, int radius, int alpha) {
			this.radius2 = radius2;
			this.centerX = centerX;
			this.centerY = centerY;
			this.boundLeft = boundLeft;
			this.boundTop = boundTop;
			this.radius = radius;
			this.alpha = alpha;
		}
	}

	class BitmapReadyListener implements EffectFragment.BitmapReady {
		BitmapReadyListener() {
		}

		public void onBitmapReady(Bitmap bitmap) {
			// In acne mode the result goes into the original image, otherwise into the filter
			// layer. postInvalidate may be called from any thread.
			Canvas targetCanvas = beautyView.isAcneMode ? beautyView.originalCanvas : beautyView.filterCanvas;
			targetCanvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint)null);
			beautyView.postInvalidate();
		}
	}

	class BlushIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {

		@Override
		public void onIndexChanged(int i) {

			beautyView.applyFilter();
			beautyView.invalidate();
		}
	}

	class EyeColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {

		@Override
		public void onIndexChanged(int i) {

			beautyView.applyFilter();
			beautyView.invalidate();
		}
	}

	class LipColorIndexListener implements MyRecyclerView.RecyclerAdapterIndexChangedListener {

		@Override
		public void onIndexChanged(int i) {
			beautyView.applyFilter();
			beautyView.invalidate();
		}
	}

	class EyeColorSelectListener implements MyRecyclerView.SelectedIndexChangedListener {

		@Override
		public void selectedIndexChanged(int i) {
			eyeColorIndex = i;

			// Nothing runs while the screen is still initializing. If setup succeeds, the flag is
			// checked again, so the task starts in the same call.
			if(!initializing && !beautyView.isEyeColorReady) {
				beautyView.initEyeColor();
			}

			if(!initializing && beautyView.isEyeColorReady) {
				// Tasks run on the thread pool, so several may run at once on the same view.
				new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}


	class LipColorSelectionListener implements MyRecyclerView.SelectedIndexChangedListener {

		@Override
		public void selectedIndexChanged(int i) {
			activeIndex = i;

			// Same pattern as the eye colour listener: set up the lips on first use, then
			// recolour.
			if(!initializing && !beautyView.isEyeReady) {
				beautyView.initLip();
			}

			if(!initializing && beautyView.isEyeReady) {
				new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	class PressToPreviewTouchListener  implements View.OnTouchListener {
		BeautyActivity activity;

		/**
		 * Holding the panel down shows the acne-mode image for comparison. Releasing it goes back
		 * to the filtered view.
		 */
		public boolean onTouch(View bottomPanel3, MotionEvent motionEvent) {
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				bottomPanel3.setPressed(true);
				activity.beautyView.isAcneMode = true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				bottomPanel3.setPressed(false);
				activity.beautyView.isAcneMode = false;
				if(!activity.effectFragment.getParameter().isParameterChanged()) {
					activity.beautyView.applyFilter();
				}
			} else {
				// Moves and other actions are consumed without a redraw. Returning true keeps the
				// ACTION_UP coming.
				return true;
			}

			activity.beautyView.invalidate();
			return true;
		}
	}

	class MouthOpenCheckedListener implements CompoundButton.OnCheckedChangeListener {
		MouthOpenCheckedListener() {
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reads the switch itself rather than isChecked. Both states rerun the lip colour so
			// the mouth eraser step is added or dropped.
			if(mouthSwitch.isChecked()) {
				mouthLabel.setText(R.string.mouth_open);
				mouthOpen = true;

				if(!initializing) {
					if(!beautyView.isEyeReady) {
						beautyView.initLip();
					}

					new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			} else {
				mouthLabel.setText(R.string.mouth_closed);
				mouthOpen = false;

				if(!initializing) {
					if(!beautyView.isEyeReady) {
						beautyView.initLip();
					}

					new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}
		}
	}
}
