/*
 * Takes one scan from photo to result. onCreate launches the camera app, which writes to a fixed
 * cache file. onActivityResult decodes that file and then stores the text, passes it to lookUpQid,
 * or takes a new photo. Retaking continues until a code is read or the user cancels the camera,
 * which closes the screen. lookUpQid runs QidTask with the company id and the normalised QID, and
 * its listeners choose the next screen.
 */
package de.evvenix.qds.quick_response_code;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.PruefungenFotoGalleryActivity;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.QidTask;
import de.evvenix.qds.utility.ActivityUtility;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code: the device's camera app takes a picture, ZXing reads the code from it.
 * With "companyid" = "nfc" (NfcActivity, CompanyListActivity) the text is left in {@link #code}
 * for NfcActivity to write onto a chip. Otherwise "companyid" is the company and the text is
 * looked up as a QID the way NfcActivity does it: the object list on success, the QID search
 * otherwise.
 */
public class CaptureActivity extends BaseActivity {

	/**
	 * The last code scanned for NfcActivity; it clears it once written.
	 */
	public static String code;

	private static final String NFCStatus = "nfc";
	/**
	 * Request code that lets onActivityResult ignore results of other requests.
	 */
	private static final int TAKE_PICTURE = 1;

	private String companyID;
	private String qidString;
	private File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		companyID = getStringFromIntent("companyid");
		// Same file name every time, so a recreated screen finds the picture the camera wrote
		// before the recreation.
		pictureFile = new File(getCacheDir(), "qr_scan.jpg");
		// Only on a fresh start. After a recreation the camera was already launched, and its
		// result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	private void takePicture() {
		try {
			// FileProvider gives the camera app a content URI for the private cache file, and the
			// grant flags below let it write there.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pictureFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (Exception e) {
			// no camera app or no camera permission
			e.printStackTrace();
			Toast.makeText(this, R.string.screens_keine_kamera, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != TAKE_PICTURE) {
			return;
		}
		// Cancelling the camera ends the scan without a message.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String text = decode(pictureFile);
		// Deleted right after reading, whatever the outcome, so no old picture stays in the cache.
		pictureFile.delete();
		if (text == null) {
			Toast.makeText(this, R.string.screens_kein_qr_code, Toast.LENGTH_LONG).show();
			takePicture();
		} else if (NFCStatus.equals(companyID)) {
			code = text;
			finish();
		} else {
			lookUpQid(text);
		}
	}

	/**
	 * The text of the QR code on the picture, or null when none is found.
	 */
	static String decode(File picture) {
		// 1600 by 1600 is passed as the requested size. A null bitmap, such as from an unreadable
		// file, counts as no code.
		Bitmap bitmap = PruefungenFotoGalleryActivity.decodeSampledBitmapFromResource(picture.getAbsolutePath(), 1600, 1600);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The pixels now live in the array, so the bitmap's memory can be freed before decoding.
		bitmap.recycle();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes ZXing favour accuracy over speed when searching the picture for a code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			// ReaderException covers a missing code, a bad checksum and a bad format alike; all of
			// them become null.
			return null;
		}
	}

	/**
	 * Same QID rules as NfcActivity.extractMessage: the text must contain "1000-1000"; from a URL
	 * the first 16 characters are dropped; a text shorter than 19 characters gets the prefix
	 * "1000-1000-".
	 */
	private void lookUpQid(String text) {
		if (!text.contains("1000-1000")) {
			Toast.makeText(this, getString(R.string.screens_keine_qid, text), Toast.LENGTH_LONG).show();
			takePicture();
			return;
		}
		if (text.contains("http")) {
			text = text.substring(16);
		}
		// The length test runs before trim, so surrounding spaces count toward the 19 characters.
		// The result sits in a field because onFailed reads it later.
		qidString = (text.length() < 19 ? "1000-1000-" + text : text).trim();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_objekt_daten));
		// Not cancelable, so the screen stays blocked until a listener dismisses the dialog.
		progressDialog.setCancelable(false);

		QidTask qidTask = new QidTask(getServiceContext());
		qidTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.show();
			}
		});
		qidTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				progressDialog.dismiss();
				ActivityUtility.dispDoubleLoginObjectActivity(CaptureActivity.this);
				finish();
			}
		});
		qidTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object arg) {
				progressDialog.dismiss();
				// Passes the kind "qid" and the normalised QID to the search screen.
				ActivityUtility.dispSofortPruefungenSearch(CaptureActivity.this, "qid", qidString);
				finish();
			}
		});
		qidTask.execute(this, companyID, qidString);
	}
}
