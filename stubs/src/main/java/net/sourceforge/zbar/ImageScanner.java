// Stand-in for ZBar (not served here): scans a grey image for barcodes by handing it to ZXing, and gives the results back as ZBar symbols.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The symbologies ZBar and ZXing share are all looked for. X_DENSITY and Y_DENSITY above 0 turn
 * on row and column scanning (columns by scanning the image turned a quarter); ZXing picks the
 * rows it reads itself, so the density value beyond on/off is kept only.
 */
public class ImageScanner {
    private static final Map<BarcodeFormat, Integer> TYPES = new LinkedHashMap<BarcodeFormat, Integer>();

    static {
        TYPES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
        TYPES.put(BarcodeFormat.CODE_39, Symbol.CODE39);
        TYPES.put(BarcodeFormat.CODE_93, Symbol.CODE93);
        TYPES.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
        TYPES.put(BarcodeFormat.ITF, Symbol.I25);
        TYPES.put(BarcodeFormat.EAN_13, Symbol.EAN13);
        TYPES.put(BarcodeFormat.EAN_8, Symbol.EAN8);
        TYPES.put(BarcodeFormat.UPC_A, Symbol.UPCA);
        TYPES.put(BarcodeFormat.UPC_E, Symbol.UPCE);
        TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
        TYPES.put(BarcodeFormat.PDF_417, Symbol.PDF417);
    }

    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<BarcodeFormat>(TYPES.keySet()));
    }

    /** Sets a configuration key; symbology 0 means every symbology. Only the densities are used. */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = value;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
        }
    }

    public int getConfig(int config) {
        return config == Config.X_DENSITY ? xDensity : config == Config.Y_DENSITY ? yDensity : 0;
    }

    /**
     * Scans image and keeps what it found for getResults. Returns the number of symbols found, 0
     * for none, -1 when the image is not a grey image or has fewer bytes than width x height.
     */
    public int scanImage(Image image) {
        results = new SymbolSet(Collections.<Symbol>emptyList());
        String format = image.getFormat();
        byte[] data = image.getData();
        int w = image.getWidth();
        int h = image.getHeight();
        if (!("Y800".equals(format) || "GREY".equals(format)) || data == null || w <= 0 || h <= 0
                || data.length < w * h) {
            return -1;
        }
        List<Symbol> found = new ArrayList<Symbol>();
        if (xDensity > 0) {
            decode(data, w, h, found);
        }
        if (found.isEmpty() && yDensity > 0) {
            decode(turn(data, w, h), h, w, found);
        }
        results = new SymbolSet(found);
        return found.size();
    }

    /** The image turned a quarter clockwise: the result is h wide and w high. */
    private static byte[] turn(byte[] data, int w, int h) {
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[x * h + (h - 1 - y)] = data[y * w + x];
            }
        }
        return out;
    }

    private void decode(byte[] grey, int w, int h, List<Symbol> found) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false)));
        try {
            Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(bitmap, hints);
            for (Result r : decoded) {
                Integer type = TYPES.get(r.getBarcodeFormat());
                found.add(new Symbol(type == null ? Symbol.NONE : type, r.getText()));
            }
        } catch (NotFoundException e) {
            // nothing in this direction
        }
    }

    public SymbolSet getResults() {
        return results;
    }

    /** Drops the last results; the scanner holds nothing else to free. */
    public void destroy() {
        results = new SymbolSet(Collections.<Symbol>emptyList());
    }
}
