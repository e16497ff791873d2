// Stand-in for the cn.bingoogolapple.qrcode decoder: a small working replacement on zxing's MultiFormatReader.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import java.util.EnumMap;
import java.util.Map;

public class QRCodeDecoder {
	public static String syncDecodeQRCode(Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		RGBLuminanceSource src = new RGBLuminanceSource(w, h, px);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader r = new MultiFormatReader();
		try {
			try {
				return r.decode(new BinaryBitmap(new HybridBinarizer(src)), hints).getText();
			} catch (NotFoundException e) {
				return r.decode(new BinaryBitmap(new GlobalHistogramBinarizer(src)), hints).getText();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
