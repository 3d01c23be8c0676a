/*
 * The camera opens only once the preview surface exists. It is released when the surface is
 * destroyed, on pause, when opening fails and as soon as a code is decoded. Each frame that
 * reaches onPreviewFrame is decoded in full; frames without a readable code are dropped, and
 * scanning goes on with the next frame.
 */
package com.soldador.iwifi.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletec.android.lib.utils.Logger;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseActivity;
import com.soldador.iwifi.util.ToastUtil;

/**
 * QR scanner: shows the camera preview, decodes each preview frame with zxing and opens
 * QrCodeResultActivity with the decoded text as its mac extra.
 */
public class CaptureActivity extends LorletecBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = CaptureActivity.class.getSimpleName();

	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected String getActivityTitle() {
		return "扫一扫";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_capture;
	}

	@Override
	protected void initComponents() {
		// Registering this activity as the surface callback puts off opening the camera until
		// surfaceCreated.
		setTitleControlsInfo();
		((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			// Frames start arriving at onPreviewFrame once the preview is running.
			camera.startPreview();
		} catch (Exception e) {
			Logger.error(TAG, "打开相机失败", e);
			// A partly set-up camera is released on any failure, so it is not left held.
			releaseCamera();
			ToastUtil.showToastText(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The preview size is read from the camera for every frame, so the luminance source
		// matches the buffer's dimensions.
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * Decodes one NV21 preview frame; on a QR code opens the result screen and returns true.
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		try {
			// Only the luminance plane at the start of the NV21 buffer is used; the crop covers
			// the whole frame and is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The camera is released before leaving, so no more frames reach this finishing
			// activity.
			releaseCamera();
			Intent intent = new Intent(this, QrCodeResultActivity.class);
			intent.putExtra(QrCodeResultActivity.KEY_MAC_NAME, result.getText());
			startActivity(intent);
			finish();
			return true;
		} catch (ReaderException e) {
			// ReaderException covers frames with no code or an unreadable one; they return false,
			// and the next frame is tried.
			return false;
		} finally {
			// The reader is reset after every attempt, so its state from one frame never carries
			// into the next.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives during release; camera
			// is then set to null, so later calls from onPause and surfaceDestroyed do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
